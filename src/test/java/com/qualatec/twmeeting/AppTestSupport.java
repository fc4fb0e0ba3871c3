package com.qualatec.twmeeting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.qualatec.twmeeting.list.MeetingListActivity;
import com.qualatec.twmeeting.room.MeetingRoomActivity;

import stubserver.MeetingServer;

/** Test helper: the stand-in server on this machine, the app's settings pointed at it, and waiting on the UI. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts the server on free ports and writes meeting_3.1.xml so that the app uses it. */
    public static MeetingServer startServer() throws Exception {
        int ws = freePort(), http = freePort(), audio = freePort();
        MeetingServer server = new MeetingServer(ws, http, audio, "stubs/stubserver/seed.json");
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("meeting_3.1.xml", Context.MODE_PRIVATE).edit()
                .putString("serverip", "127.0.0.1").putString("serverport", String.valueOf(ws))
                .putString("serverupdateip", "127.0.0.1").putString("serverupdateport", String.valueOf(http))
                .putString("serveraudioip", "127.0.0.1").putString("serveraudioport", String.valueOf(audio))
                .commit();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another one, then creates and shows that one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent[] started = new Intent[1];
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<T> cls = (Class<T>) Class.forName(started[0].getComponent().getClassName());
            return Robolectric.buildActivity(cls, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** From the launcher: splash, the login screen once connected, user and password, login. */
    public static MeetingActivity loginScreen(String user, String password) {
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        MeetingActivity login = next(splash);
        waitFor("the server connection", () -> login.login_btn.isEnabled());
        ((EditText) login.findViewById(R.id.login_edit_account)).setText(user);
        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText(password);
        login.login_btn.performClick();
        return login;
    }

    /** Logs in without a gesture password (answers no when asked) and returns the meeting list. */
    public static MeetingListActivity login(String user, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("meeting_3.1.xml", Context.MODE_PRIVATE)
                .edit().putBoolean("usefesture", false).commit();
        MeetingListActivity list = next(loginScreen(user, password));
        ListView rows = list.findViewById(R.id.listview);
        waitFor("the meeting list", () -> rows.getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    /** Taps the list row of the meeting with this id and returns its room once entered. */
    public static MeetingRoomActivity enter(MeetingListActivity list, int meetingId) throws Exception {
        ListView rows = list.findViewById(R.id.listview);
        for (int i = 0; i < rows.getCount(); i++) {
            if (((org.json.JSONObject) rows.getItemAtPosition(i)).getInt("id") == meetingId) {
                rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
                return next(list);
            }
        }
        throw new AssertionError("no meeting " + meetingId + " in the list");
    }

    /** The texts of every shown TextView (buttons and fields included) below the view. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
