/*
 * Tests the app's startup jobs end to end against a local MeetingServer: launch routing, the
 * settings screen, login and its failures, the about dialog with the update check and download,
 * and the gesture password. Each test starts its own server and stops it in finally. The helpers
 * find the latest shown alert that is not a progress dialog, wait for toasts, and draw patterns on
 * the nine-point view with synthetic touches. State passes through the "meeting_3.1.xml" and
 * "GUE_PWD" preferences, which tests write to set up a case and read back to check what the app
 * saved.
 */
package com.qualatec.twmeeting;

import static com.qualatec.twmeeting.AppTestSupport.typeAndLogin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.qualatec.twmeeting.config.SeetingsActivity;
import com.qualatec.twmeeting.list.MeetingListActivity;
import com.qualatec.twmeeting.socketio.SocketManager;
import com.qualatec.update.MyDialog;

import stubserver.MeetingServer;

/** Jobs 1-5: launch, settings, login, about and update check, gesture password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartupJobsTest {

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The login screen as the splash starts it, kept with its controller to pause and resume it. */
    private static ActivityController<MeetingActivity> loginScreen() {
        // The activity is built directly, not through the splash. The controller is returned so a
        // test can pause, stop or destroy the screen the way the system would.
        ActivityController<MeetingActivity> c = Robolectric.buildActivity(MeetingActivity.class).setup();
        AppTestSupport.waitFor("the server connection", () -> c.get().login_btn.isEnabled());
        return c;
    }

    private static AlertDialog alertShowing() {
        // ProgressDialog extends AlertDialog, so it is excluded explicitly. If a progress dialog
        // is the latest, the wait goes on until a newer alert appears or the timeout hits.
        AlertDialog[] d = new AlertDialog[1];
        AppTestSupport.waitFor("a dialog",
                () -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
                        && !(d[0] instanceof ProgressDialog));
        return d[0];
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The messages of the shown alert dialogs (not progress dialogs). */
    private static List<String> alertMessages() {
        List<String> messages = new ArrayList<>();
        // Covers every dialog shown during the test, not only the latest, so a count of alerts can
        // prove that an earlier, silent step showed none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                messages.add(message((AlertDialog) d));
            }
        }
        return messages;
    }

    private static void waitToast(String text) {
        // Only the latest toast is compared, so an earlier toast with this text no longer counts
        // once a newer one has appeared.
        AppTestSupport.waitFor("the message " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Draws through the points 1..9 (left to right, top to bottom) with one finger. */
    private static void draw(GesturePwdActivity screen, int... points) {
        NinePointLineView view = screen.ninePointView;
        AppTestSupport.waitFor("the nine points laid out", () -> view.getWidth() > 0);
        // The grid is taken as three equal cells of the shorter side from the top-left corner;
        // point p sits in column (p-1)%3 and row (p-1)/3. For example, in a 600-pixel-wide view a
        // cell is 200, so point 6 is column 2, row 1, touched at (500, 300).
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float x = 0, y = 0;
        for (int i = 0; i < points.length; i++) {
            x = cell * ((points[i] - 1) % 3) + cell / 2f;
            y = cell * ((points[i] - 1) / 3) + cell / 2f;
            // The first point is a DOWN and every later one a MOVE that jumps straight to the next
            // centre. The UP is sent at the last point, with event times of 0 throughout.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // A condition that always holds still runs one full idle of the main looper, which is all
        // that is needed.
        AppTestSupport.waitFor("the pattern taken", () -> true); // runs what the screen posted
    }

    @Test
    public void launchShowsLoginScreenOrGestureScreenWhenAPatternIsSaved() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            // next consumes the intent the splash started, and the splash must already be
            // finishing.
            assertTrue(AppTestSupport.next(splash) instanceof MeetingActivity);
            assertTrue(splash.isFinishing());

            // gestures on but the set-up was left after the first draw: the login screen, set-up starts again
            prefs("meeting_3.1.xml").edit().putBoolean("usefesture", true).commit();
            prefs("GUE_PWD").edit().putString("PASSWORD", "1235").putBoolean("IS_SET_FIRST", true).commit();
            assertTrue(AppTestSupport.next(Robolectric.buildActivity(MainActivity.class).setup().get()) instanceof MeetingActivity);
            assertFalse(prefs("GUE_PWD").contains("PASSWORD"));

            // PASSWORD is written again because the previous launch removed it. With IS_SET true
            // the splash now opens the gesture screen instead of the login screen.
            prefs("GUE_PWD").edit().putString("PASSWORD", "1235").putBoolean("IS_SET", true).commit();
            Activity gesture = AppTestSupport.next(Robolectric.buildActivity(MainActivity.class).setup().get());
            assertTrue(gesture instanceof GesturePwdActivity);
        } finally {
            server.stop();
        }
    }

    @Test
    public void settingsAreSavedAsStringsAndTheLoginScreenConnectsToTheServerSet() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            // A port from freePort with nothing listening on it makes the login screen's
            // connection fail, so login stays disabled.
            prefs("meeting_3.1.xml").edit().putString("serverport", String.valueOf(AppTestSupport.freePort())).commit();
            ActivityController<MeetingActivity> c = Robolectric.buildActivity(MeetingActivity.class).setup();
            MeetingActivity login = c.get();
            AppTestSupport.waitFor("no server", () -> login.msgview.getText().toString().equals("Disconnected from the server"));
            assertFalse(login.login_btn.isEnabled());

            login.findViewById(R.id.setting_enter).performClick();
            // The settings screen is started for a result. The login controller is paused and
            // stopped as the system would do before another screen covers it.
            ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
            assertEquals(SeetingsActivity.class.getName(), started.intent.getComponent().getClassName());
            c.pause().stop();
            SeetingsActivity settings = Robolectric.buildActivity(SeetingsActivity.class, started.intent).setup().get();
            ListView list = settings.findViewById(android.R.id.list);
            edit(list, "serverport", String.valueOf(server.getWsPort()));
            edit(list, "serverupdateip", "localhost");
            edit(list, "serveraudioport", "20099");
            // A click on the checkbox row toggles it, and the assertion below expects it to end
            // true.
            click(list, "usefesture");
            settings.findViewById(R.id.back_btn).performClick();
            assertTrue(settings.isFinishing());

            // The ports are checked as strings, the way the settings screen stores them.
            SharedPreferences saved = prefs("meeting_3.1.xml");
            assertEquals(String.valueOf(server.getWsPort()), saved.getString("serverport", null));
            assertEquals("localhost", saved.getString("serverupdateip", null));
            assertEquals("20099", saved.getString("serveraudioport", null));
            assertTrue(saved.getBoolean("usefesture", false));

            // The result is a cancel with no data, yet after restart and resume the login screen
            // connects to the new port, so it re-reads the saved settings on its own.
            shadowOf(login).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            c.restart().resume();
            AppTestSupport.waitFor("the server now set", () -> login.login_btn.isEnabled());
            assertEquals("Connected to the server", login.msgview.getText().toString());
        } finally {
            server.stop();
        }
    }

    /** Opens the preference row with this key and, for a text field, types the value and presses OK. */
    private static void edit(ListView list, String key, String value) {
        // The row is opened with the same click as a checkbox. The wait for the dialog to close
        // keeps the next row click from landing while it is still open.
        click(list, key);
        EditTextPreference field = (EditTextPreference) row(list, key);
        AlertDialog dialog = (AlertDialog) field.getDialog();
        field.getEditText().setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor("the field closed", () -> !dialog.isShowing());
    }

    private static void click(ListView list, String key) {
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared by identity with the preference found by key.
            // getAdapter().getView builds a fresh row view, so the click works whatever rows are
            // on screen; a key that no row has ends in the AssertionError.
            if (list.getItemAtPosition(i) == row(list, key)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no setting " + key);
    }

    private static Preference row(ListView list, String key) {
        for (int i = 0; i < list.getCount(); i++) {
            // Every item is cast to Preference and matched on its key; rows without a key never
            // match.
            Preference p = (Preference) list.getItemAtPosition(i);
            if (key.equals(p.getKey())) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void loginAsksWhetherToSetAGesturePasswordThenOpensTheList() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            // a new user opens the settings first, to reach a server; the question still comes
            Robolectric.buildActivity(SeetingsActivity.class).setup().get().findViewById(R.id.back_btn).performClick();
            MeetingActivity login = AppTestSupport.loginScreen("admin", "admin123");
            AlertDialog ask = alertShowing();
            assertEquals("是否设置手势密码", message(ask));
            // The negative button declines the gesture question. The app then opens the list and
            // records usefesture as false, even though the settings screen saved the preferences
            // just before.
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(AppTestSupport.next(login) instanceof MeetingListActivity);
            assertFalse(prefs("meeting_3.1.xml").getBoolean("usefesture", true));

            // the saved password shows on the next login screen and stays saved when it pauses
            prefs("meeting_3.1.xml").edit().putString("passwd", "admin123").commit();
            ActivityController<MeetingActivity> again = Robolectric.buildActivity(MeetingActivity.class).setup();
            assertEquals("admin123", ((EditText) again.get().findViewById(R.id.login_edit_pwd)).getText().toString());
            again.pause();
            assertEquals("admin123", prefs("meeting_3.1.xml").getString("passwd", null));
        } finally {
            server.stop();
        }
    }

    @Test
    public void wrongPasswordUnknownUserAndLostServerAreToldOnTheLoginScreen() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            MeetingActivity login = loginScreen().get();
            typeAndLogin(login, "admin", "wrong");
            waitToast("Wrong password");
            // After each failed attempt login turns enabled again, so the next attempt waits for
            // that before typing.
            AppTestSupport.waitFor("login enabled again", () -> login.login_btn.isEnabled());

            typeAndLogin(login, "nobody", "admin123");
            waitToast("Unknown user name");
            AppTestSupport.waitFor("login enabled again", () -> login.login_btn.isEnabled());

            // Stopping the server mid-test makes the open login screen disable login, show the
            // message and start nothing. The finally block then calls stop a second time on the
            // stopped server.
            server.stop();
            AppTestSupport.waitFor("the server lost", () -> !login.login_btn.isEnabled());
            assertEquals("Disconnected from the server", login.msgview.getText().toString());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aboutShowsVersionAndSerialAndTheCheckSaysAlreadyLatest() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            MeetingActivity login = loginScreen().get();
            login.findViewById(R.id.login_about).performClick();
            Dialog about = ShadowDialog.getLatestDialog();
            assertTrue(about instanceof AboutDialog && about.isShowing());
            // The serial shown is the "uuid" value the app saved, placed on the line after
            // "Version: 3.1".
            String serial = prefs("meeting_3.1.xml").getString("uuid", null);
            assertEquals("Version: 3.1\n" + serial, ((TextView) about.findViewById(R.id.textviewseriono)).getText().toString());

            about.findViewById(R.id.button_check).performClick();
            AlertDialog latest = alertShowing();
            assertEquals("当前已经是最新版本！", message(latest));
            // the silent check when the login screen opened showed nothing
            assertEquals(1, alertMessages().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedWithProgressAndInstalled() throws Exception {
        // The seed is a copy of the default one with verCode and verName raised, so the server
        // offers a newer version. The replacements match exact text, so if the default seed's
        // spacing differs nothing changes and the offer never appears.
        Path dir = Files.createTempDirectory("upgrade");
        String seed = new String(Files.readAllBytes(Paths.get(MeetingServer.DEFAULT_SEED)), StandardCharsets.UTF_8);
        Files.write(dir.resolve("seed.json"), seed.replace("\"verCode\": \"31\"", "\"verCode\": \"32\"")
                .replace("\"verName\": \"3.1\"", "\"verName\": \"3.2\"").getBytes(StandardCharsets.UTF_8));
        // All bytes are zero except the last, which is 42, so a download cut short would fail the
        // byte comparison at the end.
        byte[] apk = new byte[5000];
        apk[4999] = 42;
        Files.write(dir.resolve("TwMeeting.apk"), apk);
        // The server is started without startServer's retry, and only the socket and update host
        // and port are saved by hand.
        int ws = AppTestSupport.freePort(), http = AppTestSupport.freePort(), audio = AppTestSupport.freePort();
        MeetingServer server = new MeetingServer(ws, http, audio, dir.resolve("seed.json").toString());
        server.start();
        try {
            prefs("meeting_3.1.xml").edit()
                    .putString("serverip", "127.0.0.1").putString("serverport", String.valueOf(ws))
                    .putString("serverupdateip", "127.0.0.1").putString("serverupdateport", String.valueOf(http))
                    .commit();
            MeetingActivity login = Robolectric.buildActivity(MeetingActivity.class).setup().get();
            // The offer appears without any click because the login screen checks for updates when
            // it opens.
            AlertDialog offer = alertShowing();
            assertEquals("当前版本:3.1, 发现新版本:3.2, 是否更新?", message(offer));
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            Dialog[] progress = new Dialog[1];
            AppTestSupport.waitFor("the download dialog", () -> (progress[0] = ShadowDialog.getLatestDialog()) instanceof MyDialog);
            Intent[] install = new Intent[1];
            AppTestSupport.waitFor("the install intent", () -> (install[0] = shadowOf(login).getNextStartedActivity()) != null);
            // Checked after the install intent appears, when the download is complete. A progress
            // of 5000 equals the file's size in bytes, so the bar counts bytes.
            assertEquals("正在下载100%", ((TextView) progress[0].findViewById(R.id.mydialog_bottom_tv)).getText().toString());
            assertEquals(5000, ((ProgressBar) progress[0].findViewById(R.id.mydialog_bottom_pb)).getProgress());
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The file is saved at the root of external storage; the intent's data path must point
            // at it, and the login screen finishes.
            File saved = new File(Environment.getExternalStorageDirectory(), "TwMeeting.apk");
            assertEquals(saved.getAbsolutePath(), install[0].getData().getPath());
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            assertTrue(login.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void gesturePasswordSetUpByDrawingTwiceThenUnlocksAndOpensTheList() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            ActivityController<MeetingActivity> c = loginScreen();
            typeAndLogin(c.get(), "lina", "lina123");
            // The positive button accepts the gesture question. The login screen is then paused so
            // that the gesture screen can be built from the intent it started, and destroyed
            // afterwards.
            alertShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            c.pause();
            GesturePwdActivity gesture = AppTestSupport.next(c.get());
            c.stop().destroy();
            assertEquals("Draw an unlock pattern", gesture.showInfo.getText().toString());

            // The first draw records the pattern, the second confirms it and the third, after
            // set-up, unlocks; each step is checked by its toast or prompt text.
            draw(gesture, 1, 2, 3, 6, 9);
            waitToast("Pattern recorded, draw it once more");
            assertEquals("Draw the pattern again to confirm", gesture.showInfo.getText().toString());
            draw(gesture, 1, 2, 3, 6, 9);
            waitToast("Gesture password set");
            assertEquals("Draw your pattern to log in", gesture.showInfo.getText().toString());

            draw(gesture, 1, 2, 3, 6, 9);
            // peek leaves the intent in place so that next can still consume it. The autologin
            // extra makes the login screen log in by itself and then open the list.
            AppTestSupport.waitFor("the login screen", () -> shadowOf(gesture).peekNextStartedActivity() != null);
            assertTrue(shadowOf(gesture).peekNextStartedActivity().getBooleanExtra("autologin", false));
            MeetingActivity autologin = AppTestSupport.next(gesture);
            assertTrue(AppTestSupport.next(autologin) instanceof MeetingListActivity);
            // The user held by SocketManager after autologin is the one who set the pattern.
            assertEquals("lina", SocketManager.getInstance().getUserObject().optJSONObject("user").optString("name"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDifferentSecondPatternOrAWrongPatternIsTold() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            // With no pattern saved, the gesture screen starts in set-up mode. The diagonals 1-5-9
            // and 3-5-7 differ only in their ends.
            GesturePwdActivity gesture = Robolectric.buildActivity(GesturePwdActivity.class).setup().get();
            draw(gesture, 1, 5, 9);
            draw(gesture, 3, 5, 7);
            assertEquals("The patterns do not match, draw again", gesture.showInfo.getText().toString());
            assertFalse(prefs("GUE_PWD").getBoolean("IS_SET", false));
            // Drawing the first pattern again completes set-up, so the mismatch kept the first
            // drawing and rejected only the second.
            draw(gesture, 1, 5, 9);
            assertEquals("Draw your pattern to log in", gesture.showInfo.getText().toString());

            // A wrong pattern after set-up only changes the prompt and starts no activity.
            draw(gesture, 3, 5, 7);
            assertEquals("Wrong pattern, try again", gesture.showInfo.getText().toString());
            assertNull(shadowOf(gesture).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void forgetPasswordAndOtherUserGoToTheLoginScreen() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            prefs("meeting_3.1.xml").edit().putBoolean("usefesture", true).commit();
            // With a pattern saved and IS_SET true, both buttons lead to the login screen. The
            // first keeps IS_SET, and forgetpassword clears it.
            prefs("GUE_PWD").edit().putString("PASSWORD", "159").putBoolean("IS_SET", true).commit();
            GesturePwdActivity gesture = Robolectric.buildActivity(GesturePwdActivity.class).setup().get();
            gesture.findViewById(R.id.logininotherface).performClick();
            assertTrue(AppTestSupport.next(gesture) instanceof MeetingActivity);
            assertTrue(prefs("GUE_PWD").getBoolean("IS_SET", false));

            gesture = Robolectric.buildActivity(GesturePwdActivity.class).setup().get();
            gesture.findViewById(R.id.forgetpassword).performClick();
            assertTrue(AppTestSupport.next(gesture) instanceof MeetingActivity);
            assertFalse(prefs("GUE_PWD").getBoolean("IS_SET", false));
        } finally {
            server.stop();
        }
    }
}
