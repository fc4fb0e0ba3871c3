/*
 * A large card showing one meeting. It inflates meetinglatoutitem_big into itself and keeps the
 * meeting object, so a click handler can read it back with getRoom. setRoom fills the same fields
 * as a list row, with the date and the time joined in a single text view.
 */
package com.qualatec.twmeeting.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.twmeeting.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class RoomView extends LinearLayout {

    private TextView textView_name;
    private TextView textView_status;
    private TextView textView_date;
    private TextView textView_room;
    private TextView textView_lock;
    private JSONObject roomitem;

    public RoomView(Context context) {
        this(context, null);
    }

    /**
     * Both shorter constructors chain to the three-argument one, so initView runs on every
     * construction path.
     */
    public RoomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.meetinglatoutitem_big, this);

        // 未启用
        if (!isEnabled()) {
            setEnabled(false);
        }

        textView_name = (TextView) findViewById(R.id.textView_meetingNameBig);
        textView_status = (TextView) findViewById(R.id.textView_meetingStatusBig);
        textView_date = (TextView) findViewById(R.id.textView_meetingDataBig);
        textView_room = (TextView) findViewById(R.id.textView_meetingroomBig);
        textView_lock = (TextView) findViewById(R.id.textView_lockBig);

    }

    /**
     * Returns the object last passed to setRoom, or null before the first call.
     */
    public JSONObject getRoom() {
        return roomitem;
    }


    public void setRoom(JSONObject jobj) {
        // The object is stored before the views are filled, so getRoom returns it even if filling
        // fails.
        roomitem = jobj;
        try {
            String tmpstr = jobj.optString("name", "");
            textView_name.setText(tmpstr);

            int meestatus = jobj.optInt("status", 0);
            // Uses the same status mapping as the list rows: 0 is not started, 4 is finished, and
            // anything else is started.
            if (meestatus == 0) {
                // 未开始
                textView_status.setBackgroundResource(R.drawable.squere_green);
                String fs = getContext().getString(R.string.meeting_status_ready);
                textView_status.setText(fs);
            } else {
                if (meestatus == 4) {
                    // 已结束
                    textView_status.setBackgroundResource(R.drawable.squere_gray);
                    String fs = getContext().getString(R.string.meeting_status_finished);
                    textView_status.setText(fs);
                } else {
                    // 已开始
                    textView_status.setBackgroundResource(R.drawable.squere_red);
                    String fs = getContext().getString(R.string.meeting_status_started);
                    textView_status.setText(fs);
                }
            }


            JSONObject roomobj = jobj.optJSONObject("room");
            // A meeting without a room object shows an empty room name.
            tmpstr = roomobj != null ? roomobj.optString("name") : "";
            textView_room.setText(tmpstr);

            String startdate = "";
            SimpleDateFormat sfmt = new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.getDefault());
            SimpleDateFormat mformat = new SimpleDateFormat(
                    getContext().getString(R.string.main_title_datemark),
                    Locale.getDefault());
            SimpleDateFormat sfmtsh = new SimpleDateFormat("HH:mm",
                    Locale.getDefault());
            startdate = jobj.optString("startDate");
            try {
                // Date text, then a space, then HH:mm. For example, a value ending in 093000 ends
                // with 09:30.
                textView_date.setText(mformat.format(sfmt.parse(startdate)));
                textView_date.append(" ");
                textView_date.append(sfmtsh.format(sfmt.parse(startdate)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            startdate = jobj.optString("passwd");
            // Any non-empty passwd shows the lock, and INVISIBLE keeps the card layout unchanged
            // when there is none.
            if (startdate != null && startdate.length() > 0) {
                textView_lock.setVisibility(View.VISIBLE);
            } else {
                textView_lock.setVisibility(View.INVISIBLE);
            }


        } catch (Exception e) {

        }
    }


}
