/*
 * Checks, without a server, the stroke rules that same-screen annotation rests on: a page's
 * CommentArray undo, redo and clear, and the remark JSON that SocketManager builds and MeetingView
 * reads. The round-trip tests build strokes and turn them into a remark with getRemarkReq. They
 * pass its text through a fresh JSONObject, as the wire would, and feed it to a MeetingView
 * holding empty BookItem pages. Each page's private commentarray is then read back by reflection.
 * Points are compared to three decimals, the precision the remark carries.
 */
package com.qualatec.twmeeting.room.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.qualatec.twmeeting.room.BookItem;
import com.qualatec.twmeeting.room.MeetingView;
import com.qualatec.twmeeting.socketio.SocketManager;

/** The rules annotations rest on: a page's undo/redo and the remark JSON between presenter and attendee. */
@RunWith(RobolectricTestRunner.class)
public class CommentRulesTest {

    /** Undo sets the last stroke aside, redo brings it back; a new stroke or clearing ends what could be redone. */
    @Test
    public void undoRedoAndWhatEndsRedo() {
        CommentArray page = new CommentArray();
        // Undo on an empty page returns false.
        assertFalse(page.undo());
        CommentPaint a = free(Color.RED, 0.1f), b = free(Color.RED, 0.2f), c = free(Color.RED, 0.3f);
        page.addComment(a);
        page.addComment(b);

        assertTrue(page.undo());
        assertEquals(Arrays.asList(a), page.comments);
        assertTrue(page.redo());
        assertEquals(Arrays.asList(a, b), page.comments);

        // A stroke added after an undo drops the undone one: redo returns false and b does not
        // come back.
        page.undo();
        page.addComment(c);
        assertFalse(page.redo());
        assertEquals(Arrays.asList(a, c), page.comments);

        // Clearing after an undo likewise leaves nothing to redo and no strokes.
        page.undo();
        page.clean();
        assertFalse(page.redo());
        assertTrue(page.comments.isEmpty());
    }

    /**
     * A page's strokes sent as the app sends a remark (SocketManager.getRemarkReq, with the view as
     * MeetingView publishes it) and taken in as
     * an attendee's page takes them (MeetingView.recvRemarkTask) come out as the same strokes.
     */
    @Test
    public void remarkJsonRoundTrip() throws Exception {
        CommentArray sent = new CommentArray();
        FreeCommentPaint free = new FreeCommentPaint(Color.rgb(10, 200, 255), 4, 128);
        free.addPoint(0.1f, 0.25f);
        free.addPoint(0.3333f, 0.5f);
        LineCommentPaint line = new LineCommentPaint(Color.BLUE, 2, 255);
        line.setBeginPoint(0.5f, 0.5f);
        line.setEndPoint(0.9f, 0.75f);
        sent.addComment(free);
        sent.addComment(line);
        // currentPage 2 decides that the strokes land on the second BookItem, index 1; the other
        // fields mirror what MeetingView publishes.
        JSONObject view = new JSONObject().put("attachmentId", "5001").put("subjectId", "1001").put("presenterId", "2")
                .put("x", 0).put("y", 1070).put("w", 0).put("h", 1511).put("scale", 0).put("currentPage", 2)
                .put("fullscreen", false);
        JSONObject remark = SocketManager.getInstance().getRemarkReq(101, 1001, view, sent);

        // rgb(10, 200, 255) is written as hex #0AC8FF, and alpha 128 as 128/255 rounded to 0.502.
        JSONObject wire = new JSONArray(remark.getString("shapeParam")).getJSONObject(0);
        assertEquals("#0AC8FF", wire.getString("penColor"));
        assertEquals("0.502", wire.getString("penAlpha"));

        MeetingView attendee = new MeetingView(RuntimeEnvironment.getApplication());
        List<BookItem> pages = attendee.getBookList();
        pages.add(new BookItem());
        pages.add(new BookItem());
        // Parsing remark.toString() again mimics the message arriving over the socket, rather than
        // handing over the same object.
        attendee.recvRemarkTask(new JSONObject(remark.toString()));

        List<?> got = ((CommentArray) ReflectionHelpers.getField(pages.get(1), "commentarray")).comments;
        assertEquals(2, got.size());
        FreeCommentPaint gotFree = (FreeCommentPaint) got.get(0);
        assertEquals(Color.rgb(10, 200, 255), gotFree.color);
        assertEquals(4, gotFree.size);
        assertPoint(0.1f, 0.25f, (PointF) gotFree.points.get(0));
        // 0.3333 comes back as 0.333, within the 0.0005 tolerance of assertPoint.
        assertPoint(0.333f, 0.5f, (PointF) gotFree.points.get(1));
        LineCommentPaint gotLine = (LineCommentPaint) got.get(1);
        assertEquals(Color.BLUE, gotLine.color);
        assertPoint(0.5f, 0.5f, gotLine.p1);
        assertPoint(0.9f, 0.75f, gotLine.p2);
        // The first page receives nothing, so only the remark's own page is touched.
        assertTrue(((CommentArray) ReflectionHelpers.getField(pages.get(0), "commentarray")).comments.isEmpty());
    }

    /** On a device whose locale writes decimal commas, the attendee still gets the strokes where they were drawn. */
    @Test
    @Config(qualifiers = "de")
    public void remarkJsonRoundTripUnderCommaLocale() throws Exception {
        CommentArray sent = new CommentArray();
        sent.addComment(free(Color.RED, 0.25f));
        // Only scale and currentPage are set; page 1 maps to the single BookItem at index 0.
        JSONObject view = new JSONObject().put("scale", 0).put("currentPage", 1);
        JSONObject remark = SocketManager.getInstance().getRemarkReq(101, 1001, view, sent);

        MeetingView attendee = new MeetingView(RuntimeEnvironment.getApplication());
        List<BookItem> pages = attendee.getBookList();
        pages.add(new BookItem());
        attendee.recvRemarkTask(new JSONObject(remark.toString()));
        List<?> got = ((CommentArray) ReflectionHelpers.getField(pages.get(0), "commentarray")).comments;
        // Under the de locale, numbers formatted with the device locale would use commas. The
        // point must still read back as 0.1 and 0.25.
        assertPoint(0.1f, 0.25f, (PointF) ((FreeCommentPaint) got.get(0)).points.get(0));
    }

    /** The pen's alpha holds after its colour is set (setting a colour also sets the paint's alpha). */
    @Test
    public void penAlphaHoldsOverColour() {
        assertEquals(128, new FreeCommentPaint(Color.RED, 3, 128).paint.getAlpha());
        // The two-argument LineCommentPaint is expected to carry alpha 50.
        assertEquals(50, new LineCommentPaint(Color.GREEN, 3).paint.getAlpha());
    }

    /**
     * Builds a two-point horizontal stroke at height y, size 5 and fully opaque, so strokes made
     * here differ only by y and colour.
     */
    private static CommentPaint free(int color, float y) {
        FreeCommentPaint p = new FreeCommentPaint(color, 5, 255);
        p.addPoint(0.1f, y);
        p.addPoint(0.2f, y);
        return p;
    }

    private static void assertPoint(float x, float y, PointF p) {
        // The tolerance is half of 0.001, the step of three decimal places.
        assertEquals(x, p.x, 0.0005f);
        assertEquals(y, p.y, 0.0005f);
    }
}
