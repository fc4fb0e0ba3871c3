/*
 * Launches the app under Robolectric against a freshly started MeetingServer. For the splash, and
 * again for the login screen once it has connected, it saves a PNG and prints the visible texts.
 * show numbers its files through screens, so the splash is 1 and the login screen 2. The server is
 * stopped in finally, even when a wait times out.
 */
package com.qualatec.twmeeting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.MeetingServer;

/**
 * The start command (a launcher, not a test; surefire runs it only when asked by name):
 * the stand-in meeting server on this machine, then the app from MainActivity under Robolectric,
 * printing each screen it reaches and saving a PNG of it under target/screens/. Ends at the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class Launch {

    /**
     * Incremented before use, so file numbers start at 1 and follow the order of the show calls.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        MeetingServer server = AppTestSupport.startServer();
        try {
            Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            show(splash);
            MeetingActivity login = AppTestSupport.next(splash);
            AppTestSupport.waitFor("the server connection", () -> login.login_btn.isEnabled());
            show(login);
        } finally {
            server.stop();
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view's width stays 0 until layout has run, and no bitmap can be made from a
        // zero size; waitFor idles the looper so layout happens first.
        AppTestSupport.waitFor("layout", () -> root.getWidth() > 0);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        // Drawing the view onto a bitmap of its own size renders real pixels only because the
        // class uses the native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + activity.getClass().getName() + ": " + AppTestSupport.texts(root) + "  -> " + png);
    }
}
