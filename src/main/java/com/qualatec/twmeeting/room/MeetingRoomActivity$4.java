package com.qualatec.twmeeting.room;

import android.view.View;

/**
 * Each click opens showCfgManagerDialog, a separate method from showConfigManagerDialog.
 */
class MeetingRoomActivity$4
  implements View.OnClickListener
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$4(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public void onClick(View paramView)
  {
    this.this$0.showCfgManagerDialog();
  }
}
