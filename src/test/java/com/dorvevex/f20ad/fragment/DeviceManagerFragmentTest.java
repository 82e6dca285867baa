/*
 * Runs the devices tab of MainActivity against FanDevice objects served through FanStandInRule.
 * Each test adds fans with their own MACs and loopback addresses, starts the rule, then acts on
 * the tab with clicks, touch events and dialog buttons. It checks both the views and what each
 * FanDevice recorded. Helpers near the end find views inside the fragment tagged with R.id.devices
 * and read the device tree and playlist row by row, scrolling each row into place. They also
 * script the media flow: the choice dialog, the picker's result, the edit screen's result and the
 * send. Conditions that depend on the service are polled with the rule's waitUntil, which runs the
 * main looper between checks.
 */
package com.dorvevex.f20ad.fragment;

import static com.dorvevex.f20ad.connect.FanStandInRule.click;
import static com.dorvevex.f20ad.connect.FanStandInRule.device;
import static com.dorvevex.f20ad.connect.FanStandInRule.idle;
import static com.dorvevex.f20ad.connect.FanStandInRule.ip;
import static com.dorvevex.f20ad.connect.FanStandInRule.pickTime;
import static com.dorvevex.f20ad.connect.FanStandInRule.tap;
import static com.dorvevex.f20ad.connect.FanStandInRule.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.CustomDialog;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.activity.CloudActivity;
import com.dorvevex.f20ad.activity.DeviceDetailsActivity;
import com.dorvevex.f20ad.activity.EditMediaActivity;
import com.dorvevex.f20ad.activity.GroupDetailsActivity;
import com.dorvevex.f20ad.activity.MainActivity;
import com.dorvevex.f20ad.activity.PdfActivity;
import com.dorvevex.f20ad.connect.FanStandInRule;
import com.dorvevex.f20ad.connect.UdpService;
import com.dorvevex.f20ad.model.MediaFile;
import com.dorvevex.f20ad.model.PackageLocal;
import com.shawnlin.numberpicker.NumberPicker;
import com.suke.widget.SwitchButton;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.device.FanDevice;

/**
 * The devices tab (DeviceManagerFragment in MainActivity) against the fan-device stand-in, one
 * test a job, then the rules the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerFragmentTest {
    /**
     * A new rule for each test sends discovery to ip("21.1"); the fans here use other ip("21.x")
     * hosts.
     */
    @Rule
    public FanStandInRule fans = new FanStandInRule("21.1");

    @Test
    public void theTreeListsConnectedDevicesByGroupAndUnloggedOnesApart() throws Exception {
        fans.add(new FanDevice("Left", "AA-00-00-21-00-02", ip("21.2")).group(2).host(true));
        fans.add(new FanDevice("Right", "AA-00-00-21-00-03", ip("21.3")).group(2));
        fans.add(new FanDevice("Locked", "AA-00-00-21-00-04", ip("21.4")).password("12345678"));
        FanDevice late = fans.add(new FanDevice("Late", "AA-00-00-21-00-05", ip("21.5")));
        // Late stays silent, so it is not found at first and appears only after the tab is open.
        late.setSilent(true);
        // start would wait for every fan without a password to connect, including the silent Late,
        // so this test starts without waiting.
        fans.startWithoutWaiting();
        // Two connected devices are Left and Right; a non-empty loginDevices means Locked was
        // found.
        waitUntil("Left, Right and Locked found", () -> UdpService.devices.size() == 2 && !UdpService.loginDevices.isEmpty());

        // These connected before the tab was first opened.
        MainActivity activity = fans.openDevicesTab();
        click(view(activity, R.id.button_devices));
        // Group rows come before their members, and devices waiting for a login follow under a
        // separate "Not logged in" row.
        assertEquals(Arrays.asList("Group 2", "Left", "Right", "Not logged in", "Locked"), rows(activity));
        assertEquals(View.GONE, view(activity, R.id.indication_no_device).getVisibility());

        late.setSilent(false);
        // Once Late answers, its row appears in the open tree without reopening the tab.
        waitUntil("Late in the tree", () -> rows(activity).contains("Late"));
    }

    @Test
    public void aDeviceThatDisconnectsLeavesTheTree() throws Exception {
        fans.add(new FanDevice("Gone", "AA-00-00-21-00-0C", ip("21.12")));
        fans.start();
        MainActivity activity = fans.openDevicesTab();
        assertEquals(View.GONE, view(activity, R.id.indication_no_device).getVisibility());

        // Every fan stops answering, so the tab can only notice through the service dropping them.
        fans.stopStandIn();

        waitUntil("the empty hint", () -> view(activity, R.id.indication_no_device).getVisibility() == View.VISIBLE);
        click(view(activity, R.id.button_devices));
        // With the last device gone, the tree has no rows.
        assertEquals(0, rows(activity).size());
    }

    @Test
    public void loggingInConnectsAPasswordDevice() throws Exception {
        FanDevice fan = fans.add(new FanDevice("Locked", "AA-00-00-21-00-16", ip("21.22")).password("12345678"));
        fans.start();
        // start does not wait for fans with a password, so the test waits for the login list
        // itself.
        waitUntil("Locked found", () -> !UdpService.loginDevices.isEmpty());
        MainActivity activity = fans.openDevicesTab();

        select(activity, "Locked");
        // Selecting an unlogged device shows the password form instead of a playlist.
        assertEquals(View.VISIBLE, view(activity, R.id.login_view).getVisibility());
        ((EditText) view(activity, R.id.logincheck_password)).setText("12345678");
        click(view(activity, R.id.button_login));

        // After the login the tree has just "Locked"; the "Not logged in" row is gone.
        waitUntil("connected", () -> device(fan) != null && rows(activity).equals(Arrays.asList("Locked")));
    }

    @Test
    public void anUnloggedDeviceTakesAnEightBytePasswordAndNoMedia() throws Exception {
        fans.add(new FanDevice("Locked", "AA-00-00-21-00-20", ip("21.32")).password("12345678"));
        fans.start();
        waitUntil("Locked found", () -> !UdpService.loginDevices.isEmpty());
        MainActivity activity = fans.openDevicesTab();
        select(activity, "Locked");

        // Seven bytes, and eight characters of twelve bytes.
        for (String password : new String[]{"1234567", "密码密码"}) {
            // Toasts are reset on each pass, so each password must raise the tip on its own.
            ShadowToast.reset();
            ((EditText) view(activity, R.id.logincheck_password)).setText(password);
            click(view(activity, R.id.button_login));
            assertTrue(ShadowToast.showedToast(activity.getString(R.string.dialog_logincheck_input_tips)));
        }
        ShadowDialog.reset();
        // Adding media for an unlogged device shows a tip and opens no dialog.
        click(view(activity, R.id.add_playlist));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.dialog_unkowndevice_tips)));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(UdpService.devices.isEmpty());
        // Nor a playlist to pull.
        pull((SwipeRefreshLayout) view(activity, R.id.swipe_refresh));
    }

    @Test
    public void selectingARowShowsThatDeviceOrGroup() throws Exception {
        // A null timing block is passed for a file with no timing slot.
        fans.add(new FanDevice("Left", "AA-00-00-21-00-2A", ip("21.42")).group(2).host(true))
                .addFile("Left clip", 0, 1, 40000, null);
        fans.add(new FanDevice("Solo", "AA-00-00-21-00-2B", ip("21.43")))
                .addFile("Solo clip", 0, 1, 40000, null);
        fans.start();
        // Waiting for the second playlist keeps a late refresh from changing the rows under the
        // assertions.
        fans.awaitSecondPlaylist();
        MainActivity activity = fans.openDevicesTab();

        select(activity, "Solo");
        // After a selection, button_devices shows the selected device or group name.
        assertEquals("Solo", ((TextView) view(activity, R.id.button_devices)).getText().toString());
        assertEquals(Arrays.asList("Solo clip"), playlist(activity));
        select(activity, "Group 2");
        assertEquals("Group 2", ((TextView) view(activity, R.id.button_devices)).getText().toString());
        // Group 2 lists Left clip, the only file among its members.
        assertEquals(Arrays.asList("Left clip"), playlist(activity));

        // A tap beside the list closes it.
        click(view(activity, R.id.view_device));
        // view_device is the panel holding the tree; tapping it hides it.
        assertEquals(View.GONE, view(activity, R.id.view_device).getVisibility());
    }

    @Test
    public void thePowerSwitchTurnsTheWholeGroupOff() throws Exception {
        FanDevice left = fans.add(new FanDevice("Left", "AA-00-00-21-00-34", ip("21.52")).group(4).host(true));
        FanDevice right = fans.add(new FanDevice("Right", "AA-00-00-21-00-35", ip("21.53")).group(4));
        fans.start();
        MainActivity activity = fans.openDevicesTab();
        SwitchButton power = (SwitchButton) view(activity, R.id.switchbutton_power);
        // The switch starts checked because both fans are on.
        assertTrue(power.isChecked());

        // tap sends touch events, because SwitchButton reacts to touches and not to performClick.
        tap(power);

        // Both members must turn off, not only the host.
        waitUntil("both off", () -> !left.isPowerOn() && !right.isPowerOn());
    }

    @Test
    public void aPullRefreshesThePlaylistWithItsPlayingAndHiddenItems() throws Exception {
        FanDevice fan = fans.add(new FanDevice("Player", "AA-00-00-21-00-3E", ip("21.62")));
        fan.addFile("Intro", 0, 1, 40000, null);
        // A show value of 2 is what the edit dialog's timing choice stores (see the edit test);
        // the test's name calls value 1 hidden.
        fan.addFile("Secret", 0, 1, 40000, null).show(1);
        fan.addFile("Night", 0, 1, 40000, null).show(2);
        fans.start();
        fans.awaitSecondPlaylist();
        MainActivity activity = fans.openDevicesTab();
        // Outro is added after the tab is open, so only the pull can bring it into the list.
        fan.addFile("Outro", 0, 1, 40000, null);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view(activity, R.id.swipe_refresh);
        pull(swipe);

        // Intro plays; a timing item shows as any other that is not playing.
        waitUntil("the new list and its states", () -> playlist(activity).contains("Outro") && !swipe.isRefreshing()
                && nameColor(activity, 0) == color(activity, R.color.colorAccent)
                && nameColor(activity, 1) == color(activity, R.color.colorGrey)
                && nameColor(activity, 2) == color(activity, R.color.colorWhiteAlpha80));
    }

    @Test
    public void tappingAnItemPlaysItAndTappingItAgainRepeatsIt() throws Exception {
        FanDevice fan = fans.add(new FanDevice("Player", "AA-00-00-21-00-48", ip("21.72")));
        MainActivity activity = openPlaylist(fan, "One", "Two");

        // Row 1 is Two; the FanDevice reports it as playing 2, so the fan counts files from 1.
        click(row(activity, 1));
        waitUntil("Two playing", () -> fan.getPlaying() == 2 && nameColor(activity, 1) == color(activity, R.color.colorAccent));
        // A second tap on the item already playing switches to repeat: play mode 1 and the repeat
        // icon.
        click(row(activity, 1));

        waitUntil("Two repeating", () -> fan.getPlayMode() == 1 && nameIcon(activity, 1) == R.drawable.ic_playing_repeatedly);
    }

    @Test
    public void draggingAnItemByItsHandleMovesItOnTheDevice() throws Exception {
        FanDevice fan = fans.add(new FanDevice("Player", "AA-00-00-21-00-52", ip("21.82")));
        MainActivity activity = openPlaylist(fan, "A", "B", "C");
        RecyclerView list = (RecyclerView) view(activity, R.id.playlist);
        View handle = row(activity, 0).findViewById(R.id.drag_handle);
        int[] origin = new int[2];
        int[] at = new int[2];
        list.getLocationInWindow(origin);
        handle.getLocationInWindow(at);
        // Touch events go to the list, so the handle's centre is turned into list coordinates: the
        // handle's window position minus the list's, plus half its size.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // Move distances are given in row heights, so the drag does not depend on the layout's
        // pixel sizes.
        int rowHeight = row(activity, 0).getHeight();

        // Down on A's handle, two rows and a bit down in steps, up.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The drag moves in steps, with a frame run after each, so the list handles every move
        // with a layout in between.
        for (float rows : new float[]{0.2f, 0.6f, 1.1f, 1.6f, 2.1f}) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, y + rows * rowHeight, 0));
            idle();
        }
        // Let go 2.1 rows down, past B and C, so A ends last.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y + 2.1f * rowHeight, 0));
        // One second of looper time lets the drop animation finish before the order is read.
        idle(1000);

        assertEquals(Arrays.asList("B", "C", "A"), playlist(activity));
        // The tab's order changes at once; the device's order follows through the service.
        waitUntil("moved on the device", () -> names(fan).equals(Arrays.asList("B", "C", "A")));
    }

    @Test
    public void editingAnItemChangesItOnTheDevice() throws Exception {
        FanDevice fan = fans.add(new FanDevice("Player", "AA-00-00-21-00-5C", ip("21.92")));
        MainActivity activity = openPlaylist(fan, "Clip");

        MaterialDialog dialog = openEditDialog(activity, 0);
        ((EditText) dialog.findViewById(R.id.name)).setText("Evening");
        ((NumberPicker) dialog.findViewById(R.id.repeat_count)).setValue(3);
        ((RadioGroup) dialog.findViewById(R.id.radiogroup_show)).check(R.id.radio_timing);
        // The first timing slot: on, Mondays, 08:30 to 17:45.
        click(dialog.findViewById(R.id.timing_1));
        // Clicking timing_1 opens the slot dialog, which is then the latest dialog.
        MaterialDialog timing = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The slot's on switch is a touch-driven view, so it is tapped.
        tap(timing.findViewById(R.id.timing_switch));
        click(timing.findViewById(R.id.checkbox_mon));
        pickTime(timing.findViewById(R.id.timing_start), 8, 30);
        pickTime(timing.findViewById(R.id.timing_end), 17, 45);
        click(timing.getActionButton(DialogAction.POSITIVE));
        // The label shows both times zero-padded and joined by "——".
        assertEquals("08:30——17:45", ((TextView) dialog.findViewById(R.id.timing_1)).getText().toString());
        click(dialog.getActionButton(DialogAction.POSITIVE));

        waitUntil("the edit on the device", () -> fan.getFiles().get(0).getName().equals("Evening"));
        FanDevice.StoredFile file = fan.getFiles().get(0);
        assertEquals(3, file.getRepeat());
        // Choosing radio_timing stores show 2 on the device.
        assertEquals(2, file.getShow());
        // First byte 1 | 1<<1 = 3: bit 0 is the switch and bit 1 is Monday, the same layout
        // DeviceLinkTest reads; then 8, 30, 17, 45.
        assertArrayEquals(new byte[]{1 | 1 << 1, 8, 30, 17, 45}, Arrays.copyOf(file.getTiming(), 5));
        waitUntil("the new name listed", () -> playlist(activity).equals(Arrays.asList("Evening")));
    }

    @Test
    public void anItemNameMustBeNonEmptyUniqueAndAtMostTwentyBytes() throws Exception {
        FanDevice fan = fans.add(new FanDevice("Player", "AA-00-00-21-00-66", ip("21.102")));
        MainActivity activity = openPlaylist(fan, "First", "Second");
        MaterialDialog dialog = openEditDialog(activity, 1);

        // Each case pairs a name with the toast expected to refuse it.
        String[][] cases = {
                {"", activity.getString(R.string.device_playlist_toast_name_null)},
                {"First", activity.getString(R.string.device_playlist_toast_name_repeat, "First")},
                // Seven characters of three bytes each.
                {"名字名字名字名", activity.getString(R.string.device_playlist_toast_name_too_long)}};
        // After each refusal the dialog must stay open with the toast shown.
        for (String[] c : cases) {
            ShadowToast.reset();
            ((EditText) dialog.findViewById(R.id.name)).setText(c[0]);
            click(dialog.getActionButton(DialogAction.POSITIVE));
            assertTrue(c[1], ShadowToast.showedToast(c[1]));
            assertTrue(dialog.isShowing());
        }
        // Its own name is no duplicate.
        ((EditText) dialog.findViewById(R.id.name)).setText("Second");
        click(dialog.getActionButton(DialogAction.POSITIVE));
        // Renaming Second to its own name is accepted and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deletingAnItemRemovesItFromTheDevice() throws Exception {
        FanDevice fan = fans.add(new FanDevice("Player", "AA-00-00-21-00-70", ip("21.112")));
        MainActivity activity = openPlaylist(fan, "Keep", "Drop");

        // Row 1 is Drop; its delete button asks first, and the positive button confirms.
        click(row(activity, 1).findViewById(R.id.delete));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));

        // The device loses the file first; the tab's list is refreshed from it afterwards.
        waitUntil("deleted", () -> names(fan).equals(Arrays.asList("Keep")));
        waitUntil("the list refreshed", () -> playlist(activity).equals(Arrays.asList("Keep")));
    }

    @Test
    public void addingMediaOffersTheCloudLibraryAPictureOrAVideo() throws Exception {
        fans.add(new FanDevice("Solo", "AA-00-00-21-00-7A", ip("21.122")));
        fans.start();
        MainActivity activity = fans.openDevicesTab();
        // The shadow records activities started for a result; each getNextStartedActivityForResult
        // takes the next one off.
        ShadowActivity shadow = shadowOf(activity);

        // Each screen is left without a choice before the next.
        chooseMedia(activity, R.id.click_cloud);
        Intent cloud = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CloudActivity.class.getName(), cloud.getComponent().getClassName());
        // A cancelled result ends that choice, so the next chooseMedia starts from a clean state.
        shadow.receiveResult(cloud, Activity.RESULT_CANCELED, null);
        chooseMedia(activity, R.id.click_local_vid);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MatisseActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra(MatisseActivity.EXTRA_VIDEO, false));
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        chooseMedia(activity, R.id.click_local_pic);
        picker = shadow.getNextStartedActivityForResult().intent;
        // The default given is true, so this passes only if the picture picker sets EXTRA_VIDEO to
        // false.
        assertFalse(picker.getBooleanExtra(MatisseActivity.EXTRA_VIDEO, true));

        // The picked picture goes to the edit screen, for the selected device.
        ArrayList<Uri> picked = new ArrayList<>(Arrays.asList(Uri.fromFile(new File("/sdcard/DCIM/pic.jpg"))));
        shadow.receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, picked));
        // A picker result with a selection starts the edit screen for a result.
        Intent edit = shadow.getNextStartedActivityForResult().intent;
        assertEquals(EditMediaActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(picked.get(0), edit.getData());
        // The only device is selected, so its MAC is the only key passed to the edit screen.
        assertArrayEquals(new String[]{"AA-00-00-21-00-7A"}, edit.getStringArrayExtra("com.dorvevex.f20ad.extra.devices"));
    }

    @Test
    public void anEditedPictureIsSentToEveryDeviceOfTheGroup() throws Exception {
        FanDevice left = fans.add(new FanDevice("Left", "AA-00-00-21-00-84", ip("21.132")).group(5).host(true));
        FanDevice right = fans.add(new FanDevice("Right", "AA-00-00-21-00-85", ip("21.133")).group(5));
        fans.start();
        MainActivity activity = fans.openDevicesTab();

        Intent edit = pickAndEdit(activity);
        // The keys come from the edit intent, so they are the members the tab chose for Group 5.
        String[] keys = edit.getStringArrayExtra("com.dorvevex.f20ad.extra.devices");
        // editResult writes each device's frame and readies it before the result is delivered.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, editResult(keys, "Picture"));

        MaterialDialog sending = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView progress = sending.getCustomView().findViewById(R.id.list_view);
        // The progress list gets one row per target device.
        waitUntil("a progress row each", () -> progress.getChildCount() == 2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++)
            rows.add(((TextView) progress.getChildAt(i).findViewById(R.id.device_name)).getText().toString());
        // The row order is not fixed, so only the set of names is checked.
        assertTrue(rows.containsAll(Arrays.asList("Left", "Right")));
        waitUntil("sent", () -> names(left).equals(Arrays.asList("Picture")) && names(right).equals(Arrays.asList("Picture")));
        // The send ends when the dialog is closed and App.isSendFile is cleared.
        waitUntil("the dialog closed", () -> !sending.isShowing() && !App.isSendFile);
        assertEquals(Arrays.asList("Picture"), playlist(activity));
    }

    @Test
    public void cancellingASendStopsItOnEveryDevice() throws Exception {
        FanDevice fan = fans.add(new FanDevice("Solo", "AA-00-00-21-00-8E", ip("21.142")));
        sendPicture(fan);
        MaterialDialog sending = (MaterialDialog) ShadowDialog.getLatestDialog();

        // The negative button asks for confirmation, and the positive button of that second dialog
        // cancels.
        click(sending.getActionButton(DialogAction.NEGATIVE));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));

        assertFalse(sending.isShowing());
        assertFalse(App.isSendFile);
        // The cancel reaches the device object, not only the dialog and the App flag.
        assertTrue(device(fan).getIsSendCancel());
    }

    @Test
    public void aRotationDuringASendLetsTheNextSendThrough() throws Exception {
        FanDevice fan = fans.add(new FanDevice("Solo", "AA-00-00-21-00-98", ip("21.152")));
        sendPicture(fan);
        // App.isSendFile is set while the send runs, so the rotation happens mid-send.
        assertTrue(App.isSendFile);

        MainActivity rotated = fans.recreateMain();
        idle(500);

        // Recreating MainActivity clears the flag, which would otherwise block the next send.
        assertFalse(App.isSendFile);
        ShadowDialog.reset();
        click(view(rotated, R.id.add_playlist));
        // The media choice dialog opens, so a new send is not blocked.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
    }

    @Test
    public void aSendTheDeviceNeverConfirmsIsRetried() throws Exception {
        FanDevice fan = fans.add(new FanDevice("Solo", "AA-00-00-21-00-A2", ip("21.162")));
        MainActivity activity = sendPicture(fan);

        // The device hangs while the picture goes over, so its confirmation never comes.
        waitUntil("the picture going over", () -> device(fan).getSendState() == 3);
        // Silencing at state 3 lets the data go over but holds back the device's confirmation.
        fan.setSilent(true);
        waitUntil("the header sent", () -> device(fan).getSendState() == 4);
        // The looper's clock is moved 20.5 s ahead in frames; the test relies on that to reach the
        // retry of the unconfirmed send.
        idle(20500);
        // Two tries are counted by the time the failure toast is checked.
        waitUntil("the second try", () -> device(fan).getResendTimes() == 2);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.send_file_failer)));
        // Answering again lets the retry finish, and the picture lands on the device.
        fan.setSilent(false);

        waitUntil("sent", () -> names(fan).equals(Arrays.asList("Picture")) && !App.isSendFile);
    }

    @Test
    public void aGroupSendNeedsOneHostAndTheSameFiles() throws Exception {
        // Group 3 has no host, Group 4 has two, Group 5's Empty lacks Full's Clip, and Group 6's
        // Clip lasts 40000 on one fan and 50000 on the other.
        fans.add(new FanDevice("No host A", "AA-00-00-21-00-98", ip("21.152")).group(3));
        fans.add(new FanDevice("No host B", "AA-00-00-21-00-99", ip("21.153")).group(3));
        fans.add(new FanDevice("Host A", "AA-00-00-21-00-9A", ip("21.154")).group(4).host(true));
        fans.add(new FanDevice("Host B", "AA-00-00-21-00-9B", ip("21.155")).group(4).host(true));
        fans.add(new FanDevice("Full", "AA-00-00-21-00-9C", ip("21.156")).group(5).host(true))
                .addFile("Clip", 0, 1, 40000, null);
        fans.add(new FanDevice("Empty", "AA-00-00-21-00-9D", ip("21.157")).group(5));
        fans.add(new FanDevice("Fast", "AA-00-00-21-00-9E", ip("21.158")).group(6).host(true))
                .addFile("Clip", 0, 1, 40000, null);
        fans.add(new FanDevice("Slow", "AA-00-00-21-00-9F", ip("21.159")).group(6))
                .addFile("Clip", 0, 1, 50000, null);
        fans.start();
        MainActivity activity = fans.openDevicesTab();

        String[][] cases = {
                {"Group 3", activity.getString(R.string.group_details_syn_nohost)},
                {"Group 4", activity.getString(R.string.group_details_syn_somehost)},
                {"Group 5", activity.getString(R.string.group_details_syn_filecount, "Empty")},
                {"Group 6", activity.getString(R.string.group_details_syn_filetime, "Clip")}};
        for (String[] c : cases) {
            select(activity, c[0]);
            // Resets come after select, so only toasts and dialogs from add_playlist count.
            ShadowToast.reset();
            ShadowDialog.reset();
            click(view(activity, R.id.add_playlist));
            assertTrue(c[1], ShadowToast.showedToast(c[1]));
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void helpAndWifiSettingsOpenTheirScreens() throws Exception {
        // No fans are added; these buttons work without devices.
        fans.startWithoutWaiting();
        MainActivity activity = fans.openDevicesTab();

        click(view(activity, R.id.help));
        assertEquals(PdfActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(view(activity, R.id.add_device_or_connect_router));
        // The Wi-Fi button starts the system settings by action, with no component.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theSettingsButtonOpensDeviceOrGroupSettings() throws Exception {
        fans.add(new FanDevice("Left", "AA-00-00-21-00-AC", ip("21.172")).group(7).host(true));
        fans.add(new FanDevice("Right", "AA-00-00-21-00-AD", ip("21.173")).group(7));
        fans.start();
        MainActivity activity = fans.openDevicesTab();

        select(activity, "Right");
        click(view(activity, R.id.button_setting));
        Intent device = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceDetailsActivity.class.getName(), device.getComponent().getClassName());
        assertEquals(DeviceDetailsActivity.ACTION_SHOW_DEVICE, device.getAction());
        // The device is passed by MAC, not by name.
        assertEquals("AA-00-00-21-00-AD", device.getStringExtra(DeviceDetailsActivity.EXTRA_DEVICE_ADDRESS));
        select(activity, "Group 7");
        click(view(activity, R.id.button_setting));
        Intent group = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), group.getComponent().getClassName());
        String[] macs = group.getStringArrayExtra(GroupDetailsActivity.EXTRA_DEVICES);
        // The member order is not fixed, so the MACs are sorted before comparing.
        Arrays.sort(macs);
        assertArrayEquals(new String[]{"AA-00-00-21-00-AC", "AA-00-00-21-00-AD"}, macs);
        // Both are declared.
        assertNotNull(activity.getPackageManager().resolveActivity(device, 0));
        assertNotNull(activity.getPackageManager().resolveActivity(group, 0));
    }

    @Test
    public void aNewerFirmwarePackageIsPushedToDevicesOfItsType() throws Exception {
        // As MainActivity.downloadFirmware records it: the stand-in runs version 1.0 (100).
        byte[] pack = new byte[9000];
        for (int i = 0; i < pack.length; i++)
            pack[i] = (byte) (i * 7);
        File file = new File(App.getInstance().getPackageDir(), "1.pov");
        write(file, pack);
        // Version 101 is above the 100 the fan runs, which makes this package the newer one.
        PackageLocal local = new PackageLocal(1, "fan", "fan", 1, 101, file.getAbsolutePath(), "");
        local.setId(1L);
        // The package is stored in the database before start, so it is there when the fan
        // connects.
        App.getInstance().getDaoSession().getPackageLocalDao().insert(local);
        // deviceType(1) gives the fan the same type as the stored package.
        FanDevice fan = fans.add(new FanDevice("Old", "AA-00-00-21-00-B6", ip("21.182")).deviceType(1));

        fans.start();

        waitUntil("the package on the device", () -> fan.getFirmware() != null);
        // The fan receives the package without its first 8 bytes.
        assertArrayEquals(Arrays.copyOfRange(pack, 8, pack.length), fan.getFirmware());
    }

    private static View view(MainActivity activity, int id) {
        // The lookup stays inside the devices fragment, so views with the same id in other tabs
        // are never returned.
        View root = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.devices)).getView();
        return root.findViewById(id);
    }

    private static int color(Activity activity, int id) {
        // getColor returns the resolved ARGB value, which can be compared with
        // getCurrentTextColor.
        return activity.getResources().getColor(id);
    }

    /**
     * The device tree's rows as shown, scrolling through it.
     */
    private static List<String> rows(MainActivity activity) {
        return names(activity, R.id.devicelist, R.id.textViewTitle);
    }

    /**
     * The texts of the rows' text views, scrolling through the list.
     */
    private static List<String> names(MainActivity activity, int listId, int textId) {
        RecyclerView list = (RecyclerView) view(activity, listId);
        List<String> names = new ArrayList<>();
        // The loop runs over the adapter's count, not the list's children, because the
        // RecyclerView only holds views for rows on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) treeRow(list, i).findViewById(textId)).getText().toString());
        return names;
    }

    private static View treeRow(RecyclerView list, int position) {
        // Scrolling binds the row; up to ten frames are run until it is bound.
        list.scrollToPosition(position);
        // After a change of the list its rows come back with the next layout.
        for (int i = 0; i < 10 && list.findViewHolderForAdapterPosition(position) == null; i++)
            idle();
        // If the row is still unbound after ten frames, this throws a NullPointerException and
        // fails the test.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the tree and taps the row with that name.
     */
    private static void select(MainActivity activity, String name) {
        // The tree is opened only while hidden, so select can be called again with the tree
        // already open.
        if (view(activity, R.id.view_device).getVisibility() != View.VISIBLE)
            click(view(activity, R.id.button_devices));
        RecyclerView list = (RecyclerView) view(activity, R.id.devicelist);
        int position = rows(activity).indexOf(name);
        // The name is the failure message when the row is missing.
        assertTrue(name, position >= 0);
        click(treeRow(list, position));
    }

    /** Lists the files on the fan, starts the fans and opens the devices tab once the playlist is read. */
    private MainActivity openPlaylist(FanDevice fan, String... files) throws Exception {
        // Files are added before start, so the first playlist the fan sends already holds them.
        for (String name : files)
            fan.addFile(name, 0, 1, 40000, null);
        fans.start();
        fans.awaitSecondPlaylist();
        return fans.openDevicesTab();
    }

    private static View row(MainActivity activity, int position) {
        // Playlist rows are fetched with the same scroll-and-wait as tree rows.
        return treeRow((RecyclerView) view(activity, R.id.playlist), position);
    }

    private static List<String> playlist(MainActivity activity) {
        return names(activity, R.id.playlist, R.id.item_name);
    }

    private static int nameColor(MainActivity activity, int position) {
        RecyclerView list = (RecyclerView) view(activity, R.id.playlist);
        // Returning 0 for a missing row keeps waitUntil conditions false while the list is still
        // short.
        if (list.getAdapter().getItemCount() <= position)
            return 0;
        return ((TextView) row(activity, position).findViewById(R.id.item_name)).getCurrentTextColor();
    }

    private static int nameIcon(MainActivity activity, int position) {
        Drawable icon = ((TextView) row(activity, position).findViewById(R.id.item_name)).getCompoundDrawables()[0];
        // The left compound drawable marks the play state; its resource id is compared, and 0
        // means no icon.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    private static List<String> names(FanDevice fan) {
        List<String> names = new ArrayList<>();
        // The names come from the fan's stored files, in its order.
        for (FanDevice.StoredFile file : fan.getFiles())
            names.add(file.getName());
        return names;
    }

    /**
     * What a finished pull does: the spinner shows and the layout's listener runs.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout calls mListener only from a drag gesture, so it is read through
        // reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set first, as on a real pull, so code that clears isRefreshing has
        // something to clear.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static MaterialDialog openEditDialog(MainActivity activity, int position) {
        // The edit dialog is the latest dialog once the row's edit button is clicked.
        click(row(activity, position).findViewById(R.id.edit));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void chooseMedia(MainActivity activity, int choice) {
        click(view(activity, R.id.add_playlist));
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        click(dialog.findViewById(choice));
        // Every choice must close the dialog, so the next chooseMedia opens a fresh one.
        assertFalse(dialog.isShowing());
    }

    /**
     * Starts the fans, opens the devices tab and sends fan a picture, as the edit screen returns it.
     */
    private MainActivity sendPicture(FanDevice fan) throws Exception {
        fans.start();
        MainActivity activity = fans.openDevicesTab();
        Intent edit = pickAndEdit(activity);
        // Only this fan's MAC is passed back, as the edit screen would return it for the single
        // selected device.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, editResult(new String[]{fan.getMac()}, "Picture"));
        return activity;
    }

    /**
     * add_playlist, a picture from the picker; returns the edit screen's intent.
     */
    private static Intent pickAndEdit(MainActivity activity) {
        chooseMedia(activity, R.id.click_local_pic);
        ShadowActivity shadow = shadowOf(activity);
        ArrayList<Uri> picked = new ArrayList<>(Arrays.asList(Uri.fromFile(new File("/sdcard/DCIM/pic.jpg"))));
        // The first intent started for a result is the picker; answering it starts the edit
        // screen, which is taken next.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, picked));
        return shadow.getNextStartedActivityForResult().intent;
    }

    /**
     * What EditMediaActivity returns for a picture: its frame written for each device, each device
     * readied, and the keys and the file as extras.
     */
    private static Intent editResult(String[] keys, String name) throws Exception {
        for (String key : keys) {
            byte[] jpeg = new byte[3001];
            // Each frame is 3001 bytes of one value taken from the key's hashCode; 3001 is not a
            // multiple of 4.
            Arrays.fill(jpeg, (byte) key.hashCode());
            write(new File(App.getInstance().getMediasFolder(), "clipimage/" + key + "/1.bin"), jpeg);
            // Each target device is readied before the result reaches the tab.
            UdpService.devices.get(key).readyToSend();
        }
        // The MediaFile's last argument is 1, matching the single 1.bin frame written above.
        return new Intent().putExtra("sendkeys", keys).putExtra("sendfile", new MediaFile(0, "clipimage", name, 10000, 1));
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // mkdirs creates clipimage/<key> on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
