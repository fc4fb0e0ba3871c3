package com.qualatec.twmeeting.room;

import android.content.DialogInterface;

class MeetingRoomActivity$58
  implements DialogInterface.OnClickListener
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$58(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // Only cancels the dialog and changes no activity state.
    dialog.cancel();
  }
}
