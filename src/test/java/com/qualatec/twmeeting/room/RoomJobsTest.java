/*
 * Robolectric tests that drive the meeting room screen against a stub meeting server, which each
 * test starts itself and stops in its finally block. Each test logs in, enters a meeting, then
 * polls with waitFor until the room's asynchronously loaded state appears, and only then clicks
 * views and checks texts, page positions and drawn output. Any second user opened as a Peer is
 * closed in finally too, so a failed assertion leaves no live connection for the next test. The
 * helpers at the end build multi-pointer touch events, read the page's drawn offset from the
 * Robolectric canvas description, walk the upload picker's rows and post a multipart upload as
 * another user. The tests share static state: the SocketManager instance, the
 * MeetingRoomActivity.savepath folder and FileUpload.subjectid.
 */
package com.qualatec.twmeeting.room;

import static com.qualatec.twmeeting.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.cache.ImageCache;
import com.qualatec.twmeeting.list.MeetingListActivity;
import com.qualatec.twmeeting.room.file.FileManagerAdapter;
import com.qualatec.twmeeting.room.file.FileUpload;
import com.qualatec.twmeeting.socketio.SocketManager;

import stubserver.MeetingServer;

/** Entering a meeting, reading its documents, the file manager and leaving (jobs 9, 10, 11, 21). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RoomJobsTest {

    @Test
    public void enterShowsRoomAndNewcomers() throws Exception {
        MeetingServer server = startServer();
        // Declared outside the try as null so that finally closes the peer only if it was created
        // before a failure.
        Peer lina = null;
        try {
            MeetingRoomActivity room = enter(login("admin", "admin123"), 101);
            // The room fills attacementid asynchronously once the current subject's first document
            // is chosen, so the title assertions below are only meaningful after this wait.
            waitFor("the current subject's first document", () -> room.attacementid.equals("5001"));
            assertEquals("Q3 Results.pdf", text(room, R.id.title_text_room));
            assertEquals("Chen Jie", text(room, R.id.title_text_user));
            assertEquals("Li Na", text(room, R.id.pre_user));

            room.findViewById(R.id.button_participants).performClick();
            // The participants list opens as the latest dialog, and its decor view is read again
            // on every poll, so changes pushed to the open dialog are seen without reopening it.
            View users = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            waitFor("the attendees", () -> texts(users).contains("Zhao Min"));
            // Before the second user enters, the row the wait below calls shown present is absent;
            // it must then appear in the already open dialog.
            assertFalse(texts(users).contains("1 | Li Na"));
            lina = new Peer(server, "lina", "lina123");
            lina.enter(101);
            waitFor("Li Na shown present", () -> texts(users).contains("1 | Li Na"));
        } finally {
            if (lina != null) {
                lina.close();
            }
            server.stop();
        }
    }

    @Test
    public void lockedMeetingAsksPasswordUntilRight() throws Exception {
        MeetingServer server = startServer();
        try {
            MeetingRoomActivity room = enter(login("zhaomin", "zhaomin123"), 102);
            // The room opens a password prompt for this locked meeting, and the wrong and the
            // right password are typed into that one dialog object.
            AlertDialog ask = passwordDialog();
            ((EditText) shadowOf(ask).getView()).setText("1234");
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // After a refused password the same dialog is dismissed and shown again, so both
            // conditions must hold together; a dialog that merely stayed open fails the first.
            waitFor("refused and asked again", () -> shadowOf(ask).hasBeenDismissed() && ask.isShowing());
            // A refused password must not load the meeting, so the title still lacks the meeting's
            // name.
            assertFalse(text(room, R.id.title_text_room).contains("Budget"));

            ((EditText) shadowOf(ask).getView()).setText("8888");
            // The second, correct password is accepted, and the room title changes to the
            // meeting's name.
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor("the room", () -> text(room, R.id.title_text_room).equals("Budget Committee"));
            assertEquals("Zhao Min", text(room, R.id.title_text_user));
            assertEquals("Li Na", text(room, R.id.pre_user));
            // She attends no subject of this meeting: no document is hers to open.
            room.findViewById(R.id.button_file).performClick();
            // fdialog is the file manager dialog the room keeps in a field; the test reads its
            // window directly.
            waitFor("the file manager", () -> room.fdialog.isShowing());
            String files = texts(room.fdialog.getWindow().getDecorView());
            // The subject is listed, but its document is not, because this user attends none of
            // the meeting's subjects.
            assertTrue(files, files.contains("2026 budget draft"));
            assertFalse(files, files.contains("Budget Draft.xls"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void readPagedDocument() throws Exception {
        MeetingServer server = startServer();
        try {
            // Clearing the download folder forces every page to be fetched again; a file left by
            // an earlier test would pass the length check below on its own.
            deleteTree(new File(MeetingRoomActivity.savepath));
            MeetingRoomActivity room = enterAsPresenter();
            MeetingView view = room.iview;
            // Every page was fetched into the folder the view reads its pages from.
            File folder = new File(((BookItem) view.getBookList().get(0)).path).getParentFile();
            // Pages are stored as page_1.png to page_3.png; an empty file would mean a failed
            // fetch, so each length must be above zero.
            for (int n = 1; n <= 3; n++) {
                assertTrue(new File(folder, "page_" + n + ".png").length() > 0);
            }

            room.findViewById(R.id.btnextnext).performClick();
            // position is zero-based, so page 2 is position 1.
            waitFor("page 2", () -> view.position == 1);
            room.findViewById(R.id.btprexttop).performClick();
            waitFor("back to page 1", () -> view.position == 0);
            // button_pre moves the view forward and button_preview moves it back, as the waits for
            // positions 1 and 0 show.
            room.findViewById(R.id.button_pre).performClick();
            waitFor("page 2 again", () -> view.position == 1);
            room.findViewById(R.id.button_preview).performClick();
            waitFor("page 1 again", () -> view.position == 0);

            ListView thumbs = room.findViewById(R.id.listView_page);
            assertEquals(View.VISIBLE, thumbs.getVisibility());
            assertEquals(3, thumbs.getCount());
            // Row 2 of the thumbnail strip is the third page, and tapping it sets position 2.
            thumbs.performItemClick(null, 2, 2);
            waitFor("page 3", () -> view.position == 2);
            room.findViewById(R.id.btnextnext).performClick();
            // At the last page the next button does not advance; it shows an alert whose message
            // is checked, and position stays 2.
            waitFor("told it is the last page", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "This is the last page".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            assertEquals(2, view.position);
        } finally {
            server.stop();
        }
    }

    /** Job 10, drawn as Launch draws: each page's thumbnail shows, in a strip beside the page, not over it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailsShowBesideThePage() throws Exception {
        MeetingServer server = startServer();
        try {
            // Thumbnails must be decoded from freshly fetched files, not from pages left by an
            // earlier test.
            deleteTree(new File(MeetingRoomActivity.savepath));
            MeetingRoomActivity room = enter(login("admin", "admin123"), 101);
            ListView thumbs = room.findViewById(R.id.listView_page);
            // Exact class equality means every one of the three rows must hold a plain
            // BitmapDrawable, so a placeholder drawable of any other class keeps the wait going.
            waitFor("three thumbnails", () -> thumbs.getChildCount() == 3 && IntStream.range(0, 3).allMatch(i ->
                    ((ImageView) thumbs.getChildAt(i).findViewById(R.id.slide_page_resource)).getDrawable()
                            .getClass() == BitmapDrawable.class));
            // The document view's left edge is at or right of the strip's right edge, so the strip
            // does not cover the page.
            assertTrue(room.iview.getLeft() >= thumbs.getRight());

            // Thumbnails of 80 other pages, more than the cache's 4 MB hold, push these three out of
            // it; the strip still shows them.
            ImageCache cache = new ImageCache();
            // Each bitmap is 100 * 141 * 4 = 56,400 bytes, so 80 of them come to 4,512,000 bytes,
            // more than 4 MB (4,194,304 bytes).
            for (int i = 0; i < 80; i++) {
                cache.addBitmapToCache("other page " + i, Bitmap.createBitmap(100, 141, Bitmap.Config.ARGB_8888));
            }
            for (int i = 0; i < 3; i++) {
                // Each visible page's path is no longer found in the cache, yet the bitmap its row
                // still draws has not been recycled, so eviction must not recycle bitmaps the
                // strip still shows.
                assertNull(cache.getBitmapFromMemCache(((BookItem) thumbs.getItemAtPosition(i)).path));
                ImageView page = thumbs.getChildAt(i).findViewById(R.id.slide_page_resource);
                assertFalse(((BitmapDrawable) page.getDrawable()).getBitmap().isRecycled());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void zoomPanResetAndFullScreen() throws Exception {
        MeetingServer server = startServer();
        try {
            MeetingRoomActivity room = enterAsPresenter();
            MeetingView view = room.iview;
            // The scale the page was fitted with, and its drawn top below, are what the reset
            // button must restore.
            float fit = view.imgscale;
            float top = drawnTop(room);
            // Two fingers spread apart: the page grows and the reset button shows.
            touch(view, 1000, MotionEvent.ACTION_DOWN, 400, 300);
            // The pointer index 1 is shifted into the action bits, which adds a second pointer 100
            // px to the right of the first.
            touch(view, 1000, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 300, 500, 300);
            // The fingers move to 200 px apart and then 300 px apart, a spread that should enlarge
            // the page.
            touch(view, 1200, MotionEvent.ACTION_MOVE, 350, 300, 550, 300);
            touch(view, 1300, MotionEvent.ACTION_MOVE, 300, 300, 600, 300);
            assertTrue(view.imgscale > fit);
            waitFor("the reset button", () -> room.button_reset.getVisibility() == View.VISIBLE);
            // One finger dragged up moves the page up.
            float zoomedTop = drawnTop(room);
            // A new single-finger gesture drags from y 500 to y 350, 150 px up, after which the
            // page's top must be drawn higher.
            touch(view, 2000, MotionEvent.ACTION_DOWN, 500, 500);
            touch(view, 2050, MotionEvent.ACTION_MOVE, 500, 450);
            touch(view, 2100, MotionEvent.ACTION_MOVE, 500, 350);
            touch(view, 2150, MotionEvent.ACTION_UP, 500, 350);
            assertTrue(drawnTop(room) < zoomedTop);
            room.button_reset.performClick();
            // Reset must restore the fitted scale within 0.0001 and the top edge within half a
            // pixel.
            assertEquals(fit, view.imgscale, 0.0001f);
            assertEquals(top, drawnTop(room), 0.5f);
            waitFor("the reset button hidden", () -> room.button_reset.getVisibility() == View.GONE);

            room.findViewById(R.id.button_full).performClick();
            waitFor("full screen", () -> room.findViewById(R.id.title_room).getVisibility() == View.GONE);
            // Two taps 100 ms apart (up at 5050, next down at 5150) make a double tap, which here
            // leaves full screen.
            touch(view, 5000, MotionEvent.ACTION_DOWN, 500, 300);
            touch(view, 5050, MotionEvent.ACTION_UP, 500, 300);
            touch(view, 5150, MotionEvent.ACTION_DOWN, 500, 300);
            touch(view, 5200, MotionEvent.ACTION_UP, 500, 300);
            waitFor("a double tap leaves full screen", () -> room.findViewById(R.id.title_room).getVisibility() == View.VISIBLE);
            // Times jump to 6000, far from the last pair, so these taps form a new double tap
            // rather than continuing the earlier ones.
            touch(view, 6000, MotionEvent.ACTION_DOWN, 500, 300);
            touch(view, 6050, MotionEvent.ACTION_UP, 500, 300);
            touch(view, 6150, MotionEvent.ACTION_DOWN, 500, 300);
            touch(view, 6200, MotionEvent.ACTION_UP, 500, 300);
            waitFor("a double tap enters full screen", () -> room.findViewById(R.id.title_room).getVisibility() == View.GONE);
        } finally {
            server.stop();
        }
    }

    @Test
    public void wholeFileGoesToViewerAndPagesStillPrefetch() throws Exception {
        MeetingServer server = startServer();
        try {
            MeetingRoomActivity room = enter(login("admin", "admin123"), 101);
            // The progress bar hiding is taken as the end of the page downloads, so the second
            // page's file exists before it is deleted below.
            waitFor("pages downloaded", () -> room.attacementid.equals("5001") && room.progressBar1.getVisibility() == View.GONE);
            File page2 = new File(((BookItem) room.iview.getBookList().get(1)).path);

            // Subject 0's second document is a text file, which goes to an outside viewer instead
            // of the paged view.
            openDocument(room, 0, 1);
            Intent[] started = new Intent[1];
            // The one-element array lets the lambda store the Intent it polls for, because a
            // lambda can only capture effectively final locals.
            waitFor("a viewer", () -> (started[0] = shadowOf(room).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, started[0].getAction());
            assertEquals("text/plain", started[0].getType());
            // The viewer receives a file path in the Intent's data, and that file must hold the
            // document's text.
            String minutes = new String(Files.readAllBytes(new File(started[0].getData().getPath()).toPath()), StandardCharsets.UTF_8);
            assertTrue(minutes.startsWith("Minutes of the last review"));

            // Closing the paged view cancelled its idle downloader; opening a paged document
            // again still fetches the next page ahead.
            assertTrue(page2.delete());
            // Reopening subject 0's first, paged document must fetch the second page again ahead
            // of reading.
            openDocument(room, 0, 0);
            waitFor("page 2 fetched ahead", () -> page2.length() > 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void fileManagerListsAndRefreshes() throws Exception {
        MeetingServer server = startServer();
        Peer lina = null;
        try {
            MeetingRoomActivity room = enter(login("admin", "admin123"), 101);
            waitFor("the first document", () -> room.attacementid.equals("5001"));
            room.findViewById(R.id.button_file).performClick();
            waitFor("the file manager", () -> room.fdialog.isShowing());
            ExpandableListView tree = room.fdialog.findViewById(R.id.ebarlist);
            // Group 1 is the second subject; expanding it lets its documents join the visible
            // rows.
            tree.expandGroup(1);
            waitFor("both subjects", () -> texts(tree).contains("Roadmap 2026.ppt"));
            // The joined text runs group title, document count, then the first document, so the
            // first subject must lead the tree.
            assertTrue(texts(tree).startsWith("Q3 financial results | 2 | Q3 Results.pdf"));
            // The current subject's documents are black, the other subject's grey.
            assertEquals(0xff000000, docColour(tree, "Q3 Results.pdf"));
            assertEquals(0xff888888, docColour(tree, "Roadmap 2026.ppt"));

            // More refreshes than the pool holds connections to the server, each one answered.
            for (int i = 0; i < 10; i++) {
                room.fdialog.findViewById(R.id.fmdBtnRefresh).performClick();
                waitFor("refresh " + i, () -> !ShadowDialog.getLatestDialog().isShowing());
            }
            lina = new Peer(server, "lina", "lina123");
            // The peer uploads straight to the server into subject 1001; the open tree shows it
            // only after a refresh.
            upload(lina, 101, 1001, "Lina notes.txt");
            assertFalse(texts(tree).contains("Lina notes.txt"));
            room.fdialog.findViewById(R.id.fmdBtnRefresh).performClick();
            waitFor("the new document", () -> texts(tree).contains("Lina notes.txt"));
        } finally {
            if (lina != null) {
                lina.close();
            }
            server.stop();
        }
    }

    /** Rows of a subject with documents but no attendee list, and of one without documents, recycled as the tree does. */
    @Test
    public void fileTreeOfSubjectsWithoutAttendeesOrDocuments() throws Exception {
        MeetingServer server = startServer();
        try {
            MeetingRoomActivity room = enter(login("admin", "admin123"), 101);
            waitFor("the first document", () -> room.attacementid.equals("5001"));
            // Copies keep the room's own maps unchanged while entries are removed for this test.
            Map<Object, Object> docs = new HashMap<Object, Object>(room.subjectdoc);
            Map<Object, Object> users = new HashMap<Object, Object>(room.subjectuser);
            // Keys are boxed as Integer, so these removals only take effect if the maps' keys are
            // Integers.
            users.remove(1001);
            docs.remove(1002);
            // An adapter built on the reduced maps shows subject 1001 with documents but no
            // attendees, and subject 1002 with no documents.
            FileManagerAdapter adapter = new FileManagerAdapter(room, room.subjectarray, docs, users);
            ExpandableListView tree = new ExpandableListView(room);
            // No one is listed to attend Q3 results: its documents show grey and cannot be opened.
            TextView doc = adapter.getChildView(0, 0, false, null, tree).findViewById(R.id.header_text);
            assertEquals("Q3 Results.pdf", doc.getText().toString());
            assertEquals(0xff888888, doc.getCurrentTextColor());
            assertFalse(adapter.isChildSelectable(0, 0));
            // The expanded first group's header is passed in as convertView for the second group,
            // as a recycling list would, so nothing may carry over from the first group's row.
            View header = adapter.getGroupView(1, false, adapter.getGroupView(0, true, null, tree), tree);
            // A subject with no documents shows a count of 0 and nothing after it.
            assertEquals("Engineering roadmap | 0 |", texts(header));
        } finally {
            server.stop();
        }
    }

    /** A refresh the server refuses (the session lapsed) logs in again and leaves; the room then opens again. */
    @Test
    public void refusedRefreshLogsInAgainAndTheRoomOpensAgain() throws Exception {
        MeetingServer server = startServer();
        try {
            MeetingListActivity list = login("admin", "admin123");
            MeetingRoomActivity room = enter(list, 101);
            waitFor("the first document", () -> room.attacementid.equals("5001"));
            room.findViewById(R.id.button_file).performClick();
            waitFor("the file manager", () -> room.fdialog.isShowing());
            // Changing the token on the shared SocketManager instance makes the server refuse the
            // next request.
            SocketManager.getInstance().authtoken = "lapsed";
            room.fdialog.findViewById(R.id.fmdBtnRefresh).performClick();
            // Logging in again ends with the room finishing, which the method reference polls.
            waitFor("logged in again and out of the room", room::isFinishing);
            // Entering from the same list activity must work again after the refusal.
            MeetingRoomActivity again = enter(list, 101);
            waitFor("the first document again", () -> again.attacementid.equals("5001"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void uploadFromStorage() throws Exception {
        MeetingServer server = startServer();
        try {
            MeetingRoomActivity room = enter(login("admin", "admin123"), 101);
            waitFor("the first document", () -> room.attacementid.equals("5001"));
            // A file is written to the top of external storage for the picker to list.
            Files.write(new File(Environment.getExternalStorageDirectory(), "Budget notes.txt").toPath(),
                    "Budget notes".getBytes(StandardCharsets.UTF_8));
            room.findViewById(R.id.button_file).performClick();
            waitFor("the file manager", () -> room.fdialog.isShowing());
            room.fdialog.findViewById(R.id.upload).performClick();
            View upload = room.fileUploadDialog.getWindow().getDecorView();
            ListView subjects = upload.findViewById(R.id.listViewsubject);
            // Row 1 picks the second subject, the one whose document count must later reach 2.
            subjects.performItemClick(null, 1, 1);
            waitFor("storage listed", () -> texts(upload).contains("Budget notes.txt"));
            ListView files = upload.findViewById(R.id.id_filelist);
            // One press of back goes up one folder.
            File storage = Environment.getExternalStorageDirectory();
            // A full down and up pair of back events is sent to the dialog, and the title must
            // then show storage's parent folder.
            room.fileUploadDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            room.fileUploadDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(storage.getParent(), ((TextView) upload.findViewById(R.id.txt_filetitle)).getText().toString());
            // Tapping storage's own folder name goes back into it, where the file is listed again.
            tapEntry(files, storage.getName());
            waitFor("storage listed again", () -> texts(upload).contains("Budget notes.txt"));
            // Tapping a file asks for confirmation, and the message must name that file.
            tapEntry(files, "Budget notes.txt");
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(String.valueOf(shadowOf(confirm).getMessage()).contains("Budget notes.txt"));
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            View manager = room.fdialog.getWindow().getDecorView();
            // After the upload the file manager must be showing and the second subject must count
            // 2 documents.
            waitFor("a second document in the chosen subject", () -> room.fdialog.isShowing()
                    && texts(manager).contains("Engineering roadmap | 2 |"));
            ExpandableListView tree = room.fdialog.findViewById(R.id.ebarlist);
            // The match is read before the group is expanded on each poll, so a later poll sees
            // the document row after the header even if the list is rebuilt while closed.
            waitFor("the upload listed", () -> {
                boolean listed = texts(tree).matches(".*Engineering roadmap \\| 2 \\|.*Budget notes.txt.*");
                tree.expandGroup(1);
                return listed;
            });
        } finally {
            // The picker keeps the chosen subject in a static field, which later rooms would read.
            FileUpload.subjectid = null;
            server.stop();
        }
    }

    @Test
    public void backClosesDocumentThenLeaves() throws Exception {
        MeetingServer server = startServer();
        Peer lina = null;
        try {
            MeetingListActivity list = login("admin", "admin123");
            MeetingRoomActivity room = enter(list, 101);
            waitFor("the first document", () -> room.attacementid.equals("5001"));
            lina = new Peer(server, "lina", "lina123");
            lina.enter(101);

            // The first back closes the open document, which empties attacementid, and the title
            // returns to the meeting's name.
            back(room);
            waitFor("the document closed", () -> room.attacementid.isEmpty());
            assertEquals("Quarterly Business Review", text(room, R.id.title_text_room));
            assertFalse(room.isFinishing());
            // With no document open, a second back finishes the room but not the list under it.
            back(room);
            waitFor("back to the list", () -> room.isFinishing());
            assertFalse(list.isFinishing());
            // A second local is needed because lina is reassigned, and the lambda can only capture
            // an effectively final variable.
            Peer other = lina;
            // The peer must receive an attendee status event naming the leaving user with status
            // 0.
            waitFor("the others see him go", () -> other.received("meeting/attendee/status", "\"fullName\":\"Chen Jie\"", "\"status\":0"));
        } finally {
            if (lina != null) {
                lina.close();
            }
            server.stop();
        }
    }

    /** Lina, presenter of meeting 101's current subject, in the room with same screen on and every page fetched. */
    private static MeetingRoomActivity enterAsPresenter() throws Exception {
        MeetingRoomActivity room = enter(login("lina", "lina123"), 101);
        // Three pages and a hidden progress bar mean every page is on disk.
        waitFor("the first document, downloaded", () -> room.attacementid.equals("5001")
                && room.iview.getBookList().size() == 3 && room.progressBar1.getVisibility() == View.GONE);
        // The page itself is read and fitted in the background after that; it then draws.
        waitFor("the first page, drawn", () -> room.iview.getWidth() > 0 && drawing(room.iview).contains("translate"));
        // Same screen is turned on so that the tests using this room run with it on.
        room.findViewById(R.id.button_samescreen).performClick();
        waitFor("same screen", () -> room.issamescreen);
        return room;
    }

    private static AlertDialog passwordDialog() {
        // The latest alert dialog may be another one, so it also has to be showing and carry the
        // password title.
        waitFor("the password dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Enter the meeting password".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the file manager and taps a document. */
    private static void openDocument(MeetingRoomActivity room, int subject, int document) {
        room.findViewById(R.id.button_file).performClick();
        waitFor("the file manager", () -> room.fdialog.isShowing());
        ExpandableListView tree = room.fdialog.findViewById(R.id.ebarlist);
        // The flat position counts group headers and expanded children, turning a subject and
        // document pair into a row index.
        int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(subject, document));
        // getChildAt takes a visible index, which equals the flat position only while the tree is
        // not scrolled.
        tree.performItemClick(tree.getChildAt(flat), flat, document);
    }

    private static int docColour(ExpandableListView tree, String name) {
        // Only rows laid out on screen are searched, so the document's group must already be
        // expanded.
        for (int i = 0; i < tree.getChildCount(); i++) {
            TextView title = tree.getChildAt(i).findViewById(R.id.header_text);
            if (title != null && title.getText().toString().equals(name)) {
                return title.getCurrentTextColor();
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static String text(MeetingRoomActivity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    /** Taps the picker's entry with that name. */
    private static void tapEntry(ListView files, String name) {
        for (int i = 0; i < files.getCount(); i++) {
            // A fresh row is built from the adapter for each position, so entries not yet laid out
            // can still be found.
            if (texts(files.getAdapter().getView(i, null, files)).contains(name)) {
                files.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void back(MeetingRoomActivity room) {
        // Only a key down is dispatched, so the room must act on back's down event.
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Draws the room and returns where the page's top edge is drawn in the document view. */
    private static float drawnTop(MeetingRoomActivity room) {
        View root = room.getWindow().getDecorView();
        // The whole window is drawn first, then the document view again, and the second drawing's
        // description is searched.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // The pattern accepts negative values and exponents; group 2, the y offset, is the page's
        // drawn top.
        Matcher m = Pattern.compile("translate (-?[0-9.E-]+) (-?[0-9.E-]+)").matcher(drawing(room.iview));
        assertTrue(m.find());
        return Float.parseFloat(m.group(2));
    }

    private static String drawing(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The canvas shadow records draw calls as text, which is where the "translate" lines come
        // from.
        return shadowOf(canvas).getDescription();
    }

    private static void touch(View view, long time, int action, float... xy) {
        // xy holds x,y pairs, one pair per pointer; a trailing odd value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids run from 0 to n-1, matching their index, which the pointer index shifted
            // into the action relies on.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both set to time; the zeros and ones fill meta and button
        // state, x and y precision, device, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void deleteTree(File f) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // there.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        // The result of delete is ignored, so a path that could not be removed stays silently.
        f.delete();
    }

    /** The other user uploads a text file into a subject by HTTP, as the app's upload does. */
    private static void upload(Peer peer, int meetingId, int subjectId, String name) throws Exception {
        String b = "peerboundary";
        StringBuilder body = new StringBuilder();
        // The token goes in as a form field, not as a header, next to the meeting and subject ids.
        String[][] fields = { { "X-meeting-authtoken", peer.token },
                { "mid", String.valueOf(meetingId) }, { "subjectId", String.valueOf(subjectId) } };
        for (String[] f : fields) {
            body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(f[0])
                    .append("\"\r\n\r\n").append(f[1]).append("\r\n");
        }
        // The file part's content is the file name itself, so the uploaded text equals its name.
        body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                .append(name).append("\"\r\nContent-Type: text/plain\r\n\r\n").append(name).append("\r\n--")
                .append(b).append("--\r\n");
        // The upload address comes from the peer's login reply under docUploadUrl.
        HttpURLConnection c = (HttpURLConnection) new URL(peer.login.getString("docUploadUrl")).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request and waits for the reply; only 200 passes.
        assertEquals(200, c.getResponseCode());
    }
}
