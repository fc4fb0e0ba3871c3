package com.qualatec.twmeeting.room;

import android.content.DialogInterface;

class MeetingRoomActivity$61
  implements DialogInterface.OnClickListener
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$61(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    // The current subject's file is opened first, and same-screen mode begins only after that.
    this.this$0.showImgFile(false, this.this$0.globleSubjectid, 0, 0, 0.0D, 0.0D, 0.0D);
    this.this$0.begin_sameScreen(true);
  }
}
