/*
 * Gives the Robolectric tests one place to start a MeetingServer on local ports and point the
 * app's "meeting_3.1.xml" preferences at it. It also drives the app from the splash through login
 * to the meeting list and into a room. Every wait goes through waitFor, which runs the main looper
 * between polls, so work the app posts to the UI thread gets handled while a test blocks. next
 * chains screens by turning the intent an activity started into a created, shown activity. Peer
 * acts as a second user over its own socket, queuing each event it receives so a test can take or
 * inspect it later.
 */
package com.qualatec.twmeeting;

import static org.junit.Assert.assertNotNull;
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
import java.io.InputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.qualatec.twmeeting.list.MeetingListActivity;
import com.qualatec.twmeeting.room.MeetingRoomActivity;
import com.qualatec.twmeeting.socketio.SocketManager;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;
import stubserver.MeetingServer;

/** Test helper: the stand-in server on this machine, the app's settings pointed at it, and waiting on the UI. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Binding port 0 lets the OS pick a free port, but the socket closes on return, so the port is
     * free only at that moment; this is why startServer retries on BindException.
     */
    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts the server on free ports and writes meeting_3.1.xml so that the app uses it. */
    public static MeetingServer startServer() throws Exception {
        // Each attempt takes three fresh ports and counts from 1, so the third consecutive bind
        // failure is rethrown to the test.
        int ws, http, audio;
        MeetingServer server;
        for (int attempt = 1;; attempt++) {
            ws = freePort();
            http = freePort();
            audio = freePort();
            server = new MeetingServer(ws, http, audio, "stubs/stubserver/seed.json");
            try {
                server.start();
                break;
            } catch (BindException e) {
                // Another process took a port between freePort and the bind: take other ports.
                server.stop();
                if (attempt == 3) {
                    throw e;
                }
            }
        }
        // The preferences are written only after a successful start, so the saved ports are the
        // ones actually bound. commit makes them readable at once by the activity built next, and
        // all three hosts are the loopback address.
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
        // The deadline is 30 seconds of wall-clock time. The condition is checked after each idle,
        // so one that already holds returns after a single looper pass without sleeping.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling runs everything queued on the main looper, including what the app's socket
            // threads posted there; without it, conditions that depend on UI updates would never
            // change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The 20 ms pause between polls gives the socket and server threads time to
                // deliver.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another one, then creates and shows that one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // The one-element array lets the lambda hand the intent back. getNextStartedActivity
        // removes the intent it returns, so the first non-null result must be kept.
        Intent[] started = new Intent[1];
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            // The class comes from the intent's component name. The cast to T is unchecked, so a
            // caller that expects the wrong activity type fails at its own assignment.
            Class<T> cls = (Class<T>) Class.forName(started[0].getComponent().getClassName());
            // setup runs create, start and resume and makes the window visible; building with the
            // started intent keeps its extras for the activity.
            return Robolectric.buildActivity(cls, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** From the launcher: splash, the login screen once connected, user and password, login. */
    public static MeetingActivity loginScreen(String user, String password) {
        // The login screen is whatever the splash starts, which next waits for and builds.
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        MeetingActivity login = next(splash);
        // The login button turns enabled only once the server connection is up (see the tests), so
        // typing earlier would click a disabled button.
        waitFor("the server connection", () -> login.login_btn.isEnabled());
        typeAndLogin(login, user, password);
        return login;
    }

    /** Types user and password into the login screen and taps login. */
    public static void typeAndLogin(MeetingActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_edit_account)).setText(user);
        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText(password);
        login.login_btn.performClick();
    }

    /** Logs in without a gesture password (answers no when asked) and returns the meeting list. */
    public static MeetingListActivity login(String user, String password) {
        // Saving usefesture as false before login is how this helper answers no. The wait that
        // follows needs at least one row and no latest dialog still showing, so the test starts
        // with the list loaded and nothing covering it.
        RuntimeEnvironment.getApplication().getSharedPreferences("meeting_3.1.xml", Context.MODE_PRIVATE)
                .edit().putBoolean("usefesture", false).commit();
        MeetingListActivity list = next(loginScreen(user, password));
        ListView rows = list.findViewById(R.id.listview);
        waitFor("the meeting list", () -> rows.getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    /** Taps the list row of the meeting with this id and returns its room once entered. */
    public static MeetingRoomActivity enter(MeetingListActivity list, int meetingId) throws Exception {
        // Rows hold JSONObject items matched on their int "id". getChildAt(i) indexes the visible
        // children, so the view passed matches position i only while the list shows from its first
        // row.
        ListView rows = list.findViewById(R.id.listview);
        for (int i = 0; i < rows.getCount(); i++) {
            if (((org.json.JSONObject) rows.getItemAtPosition(i)).getInt("id") == meetingId) {
                rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
                return next(list);
            }
        }
        // Reached when no row carries the id, including when the list is empty.
        throw new AssertionError("no meeting " + meetingId + " in the list");
    }

    /** The texts of every shown TextView (buttons and fields included) below the view. */
    public static String texts(View view) {
        // Each non-empty text is followed by " | ", and trim drops only the final space; for
        // example, a button "OK" and a label "Cancel" give "OK | Cancel |".
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, so its
        // children never contribute even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextView subclasses, so their texts are collected too.
        // Traversal is depth-first, in child order.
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

    /** Another user: a raw socket to the server, emitting what the app would and keeping what it gets. */
    public static class Peer implements IOCallback {
        /**
         * The socket's callback thread fills events in on, while the test thread reads it in await
         * and received, so every access locks on the list. Each entry is {event name, first
         * argument or null}.
         */
        final SocketIO socket = new SocketIO();
        final List<Object[]> events = new ArrayList<>();
        /**
         * login is the whole login/res reply; token and userId are taken from it and sent with
         * every req.
         */
        public final JSONObject login;
        public final String token;
        public final int userId;
        /**
         * The meeting id stays 0 until enter sets it, and req sends whatever value it holds.
         */
        public int meetingId;

        /** Connects and logs in. */
        public Peer(MeetingServer server, String user, String password) throws Exception {
            // The connection uses the "/meeting" namespace on the server's websocket port. The
            // login reply is taken with await, so a missing reply fails after the wait, and a
            // status other than 200 fails at once.
            socket.connect("http://127.0.0.1:" + server.getWsPort() + "/meeting", this);
            emit("login/req", new JSONObject().put("id", 1).put("user", user).put("passwd", password));
            login = await("login/res");
            if (login.getInt("status") != 200) {
                throw new AssertionError(user + " not logged in: " + login);
            }
            token = login.getString("authtoken");
            // The user id is read from the nested "user" object of the reply.
            userId = login.getJSONObject("user").getInt("id");
        }

        /** Connects, logs in and enters the meeting. */
        public Peer(MeetingServer server, String user, String password, int meetingId) throws Exception {
            this(server, user, password);
            enter(meetingId);
        }

        public void enter(int meetingId) throws Exception {
            // The id is stored before the request is sent because req reads it.
            this.meetingId = meetingId;
            emit("meeting/enter/req", req());
            JSONObject res = await("meeting/enter/res");
            if (res.getInt("status") != 200) {
                throw new AssertionError("not entered: " + res);
            }
        }

        /** What every request of the app in a meeting carries. */
        public JSONObject req() throws Exception {
            // Every request carries the id 1, so replies are told apart by event name and arrival
            // order, never by id.
            return new JSONObject().put("id", 1).put("authtoken", token).put("meetingId", meetingId).put("userId", userId);
        }

        public void emit(String name, JSONObject arg) {
            socket.emit(name, arg);
        }

        /** The next event of that name not yet taken. */
        public JSONObject await(String name) {
            JSONObject[] found = new JSONObject[1];
            waitFor(name + " at the second user", () -> {
                synchronized (events) {
                    for (int i = 0; i < events.size(); i++) {
                        if (events.get(i)[0].equals(name)) {
                            found[0] = (JSONObject) events.remove(i)[1];
                            return true;
                        }
                    }
                }
                return false;
            });
            return found[0];
        }

        /** Whether an event of that name not yet taken holds every one of the parts. */
        public boolean received(String name, String... parts) {
            synchronized (events) {
                for (Object[] e : events) {
                    boolean all = e[0].equals(name);
                    for (String p : parts) {
                        all &= String.valueOf(e[1]).contains(p);
                    }
                    if (all) {
                        return true;
                    }
                }
            }
            return false;
        }

        public void close() {
            socket.disconnect();
        }

        @Override
        public void on(String event, IOAcknowledge ack, Object... args) {
            synchronized (events) {
                // Only the first argument is kept and acknowledgements are ignored; an event
                // without arguments is stored with null, which await would return.
                events.add(new Object[] { event, args.length > 0 ? args[0] : null });
            }
        }

        @Override
        public void onConnect() {
        }

        @Override
        public void onDisconnect() {
        }

        @Override
        public void onMessage(String data, IOAcknowledge ack) {
        }

        @Override
        public void onMessage(JSONObject json, IOAcknowledge ack) {
        }

        @Override
        public void onError(SocketIOException e) {
            // Errors are only printed, so a broken connection shows up later as an await timeout.
            e.printStackTrace();
        }
    }

    /** The shown row of the question at this position (the list scrolled to it). */
    public static View question(ListView list, int position) {
        // setSelection asks the list to scroll, but the row becomes a child only after layout,
        // hence the wait on the visible range.
        list.setSelection(position);
        waitFor("question " + position, () -> position >= list.getFirstVisiblePosition()
                && position <= list.getLastVisiblePosition());
        // Children are indexed from the first visible position; position 7 with 5 first visible is
        // child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no " + text, v);
        v.performClick();
    }

    /**
     * what is either a Class, matched with isInstance, or a value compared with a TextView's
     * trimmed text. The search is depth-first, checks the root itself first, returns the first
     * match and ignores visibility, unlike texts.
     */
    public static View find(View root, Object what) {
        if (what instanceof Class ? ((Class<?>) what).isInstance(root)
                : root instanceof TextView && ((TextView) root).getText().toString().trim().equals(what)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), what);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** A GET on the server's HTTP port with the logged-in user's token. */
    public static String get(MeetingServer server, String path) {
        try {
            URLConnection c = new URL("http://127.0.0.1:" + server.getHttpPort() + path).openConnection();
            // The header carries whatever token the app's SocketManager singleton holds, so the
            // result depends on the app having logged in.
            c.setRequestProperty("X-meeting-authtoken", SocketManager.getInstance().authtoken);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Every failure becomes an AssertionError; this includes an HTTP error status, for
            // which getInputStream throws.
            throw new AssertionError(e);
        }
    }
}
