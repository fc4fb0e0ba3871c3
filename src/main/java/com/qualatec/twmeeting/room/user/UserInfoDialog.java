/*
 * Shows, in a dialog docked to the right, an expandable list of meeting subjects and their users.
 * showDialog shows and sizes the window, and onCreate, run by the first show, finds the list view.
 * setUI must come after that: it hands the data to a new UserInfoAdapter and expands every subject
 * whose status is 1, using the list view without a null check.
 */
package com.qualatec.twmeeting.room.user;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.qualatec.twmeeting.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoDialog extends AlertDialog {
    private Context context;
    private UserInfoAdapter mAdapter;
    private Map mMapUserArray;
    private JSONArray meetuserarray = new JSONArray();
    private ArrayList subjectArray;
    public ExpandableListView listview = null;

    protected UserInfoDialog(Context context) {
        super(context);
        this.context = context;
    }

    public UserInfoDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private void init() {
        if (this.listview != null) {
            this.listview.setAdapter((ExpandableListAdapter) null);
            this.listview.postInvalidate();
        }
        initAdapter();
    }

    /**
     * The loop bound is taken before any group is expanded, so it counts the collapsed group rows;
     * optString turns a numeric status 1 into "1", so both the number and the string open a
     * subject.
     */
    public void initAdapter() {
        this.listview.postInvalidate();
        try {
            this.mAdapter = new UserInfoAdapter(this.context, this.subjectArray, this.mMapUserArray);
            this.listview.setAdapter(this.mAdapter);
            int m = this.listview.getCount();
            for (int i = 0; i < m; i++) {
                JSONObject obj = (JSONObject) this.subjectArray.get(i);
                if (obj != null && obj.optString("status", "").equals("1")) {
                    this.listview.expandGroup(i);
                }
            }
            this.listview.postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_userinfo_files);
        Window dialogWindow = getWindow();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay();
        dialogWindow.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full display height and 60 percent of its width, for example 768 pixels wide on a 1280
        // display; showDialog later replaces both.
        lp.height = (int) (d.getHeight() * 1.0F);
        lp.width = (int) (d.getWidth() * 0.6F);
        dialogWindow.setAttributes(lp);
        this.listview = (ExpandableListView) findViewById(R.id.listView_user);
        this.listview.setGroupIndicator(null);
    }

    public void refresh() {
        if (this.mAdapter != null) {
            this.mAdapter.notifyDataSetChanged();
        }
    }

    public void setUI(ArrayList arrayList, Map mapArray) {
        this.mMapUserArray = mapArray;
        this.subjectArray = arrayList;
        init();
    }

    /**
     * When width is at least height, the window starts at x = Leftwidth and takes the rest, so
     * 1920 wide with Leftwidth 400 gives 1520. Otherwise x is 10 percent and width 80 percent, so
     * 1080 wide gives 108 and 864.
     */
    public void showDialog(int Leftwidth) {
        show();
        Window window = getWindow();
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (d.getWidth() >= d.getHeight()) {
            lp.x = Leftwidth;
            lp.height = (int) (d.getHeight() * 1.0F);
            lp.width = d.getWidth() - Leftwidth;
        } else {
            lp.x = (int) (((double) d.getWidth()) * 0.1d);
            lp.height = (int) (d.getHeight() * 1.0F);
            lp.width = (int) (d.getWidth() * 0.8F);
        }
        window.setAttributes(lp);
    }
}
