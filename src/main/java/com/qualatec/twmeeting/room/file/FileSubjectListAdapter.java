/*
 * Renders meeting subjects held as JSON objects into rows, one subject per row, showing the "id"
 * and "content" fields. getView inflates the row layout once per recycled view and keeps its two
 * text views in an ItemViewHolder stored as the view's tag, so later calls reuse them without
 * another findViewById.
 */
package com.qualatec.twmeeting.room.file;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.qualatec.twmeeting.R;

import java.util.List;

import org.json.JSONObject;

public class FileSubjectListAdapter extends ArrayAdapter{

	public FileSubjectListAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject obj = (JSONObject) getItem(position);
		// A missing "content" falls back to a fixed placeholder text; a missing "id" becomes an
		// empty string.
		String name = obj.optString("content","当前议题名称为空");
		String id = obj.optString("id","");

		View v = convertView;
		ItemViewHolder holder;
		// The context is cast to Activity to reach its inflater, so the adapter must be built with
		// an Activity.
		Activity activity = (Activity) getContext();
		if(v == null){
			LayoutInflater inflater = activity.getLayoutInflater();
			v = inflater.inflate(R.layout.fileupload_subject_item, null);
			holder = new ItemViewHolder();
			holder.txtSubjectid = (TextView)v.findViewById(R.id.txtsubjectid);
			holder.txtSubjectname = (TextView)v.findViewById(R.id.txtsubjectname);
			v.setTag(holder);
		}else{
			holder = (ItemViewHolder)v.getTag();
		}
		
		if(obj!=null){
			holder.txtSubjectid.setText(id);
			holder.txtSubjectname.setText(name);
		}
		
		
		return v;
	}

	/**
	 * Caches a row's two text views; it is attached with setTag and read back on reuse.
	 */
	public class ItemViewHolder{

		public TextView txtSubjectid;
		public TextView txtSubjectname;

		protected ItemViewHolder() {
		}
	}

}
