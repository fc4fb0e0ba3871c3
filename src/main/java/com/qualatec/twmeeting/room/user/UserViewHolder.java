/*
 * Caches the views of one user row; the adapter finds them once on inflation and stores the holder
 * as the row's tag for reuse.
 */
package com.qualatec.twmeeting.room.user;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UserViewHolder {
    final UserInfoAdapter adapter;
    public Button button;
    public TextView dept;
    public TextView state;
    public TextView textView_number;
    public TextView user;
    public View userLine;

    protected UserViewHolder(UserInfoAdapter adapter) {
        this.adapter = adapter;
    }
}
