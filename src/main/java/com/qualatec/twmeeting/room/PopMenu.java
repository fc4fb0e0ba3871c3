/*
 * A popup list menu. It inflates layout_pop, puts a ListView backed by PopAdapter inside a
 * PopupWindow sized to its content, and shows it on request. Items are plain strings held in
 * itemList, which the adapter reads directly, so each add must be followed by notifyDataSetChanged
 * for the list to update. Clicks go to the listener set through setOnItemClickListener.
 */
package com.qualatec.twmeeting.room;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qualatec.twmeeting.R;

import java.util.ArrayList;

public class PopMenu {
	ArrayList itemList;
	Context context;
	private ListView listView;
	private PopAdapter popAdapter;
	private PopupWindow popupWindow;

	public PopMenu(Context contxt) {
		this.context = contxt;
		// The initial capacity of 5 is only a sizing hint; the list still grows past it.
		itemList = new ArrayList(5);
		LayoutInflater localLayoutInflater = LayoutInflater.from(contxt);

		View localView = localLayoutInflater.inflate(R.layout.layout_pop,
				null);
		localView.setBackgroundResource(R.drawable.spinner_dropdown_menu_background);
		listView = (ListView) localView.findViewById(R.id.lv_popmenu);
		popAdapter = new PopAdapter(this);
		listView.setAdapter(popAdapter);
		popupWindow = new PopupWindow(localView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with setOutsideTouchable, a common Android pattern
		// that lets a touch outside the popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void addItem(String strItem) {
		itemList.add(strItem);
		popAdapter.notifyDataSetChanged();
	}

	public void addItems(String[] Items) {
		// Notifies the adapter once for each element added, not once after the whole batch.
		for(String elem:Items){
			itemList.add(elem);
			popAdapter.notifyDataSetChanged();
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listView.setOnItemClickListener(listener);
	}

	/**
	 * Despite the name, it shows the popup at the vertical centre of the parent's window with no
	 * offset, not anchored below the view. Focusable and outside-touchable are set after showing,
	 * and update() then applies them to the popup that is already visible.
	 */
	public void showAsDropDown(View parent) {
		this.popupWindow.showAtLocation(parent, Gravity.CENTER_VERTICAL, 0, 0);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.update();
	}
}
