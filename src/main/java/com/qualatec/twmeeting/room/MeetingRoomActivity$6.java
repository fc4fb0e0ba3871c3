package com.qualatec.twmeeting.room;

import android.view.View;

class MeetingRoomActivity$6
  implements View.OnClickListener
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$6(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public void onClick(View paramView)
  {
    // Each click opens showConfigManagerDialog, a separate method from showCfgManagerDialog.
    this.this$0.showConfigManagerDialog();
  }
}
