/*
 * Robolectric tests for the room's note and voting features against a stub meeting server. The
 * note tests place tips and freehand strokes on the page view through synthetic touch events, then
 * read the saved note back from the server's HTTP API and unzip it with ZipUtil. The voting test
 * starts a poll, answers it, forces refused submits through a replaced auth token in the
 * SocketManager singleton, and checks the result page. One test reaches into the server's private
 * store by reflection and holds its monitor to delay a save. Helpers build taps and strokes and
 * poll the server for the saved note.
 */
package com.qualatec.twmeeting.room;

import static com.qualatec.twmeeting.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.note.NoteView;
import com.qualatec.twmeeting.socketio.SocketManager;
import com.qualatec.twmeeting.util.ZipUtil;

import stubserver.MeetingServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class NotesVotingJobsTest {

    /**
     * The presenter places a handwriting tip and a text tip, writes two freehand notes and erases one
     * (with the line pen chosen for annotations, which notes and the eraser do not use),
     * goes to the next page (saved), and sees the tips again when the document is reopened.
     */
    @Test
    public void notes() throws Exception {
        MeetingServer server = startServer();
        try {
            // showNote is stored before entering the room so the room starts with its note
            // controls available.
            RuntimeEnvironment.getApplication().getSharedPreferences("meeting_3.1.xml", Context.MODE_PRIVATE)
                    .edit().putBoolean("showNote", true).commit();
            MeetingRoomActivity room = enter(login("lina", "lina123"), 101);
            // Notes are placed only after the first page is drawn and the paint banner is up, so
            // touches land on a loaded page.
            waitFor("the first page and its notes", () -> pageShown(room));
            room.findViewById(R.id.button_note).performClick();
            room.findViewById(R.id.bt_note_hand).performClick();
            // With the hand tool on, a tap on the page places a handwriting tip and opens its
            // popup board.
            tap(room.iview, 300, 200);
            NoteView board = room.findViewById(R.id.page_note);
            // The board must be laid out (width above zero) before strokes are sent to it, so the
            // wait covers both the popup and the layout.
            waitFor("the handwriting board", () -> room.popupwindow.isShowing() && board.getWidth() > 0);
            stroke(board, 20, 20, 200, 100);
            // Clicking the hand button again turns it off before the keyboard tool is chosen, so
            // the next tap places a text tip.
            room.findViewById(R.id.bt_note_hand).performClick();
            room.findViewById(R.id.bt_note_keyboard).performClick();
            tap(room.iview, 600, 300);
            ((EditText) room.popupwindow.getContentView().findViewById(R.id.edit_note)).setText("Check the margin");
            // Dismissing the popup keeps the typed text as the text tip's content.
            room.popupwindow.dismiss();
            // After bt_note_clear is clicked, strokes on the page become freehand notes.
            room.findViewById(R.id.bt_note_clear).performClick();
            // Per the method's doc comment, the pen chosen here serves annotations and must not
            // change how notes or the eraser behave.
            room.iview.setPaintType(1);
            stroke(room.iview, 300, 400, 500, 450);
            stroke(room.iview, 700, 400, 900, 450);
            // The eraser stroke runs from (690,380) to (910,470), a box that encloses the second
            // note's (700,400) to (900,450). Only the first note is left.
            room.findViewById(R.id.bt_note_eraser).performClick();
            stroke(room.iview, 690, 380, 910, 470);
            room.findViewById(R.id.bt_note_eraser).performClick();
            ListView thumbnails = room.findViewById(R.id.listView_page);
            // Moving to page 2 saves page 1, which the server then serves for document 5001.
            thumbnails.performItemClick(thumbnails.getChildAt(1), 1, thumbnails.getItemIdAtPosition(1));

            // The saved note must hold one freehand note and two tips, in the order they were
            // placed: handwriting first, then text.
            JSONObject note = waitForNote(server, "5001");
            assertEquals(1, note.getJSONArray("notes").length());
            JSONObject handTip = note.getJSONArray("tips").getJSONObject(0);
            JSONObject textTip = note.getJSONArray("tips").getJSONObject(1);
            assertEquals(1, handTip.getJSONArray("tips").length());
            assertEquals("Check the margin", textTip.getString("tips"));

            // Back closes the document. The room clears attacementid when it does, which the test
            // waits on.
            room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            waitFor("the document closed", () -> room.attacementid.isEmpty());
            room.findViewById(R.id.button_file).performClick();
            // Group 0 of the file list is expanded. Child 0 is its header, so at least two
            // children mean a document row exists to reopen.
            ExpandableListView files = ShadowDialog.getLatestDialog().findViewById(R.id.ebarlist);
            files.expandGroup(0);
            waitFor("the documents", () -> files.getChildCount() > 1);
            files.performItemClick(files.getChildAt(1), 1, files.getItemIdAtPosition(1));
            waitFor("the reopened page and its notes", () -> pageShown(room));
            // Tapping the same spots reopens the saved tips. texts joins with " |", so stripping
            // that leaves the tip's raw text.
            tap(room.iview, 600, 300);
            assertEquals("Check the margin", texts(room.popupwindow.getContentView()).replace(" |", ""));
            room.popupwindow.dismiss();
            tap(room.iview, 300, 200);
            // The handwriting tip reopens with its writing layout visible, showing it came back as
            // a handwriting tip.
            assertEquals(View.VISIBLE, room.popupwindow.getContentView().findViewById(R.id.layout_write).getVisibility());
        } finally {
            server.stop();
        }
    }

    /** A note written on a page while that page's save is still on its way is sent by the next save. */
    @Test
    public void noteWrittenWhileThePageIsBeingSavedIsSavedNextTime() throws Exception {
        MeetingServer server = startServer();
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("meeting_3.1.xml", Context.MODE_PRIVATE)
                    .edit().putBoolean("showNote", true).commit();
            MeetingRoomActivity room = enter(login("lina", "lina123"), 101);
            // All three pages must be loaded and the progress bar gone, so no page load is still
            // running while the save is held up.
            waitFor("every page and the first page's notes", () -> pageShown(room)
                    && room.iview.getBookList().size() == 3 && room.progressBar1.getVisibility() == View.GONE);
            room.findViewById(R.id.button_note).performClick();
            room.findViewById(R.id.bt_note_clear).performClick();
            stroke(room.iview, 300, 400, 500, 450);
            ListView thumbnails = room.findViewById(R.id.listView_page);
            // The store field is private, so reflection makes it accessible. Its object is the
            // monitor that the save reply waits on.
            Field store = MeetingServer.class.getDeclaredField("store");
            store.setAccessible(true);
            // The server answers the save only once the test lets go of its data.
            synchronized (store.get(server)) {
                thumbnails.performItemClick(thumbnails.getChildAt(1), 1, thumbnails.getItemIdAtPosition(1));
                waitFor("page 2", () -> room.iview.position == 1);
                thumbnails.performItemClick(thumbnails.getChildAt(0), 0, thumbnails.getItemIdAtPosition(0));
                waitFor("page 1", () -> room.iview.position == 0);
                // This second note is drawn on page 1 while page 1's earlier save is still held by
                // the lock.
                stroke(room.iview, 700, 400, 900, 450);
            }
            // After the lock is released, the earlier save holds only the first note. The second
            // one is still pending on the client.
            assertEquals(1, savedNotes(server));
            // Leaving page 1 again starts a new save. That save must carry both notes, so the
            // count rises to two.
            thumbnails.performItemClick(thumbnails.getChildAt(1), 1, thumbnails.getItemIdAtPosition(1));
            waitFor("both notes saved", () -> savedNotes(server) == 2);
        } finally {
            server.stop();
        }
    }

    /**
     * The creator starts poll 301, answers its five questions (a multiselect below its minimum is
     * told), submits, sees it answered, closes it and opens its results.
     */
    @Test
    public void voting() throws Exception {
        MeetingServer server = startServer();
        try {
            MeetingRoomActivity room = enter(login("admin", "admin123"), 101);
            // For the creator, an unstarted poll's row shows only Start. Row text is read as one "
            // | "-joined string.
            room.findViewById(R.id.button_vote).performClick();
            ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
            waitFor("the poll row", () -> texts(rows).equals("Q3 review vote | Start |"));
            // The start button turns into Close once the poll runs, and a Vote entry appears.
            rows.getChildAt(0).findViewById(R.id.meetingvotepollitemmakevotebutton).performClick();
            waitFor("the started poll", () -> texts(rows).equals("Q3 review vote | Close | Vote |"));
            // Entering the poll opens its five questions as the newest dialog.
            rows.getChildAt(0).findViewById(R.id.meetingvotepollitementerbutton).performClick();

            Dialog vote = ShadowDialog.getLatestDialog();
            ListView questions = vote.findViewById(R.id.dialog_list);
            waitFor("the questions", () -> questions.getCount() == 5);
            // The second question is a multiselect with a minimum of two. Submitting with one
            // choice brings up an alert, and the answers are not sent.
            click(question(questions, 0), "Approve");
            click(question(questions, 1), "Hiring");
            vote.findViewById(R.id.PollContent_Poll).performClick();
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("请最少选择2项目"));
            // A second choice meets the minimum. The remaining questions take a text answer, a
            // score of 7 and a final single choice.
            click(question(questions, 1), "Cost control");
            ((EditText) find(question(questions, 2), EditText.class)).setText("Clear report");
            click(question(questions, 3), "7");
            click(question(questions, 4), "不同意");
            // The server refuses the votes of a lapsed session, more than the pool holds connections.
            String token = SocketManager.getInstance().authtoken;
            // With the token replaced, each of the eleven submits is refused. Each refusal closes
            // the dialog and re-entering reopens it. The answers are never typed again, so the
            // final submit relies on the dialog keeping them.
            SocketManager.getInstance().authtoken = "lapsed";
            for (int i = 0; i < 11; i++) {
                vote.findViewById(R.id.PollContent_Poll).performClick();
                waitFor("refused vote " + i, () -> !vote.isShowing());
                rows.getChildAt(0).findViewById(R.id.meetingvotepollitementerbutton).performClick();
                waitFor("the questions again", () -> vote.isShowing() && questions.getCount() == 5);
            }
            // With the real token back, the same answers are accepted and the dialog closes.
            SocketManager.getInstance().authtoken = token;
            vote.findViewById(R.id.PollContent_Poll).performClick();
            waitFor("the vote dialog closed", () -> !vote.isShowing());
            // The server's result page must count each chosen option once. It shows the text
            // answer, and an average of 7.0 from the single score of 7.
            String result = get(server, "/console/poll/result?id=301");
            for (String answer : new String[] { "<li>Approve: 1</li>", "<li>Hiring: 1</li>", "<li>Cost control: 1</li>",
                    "<li>Clear report</li>", "average 7.0", "<li>F: 1</li>" }) {
                assertTrue(answer, result.contains(answer));
            }
            // Once answered, the Vote entry is gone and only Close remains.
            waitFor("the answered poll", () -> texts(rows).equals("Q3 review vote | Close |"));

            // Clicking Close ends the poll, and the row then offers Results. That opens a web view
            // on the same result page.
            rows.getChildAt(0).findViewById(R.id.meetingvotepollitemmakevotebutton).performClick();
            waitFor("the closed poll", () -> texts(rows).equals("Q3 review vote | Results |"));
            rows.getChildAt(0).findViewById(R.id.meetingvotepollitementerbutton).performClick();
            WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webview1);
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/console/poll/result?id=301"));
        } finally {
            server.stop();
        }
    }

    private static boolean pageShown(MeetingRoomActivity room) {
        // Ready means the page view reports a larger popup width for index 1 than for index 0, and
        // the paint banner is visible.
        return room.iview.getPopupWidth(1) > room.iview.getPopupWidth(0)
                && room.findViewById(R.id.paint_banner).getVisibility() == View.VISIBLE;
    }

    /** The user's saved note of the document's first page, from the server, unzipped. */
    private static JSONObject waitForNote(MeetingServer server, String docId) throws Exception {
        String[] body = new String[1];
        // The body is fetched again until it contains pageNo, meaning a page note has been saved.
        // The first entry's note string then goes through ZipUtil.gunzip to give the note JSON.
        waitFor("the saved note", () -> (body[0] = get(server, "/api/note/doc/" + docId)).contains("pageNo"));
        JSONObject saved = new JSONObject(body[0]).getJSONArray("notes").getJSONObject(0);
        return new JSONObject(ZipUtil.gunzip(saved.getString("note")));
    }

    /** How many freehand notes the saved note of the first document's first page holds. */
    private static int savedNotes(MeetingServer server) {
        // Checked exceptions are wrapped in AssertionError so this count can be used both inside
        // waitFor lambdas and in plain asserts.
        try {
            return waitForNote(server, "5001").getJSONArray("notes").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void tap(View v, float x, float y) {
        // A tap is a down and an up at the same point 50 ms apart, with no moves between them.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void stroke(View v, float x1, float y1, float x2, float y2) {
        // The stroke is split into five equal steps 20 ms apart, ending with an up at 200 ms. From
        // (300,400) to (500,450), the moves land at (340,410), (380,420), (420,430), (460,440) and
        // (500,450).
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
