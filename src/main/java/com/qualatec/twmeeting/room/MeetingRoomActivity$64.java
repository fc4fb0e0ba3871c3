package com.qualatec.twmeeting.room;

import com.qualatec.twmeeting.util.HttpActionCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MeetingRoomActivity$64
  implements HttpActionCallback
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$64(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public void onHttpActionError(String paramString)
  {
    this.this$0.sendmsg(24, "");
  }

  /**
   * On the initial load, unlike a refresh, attendees for each id are overwritten rather than
   * merged.
   */
  public void onHttpActionVal(String response)
  {
    try
    {
      if ((response == null) || (response.length() == 0) || (response.equals("500")))
      {
        this.this$0.sendmsg(24, "");
        return;
      }
      JSONObject jsonobj = new JSONObject(response);
      JSONArray subjectlistarray = jsonobj.getJSONArray("subjects");
      this.this$0.makeJSONList(this.this$0.subjectarray, subjectlistarray);
      for (int i = 0; i < this.this$0.subjectarray.size(); i++)
      {
        JSONObject subjectobj = (JSONObject)this.this$0.subjectarray.get(i);
        int id = subjectobj.optInt("id");
        JSONArray userarray = subjectobj.getJSONArray("attendees");
        this.this$0.subjectuser.put(id, userarray);
        boolean b = this.this$0.isInSubject(userarray);
        // A missing status defaults to "0". Only "1" marks the current subject, and if several
        // have it, the last wins.
        String status = subjectobj.optString("status", "0");
        if (status.equals("1"))
        {
          this.this$0.globleSubjectid = id;
          this.this$0.isinsubject = b;
        }
        if (b)
        {
          JSONArray doc = new JSONArray();
          JSONArray attachArray = subjectobj.optJSONArray("attachments");
          if (attachArray != null)
            for (int j = 0; j < attachArray.length(); j++)
            {
              JSONObject fileobj = attachArray.optJSONObject(j);
              // Attachments whose name starts with a resource-defined prefix are kept out of the
              // document list.
              if (!fileobj.optString("name").startsWith(this.this$0.getString(2131230788)))
                doc.put(fileobj);
            }
          this.this$0.subjectdoc.put(id, doc);
        }
        else
        {
          this.this$0.subjectdoc.put(id, new JSONArray());
        }
        this.this$0.sendmsg(451, "");
      }
      new MeetingRoomActivity.PageDownAllThread(this.this$0).start();
      // Login runs only after all subjects parse. Any JSON error skips it and sends message 24
      // instead.
      this.this$0.doLoginMeeting();
    }
    catch (JSONException e)
    {
      this.this$0.sendmsg(24, "");
      e.printStackTrace();
    }
  }
}
