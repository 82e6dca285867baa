/*
 * Sharing page whose only click action opens CameraActivity with a slide-in-from-bottom animation.
 * On view creation it asks, through RxPermissions, for whichever of storage-write, audio-record
 * and camera permissions are not yet granted, and discards the replies. A CompositeDisposable
 * created in onCreateView holds RxJava subscriptions and is disposed in onDestroy along with the
 * view bindings. Two helpers are also present: one opens the app's system settings page, and one
 * runs a writer and a tail-style reader on the same cache file.
 */
package com.dorvevex.f20ad.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.activity.CameraActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

//分享
public class ShareFragment extends Fragment {
    private static final String TAG = "wyt ShareFragment";

    private Unbinder mUnbinder;
    /**
     * Recreated with each view and disposed in onDestroy; only testFileRW adds to it.
     */
    private CompositeDisposable mDisposables;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_manager, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        mDisposables = new CompositeDisposable();

        getPermission();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUnbinder.unbind();
        mDisposables.dispose();
    }

    @OnClick({R.id.shoot})
    void doClick(View view) {
        if (view.getId() == R.id.shoot) {
            startActivity(new Intent(getActivity(), CameraActivity.class));
            // Uses slide_in_bottom as the enter animation; 0 means the leaving screen gets no
            // animation.
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
        }
    }


    /**
     * Collects only the permissions not yet granted; if all three are granted, no request is made.
     */
    private void getPermission() {
        List<String> permissionList = new ArrayList<String>();
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if (permissionList.size() != 0) {
            // Copies the list into an array for requestEach's varargs.
            String[] permissions = new String[permissionList.size()];
            for (int i = 0; i < permissionList.size(); i++) {
                permissions[i] = permissionList.get(i);
            }
            RxPermissions rxPermissions = new RxPermissions(getActivity());
            // requestEach emits one result per permission, but the subscriber ignores them, so a
            // denial changes nothing here.
            rxPermissions.requestEach(permissions).subscribe(permission -> {
            });
        }
    }

    /**
     * 跳转到权限设置界面
     */
    private void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any SDK value falls in exactly one branch. From API 9 the standard details screen is
        // opened with a package: URI; older versions get the legacy settings activity with the
        // package name passed as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",
                    context.getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Starts an appending writer and a reader on test.txt in the external cache directory, each
     * looping every 20 ms on the io scheduler. Because the loops never return, only the error
     * handlers can run on the main thread.
     */
    private void testFileRW() {
        // init file
        File file = new File(getActivity().getExternalCacheDir().getPath(), "test.txt");
        if (!file.exists()) {
            try {
                // A creation failure is only printed; the writer's stream still opens the file in
                // append mode.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mDisposables.add(Observable.fromCallable(() -> {
            FileOutputStream fos = new FileOutputStream(file, true);
            int i = 0;
            while (true) {
                // Each pass appends "hello world" plus a rising counter, with no separator, so
                // "hello world0" adds 12 bytes.
                String str = "hello world" + i++;
                fos.write(str.getBytes());
                Thread.sleep(20);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {

                }, throwable -> {
                    Log.e(TAG, "testFileRW: " + throwable.getMessage());
                }));

        mDisposables.add(Observable.fromCallable(() -> {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            long fp = 0;
            while (true) {
                // The buffer is sized to the bytes written since the last read. For example, after
                // "hello world0" with fp at 0 it is 12 bytes; after the read fp is 12, and the
                // next record brings another 12.
                byte[] buffer = new byte[(int) (file.length() - fp)];
                if (raf.read(buffer) > 0) {
                    Log.d(TAG, "testFileRW: " + new String(buffer));
                    fp += buffer.length;
                } else {
                    // With nothing new, the buffer has length 0, read returns 0, and "null" is
                    // logged.
                    Log.d(TAG, "testFileRW: null");
                }
                Thread.sleep(20);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {

                }, throwable -> {
                    Log.e(TAG, "testFileRW: " + throwable.getMessage());
                }));
    }

}
