/*
 * Keeps a pop-menu row's TextView in the row tag, so recycled rows skip findViewById.
 */
package com.qualatec.twmeeting.room;

import android.widget.TextView;

final class PopAdapterViewHolder {
	final PopAdapter adapter;
	TextView groupItem;

	PopAdapterViewHolder(PopAdapter popAdapter) {
		adapter = popAdapter;
	}
}
