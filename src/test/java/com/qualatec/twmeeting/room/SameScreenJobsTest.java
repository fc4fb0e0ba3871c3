/*
 * Drives the meeting room activity under Robolectric against a stub meeting server to check same
 * screen, annotations and presenter control between two users. Each test starts the server and
 * enters a meeting as one user through the app. A raw socket peer plays the other user, either
 * emitting the JSON the app would send or awaiting what the app sends. Conditions on the activity
 * are polled with waitFor, often by reading private view fields through reflection. Every test
 * closes its peers and then the server in a finally block, so a failure does not leave them
 * running.
 */
package com.qualatec.twmeeting.room;

import static com.qualatec.twmeeting.AppTestSupport.enter;
import static com.qualatec.twmeeting.AppTestSupport.login;
import static com.qualatec.twmeeting.AppTestSupport.startServer;
import static com.qualatec.twmeeting.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.qualatec.twmeeting.AppTestSupport.Peer;
import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.comment.CommentPaint;
import com.qualatec.twmeeting.room.comment.FreeCommentPaint;
import com.qualatec.twmeeting.room.comment.LineCommentPaint;
import com.qualatec.twmeeting.room.comment.PaintSizeSelect;
import com.qualatec.twmeeting.socketio.SocketManager;

import stubserver.MeetingServer;

/**
 * Jobs 12 (same screen), 13 (annotations) and 14 (control and presenter), two users in one meeting.
 * SocketManager is one socket per JVM, so the side under test is the app; the other user is a
 * raw socket (Peer) sending what the app would send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SameScreenJobsTest {

    /** Job 12, presenter side: the presenter's page and full screen go out to the others in same screen. */
    @Test
    public void presenterPublishesPageAndFullScreen() throws Exception {
        // The server is started before any login because login and enter talk to it. The peer
        // stays null until it is built, so close can skip it if setup fails first.
        MeetingServer server = startServer();
        SameScreenPeer wang = null;
        try {
            // The full-screen switch is written before the room opens, so the full-screen button
            // clicked later is shown.
            fullScreenButtonOn();
            MeetingRoomActivity room = enter(login("lina", "lina123"), 101);
            waitFor("the first page", () -> pageShown(room, 0));
            // The peer subscribes before same screen is switched on, so it is already listening
            // for the publishes that follow.
            wang = new SameScreenPeer(server, "wanglei", "wanglei123", 101);
            wang.join("attendee");

            room.findViewById(R.id.button_samescreen).performClick();
            waitFor("same screen", () -> room.issamescreen);
            // Moving from view position 0 to 1 is published as currentPage 2, because the wire
            // page number is one-based and the view position is zero-based.
            room.findViewById(R.id.btnextnext).performClick();
            JSONObject present = wang.await("meeting/present/publish").getJSONObject("present");
            assertEquals("5001", present.getString("attachmentId"));
            assertEquals(2, present.getInt("currentPage"));
            assertFalse(present.getBoolean("fullscreen"));

            // Full screen on the same page sends a fresh publish with currentPage unchanged and
            // fullscreen now true.
            room.findViewById(R.id.button_full).performClick();
            present = wang.await("meeting/present/publish").getJSONObject("present");
            assertEquals(2, present.getInt("currentPage"));
            assertTrue(present.getBoolean("fullscreen"));
        } finally {
            close(server, wang);
        }
    }

    /**
     * Job 12, attendee side: joining late shows the presenter's page and its strokes; then the
     * attendee follows page, scroll and full screen; switched off, it no longer follows.
     */
    @Test
    public void attendeeJoinsLateAndFollowsUntilSwitchedOff() throws Exception {
        MeetingServer server = startServer();
        SameScreenPeer lina = null;
        try {
            // Here the presenter is the peer. It publishes page 3 and one free and one line stroke
            // before the app's user logs in, so the app can only get them by joining late.
            lina = new SameScreenPeer(server, "lina", "lina123", 101);
            lina.join("presenter");
            lina.emit("meeting/present/publish", lina.present(3, 0, 1400, false));
            lina.emit("meeting/remark", lina.remark(3, "[" + FREE + "," + LINE + "]"));
            // Both messages must reach the server before the app enters; otherwise the late join
            // could miss them.
            lina.sync();
            MeetingRoomActivity room = enter(login("wanglei", "wanglei123"), 101);
            waitFor("the first page", () -> pageShown(room, 0));

            // Turning same screen on is what pulls in the stored state. currentPage 3 shows as
            // view position 2, and the two strokes arrive in the order they were sent.
            room.findViewById(R.id.button_samescreen).performClick();
            waitFor("the presenter's page", () -> pageShown(room, 2));
            waitFor("its strokes", () -> strokes(room, 2).size() == 2);
            assertTrue(strokes(room, 2).get(0) instanceof FreeCommentPaint);
            assertTrue(strokes(room, 2).get(1) instanceof LineCommentPaint);

            // A publish with fullscreen true hides the room title, and page 2 maps to position 1.
            lina.emit("meeting/present/publish", lina.present(2, 0, 1400, true));
            waitFor("page 2 in full screen", () -> pageShown(room, 1)
                    && room.findViewById(R.id.title_room).getVisibility() == View.GONE);
            // The scroll is w over h: 350 of 1400 is 0.25, which scrolled reads back from the
            // view's draw offset, with 0.01 allowed either way.
            lina.emit("meeting/present/publish", lina.present(2, 350, 1400, true));
            waitFor("a quarter of the page scrolled", () -> Math.abs(scrolled(room) - 0.25) < 0.01);

            // A second click turns same screen off at once, so no wait is needed before the
            // assertion.
            room.findViewById(R.id.button_samescreen).performClick();
            assertFalse(room.issamescreen);
            lina.emit("meeting/present/publish", lina.present(1, 0, 1400, false));
            // The status change is sent after the page 1 publish and acts as a barrier. Once
            // status 2 shows in meetObject, the earlier publish has been handled too, so a
            // position still at 1 shows it was ignored.
            lina.emit("meeting/status/req", lina.req().put("meetingStatus", 2));
            waitFor("a later event", () -> room.meetObject.optInt("status") == 2);
            assertEquals(1, room.iview.position);
        } finally {
            close(server, lina);
        }
    }

    /** Job 12: a document the presenter opens and the attendee has not is opened for the attendee too. */
    @Test
    public void attendeeFollowsIntoAnotherDocument() throws Exception {
        MeetingServer server = startServer();
        SameScreenPeer lina = null;
        try {
            lina = new SameScreenPeer(server, "lina", "lina123", 101);
            lina.join("presenter");
            MeetingRoomActivity room = enter(login("wanglei", "wanglei123"), 101);
            waitFor("the first page", () -> pageShown(room, 0));
            room.findViewById(R.id.button_samescreen).performClick();
            waitFor("same screen", () -> room.issamescreen);

            // The publish is built for 5001, then its attachmentId is replaced with 5002, a
            // document the attendee does not have open.
            JSONObject publish = lina.present(0, 0, 600, false);
            publish.getJSONObject("present").put("attachmentId", "5002");
            lina.emit("meeting/present/publish", publish);
            // A one-element array lets the lambda keep the intent it found, since a lambda can
            // only capture effectively final locals.
            Intent[] viewer = new Intent[1];
            // getNextStartedActivity removes the intent it returns, so the result must be stored
            // on the first non-null poll.
            waitFor("the minutes handed to a viewer", () -> (viewer[0] = shadowOf(room).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
            // The file is handed to another app with ACTION_VIEW; only the end of the data path is
            // checked.
            assertTrue(viewer[0].getData().getPath().endsWith("minutes.txt"));
        } finally {
            close(server, lina);
        }
    }

    /**
     * Job 13, presenter side: in paint mode a stroke goes out as a remark; the pen dialog's colour,
     * size and alpha apply to the next stroke; undo, redo and clear send the page's strokes again.
     */
    @Test
    public void presenterStrokesPenUndoRedoClearReachAttendee() throws Exception {
        MeetingServer server = startServer();
        SameScreenPeer wang = null;
        try {
            MeetingRoomActivity room = enter(login("lina", "lina123"), 101);
            waitFor("the first page", () -> pageShown(room, 0));
            wang = new SameScreenPeer(server, "wanglei", "wanglei123", 101);
            wang.join("attendee");
            room.findViewById(R.id.button_samescreen).performClick();
            // Waiting for the page to settle keeps a page load still in progress from wiping the
            // stroke drawn next.
            waitFor("same screen, the page settled", () -> room.issamescreen && pageSettled(room));
            room.findViewById(R.id.button_paint).performClick();
            assertTrue(room.iview.getPaintMode());

            // After each stroke the peer's next remark is read, and its shapeParam carries all of
            // the page's strokes. The pen in use before the dialog is opened gives #FF0000.
            stroke(room, 300, 200);
            JSONArray shapes = shapes(wang);
            assertEquals(1, shapes.length());
            assertEquals("freehand", shapes.getJSONObject(0).getString("shapeType"));
            assertEquals("#FF0000", shapes.getJSONObject(0).getString("penColor"));

            // After bt1d is clicked, the pen dialog is read back from room.paintsizeselect.
            room.findViewById(R.id.bt1d).performClick();
            PaintSizeSelect pen = room.paintsizeselect;
            // The assertions expect each seekbar's progress plus one: 9 gives penSize 10, and 127
            // gives alpha 128, sent as 128/255 rounded to 0.502.
            pen.findViewById(R.id.blueimg).performClick();
            ((SeekBar) pen.findViewById(R.id.seekbar)).setProgress(9);
            ((SeekBar) pen.findViewById(R.id.seekbar2)).setProgress(127);
            pen.findViewById(R.id.acceptBtn).performClick();
            // Idling the main looper runs whatever the accept click posted, so the new pen is in
            // place before the second stroke.
            shadowOf(Looper.getMainLooper()).idle();
            stroke(room, 400, 300);
            shapes = shapes(wang);
            assertEquals(2, shapes.length());
            JSONObject second = shapes.getJSONObject(1);
            assertEquals("#0000FF", second.getString("penColor"));
            assertEquals(10, second.getInt("penSize"));
            assertEquals("0.502", second.getString("penAlpha"));

            // Each of these buttons sends the page's strokes again. After bt1a only the first, red
            // stroke remains, bt1b brings the blue one back, and bt1c leaves none.
            room.findViewById(R.id.bt1a).performClick();
            assertEquals("#FF0000", single(shapes(wang)).getString("penColor"));
            room.findViewById(R.id.bt1b).performClick();
            assertEquals(2, shapes(wang).length());
            room.findViewById(R.id.bt1c).performClick();
            assertEquals(0, shapes(wang).length());
        } finally {
            close(server, wang);
        }
    }

    /** Job 13, attendee side: the presenter's free and line strokes appear on the page (code 19) and can be hidden. */
    @Test
    public void attendeeSeesRemarksAndHidesThem() throws Exception {
        MeetingServer server = startServer();
        SameScreenPeer lina = null;
        try {
            // showComment is written with commit, which writes synchronously, so it is in place
            // before the room is entered.
            RuntimeEnvironment.getApplication().getSharedPreferences("meeting_3.1.xml", Context.MODE_PRIVATE).edit()
                    .putBoolean("showComment", true).commit();
            lina = new SameScreenPeer(server, "lina", "lina123", 101);
            lina.join("presenter");
            MeetingRoomActivity room = enter(login("wanglei", "wanglei123"), 101);
            waitFor("the first page", () -> pageShown(room, 0));
            room.findViewById(R.id.button_samescreen).performClick();
            waitFor("same screen, the page settled", () -> room.issamescreen && pageSettled(room));

            // A remark for page 1 lands on view position 0. The free stroke's #0000FF in FREE
            // reads back as Color.BLUE.
            lina.emit("meeting/remark", lina.remark(1, "[" + FREE + "," + LINE + "]"));
            waitFor("the strokes", () -> strokes(room, 0).size() == 2);
            assertTrue(strokes(room, 0).get(1) instanceof LineCommentPaint);
            assertEquals(Color.BLUE, ((CommentPaint) strokes(room, 0).get(0)).color);
            assertTrue(room.iview.getIsShowPaint());
            // Hiding is checked through the view's show flag, not through the stroke list.
            room.findViewById(R.id.button_showpaint).performClick();
            assertFalse(room.iview.getIsShowPaint());
        } finally {
            close(server, lina);
        }
    }

    /** Job 13: the creator's marked pages are uploaded when the marked document is closed. */
    @Test
    public void creatorsMarkedPagesUploadedOnClose() throws Exception {
        MeetingServer server = startServer();
        try {
            // Meeting 103 opens straight into same screen with this user presenting. The test
            // therefore waits for that state and for the paint button to be enabled, instead of
            // clicking anything.
            MeetingRoomActivity room = enter(login("lina", "lina123"), 103);
            waitFor("the first page in same screen, presenting", () -> pageShown(room, 0) && room.issamescreen
                    && room.ispresenter && room.button_paint.isEnabled() && pageSettled(room));
            room.findViewById(R.id.button_paint).performClick();
            stroke(room, 300, 200);
            waitFor("the stroke", () -> strokes(room, 0).size() == 1);
            // onKeyDown is called directly with a back key press rather than going through the
            // window.
            room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The server's document list for subject 1004 is polled with the app's token until the
            // marked page's file name appears in it.
            String url = "http://127.0.0.1:" + server.getHttpPort() + "/api/subject/1004/doc";
            waitFor("the marked page on the server", () -> get(url).contains("Remark_Lease Resolution.doc_1.jpg"));
        } finally {
            server.stop();
        }
    }

    /** Job 14, asking side: the creator asks for control; the presenter is asked and approves; the asker presents. */
    @Test
    public void askedControlIsApprovedAndAskerPresents() throws Exception {
        MeetingServer server = startServer();
        Peer lina = null;
        try {
            // The presenter peer connects before the app's user enters, so it is in the room to
            // receive the request.
            lina = new Peer(server, "lina", "lina123", 101);
            MeetingRoomActivity room = enter(login("admin", "admin123"), 101);
            // globleSubjectid 1001 shows the room has loaded the subject that the request will
            // carry.
            waitFor("the room", () -> room.meetObject != null && room.globleSubjectid == 1001);
            View ask = room.findViewById(R.id.button_askcontrol);
            waitFor("the ask-control button", () -> ask.getVisibility() == View.VISIBLE);
            ask.performClick();

            // The request names the asker, user 1, and the subject 1001.
            JSONObject asked = lina.await("meeting/present/subscribe/req");
            assertEquals(1, asked.getInt("userId"));
            assertEquals(1001, asked.getInt("subjectId"));
            // The answer names approver 2 and approved 1, the asker, with role presenter, as the
            // presenter's app would reply.
            lina.emit("meeting/present/subscribe/res", lina.req().put("approverId", 2).put("approvedId", 1)
                    .put("subjectId", 1001).put("role", "presenter"));
            waitFor("the asker presenting", () -> room.isPresenter());
            assertEquals("Chen Jie", ((TextView) room.findViewById(R.id.pre_user)).getText().toString());
            // Once presenting, the asker no longer sees the ask-control button.
            assertEquals(View.GONE, ask.getVisibility());
        } finally {
            close(server, lina);
        }
    }

    /** Job 14, approving side: the presenter is asked (code 16), confirms, and the presenter changes for everyone. */
    @Test
    public void presenterApprovesAndPresenterChangesForEveryone() throws Exception {
        MeetingServer server = startServer();
        Peer admin = null;
        try {
            MeetingRoomActivity room = enter(login("lina", "lina123"), 101);
            // This user starts as presenter, so the peer's request is put to the app.
            waitFor("the room as presenter", () -> room.isPresenter());
            admin = new Peer(server, "admin", "admin123", 101);
            // subjectId is sent as a string here, the same way join sends it.
            admin.emit("meeting/present/subscribe/req", admin.req().put("subjectId", "1001").put("role", "presenter"));

            // The dialog is matched by its message, so any other dialog that is showing does not
            // satisfy the wait.
            waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                            .equals(room.getString(R.string.confirm_change_presenter_str)));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirming must lead the server to tell the peer that user 1 now presents subject
            // 1001.
            assertNewPresenter(admin, 1, 1001);
            waitFor("the presenter change shown", () -> !room.isPresenter());
            assertEquals("Chen Jie", ((TextView) room.findViewById(R.id.pre_user)).getText().toString());
        } finally {
            close(server, admin);
        }
    }

    /** Job 14: the creator makes a participant presenter from the participants list, after confirming. */
    @Test
    public void creatorSetsPresenterFromParticipants() throws Exception {
        MeetingServer server = startServer();
        Peer wang = null;
        try {
            wang = new Peer(server, "wanglei", "wanglei123", 101);
            MeetingRoomActivity room = enter(login("admin", "admin123"), 101);
            waitFor("the room", () -> room.meetObject != null && room.globleSubjectid == 1001);
            room.findViewById(R.id.button_participants).performClick();
            // The set-presenter button is found by its tag. 3#1001 matches the user 3 and subject
            // 1001 that assertNewPresenter expects below.
            View[] set = new View[1];
            waitFor("Wang Lei's set-presenter button", () -> (set[0] = room.userInfoDialog.getWindow().getDecorView()
                    .findViewWithTag("3#1001")) != null && set[0].getVisibility() == View.VISIBLE);
            set[0].performClick();
            // The click asks for confirmation, and the positive button gives it.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertNewPresenter(wang, 3, 1001);
            waitFor("the presenter change shown", () -> "Wang Lei".equals(
                    ((TextView) room.findViewById(R.id.pre_user)).getText().toString()));
        } finally {
            close(server, wang);
        }
    }

    /** The peer is told of the presenter change: the new presenter for that subject. */
    private static void assertNewPresenter(Peer peer, int userId, int subjectId) throws Exception {
        // Status events are read one by one until the first attendee entry has role presenter, so
        // earlier events are skipped. Only index 0 of each attendee array is looked at.
        JSONObject status;
        do {
            status = peer.await("meeting/attendee/status");
        } while (!status.getJSONArray("attendee").getJSONObject(0).optString("role").equals("presenter"));
        JSONObject presenter = status.getJSONArray("attendee").getJSONObject(0);
        assertEquals(userId, presenter.getInt("id"));
        assertEquals(subjectId, presenter.getInt("subjectId"));
    }

    /** One finger drawn across the page. */
    private static void stroke(MeetingRoomActivity room, float x, float y) {
        // All three events share down time t. Move and up come 10 ms apart and end 80 by 60 pixels
        // from the start, so the path has real length.
        long t = SystemClock.uptimeMillis();
        room.iview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        room.iview.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 40, y + 30, 0));
        room.iview.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 80, y + 60, 0));
    }

    /** The strokes of the next remark the peer gets. */
    private static JSONArray shapes(Peer peer) throws Exception {
        // shapeParam is a JSON array sent as a string, so it is parsed a second time.
        return new JSONArray(peer.await("meeting/remark").getString("shapeParam"));
    }

    /**
     * Fails unless exactly one stroke is present, then returns it.
     */
    private static JSONObject single(JSONArray shapes) throws Exception {
        assertEquals(1, shapes.length());
        return shapes.getJSONObject(0);
    }

    /** A GET with the app's own token, as the app's REST calls send it. */
    private static String get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // The token is read from the app's SocketManager, so the request carries the same
            // credentials as the app.
            c.setRequestProperty("X-meeting-authtoken", SocketManager.getInstance().authtoken);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // An IOException becomes an AssertionError, failing the test with the cause attached.
            throw new AssertionError(e);
        }
    }

    /** A free and a line stroke, as the presenter's app writes them into shapeParam. */
    private static final String FREE = "{\"shapeType\":\"freehand\",\"penColor\":\"#0000FF\",\"penSize\":4,\"penAlpha\":\"1\","
            + "\"shapePoints\":[{\"x\":\"0.1\",\"y\":\"0.1\"},{\"x\":\"0.2\",\"y\":\"0.3\"}]}";
    /**
     * Points are strings holding fractions of the page. The two strokes differ in type and colour
     * so tests can tell them apart.
     */
    private static final String LINE = "{\"shapeType\":\"line\",\"penColor\":\"#FF0000\",\"penSize\":2,\"penAlpha\":\"1\","
            + "\"shapePoints\":[{\"x\":\"0.5\",\"y\":\"0.5\"},{\"x\":\"0.9\",\"y\":\"0.5\"}]}";

    /** The room settings' full-screen switch, on (the full-screen button shows). */
    private static void fullScreenButtonOn() {
        // Written with commit so the value is stored before the room is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("meeting_3.1.xml", Context.MODE_PRIVATE).edit()
                .putBoolean("showFullScreen", true).commit();
    }

    /** Page index shown, its image loaded. */
    private static boolean pageShown(MeetingRoomActivity room, int index) {
        // Reads the private bmh field by reflection, and the cast assumes it is a Float. A value
        // of 10 or less counts as not yet loaded.
        return room.iview != null && room.iview.position == index && (Float) field(room.iview, "bmh") > 10;
    }

    /** No page load queued or under way: a load clears the view's strokes until it ends. */
    private static boolean pageSettled(MeetingRoomActivity room) {
        // Both fields are private: the page task list must be empty and the stroke array must be
        // set.
        Object tasks = field(room.iview, "pageTaskManager");
        return ((List<?>) field(tasks, "taskList")).isEmpty() && field(room.iview, "commentarray") != null;
    }

    private static List<Object> strokes(MeetingRoomActivity room, int index) {
        // Returns the BookItem's own list, so repeated polls see strokes as they arrive.
        return ((BookItem) room.iview.getBookList().get(index)).commentarray.comments;
    }

    /** How far down the page the view is scrolled, as a fraction of the page. */
    private static double scrolled(MeetingRoomActivity room) {
        // drawtop is negative when the view is scrolled down. For example, drawtop -350 with
        // imgscale 1 and bmh 1400 gives 0.25.
        float top = (Float) field(room.iview, "drawtop");
        return -top / (room.iview.imgscale * (Float) field(room.iview, "bmh"));
    }

    private static Object field(Object o, String name) {
        // Fields are looked up by name at run time, so a renamed field fails the test rather than
        // the build.
        return ReflectionHelpers.getField(o, name);
    }

    private static void close(MeetingServer server, Peer... peers) {
        // Peers close before the server stops. A null entry is a peer whose setup never finished;
        // a single typed null argument still arrives as a one-element array.
        for (Peer p : peers) {
            if (p != null) {
                p.close();
            }
        }
        server.stop();
    }

    /** A second user (AppTestSupport.Peer) with what the app sends for same screen. */
    static final class SameScreenPeer extends Peer {
        SameScreenPeer(MeetingServer server, String user, String password, int meetingId) throws Exception {
            super(server, user, password, meetingId);
        }

        /** Same screen on, as the app's SameScreenReqThread asks it. */
        void join(String role) throws Exception {
            // Waiting for the response makes sure the subscription is done before the caller goes
            // on.
            emit("meeting/present/subscribe/req", req().put("subjectId", "1001").put("role", role));
            await("meeting/present/subscribe/res");
        }

        /** What the presenter's app publishes for document 5001: page, scroll (w of h) and full screen. */
        JSONObject present(int page, int w, int h, boolean fullscreen) throws Exception {
            // presenterId is the peer's own userId as a string. x, y and scale are fixed, so only
            // page, w, h and fullscreen vary between calls.
            return req().put("subjectId", 1001).put("present", new JSONObject().put("attachmentId", "5001")
                    .put("subjectId", "1001").put("presenterId", String.valueOf(userId)).put("x", 0).put("y", 1000)
                    .put("w", w).put("h", h).put("scale", 0).put("currentPage", page).put("fullscreen", fullscreen));
        }

        /** What the presenter's app sends for the strokes of a page of document 5001. */
        JSONObject remark(int page, String shapes) throws Exception {
            // Unlike present, attachmentId and presenterId go as numbers here. The strokes
            // themselves travel in shapeParam as one JSON string, not in the top-level pen fields.
            return req().put("subjectId", 1001).put("attachmentId", 5001).put("presenterId", userId).put("x", 0)
                    .put("y", 1000).put("w", 0).put("h", 1400).put("currentPage", page).put("fullscreen", false)
                    .put("scale", 0).put("shapeType", "nouse").put("penColor", "nouse").put("penSize", 0)
                    .put("shapeParam", shapes);
        }

        /** Returns once the server has handled everything this user sent before. */
        void sync() throws Exception {
            // The attachments request is used only for its reply; the list it returns is ignored.
            emit("meeting/attachments/req", req());
            await("meeting/attachments/res");
        }
    }
}
