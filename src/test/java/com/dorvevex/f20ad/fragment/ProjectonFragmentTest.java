/*
 * End-to-end Robolectric tests of screen projection: a device is found over UDP, picked in the
 * device dialog, and the screen capture in RecordService sends JPEG frames to it until the
 * projection button is pressed again. StandIns runs the devices and the server on this run's own
 * loopback addresses, with files kept in a temporary folder, and is stopped after every test.
 * projectionToken plays the system's capture grant, and ImageSourceShadows supplies the pixel
 * planes that the capture reads. Other tests check that the capture service keeps at most one loop
 * thread and ends it on destroy, and that the tab still works before the service is bound and
 * after its view is rebuilt.
 */
package com.dorvevex.f20ad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.Surface;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.StandIns;
import com.dorvevex.f20ad.activity.MainActivity;
import com.dorvevex.f20ad.camera.ImageSourceShadows;
import com.dorvevex.f20ad.connect.MessageWrap;
import com.dorvevex.f20ad.connect.RecordService;
import com.dorvevex.f20ad.connect.UdpService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Random;

import standin.device.FanDevice;

/**
 * The projection tab streams the screen to the device picked, until stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageSourceShadows.Planes.class)
public class ProjectonFragmentTest {
    // Loopback addresses of this run's own, so that runs side by side do not meet.
    private static final String NET = "127." + (1 + new Random().nextInt(250)) + "." + (1 + new Random().nextInt(250)) + ".";
    /**
     * JUnit makes a new instance for each test, so each test gets its own StandIns, which tearDown
     * stops even when the test fails.
     */
    private final StandIns standIns = new StandIns();

    /**
     * Root directory that standIns.server serves from; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        standIns.stop();
    }

    @Test
    public void theScreenGoesToThePickedDeviceFromStartToStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The fan answers on NET + 62; fans is also given NET + 61, and both share the run's
        // random prefix, for example "127.17.203.".
        FanDevice fan = new FanDevice("Screen", "AA-00-00-06-00-12", NET + "62");
        standIns.fans(NET + "61", fan);
        standIns.server(folder.getRoot());
        // The third test instead declares RecordService unbindable.
        standIns.bindable(RecordService.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Only a device found by UdpService, keyed by its MAC, can appear in the device list.
        assertTrue(standIns.runUntil(() -> UdpService.devices.containsKey(fan.getMac()), 15));

        // Pick the device in the list of devices.
        main.findViewById(R.id.button_device).performClick();
        // Runs the queued main-thread work so the device dialog is showing before its list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Clicks every row named "Screen"; with one fan, that is exactly one row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString().equals("Screen"))
                list.getChildAt(i).performClick();
        }
        // Picking a device closes the dialog and puts the device's name on the device button.
        assertEquals("Screen", ((TextView) main.findViewById(R.id.button_device)).getText().toString());

        // Start: the user agrees to the screen capture, and the projection service starts with it.
        main.findViewById(R.id.button_projection).performClick();
        // The button first asks for the system's capture consent; the test answers with RESULT_OK
        // and the token under EXTRA_MEDIA_PROJECTION, as the consent screen would.
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        Bundle token = new Bundle();
        token.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projectionToken());
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtras(token));
        // Runs the services that the consent result started, including the capture.
        standIns.runServices();

        // The system draws the screen into the capture (RGBA pixels, all black); the frames reach
        // the device once it has answered the start command.
        ImageReader reader = ReflectionHelpers.getStaticField(RecordService.class, "imageReader");
        // Four bytes per pixel, rows packed with no padding, and a buffer of width x height x 4
        // zero bytes, which is why every frame is black.
        ImageSourceShadows.pixelStride = 4;
        ImageSourceShadows.rowStride = reader.getWidth() * 4;
        ImageSourceShadows.content = new byte[reader.getWidth() * reader.getHeight() * 4];
        Surface screen = reader.getSurface();
        // Each poll posts one frame to the capture surface, until the device has counted two
        // frames.
        assertTrue(standIns.runUntil(() -> {
            screen.unlockCanvasAndPost(screen.lockCanvas(null));
            return fan.getProjectionFrames() >= 2;
        }, 15));
        byte[] jpeg = fan.getProjectionImage();
        // Reads the first two bytes as a big-endian number, which must be the JPEG start-of-image
        // marker.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        // The frame shown in the app is set through the main looper, so it is idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView shown = main.findViewById(R.id.image_show);
        // The frame shown in the app has a width of 672.
        assertEquals(672, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        // Stop: after the frame under way, no more reach the device.
        main.findViewById(R.id.button_projection).performClick();
        // Gives a frame already being sent time to arrive before the count is taken.
        Thread.sleep(300);
        int frames = fan.getProjectionFrames();
        // Five more frames, about 500 ms apart in total, must not raise the device's count.
        for (int i = 0; i < 5; i++) {
            screen.unlockCanvasAndPost(screen.lockCanvas(null));
            Thread.sleep(100);
        }
        assertEquals(frames, fan.getProjectionFrames());
        assertEquals(app.getString(R.string.projection_button_projection_start), ((TextView) main.findViewById(R.id.button_projection)).getText().toString());
        // Takes the activity through to destroy before tearDown stops standIns.
        controller.pause().stop().destroy();
    }

    @Test
    public void theCaptureServiceRunsOneLoopAtATimeAndEndsItWithItself() throws Exception {
        FanDevice fan = new FanDevice("Loop", "AA-00-00-06-00-22", NET + "72");
        standIns.fans(NET + "71", fan);
        // Starts discovery directly, with no MainActivity, because only the service and a device
        // are needed here.
        App.getInstance().startService(new Intent(App.getInstance(), UdpService.class));
        assertTrue(standIns.runUntil(() -> UdpService.devices.containsKey(fan.getMac()), 15));
        // The service is only created; onStartCommand is then called by hand so each start is
        // controlled.
        ServiceController<RecordService> controller = Robolectric.buildService(RecordService.class).create();
        RecordService service = controller.get();
        // Restarted by the system after the process was killed: no intent, so no capture grant.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));

        // The device must be set before a start that carries consent.
        service.setDevice(UdpService.devices.get(fan.getMac()));
        Bundle token = new Bundle();
        token.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projectionToken());
        // The service reads its consent from the "resultCode" and "data" extras, the second
        // holding the intent with the token.
        Intent consent = new Intent().putExtra("resultCode", Activity.RESULT_OK).putExtra("data", new Intent().putExtras(token));
        // Starts, stops and starts again with the same consent; a second loop must not be left
        // running beside the new one.
        service.onStartCommand(consent, 0, 2);
        service.stopRecord();
        service.onStartCommand(consent, 0, 3);
        // Lets a stopped loop's thread exit before the live threads are counted.
        Thread.sleep(200);
        assertEquals(1, captureLoops());

        controller.destroy();
        Thread.sleep(200);
        // Destroying the service stops the capture and ends its loop thread.
        assertFalse(service.isRunning());
        assertEquals(0, captureLoops());
    }

    @Test
    public void theDeviceButtonWorksBeforeTheServiceIsBoundAndTheTabTakesANewView() throws Exception {
        standIns.server(folder.getRoot());
        // Not bound yet: the system has not answered the binding.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), RecordService.class));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        main.findViewById(R.id.button_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The device list opens even without the bound service.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.list_view));

        FragmentManager manager = main.getSupportFragmentManager();
        // The projection tab is found by the string of its button id.
        Fragment tab = manager.findFragmentByTag(String.valueOf(R.id.projection));
        // Detaching destroys the tab's view and attaching builds a new one, so the event below
        // must reach the new view, not the old one.
        manager.beginTransaction().detach(tab).commitNow();
        manager.beginTransaction().attach(tab).commitNow();
        Bitmap frame = Bitmap.createBitmap(672, 672, Bitmap.Config.ARGB_8888);
        MessageWrap<Bitmap> update = new MessageWrap<>();
        update.setEvent("updateimage");
        update.setData(frame);
        // The check follows the post with no looper idle, so the image has to be set while post
        // runs.
        EventBus.getDefault().post(update);
        // The very bitmap posted, not a copy, is on the new view's image.
        assertSame(frame, ((BitmapDrawable) ((ImageView) tab.getView().findViewById(R.id.image_show)).getDrawable()).getBitmap());
        controller.pause().stop().destroy();
    }

    /**
     * Counts live threads named "screencapture" anywhere in the JVM, so a loop left over from
     * another test in the same JVM would also be counted.
     */
    private static long captureLoops() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("screencapture") && thread.isAlive()).count();
    }

    /**
     * The token the system's consent screen returns: a projection that allows everything.
     */
    private static IBinder projectionToken() {
        // attachInterface makes queryLocalInterface with the projection descriptor return the
        // proxy, so code in this process calls the proxy directly instead of sending transactions.
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    // asBinder must return the same binder, so the projection and its token stay
                    // linked.
                    if (method.getName().equals("asBinder"))
                        return binder;
                    Class<?> type = method.getReturnType();
                    // Only boolean and int results are answered, with true and 0; void methods and
                    // object results get null.
                    return type == boolean.class ? true : type == int.class ? 0 : null;
                });
        binder.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        return binder;
    }

}
