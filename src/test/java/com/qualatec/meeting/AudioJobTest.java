/*
 * Runs two ClientManager threads against a MeetingServer started for each test: user 1 records and
 * user 2 plays in meeting 101. Robolectric shadows replace the audio hardware, with a custom
 * AudioRecord source feeding a tone and PlayedAudioTrack keeping every sample sent to playback.
 * The first test checks the pitch and loudness of what was played and the level bars the room
 * draws. The second checks that a wrong meeting ends its client and an unreachable relay shows the
 * disconnect message, with the microphone never read.
 */
package com.qualatec.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.service.IoService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import com.qualatec.twmeeting.AppTestSupport;
import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.StaticDefine;
import com.qualatec.twmeeting.room.MeetingRoomActivity;

import stubserver.MeetingServer;

/** Job 22: a caller runs ClientManager against the audio relay; one user talks, the other listens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land", shadows = AudioJobTest.PlayedAudioTrack.class)
public class AudioJobTest {

    /** Keeps what is written to any AudioTrack as 16-bit samples (Robolectric's shadow keeps bytes only). */
    @Implements(AudioTrack.class)
    public static class PlayedAudioTrack extends ShadowAudioTrack {
        /**
         * Static because Robolectric makes the shadow instances itself; locked on itself because
         * the test thread reads it while audio is being written.
         */
        static final List<Short> played = new ArrayList<>();

        /**
         * Replaces the native short write; returning size reports every sample as written.
         */
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            synchronized (played) {
                for (int i = 0; i < size; i++) {
                    played.add(data[offset + i]);
                }
            }
            return size;
        }
    }

    /**
     * Started clients and their threads, in start order; the second test counts on indexes 0 and 1
     * being its two clients.
     */
    private final List<ClientManager> clients = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    /** Samples read from the microphone. */
    private final AtomicInteger recorded = new AtomicInteger();

    /** Ends the clients as a caller does (exit, then stop running) and waits for their threads. */
    private void endClients() throws InterruptedException {
        for (ClientManager c : clients) {
            c.setNeedExit(true);
            c.setRunning(false);
        }
        for (Thread t : threads) {
            // Waits up to 10 s per thread and fails if one is still alive; join on an ended thread
            // returns at once, so the repeat call in finally is quick.
            t.join(10000);
            assertFalse("a client thread did not end", t.isAlive());
        }
    }

    @After
    public void clearAudio() {
        // The microphone source and the static played list outlive a test, so both are reset after
        // each one.
        ShadowAudioRecord.clearSource();
        synchronized (PlayedAudioTrack.played) {
            PlayedAudioTrack.played.clear();
        }
    }

    /** The microphone: a 440 Hz tone, 160 samples every 20 ms as a real one gives them. */
    private void speakTone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // t counts samples across reads, so the sine carries on without a phase jump between
            // 160-sample buffers.
            int t;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                recorded.addAndGet(size);
                for (int i = 0; i < size; i++, t++) {
                    // 440 Hz at 8000 samples per second with peak 8000, an RMS of about 5657.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 8000));
                }
                try {
                    // Sleeping size / 8 ms paces reads in real time (160 samples take 20 ms); an
                    // interrupt ends the read with 0 samples.
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    private static Handler roomHandler(MeetingRoomActivity room) throws Exception {
        // Reads the room's private handler by reflection so the client posts its messages to the
        // room.
        Field f = MeetingRoomActivity.class.getDeclaredField("mHandler");
        f.setAccessible(true);
        return (Handler) f.get(room);
    }

    private ClientManager start(MeetingRoomActivity room, String meeting, String user, int mode) throws Exception {
        ClientManager c = new ClientManager(room, roomHandler(room));
        c.setMeetingCodeStr(meeting);
        c.setUserCodeStr(user);
        c.setClientMode(mode);
        // Every setting is made before Thread.start, which makes it visible to the new thread.
        c.setRunning(true);
        Thread t = new Thread(c);
        t.start();
        clients.add(c);
        threads.add(t);
        return c;
    }

    private static IoService relay(MeetingServer server) throws Exception {
        // Reaches the acceptor of the server's audio field by reflection so the test can count its
        // open sessions.
        Field audio = MeetingServer.class.getDeclaredField("audio");
        audio.setAccessible(true);
        Field acceptor = audio.getType().getDeclaredField("acceptor");
        acceptor.setAccessible(true);
        return (IoService) acceptor.get(audio.get(server));
    }

    private static int size(List<Short> played) {
        synchronized (played) {
            return played.size();
        }
    }

    private static MeetingRoomActivity room() throws Exception {
        return AppTestSupport.enter(AppTestSupport.login("admin", "admin123"), 101);
    }

    @Test
    public void whatOneUserRecordsTheOtherPlaysAndTheRoomDrawsTheLevels() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            MeetingRoomActivity room = room();
            speakTone();
            start(room, "101", "2", ClientManager.PLAY);
            start(room, "101", "1", ClientManager.RECORDING);

            // while audio flows the threads post to the room faster than a busy machine may idle
            // its looper, so this waits without it
            List<Short> played = PlayedAudioTrack.played;
            // 20000 samples are 2.5 s at 8000 per second; the wait gives up after 15 s.
            long end = System.currentTimeMillis() + 15000;
            while (size(played) < 20000) {
                assertTrue("timed out waiting for played audio", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            endClients();
            // the last 0.5 s of 2.5 s played: the tone at 440 Hz (440 zero crossings), well above
            // silence (a decoder that joins a running stream a frame or two late stays off pitch and
            // below the full level for about 1.5 s; a frame dropped on a busy machine upsets it
            // briefly, so the count is over half a second)
            int crossings = 0;
            double power = 0;
            // The last 4000 samples, with i - 1 reaching one earlier, which the 20000 collected
            // always provide.
            for (int i = played.size() - 4000; i < played.size(); i++) {
                power += played.get(i) * (double) played.get(i);
                if ((played.get(i - 1) < 0) != (played.get(i) < 0)) {
                    crossings++;
                }
            }
            assertTrue("rms " + Math.sqrt(power / 4000), Math.sqrt(power / 4000) > 1000);
            // 440 Hz over 0.5 s is 220 cycles with two sign changes each, hence 440 within 20; the
            // RMS floor of 1000 sits well below the tone's 5657.
            assertTrue("crossings " + crossings, Math.abs(crossings - 440) <= 20);

            // the level bars (code 106): a green bar up to the top quarter for the tone, beyond
            // the 160 levels only the background
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap bars = ((BitmapDrawable) ((ImageView) room.findViewById(R.id.imgView_sound)).getDrawable()).getBitmap();
            boolean bar = false;
            for (int x = 0; x < 160; x++) {
                // Row 10 needs green above half intensity somewhere in the first 160 columns,
                // while column 180 keeps the background colour; native graphics mode makes
                // getPixel return what was really drawn.
                bar |= Color.green(bars.getPixel(x, 10)) > 0x80;
            }
            assertTrue(bar);
            assertEquals(Color.parseColor("#363E45"), bars.getPixel(180, 10));
        } finally {
            endClients();
            server.stop();
        }
    }

    @Test
    public void aWrongMeetingIsRefusedAndADownRelayIsTold() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            MeetingRoomActivity room = room();
            speakTone();
            // Meeting 999 is refused: its thread must end within 10 s and the microphone must
            // never have been read.
            ClientManager refused = start(room, "999", "1", ClientManager.RECORDING);
            threads.get(0).join(10000);
            assertFalse(refused.isRunning());
            assertEquals(0, recorded.get());
            // the refused client closed its connection to the relay
            IoService relay = relay(server);
            // The relay must drop to zero managed sessions once the refused client has closed its
            // connection.
            AppTestSupport.waitFor("the refused connection closed", () -> relay.getManagedSessionCount() == 0);

            // Points the audio port at the one AppTestSupport.freePort returns, where the test
            // expects no relay to answer.
            StaticDefine.audioserverport = String.valueOf(AppTestSupport.freePort());
            start(room, "101", "1", ClientManager.RECORDING);
            // The newest toast must become the disconnect message; that client's thread must then
            // end with nothing recorded.
            AppTestSupport.waitFor("the message", () -> "语音服务器断开连接".equals(ShadowToast.getTextOfLatestToast()));
            threads.get(1).join(10000);
            assertEquals(0, recorded.get());
        } finally {
            endClients();
            server.stop();
        }
    }
}
