package com.qualatec.twmeeting.room;

import com.qualatec.twmeeting.util.CustomMultipartEntity;

class MeetingRoomActivity$49
  implements CustomMultipartEntity.ProgressListener
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$49(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public void transferred(long paramLong1, long paramLong2)
  {
    // Progress text is a prefix string plus done/total, for example "…2048/8192".
    String str = this.this$0.getString(2131230792) + paramLong1 + "/" + paramLong2;
    // Once both counts match, a completion string replaces the progress text.
    if (paramLong1 == paramLong2)
      str = this.this$0.getString(2131230793);
    this.this$0.sendmsg(7, str);
  }
}
