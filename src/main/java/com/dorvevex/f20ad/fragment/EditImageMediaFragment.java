/*
 * Lets the user place one image across one or more circular display devices, adjust it, and
 * package it for sending. Device keys, the file path, the file name and an address arrive as
 * fragment arguments. When the view is created, each device is mapped to a DeviceCircle, either
 * from its stored coordinates or from a "row-column" device name, and calculCoordinates scales the
 * layout to fit the preview. The image is loaded once the view has been laid out. The blur,
 * duration, quality and transform controls update the preview, and onSend clips the image for the
 * devices, marks them ready to send, and returns a MediaFile describing the result.
 */
package com.dorvevex.f20ad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.appyvet.materialrangebar.RangeBar;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.activity.EditMediaActivity;
import com.dorvevex.f20ad.activity.PaintsActivity;
import com.dorvevex.f20ad.connect.Device;
import com.dorvevex.f20ad.connect.JpgBinTool;
import com.dorvevex.f20ad.connect.UdpService;
import com.dorvevex.f20ad.model.MediaFile;
import com.dorvevex.f20ad.protocol.DeviceCircle;
import com.dorvevex.f20ad.utilities.AppUtil;
import com.dorvevex.f20ad.utilities.FileUtil;
import com.dorvevex.f20ad.utilities.UIUtil;
import com.dorvevex.f20ad.view.CircleBorderView;
import com.dorvevex.f20ad.view.ResizableImageView;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditImageMediaFragment extends Fragment implements EditMediaActivity.OnRefreshListener, EditMediaActivity.OnSendListener {
    @BindView(R.id.image_view)
    ResizableImageView mBackground;
    @BindView(R.id.circle_view)
    CircleBorderView mCircleView;
    @BindView(R.id.blur_spinner)
    Spinner mBlurSpinner;
    @BindView(R.id.blur_layout)
    LinearLayout mBlurLayout;
    @BindView(R.id.blur_layout_mark)
    LinearLayout mBlurMarkLayout;
    @BindView(R.id.duration_editor)
    RangeBar mDurationEditor;
    @BindView(R.id.duration_indication)
    TextView mDurationIndication;

    private Unbinder mUnbinder;
    /**
     * Log tag used in onSend.
     */
    private String TAG = "wyt EditImageMediaFragment";

    /**
     * Keys into UdpService.devices, one for each target device. Empty until arguments are read;
     * onCreateView needs at least one entry, since it reads keys[0].
     */
    private String[] keys = {};
    /**
     * One circle per device, in the same order as keys; calculCoordinates rescales these circles
     * in place.
     */
    private DeviceCircle[] devices;
    /**
     * Display duration in seconds, taken from the range bar's right thumb; onSend turns it into
     * milliseconds.
     */
    private int mDuration;
    protected String address;
    protected String filePath;
    protected String fileName;
    private int deviceType;
    /**
     * Content type read from the first device; the value 3 is the one case that lets the quality
     * switch be used.
     */
    private int contentType;
    @BindView(R.id.quality_switch)
    SwitchButton qualitySwitch;
    @BindView(R.id.quality_layout_mark)
    LinearLayout qualityMarkLayout;


    public EditImageMediaFragment() {

    }

    /**
     * The argument keys written here must match the ones read back in onCreate.
     */
    public static EditImageMediaFragment newInstance(String[] keys, String filePath,String fileName,String address) {
        EditImageMediaFragment fragment = new EditImageMediaFragment();
        Bundle args = new Bundle();
        args.putStringArray("com.dorvevex.f20ad.extra.devices", keys);
        args.putString("com.3ddisplay.extra.MEDIA_PATH", filePath);
        args.putString("com.3ddisplay.extra.MEDIA_NAME", fileName);
        args.putString("com.3display.extra.DEVICE_ADDRESS", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, keys stays an empty array and the paths stay null.
        if (getArguments() != null) {
            keys = getArguments().getStringArray("com.dorvevex.f20ad.extra.devices");
            filePath=getArguments().getString("com.3ddisplay.extra.MEDIA_PATH");
            fileName=getArguments().getString("com.3ddisplay.extra.MEDIA_NAME");
            address=getArguments().getString("com.3display.extra.DEVICE_ADDRESS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_image_media, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // The editor created here is kept for the blur spinner listener, which saves the chosen
        // blur index.
        SharedPreferences preferences = getActivity().getSharedPreferences("com.dorvevex.f20ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // checkJointNew builds and scales devices itself when it returns true. Otherwise, each
        // device's stored parameter coordinates are used, with a fixed starting diameter of 556
        // before scaling.
        if (!checkJointNew()) {
            devices = new DeviceCircle[keys.length];
            int i = 0;
            for (String address : keys) {
                // Every key must be present in UdpService.devices, because the result is used
                // without a null check.
                Device device = UdpService.devices.get(address);
                DeviceCircle circle = new DeviceCircle(device.getMac(),
                        device.deviceParameter.getCoordinate_x(),
                        device.deviceParameter.getCoordinate_y(),
                        556,
                        device.deviceParameter.getCoordinate_level());
                devices[i++] = circle;
            }
            calculCoordinates(false);
        }

        // The first device alone decides deviceType and contentType for the whole group.
        Device d = UdpService.devices.get(keys[0]);
        deviceType = d.getDeviceType();
        contentType = d.deviceParameter.getContent_type();
        mBackground.enableEdgeLimit(false);
        // The bitmap is set only after the first layout pass, when the image view has its size;
        // the listener removes itself first, so it runs just once.
        mBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //open image view
                if (filePath == null || filePath.trim().isEmpty()) {
                    UIUtil.showToastForLong(R.string.tip_file_damaged);
                    getActivity().finish();
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap == null) {
                    UIUtil.showToastForLong(R.string.tip_file_damaged);
                    getActivity().finish();
                    return;
                }
                mBackground.setBitmap(bitmap);
            }
        });

        // Only the right thumb matters: its value becomes both the "N s" label and mDuration.
        mDurationEditor.setOnRangeBarChangeListener((rangeBar, leftThumbIndex, rightThumbIndex, leftThumbValue, rightThumbValue) -> {
            mDurationIndication.setText(String.format(Locale.ENGLISH, "%s s", rightThumbValue));
            mDuration = Integer.valueOf(rightThumbValue);
        });
        // Puts the duration pin at 10 when the view opens.
        mDurationEditor.setSeekPinByValue(10);

        //blur spinner
        String[] blurList = getResources().getStringArray(R.array.blur);
        ArrayAdapter<String> blurAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner_select, blurList);
        blurAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        // The listener is attached before the adapter and the saved selection are set, so the
        // restored index also goes through it and reapplies its blur.
        mBlurSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                editor.putInt("blur_index", i);
                editor.commit();
                // Index 0 turns blur off but still passes 30. Any other index turns blur on with
                // strength i*10; for example, index 2 gives 20.
                if (i == 0) {
                    mBackground.refreshTemplates(false, 30);
                } else {
                    mBackground.refreshTemplates(true, i * 10);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mBlurSpinner.setAdapter(blurAdapter);
        int blur_index = preferences.getInt("blur_index",0);
        mBlurSpinner.setSelection(blur_index);
        // The blur overlay is hidden (left INVISIBLE) when the image spans more than one device,
        // and shown otherwise.
        if(devices!=null&& devices.length>1){
            mBlurMarkLayout.setVisibility(View.INVISIBLE);
        }
         // Quality can be chosen only when the content type is 3. For any other type, the switch
         // is forced off and disabled, and its overlay is shown.
         if(contentType== 3){
            qualityMarkLayout.setVisibility(View.GONE);
            qualitySwitch.setEnabled(true);
        }else{
            qualityMarkLayout.setVisibility(View.VISIBLE);
            qualitySwitch.setChecked(false);
            qualitySwitch.setEnabled(false);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The circles are pushed to the image view on every resume, not just once, so the view
        // gets the current array after the fragment returns.
        mBackground.setDevices(devices);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

     /**
      * The four transform buttons act directly on the image view; drawtext opens the text editor,
      * and its result comes back in onActivityResult under request code 1003.
      */
     @OnClick({R.id.rotate_left, R.id.rotate_right, R.id.symmetry_x, R.id.symmetry_y, R.id.drawtext})
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.rotate_left:
                mBackground.rotateLeft();
                break;
            case R.id.rotate_right:
                mBackground.rotateRight();
                break;
            case R.id.symmetry_x:
                mBackground.symmetryX();
                break;
            case R.id.symmetry_y:
                mBackground.symmetryY();
                break;
             case R.id.drawtext:
                 Intent intent=new Intent(getActivity(), PaintsActivity.class);
                 startActivityForResult(intent,1003);
                 break;
        }
    }

    /**
     * Returns true only for a group of two or more devices in which not every device reports joint
     * model 1 and every device name parses as "row-column" with both parts non-zero. In that case
     * it rebuilds devices from the names and scales them. Any other outcome returns false, and
     * devices is left unassigned by this method.
     */
    private boolean checkJointNew() {
        if (keys.length < 2)
            return false;
        //  每个设备都为新版本
        int jointModelCount = 0;
        for (String address : keys) {
            if (UdpService.devices.get(address).deviceParameter.getJoint_model() == 1) {
                jointModelCount++;
            }
        }
        // When every device already reports joint model 1, their stored coordinates are used
        // instead.
        if (jointModelCount == keys.length) return false;

        //根据ID重新设置设备关联
        List<DeviceCircle> temp = new ArrayList<>();
        int row = 0;
        int col = 0;
        for (String address : keys) {
            String[] name = UdpService.devices.get(address).deviceParameter.getDevice_name().split("-");
            if (name == null || name.length != 2)
                return false;
            try {
                int xid = Integer.parseInt(name[0]);
                int yid = Integer.parseInt(name[1]);
                if ((xid == 0) || (yid == 0)) {
                    return false;
                }
                row = Math.max(xid, row);
                col = Math.max(yid, col);
                //确定层
                int level = ((xid + yid) % 2 == 0) ? 1 : 2;
                // The pre-decrements make the grid zero-based, with a 400-unit pitch. For example,
                // the name "2-3" gives x=(3-1)*400=800 and y=(2-1)*400=400. The column sets x and
                // the row sets y.
                temp.add(new DeviceCircle(address, (--yid) * 400, (--xid) * 400, 556, level));
            } catch (Exception e) {
                return false;
            }
        }

        devices = new DeviceCircle[keys.length];
        int k = 0;
        for (DeviceCircle temp_circle : temp) {
            // Copying lowers each level by one, so the checkerboard levels become 0 and 1; for
            // "2-3" the level goes from 2 to 1.
            devices[k++] = new DeviceCircle(temp_circle.key, temp_circle.x, temp_circle.y, 556, temp_circle.level - 1);
        }
        // Update coordinates to local.
        calculCoordinates(false);

        return true;
    }

    @Override
    public void calculCoordinates(boolean refresh) {
        // Starts the bounds from the first circle, so devices must be non-empty.
        int min_x = devices[0].x;
        int min_y = devices[0].y;
        int max_r_x = devices[0].x + devices[0].diam;
        int max_b_y = devices[0].y + devices[0].diam;
        for (DeviceCircle circle : devices) {
            min_x = Math.min(min_x, circle.x);
            min_y = Math.min(min_y, circle.y);
            max_r_x = Math.max(max_r_x, circle.x + circle.diam);
            max_b_y = Math.max(max_b_y, circle.y + circle.diam);
        }
        int width = max_r_x - min_x;
        int height = max_b_y - min_y;
        int size = Math.max(width, height);
        double ratio = App.getInstance().getCircleDiam() / size;
        for (DeviceCircle circle : devices) {
            circle.x = (int) ((circle.x - min_x) * ratio);
            circle.y = (int) ((circle.y - min_y) * ratio);
            circle.diam = (int) (circle.diam * ratio);
        }
        width = (int) (width * ratio);
        height = (int) (height * ratio);
        mCircleView.setDevices(devices, width, height);
        mBackground.refreshSize(width, height);
        // Passing refresh=true also pushes the rescaled circles to the image view and redraws the
        // outline view; callers that set devices themselves pass false.
        if (refresh) {
            mBackground.setDevices(devices);
            mCircleView.refresh();
        }
    }

    @Override
    public MediaFile onSend(String fileName) {
        boolean quality = qualitySwitch.isChecked();
        File directory=App.getInstance().getAudioFolder();
        if(!directory.exists())
            directory.mkdirs();
        // The target folder is emptied before clipping, so each send starts from an empty
        // directory.
        FileUtil.clearDir(directory);
        JpgBinTool transcodingTool=null;
        if(keys.length>0&&UdpService.devices.containsKey(keys[0])){
            Device device=UdpService.devices.get(keys[0]);
            // The clip size is a static field, so this first device's JPEG size applies to every
            // ResizableImageView.
            ResizableImageView.CIRCLE_CLIP_SIZE=device.deviceParameter.getJpg_size();//更新单片尺寸
            // Type 2 sends the image unclipped, type 3 sends it through a JpgBinTool built from
            // the device's transcoding parameters, and any other type clips it. For type 3,
            // noClipping keeps whatever value it already had.
            if(device.deviceParameter.getContent_type()==2) {
                mBackground.noClipping=true;
            }else if(device.deviceParameter.getContent_type()==3){
                transcodingTool=new JpgBinTool(device.getTranscoding().getLedNum(),device.getTranscoding().getRows(),device.getTranscoding().getDirection(),1,
                        device.getTranscoding().getAdjustData(),device.getTranscoding().getRatioData(),device.getTranscoding().getDeliveryTimes(),device.getTranscoding().getLightBarNum(),
                        device.getTranscoding().getQuality());
            }else{
                mBackground.noClipping=false;
            }

        }
       // transcodingTool is null for every case except content type 3.
       mBackground.clipToCircle(transcodingTool,filePath,quality);
        this.fileName = fileName;
        // A null or empty name falls back to "IMG_" plus the current time string.
        if (fileName == null || fileName.isEmpty()) {
            this.fileName = "IMG_" + AppUtil.getCurrentTimeString();
        }
        // The duration is stored in milliseconds; for example, a 10-second pin gives 10000.
        MediaFile mediaFile = new MediaFile(0, "clipimage", this.fileName, mDuration * 1000, 1);
        try {

            for (String address : keys) {
                Device device = UdpService.devices.get(address);
                device.readyToSend();
            }
        }catch (Exception e){
            Log.d(TAG, "onSend: "+e.getMessage());
        }
        return mediaFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful result from the text editor opened by drawtext.
        if(requestCode==1003&&resultCode==Activity.RESULT_OK){
            String action=data.getStringExtra("action");
            if(action.equals("add_text")){//添加文字完成
                // The text paths are read from EditMediaActivity's static paths list, not from the
                // result intent, and are added only if that list is not empty.
                if(!EditMediaActivity.paths.isEmpty()){
                    mCircleView.addText(EditMediaActivity.paths);

                }
            }
        }
    }
}
