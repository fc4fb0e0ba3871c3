package com.qualatec.twmeeting.room;

import android.content.DialogInterface;

class MeetingRoomActivity$65
  implements DialogInterface.OnClickListener
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$65(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    // Confirming also finishes the activity, so the user leaves the room.
    this.this$0.finish();
  }
}
