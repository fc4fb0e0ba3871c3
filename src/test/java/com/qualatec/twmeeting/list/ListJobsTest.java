/*
 * Robolectric tests drive the meeting list screens against a stub meeting server that each test
 * starts and stops in a finally block. They check rows and lock icons, open rooms, log out, create
 * meetings through the quick-create dialog, switch between the card and list views, and recover
 * from a lost server through the reconnect dialog. Network work is asynchronous, so the helpers
 * poll with waitFor instead of asserting at once. assertStarted takes the next started-activity
 * intent recorded by the shadow, so successive calls check launches in the order they happened.
 * The last test builds the adapter and card directly and needs no server.
 */
package com.qualatec.twmeeting.list;

import static com.qualatec.twmeeting.AppTestSupport.login;
import static com.qualatec.twmeeting.AppTestSupport.texts;
import static com.qualatec.twmeeting.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.qualatec.twmeeting.AppTestSupport;
import com.qualatec.twmeeting.GesturePwdActivity;
import com.qualatec.twmeeting.MeetingActivity;
import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.MeetingRoomActivity;
import com.qualatec.twmeeting.socketio.SocketManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MeetingServer;

/** Jobs 6, 7, 8 and the list's reconnect: the meeting list, quick create, the card list, a lost server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ListJobsTest {

    @Test
    public void meetingListShowsMeetingsEntersAndLogsOut() throws Exception {
        // Each test owns its server and stops it in finally, so a failing assertion does not leave
        // the ports bound for the next test.
        MeetingServer server = AppTestSupport.startServer();
        try {
            // login hands back the list only once its meetings are loaded, so the row count can be
            // read straight away.
            MeetingListActivity list = login("admin", "admin123");
            ListView rows = list.findViewById(R.id.listview);
            assertEquals(7, rows.getCount());
            // Row text joins each cell's text with " | ". The row at index 1 carries a password
            // and shows its lock, while row 0 keeps the lock invisible.
            View locked = rows.getChildAt(1);
            assertEquals("2025-09-16 | 14:00 | Budget Committee |     Room 301 | Not started |", texts(locked));
            assertEquals(View.VISIBLE, locked.findViewById(R.id.imageView_lock).getVisibility());
            assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.imageView_lock).getVisibility());

            // Clicking a row opens that meeting's room and makes it the current meeting in the
            // SocketManager singleton, which is where the test reads id 104.
            rows.performItemClick(rows.getChildAt(3), 3, rows.getItemIdAtPosition(3));
            assertStarted(list, MeetingRoomActivity.class);
            assertEquals(104, SocketManager.getInstance().getMeetObject().getInt("id"));

            // Logout finishes the list and opens the login screen. The test polls for the finish
            // because it need not happen within the click.
            list.findViewById(R.id.btn_logout).performClick();
            waitFor("the list to finish", list::isFinishing);
            assertStarted(list, MeetingActivity.class);
        } finally {
            server.stop();
        }
    }

    @Test
    public void backGoesToTheGestureScreenWhenOneIsSet() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            MeetingListActivity list = login("lina", "lina123");
            Context app = RuntimeEnvironment.getApplication();
            // Both flags are needed for this path: usefesture in the app's settings file and
            // IS_SET in the GUE_PWD file. With both set, back leaves the list for the gesture
            // screen.
            app.getSharedPreferences("meeting_3.1.xml", 0).edit().putBoolean("usefesture", true).commit();
            app.getSharedPreferences("GUE_PWD", 0).edit().putBoolean("IS_SET", true).commit();

            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            waitFor("the list to finish", list::isFinishing);
            assertStarted(list, GesturePwdActivity.class);
        } finally {
            server.stop();
        }
    }

    @Test
    public void createMeetingOpensItsRoomAndListsIt() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            // openList is used instead of login so the controller is kept and the list can be
            // paused and resumed later in this test.
            ActivityController<MeetingListActivity> controller = openList("admin", "admin123");
            MeetingListActivity list = controller.get();
            CreateMeetingDialog dialog = openCreateDialog(list);
            type(dialog, R.id.mt_title, "Design Review");
            // Turning the password switch on makes both password fields take part in the check.
            // They hold the same value here, so the create goes through.
            dialog.findViewById(R.id.switch_mm).performClick();
            type(dialog, R.id.mt_pass1, "4321");
            type(dialog, R.id.mt_pass2, "4321");
            dialog.findViewById(R.id.mt_button).performClick();

            // A successful create opens the new meeting's room at once and closes the dialog. The
            // room's current meeting is the one just created.
            assertStarted(list, MeetingRoomActivity.class);
            assertFalse(dialog.isShowing());
            JSONObject created = SocketManager.getInstance().getMeetObject();
            assertEquals("Design Review", created.getString("name"));

            // Back from the room, the list is fetched again and holds the new, locked meeting.
            controller.pause().resume();
            ListView rows = list.findViewById(R.id.listview);
            // The seed holds seven meetings, so the created one is the eighth, at position 7. Its
            // row is built through the adapter's getView, so the check does not depend on which
            // children the ListView has laid out.
            waitFor("the list with the new meeting", () -> rows.getCount() == 8);
            View row = rows.getAdapter().getView(7, null, rows);
            assertTrue(texts(row).contains("Design Review"));
            assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_lock).getVisibility());
            // Each list item is the meeting's JSONObject. Matching its id with the id the room
            // received ties the new row to the meeting that was created.
            assertEquals(created.getInt("id"), ((JSONObject) rows.getItemAtPosition(7)).getInt("id"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void createDialogRefusesEmptyTitleAndPasswords() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            MeetingListActivity list = login("admin", "admin123");
            CreateMeetingDialog dialog = openCreateDialog(list);
            View create = dialog.findViewById(R.id.mt_button);

            // A title of spaces only is refused as empty. The three refusals are met in order:
            // title, then password with the switch on, then mismatched passwords.
            type(dialog, R.id.mt_title, "   ");
            create.performClick();
            assertEquals("Please enter a meeting name", ShadowToast.getTextOfLatestToast());

            type(dialog, R.id.mt_title, "Design Review");
            dialog.findViewById(R.id.switch_mm).performClick();
            create.performClick();
            assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());

            type(dialog, R.id.mt_pass1, "4321");
            type(dialog, R.id.mt_pass2, "1234");
            create.performClick();
            assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());

            // A condition that is true at once lets work queued by the refused clicks run before
            // the final checks: the dialog must still be open and no room started.
            AppTestSupport.waitFor("idle", () -> true);
            assertTrue(dialog.isShowing());
            assertNull(shadowOf(list).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusedCreateIsToldAndLaterCreatesStillRun() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            MeetingListActivity list = login("admin", "admin123");
            // The ports are saved before the server stops so a new server can be started on the
            // same ports, which the app still uses.
            int[] ports = { server.getWsPort(), server.getHttpPort(), server.getAudioPort() };
            CreateMeetingDialog dialog = openCreateDialog(list);
            type(dialog, R.id.mt_title, "Design Review");
            // The server is stopped before the click, so the create fails. The failure must raise
            // exactly one toast mentioning the refusal, close the dialog, and bring up the
            // reconnect dialog.
            server.stop();
            dialog.findViewById(R.id.mt_button).performClick();
            waitFor("the failure told", () -> ShadowToast.shownToastCount() == 1 && !dialog.isShowing());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
            AlertDialog reconnect = reconnectDialog();

            // The replacement server reads the same seed file, so the app finds the same users and
            // meetings when it logs in again.
            server = new MeetingServer(ports[0], ports[1], ports[2], "stubs/stubserver/seed.json");
            server.start();
            waitFor("logged in again", () -> !reconnect.isShowing());
            // Quick create shows the same dialog instance again. Its typed title is kept, so
            // clicking create without retyping makes the meeting.
            assertTrue(openCreateDialog(list) == dialog);
            dialog.findViewById(R.id.mt_button).performClick();
            assertStarted(list, MeetingRoomActivity.class);
            assertEquals("Design Review", SocketManager.getInstance().getMeetObject().getString("name"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void cardListShowsSixCardsSwitchesToTheListAndEnters() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            MeetingListActivity list = login("admin", "admin123");
            MeetingListNewActivity cards = Robolectric.buildActivity(MeetingListNewActivity.class,
                    new Intent(list, MeetingListNewActivity.class)).setup().get();
            // The card screen has exactly six card views. Of the seven meetings, "Annual Planning"
            // must not appear on any card.
            int[] ids = { R.id.roomView, R.id.roomView2, R.id.roomView3, R.id.roomView4, R.id.roomView5, R.id.roomView6 };
            // The sixth card turns visible only when six meetings have been filled in, so this
            // wait covers every card.
            waitFor("six cards", () -> cards.findViewById(R.id.roomView6).getVisibility() == View.VISIBLE);
            assertTrue(texts(cards.findViewById(ids[0])).startsWith("Quarterly Business Review | In progress"));
            assertTrue(texts(cards.findViewById(ids[5])).startsWith("Weekly Operations Meeting"));
            assertFalse(texts(cards.getWindow().getDecorView()).contains("Annual Planning"));

            // The switch button hides the card container completely (GONE) and shows the plain
            // list, which holds all seven meetings.
            cards.findViewById(R.id.imageButton_switch).performClick();
            ListView rows = cards.findViewById(R.id.listView1);
            assertEquals(View.GONE, cards.findViewById(R.id.lineLayout_room).getVisibility());
            assertTrue(rows.isShown());
            assertEquals(7, rows.getCount());

            // JoinMeetButton switches back from the list to the cards. The test polls until the
            // card container is shown again.
            cards.findViewById(R.id.JoinMeetButton).performClick();
            waitFor("the cards again", () -> cards.findViewById(R.id.lineLayout_room).isShown());
            // The second card holds meeting 102. Clicking it opens the room with that meeting as
            // the current one.
            cards.findViewById(ids[1]).performClick();
            assertStarted(cards, MeetingRoomActivity.class);
            assertEquals(102, SocketManager.getInstance().getMeetObject().getInt("id"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void lostServerShowsReconnectDialogThatLogsInAgainOrGoesToLogin() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            MeetingListActivity list = login("admin", "admin123");
            ListView rows = list.findViewById(R.id.listview);
            // The ports are kept so the server can be brought back on the same ports the app
            // reconnects to.
            int[] ports = { server.getWsPort(), server.getHttpPort(), server.getAudioPort() };

            // Losing the server while the list is open shows the Reconnect dialog with the
            // lost-connection message.
            server.stop();
            AlertDialog reconnect = reconnectDialog();
            assertEquals("The connection to the server was lost.", shadowOf(reconnect).getMessage());

            server = new MeetingServer(ports[0], ports[1], ports[2], "stubs/stubserver/seed.json");
            server.start();
            // Logged in again, the dialog closes and the list is loaded from the new server.
            waitFor("the list loaded again", () -> !reconnect.isShowing() && ShadowDialog.getLatestDialog() != reconnect
                    && !ShadowDialog.getLatestDialog().isShowing() && rows.getCount() == 7);

            // On the second loss the test takes the positive button instead of waiting. That
            // button gives up, finishes the list and opens the login screen.
            server.stop();
            AlertDialog again = reconnectDialog();
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("the list to finish", list::isFinishing);
            assertStarted(list, MeetingActivity.class);
        } finally {
            server.stop();
        }
    }

    @Test
    public void statusLabelsAndLockFollowTheMeeting() throws Exception {
        // No server is used here. A bare Activity supplies the context for both the list adapter
        // and the big card view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MeetingsAdapter adapter = new MeetingsAdapter(activity, R.layout.meeting_row, new java.util.ArrayList());
        RoomView card = new RoomView(activity);
        // Each case pairs a status code with the label both views must show. Only status 0 is
        // given a non-empty passwd, so only that case expects a visible lock.
        String[][] cases = { { "0", "Not started" }, { "4", "Ended" }, { "3", "In progress" } };
        for (String[] c : cases) {
            JSONObject meeting = new JSONObject().put("name", "M").put("status", Integer.parseInt(c[0]))
                    .put("room", new JSONObject().put("name", "R")).put("startDate", "20250916140000")
                    .put("passwd", c[0].equals("0") ? "******" : "");
            // The adapter is cleared before each add so it holds one meeting, and getView(0)
            // renders the current case.
            adapter.clear();
            adapter.add(meeting);
            View row = adapter.getView(0, null, null);
            card.setRoom(meeting);
            assertEquals(c[1], ((android.widget.TextView) row.findViewById(R.id.textView_meetingStatus)).getText());
            assertEquals(c[1], ((android.widget.TextView) card.findViewById(R.id.textView_meetingStatusBig)).getText());
            // The row's lock is an image and the card's is a text view. Both switch between
            // VISIBLE and INVISIBLE, never GONE, in these cases.
            int lock = c[0].equals("0") ? View.VISIBLE : View.INVISIBLE;
            assertEquals(lock, row.findViewById(R.id.imageView_lock).getVisibility());
            assertEquals(lock, card.findViewById(R.id.textView_lockBig).getVisibility());
        }
    }

    /** Like AppTestSupport.login, but keeps the list's controller so the list can be resumed. */
    private static ActivityController<MeetingListActivity> openList(String user, String password) {
        // usefesture is switched off before the login screen is built, so this flow does not go
        // through the gesture-password screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("meeting_3.1.xml", 0)
                .edit().putBoolean("usefesture", false).commit();
        MeetingActivity login = AppTestSupport.loginScreen(user, password);
        Intent[] started = new Intent[1];
        // A lambda cannot assign a local variable, so a one-element array carries the started
        // intent out of the poll.
        waitFor("the meeting list", () -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        // setup() runs the list through create, start and resume from the login screen's intent.
        // The returned controller lets a test call pause() and resume() later.
        ActivityController<MeetingListActivity> controller =
                Robolectric.buildActivity(MeetingListActivity.class, started[0]).setup();
        ListView rows = controller.get().findViewById(R.id.listview);
        // The wait ends only when rows are present and the latest dialog is closed, so no loading
        // dialog is still showing when the caller starts clicking.
        waitFor("the meetings", () -> rows.getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return controller;
    }

    private static CreateMeetingDialog openCreateDialog(MeetingListActivity list) {
        // Quick create must put up a showing CreateMeetingDialog as the latest dialog. Anything
        // else fails here, before the caller types into it.
        list.findViewById(R.id.btn_quickcreate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CreateMeetingDialog && dialog.isShowing());
        return (CreateMeetingDialog) dialog;
    }

    /**
     * The text is set directly, without key events, so validation runs only when the create button
     * is clicked.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static AlertDialog reconnectDialog() {
        // The poll stores every showing AlertDialog it sees in the array, but it returns only once
        // that dialog's title is Reconnect.
        AlertDialog[] shown = new AlertDialog[1];
        waitFor("the reconnect dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing()
                    && "Reconnect".equals(String.valueOf(shadowOf((AlertDialog) (shown[0] = (AlertDialog) d)).getTitle()));
        });
        return shown[0];
    }

    private static void assertStarted(Activity from, Class<?> cls) {
        // Each call takes one intent off the shadow's queue of started activities. Two checks in a
        // row therefore look at two successive launches, compared by component class name.
        Intent[] started = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
    }
}
