package com.qualatec.twmeeting.room;

import android.content.DialogInterface;
import android.widget.EditText;

class MeetingRoomActivity$66
  implements DialogInterface.OnClickListener
{
  final MeetingRoomActivity this$0;
  final EditText val$input;

  MeetingRoomActivity$66(MeetingRoomActivity paramMeetingRoomActivity, EditText paramEditText) {
    this.this$0 = paramMeetingRoomActivity;
    this.val$input = paramEditText;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // The password is stored before message 0 is sent, so the handler sees the value. Empty input
    // is stored as is.
    this.this$0.meetPasswd = this.val$input.getText().toString();
    this.this$0.sendmsg(0, "entre");
  }
}
