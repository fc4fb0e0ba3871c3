package com.qualatec.twmeeting.room;

import android.content.DialogInterface;

class MeetingRoomActivity$68
  implements DialogInterface.OnClickListener
{
  final MeetingRoomActivity this$0;
  final String val$pid;

  MeetingRoomActivity$68(MeetingRoomActivity paramMeetingRoomActivity, String paramString) {
    this.this$0 = paramMeetingRoomActivity;
    this.val$pid = paramString;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    this.this$0.sendmsg(17, this.val$pid);
    // Message 17 carries the pid either way. The presenter role is dropped only if this client
    // presents.
    if (this.this$0.ispresenter)
      this.this$0.changePresenter(false);
  }
}
