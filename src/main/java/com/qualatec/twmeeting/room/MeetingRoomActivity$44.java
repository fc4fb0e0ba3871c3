package com.qualatec.twmeeting.room;

import android.view.View;

class MeetingRoomActivity$44
  implements View.OnClickListener
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$44(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public void onClick(View paramView)
  {
    // Any click closes the popup through the activity's closePopup.
    this.this$0.closePopup();
  }
}
