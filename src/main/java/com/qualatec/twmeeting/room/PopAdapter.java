/*
 * Feeds a PopMenu's string list into its ListView, reading menu.itemList directly so items added
 * by the menu show after notifyDataSetChanged. Each row is one TextView inflated from
 * layout_pop_row, and the row ids are just the positions.
 */
package com.qualatec.twmeeting.room;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualatec.twmeeting.R;

final class PopAdapter extends BaseAdapter {
	final PopMenu menu;

	PopAdapter(PopMenu popMenu) {
		menu = popMenu;
	}

	
	public final int getCount() {
		return menu.itemList.size();
	}

	
	public final Object getItem(int paramInt) {
		return menu.itemList.get(paramInt);
	}

	
	public final long getItemId(int paramInt) {
		return paramInt;
	}

	
	/**
	 * Inflates a row and stores its holder in the tag only when no recycled view is given;
	 * otherwise it reuses the holder from the tag.
	 */
	public final View getView(int paramInt, View paramView,
			ViewGroup paramViewGroup) {
		PopAdapterViewHolder adapterviewholder;
		if (paramView == null) {
			LayoutInflater inflater = LayoutInflater.from(menu.context);
			paramView = inflater.inflate(R.layout.layout_pop_row, null);
			adapterviewholder = new PopAdapterViewHolder(this);
			paramView.setTag(adapterviewholder);
			adapterviewholder.groupItem = (TextView) paramView.findViewById(R.id.tv_group_item);
		} else {
			adapterviewholder = (PopAdapterViewHolder) paramView.getTag();
		}
		// The cast works because PopMenu only adds Strings to itemList.
		adapterviewholder.groupItem.setText((CharSequence) menu.itemList
				.get(paramInt));
		return paramView;
	}

}
