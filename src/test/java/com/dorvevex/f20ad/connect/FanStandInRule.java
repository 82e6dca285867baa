package com.dorvevex.f20ad.connect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.StandIns;
import com.dorvevex.f20ad.activity.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;
import standin.device.FanDevice;
import standin.device.FanDeviceStandIn;

/**
 * For the device screens' tests, over StandIns: the fan-device stand-in on loopback addresses of
 * the test's own (and the vendor-server stand-in over an empty folder), MainActivity started as
 * the launcher starts it, with the UdpService it starts, and the screens as the user opens them.
 * Waits poll the main looper, so events posted to the main thread are delivered meanwhile.
 * Everything is stopped and the static device maps are emptied after the test.
 */
public class FanStandInRule extends ExternalResource {
    /**
     * Loopback network of this run's own, so that runs side by side do not meet.
     */
    private static final String NET = "127." + (1 + new Random().nextInt(250)) + ".";
    private final String discoveryAddress;
    private final List<FanDevice> fans = new ArrayList<>();
    private final StandIns standIns = new StandIns();
    private FanDeviceStandIn standIn;
    private File serverFolder;
    private ActivityController<MainActivity> main;
    private final List<ActivityController<?>> activities = new ArrayList<>();

    /**
     * @param discoveryHost where discovery goes: ip(discoveryHost), on an address no other test uses
     */
    public FanStandInRule(String discoveryHost) {
        discoveryAddress = ip(discoveryHost);
    }

    /**
     * A loopback address of this run's: ip("21.2") is 127.N.21.2.
     */
    public static String ip(String host) {
        return NET + host;
    }

    @Override
    protected void before() throws Exception {
        // Frames come only as the looper's clock is advanced, so a running animation does not keep
        // an idle going.
        ShadowChoreographer.setPaused(true);
        // ButterKnife ignores clicks until a task it posted has run; a test that ended before
        // that would leave every later click ignored.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // Other tests may leave devices behind in the static maps.
        UdpService.devices.clear();
        UdpService.loginDevices.clear();
    }

    public FanDevice add(FanDevice fan) {
        fans.add(fan);
        return fan;
    }

    /**
     * Starts the stand-ins and MainActivity, which starts UdpService; its first tab is shown.
     */
    public void startWithoutWaiting() throws Exception {
        standIn = standIns.fans(discoveryAddress, fans.toArray(new FanDevice[0]));
        serverFolder = Files.createTempDirectory("server").toFile();
        standIns.server(serverFolder);
        // The projection tab binds RecordService.
        standIns.bindable(RecordService.class);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        standIns.runServices();
        idle();
    }

    /**
     * As startWithoutWaiting, then waits until every device without a password is connected and
     * has sent its playlist.
     */
    public void start() throws Exception {
        startWithoutWaiting();
        for (FanDevice fan : fans) {
            if (!fan.isPasswordOn())
                waitUntil(fan.getName() + " connected", () -> device(fan) != null
                        && device(fan).files.size() == fan.getFiles().size());
        }
    }

    /**
     * Waits until each connected device has sent its playlist the second time, as the app asks
     * 1.5 s after connecting, so no late refresh changes the rows under a test.
     */
    public void awaitSecondPlaylist() throws InterruptedException {
        for (FanDevice fan : fans) {
            if (device(fan) != null)
                waitUntil(fan.getName() + "'s second playlist", () -> fan.getListQueries() >= 2
                        && device(fan).files.size() == fan.getFiles().size());
        }
    }

    /**
     * Stops every stand-in device, as when they are switched off.
     */
    public void stopStandIn() {
        standIn.stop();
    }

    public static Device device(FanDevice fan) {
        return UdpService.devices.get(fan.getMac());
    }

    /**
     * MainActivity made again from its saved state, as on a rotation; returns the new one.
     */
    public MainActivity recreateMain() {
        Bundle state = new Bundle();
        main.pause().stop().saveInstanceState(state).destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup(state);
        idle();
        return main.get();
    }

    /**
     * The user opens the devices tab of the started MainActivity.
     */
    public MainActivity openDevicesTab() {
        MainActivity activity = main.get();
        ((RadioButton) activity.findViewById(R.id.devices)).setChecked(true);
        idle();
        // Left from start-up: the permission request.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return activity;
    }

    /**
     * The settings screen the devices tab opens for its selection, started with the intent the
     * tab builds.
     */
    public <T extends Activity> T openSettings() throws ClassNotFoundException {
        MainActivity activity = openDevicesTab();
        click(activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.devices)).getView()
                .findViewById(R.id.button_setting));
        return start(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Starts the activity an intent names, as the system would.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        idle();
        return controller.get();
    }

    @Override
    protected void after() {
        // Destroying the screens unregisters them from EventBus, which outlives the test.
        for (ActivityController<?> controller : activities)
            controller.pause().stop().destroy();
        if (main != null)
            main.pause().stop().destroy();
        standIns.stop();
        if (serverFolder != null)
            serverFolder.delete();
        UdpService.devices.clear();
        UdpService.loginDevices.clear();
        App.isSendFile = false;
        App.isCancelSend = false;
    }

    /**
     * Runs the main looper's tasks for the next 20 ms of its clock, about one frame. Frames come
     * only as the clock moves (see before), so a running animation cannot keep this going.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Lets that many ms of the looper's clock pass, a frame at a time, so animations run to their
     * end.
     */
    public static void idle(int ms) {
        for (int i = 0; i < ms; i += 20)
            idle();
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * A finger's tap on the middle of the view (for views that read touches, such as a switch).
     */
    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f);
        // The switch's own animation ends before it reports the change.
        idle(500);
    }

    /**
     * A tap on the seek bar where it shows that progress: the bar reports start, change and stop.
     */
    public static void slide(SeekBar bar, int progress) {
        float x = bar.getPaddingLeft()
                + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        touch(bar, MotionEvent.ACTION_DOWN, x);
        touch(bar, MotionEvent.ACTION_UP, x);
        idle();
    }

    /**
     * Taps a time label and sets that time in the picker it opens.
     */
    public static void pickTime(View label, int hour, int minute) {
        click(label);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    /**
     * Polls the main looper until the condition holds, at most 20 s.
     */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
