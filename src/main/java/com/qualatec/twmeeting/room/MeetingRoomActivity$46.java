package com.qualatec.twmeeting.room;

import android.view.MotionEvent;
import android.view.View;

class MeetingRoomActivity$46
  implements View.OnTouchListener
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$46(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // Any touch closes an open popup and drops the reference. Returning false lets the view still
    // handle the touch.
    if ((this.this$0.popupwindow != null) && (this.this$0.popupwindow.isShowing()))
    {
      this.this$0.popupwindow.dismiss();
      this.this$0.popupwindow = null;
    }
    return false;
  }
}
