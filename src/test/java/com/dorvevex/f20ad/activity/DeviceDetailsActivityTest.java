package com.dorvevex.f20ad.activity;

import static com.dorvevex.f20ad.connect.FanStandInRule.click;
import static com.dorvevex.f20ad.connect.FanStandInRule.device;
import static com.dorvevex.f20ad.connect.FanStandInRule.idle;
import static com.dorvevex.f20ad.connect.FanStandInRule.ip;
import static com.dorvevex.f20ad.connect.FanStandInRule.pickTime;
import static com.dorvevex.f20ad.connect.FanStandInRule.slide;
import static com.dorvevex.f20ad.connect.FanStandInRule.tap;
import static com.dorvevex.f20ad.connect.FanStandInRule.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.connect.FanStandInRule;
import com.dorvevex.f20ad.model.RouterWifiInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.device.FanDevice;

/**
 * The device settings screen, opened from the devices tab, against the fan-device stand-in: one
 * test a job.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsActivityTest {
    /**
     * The missing-device test uses an address that differs from this one only in its last byte.
     */
    private static final String MAC = "AA-00-00-22-00-02";

    @Rule
    public FanStandInRule fans = new FanStandInRule("22.1");
    /**
     * Field initializers run in order, so fans exists before the fan is added to it.
     */
    private final FanDevice fan = fans.add(new FanDevice("Hall", MAC, ip("22.2")));

    private DeviceDetailsActivity open() throws Exception {
        fans.start();
        return fans.openSettings();
    }

    @Test
    public void theScreenShowsTheDevicesInfo() throws Exception {
        DeviceDetailsActivity activity = open();

        assertEquals("Hall", text(activity, R.id.device_name));
        assertEquals(activity.getString(R.string.device_details_firmware_code, "1.0.0"), text(activity, R.id.firmware_version));
        assertEquals(activity.getString(R.string.device_details_mac_address, MAC), text(activity, R.id.mac_address));
        // String.format uses the default locale here, giving "100.0" where the decimal separator
        // is a point.
        assertEquals(activity.getString(R.string.device_details_capacity, String.format("%.1f", 100.0)), text(activity, R.id.capacity));
        assertEquals(activity.getString(R.string.device_details_device_model, "F20 stand-in"), text(activity, R.id.device_model));
        assertEquals(activity.getString(R.string.device_details_device_status, "0"), text(activity, R.id.status));
        assertEquals(activity.getString(R.string.device_details_hotspot, "Hall"), text(activity, R.id.hotspot));
    }

    @Test
    public void theBrightnessBarSetsTheBrightness() throws Exception {
        DeviceDetailsActivity activity = open();

        // Bar position 2 is shown as 70% and sent to the device as brightness 2, so the shown
        // percentage and the sent value differ.
        slide(activity.findViewById(R.id.bright_seekbar), 2);

        assertEquals("70%", text(activity, R.id.bright_text));
        waitUntil("brightness 2", () -> fan.getBrightness() == 2);
    }

    @Test
    public void theAngleBarAndTheAngleButtonsTiltTheDevice() throws Exception {
        DeviceDetailsActivity activity = open();

        // 400 on the bar is 20 degrees: the device counts half degrees.
        slide(activity.findViewById(R.id.angle_seekbar), 400);
        // 400 on the bar is 20.0 degrees on screen and 40 half degrees on the device.
        waitUntil("angle 40", () -> fan.getAngle() == 40);
        assertEquals("20.0", text(activity, R.id.display_value));

        // Held for a while, the right button steps on by half degrees, each step on the main thread.
        View right = activity.findViewById(R.id.right);
        long down = SystemClock.uptimeMillis();
        // The down and up events share one down time; the press stays held until the up event.
        right.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(250);
        // One half-degree step is already shown 250 ms after the press, before the loop below
        // idles the looper.
        assertEquals("20.5", text(activity, R.id.display_value));
        long end = System.currentTimeMillis() + 450;
        // Idles the main looper every 20 ms for 450 ms so the repeated steps it holds can run; at
        // least two more steps must land, 20.5 + 2 × 0.5 = 21.5.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        right.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 1, 1, 0));
        float shown = Float.parseFloat(text(activity, R.id.display_value));
        assertTrue(shown >= 21.5f);
        // The device gets twice the shown value; for example, 21.5 shown means angle 43.
        waitUntil("the shown angle", () -> fan.getAngle() == (int) (shown * 2));

        // A touch the system cancels ends the stepping as a release does.
        View left = activity.findViewById(R.id.left);
        left.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        Thread.sleep(250);
        idle();
        // Only the step taken at the press counts: a shown 21.5 becomes 21.0, and the device goes
        // from 43 to 42.
        assertEquals(shown - 0.5f, Float.parseFloat(text(activity, R.id.display_value)), 0);
        waitUntil("the angle at the cancel", () -> fan.getAngle() == (int) (shown * 2) - 1);
    }

    @Test
    public void autoOnIsSwitchedOn() throws Exception {
        DeviceDetailsActivity activity = open();

        // Auto-on is the first entry of the timers array.
        tap(activity.findViewById(R.id.auto_on));

        waitUntil("auto-on", () -> fan.getTimers()[0] == 1);
    }

    @Test
    public void gestureControlIsSwitchedOn() throws Exception {
        DeviceDetailsActivity activity = open();

        tap(activity.findViewById(R.id.gesture_control));

        waitUntil("gesture control", () -> fan.getGesture() == 1);
        // The hint becomes visible once gesture control is on.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gesture_control_hint).getVisibility());
    }

    @Test
    public void otherControlIsSwitchedOnWithATip() throws Exception {
        DeviceDetailsActivity activity = open();

        tap(activity.findViewById(R.id.other_switch));

        waitUntil("other control", () -> fan.getOtherControl() == 1);
        // The tip is the latest dialog, and its content must be the other-control tip text.
        MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.device_details_other_control_tip), tip.getContentView().getText().toString());
    }

    @Test
    public void theDisplayModeIsChosen() throws Exception {
        DeviceDetailsActivity activity = open();

        // The radio_tc button is display mode 1.
        click(activity.findViewById(R.id.radio_tc));

        waitUntil("mode 1", () -> fan.getDisplayMode() == 1);
    }

    @Test
    public void aDeviceNoLongerListedIgnoresTheDisplayMode() throws Exception {
        DeviceDetailsActivity activity = fans.start(new Intent(App.getInstance(), DeviceDetailsActivity.class)
                .setAction(DeviceDetailsActivity.ACTION_SHOW_DEVICE)
                .putExtra(DeviceDetailsActivity.EXTRA_DEVICE_ADDRESS, "AA-00-00-22-00-99"));

        click(activity.findViewById(R.id.radio_tc));

        // The click goes through without reaching any fan, and the button stays checked on screen.
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_tc)).isChecked());
    }

    @Test
    public void renamingTheDeviceRenamesItEverywhere() throws Exception {
        DeviceDetailsActivity activity = open();

        click(activity.findViewById(R.id.device_name_label));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text_name)).setText("Porch");
        click(dialog.getActionButton(DialogAction.POSITIVE));

        assertEquals("Porch", text(activity, R.id.device_name));
        waitUntil("renamed", () -> fan.getName().equals("Porch")
                && device(fan).deviceParameter.getDevice_name().equals("Porch"));
    }

    @Test
    public void restartIsConfirmedAndReported() throws Exception {
        DeviceDetailsActivity activity = open();

        click(activity.findViewById(R.id.reset));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));

        waitUntil("restart reported", () -> ShadowToast.showedToast(activity.getString(R.string.reset_success)));
        // The restart reaches the device with reset code 'U'.
        assertEquals('U', fan.getResetCode());
    }

    @Test
    public void clearingRemovesEveryFile() throws Exception {
        fan.addFile("One", 0, 1, 40000, null);
        fan.addFile("Two", 0, 1, 40000, null);
        DeviceDetailsActivity activity = open();

        click(activity.findViewById(R.id.clear));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));

        waitUntil("clear reported", () -> ShadowToast.showedToast(activity.getString(R.string.clear_success)));
        assertTrue(fan.getFiles().isEmpty());
        waitUntil("the list re-read", () -> device(fan).files.isEmpty());
    }

    @Test
    public void timedOnAndOffAreSet() throws Exception {
        DeviceDetailsActivity activity = open();

        click(activity.findViewById(R.id.timing_onoff));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.switchbutton_start));
        // Boot at 7:15 and shutdown at 22:30, each after its switch is turned on.
        pickTime(dialog.findViewById(R.id.time_start), 7, 15);
        tap(dialog.findViewById(R.id.switchbutton_shutdown));
        pickTime(dialog.findViewById(R.id.time_shutdown), 22, 30);
        click(dialog.getActionButton(DialogAction.POSITIVE));

        // {auto-on, shutdown on, boot on, shutdown h, m, boot h, m}
        waitUntil("timers", () -> fan.getTimers()[1] == 1);
        // Auto-on stays 0 and both switches are on; shutdown is 22:30 and boot is 7:15.
        assertArrayEquals(new int[]{0, 1, 1, 22, 30, 7, 15}, fan.getTimers());
    }

    @Test
    public void remotePairingEndsWithTheDevicesAnswer() throws Exception {
        DeviceDetailsActivity activity = open();

        // No button is pressed: the dialog must close by itself and the success toast must appear
        // once the device answers.
        click(activity.findViewById(R.id.match_code));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        waitUntil("paired", () -> ShadowToast.showedToast(activity.getString(R.string.matchcode_success)));
        assertEquals(0, fan.getMatchCode());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bluetoothAudioIsSwitchedOnAndItsVolumeSet() throws Exception {
        DeviceDetailsActivity activity = open();

        click(activity.findViewById(R.id.ble_volume));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.ble_switch));
        // Bluetooth must be on at the device before the volume bar is moved.
        waitUntil("Bluetooth on", fan::isBleOn);
        slide((SeekBar) dialog.findViewById(R.id.volume_seekbar), 12);
        waitUntil("volume 12", () -> fan.getVolume() == 12);
        click(dialog.findViewById(R.id.ble_button));

        waitUntil("the button's answer", () -> ShadowToast.showedToast(activity.getString(R.string.blevolume_tips)));
    }

    @Test
    public void theGroupAndHostAreSet() throws Exception {
        DeviceDetailsActivity activity = open();

        click(activity.findViewById(R.id.set_group));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.group_spinner)).setSelection(3);
        // Idling runs the spinner's selection callback, which must show the host switch.
        idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.switch_view).getVisibility());
        tap(dialog.findViewById(R.id.syn_switchbutton));
        click(dialog.getActionButton(DialogAction.POSITIVE));

        waitUntil("group 3, host", () -> fan.getGroup() == 3 && fan.isHost());
        waitUntil("reported", () -> ShadowToast.showedToast(activity.getString(R.string.setting_success)));
    }

    @Test
    public void joiningARouterSavesItForNextTime() throws Exception {
        DeviceDetailsActivity activity = open();

        click(activity.findViewById(R.id.connect_router));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The join switch is turned on before the name and password are filled in.
        tap(dialog.findViewById(R.id.router_connect_switchbutton));
        ((EditText) dialog.findViewById(R.id.router_ssid)).setText("Home");
        ((EditText) dialog.findViewById(R.id.router_password)).setText("secret1");
        click(dialog.getActionButton(DialogAction.POSITIVE));
        waitUntil("joined", () -> fan.isRouterOn() && fan.getRouterSsid().equals("Home")
                && fan.getRouterPassword().equals("secret1"));

        // Next time the saved pair is offered by the arrow at the end of the name field.
        click(activity.findViewById(R.id.connect_router));
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText ssid = (EditText) dialog.findViewById(R.id.router_ssid);
        // The name field is emptied first, so the filled values can only come from the chosen
        // saved entry.
        ssid.setText("");
        ListView saved = savedRouters(ssid);
        assertEquals("Home / secret1", saved.getAdapter().getItem(0));
        saved.performItemClick(saved.getChildAt(0), 0, 0);
        assertEquals("Home", ssid.getText().toString());
        assertEquals("secret1", ((EditText) dialog.findViewById(R.id.router_password)).getText().toString());
        // Joining once saved exactly one router row.
        assertEquals(1, App.getInstance().getDaoSession().getRouterWifiInfoDao().count());
    }

    @Test
    public void aSavedRouterDeletedByALongPressIsNoLongerOffered() throws Exception {
        App.getInstance().getDaoSession().getRouterWifiInfoDao().insert(new RouterWifiInfo("Home", "secret1"));
        App.getInstance().getDaoSession().getRouterWifiInfoDao().insert(new RouterWifiInfo("Shop", "secret2"));
        DeviceDetailsActivity activity = open();
        click(activity.findViewById(R.id.connect_router));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.router_connect_switchbutton));
        EditText ssid = (EditText) dialog.findViewById(R.id.router_ssid);
        ListView saved = savedRouters(ssid);

        // Calls the long-click listener directly; confirming deletes the first entry, "Home", so
        // "Shop" moves to index 0 and one row remains.
        saved.getOnItemLongClickListener().onItemLongClick(saved, saved.getChildAt(0), 0, 0);
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        assertEquals("Shop / secret2", saved.getAdapter().getItem(0));
        saved.performItemClick(saved.getChildAt(0), 0, 0);

        assertEquals("Shop", ssid.getText().toString());
        assertEquals("secret2", ((EditText) dialog.findViewById(R.id.router_password)).getText().toString());
        assertEquals(1, App.getInstance().getDaoSession().getRouterWifiInfoDao().count());
    }

    @Test
    public void theLoginPasswordIsSetWhenItHasEightBytes() throws Exception {
        DeviceDetailsActivity activity = open();

        click(activity.findViewById(R.id.set_logincheck));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.logincheck_switchbutton));
        EditText password = (EditText) dialog.findViewById(R.id.logincheck_password);
        // Seven characters are one byte short of eight, so the password is refused with a toast;
        // the dialog stays usable and the eight-byte password is then accepted.
        password.setText("1234567");
        click(dialog.getActionButton(DialogAction.POSITIVE));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.all_equel_to_8)));
        password.setText("87654321");
        click(dialog.getActionButton(DialogAction.POSITIVE));

        waitUntil("password set", () -> fan.isPasswordOn() && fan.getPassword().equals("87654321"));
        waitUntil("reported", () -> ShadowToast.showedToast(activity.getString(R.string.logincheck_setting_success)));
    }

    /**
     * A tap on the arrow at the end of the router name field; returns the list of saved routers it opens.
     */
    private static ListView savedRouters(EditText ssid) {
        long now = SystemClock.uptimeMillis();
        // Only an up event is sent, 2 pixels from the field's right edge at its vertical middle,
        // where the arrow sits.
        ssid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, ssid.getWidth() - 2, ssid.getHeight() / 2f, 0));
        // The list is the content view of the latest popup window the application's shadow has
        // recorded.
        ListView saved = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Idling lets the list lay out its rows, so callers can use getChildAt(0).
        idle();
        return saved;
    }

    private static String text(DeviceDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
