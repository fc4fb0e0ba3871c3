package com.qualatec.twmeeting.room;

import com.qualatec.twmeeting.room.note.OnrefreshInterface;

class MeetingRoomActivity$45
  implements OnrefreshInterface
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$45(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public void onRefresh()
  {
    // postInvalidate requests the redraw safely even when onRefresh runs off the UI thread.
    this.this$0.noteTip.postInvalidate();
    this.this$0.iview.postInvalidate();
  }
}
