package com.qualatec.twmeeting.room;

import com.android.switchbutton.SwitchCheckedListener;
import com.umeng.a.a_2;

class MeetingRoomActivity$40
  implements SwitchCheckedListener
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$40(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public void checkedChange(boolean checked)
  {
    // Only toggle when the switch state differs from the current same-screen mode
    if (checked != this.this$0.issamescreen)
    {
      this.this$0.switch_sameScreen();
    }
    // The event name is passed on every change, even when the mode already matched and nothing
    // toggled.
    a_2.a(this.this$0, "ev_room_sync");
  }
}
