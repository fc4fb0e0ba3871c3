/*
 * Robolectric tests of saving page notes to the stub meeting server and reading them back. Each
 * test starts the server, logs in, draws on page 0 through a NoteManager, saves with save(), and
 * compares against a fresh manager that load() fills from the server's answer. The server is
 * stopped in finally so that a failed assertion doesn't leave it running for the next test.
 */
package com.qualatec.twmeeting.room.note;

import static com.qualatec.twmeeting.AppTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.qualatec.twmeeting.room.comment.FreeCommentPaint;
import com.qualatec.twmeeting.socketio.SocketManager;
import com.qualatec.twmeeting.util.HttpActionCallback;

import stubserver.MeetingServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class NoteRulesTest {

    /** A page's strokes, handwriting tip and text tip go out as gzipped JSON and come back the same. */
    @Test
    public void roundTripKeepsStrokesTipsAndText() throws Exception {
        MeetingServer server = startServer();
        try {
            login("lina", "lina123");
            NoteManager notes = newManager();
            notes.addNotes(0, stroke(Color.BLUE, 128, 0.1f, 0.2f, 0.12345f, 0.3f));
            // Flag 0 is used for the handwriting tip and flag 1 for the text tip, and both are
            // read back by index in this order.
            notes.addTips(0, new PointF(0.5f, 0.25f), 0);
            notes.addTips(0, new PointF(0.75f, 0.5f), 1);
            ObjectNote page = (ObjectNote) notes.allNotes.get(0);
            page.addTipNotes((ObjectTip) page.tips.get(0), stroke(Color.RED, 255, 0.2f, 0.2f, 0.4f, 0.6f));
            page.addTipNotes((ObjectTip) page.tips.get(1), "See page 3");
            save(notes, page);

            ObjectNote back = (ObjectNote) load().allNotes.get(0);
            assertEquals(page.id, back.id);
            FreeCommentPaint s = (FreeCommentPaint) back.notes.comments.get(0);
            assertEquals(Color.BLUE, s.color);
            assertEquals(4, s.size);
            assertEquals(128, s.alpha);
            assertEquals(new PointF(0.1f, 0.2f), s.points.get(0));
            // The blue stroke's second point was given as 0.12345, and the test expects it back at
            // three decimals, while 0.1, 0.2 and 0.3 return unchanged.
            assertEquals(new PointF(0.123f, 0.3f), s.points.get(1));
            ObjectTip hand = (ObjectTip) back.tips.get(0);
            ObjectTip text = (ObjectTip) back.tips.get(1);
            assertEquals(0, hand.flag);
            assertEquals(new PointF(0.5f, 0.25f), hand.position);
            assertEquals(new PointF(0.4f, 0.6f), ((FreeCommentPaint) hand.tips.comments.get(0)).points.get(1));
            assertEquals(1, text.flag);
            assertEquals(new PointF(0.75f, 0.5f), text.position);
            assertEquals("See page 3", text.tipHand);
        } finally {
            server.stop();
        }
    }

    /** After a save, a new stroke and an erase are saved again into the same note on the server. */
    @Test
    public void laterChangesUpdateTheSavedNote() throws Exception {
        MeetingServer server = startServer();
        try {
            login("lina", "lina123");
            NoteManager notes = newManager();
            notes.addNotes(0, stroke(Color.RED, 255, 0.1f, 0.1f, 0.2f, 0.2f));
            notes.addTips(0, new PointF(0.75f, 0.75f), 1);
            ObjectNote page = (ObjectNote) notes.allNotes.get(0);
            save(notes, page);
            // The first save fills in the page's id. The assertions below expect the same id after
            // later saves, so those saves update this note rather than add one.
            String id = page.id;
            assertFalse(id.isEmpty());

            notes.addNotes(0, stroke(Color.RED, 255, 0.8f, 0.8f, 0.85f, 0.85f));
            save(notes, page);
            NoteManager loaded = load();
            assertEquals(1, loaded.allNotes.size());
            assertEquals(id, ((ObjectNote) loaded.allNotes.get(0)).id);
            assertEquals(2, loaded.getCommentSize(0));

            // An update the server refuses (the session lapsed) stays to be saved, and the next save sends it.
            String token = SocketManager.getInstance().authtoken;
            // Swapping the token makes this one save fail, and the original token is put back once
            // that save has been answered.
            SocketManager.getInstance().authtoken = "lapsed";
            notes.addNotes(0, stroke(Color.BLUE, 255, 0.3f, 0.3f, 0.4f, 0.4f));
            notes.saveTip(0);
            // No callback reports the failed save, so the test waits until no thread whose class
            // is named DoAllThread is alive and takes that as the request having been answered.
            waitFor("the refused update answered", () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getClass().getSimpleName().equals("DoAllThread")));
            SocketManager.getInstance().authtoken = token;
            save(notes, page);
            // There are three strokes: the two saved before, plus the blue one from the refused
            // save, which went out with this save.
            assertEquals(3, load().getCommentSize(0));

            // The eraser's rectangle takes the stroke and the tip inside it.
            notes.clearNoteArea(0, new RectF(0.7f, 0.7f, 0.9f, 0.9f));
            save(notes, page);
            loaded = load();
            // The rectangle from 0.7 to 0.9 covers the stroke from (0.8, 0.8) to (0.85, 0.85) and
            // the tip at (0.75, 0.75). The strokes near 0.1 and 0.3 lie outside it, so three
            // strokes become two and no tip is left.
            assertEquals(2, loaded.getCommentSize(0));
            assertEquals(0, ((ObjectNote) loaded.allNotes.get(0)).tips.size());
        } finally {
            server.stop();
        }
    }

    private static NoteManager newManager() {
        String userId = SocketManager.getInstance().getUserObject().optJSONObject("user").optString("id");
        return new NoteManager(userId, "5001", "doc-5001", (note, tip) -> { });
    }

    private static FreeCommentPaint stroke(int color, int alpha, float x1, float y1, float x2, float y2) {
        FreeCommentPaint s = new FreeCommentPaint(color, 4, alpha);
        s.addPoint(x1, y1);
        s.addPoint(x2, y2);
        return s;
    }

    private static void save(NoteManager notes, ObjectNote page) {
        // saveTip(0) returns before the server has answered, so the helper polls the page's
        // needSave flag until it clears.
        notes.saveTip(0);
        waitFor("the note saved", () -> !page.needSave);
    }

    /** The user's notes of the document, fetched and parsed as the room does when it opens it. */
    private static NoteManager load() throws Exception {
        String[] body = new String[1];
        SocketManager.getInstance().getCreateNoteAll(new HttpActionCallback() {
            @Override
            public void onHttpActionVal(String val) {
                body[0] = val;
            }

            @Override
            public void onHttpActionError(String err) {
                // An error also ends the wait, and its text then fails to parse as JSON, so the
                // test fails instead of waiting until it times out.
                body[0] = "error " + err;
            }
        }, "5001");
        waitFor("the notes", () -> body[0] != null);
        NoteManager loaded = newManager();
        loaded.parseNote(new JSONObject(body[0]));
        return loaded;
    }
}
