/*
 * A side dialog that lists subjects and their documents through a FileManagerAdapter and passes
 * taps back to the meeting room activity. showDialog calls show(), which runs onCreate to find the
 * views and attach listeners. It then sizes the window, builds the adapter on the first call only,
 * and expands the active subjects. Later calls keep the first adapter and the collections it was
 * given, so callers update those collections in place and call refresh or refreshOnChanged.
 */
package com.qualatec.twmeeting.room.file;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.MeetingRoomActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class FileManagerDialog extends AlertDialog {
	MeetingRoomActivity activity;
	private ExpandableListView listview = null;
	private View mainview = null;
	ArrayList subjectarray;
	Map subjectdoc;
	Map subjectuser;
	private Button upload;
	private Button refresh;
	private FileManagerAdapter fad;

	protected FileManagerDialog(Context context) {
		super(context);
		activity = (MeetingRoomActivity) context;
	}

	public FileManagerDialog(Context context, int theme) {
		super(context, theme);
		activity = (MeetingRoomActivity) context;
	}

	private void init(ArrayList subjectarray, Map subjectdoc, Map subjectuser) {
		this.subjectarray = subjectarray;
		this.subjectdoc = subjectdoc;
		this.subjectuser = subjectuser;
		fad = new FileManagerAdapter(activity, this.subjectarray, this.subjectdoc, this.subjectuser);
		listview.setAdapter(fad);
	}

	private void initclick() {
		listview.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				
        		// The dialog closes before the activity handles the tap; a subject without an "id"
        		// gives -1, and the tap is then not forwarded.
        		dismiss();
        		int subjectId = -1;
         		try {
    				JSONObject json = (JSONObject) subjectarray.get(groupPosition);
    				if(json!=null){
    					subjectId = json.optInt("id", -1);
    				}

    			} catch (Exception e) {
    				e.printStackTrace();
    			}
         		
        		if(subjectId>=0){
        			activity.onFmdChildClick(groupPosition, childPosition, subjectId);
        		}

				// Returning false tells the list the click was not consumed here.
				return false;
			}
		});

		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dismiss();
				activity.showFileUpLoad();
			}
		});

		
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refresh leaves the dialog open; the activity is expected to update the data and
				// redraw it.
				activity.onFadOnRefresh();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.filemanagerdialog);
		Window window = getWindow();
		Display d = window.getWindowManager().getDefaultDisplay();
		window.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		LayoutParams lp = window.getAttributes();
		// These are the initial sizes, e.g. 1152 pixels wide on a 1920-pixel display; showDialog
		// replaces them after every show().
		lp.height = (int) (d.getHeight() * 1.0f);
		lp.width = (int) (d.getWidth() * 0.6f);
		window.setAttributes(lp);
		listview = (ExpandableListView) this.findViewById(R.id.ebarlist);
		upload = (Button) this.findViewById(R.id.upload);
		refresh = (Button) this.findViewById(R.id.fmdBtnRefresh);
		listview.setGroupIndicator(null);

		this.initclick();
	}

	public void refresh() {
		if (fad != null) {
			fad.notifyDataSetChanged();
		}
		if (listview != null) {
			listview.postInvalidate();
		}
	}

	public void refreshOnChanged() {
		this.refresh();

		if (listview != null && subjectarray != null) {
			JSONObject json = null;
			int size = subjectarray.size();
			for (int i = 0; i < size; i++) {
				json = (JSONObject) subjectarray.get(i);
				// optString turns a numeric 1 into "1", so the status matches whether it is stored
				// as a number or as text. Every active group is expanded and selected in turn, so
				// the last active group ends up selected, and all other groups collapse.
				if (json != null && json.optString("status", "").equals("1")) {
					listview.expandGroup(i);
					listview.setSelectedGroup(i);
					listview.setSelection(i);
				} else {
					listview.collapseGroup(i);

				}
			}

		}
	}

	public void showDialog(int w, ArrayList sa, Map sd, Map su) {
		this.show();
		
		Window window = this.getWindow();
		Display d = window.getWindowManager().getDefaultDisplay();
		 LayoutParams lp = window.getAttributes();
		 // With the RIGHT gravity set in onCreate, x is an offset from the right edge. In
		 // landscape, e.g. a 1920-pixel display with w 400, x is 400 and the width is 1520. In
		 // portrait, e.g. a 1080-pixel display, x is 108 and the width is 864.
		 if (d.getWidth() >= d.getHeight()) {
			 lp.x = w;
			 lp.height = (int) (d.getHeight() * 1.0f);
			 lp.width = d.getWidth() - w;
		 }
		 else{
				lp.x = (int) (d.getWidth()*0.1); // 新位置X坐标
				lp.height = (int) (d.getHeight() * 1.0f);
				lp.width = (int) (d.getWidth() * 0.8f);
		 }
		 window.setAttributes(lp);
	
	
		// The adapter is built only on the first call; later arguments are ignored and the first
		// collections stay bound.
		if(fad == null)
			this.init(sa, sd, su);

		// This must follow init, because expanding the groups needs the adapter set on the list.
		this.refreshOnChanged();
	}

}
