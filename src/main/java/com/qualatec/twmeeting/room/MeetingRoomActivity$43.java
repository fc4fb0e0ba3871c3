package com.qualatec.twmeeting.room;

import android.view.KeyEvent;
import android.view.View;

class MeetingRoomActivity$43
  implements View.OnKeyListener
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$43(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent)
  {
    // 4 is the back key; it is always consumed
    if (paramInt == 4)
    {
      if ((this.this$0.popupwindow != null) && (this.this$0.popupwindow.isShowing()))
      {
        this.this$0.popupwindow.dismiss();
        // Clearing the field makes later checks see no popup, so repeated back presses change
        // nothing more.
        this.this$0.popupwindow = null;
      }
      return true;
    }
    // Keys other than back are passed on unhandled.
    return false;
  }
}
