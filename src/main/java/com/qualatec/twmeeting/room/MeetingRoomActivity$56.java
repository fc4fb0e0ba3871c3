package com.qualatec.twmeeting.room;

import android.content.DialogInterface;

import com.qualatec.twmeeting.room.file.FileUpload;
import com.umeng.a.a_2;

class MeetingRoomActivity$56
  implements DialogInterface.OnDismissListener
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$56(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public void onDismiss(DialogInterface paramDialogInterface)
  {
    String str1 = this.this$0.fileUploadDialog.getSelectedFile();
    // The subject id is read from a static field at dismiss time.
    String str2 = FileUpload.subjectid;
    // A null selection starts no upload, but the dialog is still cancelled below.
    if (str1 != null)
    {
      new MeetingRoomActivity.UploadTask(this.this$0, str1, str2).start();
      a_2.a(this.this$0, "uploadFile");
    }
    this.this$0.fileUploadDialog.cancel();
  }
}
