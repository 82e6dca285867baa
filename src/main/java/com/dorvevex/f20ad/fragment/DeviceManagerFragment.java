/*
 * Shows the devices known to UdpService as a tree of groups, single devices and devices still
 * waiting for a password, and lets the user pick one entry and manage the playlist stored on it.
 * setCurrentTreeItem fills the power switch, the login form or the playlist for the chosen entry.
 * Each playlist action (play, move, edit, delete) becomes a Send command for that device or for
 * every device of the selected group. Device and send state arrives as EventBus messages that
 * onBusEvent handles on the main thread, rebuilding tree nodes and playlist rows. Adding media
 * runs a picker or the cloud browser, then EditMediaActivity, and ends in showSendDialog, after
 * which progressUpdate polls the target devices on a Timer thread and reports back through
 * EventBus so that views are touched only on the main thread.
 */
package com.dorvevex.f20ad.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.CustomDialog;
import com.dorvevex.f20ad.MyGlideEngine;
import com.dorvevex.f20ad.PlayListItemTouchHelperCallback;
import com.dorvevex.f20ad.PlaylistItemTouchHelperAdapter;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.TreeView.DeviceListTreeAdapter;
import com.dorvevex.f20ad.TreeView.ListTree;
import com.dorvevex.f20ad.TreeView.ListTree.TreeNode;
import com.dorvevex.f20ad.TreeView.TreeItemClickListener;
import com.dorvevex.f20ad.TreeView.TreeItemEntity;
import com.dorvevex.f20ad.activity.CloudActivity;
import com.dorvevex.f20ad.activity.DeviceDetailsActivity;
import com.dorvevex.f20ad.activity.EditMediaActivity;
import com.dorvevex.f20ad.activity.GroupDetailsActivity;
import com.dorvevex.f20ad.activity.MainActivity;
import com.dorvevex.f20ad.activity.PdfActivity;
import com.dorvevex.f20ad.connect.Device;
import com.dorvevex.f20ad.connect.MessageWrap;
import com.dorvevex.f20ad.connect.UdpService;
import com.dorvevex.f20ad.lwplayer.FFmpegCmd;
import com.dorvevex.f20ad.lwplayer.UriToPathUtil;
import com.dorvevex.f20ad.model.LocalResource;
import com.dorvevex.f20ad.model.MediaFile;
import com.dorvevex.f20ad.model.PlaylistItem;
import com.dorvevex.f20ad.protocol.DeviceFile;
import com.dorvevex.f20ad.protocol.FileTime;
import com.dorvevex.f20ad.protocol.Send;
import com.dorvevex.f20ad.protocol.UdpDevice;
import com.dorvevex.f20ad.protocol.Week;
import com.dorvevex.f20ad.utilities.DateUtil;
import com.dorvevex.f20ad.utilities.FileUtil;
import com.dorvevex.f20ad.utilities.UIUtil;
import com.shawnlin.numberpicker.NumberPicker;
import com.suke.widget.SwitchButton;
import com.tubb.smrv.SwipeHorizontalMenuLayout;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the center-item listener so that the media source dialog opened from add_playlist
 * reports the chosen row to OnCenterItemClick.
 */
public class DeviceManagerFragment extends Fragment implements CustomDialog.OnCenterItemClickListener {
    /**
     * The request codes keep the three result paths apart in onActivityResult: the local picker
     * and the cloud browser both lead into EditMediaActivity, and its result starts the send.
     */
    private static final int REQUEST_CODE_CHOOSE_MEDIA_LOCAL = 110;
    private static final int REQUEST_CODE_CHOOSE_MEDIA_CLOUD = 111;
    private static final int REQUEST_CODE_EDIT_MEDIA = 4;

    private CustomDialog cancelDialog;
    private String TAG = "wyt DeviceManagerFragment";
    /**
     * Set in onAttach; the cast means this fragment only works when hosted by MainActivity.
     */
    private MainActivity mActivity;
    @BindView(R.id.view_device)
    ConstraintLayout deviceView;
    @BindView(R.id.login_view)
    ConstraintLayout loginView;
    @BindView(R.id.logincheck_title)
    TextView loginCheckTitle;
    @BindView(R.id.logincheck_password)
    EditText loginCheckText;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.button_setting)
    Button settingButton;
    @BindView(R.id.button_devices)
    Button devicesButton;
    @BindView(R.id.help)
    TextView mHelp;
    @BindView(R.id.switchbutton_power)
    SwitchButton switchButton;
    @BindView(R.id.switch_shade)
    View mSwitchShade;
    /**
     * Tracks whether the device list panel is open, so button_devices can toggle it and pick the
     * up or down arrow.
     */
    boolean devicesButtonStatus = false;
    @BindView(R.id.devicelist)
    RecyclerView deviceListView;
    @BindView(R.id.indication_no_device)
    LinearLayout mIndicationNoDevice;
    @BindView(R.id.playlist)
    RecyclerView mPlaylistView;
    @BindView(R.id.progress_total)
    ProgressBar mProgressTotal;
    @BindView(R.id.text_total)
    TextView mTextTotal;
    @BindView(R.id.item_playlist)
    RelativeLayout playlistHeader;
    DeviceListTreeAdapter deviceAdapter;
    SendProgressListAdapter adapter;
    /**
     * tree holds the displayed hierarchy, and treeNodes maps each key (a device key, "group-N" or
     * "group-unlogin") to its node. Every add or remove in this class updates both, so a lookup by
     * key matches what is shown.
     */
    private ListTree tree = new ListTree();
    HashMap<String, TreeNode> treeNodes = new HashMap<>();
    private Unbinder mUnbinder;
    /**
     * The selected entry, or null when nothing is selected. The code casts its data to Device when
     * isLogin is true and to UdpDevice otherwise; a group entry keeps the data of the device that
     * created it.
     */
    private TreeItemEntity currentTreeItem;
    /**
     * Group labels indexed by group number; addDeviceToTree folds numbers of 21 and above into
     * index 0.
     */
    private String[] groupArray;
    /**
     * The playlist adapter reads this list directly. refreshPlayListView rebuilds it from the
     * selected device's files, and a drag reorders it in place.
     */
    private List<PlaylistItem> mPlaylist = new ArrayList<>();
    private PlaylistAdapter mPlaylistAdapter;
    private CompositeDisposable mDisposables;
    private ItemTouchHelper mTouchHelper;
    /**
     * One row per target device in the send dialog. progressUpdate writes the fields on the timer
     * thread, and the adapter reads them after a sendfileproccess event.
     */
    List<SendProgress> mSendlist;
    private MaterialDialog mSendDialog;
    /**
     * sendFile and sendKeys come back from EditMediaActivity and stay fixed for the whole send;
     * sendKeys are the device keys that receive the file.
     */
    private MediaFile sendFile;
    private String[] sendKeys;
    /**
     * Fraction from 0 to 0.9999 of all frames sent to all targets, computed in progressUpdate and
     * shown by updateTotalProgress.
     */
    private double totalProgress;
    /**
     * These flags are recomputed on every progressUpdate tick: preSendState says a device is
     * starting or sending, and sendDeviceClose and sendAllSuccess decide whether polling stops.
     */
    private boolean preSendState;
    private boolean sendDeviceClose;
    private boolean sendAllSuccess;
    /**
     * The one Timer that runs every progressUpdate tick of the current send; cancelling it ends
     * the polling.
     */
    Timer sendTimer;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // getActivity already returns the host here, so mActivity is ready before onCreateView
        // uses it.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_devicemanager, container, false);

        // Binding must come before any @BindView field is used below.
        mUnbinder = ButterKnife.bind(this, v);

        // Loaded before any tree is built, since addDeviceToTree indexes this array.
        groupArray = getResources().getStringArray(R.array.groupname);
        // Power switch, which needs a logged-in selection. The equality check drops changes that
        // already match device_switch, such as the value setCurrentTreeItem sets from the device,
        // so only a real change sends SwitchSetting with 1 or 0.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (currentTreeItem == null || !currentTreeItem.isLogin) {
                    UIUtil.showToast(R.string.dialog_unkowndevice_tips);
                    return;
                }
                Device device = (Device) currentTreeItem.data;
                if (isChecked == (device.deviceParameter.getDevice_switch() == 1)) {
                    return;
                }
                byte[] sendData = Send.SwitchSetting(isChecked ? 1 : 0);
                // A group entry sends the same bytes to every device whose group number matches
                // its key, and the stored device is not used.
                if (currentTreeItem.isGroup) {
                    groupSendCommand(currentTreeItem.key, sendData);
                } else {
                    device.commandSend(sendData);
                }
            }
        });


        // Tapping any row, group or device, selects it; setCurrentTreeItem looks the entity up
        // again in treeNodes by its key.
        deviceAdapter = new DeviceListTreeAdapter(tree, new TreeItemClickListener() {
            @Override
            public void onClick(View view, TreeNode node, int position) {
                currentTreeItem = (TreeItemEntity) node.getData();
                setCurrentTreeItem(currentTreeItem.key);
            }
        });
        deviceListView.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceListView.setAdapter(deviceAdapter);

        initPlaylistView();

        mDisposables = new CompositeDisposable();
//      对发布订阅注册事件
        EventBus.getDefault().register(this);

        // After a configuration change the tree is rebuilt from UdpService's live maps, and the
        // saved key restores the selection if that key is in treeNodes again; a fresh start uses
        // initDeviceList instead.
        if (savedInstanceState != null) {
            Log.d(TAG, "onCreateView: savedInstanceState");
            String currentDevice = savedInstanceState.getString("currentDevice");
            boolean hasDevice = false;
            // addDeviceToTree can already select a newly created group during these loops; the
            // saved key, when present, overrides that choice afterwards.
            for (String deviceKey : UdpService.devices.keySet()) {
                addDeviceToTree(deviceKey);
                hasDevice = true;
            }
            for (String deviceKey : UdpService.loginDevices.keySet()) {
                addUdpDeviceToTree(deviceKey, UdpService.loginDevices.get(deviceKey));
                hasDevice = true;
            }
            if (hasDevice) {
                if (currentDevice != null) {
                    setCurrentTreeItem(currentDevice);
                }
                mIndicationNoDevice.setVisibility(View.GONE);
                tree.expandAllNodes();
                deviceAdapter.notifyDataSetChanged();
            }
        } else {
            initDeviceList();
        }


        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the key is saved, because the nodes are rebuilt and the entity is looked up again
        // in onCreateView.
        if (currentTreeItem != null) {
            outState.putString("currentDevice", currentTreeItem.key);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering first stops onBusEvent from reaching views that unbind is about to
        // release.
        EventBus.getDefault().unregister(this);

        // The progress of a send still running is followed no further once the view is gone, and
        // a new send is let through again.
        if (sendTimer != null) sendTimer.cancel();
        App.isSendFile = false;

        mDisposables.dispose();
        mUnbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored without a selection, since the editor intents need the selected
        // device's MAC and the target keys.
        if (currentTreeItem == null) {
            return;
        }
        Device device = (Device) currentTreeItem.data;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_MEDIA:
                    // EditMediaActivity returns the prepared file and the device keys;
                    // showSendDialog reads both fields.
                    sendFile = data.getParcelableExtra("sendfile");
                    sendKeys = data.getStringArrayExtra("sendkeys");
                    showSendDialog();
                    break;
                // 返回选择本地文件
                case REQUEST_CODE_CHOOSE_MEDIA_LOCAL:
                    // Only the first result is used, and the picker is limited to one item anyway.
                    Uri imgUri = Matisse.obtainResult(data).get(0);
                    Log.d(TAG, "onActivityResult: " + imgUri);
                    // The resolved path goes along as MEDIA_PATH beside the URI. A local pick
                    // passes MEDIA_TYPE -1 and 0 frames, while the cloud branch passes the
                    // resource's own type and frame count.
                    String realPath = UriToPathUtil.getRealPathFromUri(getContext(), imgUri);
                    startActivityForResult(new Intent(getActivity(), EditMediaActivity.class)
                                    .setData(imgUri)
                                    .putExtra("com.dorvevex.f20ad.extra.devices", getCurrentDevices())
                                    .putExtra("com.3ddisplay.extra.MEDIA_NAME", "")
                                    .putExtra("com.f20ad.extra.MEDIA_TYPE", -1)
                                    .putExtra("com.f20ad.extra.MEDIA_FRAMES", 0)
                                    .putExtra("com.3ddisplay.extra.MEDIA_PATH", realPath)
                                    .putExtra("com.3display.extra.DEVICE_ADDRESS", device.getMac()),
                            REQUEST_CODE_EDIT_MEDIA);
                    // A new send flow starts here, so any earlier cancel flag is cleared before
                    // the send dialog appears.
                    App.isCancelSend = false;
                    break;
                // 返回选择云端文件
                case REQUEST_CODE_CHOOSE_MEDIA_CLOUD:
                    LocalResource mediaFile = data.getParcelableExtra("com.dorvevex.3ddisplay.extra.MEDIA_FILE");
                    File file = new File(mediaFile.getLocation_url());
                    // The cloud resource is a file at its location_url. FileProvider turns it into
                    // a content URI, using the package name plus ".provider" as the authority.
                    Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
                    String name = mediaFile.getName();
                    startActivityForResult(new Intent(getActivity(), EditMediaActivity.class)
                                    .setData(uri)
                                    .putExtra("com.dorvevex.f20ad.extra.devices", getCurrentDevices())
                                    .putExtra("com.3ddisplay.extra.MEDIA_NAME", name)
                                    .putExtra("com.f20ad.extra.MEDIA_TYPE", mediaFile.getType())
                                    .putExtra("com.f20ad.extra.MEDIA_FRAMES", mediaFile.getFrames())
                                    .putExtra("com.3ddisplay.extra.MEDIA_PATH", mediaFile.getLocation_url())
                                    .putExtra("com.3display.extra.DEVICE_ADDRESS", device.getMac()),
                            REQUEST_CODE_EDIT_MEDIA);
                    App.isCancelSend = false;
                    break;
            }
        }
    }

    @OnClick({R.id.add_device_or_connect_router, R.id.click_total,
            R.id.help,
            R.id.view_device,
            R.id.add_playlist,
            R.id.button_devices,
            R.id.button_setting,
            R.id.button_login
    })
    void doClick(View view) {
        switch (view.getId()) {
            /**
             * 点击打开帮助、设备WiFi设置、设置设置页面
             */
            case R.id.help:
                mActivity.startActivity(new Intent(mActivity, PdfActivity.class));
                mActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case R.id.add_device_or_connect_router:
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                mActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case R.id.view_device:   //收起设备列表
                // Tapping the open panel closes it the same way button_devices does when the panel
                // is open.
                Drawable d1 = getResources().getDrawable(R.drawable.ic_arrow_bottom);
                d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
                devicesButtonStatus = false;
                deviceView.setVisibility(View.GONE);
                devicesButton.setCompoundDrawables(null, null, d1, null);
                break;

            case R.id.button_devices:   //展开设备列表
                Drawable d2;

                if (devicesButtonStatus) {
                    d2 = getResources().getDrawable(R.drawable.ic_arrow_bottom);
                    d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
                    devicesButtonStatus = false;
                    deviceView.setVisibility(View.GONE);
                } else {
                    d2 = getResources().getDrawable(R.drawable.ic_arrow_top);
                    d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
                    devicesButtonStatus = true;
                    deviceView.setVisibility(View.VISIBLE);
                }
                devicesButton.setCompoundDrawables(null, null, d2, null);
                break;

            //            弹出云图库或本地图库
            case R.id.add_playlist:
                // Adding media stops here while App.checkSendFile() is true, during projection,
                // without a logged-in selection, or when the sync check fails.
                if (App.checkSendFile()) {
                    return;
                }
                if (MainActivity.isProjection) {
                    UIUtil.showToastForLong(R.string.projection_end_projection);
                    return;
                }
                if (currentTreeItem == null || !currentTreeItem.isLogin) {
                    UIUtil.showToast(R.string.dialog_unkowndevice_tips);
                    return;
                }
                if (!synCheck()) {
                    return;
                }
                // The four ids are the dialog rows that report back through OnCenterItemClick.
                CustomDialog selectMediaDialog = new CustomDialog(getActivity(), R.layout.dialog_select_media, new int[]{
                        R.id.click_cancel, R.id.click_cloud, R.id.click_local_pic, R.id.click_local_vid});
                selectMediaDialog.setOwnerActivity(mActivity);
                selectMediaDialog.setOnCenterItemClickListener(this);
                selectMediaDialog.show();
                break;
            case R.id.button_setting:
                if (currentTreeItem == null || !currentTreeItem.isLogin) {
                    UIUtil.showToast(R.string.dialog_unkowndevice_tips);
                    return;
                }
                if (currentTreeItem.isGroup) {
                    // A group opens group details with every member MAC from getCurrentDevices; a
                    // single device opens device details by its MAC.
                    mActivity.startActivity(new Intent(mActivity, GroupDetailsActivity.class)
                            .putExtra("com.dorvevex.f20ad.extra.group.devices", getCurrentDevices()));
                } else {
                    Device device = (Device) currentTreeItem.data;
                    mActivity.startActivity(new Intent(mActivity, DeviceDetailsActivity.class)
                            .setAction("com.xddzkj.rainbowifi.action.SHOW_DEVICE")
                            .putExtra("com.xddzkj.rainbowifi.extra.DEVICE_ADDRESS", device.getMac())
                    );
                }
                break;
            case R.id.button_login:
                // Only an unlogged entry shows the password form, and for it data holds the
                // UdpDevice.
                if (currentTreeItem == null || currentTreeItem.isLogin) {
                    return;
                }
                UdpDevice udpDevice = (UdpDevice) currentTreeItem.data;
                String password = loginCheckText.getText().toString();
                // The password must encode to exactly 8 UTF-8 bytes. "abcd1234" passes, while a
                // shorter entry, or one whose non-ASCII characters take several bytes each, is
                // refused.
                if (password.getBytes(Charset.forName("UTF-8")).length != 8) {
                    UIUtil.showToast(R.string.dialog_logincheck_input_tips);
                    return;
                }
                UdpService.loginCheck(udpDevice.getAddress().toString(), password);

                break;

            case R.id.click_total:
                // Reopens the send dialog that its hide button only hid; the field is null once
                // the send has ended or been cancelled.
                if (mSendDialog != null) {
                    mSendDialog.show();
                }
                break;
        }
    }

    /*
        消息订阅
    */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(MessageWrap msg) {
        String event = msg.getEvent();
        String key;
        if (event == "checkudppassword") {
            key = msg.getKey();
            // checkudppassword lists the message's UdpDevice under the unlogged group, and selects
            // it only when nothing was selected.
            addUdpDeviceToTree(key, (UdpDevice) msg.getData());
            if (currentTreeItem == null) {
                mIndicationNoDevice.setVisibility(View.GONE);
                setCurrentTreeItem(key);
                tree.expandAllNodes();
            }
            deviceAdapter.notifyDataSetChanged();
        } else if (event == "deviceconnected") {
            //设备连接
            key = msg.getKey();
            // A connected device may already be listed as unlogged or under an old group, so its
            // node is removed before addDeviceToTree places it by its current group number.
            removeNodeFromTree(key);
            addDeviceToTree(key);
            mIndicationNoDevice.setVisibility(View.GONE);
            if (currentTreeItem == null) {
                setCurrentTreeItem(key);
                tree.expandAllNodes();
            }
            deviceAdapter.notifyDataSetChanged();
        } else if (event == "devicedisconnect") {
            key = msg.getKey();
            removeNodeFromTree(key);
            // When no node is left, the playlist is emptied and the no-device hint returns.
            // Otherwise, if removeNodeFromTree cleared the selection, whichever key the map yields
            // first becomes selected.
            if (treeNodes.size() < 1) {
                mIndicationNoDevice.setVisibility(View.VISIBLE);
                currentTreeItem = null;
                mPlaylist.clear();
                mPlaylistAdapter.notifyDataSetChanged();
            } else {
                if (currentTreeItem == null) {
                    key = (String) (treeNodes.keySet().toArray())[0];
                    mIndicationNoDevice.setVisibility(View.GONE);
                    //点击默认第一个
                    setCurrentTreeItem(key);
                    tree.expandAllNodes();
                }
            }
            deviceAdapter.notifyDataSetChanged();

        } else if (event == "updateplaylist") {
            key = msg.getKey();
            if (currentTreeItem == null || !currentTreeItem.isLogin) {
                return;
            }
            Device device = (Device) currentTreeItem.data;
            // Updates for other devices are ignored; for a group the check uses the group's stored
            // device.
            if (device == null || !key.equals(device.getMac())) {
                return;
            }
            // Stops the spinner started by pull-to-refresh, an edit or a delete.
            mSwipeRefresh.setRefreshing(false);
            refreshPlayListView(device.getMac());
        } else if (event == "playcontrol") {
            key = msg.getKey();
            if (currentTreeItem == null || !currentTreeItem.isLogin) {
                return;
            }
            Device device = (Device) currentTreeItem.data;
            if (device == null || !key.equals(device.getMac())) {
                return;
            }
            // sort is the 1-based position now playing, and isorderplay picks its marker: 0 sets
            // state 2, 1 sets state 4, and a hidden item also gets bit 0x08. Any other item still
            // marked 2 or 4 falls back to 0x01 if it carried 0x08, else to 0. Example: hidden item
            // 3 with isorderplay 1 becomes 0x0C and draws with the repeat icon.
            HashMap<String, Integer> map = (HashMap<String, Integer>) msg.getData();
            int sort = map.get("sort");
            int isorder = map.get("isorderplay");
            for (int i = 0, count = mPlaylist.size(); i < count; i++) {
                PlaylistItem item = mPlaylist.get(i);
                int playstate = item.getPlayingState();
                if (i + 1 == sort) {
                    boolean isvisible = item.isVisible();
                    if (isorder == 0) {
                        item.setPlayingState((byte) 2);
                    } else if (isorder == 1) {
                        item.setPlayingState((byte) 4);
                    }
                    if (!isvisible) {
                        item.setPlayingState((byte) (item.getPlayingState() | 0x08));
                    }
                } else if ((playstate & 0x02) != 0 || (playstate & 0x04) != 0) {
                    if ((playstate & 0x08) != 0) {
                        item.setPlayingState((byte) 0x01);
                    } else {
                        item.setPlayingState((byte) 0x00);
                    }
                }
            }
            // The payload rebinds only names and icons, so open swipe menus stay as they are.
            mPlaylistAdapter.notifyItemRangeChanged(0, mPlaylist.size(), PlaylistAdapter.PAYLOADS_ITEM_NAME);
        } else if (event == "deviceinfoupdate") {
            key = msg.getKey();
            if (currentTreeItem == null || !currentTreeItem.isLogin)
                return;
            Device device = (Device) currentTreeItem.data;
            // Renames the header button when the selected device changed. The tree label is
            // renamed next, but only if the key is listed and the handler did not return above.
            if (device != null && key.equals(device.getMac())) {
                devicesButton.setText(device.deviceParameter.getDevice_name());
            }
            if (!treeNodes.containsKey(key))
                return;
            TreeNode node = treeNodes.get(key);
            TreeItemEntity entity = (TreeItemEntity) node.getData();
            // The cast assumes the node under this key holds a Device.
            entity.name = ((Device) entity.data).deviceParameter.getDevice_name();
            deviceAdapter.notifyDataSetChanged();
        } else if (event == "toasthint") {
            String hint = (String) msg.getData();
            UIUtil.showToastForLong(hint);
        } else if (event == "sendfilesuccess") {
            //文件发送完成
            mSendDialog.dismiss();
            hideTotalProgress();
            mProgressTotal.setProgress(0);
            mTextTotal.setText("0%");
            mSendDialog = null;

            FileUtil.clearCache();
            App.isSendFile = false;
        } else if (event == "sendfileproccess") {
            // totalProgress was computed on the timer thread just before this event was posted.
            updateTotalProgress(totalProgress);
            adapter.notifyDataSetChanged();
        } else if (event == "version-not-match") {
            UIUtil.showToast(R.string.version_not_match);
        }
    }

    /**
     * Checks whether the selected device or group can take a new file. A lone ungrouped device
     * always passes. Otherwise exactly one member must have sync_flag 1, and every member must
     * match that host's file count and the time of each file by position, and must match the first
     * member's model where content_type is 3. Each failure shows its own toast and returns false.
     */
    private boolean synCheck() {
        List<DeviceFile> fileList = new ArrayList<>();
        List<Device> sameList = new ArrayList<>();
        if (currentTreeItem.isGroup) {
            String key = currentTreeItem.key;
            for (Device device : UdpService.devices.values()) {
                if (device.deviceParameter.getGroup_num() != 0
                        && ("group-" + device.deviceParameter.getGroup_num()).equals(key)) {
                    sameList.add(device);
                }
            }
        } else {
            String key = currentTreeItem.key;
            // A single device that carries a group number still goes through the group checks, so
            // it must be the host itself.
            sameList.add(UdpService.devices.get(key));
        }
        if (sameList.size() == 1 && sameList.get(0).deviceParameter.getGroup_num() == 0) {
            return true;
        }

        int count = 0;
        for (Device device : sameList) {
            if (device.deviceParameter.getSync_flag() == 1) {
                count++;
                // fileList ends up as the host's list; with more than one host, the later checks
                // are never reached.
                fileList = device.files;
            }
        }
        if (count == 0) {
            UIUtil.showToast(R.string.group_details_syn_nohost);
            return false;
        } else if (count > 1) {
            UIUtil.showToast(R.string.group_details_syn_somehost);
            return false;
        }
        // A member whose content_type is not 3 compares as an empty string, so it only matches
        // other members whose content_type is also not 3.
        String deviceType = "";

        if (sameList.get(0).deviceParameter.getContent_type()==3){
             deviceType = sameList.get(0).deviceParameter.getDevice_model();
        }

        for (Device device : sameList) {

            if (!Objects.equals(deviceType, (device.deviceParameter.getContent_type()==3 ? device.deviceParameter.getDevice_model():""))) {
                UIUtil.showToast(getResources().getString(R.string.device_type_diff));
                return false;
            }

            if (device.files.size() != fileList.size()) {
                UIUtil.showToast(getResources().getString(R.string.group_details_syn_filecount, device.deviceParameter.getDevice_name()));
                return false;
            }
            List<DeviceFile> deviceFiles = device.files;
            for (int i = 0; i < fileList.size(); i++) {
                // Only getTime is compared at each position; names are not.
                if (deviceFiles.get(i).getTime() != fileList.get(i).getTime()) {
                    UIUtil.showToast(getResources().getString(R.string.group_details_syn_filetime, deviceFiles.get(i).getName()));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Group keys have the form "group-N", and devices with group number 0 never match. For
     * example, "group-3" reaches every device whose group_num is 3.
     */
    private void groupSendCommand(String key, byte[] data) {
        for (Device device : UdpService.devices.values()) {
            if (device.deviceParameter.getGroup_num() != 0
                    && ("group-" + device.deviceParameter.getGroup_num()).equals(key)) {
                device.commandSend(data);
            }
        }
    }

    /**
     * Unknown keys leave the selection unchanged. A logged-in entry shows its playlist and power
     * switch, with the shade over the switch when auto_on_disable is 1; an unlogged one shows the
     * password form with the device's name.
     */
    private void setCurrentTreeItem(String key) {
        if (!treeNodes.containsKey(key)) {
            return;
        }
        currentTreeItem = (TreeItemEntity) treeNodes.get(key).getData();
        devicesButton.setText(currentTreeItem.name);
        if (currentTreeItem.isLogin) {
            mPlaylistView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            Device device = (Device) currentTreeItem.data;
            boolean isOpen = device.deviceParameter.getDevice_switch() == 1;
            switchButton.setChecked(isOpen);
            if (device.deviceParameter.getAuto_on_disable() == 1) {
                mSwitchShade.setVisibility(View.VISIBLE);
            } else {
                mSwitchShade.setVisibility(View.GONE);
            }
            // For a group, this loads the playlist of the group's stored device.
            refreshPlayListView(device.getMac());
        } else {
            mPlaylistView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            UdpDevice udpDevice = (UdpDevice) currentTreeItem.data;
            loginCheckTitle.setText(String.format(getString(R.string.dialog_logincheck_content), udpDevice.getName()));
        }
    }

    /**
     * Refills mPlaylist in place, because the adapter reads this same list.
     */
    private void refreshPlayListView(String key) {
        List<PlaylistItem> list = getFiles(key);
        mPlaylist.clear();
        mPlaylist.addAll(list);
        mPlaylistAdapter.notifyDataSetChanged();
    }

    /**
     * Builds rows from the device files held in UdpService, and an unknown key gives an empty
     * list. The play state starts as the file's show value; frame count stays 0 and the file's
     * time is stored as the frame duration.
     */
    private List<PlaylistItem> getFiles(String key) {
        List<PlaylistItem> list = new ArrayList<>();
        Device device = UdpService.devices.get(key);
        if (device != null) {
            for (DeviceFile file : device.files) {
                PlaylistItem item = new PlaylistItem();
                item.setFileName(file.getName());
                item.setFileType((byte) file.getType());
                item.setFrameCount((short) 0);
                item.setFrameDuration((short) file.getTime());
                item.setRepeatCount((byte) file.getRepeating());
                item.setId(file.getId());
                item.setShowState(file.getShow());
                item.setFileTimes(file.getPlayTiming());
                item.setPlayingState(file.getShow());
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Removes a node, and the parent group node as well when that group is left with no children.
     * The selection is cleared if it was either removed node, so callers pick a new one.
     */
    private synchronized void removeNodeFromTree(String key) {
        if (!treeNodes.containsKey(key)) {
            return;
        }
        TreeNode node = treeNodes.remove(key);
        TreeNode parent = node.getParent();
        tree.removeNode(node);
        if (parent != null) {
            TreeItemEntity parentData = (TreeItemEntity) parent.getData();
            int count = parent.getChildrenCount();
            Log.d(TAG, "removeNodeFromTree: parent count:" + count);
            if (count < 1) {
                String parentKey = parentData.key;
                parent = treeNodes.remove(parentKey);
                tree.removeNode(parent);
                if (currentTreeItem != null && currentTreeItem.key.equals(parentKey)) {
                    currentTreeItem = null;
                }
            }

        }
        if (currentTreeItem != null && currentTreeItem.key.equals(key)) {
            currentTreeItem = null;
        }
    }

    /**
     * All unlogged devices hang under one "group-unlogin" node that is made on first use; a node
     * already under the same key is replaced.
     */
    private synchronized void addUdpDeviceToTree(String key, UdpDevice udpDevice) {
        TreeItemEntity item = new TreeItemEntity();
        item.name = udpDevice.getName();
        item.key = key;
        item.data = udpDevice;
        item.isLogin = false;
        if (treeNodes.containsKey(key)) {
            TreeNode node = treeNodes.remove(key);
            tree.removeNode(node);
        }
        if (treeNodes.containsKey("group-unlogin")) {
            TreeNode parent = treeNodes.get("group-unlogin");
            TreeNode node = tree.addNode(parent, item, R.layout.treeview_item_device);
            treeNodes.put(key, node);
        } else {
            TreeItemEntity parentItem = new TreeItemEntity();
            parentItem.name = getString(R.string.devices_group_unlogin);
            parentItem.key = "group-unlogin";
            // The group entry keeps the first UdpDevice, so a cast of an unlogged entry's data
            // still finds a UdpDevice.
            parentItem.data = udpDevice;
            parentItem.isGroup = true;
            parentItem.isLogin = false;
            TreeNode parent = tree.addNode(null, parentItem, R.layout.treeview_item_device);
            parent.setShowExpandIcon(true);
            treeNodes.put(parentItem.key, parent);
            TreeNode node = tree.addNode(parent, item, R.layout.treeview_item_device);
            treeNodes.put(item.key, node);
        }
    }

    /**
     * Places a logged-in device by its group number: 0, or 21 and above, goes at top level, and
     * any other number goes under "group-N", whose node is created on first use. Expects the key
     * to be in UdpService.devices.
     */
    private synchronized void addDeviceToTree(String key) {
        Device device = UdpService.devices.get(key);
        TreeItemEntity item = new TreeItemEntity();
        item.name = device.deviceParameter.getDevice_name();
        item.key = key;
        item.isHost = device.deviceParameter.getSync_flag() == 1;
        item.data = device;
        Log.d(TAG, "addDeviceToTree: " + item.name + " key:" + key);
        if (treeNodes.containsKey(key)) {
            TreeNode node = treeNodes.remove(key);
            tree.removeNode(node);
        }
        boolean containTreeNode = tree.contains(key);
        Log.d(TAG, "addDeviceToTree: tree contains:" + containTreeNode);

        int group = device.deviceParameter.getGroup_num();
        // For example, group 25 is shown ungrouped at top level, since groupArray is indexed by
        // this number.
        if (group >= 21) {
            group = 0;
        }
        String groupName = groupArray[group];
        if (group == 0) {
            TreeNode node = tree.addNode(null, item, R.layout.treeview_item_device);
            treeNodes.put(item.key, node);
        } else {
            String parentKey = "group-" + group;
            if (treeNodes.containsKey(parentKey)) {
                TreeNode parent = treeNodes.get(parentKey);
                TreeNode node = tree.addNode(parent, item, R.layout.treeview_item_device);
                treeNodes.put(item.key, node);
            } else {
                TreeItemEntity parentItem = new TreeItemEntity();
                parentItem.name = groupName;
                parentItem.key = parentKey;
                parentItem.data = device;
                parentItem.isGroup = true;
                TreeNode parent = tree.addNode(null, parentItem, R.layout.treeview_item_device);
                parent.setShowExpandIcon(true);
                treeNodes.put(parentItem.key, parent);
                TreeNode node = tree.addNode(parent, item, R.layout.treeview_item_device);
                treeNodes.put(item.key, node);
                // open group as default
                if ((currentTreeItem == null || !currentTreeItem.isGroup)) {
                    setCurrentTreeItem(parentKey);
                }
            }
        }
    }

    /**
     * Returns the target device keys: every member MAC of the selected group, or the single
     * selected key. Needs a non-null selection.
     */
    private String[] getCurrentDevices() {
        List<String> list = new ArrayList<>();
        if (currentTreeItem.isGroup) {
            String key = currentTreeItem.key;
            for (Device device : UdpService.devices.values()) {
                if (device.deviceParameter.getGroup_num() != 0
                        && ("group-" + device.deviceParameter.getGroup_num()).equals(key)) {
                    list.add(device.getMac());
                }
            }
        } else {
            list.add(currentTreeItem.key);
        }
        String[] keys = new String[list.size()];
        list.toArray(keys);
        return keys;
    }

    /**
     * Shows the devices that connected, or wait for a password, before this fragment registered
     * for their events. Killed devices stay in UdpService.devices and are left out.
     */
    private void initDeviceList() {
        for (String deviceKey : UdpService.devices.keySet()) {
            if (UdpService.devices.get(deviceKey).getKilled()) {
                continue;
            }
            addDeviceToTree(deviceKey);
        }
        for (String deviceKey : UdpService.loginDevices.keySet()) {
            addUdpDeviceToTree(deviceKey, UdpService.loginDevices.get(deviceKey));
        }
        // When addDeviceToTree selected nothing, the first key the map yields becomes the
        // selection.
        if (!treeNodes.isEmpty()) {
            mIndicationNoDevice.setVisibility(View.GONE);
            if (currentTreeItem == null) {
                setCurrentTreeItem(treeNodes.keySet().iterator().next());
            }
        }
        tree.expandAllNodes();
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * The touch helper drives drag reordering through the adapter's onItemMove and onItemClear,
     * and pull-to-refresh asks for the file list again.
     */
    private void initPlaylistView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mPlaylistView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.image_divider));
        mPlaylistView.addItemDecoration(dividerItemDecoration);
        mPlaylistAdapter = new PlaylistAdapter();
        mPlaylistView.setAdapter(mPlaylistAdapter);
        ItemTouchHelper.Callback callback = new PlayListItemTouchHelperCallback(mPlaylistAdapter);
        mTouchHelper = new ItemTouchHelper(callback);
        mTouchHelper.attachToRecyclerView(mPlaylistView);

        mSwipeRefresh.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefresh.setOnRefreshListener(() -> queryPlayList());
    }

    private void queryPlayList() {
        // An unlogged device or group has no playlist to ask for.
        if (currentTreeItem == null || !currentTreeItem.isLogin) {
            mSwipeRefresh.setRefreshing(false);
            return;
        }
        Device device = (Device) currentTreeItem.data;
        byte[] sendData = Send.GetFileList();
        if (currentTreeItem.isGroup) {
            groupSendCommand(currentTreeItem.key, sendData);
        } else {
            device.commandSend(sendData);
        }
        // If no matching updateplaylist event has cleared the spinner within 10 seconds, this
        // timer clears it. The timer runs off the main thread, hence runOnUiThread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mSwipeRefresh.isRefreshing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefresh.setRefreshing(false);
                        }
                    });
                }
            }
        }, 10000);
    }

    @Override
    public void OnCenterItemClick(CustomDialog dialog, View view) {
        dialog.dismiss();
        switch (view.getId()) {
            case R.id.click_local_pic:
                Matisse.from(this)
                        .choose(MimeType.ofImage(), true)
                        .showSingleMediaType(true)
                        .maxSelectable(1)
                        .isCrop(false)
                        .imageEngine(new MyGlideEngine())
                        .forResult(REQUEST_CODE_CHOOSE_MEDIA_LOCAL);
                break;
            case R.id.click_local_vid:
                Matisse.from(this)
                        .choose(MimeType.ofVideo(), true)
                        .showSingleMediaType(true)
                        .maxSelectable(1)
                        .isCrop(false)
                        .imageEngine(new MyGlideEngine())
                        .forResult(REQUEST_CODE_CHOOSE_MEDIA_LOCAL);
                break;
            case R.id.click_cloud:
                startActivityForResult(new Intent(getActivity(), CloudActivity.class), REQUEST_CODE_CHOOSE_MEDIA_CLOUD);
                break;
        }
    }

    /**
     * Moves the playlist header down by 50 dp while a send runs; hideTotalProgress restores a zero
     * margin.
     */
    private void showTotalProgress() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playlistHeader.getLayoutParams();
        params.topMargin = dip2px(mActivity, 50);
        playlistHeader.setLayoutParams(params);
    }

    private void hideTotalProgress() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playlistHeader.getLayoutParams();
        params.topMargin = 0;
        playlistHeader.setLayoutParams(params);
    }

    /**
     * 更新总进度
     */
    private void updateTotalProgress(double totalProgress) {
        // Takes a fraction from 0 to 1. For example, 0.375 shows 37, because the cast truncates.
        mProgressTotal.setProgress((int) (totalProgress * 100));
        mTextTotal.setText(getString(R.string.all_progress, (int) (totalProgress * 100) + ""));
    }

    /**
     * 显示对话框发送文件
     */
    private void showSendDialog() {
        // Sets App.isSendFile, which success, cancel and onDestroyView reset to false. Then the
        // header bar is reset and one progress row is built per target key, named after the device
        // if it is still known and after the key otherwise.
        App.isSendFile = true;
        mProgressTotal.setProgress(0);
        mTextTotal.setText("0%");
        totalProgress=0;
        showTotalProgress();
        mSendlist = new ArrayList<>();
        for (String key : sendKeys) {
            SendProgress progress = new SendProgress();
            progress.key = key;
            progress.name = key;
            Device device = UdpService.devices.get(key);
            if (device != null) {
                progress.name = device.deviceParameter.getDevice_name();
            }
            mSendlist.add(progress);
        }
        // The dialog cannot be cancelled, so it closes only through its buttons: hide keeps it for
        // click_total, and cancel asks for confirmation first.
        mSendDialog = new MaterialDialog.Builder(mActivity)
                .title(R.string.device_playlist_dialog_sending_title)
                .customView(R.layout.dialog_file_sending, true)
                .cancelable(false)
                .positiveText(R.string.button_hide)
                .negativeText(R.string.all_cancel)
                .show();

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView progressList = mSendDialog.getCustomView().findViewById(R.id.list_view);
        int itemCount = mSendlist.size();
        // The list height is 65 dp per device, capped at 400 dp, then converted to pixels with
        // rounding. Three devices give 195 dp, which is 390 px at density 2.0; eight devices would
        // give 520 dp and are capped.
        int dialogHeight = itemCount * 65;
        dialogHeight = dialogHeight > 400 ? 400 : dialogHeight;
        int realHeight = (int) (dialogHeight * mActivity.getBaseContext().getResources().getDisplayMetrics().density + 0.5);
        progressList.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realHeight));
        progressList.setLayoutManager(layoutManager);
        progressList.setAdapter(adapter = new SendProgressListAdapter());
        mSendDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener((View v) -> mSendDialog.hide());
        mSendDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener((View v) -> {
            MaterialDialog mDialog = new MaterialDialog.Builder(mActivity)
                    .title(R.string.device_playlist_dialog_cancel_sending_title)
                    .content(R.string.device_playlist_dialog_cancel_sending_content)
                    .positiveText(R.string.all_submit)
                    .negativeText(R.string.all_cancel)
                    .onPositive((d, a) -> {

                        // Cancel sets App.isCancelSend, closes the dialog and header bar, tells
                        // each target that is still known to cancel, and stops polling. A send of
                        // file type 2 shows a blocking spinner until FFmpegCmd reports that its
                        // cancel finished; other types clear the file cache at once.
                        App.isCancelSend = true;
                        mSendDialog.dismiss();
                        hideTotalProgress();
                        mProgressTotal.setProgress(0);
                        mTextTotal.setText("0%");
                        mSendDialog = null;
                        for (String key : sendKeys) {
                            Device device = UdpService.devices.get(key);
                            if (device != null) {
                                device.cancelSend();
                            }
                        }
                        sendTimer.cancel();
                        if (sendFile.getFileType() == 2) {
                            showCancelDialog();
                            FFmpegCmd.dismess(new FFmpegCmd.OnCancelListener() {
                                @Override
                                public void finish() {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideCancelDialog();
                                        }
                                    });
                                }
                            });
                        } else {
                            FileUtil.clearCache();
                        }
                        App.isSendFile = false;
                    })
                    .show();
        });
        sendTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                progressUpdate();
            }
        };
        // The first tick comes after 10 ms for file type 0 and after 2 s for the other types;
        // later ticks reschedule themselves.
        if (sendFile.getFileType() == 0) {
            sendTimer.schedule(task, 10);
        } else {
            sendTimer.schedule(task, 2000);
        }
    }

    /**
     * Builds the spinner on first use and keeps it from being cancelled by the user;
     * hideCancelDialog drops it, so the next cancel builds a new one.
     */
    private void showCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = new CustomDialog(mActivity, R.layout.dialog_progress_circle_text, new int[0]);
            cancelDialog.setCancelable(false);
        }
        cancelDialog.show();
    }

    // 不显示弹框
    private void hideCancelDialog() {
        if (cancelDialog != null) {
            if (cancelDialog.isShowing()) {
                cancelDialog.dismiss();
            }
            cancelDialog = null;
        }
    }

    /**
     * Runs on sendTimer's thread. It only reads device state and writes SendProgress rows, and
     * leaves the view work to onBusEvent through postMessage. A state below 3 means the device has
     * not started, and state 1 starts the send; from state 3 up, a row gets progress and text,
     * with state 5 counting as success and above 5 as failure.
     */
    private void progressUpdate() {
        preSendState = false;
        sendDeviceClose = true;
        sendAllSuccess = true;
        HashMap<String, Device> devices = UdpService.devices;
        int offset = 0;
        for (SendProgress progress : mSendlist) {
            Device device = devices.get(progress.key);
            // A device that has left UdpService is skipped, so it holds back neither stop
            // condition. If every target is gone, both flags stay true and the success branch
            // runs.
            if (device == null) {
                //没有设备,跳过
                continue;
            }
            int state = device.getSendState();
            boolean isCancel = device.getIsSendCancel();
            boolean killed = device.getKilled();
            int resendTimes = device.getResendTimes();

            if (state < 3) {
                sendDeviceClose = false;
                sendAllSuccess = false;
                // State 1 starts the transfer unless the device is cancelled or killed; setting
                // preSendState then keeps failed devices from being retried on this tick.
                if (!isCancel && state == 1 && !killed) {
                    if (sendFile != null) {
                        device.sendFile(sendFile);
                        preSendState = true;
                    }
                }
                if (state == 2) {
                    preSendState = true;
                }
                continue;
            }
            // Progress per device is offset divided by frame count, capped at 0.9999 so that only
            // state 5 shows 100%. For example, offset 30 of 120 frames gives 0.25, shown as 25%.
            offset += device.getOffset();
            double p = (float) device.getOffset() / sendFile.getFrameCount();
            p = p >= 1 ? 0.9999 : p;
            String text = getString(R.string.all_progress, (int) (p * 100) + "");
            // A listed send code replaces the percentage with its error text, and other codes keep
            // the percentage. A state above 5 then overrides the text with the failure message,
            // and state 5 with 100%.
            switch (device.getSendCode()) {
                case 1:
                    text = getString(R.string.send_error_no_space);
                    break;
                case 2:
                    text = getString(R.string.send_error_id_conflict);
                    break;
                case 3:
                    text = getString(R.string.send_error_sd_error);
                    break;
                case 4:
                    text = getString(R.string.send_error_io);
                    break;
                case 5:
                    text = getString(R.string.send_error_out_of_limit);
                    break;
                case 7:
                    text = getString(R.string.send_error_file_create_fail);
                    break;
            }
            if (state > 5) {
                text = getString(R.string.send_file_failer);
            } else if (state == 5) {
                text = "100%";
            }

            progress.progress = (float) (p * 100);
            progress.progressText = text;

            // A single device in any state other than 5 keeps sendAllSuccess false.
            if (!sendAllSuccess || state != 5) {
                sendAllSuccess = false;
            }
            // sendDeviceClose survives a device only when it was cancelled, is in state 6 or
            // above, and has at least 5 resends; any device below state 3 has already cleared it.
            if (!sendDeviceClose || !isCancel || state < 6 || state > 5 && resendTimes < 5) {
                sendDeviceClose = false;
            }
            if (state == 2 || state == 3) {
                preSendState = true;
            }
        }
        // Overall progress is the sum of the offsets over frame count times the number of targets.
        // For example, offsets 30 and 60 of 120 frames on 2 targets give 90/240 = 0.375; the
        // result is capped below 1 like each row.
        totalProgress = (double) offset / (sendFile.getFrameCount() * sendKeys.length);
        totalProgress = totalProgress >= 1 ? 0.9999 : totalProgress;
        // When no device is starting or sending, one failed device (state above 5, not killed or
        // cancelled, at most 4 resends) is reset and sent the file again. The break keeps the
        // retries to one device at a time.
        if (!preSendState) {
            for (SendProgress progress : mSendlist) {
                Device device = devices.get(progress.key);
                if (device == null) {
                    //没有设备,跳过
                    continue;
                }
                if (device.getKilled() || device.getIsSendCancel() || device.getResendTimes() > 4) {
                    continue;
                }
                if (device.getSendState() > 5) {
                    device.resetSend();
                    device.sendFile(sendFile);
                    break;
                }
            }
        }

        // Success posts sendfilesuccess and stops the timer, and an all-closed result stops it
        // without an event. Otherwise a progress event is posted and the next tick is queued 100
        // ms later on the same Timer.
        if (sendAllSuccess) {
            postMessage("sendfilesuccess", 0, null, null);
            if (sendTimer != null) {
                sendTimer.cancel();
            }
        } else if (sendDeviceClose) {
            if (sendTimer != null) {
                sendTimer.cancel();
            }
        } else {
            postMessage("sendfileproccess", 0, null, null);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    progressUpdate();
                }
            };
            sendTimer.schedule(task, 100);
        }
    }

    /**
     * 消息发布
     */
    private <T> void postMessage(String event, int code, String key, T data) {
        MessageWrap<T> msg = new MessageWrap<T>();
        msg.setEvent(event);
        msg.setCode(code);
        msg.setKey(key);
        msg.setData(data);
        EventBus.getDefault().post(msg);
    }

    /**
     * Converts dp to px with rounding. For example, 50 dp at density 3.0 gives 150.5, which the
     * cast truncates to 150.
     */
    int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 播放列表适配器
     */
    class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> implements PlaylistItemTouchHelperAdapter {
        /**
         * Payload used by playcontrol updates; onBindViewHolder then redraws only the name, its
         * colour and its icon.
         */
        static final int PAYLOADS_ITEM_NAME = 1;

        /**
         * The position where the current drag began, set on ACTION_DOWN of the handle; onItemClear
         * compares it with the drop position.
         */
        private int dragItemIndex;


        class ViewHolder extends RecyclerView.ViewHolder {
            SwipeHorizontalMenuLayout swipeMenu;
            TextView itemName;
            TextView repeatCount;
            TextView duration;
            ImageButton dragHandle;

            TextView edit;
            TextView delete;

            ViewHolder(View item) {

                super(item);
                // The root of the row layout must be a SwipeHorizontalMenuLayout, since the item
                // view is cast to it.
                swipeMenu = (SwipeHorizontalMenuLayout) item;
                itemName = item.findViewById(R.id.item_name);
                repeatCount = item.findViewById(R.id.repeat_count);
                duration = item.findViewById(R.id.duration);
                dragHandle = item.findViewById(R.id.drag_handle);
                edit = item.findViewById(R.id.edit);
                delete = item.findViewById(R.id.delete);
                // Tapping a row sends ControlPlay(1, n) for an item in state 0 and ControlPlay(2,
                // n) for an item with bit 0x02, where n is the 1-based position; for any other
                // state the empty array is passed on.
                itemView.setOnClickListener(v -> {
                    if (currentTreeItem == null) {
                        return;
                    }
                    int position = getAdapterPosition();
                    PlaylistItem playlistItem = mPlaylist.get(position);
                    byte[] data = new byte[0];
                    if (playlistItem.getPlayingState() == 0) {
                        data = Send.ControlPlay(1, position + 1);
                    } else if ((playlistItem.getPlayingState() & 0x02) != 0) {
                        data = Send.ControlPlay(2, position + 1);
                    }
                    if (currentTreeItem.isGroup) {
                        groupSendCommand(currentTreeItem.key, data);
                    } else {
                        Device device = (Device) currentTreeItem.data;
                        device.commandSend(data);
                    }
                });
                // Returning false lets the touch continue through normal handling after the drag
                // starts.
                dragHandle.setOnTouchListener((v, ev) -> {
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        mTouchHelper.startDrag(this);
                        dragItemIndex = getAdapterPosition();
                    }
                    return false;
                });
                // Edit opens a dialog seeded with the row's name, repeat count and show state. The
                // FileTime objects from getFileTimes are edited by showTimingDialog and then sent
                // with ChangeFile.
                edit.setOnClickListener(v -> {
                    swipeMenu.smoothCloseMenu();
                    int position = getAdapterPosition();
                    PlaylistItem playlistItem = mPlaylist.get(position);
                    String fileName = playlistItem.getFileName();
                    int repeatCount = playlistItem.getRepeatCount();
                    int show = playlistItem.getShowState();
                    FileTime[] fileTimes = playlistItem.getFileTimes();
                    // autoDismiss is off so that a failed check below keeps the dialog open, and
                    // cancel dismisses it explicitly.
                    MaterialDialog mDialog = new MaterialDialog.Builder(mActivity)
                            .title(R.string.device_playlist_dialog_file_edit_title)
                            .customView(R.layout.dialog_playlist_item_detail, true)
                            .autoDismiss(false)
                            .positiveText(R.string.all_submit)
                            .negativeText(R.string.all_cancel)
                            .onNegative((MaterialDialog dialog, DialogAction which) -> dialog.dismiss())
                            .build();
                    EditText name = mDialog.getCustomView().findViewById(R.id.name);
                    name.setText(fileName);
                    name.setSelection(fileName.length());
                    NumberPicker count = mDialog.getCustomView().findViewById(R.id.repeat_count);
                    count.setValue(repeatCount);
                    final View timingShade = mDialog.getCustomView().findViewById(R.id.timing_shade);
                    RadioGroup radioGroup = mDialog.getCustomView().findViewById(R.id.radiogroup_show);
                    // Show and hide cover the timing slots with the shade; only the timing choice
                    // uncovers them.
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            switch (checkedId) {
                                case R.id.radio_show:
                                case R.id.radio_hide:
                                    timingShade.setVisibility(View.VISIBLE);
                                    break;
                                case R.id.radio_timing:
                                    timingShade.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    });
                    // The listener is attached first, so this initial check also sets the shade.
                    // Show state 0 maps to show, 1 to hide, and any other value to timing.
                    radioGroup.check(show == 0 ? R.id.radio_show : (show == 1 ? R.id.radio_hide : R.id.radio_timing));
                    // A device with timing_play_disable 1 gets a grey, disabled timing option; for
                    // a group, the group's stored device decides.
                    if (currentTreeItem != null && ((Device) currentTreeItem.data).deviceParameter.getTiming_play_disable() == 1) {
                        final RadioButton radioTiming = radioGroup.findViewById(R.id.radio_timing);
                        radioTiming.setEnabled(false);
                        radioTiming.setTextColor(getResources().getColor(R.color.colorGrey));
                    }

                    int[] timingIds = new int[]{
                            R.id.timing_1,
                            R.id.timing_2,
                            R.id.timing_3,
                            R.id.timing_4,
                            R.id.timing_5,
                            R.id.timing_6,
                            R.id.timing_7,
                            R.id.timing_8,
                    };
                    // Exactly eight slots are shown, so fileTimes must hold at least eight
                    // entries. Each slot reads like 08:05——17:30, in white when its status is 1
                    // and grey otherwise.
                    for (int i = 0; i < 8; i++) {
                        final TextView timing = mDialog.getCustomView().findViewById(timingIds[i]);
                        FileTime fileTime = fileTimes[i];
                        Date startDate = DateUtil.stringToDate(fileTime.getStartHour() + ":" + fileTime.getStartMinute(), "H:m");
                        Date endDate = DateUtil.stringToDate(fileTime.getEndHour() + ":" + fileTime.getEndMinute(), "H:m");
                        timing.setText(DateUtil.dateToString(startDate, "HH:mm") + "——" + DateUtil.dateToString(endDate, "HH:mm"));
                        if (fileTime.getStatus() == 1) {
                            timing.setTextColor(0xFFFFFFFF);
                        } else {
                            timing.setTextColor(0xFF666666);
                        }
                        timing.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showTimingDialog(timing, fileTime);
                            }
                        });
                    }

                    // The checked radio is mapped back to a show type: 0 for show, 1 for hide and
                    // 2 for timing.
                    mDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener((View v2) -> {
                        String newName = name.getText().toString();
                        int newCount = count.getValue();
                        int show_checked = radioGroup.getCheckedRadioButtonId();
                        int showType = 0;
                        switch (show_checked) {
                            case R.id.radio_show:
                                showType = 0;
                                break;
                            case R.id.radio_hide:
                                showType = 1;
                                break;
                            case R.id.radio_timing:
                                showType = 2;
                                break;
                        }
                        // Names of all the other rows, used to refuse a duplicate; the edited row
                        // may keep its own name.
                        List<String> nameList = new ArrayList<>();
                        for (int i = 0; i < mPlaylist.size(); i++) {
                            String temp = mPlaylist.get(i).getFileName();
                            if (i == position) {
                                continue;
                            }
                            if (!nameList.contains(temp)) {
                                nameList.add(temp);
                            }
                        }
                        // A name must be at most 20 UTF-8 bytes, must not be empty, and must not
                        // be used by another row.
                        if (newName.getBytes(Charset.forName("UTF-8")).length > 20) {
                            UIUtil.showToast(R.string.device_playlist_toast_name_too_long);
                            return;
                        } else if (newName.equals("")) {
                            UIUtil.showToast(R.string.device_playlist_toast_name_null);
                            return;
                        } else if (nameList.contains(newName)) {
                            UIUtil.showToast(getString(R.string.device_playlist_toast_name_repeat, newName));
                            return;
                        }

                        if (currentTreeItem == null) {
                            return;
                        }
                        // The position is sent 1-based, and the spinner then waits for the
                        // refreshed list.
                        byte[] data = Send.ChangeFile(position + 1, newName, newCount, showType, fileTimes);
                        Device device = (Device) currentTreeItem.data;
                        if (currentTreeItem.isGroup) {
                            groupSendCommand(currentTreeItem.key, data);
                        } else {
                            device.commandSend(data);
                        }
                        mSwipeRefresh.setRefreshing(true);
                        mDialog.dismiss();
                    });
                    mDialog.show();
                });
                delete.setOnClickListener(v -> {
                    // Closes the swipe menu at once, then deletes the row's 1-based position after
                    // the user confirms.
                    swipeMenu.smoothCloseMenu(0);
                    MaterialDialog mDialog = new MaterialDialog.Builder(mActivity)
                            .content(R.string.device_playlist_dialog_delete_content)
                            .positiveText(R.string.all_submit)
                            .negativeText(R.string.all_cancel)
                            .onPositive((d, a) -> {
                                if (currentTreeItem == null) {
                                    return;
                                }
                                // getAdapterPosition is read when the user confirms, not when the
                                // dialog opened.
                                byte[] data = Send.DeleteFile(0, getAdapterPosition() + 1);
                                Device device = (Device) currentTreeItem.data;
                                if (currentTreeItem.isGroup) {
                                    groupSendCommand(currentTreeItem.key, data);
                                } else {
                                    device.commandSend(data);
                                }
                                mSwipeRefresh.setRefreshing(true);
                            })
                            .show();
                });
            }

            /**
             * Edits one FileTime. The switch sets status and the shade, and the pickers set start
             * and end as soon as a time is chosen. On submit, once checkTime passes, the weekday
             * list is rebuilt and the slot text in the edit dialog is redrawn.
             */
            void showTimingDialog(TextView timing, FileTime fileTime) {
                int status = fileTime.getStatus();
                int startHour = fileTime.getStartHour();
                int startMinute = fileTime.getStartMinute();
                int endHour = fileTime.getEndHour();
                int endMinute = fileTime.getEndMinute();
                List<Week> weeks = fileTime.getWeeks();
                final MaterialDialog mDialog = new MaterialDialog.Builder(mActivity)
                        .title(R.string.timing_play)
                        .customView(R.layout.dialog_file_timing, true)
                        .positiveText(R.string.all_submit)
                        .negativeText(R.string.all_cancel)
                        .build();
                final View shade = mDialog.getCustomView().findViewById(R.id.timing_shade);
                shade.setVisibility(status == 1 ? View.GONE : View.VISIBLE);
                SwitchButton timingSwitch = mDialog.getCustomView().findViewById(R.id.timing_switch);
                timingSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        shade.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                        fileTime.setStatus(isChecked ? 1 : 0);
                    }
                });
                // The listener is attached first, so this call also brings the shade and status
                // into line.
                timingSwitch.setChecked(status == 1);
                final TextView timingStart = mDialog.getCustomView().findViewById(R.id.timing_start);
                Date startDate = DateUtil.stringToDate(startHour + ":" + startMinute, "H:m");
                timingStart.setText(DateUtil.dateToString(startDate, "HH:mm"));
                timingStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new TimePickerDialog(mActivity, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                fileTime.setStartHour(hourOfDay);
                                fileTime.setStartMinute(minute);
                                Date date = DateUtil.stringToDate(hourOfDay + ":" + minute, "H:m");
                                timingStart.setText(DateUtil.dateToString(date, "HH:mm"));
                            }
                        }, fileTime.getStartHour(), fileTime.getStartMinute(), true).show();
                    }
                });
                final TextView timingEnd = mDialog.getCustomView().findViewById(R.id.timing_end);
                Date endDate = DateUtil.stringToDate(endHour + ":" + endMinute, "H:m");
                timingEnd.setText(DateUtil.dateToString(endDate, "HH:mm"));
                timingEnd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new TimePickerDialog(mActivity, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                fileTime.setEndHour(hourOfDay);
                                fileTime.setEndMinute(minute);
                                Date date = DateUtil.stringToDate(hourOfDay + ":" + minute, "H:m");
                                timingEnd.setText(DateUtil.dateToString(date, "HH:mm"));
                            }
                        }, fileTime.getEndHour(), fileTime.getEndMinute(), true).show();
                    }
                });
                int[] dayIds = new int[]{
                        R.id.checkbox_mon,
                        R.id.checkbox_tue,
                        R.id.checkbox_wed,
                        R.id.checkbox_thur,
                        R.id.checkbox_fri,
                        R.id.checkbox_sat,
                        R.id.checkbox_sun
                };
                // Week values are powers of two starting at 2, and log2(value) - 1 gives the
                // checkbox index. For example, 2 is Monday at index 0 and 128 is Sunday at index
                // 6.
                for (Week week : weeks) {
                    int weekBit = (int) (Math.log(week.value()) / Math.log(2)) - 1;
                    CheckBox dayCheck = mDialog.getCustomView().findViewById(dayIds[weekBit]);
                    dayCheck.setChecked(true);
                }
                mDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!fileTime.checkTime()) {
                            UIUtil.showToast(R.string.timing_edit_tips);
                            return;
                        }
                        // The same list that getWeeks returned is cleared and refilled from the
                        // boxes, with index i giving 1 << (i + 1), the inverse of the mapping
                        // above.
                        weeks.clear();
                        for (int i = 0; i < dayIds.length; i++) {
                            int dayId = dayIds[i];
                            if (((CheckBox) mDialog.getCustomView().findViewById(dayId)).isChecked()) {
                                weeks.add(Week.valueOf(1 << (i + 1)));
                            }
                        }
                        fileTime.setWeeks(weeks);
                        Date startDate = DateUtil.stringToDate(fileTime.getStartHour() + ":" + fileTime.getStartMinute(), "H:m");
                        Date endDate = DateUtil.stringToDate(fileTime.getEndHour() + ":" + fileTime.getEndMinute(), "H:m");
                        timing.setText(DateUtil.dateToString(startDate, "HH:mm") + "——" + DateUtil.dateToString(endDate, "HH:mm"));
                        if (fileTime.getStatus() == 1) {
                            timing.setTextColor(0xFFFFFFFF);
                        } else {
                            timing.setTextColor(0xFF666666);
                        }
                        mDialog.dismiss();
                    }
                });
                mDialog.show();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false);
            return new PlaylistAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else if ((int) payloads.get(0) == PAYLOADS_ITEM_NAME) {
                PlaylistItem fileItem = mPlaylist.get(position);
                updateItemName(holder, fileItem);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A recycled row may have its menu open, so the menu is closed instantly.
            holder.swipeMenu.smoothCloseMenu(0);
            PlaylistItem fileItem = mPlaylist.get(position);
            updateItemName(holder, fileItem);
            int repeatCount = fileItem.getRepeatCount();
            // The repeat count shows only above 1; for example, 3 shows "3x".
            holder.repeatCount.setText(repeatCount > 1 ? repeatCount + "x" : "");
            holder.duration.setText(fileItem.getPlayDurationInSecond());
        }

        /**
         * The checks run in order: 0 is plain, then bit 0x01 hidden, 0x02 showing and 0x04
         * repeating. A state with several bits set takes the first match.
         */
        private void updateItemName(ViewHolder holder, PlaylistItem fileItem) {
            holder.itemName.setText(fileItem.getFileName());
            if (fileItem.getPlayingState() == 0) {
                holder.itemName.setTextColor(getResources().getColor(R.color.colorWhiteAlpha80));
                holder.itemName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if ((fileItem.getPlayingState() & 0x01) != 0) {
                holder.itemName.setTextColor(getResources().getColor(R.color.colorGrey));
                holder.itemName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hiden, 0, 0, 0);
            } else if ((fileItem.getPlayingState() & 0x02) != 0) {
                holder.itemName.setTextColor(getResources().getColor(R.color.colorAccent));
                holder.itemName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_showing, 0, 0, 0);
            } else if ((fileItem.getPlayingState() & 0x04) != 0) {
                holder.itemName.setTextColor(getResources().getColor(R.color.colorAccent));
                holder.itemName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_playing_repeatedly, 0, 0, 0);
            }
        }

        @Override
        public int getItemCount() {
            return mPlaylist.size();
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mPlaylist, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mPlaylist, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemSelected(int position) {

        }

        @Override
        public void onItemClear(int position) {
            if (dragItemIndex == position || currentTreeItem == null) {
                return;
            }
            Device device = (Device) currentTreeItem.data;
            byte[] data = Send.MoveFile(dragItemIndex + 1, position + 1);
            if (currentTreeItem.isGroup) {
                groupSendCommand(currentTreeItem.key, data);
            } else {
                device.commandSend(data);
            }
        }
    }

    /**
     * 发送进度列表适配器
     */
    class SendProgressListAdapter extends RecyclerView.Adapter<SendProgressListAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView deviceName;
            TextView progressText;
            ProgressBar progressBar;

            ViewHolder(View v) {
                super(v);
                deviceName = v.findViewById(R.id.device_name);
                progressText = v.findViewById(R.id.progress_text);
                progressBar = v.findViewById(R.id.progress_bar);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_progress, parent, false);
            return new SendProgressListAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SendProgressListAdapter.ViewHolder holder, int position) {
            SendProgress item = mSendlist.get(position);
            holder.deviceName.setText(item.name);
            holder.progressText.setText(item.progressText);
            holder.progressBar.setProgress((int) item.progress);
        }

        @Override
        public int getItemCount() {
            return mSendlist.size();
        }
    }

    /**
     * Per-device row state for the send dialog. progress runs from 0 to 100 and the bar takes it
     * as an int; progressText holds either a percentage or an error text.
     */
    class SendProgress {
        String key = "null";
        String name = "";
        String progressText = "0%";
        float progress = 0;
    }
}
