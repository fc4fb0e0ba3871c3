package com.qualatec.twmeeting.room;

import android.view.View;
import android.widget.AdapterView;

class MeetingRoomActivity$62
  implements AdapterView.OnItemClickListener
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$62(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // The clicked list position is used directly as the page index.
    this.this$0.iview.changPage(paramInt);
  }
}
