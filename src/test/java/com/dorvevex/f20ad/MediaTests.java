package com.dorvevex.f20ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorvevex.f20ad.connect.Device;
import com.dorvevex.f20ad.connect.UdpService;
import com.dorvevex.f20ad.model.CloudFile;
import com.dorvevex.f20ad.model.LocalResource;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import standin.device.FanDevice;

/**
 * What the media screen tests share: library items as the app saves them, pictures and clips made
 * by ffmpeg, a fan connected through the fan-device stand-in, and waiting on the main looper.
 */
public final class MediaTests {
    // Loopback addresses of this run's own, so that runs side by side do not meet.
    private static final String NET = "127." + (1 + new Random().nextInt(250)) + "." + (1 + new Random().nextInt(250)) + ".";
    private static int host = 1;
    private static StandIns standIns;

    /**
     * Loads Robolectric's native graphics, with the Java classes they look up on first use, on the
     * main thread: that first use can fail on the worker threads where the screens handle frames.
     */
    public static void loadGraphics() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    /** Runs ffmpeg with args; the last one is the output file. */
    public static File ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        File out = new File(args[args.length - 1]);
        out.getParentFile().mkdirs();
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return out;
    }

    /** A clip of seconds at 10 fps, 64x64, with a tone. */
    public static File clip(File file, double seconds) throws Exception {
        return ffmpeg("-f", "lavfi", "-i", "testsrc=s=64x64:r=10:d=" + seconds, "-f", "lavfi", "-i",
                "sine=d=" + seconds, "-pix_fmt", "yuv420p", "-shortest", "-f", "mp4", file.getPath());
    }

    private static File folder(int n) {
        return new File(App.getInstance().getMediasFolder(), "localresource/local_" + n);
    }

    /** A composed picture in localresource/local_n, as MaterialEditActivity saves it. */
    public static LocalResource picture(int n, String name) throws Exception {
        File bin = ffmpeg("-f", "lavfi", "-i", "color=c=red:s=64x64", "-frames:v", "1", "-f", "image2",
                "-c:v", "mjpeg", new File(folder(n), "1.bin").getPath());
        return insert(new LocalResource("local_" + n, name, bin.getPath(), 0, 0, folder(n).getPath(), 0, 1, 0));
    }

    /** A composed sequence of frames at 20 fps in localresource/local_n. */
    public static LocalResource sequence(int n, String name, int frames) throws Exception {
        ffmpeg("-f", "lavfi", "-i", "testsrc=s=64x64:r=20", "-frames:v", String.valueOf(frames), "-f", "image2",
                "-c:v", "mjpeg", new File(folder(n), "%d.bin").getPath());
        return insert(new LocalResource("local_" + n, name, folder(n) + "/1.bin", 2, frames / 20, folder(n).getPath(), 20, frames, 0));
    }

    /** A cloud video saved to the library, as MediaCloudPreviewActivity saves it. */
    public static LocalResource cloudVideo(long id, String name, int seconds) throws Exception {
        File video = clip(new File(App.getInstance().getFilesDir(), String.valueOf(id)), seconds);
        File thumbnail = ffmpeg("-i", video.getPath(), "-frames:v", "1", "-f", "image2", "-c:v", "mjpeg",
                new File(App.getInstance().getExternalFilesDir(null), "thumbnail/" + id + ".bin").getPath());
        App.getInstance().getDaoSession().getCloudFileDao().insert(new CloudFile(id, CloudFile.FILE_TYPE_VIDEO, name, name,
                (int) video.length(), video.getPath(), 0, seconds, thumbnail.getPath(), CloudFile.SAVE_STATUS_TRUE));
        return insert(new LocalResource("yun_" + id, name, thumbnail.getPath(), 1, seconds, video.getPath(), 0, 0, 0));
    }

    private static LocalResource insert(LocalResource resource) {
        App.getInstance().getDaoSession().getLocalResourceDao().insert(resource);
        return resource;
    }

    /** A loopback address not used before in this run. */
    public static String address() {
        return NET + host++;
    }

    /** Starts the fan-device stand-in with fan and UdpService, and waits until the app has connected the fan. */
    public static Device connect(FanDevice fan) throws Exception {
        UdpService.devices.remove(fan.getMac());
        standIns = new StandIns();
        standIns.fans(address(), fan);
        App.getInstance().startService(new Intent(App.getInstance(), UdpService.class));
        standIns.runServices();
        waitFor(() -> UdpService.devices.containsKey(fan.getMac()), 10);
        return UdpService.devices.get(fan.getMac());
    }

    public static void disconnect() {
        if (standIns != null) standIns.stop();
        standIns = null;
    }

    /** intent as the system hands it to the started screen: through a Parcel, so its extras are copies. */
    public static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Clicks view as a user does, between frames: ButterKnife takes one click a frame, and
     * RxView's clicks arrive through the main looper.
     */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One finger stroke across view, once it is laid out. */
    public static void stroke(View view) throws InterruptedException {
        waitFor(() -> view.getWidth() > 0, 5);
        shadowOf(Looper.getMainLooper()).idle();
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 100, 0));
        for (int x = 40; x <= 300; x += 20)
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 300, 100, 0));
    }

    /** Runs the main looper until condition holds, failing after seconds. */
    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
