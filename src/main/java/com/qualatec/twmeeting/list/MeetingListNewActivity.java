/*
 * Shows the meetings returned by the socket server in two ways, as a scrollable list and as up to
 * six large cards, and opens a meeting room when either is tapped. Socket callbacks and the back
 * keys don't touch views directly. They call sendmsg, which posts a numbered message to StHandler,
 * so that doGetMeeting, initList, showLogout, doreturn and doexit run on the UI thread. onResume
 * registers mycallback and then either requests the meetings or exits when the socket is down. The
 * reply is matched against reqid under the activity's lock, and then initList rebuilds both views.
 * Once isexit is set, sendmsg drops new messages, the handler ignores queued ones and startLoad
 * finishes the activity.
 */
package com.qualatec.twmeeting.list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qualatec.twmeeting.ControlCallBack;
import com.qualatec.twmeeting.GesturePwdActivity;
import com.qualatec.twmeeting.MeetUtil;
import com.qualatec.twmeeting.MeetingActivity;
import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.ReconnectManager;
import com.qualatec.twmeeting.cache.GlobalBitmapCache;
import com.qualatec.twmeeting.room.MeetingRoomActivity;
import com.qualatec.twmeeting.socketio.SocketManager;
import com.umeng.a.a_2;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIOException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * doEnter, required by MeetingEnter, takes a meeting as JSON text and opens its room.
 */
public class MeetingListNewActivity extends Activity implements MeetingEnter {
    ListView listview;
    private CreateMeetingDialog createMeetingDialog;
    private MeetingsAdapter adapter;
    private ProgressDialog mydialog = null;
    private ReconnectManager reconnectmanager;
    /**
     * Backing list shared with the adapter built in onCreate. initList clears and refills this
     * same instance, so it must never be replaced.
     */
    ArrayList meetlists = new ArrayList();
    /**
     * Id of the pending getMeetings request, -1 before any request. doGetMeeting writes it and the
     * socket callback reads it, both while holding the activity's lock.
     */
    int reqid = -1;
    /**
     * Last meetings array received. It is null before any reply or after a reply with a non-200
     * status, and in both cases initList shows no rows and no cards.
     */
    JSONArray meetarray;
    /**
     * Set by doexit. After that, sendmsg drops new messages and StHandler discards the ones
     * already queued.
     */
    boolean isexit = false;

    /**
     * One card for each of the first six meetings. initList and onCreate both assume exactly six
     * entries.
     */
    private RoomView[] rooms = new RoomView[6];
    LinearLayout lineLayout_room;
    ImageButton imageButtonSwitch;

    // Runs the actions posted through sendmsg on the UI thread.
    private StHandler mHandler = new StHandler(this);

    /**
     * Holds the activity only through a weak reference, so queued messages don't keep it alive.
     * Codes: 0 loads meetings, 1 rebuilds the views, 4 shows the logout dialog, 5 handles back, 6
     * exits.
     */
    static class StHandler extends Handler {
        WeakReference mActivity;

        StHandler(MeetingListNewActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MeetingListNewActivity activity = (MeetingListNewActivity) mActivity.get();
            // Messages queued before doexit ran are dropped here, so a late reply can't rebuild a
            // screen that is closing.
            if (activity.isexit) {
                return;
            }
            // Exceptions from any action are printed and swallowed, so one failure doesn't stop
            // later messages.
            try {
                switch (msg.what) {
                    case 0:
                        activity.doGetMeeting();
                        break;
                    case 1:
                        activity.initList();
                        break;
                    case 2:
                        msg.obj.toString();
                        break;
                    case 4:
                        activity.showLogout();
                        break;
                    case 5:
                        activity.doreturn();
                        break;
                    case 6:
                        activity.doexit();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Socket listener registered in onResume and after a successful logout dialog. Errors end the
     * screen, while connect and disconnect both bring up the logout dialog through message 4. Only
     * the meetings reply changes the data.
     */
    IOCallback mycallback = new IOCallback() {

        @Override
        public void onMessage(JSONObject json, IOAcknowledge ack) {
            try {
                String msg = "MeetingListNewActivity Server said:"
                        + json.toString(2);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(String data, IOAcknowledge ack) {
            String msg = "MeetingListNewActivity Server said: " + data;
        }

        @Override
        public void onError(final SocketIOException socketIOException) {
            socketIOException.printStackTrace();
            // Any socket error leaves this screen through doexit and startLoad.
            sendmsg(6, "exit");
        }

        @Override
        public void onDisconnect() {
            sendmsg(4, "");
        }

        @Override
        public void onConnect() {
            sendmsg(4, "");
        }

        @Override
        public void on(String event, IOAcknowledge ack, Object... args) {
            String msg = "MeetingListNewActivity Server triggered event '"
                    + event + "'";
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    msg = "MeetingListNewActivity  Server triggered arg :"
                            + args[i].toString();
                }

            }
            // Other events leave the list and the cards as they are.
            if (event.equals("meeting/getMeetings/res") && args != null
                    && args.length == 1) {
                // The reply carries the request id, a status code and the meetings array.
                JSONObject obj = (JSONObject) args[0];
                a_2.a(MeetingListNewActivity.this, "ev_meeting_list");
                // A reply with no id falls back to -111, which differs from the initial reqid of
                // -1.
                int id = obj.optInt("id", -111);
                // The reply can come before doGetMeeting has stored reqid: wait for it.
                synchronized (MeetingListNewActivity.this) {
                if (reqid == id) {
                    meetarray = obj.optJSONArray("meetings");
                    // After a matched reply, further socket events stop reaching this screen until
                    // onResume or controlcallback registers mycallback again.
                    SocketManager.getInstance().setCallBack(null);
                }
                }
                int status = obj.optInt("status", 0);
                // A non-200 status clears the array even after a match. For example, status 500
                // sets it to null and initList then shows an empty list.
                if (status != HttpStatus.SC_OK) {
                    meetarray = null;
                }

                // The list is rebuilt on every response, whether or not it matched reqid.
                sendmsg(1, "");
            }

        }
    };

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

    /**
     * List positions map one to one onto meetlists because the adapter is backed by that list.
     */
    private AdapterView.OnItemClickListener mItemClickListenter = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            JSONObject jsontemp = null;
            jsontemp = (JSONObject) meetlists.get(position);
            enterMeetingRoom(jsontemp);
        }
    };

    /**
     * Shows the loading spinner and sends the request; initList cancels the spinner when the reply
     * is handled. Storing reqid under the lock means the callback compares against this new id.
     */
    final void doGetMeeting() {
        try {
            mydialog.setMessage(getString(R.string.msg_loading));
            mydialog.show();
            synchronized (this) {
            reqid = SocketManager.getInstance().getMeeting(mycallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the answer from the reconnect dialog. On success it re-registers the socket
     * listener and reloads the meetings; otherwise it exits the screen.
     */
    ControlCallBack controlcallback = new ControlCallBack() {
        @Override
        public void callback_logout(boolean isok) {
            if (isok) {
                SocketManager.getInstance().setCallBack(mycallback);
                sendmsg(0, "");
            } else {
                sendmsg(6, "exit");
            }
        }

    }; // end controlcallback

    /**
     * Stores the chosen meeting in the SocketManager singleton, then starts MeetingRoomActivity
     * with request code 1. When that activity returns, onResume runs and reloads the list.
     */
    final void enterMeetingRoom(JSONObject obj) {
        SocketManager.getInstance().setMeetObject(obj);
        Intent intent = new Intent();
        intent.setClass(this, MeetingRoomActivity.class);
        startActivityForResult(intent, 1);
        a_2.a(this, "entreMeeting");
    }


    /**
     * isexit is set first so that no message queued later can rebuild the views. The listener is
     * detached before the list is emptied and startLoad replaces this screen.
     */
    final void doexit() {
        isexit = true;
        SocketManager.getInstance().setCallBack(null);
        if (listview != null) {
            listview.setVisibility(View.GONE);
            listview.setAdapter(null);
        }
        a_2.a(this, "ev_meeting_back");
        startLoad();
    }

    /**
     * Back while the cards are visible leaves the screen, while back from the list view switches
     * to the cards. For example, with the list shown and the cards GONE, isShown is false, so the
     * cards become visible again along with the switch button.
     */
    final void doreturn() {
        Boolean isshown = lineLayout_room.isShown();
        if (isshown) {
            doexit();
        } else {//show
            lineLayout_room.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
            imageButtonSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All cross-thread requests pass through here, and after doexit each call does nothing.
     */
    final void sendmsg(int id, Object obj) {
        if (isexit) return;
        Message mymsg = new Message();
        mymsg.what = id;
        mymsg.obj = obj;
        mHandler.sendMessage(mymsg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_meeting_list);
        reconnectmanager = new ReconnectManager(this);
        MeetUtil.setKeepScreen(getWindow(), true);

        imageButtonSwitch = (ImageButton) findViewById(R.id.imageButton_switch);
        lineLayout_room = (LinearLayout) findViewById(R.id.lineLayout_room);

        rooms[0] = (RoomView) findViewById(R.id.roomView);
        rooms[1] = (RoomView) findViewById(R.id.roomView2);
        rooms[2] = (RoomView) findViewById(R.id.roomView3);
        rooms[3] = (RoomView) findViewById(R.id.roomView4);
        rooms[4] = (RoomView) findViewById(R.id.roomView5);
        rooms[5] = (RoomView) findViewById(R.id.roomView6);
        // Cards start hidden and initList shows one per meeting, up to six. A click opens whatever
        // meeting setRoom last gave that card.
        for (int i = 0; i < 6; i++) {
            rooms[i].setVisibility(View.INVISIBLE);
            rooms[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject jsontemp = ((RoomView) v).getRoom();
                    enterMeetingRoom(jsontemp);
                }
            });
        }

        // Toggles between cards and list. The switch button hides itself when the list appears,
        // and doreturn shows it again on back.
        imageButtonSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Boolean isshown = lineLayout_room.isShown();
                if (isshown) {
                    lineLayout_room.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                    imageButtonSwitch.setVisibility(View.GONE);
                } else {
                    lineLayout_room.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                }
            }
        });


        listview = (ListView) findViewById(R.id.listView1);
        adapter = new MeetingsAdapter(this, R.layout.meetinglatoutitem, meetlists);

        listview.setAdapter(adapter);
        listview.setOnItemClickListener(mItemClickListenter);

        Button backbt = (Button) findViewById(R.id.JoinMeetButton);
        backbt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The on-screen back button follows the same path as the hardware back key.
                sendmsg(5, "exit");
            }
        });

        Button creatmeetbt = (Button) findViewById(R.id.creatMeetButton);
        creatmeetbt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showQuickCreate();
            }
        });


        // Spinner shown while loading. The back key can cancel it, but touching outside can't.
        mydialog = new ProgressDialog(this);
        mydialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mydialog.setCancelable(true);
        mydialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Builds the dialog only once. The menu key cancels it on key down, and the event still passes
     * through because onKey returns false.
     */
    private void createCreateMeetingDialog() {
        if (createMeetingDialog == null) {
            createMeetingDialog = new CreateMeetingDialog(this,
                    R.style.Theme_dialog);
            createMeetingDialog.setCanceledOnTouchOutside(true);
            createMeetingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            dialog.cancel();
                        }
                    }
                    return false;
                }
            });
        }
    }

    final void initList() {
        // A local copy means that a reply replacing the field while this runs can't mix two arrays
        // into one rebuild.
        JSONArray meetarray = this.meetarray;

        // Both views are cleared before refilling, so rows and cards from an earlier reply never
        // survive.
        meetlists.clear();
        adapter.notifyDataSetChanged();
        listview.invalidate();
        for (int i = 0; i < 6; i++) {
            rooms[i].setVisibility(View.INVISIBLE);
        }

        if (meetarray != null) {
            // Each meeting becomes a list row, and indexes 0 to 5 also fill a card. For example, 8
            // meetings give 8 rows and 6 cards, and 3 meetings leave cards 3 to 5 hidden.
            for (int i = 0; i < meetarray.length(); i++) {
                JSONObject jsontemp = null;
                jsontemp = meetarray.optJSONObject(i);

                meetlists.add(jsontemp);

                adapter.notifyDataSetChanged();
                listview.invalidate();

                if (i < 6) {
                    rooms[i].setRoom(jsontemp);
                    rooms[i].setVisibility(View.VISIBLE);
                }

            }

        }

        // The spinner is closed here whether or not any meetings arrived.
        mydialog.cancel();
    }

    /**
     * The spinner is dismissed before the reconnect dialog opens, and the dialog's answer comes
     * back through controlcallback.
     */
    final void showLogout() {
        mydialog.cancel();
        reconnectmanager.showLogoutDialog(controlcallback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through doreturn instead of closing the activity at
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendmsg(5, "exit");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Each call toggles the create dialog, closing it if it is already showing.
     */
    final void showQuickCreate() {
        if (createMeetingDialog == null) {
            createCreateMeetingDialog();
        }
        if (createMeetingDialog.isShowing()) {
            createMeetingDialog.cancel();
        } else {
            createMeetingDialog.show();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        a_2.a(this);
    }

    /**
     * The listener is reattached each time the screen returns, for example from the meeting room.
     * The screen then reloads, or exits when the socket is disconnected or flagged with an error.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SocketManager.getInstance().setCallBack(mycallback);
        if (!SocketManager.getInstance().isconnected() || SocketManager.getInstance().haserror) {
            doexit();
        } else {
            sendmsg(0, "");
        }
        a_2.b(this);
    }

    /**
     * Goes to the gesture password screen only when the usefesture flag is on and GUE_PWD records
     * IS_SET; otherwise it goes to MeetingActivity. finish() removes this screen, so back won't
     * return to it.
     */
    private void startLoad() {
        Intent intent = new Intent();

        SharedPreferences preferences = this.getSharedPreferences(
                "meeting_3.1.xml", Context.MODE_PRIVATE);
        boolean isuse = preferences.getBoolean("usefesture",
                false);

        preferences = this.getSharedPreferences("GUE_PWD",
                Context.MODE_PRIVATE);
        boolean isset = preferences.getBoolean("IS_SET", false);

        if (isuse && isset) {
            intent.setClass(this, GesturePwdActivity.class);
        } else {
            intent.setClass(this, MeetingActivity.class);
        }
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared bitmap cache when this screen is destroyed.
        GlobalBitmapCache.clearCaches();
    }

    /**
     * Malformed JSON text is printed and ignored, so no room is opened.
     */
    @Override
    public void doEnter(String data) {
        try {
            JSONObject mjson = new JSONObject(data);
            enterMeetingRoom(mjson);
            a_2.a(this, "CreatMeetingSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
