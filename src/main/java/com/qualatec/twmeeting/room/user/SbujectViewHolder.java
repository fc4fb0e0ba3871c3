/*
 * Caches the views of one subject header row; the adapter finds them once on inflation and keeps
 * the holder in the row's tag.
 */
package com.qualatec.twmeeting.room.user;

import android.widget.ImageView;
import android.widget.TextView;

public class SbujectViewHolder {
    final UserInfoAdapter adapter;
    public ImageView imgNumbers;
    public ImageView imgSubjecthead;
    public ImageView imgSubjectofon;
    public TextView txtSubjectname;
    public TextView txtSubjectusers;

    protected SbujectViewHolder(UserInfoAdapter adapter) {
        this.adapter = adapter;
    }
}
