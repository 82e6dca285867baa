/*
 * Lets the user change settings on a group of devices at once, picked by the addresses in the
 * launching intent and looked up in UdpService.devices. The first device whose sync flag is 1
 * serves as the host, falling back to the first device in the group. Each dialog re-picks the host
 * and reads its initial values from it. Most changes build a command with Send, pass it to every
 * group member's commandSend and then copy the new value into that member's DeviceParameter, so
 * later comparisons see the updated state. The Bluetooth volume dialog only talks to the host.
 * Replies arrive through EventBus, which is registered in onCreate and unregistered in onDestroy.
 */
package com.dorvevex.f20ad.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.connect.Device;
import com.dorvevex.f20ad.connect.MessageWrap;
import com.dorvevex.f20ad.connect.UdpService;
import com.dorvevex.f20ad.model.RouterWifiInfo;
import com.dorvevex.f20ad.model.RouterWifiInfoDao;
import com.dorvevex.f20ad.protocol.DeviceFile;
import com.dorvevex.f20ad.protocol.DeviceParameter;
import com.dorvevex.f20ad.protocol.Send;
import com.dorvevex.f20ad.utilities.DateUtil;
import com.dorvevex.f20ad.utilities.UIUtil;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupDetailsActivity extends BasicActivity {
    public static final String EXTRA_DEVICES = "com.dorvevex.f20ad.extra.group.devices";
    /**
     * Group members resolved in onCreate. Every loop that sends a command goes over this list.
     */
    private List<Device> devices = new ArrayList<>();

    /**
     * Set to true by the Bluetooth volume test button and back to false by the Bluetooth switch.
     * onBusEvent shows its tip only while this is true.
     */
    boolean isClickActivity = false;

    int timer = 0;
    boolean switchStatus = false;
    /**
     * Shared by onCreate and the three dialogs, which each re-select it before reading values from
     * it.
     */
    Device host = null;
    @BindView(R.id.bright_seekbar)
    SeekBar mBrightSeekBar;
    @BindView(R.id.bright_text)
    TextView mBrightText;
    @BindView(R.id.auto_on)
    SwitchButton autoOn;
    @BindView(R.id.gesture_control)
    SwitchButton mGestureControl;
    @BindView(R.id.gesture_control_block)
    View mGestureControlBlock;
    @BindView(R.id.gesture_control_hint)
    TextView mGestureControlHint;
    @BindView(R.id.auto_on_shade)
    View mAutoOnShade;
    @BindView(R.id.volume_shade)
    View mVoiceShade;
    @BindView(R.id.timing_onoff_shade)
    View mTimingSwitchShade;
    @BindView(R.id.ble_volume)
    TextView mBleVolume;
    @BindView(R.id.timing_onoff)
    TextView mTimingOnOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);
        // Addresses with no entry in UdpService.devices are skipped, so the group can be smaller
        // than the address array.
        String[] addresses = getIntent().getStringArrayExtra(EXTRA_DEVICES);
        HashMap<String, Device> deviceMap = UdpService.devices;
        for(String address:addresses){
            if(deviceMap.containsKey(address)) devices.add(deviceMap.get(address));
        }
        // Binding must come before the listener setup below, because the @BindView fields are null
        // until then.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        mBrightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is a step count, not a percentage. Each step is 10% on top of a 50%
                // base, so progress 3 reads "80%".
                mBrightText.setText(String.format("%d%%", 50 + i * 10));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            // The command is sent only when the drag ends, not on every intermediate progress
            // value. The same bytes go to every member.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte[] command = Send.LightSetting(seekBar.getProgress());
                for(Device device:devices){
                    device.commandSend(command);
                }
            }
        });
        autoOn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                for(Device device:devices){
                    // Only members whose current auto-on value differs get a command. The others
                    // are left untouched.
                    if((isChecked?1:0) != device.deviceParameter.getWork_auto()){
                        DeviceParameter parameter = device.deviceParameter;
                        // The switch parameter command carries the auto-on flag together with the
                        // boot and shutdown timing. The member's own stored timing values are
                        // passed back unchanged, so only the auto-on flag moves.
                        byte[] command = Send.SwitchParameterSetting(isChecked ? 1 : 0,
                                parameter.getTime_shutdown(),
                                parameter.getTime_boot(),
                                parameter.getShutdown_hour(),
                                parameter.getShutdown_minutes(),
                                parameter.getBoot_hour(),
                                parameter.getBoot_minutes());
                        device.commandSend(command);
                        // The stored value is updated right after sending, so toggling back sends
                        // the opposite command instead of being filtered out by the comparison
                        // above.
                        device.deviceParameter.setWork_auto(isChecked ? 1 : 0);
                    }
                }
            }
        });
        mGestureControl.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mGestureControlHint.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                for(Device device:devices){
                    // Members that report no gesture support are skipped even though the switch is
                    // shown, because the block's visibility depends only on the host.
                    if(device.deviceParameter.getGesture_control_support() == 1){
                        if((isChecked?1:0) != device.deviceParameter.getGesture_control()){
                            device.commandSend(Send.GestureControl(isChecked ? 1 : 0));
                            device.deviceParameter.setGesture_control(isChecked ? 1 : 0);
                        }
                    }
                }
            }
        });

        // A member with sync flag 1 is taken as host; only the first such member is used. With no
        // flagged member, the first device in the list is used.
        for(Device device:devices){
            if(device.deviceParameter.getSync_flag() == 1) {
                host = device;
                break;
            }
        }
        if(host == null) host = devices.get(0);

        DeviceParameter hostParameter = host.deviceParameter;
        int bright = hostParameter.getBrightness();
        // Same mapping as onProgressChanged, so a stored brightness of 2 shows "70%" before any
        // drag.
        mBrightText.setText(String.format("%d%%", 50 + bright * 10));
        mBrightSeekBar.setProgress(bright);
        autoOn.setChecked(hostParameter.getWork_auto() == 1);

        if(hostParameter.getGesture_control_support() == 1){
            mGestureControlBlock.setVisibility(View.VISIBLE);
            mGestureControl.setChecked(hostParameter.getGesture_control() == 1);
            mGestureControlHint.setVisibility(hostParameter.getGesture_control() == 1 ? View.VISIBLE : View.GONE);
        }else{
            mGestureControlBlock.setVisibility(View.GONE);
        }

        // These shades are only ever made visible here and never hidden again. Each one depends
        // solely on the host's disable flags.
        if(hostParameter.getAuto_on_disable() == 1) mAutoOnShade.setVisibility(View.VISIBLE);
        if(hostParameter.getTiming_switch_disable() == 1) mTimingSwitchShade.setVisibility(View.VISIBLE);
        if(hostParameter.getVoice_disable() == 1) mVoiceShade.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(MessageWrap message){
        // Only the "blevolume" event is handled. Any other event name falls through with no
        // effect.
        if(message.getEvent().equals("blevolume")){
            if(isClickActivity) UIUtil.showToastForLong(R.string.blevolume_tips);
        }
    }

    @OnClick({R.id.ble_volume, R.id.connect_router, R.id.syn_check, R.id.timing_onoff})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.ble_volume:
                //蓝牙音量
                showBleVolumeDialog(this);
                break;
            case R.id.connect_router:
                //连接路由器
                if (App.checkSendFile()) {
                    return;
                }
                showJoinToRouterDialog(this);
                break;
            case R.id.timing_onoff:
                //定时开关
                showTimingOnOffDialog(this);
                break;
            case R.id.syn_check:
                synCheck();
                break;
        }
    }

    /**
     * Checks that the group is ready to play in sync. There must be exactly one member with sync
     * flag 1. Every member must then have the same number of files as that member, with matching
     * times at each index. The first mismatch stops the check with a toast.
     */
    private void synCheck(){
        int hostCount = 0;  //主机数量
        List<DeviceFile> file = new ArrayList<>();
        for(Device device:devices){
            if(device.deviceParameter.getSync_flag() == 1){
                hostCount ++;
                // Keeps the file list of the last flagged member seen. When the count ends at 1,
                // this is the only host.
                file = device.files;
            }
        }
        if(hostCount == 0){
            UIUtil.showToast(R.string.group_details_syn_nohost);
            return;
        }
        if(hostCount>1){
            UIUtil.showToast(R.string.group_details_syn_somehost);
            return;
        }
        for(Device device:devices){
            // The host is also checked against itself, which always passes. A member with 2 files
            // against a host with 3 fails here and names that member.
            if(device.files.size() != file.size()){
                UIUtil.showToast(getResources().getString(R.string.group_details_syn_filecount, device.deviceParameter.getDevice_name()));
                return;
            }
            List<DeviceFile> files = device.files;
            for(int i=0; i<file.size(); i++){
                // Files are compared by position, so the same files stored in a different order
                // also fail. The toast names the member's file at that index.
                if(files.get(i).getTime() != file.get(i).getTime()){
                    UIUtil.showToast(getResources().getString(R.string.group_details_syn_filetime, files.get(i).getName()));
                    return;
                }
            }
        }
        UIUtil.showToast(R.string.group_details_syn_success);
    }


    /**
     * Builds a dialog for the host's Bluetooth volume feature. Its switch turns the feature on or
     * off and its button sends the test command. Unlike the other settings, these commands go only
     * to the host and not to the other group members.
     */
    public void showBleVolumeDialog(Context activity) {
        host = null;
        for(Device device:devices){
            if(device.deviceParameter.getSync_flag() == 1) {
                host = device;
                break;
            }
        }
        if (host==null){
            host = devices.get(0);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(R.string.device_details_blevolume)
                .customView(R.layout.dialog_blevolume, true)
                .cancelable(true);
        MaterialDialog alertDialog = builder.build();
        View shade;
        SwitchButton sb;
        shade = alertDialog.getCustomView().findViewById(R.id.blevolume_shade);
        sb = alertDialog.getCustomView().findViewById(R.id.ble_switch);
        Button button = alertDialog.getCustomView().findViewById(R.id.ble_button);

        sb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    // Toggling the switch clears the test flag, so a later "blevolume" event
                    // caused by this toggle shows no tip.
                    isClickActivity = false;
                    if (isChecked) {
                        shade.setVisibility(View.GONE);
                        button.setEnabled(true);
                        // The first argument selects the action: 1 for on and 0 for off, with 2
                        // used by the test button below. The second argument is always 0 in this
                        // class.
                        host.commandSend(Send.BleVolumeSetting(1,0));
                        host.deviceParameter.setBle_switch(1);
                    } else {
                        shade.setVisibility(View.VISIBLE);
                        button.setEnabled(false);
                        host.commandSend(Send.BleVolumeSetting(0,0));
                        host.deviceParameter.setBle_switch(0);
                    }

            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Set before sending, so the reply event, which is handled on the main thread,
                    // already sees the flag as true.
                    isClickActivity = true;
                    host.commandSend(Send.BleVolumeSetting(2,0));

            }
        });

        // The initial state is applied after the listener is attached, and the shade and button
        // are also set directly here. The dialog therefore opens consistent with the host's stored
        // switch value.
        boolean checked = host.deviceParameter.getBle_switch() == 1;
        sb.setChecked(checked);
        shade.setVisibility(checked ? View.GONE : View.VISIBLE);
        button.setEnabled(checked);

        alertDialog.show();
    }


    /**
     * Edits the boot and shutdown timers for the whole group. The dialog starts from the host's
     * values; on submit, the same timing is sent to every member, while each member keeps its own
     * auto-on flag.
     */
    public void showTimingOnOffDialog(Context activity) {
        host = null;
        for(Device device:devices){
            if(device.deviceParameter.getSync_flag() == 1) {
                host = device;
                break;
            }
        }
        if(host == null) host = devices.get(0);
        SwitchButton sb_start, sb_shutdown;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(R.string.device_details_timingonoff)
                .customView(R.layout.dialog_timing_onoff, true)
                .positiveText(R.string.all_submit)
                .negativeText(R.string.all_cancel);
        final MaterialDialog alertDialog = builder.build();
        sb_start = alertDialog.getCustomView().findViewById(R.id.switchbutton_start);
        sb_shutdown = alertDialog.getCustomView().findViewById(R.id.switchbutton_shutdown);
        final TextView startTime = alertDialog.getCustomView().findViewById(R.id.time_start);
        final TextView shutdownTime = alertDialog.getCustomView().findViewById(R.id.time_shutdown);
        final View startShade = alertDialog.getCustomView().findViewById(R.id.shade_start);
        final View shutdownShade = alertDialog.getCustomView().findViewById(R.id.shade_shutdown);
        // The shade covers the time field and clickability follows the switch, so a disabled
        // timer's time cannot be changed.
        sb_start.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    startShade.setVisibility(View.GONE);
                    startTime.setClickable(true);
                } else {
                    startShade.setVisibility(View.VISIBLE);
                    startTime.setClickable(false);
                }

            }
        });

        sb_shutdown.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    shutdownShade.setVisibility(View.GONE);
                    shutdownTime.setClickable(true);
                } else {
                    shutdownShade.setVisibility(View.VISIBLE);
                    shutdownTime.setClickable(false);
                }

            }
        });
        // These values are captured before the click listeners below use them. The time pickers
        // therefore always open at the host's stored time, not at a time picked earlier in the
        // same dialog.
        DeviceParameter hostParameter = host.deviceParameter;
        int time_boot = hostParameter.getTime_boot();
        int time_shutdown = hostParameter.getTime_shutdown();
        int start_hour   = hostParameter.getBoot_hour();
        int start_minute = hostParameter.getBoot_minutes();
        int shutdown_hour   = hostParameter.getShutdown_hour();
        int shutdown_minute = hostParameter.getShutdown_minutes();

        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(GroupDetailsActivity.this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // The picker gives raw numbers. For 7 and 5 the string is "7:5", parsed
                        // with pattern "H:m" and shown again with the zero-padded "HH:mm" pattern.
                        Date date = DateUtil.stringToDate(hour + ":" + minute, "H:m");
                        String dateString = DateUtil.dateToString(date, "HH:mm");
                        startTime.setText(dateString);
                    }
                }, start_hour, start_minute, true);
                timePickerDialog.show();
            }
        });

        shutdownTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(GroupDetailsActivity.this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        Date date = DateUtil.stringToDate(hour + ":" + minute, "H:m");
                        String dateString = DateUtil.dateToString(date, "HH:mm");
                        shutdownTime.setText(dateString);
                    }
                }, shutdown_hour, shutdown_minute, true);
                timePickerDialog.show();
            }
        });

        // This listener replaces the button's own handler, so the dialog is closed explicitly by
        // the dismiss call at the end. The times are read back from the displayed text, not from
        // the pickers.
        alertDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date startDate = DateUtil.stringToDate((String)startTime.getText(), "HH:mm");
                Date shutdownDate = DateUtil.stringToDate((String)shutdownTime.getText(), "HH:mm");
                int time_boot = sb_start.isChecked()?1:0;
                int time_shutdown = sb_shutdown.isChecked()?1:0;
                // The hour and minute are taken out with the unpadded "H" and "m" patterns, so
                // "07:05" yields 7 and 5 for Integer.parseInt.
                int start_hour = Integer.parseInt(DateUtil.dateToString(startDate, "H"));
                int start_minute = Integer.parseInt(DateUtil.dateToString(startDate, "m"));
                int shutdown_hour = Integer.parseInt(DateUtil.dateToString(shutdownDate, "H"));
                int shutdown_minute = Integer.parseInt(DateUtil.dateToString(shutdownDate, "m"));
                for(Device device:devices){
                    // Argument order is auto flag, shutdown enable, boot enable, shutdown hour and
                    // minute, then boot hour and minute. This matches the auto-on listener in
                    // onCreate.
                    device.commandSend(Send.SwitchParameterSetting(device.deviceParameter.getWork_auto(),
                            time_shutdown, time_boot, shutdown_hour, shutdown_minute, start_hour, start_minute));
                    device.deviceParameter.setTime_boot(time_boot);
                    device.deviceParameter.setBoot_hour(start_hour);
                    device.deviceParameter.setBoot_minutes(start_minute);
                    device.deviceParameter.setTime_shutdown(time_shutdown);
                    device.deviceParameter.setShutdown_hour(shutdown_hour);
                    device.deviceParameter.setShutdown_minutes(shutdown_minute);
                }
                alertDialog.dismiss();
            }
        });
        // Initial state is applied after the listeners are attached, and the shade and
        // clickability are also set directly. The dialog thus matches the host even if setChecked
        // causes no change.
        sb_start.setChecked(time_boot==1);
        sb_shutdown.setChecked(time_shutdown==1);
        startShade.setVisibility(time_boot == 1 ? View.GONE : View.VISIBLE);
        shutdownShade.setVisibility(time_shutdown == 1 ? View.GONE : View.VISIBLE);
        startTime.setClickable(time_boot == 1);
        shutdownTime.setClickable(time_shutdown == 1);
        startTime.setText(DateUtil.dateToString(DateUtil.stringToDate(start_hour + ":" + start_minute, "H:m"), "HH:mm"));
        shutdownTime.setText(DateUtil.dateToString(DateUtil.stringToDate(shutdown_hour + ":" + shutdown_minute, "H:m"), "HH:mm"));
        alertDialog.show();
    }

    /**
     * Edits the router Wi-Fi settings for the whole group. The dialog starts from the host's
     * stored SSID, password and connect flag. Tapping the icon at the right end of the SSID field
     * lists saved SSID and password pairs from the local database to fill the fields; a long press
     * on a pair deletes it. A successful submit sends the values to every member and saves the
     * pair if it is new.
     */
    public void showJoinToRouterDialog(Context activity) {
        host = null;
        for(Device d:devices){
            if(d.deviceParameter.getSync_flag() == 1) {
                host = d;
                break;
            }
        }
        if(host == null) host = devices.get(0);

        RouterWifiInfoDao dao = App.getInstance().getDaoSession().getRouterWifiInfoDao();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(R.string.multi_device_dialog_join_to_router_title)
                .customView(R.layout.dialog_join_to_router, true)
                .positiveText(R.string.all_submit)
                .negativeText(R.string.all_cancel);
        final MaterialDialog alertDialog = builder.build();
        SwitchButton switchbutton;
        EditText password;
        EditText ssid;
        switchbutton = alertDialog.getCustomView().findViewById(R.id.router_connect_switchbutton);
        password = alertDialog.getCustomView().findViewById(R.id.router_password);
        ssid = alertDialog.getCustomView().findViewById(R.id.router_ssid);
        // When the connect switch is off, both text fields are disabled and dimmed to the
        // half-alpha color.
        switchbutton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    password.setEnabled(true);
                    password.setTextColor(getResources().getColor(R.color.colorWhiteMain));
                    ssid.setEnabled(true);
                    ssid.setTextColor(getResources().getColor(R.color.colorWhiteMain));
                } else {
                    password.setEnabled(false);
                    password.setTextColor(getResources().getColor(R.color.colorWhiteMainAlpha50));
                    ssid.setEnabled(false);
                    ssid.setTextColor(getResources().getColor(R.color.colorWhiteMainAlpha50));
                }
            }
        });

        ssid.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right-hand drawable. Only touches inside
                // its width at the right edge count: with a 600 px field and a 48 px icon, x must
                // be at least 552.
                if (event.getX() >= ssid.getWidth() - ssid.getCompoundDrawables()[2].getBounds().width()) {
                    // Saved pairs are sorted by SSID, and each popup row shows "ssid / password".
                    List<RouterWifiInfo> list = dao.queryBuilder().orderAsc(RouterWifiInfoDao.Properties.Ssid).list();
                    if (list.size() > 0) {
                        List<String> templist = new ArrayList<>(list.size());
                        for (int i = 0; i< list.size(); i++) {
                            templist.add(String.format("%s / %s", list.get(i).getSsid(), list.get(i).getPassword()));
                        }
                        ListPopupWindow listPopupWindow = new ListPopupWindow(activity);
                        listPopupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary)));
                        listPopupWindow.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, templist));
                        listPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
                            String s = list.get(position).getSsid();
                            String p = list.get(position).getPassword();
                            ssid.setText(s);
                            // Moves the cursor to the end of the filled-in text.
                            ssid.setSelection(s.length());
                            password.setText(p);
                            password.setSelection(p.length());
                            listPopupWindow.dismiss();
                        });
                        listPopupWindow.setAnchorView(ssid);
                        listPopupWindow.setModal(true);
                        listPopupWindow.show();

                        ListView listView = listPopupWindow.getListView();

                        if(listView != null){
                            // The long-click listener can only be attached after show(), because
                            // getListView returns the list only once the popup is showing.
                            listView.setOnItemLongClickListener((parent, view, position, id) -> {
                                new MaterialDialog.Builder(activity)
                                        .content(R.string.multi_device_dialog_item_delete_title)
                                        .positiveText(R.string.all_submit)
                                        .negativeText(R.string.all_cancel)
                                        .onPositive((dialog, which) -> {
                                            // Removes the row from the database and from the
                                            // adapter's backing list, then refreshes the popup.
                                            // The popup closes when the last row is gone.
                                            dao.delete(list.get(position));
                                            templist.remove(position);
                                            ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
                                            if(templist.size()==0){
                                                listPopupWindow.dismiss();
                                            }
                                        })
                                        .show();
                                return true;
                            });
                        }
                        // Returning true consumes the touch so the EditText does not also handle
                        // it. Touches outside the icon, or when nothing is saved, return false and
                        // behave normally.
                        return true;
                    }
                }
            }
            return false;
        });

        // This replaces the positive button's own handler. An empty SSID or password shows a toast
        // and leaves the dialog open; the dialog closes only after the command has been sent.
        alertDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(v -> {
            String inputSsid = ssid.getText().toString();
            String inputPass = password.getText().toString();
            switchStatus = switchbutton.isChecked();
            // Both fields must be non-empty even when the connect switch is off, since the same
            // check runs regardless of the switch.
            if (inputSsid.equals("")) {
                UIUtil.showToast(R.string.multi_device_toast_pls_input_router_ssid);
            } else if (inputPass.equals("")) {
                UIUtil.showToast(R.string.multi_device_toast_pls_input_router_password);
            } else {
                // One command carries the connect flag, SSID and password. It is sent unchanged to
                // each member, and each member's stored LAN values are updated to match.
                byte[] command = Send.LanChange(switchbutton.isChecked()?1:0, inputSsid, inputPass);
                for(Device device:devices){
                    device.commandSend(command);
                    device.deviceParameter.setLan_connected(switchbutton.isChecked()?1:0);
                    device.deviceParameter.setLan_name(inputSsid);
                    device.deviceParameter.setLan_password(inputPass);
                }
                UIUtil.showToastForLong(R.string.setting_success);
                alertDialog.dismiss();
                // The pair is saved only if no stored entry has both this SSID and this password.
                // The same SSID with a new password adds a second row instead of replacing the
                // first.
                List<RouterWifiInfo> list = dao.queryBuilder().where(RouterWifiInfoDao.Properties.Ssid.eq(inputSsid)).build().list();
                if (list.size() > 0) {
                    for (int i=0; i<list.size(); i++) {
                        if (list.get(i).getPassword().equals(inputPass)) {
                            return;
                        }
                    }
                }
                RouterWifiInfo routerWifiInfo = new RouterWifiInfo(inputSsid, inputPass);
                dao.insert(routerWifiInfo);
            }
        });


        ssid.setText(host.deviceParameter.getLan_name());
        password.setText(host.deviceParameter.getLan_password());
        switchbutton.setChecked(host.deviceParameter.getLan_connected() == 1);
        // Disabling is also applied directly here, so the fields start dimmed when the host is not
        // connected, whether or not setChecked fired the listener.
        if(!switchbutton.isChecked()){
            password.setEnabled(false);
            password.setTextColor(getResources().getColor(R.color.colorWhiteMainAlpha50));
            ssid.setEnabled(false);
            ssid.setTextColor(getResources().getColor(R.color.colorWhiteMainAlpha50));
        }

        alertDialog.show();
    }

    public void onviewClick(View view){

    }
}
