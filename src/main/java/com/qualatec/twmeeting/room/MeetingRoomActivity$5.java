package com.qualatec.twmeeting.room;

import android.view.View;

class MeetingRoomActivity$5
  implements View.OnClickListener
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$5(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public void onClick(View paramView)
  {
    this.this$0.showVoteManagerDialog();
  }
}
