/*
 * Tests the group settings screen against two FanDevices in group 8, one of them host, driven
 * through FanStandInRule. Each test opens the screen, works one control or dialog, and then polls
 * the FanDevices until both report the new setting. The Bluetooth test instead checks that only
 * the host's setting changes. The rule registers the fans as fields are set up, and open() starts
 * it only afterwards, so anything added to a fan before open() is there from the start.
 */
package com.dorvevex.f20ad.activity;

import static com.dorvevex.f20ad.connect.FanStandInRule.click;
import static com.dorvevex.f20ad.connect.FanStandInRule.ip;
import static com.dorvevex.f20ad.connect.FanStandInRule.pickTime;
import static com.dorvevex.f20ad.connect.FanStandInRule.slide;
import static com.dorvevex.f20ad.connect.FanStandInRule.tap;
import static com.dorvevex.f20ad.connect.FanStandInRule.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.connect.FanStandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.device.FanDevice;

/**
 * The group settings screen, opened from the devices tab for a group of two, against the
 * fan-device stand-in: one test a job.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsActivityTest {
    /**
     * Declared above host and member because their initializers call fans.add and Java runs field
     * initializers in order.
     */
    @Rule
    public FanStandInRule fans = new FanStandInRule("23.1");
    /**
     * Both fans share group 8 and only this one has host set, which makes a group of two.
     */
    private final FanDevice host = fans.add(new FanDevice("Host", "AA-00-00-23-00-02", ip("23.2")).group(8).host(true));
    private final FanDevice member = fans.add(new FanDevice("Member", "AA-00-00-23-00-03", ip("23.3")).group(8));

    /**
     * Starting here, not in the rule's setup, lets a test add files to the fans first, as the sync
     * test does.
     */
    private GroupDetailsActivity open() throws Exception {
        fans.start();
        return fans.openSettings();
    }

    @Test
    public void theBrightnessBarSetsEveryDevice() throws Exception {
        GroupDetailsActivity activity = open();

        // Slides the brightness bar to 1; the wait needs both fans at 1, not only the host.
        slide(activity.findViewById(R.id.bright_seekbar), 1);

        waitUntil("brightness 1", () -> host.getBrightness() == 1 && member.getBrightness() == 1);
    }

    @Test
    public void autoOnIsSwitchedOnForEveryDevice() throws Exception {
        GroupDetailsActivity activity = open();

        tap(activity.findViewById(R.id.auto_on));

        // Timer slot 0 is auto-on, per the layout given in the timers test.
        waitUntil("auto-on", () -> host.getTimers()[0] == 1 && member.getTimers()[0] == 1);
    }

    @Test
    public void gestureControlIsSwitchedOnForEveryDevice() throws Exception {
        GroupDetailsActivity activity = open();

        tap(activity.findViewById(R.id.gesture_control));

        waitUntil("gesture control", () -> host.getGesture() == 1 && member.getGesture() == 1);
    }

    @Test
    public void bluetoothAudioGoesToTheHostOnly() throws Exception {
        GroupDetailsActivity activity = open();

        // The Bluetooth dialog is read as the latest dialog shown.
        click(activity.findViewById(R.id.ble_volume));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.ble_switch));
        // The switch turns the host's Bluetooth on before the button is pressed.
        waitUntil("Bluetooth on", host::isBleOn);
        click(dialog.findViewById(R.id.ble_button));

        waitUntil("the button's answer", () -> ShadowToast.showedToast(activity.getString(R.string.blevolume_tips)));
        // The member's Bluetooth stays off, so the setting reaches the host only.
        assertFalse(member.isBleOn());
    }

    @Test
    public void timedOnAndOffAreSetOnEveryDevice() throws Exception {
        GroupDetailsActivity activity = open();

        click(activity.findViewById(R.id.timing_onoff));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.switchbutton_start));
        // 6:45 lands in the boot slots 5 and 6; the member's shutdown slots stay 0.
        pickTime(dialog.findViewById(R.id.time_start), 6, 45);
        click(dialog.getActionButton(DialogAction.POSITIVE));

        // {auto-on, shutdown on, boot on, shutdown h, m, boot h, m}
        waitUntil("timers", () -> host.getTimers()[2] == 1 && member.getTimers()[2] == 1);
        assertArrayEquals(new int[]{0, 0, 1, 0, 0, 6, 45}, member.getTimers());
    }

    @Test
    public void everyDeviceJoinsTheRouter() throws Exception {
        GroupDetailsActivity activity = open();

        click(activity.findViewById(R.id.connect_router));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.router_connect_switchbutton));
        ((EditText) dialog.findViewById(R.id.router_ssid)).setText("Shop");
        ((EditText) dialog.findViewById(R.id.router_password)).setText("secret2");
        // The positive button sends SSID, password and switch state to each fan.
        click(dialog.getActionButton(DialogAction.POSITIVE));

        waitUntil("joined", () -> host.getRouterSsid().equals("Shop") && member.getRouterSsid().equals("Shop")
                && host.isRouterOn() && member.isRouterOn());
        assertEquals("secret2", member.getRouterPassword());
        // Exactly one router entry is saved, even though two fans joined.
        assertEquals(1, App.getInstance().getDaoSession().getRouterWifiInfoDao().count());
    }

    @Test
    public void theSyncCheckReportsAGroupInSync() throws Exception {
        // Both fans report the same file, which the check counts as in sync.
        host.addFile("Clip", 0, 1, 40000, null);
        member.addFile("Clip", 0, 1, 40000, null);
        GroupDetailsActivity activity = open();

        click(activity.findViewById(R.id.syn_check));

        // No waiting is needed: the success toast is already shown once the click returns.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.group_details_syn_success)));
    }
}
