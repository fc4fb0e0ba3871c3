/*
 * Robolectric tests for the room's dialogs against a stub meeting server: the signature pad,
 * meeting info with subject switching, the participant tree, and the settings dialog with its call
 * service and card page. Some tests add a Peer, a second member joined over the socket, to see
 * what the server broadcasts, or to act as the creator. Refused posts are forced by swapping the
 * auth token in the SocketManager singleton, then restoring it. The server's recorded signatures
 * and calls are read straight from its private store by reflection through recorded and field.
 */
package com.qualatec.twmeeting.room;

import static com.qualatec.twmeeting.AppTestSupport.enter;
import static com.qualatec.twmeeting.AppTestSupport.login;
import static com.qualatec.twmeeting.AppTestSupport.texts;
import static com.qualatec.twmeeting.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.twmeeting.AppTestSupport;
import com.qualatec.twmeeting.AppTestSupport.Peer;
import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.meetinginfo.MeetingSubjectAdapter;
import com.qualatec.twmeeting.room.user.UserInfoAdapter;
import com.qualatec.twmeeting.socketio.SocketManager;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MeetingServer;

/** Jobs 17-20: sign-in, meeting info, participants, room settings with the call service and the card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RoomDialogsJobsTest {

    @Test
    public void signInPostsTheDrawnSignatureAndRefusesAnEmptyOne() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            MeetingRoomActivity room = enter(login("lina", "lina123"), 101);
            Dialog dialog = openSignPad(room);
            Button ok = dialog.findViewById(R.id.btnsignok);

            // OK on an empty pad only shows a toast. The dialog stays open and nothing is posted.
            ok.performClick();
            assertEquals("请先签名！", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());

            View pad = dialog.findViewById(R.id.signView);
            // One stroke is enough to make the signature non-empty.
            stroke(pad, 100, 100, 400, 200);
            // Posts the server refuses (the session lapsed), more than the pool holds connections,
            // are each told and leave the next post going through.
            String token = SocketManager.getInstance().authtoken;
            SocketManager.getInstance().authtoken = "lapsed";
            for (int i = 1; i <= 11; i++) {
                // The expected count is taken before the click, so each refusal must add exactly
                // one toast with the failure text.
                int told = ShadowToast.shownToastCount() + 1;
                ok.performClick();
                waitFor("refusal " + i, () -> ShadowToast.shownToastCount() == told);
                assertEquals("签名提交失败，请重试！", ShadowToast.getTextOfLatestToast());
            }
            // With the real token back, the next OK is accepted and closes the dialog.
            SocketManager.getInstance().authtoken = token;
            ok.performClick();
            waitFor("the signature accepted", () -> !dialog.isShowing());
            assertEquals("签名成功！", ShadowToast.getTextOfLatestToast());
            // The server keeps signatures in a map. The boxed key 2 selects this user's entry.
            Map<?, ?> signatures = (Map<?, ?>) recorded(server, 101, "signatures");
            JsonObject kept = (JsonObject) signatures.get(2);
            // The MIME decoder accepts Base64 text with line breaks. The first two bytes, FF D8,
            // are the JPEG start-of-image marker, so the pad was posted as a JPEG.
            byte[] image = Base64.getMimeDecoder().decode(kept.get("signature").getAsString());
            assertEquals(0xFF, image[0] & 0xFF);
            assertEquals(0xD8, image[1] & 0xFF);
            // The posted date must be fourteen digits, the same shape as the meetings' startDate
            // values.
            assertTrue(kept.get("date").getAsString().matches("\\d{14}"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void signatureClearedIsEmptyAndAFailedPostKeepsThePadOpen() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            MeetingRoomActivity room = enter(login("lina", "lina123"), 103);
            Dialog dialog = openSignPad(room);
            View pad = dialog.findViewById(R.id.signView);
            Button ok = dialog.findViewById(R.id.btnsignok);
            stroke(pad, 100, 100, 400, 200);
            // The delete button clears the pad, so the next OK counts as an empty signature.
            dialog.findViewById(R.id.btnsingdelete).performClick();
            ok.performClick();
            assertEquals("请先签名！", ShadowToast.getTextOfLatestToast());

            stroke(pad, 100, 100, 400, 200);
            // The server is stopped before OK so the post fails. The pad must stay open with the
            // failure toast.
            server.stop();
            ok.performClick();
            waitFor("the failure told", () -> "签名提交失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(dialog.isShowing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void meetingInfoCreatorEndsStartsAndSwitchesSubjectForEveryone() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        Peer wanglei = null;
        try {
            MeetingRoomActivity room = enter(login("admin", "admin123"), 101);
            // The Peer joins meeting 101 as a second member, so the broadcasts the creator's
            // actions cause can be checked on the receiving side.
            wanglei = new Peer(server, "wanglei", "wanglei123", 101);
            room.findViewById(R.id.button_meetinginfo).performClick();
            Dialog info = ShadowDialog.getLatestDialog();
            Button status = info.findViewById(R.id.button_status);
            ListView subjects = info.findViewById(R.id.listview);
            // The two subject rows must be laid out before their labels and buttons are read.
            waitFor("the subjects", () -> subjects.getChildCount() == 2);
            String shown = texts(info.getWindow().getDecorView());
            assertTrue(shown, shown.contains("Quarterly Business Review") && shown.contains("Room: Board Room")
                    && shown.contains("Q3 financial results") && shown.contains("Engineering roadmap"));
            assertEquals("End meeting", status.getText().toString());

            // The status button toggles. Ending broadcasts meetingStatus 4 and the button changes
            // to Start meeting; starting broadcasts 1 and it changes back.
            status.performClick();
            waitFor("the meeting ended", () -> status.getText().toString().equals("Start meeting"));
            Peer other = wanglei;
            waitFor("the other member told", () -> other.received("meeting/status/res", "\"meetingStatus\":4"));
            status.performClick();
            waitFor("the meeting started", () -> status.getText().toString().equals("End meeting"));
            waitFor("the other member told", () -> other.received("meeting/status/res", "\"meetingStatus\":1"));

            // For the creator, the inactive subject's tstatus is a clickable switch label.
            // Clicking it broadcasts subjectId 1002, and the room's presenter label follows the
            // new subject.
            TextView roadmap = subjects.getChildAt(1).findViewById(R.id.tstatus);
            assertEquals("切换", roadmap.getText().toString());
            roadmap.performClick();
            waitFor("the other member told", () -> other.received("meeting/subject/status/res", "\"subjectId\":1002"));
            TextView presenter = room.findViewById(R.id.pre_user);
            waitFor("the room on the new subject", () -> presenter.getText().toString().equals("Wang Lei"));
        } finally {
            if (wanglei != null) {
                wanglei.close();
            }
            server.stop();
        }
    }

    @Test
    public void attendeeHasNoCreatorControlsAndFollowsTheCreatorsSubjectSwitch() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        Peer admin = null;
        try {
            MeetingRoomActivity room = enter(login("lina", "lina123"), 101);
            admin = new Peer(server, "admin", "admin123", 101);
            room.findViewById(R.id.button_meetinginfo).performClick();
            Dialog info = ShadowDialog.getLatestDialog();
            ListView subjects = info.findViewById(R.id.listview);
            waitFor("the subjects", () -> subjects.getChildCount() == 2);
            // An attendee gets no status button. The subject labels show state only, and the
            // closed subject's label is disabled.
            assertEquals(View.GONE, info.findViewById(R.id.button_status).getVisibility());
            TextView q3 = subjects.getChildAt(0).findViewById(R.id.tstatus);
            TextView roadmap = subjects.getChildAt(1).findViewById(R.id.tstatus);
            assertEquals("[进行中]", q3.getText().toString());
            assertEquals("[关闭]", roadmap.getText().toString());
            assertFalse(roadmap.isEnabled());

            // The Peer, acting as the creator, sends the switch request itself: subject 1002 with
            // status 1.
            admin.emit("meeting/subject/status/req", admin.req().put("subjectId", 1002).put("subjectStatus", 1));
            waitFor("the room on the new subject", () -> "[进行中]".equals(((TextView) subjects.getChildAt(1)
                    .findViewById(R.id.tstatus)).getText().toString()));
            // After the switch, the first subject shows closed, the presenter label changes, and
            // an alert names the new subject.
            assertEquals("[关闭]", ((TextView) subjects.getChildAt(0).findViewById(R.id.tstatus)).getText().toString());
            assertEquals("Wang Lei", ((TextView) room.findViewById(R.id.pre_user)).getText().toString());
            assertEquals("当前会议切换到[Engineering roadmap]",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            info.dismiss();
            room.findViewById(R.id.button_participants).performClick();
            // The participant list shows the running subject's attendees. For an attendee it
            // offers no Make presenter control.
            View users = ShadowDialog.getLatestDialog().findViewById(R.id.listView_user);
            waitFor("the attendees of the running subject", () -> texts(users).contains("Wang Lei | Engineering | Presenter"));
            assertFalse(texts(users), texts(users).contains("Make presenter"));
        } finally {
            if (admin != null) {
                admin.close();
            }
            server.stop();
        }
    }

    @Test
    public void participantsShowEachSubjectsAttendeesWithRoleDepartmentAndOnlineStatus() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        Peer wanglei = null;
        try {
            MeetingRoomActivity room = enter(login("admin", "admin123"), 101);
            wanglei = new Peer(server, "wanglei", "wanglei123", 101);
            room.findViewById(R.id.button_participants).performClick();
            Dialog users = ShadowDialog.getLatestDialog();
            // The whole expandable list is read as one string, so order, roles, departments,
            // online numbers and which group is expanded are all checked at once.
            View list = users.findViewById(R.id.listView_user);
            // Online members carry their number; Li Na is offline. The roadmap subject stays folded.
            waitFor("the attendees of the running subject", () -> texts(list).equals("Q3 financial results | 4"
                    + " | 1 | Chen Jie | General Office | Creator&Attendee | Make presenter"
                    + " | Li Na | Finance | Presenter"
                    + " | 1 | Wang Lei | Engineering | Attendee | Make presenter"
                    + " | Zhao Min | Human Resources | Audience | Make presenter"
                    + " | Engineering roadmap | 3 |"));
        } finally {
            if (wanglei != null) {
                wanglei.close();
            }
            server.stop();
        }
    }

    /** Recycled rows of a subject without a presenter or without an attendee list show that subject. */
    @Test
    public void subjectRowsWithoutPresenterOrAttendeesShowTheirOwnSubject() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            MeetingRoomActivity room = enter(login("admin", "admin123"), 101);
            // The room must have both subjects' user lists and know it is the creator before its
            // data is copied.
            waitFor("the subjects and the creator's role", () -> room.subjectuser.size() == 2 && room.isCreater());
            // The subject is copied through toString, so removing presenter leaves the room's own
            // subjectarray untouched.
            JSONObject roadmap = new JSONObject(room.subjectarray.get(1).toString());
            roadmap.remove("presenter");
            MeetingSubjectAdapter info = new MeetingSubjectAdapter(room, R.layout.subjectitem,
                    new ArrayList<Object>(Arrays.asList(room.subjectarray.get(0), roadmap)));
            ListView rows = new ListView(room);
            // The row built for subject 0 is passed back as convertView for subject 1. The reused
            // row must show subject 1's number, name and placeholder presenter, not subject 0's
            // values.
            View row = info.getView(1, info.getView(0, null, rows), rows);
            assertEquals("2 | Engineering roadmap | Responsible: Engineering | Presenter: 无主讲人 | 切换 |", texts(row));

            // The copied map drops subject 1002's attendee list, so that group has no users. Its
            // header must show 0, not the count of the group rendered before it.
            Map<Object, Object> users = new HashMap<Object, Object>(room.subjectuser);
            users.remove(1002);
            UserInfoAdapter people = new UserInfoAdapter(room, room.subjectarray, users);
            ExpandableListView tree = new ExpandableListView(room);
            // Group 0 is built expanded and reused for group 1, which must render as its own
            // collapsed header.
            View header = people.getGroupView(1, false, people.getGroupView(0, true, null, tree), tree);
            assertEquals("Engineering roadmap | 0 |", texts(header));
        } finally {
            server.stop();
        }
    }

    @Test
    public void settingsSwitchesAreStoredAndAppliedCallIsRecordedCardPageOpens() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            MeetingRoomActivity room = enter(login("admin", "admin123"), 101);
            View full = room.findViewById(R.id.button_full);
            View note = room.findViewById(R.id.button_note);
            View paint = room.findViewById(R.id.button_showpaint);
            // The full-screen, note and paint buttons start hidden and appear only after their
            // switches are turned on.
            assertTrue(full.getVisibility() == View.GONE && note.getVisibility() == View.GONE
                    && paint.getVisibility() == View.GONE);
            room.findViewById(R.id.button_more2).performClick();
            Dialog settings = ShadowDialog.getLatestDialog();
            settings.findViewById(R.id.switchButton_fullscreen).performClick();
            settings.findViewById(R.id.switchButton_comment).performClick();
            settings.findViewById(R.id.switchButton_note).performClick();
            // Dismissing the settings applies the switches to the room. They are also stored as
            // showFullScreen, showComment and showNote.
            settings.dismiss();
            waitFor("the switches applied", () -> full.getVisibility() == View.VISIBLE
                    && note.getVisibility() == View.VISIBLE && paint.getVisibility() == View.VISIBLE);
            android.content.SharedPreferences conf = RuntimeEnvironment.getApplication()
                    .getSharedPreferences("meeting_3.1.xml", 0);
            assertTrue(conf.getBoolean("showFullScreen", false) && conf.getBoolean("showComment", false)
                    && conf.getBoolean("showNote", false));

            room.findViewById(R.id.button_more2).performClick();
            // textView_order opens a popup menu whose third item is Paper.
            ShadowDialog.getLatestDialog().findViewById(R.id.textView_order).performClick();
            ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.lv_popmenu);
            assertEquals("Paper", menu.getItemAtPosition(2));
            menu.performItemClick(menu.getChildAt(2), 2, 2);
            // recorded returns the server's live list, so polling its size sees new calls as they
            // are recorded.
            List<?> calls = (List<?>) recorded(server, 101, "calls");
            waitFor("the call recorded", () -> calls.size() == 1);
            // The third item, counted from one.
            assertEquals("3", ((JsonObject) calls.get(0)).get("name").getAsString());
            // The call records the clicking user's id, 1.
            assertEquals(1, ((JsonObject) calls.get(0)).get("userId").getAsInt());
            // More calls than the pool holds connections to the server all go through.
            for (int i = 0; i < 10; i++) {
                room.findViewById(R.id.button_more2).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.textView_order).performClick();
                ListView again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                        .getContentView().findViewById(R.id.lv_popmenu);
                again.performItemClick(again.getChildAt(2), 2, 2);
            }
            // One earlier call plus ten in the loop makes eleven.
            waitFor("every call recorded", () -> calls.size() == 11);

            // textView_info opens the card page in a web view. Its URL carries the current auth
            // token and the meeting id 101.
            room.findViewById(R.id.button_more2).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.textView_info).performClick();
            WebView card = ShadowDialog.getLatestDialog().findViewById(R.id.cardview);
            String url = shadowOf(card).getLastLoadedUrl();
            assertTrue(url, url.endsWith("/console/signature.html?X-meeting-authtoken="
                    + SocketManager.getInstance().authtoken + "&mid=101"));
        } finally {
            server.stop();
        }
    }

    private static Dialog openSignPad(MeetingRoomActivity room) {
        // The sign button appears only once the room has its data, so the wait comes before the
        // click. The pad is then waited on until it has a width, so strokes reach a laid-out view.
        View sign = room.findViewById(R.id.button_sign);
        waitFor("the sign button", () -> sign.getVisibility() == View.VISIBLE);
        sign.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View pad = dialog.findViewById(R.id.signView);
        waitFor("the signing pad laid out", () -> pad.getWidth() > 0);
        return dialog;
    }

    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        // A stroke is a down, one move at the midpoint and an up, 10 ms apart. From (100,100) to
        // (400,200) the move lands at (250,150).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A field of the meeting as the server holds it (signatures, calls). */
    private static Object recorded(MeetingServer server, int meetingId, String what) throws Exception {
        // The path is server.store.meetings, a map keyed by the boxed meeting id, then the named
        // field of that meeting. The live object is returned, so later reads see updates.
        Object meeting = ((Map<?, ?>) field(field(server, "store"), "meetings")).get(meetingId);
        return field(meeting, what);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField only sees fields declared on the object's own class, not on its
        // superclasses. setAccessible opens private fields.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
