package com.qualatec.twmeeting.room;

import com.qualatec.twmeeting.util.HttpActionCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MeetingRoomActivity$57
  implements HttpActionCallback
{
  final MeetingRoomActivity this$0;

  MeetingRoomActivity$57(MeetingRoomActivity paramMeetingRoomActivity) {
    this.this$0 = paramMeetingRoomActivity;
  }

  public void onHttpActionError(String paramString)
  {
    this.this$0.sendmsg(24, "");
  }

  /**
   * A null, empty or "500" body is treated like a network failure, and both send message 24.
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
      // Both collections are emptied before refilling, so subjects the server no longer lists drop
      // out.
      this.this$0.subjectarray.clear();
      this.this$0.subjectdoc.clear();
      JSONArray subjecttArray = jsonobj.getJSONArray("subjects");
      this.this$0.makeJSONList(this.this$0.subjectarray, subjecttArray);
      for (int i = 0; i < this.this$0.subjectarray.size(); i++)
      {
        JSONObject subjectobj = (JSONObject)this.this$0.subjectarray.get(i);
        int subjectID = subjectobj.optInt("id");
        JSONArray userarray = subjectobj.getJSONArray("attendees");
        // Attendees already cached for this subject are merged through makeUserList rather than
        // replaced.
        JSONArray Localarray = (JSONArray)this.this$0.subjectuser.get(subjectID);
        if (Localarray == null)
          this.this$0.subjectuser.put(subjectID, userarray);
        else
          this.this$0.makeUserList(Localarray, userarray);
        if (this.this$0.isInSubject(userarray))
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
          this.this$0.subjectdoc.put(subjectID, doc);
        }
        else
        {
          // Non-attendees still get an entry, holding an empty list.
          this.this$0.subjectdoc.put(subjectID, new JSONArray());
        }
        // Sent once per subject, not once per refresh.
        this.this$0.sendmsg(453, "");
      }
      new MeetingRoomActivity.PageDownAllThread(this.this$0).start();
      // Sent only after every subject parsed without a JSON error.
      this.this$0.sendmsg(9, "");
    }
    catch (JSONException e)
    {
      this.this$0.sendmsg(24, "");
      e.printStackTrace();
    }
  }
}
