package com.qualatec.twmeeting.room;

import android.widget.EditText;
import android.widget.PopupWindow;

import com.qualatec.twmeeting.room.note.ObjectNote;
import com.qualatec.twmeeting.room.note.ObjectTip;

class MeetingRoomActivity$48
  implements PopupWindow.OnDismissListener
{
  final MeetingRoomActivity this$0;
  final ObjectNote val$objectNote;
  final ObjectTip val$tip;
  final EditText val$noteEdit;

  MeetingRoomActivity$48(MeetingRoomActivity paramMeetingRoomActivity, ObjectNote paramObjectNote, ObjectTip paramObjectTip, EditText paramEditText) {
    this.this$0 = paramMeetingRoomActivity;
    this.val$objectNote = paramObjectNote;
    this.val$tip = paramObjectTip;
    this.val$noteEdit = paramEditText;
  }

  public void onDismiss()
  {
    // The note text is saved however the popup closes, so dismissing it still keeps whatever was
    // typed.
    this.val$objectNote.addTipNotes(this.val$tip, this.val$noteEdit.getText().toString());
    // 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN, which keeps the soft keyboard hidden after editing.
    this.this$0.getWindow().setSoftInputMode(3);
    this.this$0.resetNoteMode();
  }
}
