package com.qualatec.twmeeting.room;

import android.content.DialogInterface;

class MeetingRoomActivity$59
  implements DialogInterface.OnClickListener
{
  final MeetingRoomActivity this$0;
  final int val$subjectidTag;
  final int val$childPosition;

  MeetingRoomActivity$59(MeetingRoomActivity paramMeetingRoomActivity, int paramInt1, int paramInt2) {
    this.this$0 = paramMeetingRoomActivity;
    this.val$subjectidTag = paramInt1;
    this.val$childPosition = paramInt2;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    // The same-screen switch is turned off before the file opens with its remaining arguments
    // zeroed.
    this.this$0.switchButton_sameScreen.setChecked(false);
    this.this$0.showImgFile(false, this.val$subjectidTag, this.val$childPosition, 0, 0.0D, 0.0D, 0.0D);
  }
}
