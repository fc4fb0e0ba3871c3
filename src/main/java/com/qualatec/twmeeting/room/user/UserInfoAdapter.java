/*
 * Backs an expandable list in which each group is a subject JSONObject from subjectArray and each
 * child is a user JSONObject from the JSONArray that userList maps to that subject's "id". Every
 * callback finds the subject by position, reads its id and then looks up the user array by that
 * id, so the two collections must stay in step. Row views are reused through holders kept in their
 * tags. Child rows build a role label and a presence badge, and for the meeting creator only, a
 * button that passes the row's user and subject ids to the meeting room.
 */
package com.qualatec.twmeeting.room.user;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.MeetingRoomActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList subjectArray;
    private Map userList;
    private LayoutInflater mSubjectInflater;
    private LayoutInflater mUserInflater;
    MeetingRoomActivity meetingroom;

    /**
     * The context must be the MeetingRoomActivity, since it is cast to one here and later used for
     * the creator id and the presenter change.
     */
    public UserInfoAdapter(Context context, ArrayList subjectArray, Map userList) {
        this.context = context;
        this.meetingroom = (MeetingRoomActivity) this.context;
        this.subjectArray = subjectArray;
        this.userList = userList;
        this.mSubjectInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mUserInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Ids are plain positions, so they are not stable when the lists change.
     */
    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Looks up subject arg0, then user arg1 in that subject's array: a subject with id 7 and arg1
     * 2 gives the third object of userList's entry for 7. The int id is autoboxed to an Integer
     * key, so a map keyed by strings finds nothing. Any failure returns an empty JSONObject.
     */
    public Object getChild(int arg0, int arg1) {
        JSONObject child = new JSONObject();
        try {
            child = ((JSONArray) this.userList.get(((JSONObject) this.subjectArray.get(arg0)).optInt("id"))).getJSONObject(arg1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return child;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean arg2, View mView, ViewGroup arg4) {
        // Stays -1 if the subject cannot be read; a subject without an "id" gives 0 through
        // optInt.
        int subjectid = -1;
        try {
            subjectid = ((JSONObject) this.subjectArray.get(groupPosition)).optInt("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject obj = new JSONObject();
        // Only JSONException, raised for an index past the array's end, is caught; the array
        // itself must exist for the subject id.
        try {
            obj = ((JSONArray) this.userList.get(subjectid)).getJSONObject(childPosition);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        UserViewHolder holder;
        // A recycled row already carries its UserViewHolder in its tag; a new row is inflated and
        // its views are found once.
        if (mView != null) {
            holder = (UserViewHolder) mView.getTag();
        } else {
            mView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.userinfo_item, null);
            holder = new UserViewHolder(this);
            holder.userLine = mView.findViewById(R.id.viewuser_underline);
            holder.dept = (TextView) mView.findViewById(R.id.textView_dept);
            holder.state = (TextView) mView.findViewById(R.id.textView_state);
            holder.user = (TextView) mView.findViewById(R.id.textView_user);
            holder.textView_number = (TextView) mView.findViewById(R.id.textView_number);
            holder.button = (Button) mView.findViewById(R.id.button1);
            mView.setTag(holder);
        }
        if (obj != null) {
            // Any exception while filling the row is swallowed, and the row is returned with the
            // values set so far.
            try {
                View userLine = holder.userLine;
                int i;
                // Only a subject's first user shows the separator line.
                if (childPosition == 0) {
                    i = View.VISIBLE;
                } else {
                    i = View.GONE;
                }
                userLine.setVisibility(i);
                int userId = obj.optInt("id", 0);
                String userName = obj.optString("fullName", "");
                String userRole = obj.optString("role", "");
                String dept = obj.optString("depName", "");
                // Builds the status label: the creator text when this user made the meeting, then
                // "&", then a role text, so a presenting creator gets the creator text, "&" and
                // the presenter text.
                String str = "";
                if (this.meetingroom.getCreateId() == userId) {
                    str += this.context.getResources().getString(R.string.msg_meetingview_creater);
                }
                // Nonzero shows the set-presenter button; a presenter row keeps 0, while audience
                // and any other role set 1.
                int buttonVisible = 0;
                if (userRole.equals("presenter")) {
                    if (!str.equals("")) {
                        str += "&";
                    }
                    str += this.context.getResources().getString(R.string.msg_meetingview_presenter);
                } else if (userRole.equals("audience")) {
                    if (!str.equals("")) {
                        str += "&";
                    }
                    str += this.context.getResources().getString(R.string.msg_meetingview_audience);
                    buttonVisible = 1;
                } else {
                    if (!str.equals("")) {
                        str += "&";
                    }
                    str += this.context.getResources().getString(R.string.msg_meetingview_normal);
                    buttonVisible = 1;
                }
                // Status 1 shows the online badge, with its own icon for presenters, and the
                // user's number, defaulting to "1"; any other status shows the offline badge with
                // no text.
                if (obj.optInt("status", 0) == 1) {
                    holder.textView_number.setBackgroundResource(R.drawable.tx_z_icon);
                    if (userRole.equals("presenter")) {
                        holder.textView_number.setBackgroundResource(R.drawable.details_ico_zj);
                    } else {
                        holder.textView_number.setBackgroundResource(R.drawable.tx_z_icon);
                    }
                    holder.textView_number.setText(obj.optString("usernumber", "1"));
                } else {
                    holder.textView_number.setBackgroundResource(R.drawable.tx_n_icon);
                    if (userRole.equals("presenter")) {
                        holder.textView_number.setBackgroundResource(R.drawable.details_ico_zj01);
                    } else {
                        holder.textView_number.setBackgroundResource(R.drawable.tx_n_icon);
                    }
                    holder.textView_number.setText("");
                }
                holder.user.setText(userName);
                holder.state.setText(str);
                holder.dept.setText(dept);
                // For user 12 in subject 3 the tag is "12#3"; the listener reads the tag from the
                // clicked view, so a reused row sends its current ids.
                holder.button.setTag(userId + "#" + subjectid);
                // The button stays only when the meeting room's isCreater check passes, whatever
                // the row's role.
                if (!this.meetingroom.isCreater()) {
                    buttonVisible = 0;
                }
                if (buttonVisible != 0) {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // tag is "userId#subjectId"
                            String tag = (String) v.getTag();
                            meetingroom.setPresenter(tag);
                        }
                    });
                } else {
                    // Invisible, not gone, so the row keeps the button's space.
                    holder.button.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e3) {
            }
        }
        return mView;
    }

    /**
     * Returns 0 when the subject or its user array is missing.
     */
    public int getChildrenCount(int arg0) {
        int count = 0;
        try {
            count = ((JSONArray) this.userList.get(((JSONObject) this.subjectArray.get(arg0)).optInt("id"))).length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns an empty JSONObject when arg0 is out of range.
     */
    public Object getGroup(int arg0) {
        JSONObject group = new JSONObject();
        try {
            group = (JSONObject) this.subjectArray.get(arg0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * Count of subject objects; subjectArray must not be null.
     */
    public int getGroupCount() {
        return this.subjectArray.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Builds a subject header: its "content" text with a fixed fallback, the user count, and an
     * arrow and head marker that follow the expanded flag arg1.
     */
    public View getGroupView(int arg0, boolean arg1, View mView, ViewGroup arg3) {
        SbujectViewHolder holder;
        if (mView == null) {
            mView = this.mSubjectInflater.inflate(R.layout.subject_item, null);
            holder = new SbujectViewHolder(this);
            holder.imgSubjecthead = (ImageView) mView.findViewById(R.id.imageView_subjecthead);
            holder.imgNumbers = (ImageView) mView.findViewById(R.id.img_numbers);
            holder.txtSubjectname = (TextView) mView.findViewById(R.id.textView_subjectname);
            holder.txtSubjectusers = (TextView) mView.findViewById(R.id.textView_subjectusers);
            holder.imgSubjectofon = (ImageView) mView.findViewById(R.id.imageView_subjectonoff);
            mView.setTag(holder);
        } else {
            holder = (SbujectViewHolder) mView.getTag();
        }
        try {
            String name = ((JSONObject) this.subjectArray.get(arg0)).optString("content", "当前议题名称为空");
            int subjectid = ((JSONObject) this.subjectArray.get(arg0)).optInt("id");
            // The header shows the subject's user count, for example "4" for four users, and 0
            // without a user array.
            String users = "" + (this.userList.get(subjectid) == null ? 0 : ((JSONArray) this.userList.get(subjectid)).length());
            holder.txtSubjectname.setText(name);
            holder.txtSubjectusers.setText(users);
            holder.imgNumbers.setImageResource(R.drawable.mans);
            // Expanded shows the down arrow and the head image; collapsed shows the up arrow and
            // hides the head image while keeping its space.
            if (arg1) {
                holder.imgSubjectofon.setImageResource(R.drawable.ico_arrows_down);
                holder.imgSubjecthead.setVisibility(View.VISIBLE);
            } else {
                holder.imgSubjectofon.setImageResource(R.drawable.ico_arrows_up);
                holder.imgSubjecthead.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every header bind, telling the list's observers that the data changed.
        notifyDataSetChanged();
        return mView;
    }
}
