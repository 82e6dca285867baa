package com.dorvevex.f20ad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorvevex.f20ad.connect.RecordService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import standin.device.FanDevice;

/**
 * Starts the app with Robolectric as its host (not a test; run by hand, see README): the fan-device
 * and vendor-server stand-ins, the manifest's launcher activity, some seconds of the main looper,
 * then a picture of the screen in target/start/screen.png. The app's log goes to the console.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Seconds the app is left running; runUntil also gets SECONDS + 1 as its own bound, one more
     * than the deadline below.
     */
    private static final int SECONDS = 15;

    @Test
    public void start() throws Exception {
        // Sends the android.util.Log output that Robolectric captures to standard out.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        StandIns standIns = new StandIns();
        // Both fans are in group 1 and only Fan 1 is marked host; each has its own MAC and
        // loopback address.
        standIns.fans("127.0.0.1", new FanDevice("Fan 1", "AA-BB-CC-DD-EE-01", "127.0.0.2").group(1).host(true),
                new FanDevice("Fan 2", "AA-BB-CC-DD-EE-02", "127.0.0.3").group(1));
        // This relative path, like the PNG path, resolves against the JVM's working directory.
        standIns.server(new File("stubs/java/standin/server/files"));
        standIns.bindable(RecordService.class);

        // The activity class is read from the manifest's launch intent rather than named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible before the looper
        // is run.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        long end = System.currentTimeMillis() + SECONDS * 1000;
        // The condition is true once the clock passes the deadline: with SECONDS = 15, that is
        // 15000 ms after the line above.
        standIns.runUntil(() -> System.currentTimeMillis() >= end, SECONDS + 1);

        View screen = controller.get().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; ARGB_8888 keeps the alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start/screen.png");
        // mkdirs creates target/start if it is missing; its result is ignored because the folder
        // may already exist.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        controller.pause().stop().destroy();
        standIns.stop();
    }
}
