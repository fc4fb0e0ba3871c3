/*
 * An array adapter that draws FileItem rows with the view-holder pattern. A row is inflated once,
 * and its button and label are cached in the row's tag. A reused row only rebinds the name and the
 * file or folder icon. The context must be an Activity, because getView casts it to reach the
 * layout inflater.
 */
package com.qualatec.twmeeting.room.file;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.qualatec.twmeeting.R;

import java.util.List;

public class FileListAdapter extends ArrayAdapter {
	
	public class ItemViewHolder{
		public Button button;
		public TextView nameView;
		protected ItemViewHolder(){
		}
	}
	
	public FileListAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileItem fileItem = (FileItem)getItem(position);		
		Activity activity = (Activity)getContext();
		ItemViewHolder itemViewHolder = null;
		// A recycled row already carries the holder set at inflation, so no view lookups or
		// text-size setup are repeated.
		if (convertView != null){
			itemViewHolder = (ItemViewHolder)convertView.getTag();	
		}else{
			convertView = activity.getLayoutInflater().inflate(R.layout.pay_item_layout, null);
			itemViewHolder = new ItemViewHolder();
			itemViewHolder.button = (Button)convertView.findViewById(R.id.button1);				
			itemViewHolder.nameView = (TextView)convertView.findViewById(R.id.textView1);
			itemViewHolder.nameView.setTextSize(18);
			convertView.setTag(itemViewHolder);
		}
		
		// A null item leaves a recycled row showing whatever it last displayed.
		if (fileItem != null){
			itemViewHolder.nameView.setText(fileItem.filename);
			// A file gets the file background; anything else, such as a folder, gets the folder
			// background.
			if(fileItem.isFile)
				itemViewHolder.button.setBackgroundResource(R.drawable.filebottomfile);
			else
				itemViewHolder.button.setBackgroundResource(R.drawable.filebottomfolder1);
		}

		return convertView;
	}



}
