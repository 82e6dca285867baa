/*
 * Screen-projection page: the user picks a discovered device, starts or stops screen capture
 * through a bound RecordService, chooses a display mode, and sees images posted on the EventBus.
 * onCreateView binds the views, registers for bus events and binds RecordService. When the binding
 * arrives, the connection gives the service the display's real size and picks a device. onResume
 * repeats that pick whenever the held device is null or killed. Starting projection goes through
 * the system capture-permission screen, whose result is handled in onActivityResult. Device choice
 * and the shade view both read the shared UdpService.devices map.
 */
package com.dorvevex.f20ad.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.activity.MainActivity;
import com.dorvevex.f20ad.connect.Device;
import com.dorvevex.f20ad.connect.MessageWrap;
import com.dorvevex.f20ad.connect.RecordService;
import com.dorvevex.f20ad.connect.UdpService;
import com.dorvevex.f20ad.utilities.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//投影
public class ProjectonFragment extends Fragment {
    private static final String TAG = "wyt ProjectionFragment";

    private static final int AUDIO_REQUEST_CODE = 103;
    /**
     * Request code for the capture-permission screen; onActivityResult acts only on this value.
     */
    private static final int RECORD_REQUEST_CODE = 401;
    private static final int STORAGE_REQUEST_CODE = 102;

    /**
     * Set in onAttach and used for system services, service binding, starting the service and
     * building the dialog.
     */
    private Context mContext;
    @BindView(R.id.button_device)
    Button selectButton;
    @BindView(R.id.radio_fullscreen)
    RadioButton fullRadio;
    @BindView(R.id.radio_center)
    RadioButton centerRadio;
    @BindView(R.id.button_projection)
    Button projectionButton;
    @BindView(R.id.image_show)
    ImageView imageView;
    /**
     * Shown by checkProjection when the current device reports projection as disabled.
     */
    @BindView(R.id.projection_shade)
    TextView mProjectionShade;

    /**
     * Obtained in onCreateView; it builds the capture intent and, below API 26, the
     * MediaProjection.
     */
    private MediaProjectionManager projectionManager;
    /**
     * Null until onServiceConnected assigns it from the binder.
     */
    private RecordService recordService;
    /**
     * Assigned only on the pre-API-26 path of onActivityResult.
     */
    private MediaProjection mediaProjection;

    /**
     * Device that receives the projection, chosen automatically or from the dialog; every change
     * is mirrored into recordService through setDevice.
     */
    private Device currentDevice;

    /**
     * Kept in a field so a row click in the adapter can dismiss the dialog.
     */
    private MaterialDialog selectDialog;

    private Unbinder mUnbinder;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_projecton, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // The manager needs mContext, so it is fetched here rather than at field initialisation.
        projectionManager =  (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // A view made again for the same fragment finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        Intent intent = new Intent(mContext, RecordService.class);

        // BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later
        // through connection, so recordService is still null when the view is returned.
        mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-picks only when no live device is held, and only once the service is bound; before
        // binding, onServiceConnected performs the same pick.
        if(currentDevice == null || currentDevice.getKilled()){
            if(recordService != null){
                // Cleared first so that, if no live device remains, the fragment and the service
                // both end up with null.
                currentDevice = null;
                recordService.setDevice(null);
                // Each live device overwrites the previous choice, so the last non-killed one in
                // the map's iteration order wins. For example, with A killed, B live and C live, C
                // is selected.
                for (Device device : UdpService.devices.values()){
                    if(!device.getKilled()){
                        currentDevice = device;
                        recordService.setDevice(device);
                    }
                }
                // Refresh the shade for whatever device was just chosen, including none.
                checkProjection();
                if(currentDevice != null){
                    selectButton.setText(currentDevice.deviceParameter.getDevice_name());
                }else {
                    selectButton.setText(R.string.projection_button_device);
                }
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Undoes the registration, the service binding and the view binding made in onCreateView.
        EventBus.getDefault().unregister(this);
        mContext.unbindService(connection);
        mUnbinder.unbind();
    }

    //订阅事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(MessageWrap messageWrap) {
        // Runs on the main thread (ThreadMode.MAIN), so it can set the image directly; only
        // "updateimage" events are handled, and their payload is cast to Bitmap.
        if("updateimage".equals(messageWrap.getEvent())){
            Bitmap bitmap = (Bitmap) messageWrap.getData();
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == RECORD_REQUEST_CODE){
            if(resultCode == getActivity().RESULT_OK){
                // If capture is already running, a repeated grant is ignored.
                if(recordService != null && recordService.isRunning()){
                }else {
                    // From API 26 the grant's resultCode and data go to the service as extras
                    // through startForegroundService, and the service builds the projection
                    // itself. Below that, the fragment builds it and starts recording.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        Intent intent = new Intent(mContext, RecordService.class);
                        intent.putExtra("resultCode", resultCode);
                        intent.putExtra("data", data);
                        mContext.startForegroundService(intent);
                    }else{
                        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                        recordService.setMediaProjection(mediaProjection);
                        recordService.startRecord();
                    }
                    // The button label and the global flag switch to "projecting" on both paths.
                    projectionButton.setText(R.string.projection_button_projection_end);
                    MainActivity.isProjection = true;

                }
            }
        }
    }

    //service回调
    private ServiceConnection connection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
            recordService = binder.getRecordService();
            Display dis = getActivity().getWindowManager().getDefaultDisplay();
            Point point = new Point();
            // getRealSize gives the full physical display size, including areas covered by system
            // bars, which the service receives as its capture size.
            dis.getRealSize(point);
            recordService.setSize(point);

            // Same selection as in onResume: the last live device in UdpService.devices, or none.
            if(currentDevice == null || currentDevice.getKilled()){
                if(recordService != null){
                    currentDevice = null;
                    recordService.setDevice(null);
                    for (Device device : UdpService.devices.values()){
                        if(!device.getKilled()){
                            currentDevice = device;
                            recordService.setDevice(device);
                        }
                    }
                    checkProjection();
                    if(currentDevice != null){
                        selectButton.setText(currentDevice.deviceParameter.getDevice_name());
                    }else {
                        selectButton.setText(R.string.projection_button_device);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    void checkProjection(){
        // The shade is visible only when a device is held and its projection_disable equals 1; any
        // other value, or no device, hides it.
        if(currentDevice != null && currentDevice.deviceParameter.getProjection_disable() == 1){
            mProjectionShade.setVisibility(View.VISIBLE);
        }else {
            mProjectionShade.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.button_device, R.id.button_projection, R.id.radio_fullscreen, R.id.radio_center})
    void doClick(View view){
        switch (view.getId()){
            case R.id.button_device: //选择设备
                // The device cannot be changed while recording; the user is told to stop first.
                if(recordService != null && recordService.isRunning()){
                    UIUtil.showToastForLong(R.string.projection_end_projection);
                    return ;
                }
                // Rebuilt on every open so the dialog reflects the current map; the key stored is
                // the MAC, later used to look the device up again.
                deviceList.clear();
                for (Device device : UdpService.devices.values()){
                    if(!device.getKilled() && !device.getProjectionState()){//剔除已断开和正在投影的设备
                        SelectDevice selectDevice = new SelectDevice();
                        selectDevice.key = device.getMac();
                        selectDevice.name = device.deviceParameter.getDevice_name();
                        deviceList.add(selectDevice);
                    }
                }

                Log.d(TAG, "doClick: size:"+deviceList.size());

                selectDialog = new MaterialDialog.Builder(mContext)
                        .title(R.string.projection_button_device)
                        .customView(R.layout.dialog_device_select, true)
                        .cancelable(true)
                        .show();
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                // The RecyclerView lives inside the dialog's custom view, so it can be found only
                // after show() has inflated it.
                RecyclerView recyclerView = selectDialog.getCustomView().findViewById(R.id.list_view);
                recyclerView.setLayoutManager(layoutManager);
                DeviceSelectAdpter deviceSelectAdpter = new DeviceSelectAdpter();
                recyclerView.setAdapter(deviceSelectAdpter);
                deviceSelectAdpter.notifyDataSetChanged();
                break;
            case R.id.button_projection:
                //没有文件操作的时候才能投影
                if(App.checkSendFile()){
                    return ; //当前正忙
                }
                // Both a bound service and a chosen device are needed; otherwise the tap does
                // nothing.
                if(recordService == null || currentDevice == null){
                    return ;
                }
                // Acts as a toggle: a running capture is stopped here, while starting only asks
                // for permission, and recording actually begins in onActivityResult.
                if(recordService.isRunning()){
                    recordService.stopRecord();
                    projectionButton.setText(R.string.projection_button_projection_start);
                    MainActivity.isProjection = false;
                }else{
                    Intent captureIntent = projectionManager.createScreenCaptureIntent();
                    startActivityForResult(captureIntent, RECORD_REQUEST_CODE);
                }
                break;
            case R.id.radio_fullscreen:
                // The mode is sent only when the radio is checked and the service is bound; a
                // choice made before binding is not stored.
                if(fullRadio.isChecked()){
                    if(recordService != null){
                        recordService.setShowMode(0);
                    }
                }
                break;
            case R.id.radio_center:
                if(centerRadio.isChecked()){
                    if(recordService != null){
                        recordService.setShowMode(1);
                    }
                }
                break;
        }
    }

    void onViewClick(View view){


    }

    /**
     * One dialog row; key is the MAC used to index UdpService.devices.
     */
    class SelectDevice {
        String key = "null";
        String name = "";
    }

    //device列表
    private List<SelectDevice> deviceList = new ArrayList<>();
    /**
     * Renders deviceList rows showing device names; a tap on a row selects that device.
     */
    class DeviceSelectAdpter extends RecyclerView.Adapter<DeviceSelectAdpter.ViewHolder>{
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_select, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            SelectDevice device = deviceList.get(position);
            holder.deviceName.setText(device.name);
        }

        @Override
        public int getItemCount() {
            Log.d(TAG, "getItemCount: "+deviceList.size());
            return deviceList.size();
        }
        class ViewHolder extends RecyclerView.ViewHolder{
            TextView deviceName;
            /**
             * Each holder gets its own click listener, which resolves its row through
             * getAdapterPosition at click time.
             */
            ViewHolder(@NonNull View itemView){
                super(itemView);
                deviceName = itemView.findViewById(R.id.device_name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击选择该设备
                        int position = getAdapterPosition();
                        // The entry is fetched again from the live map by MAC, so newDevice is
                        // whatever the map holds now.
                        SelectDevice selectDevive = deviceList.get(position);
                        Device newDevice = UdpService.devices.get(selectDevive.key);
                        selectDialog.dismiss();
                        //点击的是自己已经制定的设备
                        if(currentDevice == newDevice){
                            return ;
                        }
                        currentDevice = newDevice;
                        // The service, the button label and the shade are all updated for the new
                        // device.
                        recordService.setDevice(currentDevice);
                        selectButton.setText(currentDevice.deviceParameter.getDevice_name());
                        checkProjection();
                    }
                });
            }
        }
    }
}
