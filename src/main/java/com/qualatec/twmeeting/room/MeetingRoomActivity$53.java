package com.qualatec.twmeeting.room;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MeetingRoomActivity$53
  implements DialogInterface.OnKeyListener
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$53(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    // 82 is KEYCODE_MENU and action 0 is ACTION_DOWN. Returning false keeps default key handling
    // running.
    if ((paramInt == 82) && (paramKeyEvent.getAction() == 0))
      paramDialogInterface.cancel();
    return false;
  }
}
