/*
 * Shows the cached settings of one networked display device and turns each change on screen into a
 * command for it. onCreate takes the device address from the launching intent, looks the device up
 * in UdpService.devices, attaches listeners to the controls and then fills the controls from the
 * device's deviceParameter. Each change builds a byte array with Send and passes it to
 * mDevice.commandSend. Most changes also mirror the new value into deviceParameter, the shared
 * cache that the dialogs opened from onClick read to prefill their fields. Replies from the device
 * arrive as EventBus MessageWrap events in onBusEvent, which shows toasts and closes the
 * match-code dialog.
 */
package com.dorvevex.f20ad.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.dorvevex.f20ad.protocol.DevVersionInfo;
import com.dorvevex.f20ad.protocol.DeviceParameter;
import com.dorvevex.f20ad.protocol.Send;
import com.dorvevex.f20ad.utilities.DateUtil;
import com.dorvevex.f20ad.utilities.UIUtil;
import com.dorvevex.f20ad.view.AngleView;
import com.suke.widget.SwitchButton;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备详情页
 */

public class DeviceDetailsActivity extends BasicActivity{

    /**
     * onCreate acts on this intent action only; a launch with any other action, or with none,
     * leaves mDevice null, and every handler then returns without doing anything.
     */
    public static final String ACTION_SHOW_DEVICE = "com.xddzkj.rainbowifi.action.SHOW_DEVICE";
    /**
     * Extra key for the device address; it must be present with ACTION_SHOW_DEVICE, or onCreate
     * throws a NullPointerException.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "com.xddzkj.rainbowifi.extra.DEVICE_ADDRESS";

    private static final String TAG = "wyt DeviceDetails";

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.device_name)
    TextView mDeviceName;
    @BindView(R.id.firmware_version)
    TextView mFirmwareVersion;
    @BindView(R.id.capacity)
    TextView mCapacity;
    @BindView(R.id.status)
    TextView mStatus;
    @BindView(R.id.hotspot)
    TextView mHotspot;
    @BindView(R.id.mac_address)
    TextView mMacAddress;
    @BindView(R.id.device_model)
    TextView mModel;
    @BindView(R.id.match_code)
    TextView mMatchCode;
    @BindView(R.id.ble_volume)
    TextView mBleVolume;
    @BindView(R.id.set_group)
    TextView mGrouping;
    @BindView(R.id.bright_text)
    TextView mBrightText;
    @BindView(R.id.bright_seekbar)
    SeekBar mBrightSeekBar;
    @BindView(R.id.angle_view)
    AngleView mAngleView;
    @BindView(R.id.angle_seekbar)
    SeekBar mAngleSeekBar;
    @BindView(R.id.auto_on)
    SwitchButton autoOn;
    @BindView(R.id.gesture_control_block)
    View mGestureControlBlock;
    @BindView(R.id.gesture_control)
    SwitchButton mGestureControl;
    @BindView(R.id.gesture_control_hint)
    TextView mGestureControlHint;
    @BindView(R.id.other_switch)
    SwitchButton mOtherControl;
    @BindView(R.id.display_mode_group)
    RadioGroup mRadioGroup;
    @BindView(R.id.radio_hl)
    RadioButton mHLButton;
    @BindView(R.id.radio_tc)
    RadioButton mTCButton;
    @BindView(R.id.timing_onoff)
    TextView mTimingOnOff;


    /**
     * Each shade below is only ever made visible, in onCreate, when its matching *_disable flag
     * equals 1; no code here hides a shade again, so otherwise it keeps the visibility the layout
     * gives it.
     */
    @BindView(R.id.auto_on_shade)
    View mAutoOnShade;//关闭开机自动开关灯
    @BindView(R.id.timing_onoff_shade)
    View mTimingSwitchShade;//关闭定时开关屏
    @BindView(R.id.router_shade)
    View mRouterShade;//关闭连入路由器
    @BindView(R.id.group_shade)
    View mSyncShade;//关闭屏幕同步
    @BindView(R.id.match_code_shade)
    View mRemoteShade;//关闭遥控控制
    @BindView(R.id.volume_shade)
    View mVoiceShade;//关闭蓝牙控制



    /**
     * Holds this activity as a Context for dialogs built inside anonymous listeners, where this
     * refers to the listener object instead.
     */
    private Context mActivity;


    /**
     * Key into UdpService.devices, set only from the launching intent.
     */
    private String mDeviceAddress;
    /**
     * The device entry taken from UdpService.devices, or null when the address is not registered;
     * each handler checks it before use. Its deviceParameter is the cache that the controls and
     * dialogs read and update.
     */
    private Device mDevice;

    int timer = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);
        // Binding has to follow setContentView so that the @BindView fields find their views; all
        // of the listener wiring below depends on those fields being non-null.
        ButterKnife.bind(this);
        mActivity = this;

        // The refresh gesture is disabled, so this screen never triggers a refresh.
        mSwipeRefresh.setEnabled(false);//下拉刷新
        //Device Address
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_SHOW_DEVICE:
                        mDeviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
                        // A missing extra fails at once with this message, but an address that is
                        // present and not registered is not an error: get returns null and mDevice
                        // stays null.
                        Objects.requireNonNull(mDeviceAddress, "Device address should not be null!");
                        mDevice = UdpService.devices.get(mDeviceAddress);
                        break;
                }
            }
        }

        //屏幕亮度调整
        mBrightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is a step index that is shown as a percentage: 0 reads 50%, 3 reads 80%
                // and 5 reads 100%.
                mBrightText.setText(String.format("%d%%", progress * 10 + 50));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The raw step index is sent, not the percentage, and only when the finger is
                // lifted, so a whole drag produces one command instead of one per step.
                int setting_value = seekBar.getProgress();
                if (mDevice == null) {
                    return;
                }
                byte[] tmp = Send.LightSetting(setting_value);
                mDevice.commandSend(tmp);
            }
        });
        //屏幕倾角调整
        mAngleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is centred at 360 and halved for the dial: progress 300 shows -30 and
                // progress 420 shows 30. The dial follows the drag live, but nothing is sent here.
                mAngleView.setValue((progress - 360) / 2f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mDevice == null) {
                    return;
                }
                // Negative angles are wrapped into the upper range before they are sent: progress
                // 300 gives -60, which is sent and cached as 660. onCreate reverses this when it
                // reads the cached angle back.
                int angle = seekBar.getProgress() - 360;
                if (angle < 0) {
                    angle = angle+720;
                }
                byte[] tmp = Send.ControlAngle(angle);
                mDevice.commandSend(tmp);
                mDevice.deviceParameter.setAngle(angle);
            }
        });
        mAngleView.setOnValueChangeListener(it -> {
            if (mDevice == null) {
                return;
            }
            // Dial values use the seek bar's encoding, doubled and then wrapped: -30 becomes -60
            // and is sent as 660. The cast truncates toward zero, so 30.7 becomes 61.
            int angle = (int) (it * 2);
            if (angle < 0) {
                angle = angle + 720;
            }
            byte[] tmp = Send.ControlAngle(angle);
            mDevice.commandSend(tmp);
            mDevice.deviceParameter.setAngle(angle);
        });
        //开机自动点亮
        autoOn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean on) {
                if (mDevice == null) {
                    return;
                }
                // Sends only when the new state differs from the cached flag, so setting the
                // switch to the cached value sends nothing.
                if ((on ? 1 : 0) != mDevice.deviceParameter.getWork_auto()) {
                    DeviceParameter parameter = mDevice.deviceParameter;
                    // The command carries the timing fields too, in this order: work_auto,
                    // shutdown flag, boot flag, shutdown hour and minute, then boot hour and
                    // minute. The cached timing values are passed through unchanged.
                    byte[] tmp = Send.SwitchParameterSetting(on ? 1 : 0, parameter.getTime_shutdown(), parameter.getTime_boot(), parameter.getShutdown_hour(), parameter.getShutdown_minutes(), parameter.getBoot_hour(), parameter.getBoot_minutes());
                    mDevice.commandSend(tmp);
                    mDevice.deviceParameter.setWork_auto(on ? 1 : 0);
                }
            }
        });
        //手势控制
        mGestureControl.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean on) {
                if (mDevice == null) {
                    return;
                }
                // The hint follows the switch even when nothing is sent; the command goes out only
                // when the new state differs from the cache.
                mGestureControlHint.setVisibility(on ? View.VISIBLE : View.GONE);
                if ((on ? 1 : 0) != mDevice.deviceParameter.getGesture_control()) {
                    mDevice.commandSend(Send.GestureControl(on ? 1 : 0));
                    mDevice.deviceParameter.setGesture_control(on ? 1 : 0);
                }
            }
        });
        //其他控制方式
        mOtherControl.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean on) {
                if (mDevice == null) {
                    return;
                }
                // This switch sends on every change without comparing to the cache, and turning it
                // on also shows an informational dialog.
                mDevice.commandSend(Send.OtherControl(on));
                mDevice.deviceParameter.setOther_control(on ? 1 : 0);
                if (on) {
                    new MaterialDialog.Builder(mActivity).content(R.string.device_details_other_control_tip)
                            .negativeText(R.string.all_ok)
                            .show();
                }
            }
        });
        //黑白彩色模式
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (mDevice == null) {
                    return;
                }
                // The checked id is matched against the two buttons: the HL button maps to display
                // mode 0 and the TC button to 1; any other id is ignored.
                if (i == mHLButton.getId()) {
                    byte[] tmp = Send.DisplayMode(0);
                    mDevice.commandSend(tmp);
                    mDevice.deviceParameter.setDisplay_mode(0);
                } else if (i == mTCButton.getId()) {
                    byte[] tmp = Send.DisplayMode(1);
                    mDevice.commandSend(tmp);
                    mDevice.deviceParameter.setDisplay_mode(1);
                }
            }
        });

        // Paired with unregister in onDestroy. EventBus throws if the same subscriber registers
        // twice, and it keeps a reference to this activity until it is unregistered.
        EventBus.getDefault().register(this);
    //数据初始化
        if (mDevice != null) {
            // Populates the views from the cache after the listeners are attached, so any callback
            // fired here sees values equal to the cache. Free space below is shown as available ×
            // 100.0 / total with one decimal, so 3 of 8 shows 37.5; because the division is in
            // double, a total of 0 gives NaN or Infinity rather than an exception.
            DeviceParameter parameter = mDevice.deviceParameter;
            // The firmware version is a three-digit integer split into hundreds, tens and units:
            // 123 shows 1.2.3 and 205 shows 2.0.5. From 1000 upward the extra digits stay in the
            // first part, so 1234 shows 12.3.4.
            DevVersionInfo version = mDevice.version;
            //屏幕亮度
            int brightness = parameter.getBrightness();
            // The label is set directly because setProgress calls onProgressChanged only when the
            // value changes; with a cached brightness of 0 the bar stays at 0 and the label would
            // keep its layout text.
            mBrightText.setText(String.format("%d%%", brightness * 10 + 50));
            mBrightSeekBar.setProgress(brightness);
            //屏幕倾角
            int angle = parameter.getAngle();
            // Reverses the wrap applied when sending: a cached 660 becomes -60, so the dial shows
            // -30 and the seek bar sits at progress 300.
            if (angle > 360) {
                angle = angle - 720;
            }
            //开机自动点亮
            Log.d(TAG, "onCreate: :"+parameter.getWork_auto());
            autoOn.setChecked(parameter.getWork_auto() == 1);
            //手势控制
            if (parameter.getGesture_control_support() == 1) {
                // The gesture block is shown only when the device reports support; otherwise it is
                // hidden and its switch is left unset.
                mGestureControlBlock.setVisibility(View.VISIBLE);
                mGestureControl.setChecked(parameter.getGesture_control() == 1);
                mGestureControlHint.setVisibility(parameter.getGesture_control() == 1 ? View.VISIBLE : View.GONE);
            } else {
                mGestureControlBlock.setVisibility(View.GONE);
            }
            mAngleView.setValue(angle / 2f);
            mAngleSeekBar.setProgress(angle + 360);
            //屏幕名字
            mDeviceName.setText(parameter.getDevice_name());
            //屏幕版本
            mFirmwareVersion.setText(getResources().getString(R.string.device_details_firmware_code, version.getVersion() / 100 + "." + (version.getVersion() % 100) / 10 + "." + version.getVersion() % 10));
            //mac地址
            mMacAddress.setText(getResources().getString(R.string.device_details_mac_address, parameter.getSn()));
            //储存容量
            mCapacity.setText(getResources().getString(R.string.device_details_capacity, String.format("%.1f", parameter.getSd_capacity_availabel() * 100.0 / parameter.getSd_capacity_total())));
            //屏幕型号
            mModel.setText(getResources().getString(R.string.device_details_device_model, parameter.getDevice_model()));
            //屏幕工作状态
            mStatus.setText(getResources().getString(R.string.device_details_device_status, mDevice.status + ""));
            //屏幕热点名
            mHotspot.setText(getResources().getString(R.string.device_details_hotspot, mDevice.deviceParameter.getWifi_name()));
            //其他控制方式
            mOtherControl.setChecked(parameter.getOther_control() == 1);
            //禁止能力显示
            if (parameter.getAuto_on_disable() == 1) {
                mAutoOnShade.setVisibility(View.VISIBLE);
            }
            if (parameter.getTiming_switch_disable() == 1) {
                mTimingSwitchShade.setVisibility(View.VISIBLE);
            }
            if (parameter.getRouter_disable() == 1) {
                mRouterShade.setVisibility(View.VISIBLE);
            }
            if (parameter.getSync_disable() == 1) {
                mSyncShade.setVisibility(View.VISIBLE);
            }
            if (parameter.getRemote_disable() == 1) {
                mRemoteShade.setVisibility(View.VISIBLE);
            }
            if (parameter.getVoice_disable() == 1) {
                mVoiceShade.setVisibility(View.VISIBLE);
            }
            //黑白彩色模式
            if (parameter.getDisplay_mode() == 0) {
                // Display modes other than 0 and 1 check neither button.
                mHLButton.setChecked(true);
            } else if (parameter.getDisplay_mode() == 1) {
                mTCButton.setChecked(true);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must stay paired with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * One handler serves every setting entry, and each case opens its own dialog.
     */
    @OnClick({R.id.clear, R.id.reset, R.id.device_name_label, R.id.timing_onoff, R.id.connect_router,
              R.id.match_code, R.id.ble_volume, R.id.set_group, R.id.set_logincheck})
    void onClick(View v) {
        // Without a device, no dialog opens at all.
        if (mDevice == null) {
            return;
        }
        DeviceParameter deviceParameter = mDevice.deviceParameter;
        switch (v.getId()) {
            case R.id.match_code:
                showMatchCodeDialog(this);
                break;
            case R.id.ble_volume:
                // Most entries stop here while App.checkSendFile() returns true; the match-code
                // and timing entries skip this check.
                if (App.checkSendFile()) {
                    break;
                }
                // A device in a group (group number above 0) opens the volume dialog only when its
                // sync_flag is exactly 1; otherwise a toast is shown instead.
                if (mDevice.deviceParameter.getGroup_num() > 0 && mDevice.deviceParameter.getSync_flag() != 1) {
                    UIUtil.showToast(R.string.device_details_toast_voice_nothost);
                    break;
                }

                showBleVolumeDialog(this);
                break;
            case R.id.set_group:
                if (App.checkSendFile()) {
                    break;
                }
                showGroupDialog(this);
                break;
            case R.id.device_name_label:
                if (App.checkSendFile()) {
                    break;
                }
                showNameDialog(this);
                break;
            case R.id.timing_onoff:
                showTimingOnOffDialog(this);
                break;
            case R.id.clear:
                if (App.checkSendFile()) {
                    break;
                }
                showClearDialog(this);
                break;
            case R.id.connect_router:
                if (App.checkSendFile()) {
                    break;
                }
                showJoinToRouterDialog(this);
                break;
            case R.id.reset:
                if (App.checkSendFile()) {
                    break;
                }
                showResetDialog(this);
                break;
            case R.id.set_logincheck:
                if (App.checkSendFile()) {
                    break;
                }
                showLogincheckDialog(this);
                break;

        }
    }



    /**
     * Receives device replies posted as MessageWrap and always runs on the main thread, so it can
     * touch views and dialogs directly. Events that are not listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(MessageWrap message) {
        String event = message.getEvent();
        switch (event) {
            case "matchcode":
                // The data is expected to be an Integer. 0 is ignored, 2 reports success and any
                // other value reports failure; both results close the match-code dialog if it is
                // still showing.
                int code = (int) message.getData();
                if (code == 0) {
                    break;
                }
                if (matchCodeDialog != null && matchCodeDialog.isShowing()) {
                    matchCodeDialog.dismiss();
                }
                UIUtil.showToastForLong(getString(code == 2 ? R.string.matchcode_success : R.string.matchcode_failed));
                break;
            case "blevolume":
                // The tip appears only when the last action in the volume dialog was its button;
                // toggling the switch clears the flag, so replies to switch changes stay silent.
                if (isClickActivity) {
                    UIUtil.showToastForLong(R.string.blevolume_tips);
                }
                break;
            case "deviceclear":
                // Replies to the commands sent from showClearDialog and showResetDialog are shown
                // as long toasts.
                UIUtil.showToastForLong(R.string.clear_success);
                break;
            case "devicereset":
                UIUtil.showToastForLong(R.string.reset_success);
                break;
        }
    }

    public void onviewClick(View v) {

    }
    //编辑名称
    public void showNameDialog(Context context) {
        if (mDevice == null) {
            return;
        }
        // canceledOnTouchOutside lets a tap outside the dialog discard the edit without sending
        // anything.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.device_manage_dialog_rename_title)
                .customView(R.layout.dialog_modify_name, true)
                .positiveText(R.string.all_submit)
                .negativeText(R.string.all_cancel)
                .canceledOnTouchOutside(true)
                .build();

        EditText editText = dialog.getCustomView().findViewById(R.id.text_name);
        CheckBox checkBox = dialog.getCustomView().findViewById(R.id.check_wifi_change);
        editText.setText(mDevice.deviceParameter.getDevice_name());
        // Replacing the positive button's click listener means the dialog closes only through the
        // dismiss call below, so an empty name keeps it open and shows a toast.
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = editText.getText().toString();
                if (newName == null || newName.isEmpty()) {
                    UIUtil.showToast(R.string.device_playlist_toast_name_null);
                    return;
                }
                // The checkbox state is sent together with the name; when it is set, a long toast
                // warns the user after sending.
                boolean isChangeWifi = checkBox.isChecked();
                byte[] tmp = Send.DeviceNameSetting(newName, isChangeWifi);
                mDevice.commandSend(tmp);
                // The title updates immediately, without waiting for a reply from the device.
                mDeviceName.setText(newName);
                if (isChangeWifi) {
                    UIUtil.showToastForLong(R.string.device_manage_dialog_rename_wifi_change);
                }
                dialog.dismiss();

            }
        });
        dialog.show();

    }
    //屏幕重启
    public void showResetDialog(Context context) {
        if (mDevice == null) {
            return;
        }
        // Touching outside does not close this confirmation; only its buttons do.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.device_details_reset)
                .content(R.string.dialog_reset_tips)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.all_submit)
                .negativeText(R.string.all_cancel)
                .build();
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDevice is read again when the button is pressed, not when the dialog was
                // opened.
                if (mDevice != null) {
                    byte[] tmp = Send.Reset(false);
                    mDevice.commandSend(tmp);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //清除本地文件
    public void showClearDialog(Context context) {
        if (mDevice == null) {
            return;
        }
        Resources resources = context.getResources();
        // The confirmation text names the device, read from the cached parameters.
        String content = resources.getString(R.string.dialog_clear_tips, mDevice.deviceParameter.getDevice_name());
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.device_details_clear)
                .content(content)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.all_submit)
                .negativeText(R.string.all_cancel)
                .build();
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevice != null) {
                    // Completion is reported through the "deviceclear" bus event, which onBusEvent
                    // shows as a toast.
                    byte[] tmp = Send.DeleteFile(1, 0);
                    mDevice.commandSend(tmp);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //调整蓝牙音量
    boolean isClickActivity = false;

    /**
     * isClickActivity, just above, is set by this dialog's button and cleared by its switch;
     * onBusEvent reads it to decide whether a "blevolume" reply shows a tip. The dialog has no
     * action buttons, so every change is sent at once.
     */
    public void showBleVolumeDialog(Context context) {
        if (mDevice == null) {
            return;
        }
        MaterialDialog.Builder builderTmp = new MaterialDialog.Builder(context)
                .title(R.string.device_details_blevolume);
        MaterialDialog dialog = builderTmp.customView(R.layout.dialog_blevolume, true)
                .cancelable(true)
                .build();
        View shade = dialog.getCustomView().findViewById(R.id.blevolume_shade);
        SwitchButton switchButton = dialog.getCustomView().findViewById(R.id.ble_switch);
        Button button = dialog.getCustomView().findViewById(R.id.ble_button);
        SeekBar seekBar = dialog.getCustomView().findViewById(R.id.volume_seekbar);
        TextView text = dialog.getCustomView().findViewById(R.id.volume_label);
        // The starting value is set before the listener is attached, so the label is filled by
        // hand here.
        seekBar.setProgress(mDevice.deviceParameter.getVolume());
        text.setText("" + mDevice.deviceParameter.getVolume());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                text.setText("" + i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (mDevice == null) {
                    return;
                }
                // The first argument of BleVolumeSetting selects the change: 3 carries the volume,
                // 1 and 0 come from the switch, and 2 comes from the button, all with 0 as the
                // second argument except the volume. The volume is sent only on release, and the
                // cache is updated to match.
                byte[] tmp = Send.BleVolumeSetting(3, progress);
                mDevice.commandSend(tmp);
                mDevice.deviceParameter.setVolume(progress);
            }
        });
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean on) {
                // Any switch change clears isClickActivity before the on or off command goes out;
                // the shade and the button follow the state, so the controls underneath are
                // blocked while it is off.
                isClickActivity = false;
                if (on) {
                    shade.setVisibility(View.GONE);
                    button.setEnabled(true);
                    mDevice.commandSend(Send.BleVolumeSetting(1, 0));
                    mDevice.deviceParameter.setBle_switch(1);
                } else {
                    shade.setVisibility(View.VISIBLE);
                    button.setEnabled(false);
                    mDevice.commandSend(Send.BleVolumeSetting(0, 0));
                    mDevice.deviceParameter.setBle_switch(0);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the next "blevolume" reply as the result of this button.
                isClickActivity = true;
                mDevice.commandSend(Send.BleVolumeSetting(2, 0));
            }
        });
        // The initial state comes from the cached ble_switch and is applied after the listeners
        // are in place; the shade and the button are also set directly.
        boolean enable = mDevice.deviceParameter.getBle_switch() == 1;
        switchButton.setChecked(enable);
        shade.setVisibility(enable ? View.GONE : View.VISIBLE);
        button.setEnabled(enable);
        dialog.show();
    }

    //调整匹配码
    MaterialDialog matchCodeDialog;

    /**
     * matchCodeDialog, just above, is kept in a field so that onBusEvent can close it when the
     * device reports a match result.
     */
    public void showMatchCodeDialog(Context context) {
        if (mDevice == null) {
            return;
        }
        // Opening the dialog already sends MatchingCode(0). The dialog then waits for a reply, or
        // for the single button, whose text is the cancel string; that button sends
        // MatchingCode(1) and closes the dialog.
        byte[] tmp = Send.MatchingCode(0);
        mDevice.commandSend(tmp);
        matchCodeDialog = new MaterialDialog.Builder(context)
                .title(R.string.device_details_matchcode)
                .content(R.string.dialog_matchcode_tips)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.dialog_matchcode_cancel)
                .build();
        matchCodeDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevice != null) {
                    byte[] tmp = Send.MatchingCode(1);
                    mDevice.commandSend(tmp);
                }
                matchCodeDialog.dismiss();
            }
        });
        matchCodeDialog.show();
    }

    //调整自动开关屏时间
    public void showTimingOnOffDialog(Context context) {
        if (mDevice == null) {
            return;
        }
        // Copies the cached timing fields: timing_switch holds the boot flag and timing_onoff the
        // shutdown flag.
        DeviceParameter parameter = mDevice.deviceParameter;
        int timing_switch = parameter.getTime_boot();
        int timing_onoff = parameter.getTime_shutdown();

        // These finals are the times the pickers open at, so each picker always starts from the
        // cached time, never from a time picked earlier in the same dialog.
        final int start_hour = parameter.getBoot_hour();
        final int start_minute = parameter.getBoot_minutes();
        final int shutdown_hour = parameter.getShutdown_hour();
        final int shutdown_minute = parameter.getShutdown_minutes();
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.device_details_timingonoff)
                .customView(R.layout.dialog_timing_onoff, true)
                .positiveText(R.string.all_submit)
                .negativeText(R.string.all_cancel)
                .build();
        SwitchButton switchButton_start = dialog.getCustomView().findViewById(R.id.switchbutton_start);
        SwitchButton switchButton_shutdown = dialog.getCustomView().findViewById(R.id.switchbutton_shutdown);
        TextView start_time = dialog.getCustomView().findViewById(R.id.time_start);
        TextView shutdown_time = dialog.getCustomView().findViewById(R.id.time_shutdown);
        View shade_start = dialog.getCustomView().findViewById(R.id.shade_start);
        View shade_shutdown = dialog.getCustomView().findViewById(R.id.shade_shutdown);
        // Each switch gates its time field: off shows the shade and makes the time text
        // unclickable, so no picker opens.
        switchButton_start.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean on) {
                if (on) {
                    shade_start.setVisibility(View.GONE);
                    start_time.setClickable(true);
                } else {
                    shade_start.setVisibility(View.VISIBLE);
                    start_time.setClickable(false);
                }
            }
        });
        switchButton_shutdown.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean on) {
                if (on) {
                    shade_shutdown.setVisibility(View.GONE);
                    shutdown_time.setClickable(true);
                } else {
                    shade_shutdown.setVisibility(View.VISIBLE);
                    shutdown_time.setClickable(false);
                }
            }
        });
        start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog dialog = new TimePickerDialog(DeviceDetailsActivity.this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // Passes through DateUtil to pad the picked time: hour 7 and minute 5 make
                        // "7:5", which is shown as "07:05".
                        Date date = DateUtil.stringToDate(hour + ":" + minute, "H:m");
                        start_time.setText(DateUtil.dateToString(date, "HH:mm"));
                    }
                }, start_hour, start_minute, true);
                dialog.show();
            }
        });
        shutdown_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog dialog = new TimePickerDialog(DeviceDetailsActivity.this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        Date date = DateUtil.stringToDate(hour + ":" + minute, "H:m");
                        shutdown_time.setText(DateUtil.dateToString(date, "HH:mm"));
                    }
                }, shutdown_hour, shutdown_minute, true);
                dialog.show();
            }
        });
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both labels hold text in HH:mm form, set by this dialog, so they are parsed back
                // with that pattern and split into hour and minute: "07:05" gives 7 and 5.
                String time1 = (String) start_time.getText();
                String time2 = (String) shutdown_time.getText();
                Date date_start = DateUtil.stringToDate(time1, "HH:mm");
                Date date_shutdown = DateUtil.stringToDate(time2, "HH:mm");
                int time_boot = switchButton_start.isChecked() ? 1 : 0;
                int time_shutdown = switchButton_shutdown.isChecked() ? 1 : 0;
                int boot_hour = Integer.parseInt(DateUtil.dateToString(date_start, "H"));
                int boot_minute = Integer.parseInt(DateUtil.dateToString(date_start, "m"));
                int shutdown_hour = Integer.parseInt(DateUtil.dateToString(date_shutdown, "H"));
                int shutdown_minute = Integer.parseInt(DateUtil.dateToString(date_shutdown, "m"));
                if (mDevice != null) {
                    // work_auto is passed through from the cache, so this dialog changes only the
                    // timing fields; the shutdown values come before the boot values in the
                    // argument list.
                    byte[] tmp = Send.SwitchParameterSetting(mDevice.deviceParameter.getWork_auto(), time_shutdown, time_boot, shutdown_hour, shutdown_minute, boot_hour, boot_minute);
                    mDevice.commandSend(tmp);
                    // The cache is updated after sending, so reopening this dialog, or toggling
                    // the auto-on switch, sends the new values.
                    mDevice.deviceParameter.setTime_boot(time_boot);
                    mDevice.deviceParameter.setBoot_hour(boot_hour);
                    mDevice.deviceParameter.setBoot_minutes(boot_minute);
                    mDevice.deviceParameter.setTime_shutdown(time_shutdown);
                    mDevice.deviceParameter.setShutdown_hour(shutdown_hour);
                    mDevice.deviceParameter.setShutdown_minutes(shutdown_minute);
                }
                dialog.dismiss();
            }
        });
        //初始化界面信息
        switchButton_start.setChecked(timing_switch == 1);
        // The initial state is applied after the listeners are attached; the shade and
        // clickability are also set directly, so they are correct whatever the switch callbacks
        // do.
        switchButton_shutdown.setChecked(timing_onoff == 1);
        shade_start.setVisibility(timing_switch == 1 ? View.GONE : View.VISIBLE);
        shade_shutdown.setVisibility(timing_onoff == 1 ? View.GONE : View.VISIBLE);
        start_time.setClickable(timing_switch == 1);
        shutdown_time.setClickable(timing_onoff == 1);
        // Cached times are formatted the same way as picked ones: 22 and 0 make "22:0", shown as
        // "22:00".
        String time1 = start_hour + ":" + start_minute;
        String time2 = shutdown_hour + ":" + shutdown_minute;
        Date date1 = DateUtil.stringToDate(time1, "H:m");
        Date date2 = DateUtil.stringToDate(time2, "H:m");
        start_time.setText(DateUtil.dateToString(date1, "HH:mm"));
        shutdown_time.setText(DateUtil.dateToString(date2, "HH:mm"));
        dialog.show();
    }

    //调整登录校验密码
    public void showLogincheckDialog(Context context) {
        if (mDevice == null) {
            return;
        }
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.multi_device_dialog_logincheck_title)
                .customView(R.layout.dialog_set_logincheck, true)
                .positiveText(R.string.all_submit)
                .negativeText(R.string.all_cancel)
                .build();
        SwitchButton switchButton = dialog.getCustomView().findViewById(R.id.logincheck_switchbutton);
        EditText editText = dialog.getCustomView().findViewById(R.id.logincheck_password);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean on) {
                if (on) {
                    editText.setEnabled(true);
                    // The enabled state and the text colour together show whether the password
                    // field is active.
                    editText.setTextColor(getResources().getColor(R.color.colorWhiteMain));
                } else {
                    editText.setEnabled(false);
                    editText.setTextColor(getResources().getColor(R.color.colorWhiteMainAlpha50));
                }
            }
        });

        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(it -> {

            String newPassword = editText.getText().toString();
            // The password must encode to exactly 8 UTF-8 bytes, counted in bytes and not
            // characters: "abcd1234" passes, and "密码12" also passes (3+3+1+1 bytes) with only 4
            // characters. The check applies even when the switch is off.
            if (newPassword.getBytes(Charset.forName("UTF-8")).length != 8) {
                UIUtil.showToastForLong(context.getResources().getString(R.string.all_equel_to_8));
                return;
            }
            if (mDevice != null) {
                byte[] tmp = Send.UdpCheckChange(switchButton.isChecked() ? 1 : 0, newPassword);
                mDevice.commandSend(tmp);
            }
            dialog.dismiss();
        });
        // Prefills from the cache and greys out the field when checking is off, since otherwise
        // only the switch listener sets that look.
        editText.setText(mDevice.deviceParameter.getUdpcheck_password());
        switchButton.setChecked(mDevice.deviceParameter.getUdpcheck_switched() == 1);
        if (!switchButton.isChecked()) {
            editText.setEnabled(false);
            editText.setTextColor(getResources().getColor(R.color.colorWhiteMainAlpha50));
        }
        dialog.show();
    }

    boolean switchStatus = false;

    //屏幕分组信息
    public void showGroupDialog(Context context) {
        if (mDevice == null) {
            return;
        }
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.device_details_group)
                .customView(R.layout.dialog_set_group, true)
                .positiveText(R.string.all_submit)
                .negativeText(R.string.all_cancel)
                .build();

        SwitchButton switchButton = dialog.getCustomView().findViewById(R.id.syn_switchbutton);
        Spinner spinner = dialog.getCustomView().findViewById(R.id.group_spinner);
        RelativeLayout switchView = dialog.getCustomView().findViewById(R.id.switch_view);
        // Spinner positions are group numbers, and position 0 means no group, so the sync switch
        // is hidden for it.
        String[] groupname = getResources().getStringArray(R.array.groupname);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_select, groupname);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    switchView.setVisibility(View.INVISIBLE);
                } else {
                    switchView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The adapter is attached after the selection listener, and the cached group is selected
        // further down.
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean on) {
            }
        });

        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(it -> {
            int select = spinner.getSelectedItemPosition();
            if (mDevice != null) {
                // Group 0 always forces sync_flag to 0; other groups take the switch state. The
                // cache is written first, and the command then reads its values back from the
                // cache.
                if (select == 0) {
                    mDevice.deviceParameter.setSync_flag(0);
                } else {
                    mDevice.deviceParameter.setSync_flag(switchButton.isChecked() ? 1 : 0);
                }
                mDevice.deviceParameter.setGroup_num(select);
                byte[] tmp = Send.GroupSetting(mDevice.deviceParameter.getGroup_num(), mDevice.deviceParameter.getSync_flag());
                mDevice.commandSend(tmp);
            }
            dialog.dismiss();
        });
        // The cached group number is used directly as a spinner position, so it must lie within
        // the groupname array.
        spinner.setSelection(mDevice.deviceParameter.getGroup_num());
        switchButton.setChecked(mDevice.deviceParameter.getSync_flag() == 1);
        // Visibility is also set here directly, because the spinner's selection callback may
        // arrive only after layout rather than during setSelection.
        if (spinner.getSelectedItemPosition() == 0) {
            switchView.setVisibility(View.INVISIBLE);
        } else {
            switchView.setVisibility(View.VISIBLE);
        }
        dialog.show();
    }

    //路由器配置信息
    public void showJoinToRouterDialog(Context context) {
        if (mDevice == null) {
            return;
        }
        // Saved router SSID and password pairs, stored with greenDAO, feed the drop-down on the
        // SSID field and grow each time a new pair is submitted.
        RouterWifiInfoDao dao = App.getInstance().getDaoSession().getRouterWifiInfoDao();
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.multi_device_dialog_join_to_router_title)
                .customView(R.layout.dialog_join_to_router, true)
                .positiveText(R.string.all_submit)
                .negativeText(R.string.all_cancel)
                .build();
        SwitchButton switchButton = dialog.getCustomView().findViewById(R.id.router_connect_switchbutton);
        EditText routerPassword = dialog.getCustomView().findViewById(R.id.router_password);
        EditText routerSsid = dialog.getCustomView().findViewById(R.id.router_ssid);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean on) {
                if (on) {
                    routerPassword.setEnabled(true);
                    routerPassword.setTextColor(getResources().getColor(R.color.colorWhiteMain));
                    routerSsid.setEnabled(true);
                    routerSsid.setTextColor(getResources().getColor(R.color.colorWhiteMain));
                } else {
                    routerPassword.setEnabled(false);
                    routerPassword.setTextColor(getResources().getColor(R.color.colorWhiteMainAlpha50));
                    routerSsid.setEnabled(false);
                    routerSsid.setTextColor(getResources().getColor(R.color.colorWhiteMainAlpha50));
                }
            }
        });
        // Only a finger lift counts, and only when it lands on the right-hand compound drawable: x
        // must be at least the field width minus that drawable's width, so x ≥ 400 for a 480-wide
        // field with an 80-wide arrow.
        routerSsid.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                //判断是否点击了输入框右侧的下箭头
                if (event.getX() >= (routerSsid.getWidth() - routerSsid.getCompoundDrawables()[2].getBounds().width())) {
                    // Saved pairs are sorted by SSID in ascending order; with none saved, the
                    // touch falls through and the field behaves normally.
                    List<RouterWifiInfo> infos = dao.queryBuilder().orderAsc(RouterWifiInfoDao.Properties.Ssid).list();
                    if (infos.size() > 0) {
                        List<String> list = new ArrayList<>(infos.size());
                        for (int i = 0; i < infos.size(); i++) {
                            // Each row reads "ssid / password", and each row position matches its
                            // index in infos.
                            list.add(String.format("%s / %s", infos.get(i).getSsid(), infos.get(i).getPassword()));
                        }
                        ListPopupWindow wnd = new ListPopupWindow(context);
                        wnd.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.colorPrimary)));
                        wnd.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, list));
                        wnd.setOnItemClickListener((adapterView, view, i, l) -> {
                            // Picking a row fills both fields and puts the cursor at the end of
                            // each.
                            String ssid = infos.get(i).getSsid();
                            String password = infos.get(i).getPassword();
                            routerSsid.setText(ssid);
                            routerSsid.setSelection(ssid.length());
                            routerPassword.setText(password);
                            routerPassword.setSelection(password.length());
                            wnd.dismiss();
                        });
                        wnd.setAnchorView(routerSsid);
                        wnd.setModal(true);
                        wnd.show();
                        // The list view exists only after show(), so the long-press listener is
                        // added afterwards and guarded against null.
                        ListView listView = wnd.getListView();
                        if (listView != null) {
                            listView.setOnItemLongClickListener((adapterView, view, i, l) -> {
                                new MaterialDialog.Builder(context)
                                        .content(R.string.multi_device_dialog_item_delete_title)
                                        .positiveText(R.string.all_submit)
                                        .negativeText(R.string.all_cancel)
                                        .onPositive((materialDialog, dialogAction) -> {
                                            // Deletes the pair from the database and from both
                                            // lists at the same index, which keeps the rows and
                                            // infos aligned; the popup closes when the last entry
                                            // is gone.
                                            dao.delete(infos.get(i));
                                            infos.remove(i);
                                            list.remove(i);
                                            ((ArrayAdapter<String>) listView.getAdapter()).notifyDataSetChanged();
                                            if (list.size() == 0) {
                                                wnd.dismiss();
                                            }
                                        })
                                        .show();
                                return true;
                            });
                        }
                        // Consuming the touch keeps the field from handling the tap itself while
                        // the popup opens.
                        return true;
                    }
                }
            }
            // Returning false lets ordinary touches reach the EditText.
            return false;
        });
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(it -> {
            String newSsid = routerSsid.getText().toString();
            String newPassword = routerPassword.getText().toString();
            switchStatus = switchButton.isChecked();
            // Both fields are required even when the switch is off, because the command always
            // carries them.
            if (newSsid.equals("")) {
                UIUtil.showToast(R.string.multi_device_toast_pls_input_router_ssid);
                return;
            }
            if (newPassword.equals("")) {
                UIUtil.showToast(R.string.multi_device_toast_pls_input_router_password);
                return;
            }
            if (mDevice != null) {
                // Sends the switch state with the SSID and password, and mirrors all three into
                // the cache for the next time the dialog opens.
                byte[] tmp = Send.LanChange(switchButton.isChecked() ? 1 : 0, newSsid, newPassword);
                mDevice.commandSend(tmp);
                mDevice.deviceParameter.setLan_connected(switchButton.isChecked() ? 1 : 0);
                mDevice.deviceParameter.setLan_name(newSsid);
                mDevice.deviceParameter.setLan_password(newPassword);
                UIUtil.showToastForLong(R.string.setting_success);
            }
            dialog.dismiss();

            // Saves the pair only when no stored row has the same SSID and password; the same SSID
            // with a new password adds another row. This also runs when mDevice is null.
            List<RouterWifiInfo> routerWifiInfos = dao.queryBuilder().where(RouterWifiInfoDao.Properties.Ssid.eq(newSsid)).build().list();
            if (routerWifiInfos.size() > 0) {
                for (int i = 0; i < routerWifiInfos.size(); i++) {
                    if (routerWifiInfos.get(i).getPassword().equals(newPassword)) {
                        return;
                    }
                }
            }
            dao.insert(new RouterWifiInfo(newSsid, newPassword));
        });
        // Prefills from the cache and greys out both fields when the router switch is off,
        // matching the off state of the listener.
        routerSsid.setText(mDevice.deviceParameter.getLan_name());
        routerPassword.setText(mDevice.deviceParameter.getLan_password());
        switchButton.setChecked(mDevice.deviceParameter.getLan_connected() == 1);
        if (!switchButton.isChecked()) {
            routerPassword.setEnabled(false);
            routerPassword.setTextColor(getResources().getColor(R.color.colorWhiteMainAlpha50));
            routerSsid.setEnabled(false);
            routerSsid.setTextColor(getResources().getColor(R.color.colorWhiteMainAlpha50));
        }
        dialog.show();
    }


}
