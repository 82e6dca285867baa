/*
 * Runs the app's main screen: a radio-button bar swaps five tab fragments, which are created once
 * and then shown or hidden by tag. On creation the activity also fills a built-in template table,
 * starts the UDP service and starts background checks for new firmware, a new help document and a
 * new app version. Each check posts JSON to a server API and compares the remote version number
 * with one stored locally. Only when the remote number is higher does it stream the file into the
 * package directory through a two-stage Rx chain. Every subscription goes into one
 * CompositeDisposable, which onDestroy disposes. EventBus messages about device changes relabel
 * the devices tab. A downloaded APK goes through an unknown-sources permission check, a settings
 * round trip via onActivityResult, and then an install intent.
 */
package com.dorvevex.f20ad.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.connect.Device;
import com.dorvevex.f20ad.connect.MessageWrap;
import com.dorvevex.f20ad.connect.UdpService;
import com.dorvevex.f20ad.fragment.DesignFragment;
import com.dorvevex.f20ad.fragment.DeviceManagerFragment;
import com.dorvevex.f20ad.fragment.MediasFragment;
import com.dorvevex.f20ad.fragment.ProjectonFragment;
import com.dorvevex.f20ad.fragment.ShareFragment;
import com.dorvevex.f20ad.model.PackageInfo;
import com.dorvevex.f20ad.model.PackageLocal;
import com.dorvevex.f20ad.model.PackageLocalDao;
import com.dorvevex.f20ad.model.Template;
import com.dorvevex.f20ad.model.TemplateDao;
import com.dorvevex.f20ad.model.TemplateSource;
import com.dorvevex.f20ad.network.ApiGenerator;
import com.dorvevex.f20ad.network.ProgressResponseBody;
import com.dorvevex.f20ad.network.Transformer;
import com.dorvevex.f20ad.network.consumer.ErrorConsumer;
import com.dorvevex.f20ad.utilities.SharedPreferenceUtil;
import com.dorvevex.f20ad.utilities.UIUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pressing back does not finish this activity, so it and its hidden fragments usually stay alive
 * while the app is in the background.
 */
public class MainActivity extends BasicActivity {
    private static final String TAG = "MainActivity devlog";
    /**
     * Default-preferences flag set to false in onCreate and to true in onDestroy, so other code
     * can read whether the main screen is still alive.
     */
    public static final String KEY_APP_QUIT = "app_quit";

    @BindView(R.id.nvg_bar_main)
    RadioGroup mNavigationBar;

    @BindView(R.id.help)
    TextView mHelp;

    @BindView(R.id.design)
    RadioButton mDesign;

    @BindView(R.id.devices)
    RadioButton mDevices;


    /**
     * Radio-button id of the visible tab. Each fragment is stored under the tag
     * String.valueOf(id), so this value finds the fragment to hide on the next switch. -1 means
     * nothing has been shown yet.
     */
    private int mLastCheckedId;


    public static boolean isProjection = false;


    /**
     * Holds every Rx subscription started here, including the nested download chains, so that
     * onDestroy can cancel all of them at once.
     */
    private CompositeDisposable mDisposables;

    /**
     * greenDAO access to the template table, taken from the App session in onCreate before
     * getTemplateSources reads it.
     */
    private TemplateDao templateDao;

    /**
     * Setup order matters: views are bound before the listener is attached, and the listener is
     * attached before a radio button is checked, so that the first setChecked call already creates
     * and shows the first fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        SharedPreferenceUtil.putBooleanToDefault(KEY_APP_QUIT, false);
        mDisposables = new CompositeDisposable();

        templateDao = App.getInstance().getDaoSession().getTemplateDao();


        // These four calls only start asynchronous requests or a one-time database fill, so
        // onCreate does not wait for the network.
        updateFirmware();
        updateApplication();
        // 加载资源
        getTemplateSources();
        updateHelp();


        // Switches tabs without replacing fragments: the previous tab is hidden, and the new one
        // is either shown again or created and added once. Each tab therefore keeps its state
        // between switches.
        mNavigationBar.setOnCheckedChangeListener((group, checkedId) -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Fragments are looked up by the checked button's id as a string. For example, the
            // design button's fragment is stored under String.valueOf(R.id.design).
            Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(checkedId));
            // On the first selection mLastCheckedId is -1, so there is nothing to hide.
            if (mLastCheckedId != -1) {
                Fragment lastFragment = fragmentManager.findFragmentByTag(String.valueOf(mLastCheckedId));
                if (lastFragment != null) {
                    fragmentTransaction.hide(lastFragment);
                }
            }
            if (fragment == null) {
                switch (checkedId) {
                    case R.id.projection:
                        fragment = new ProjectonFragment();
                        break;

                    case R.id.design:
                        fragment = new DesignFragment();
                        break;

                    case R.id.medias:
                        fragment = new MediasFragment();
                        break;

                    case R.id.devices:
                        fragment = new DeviceManagerFragment();
                        break;


                    case R.id.camera:
                        fragment = new ShareFragment();
                        break;

                    // An id outside the five tabs returns before committing, and mLastCheckedId
                    // keeps its old value.
                    default:
                        return;
                }
                // add and commit run in the same transaction as the hide above, so the old tab
                // disappears and the new one appears together.
                fragmentTransaction.add(R.id.content, fragment, String.valueOf(checkedId)).commit();
            } else {
                fragmentTransaction.show(fragment).commit();
            }
            mLastCheckedId = checkedId;
        });

        // On a fresh start the first child of the bar is checked, which runs the listener above
        // and creates its fragment.
        if (savedInstanceState == null) {
            mLastCheckedId = -1;
            ((RadioButton) mNavigationBar.getChildAt(0)).setChecked(true);
        } else {
            // Restores the saved checked id. If the bundle has no "checkId" key, getInt returns 0.
            mLastCheckedId = savedInstanceState.getInt("checkId");
            ((RadioButton) mNavigationBar.getChildAt(mLastCheckedId)).setChecked(true);
        }

        // Registers onBusEvent. onDestroy unregisters it, so the two calls must stay paired.
        EventBus.getDefault().register(this);

        // Starts the UDP service that fills UdpService.devices, which updateDevicesLabel counts.
        // onResume restarts the service if it has stopped.
        Intent intent = new Intent(this, UdpService.class);
        startService(intent);


        // Asks for external storage permissions after the UI is ready. The result is ignored.
        requrePermission();



    }

    /**
     * Runs on every return to the foreground. It restarts the UDP service if it is missing and
     * refreshes the device count, which may have changed while paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Restart the UDP service if it is no longer running
        boolean running = isServiceRunning(this,"com.dorvevex.f20ad.connect.UdpService");
        // The service is found by its full class name string, so that string must change if
        // UdpService is renamed or moved.
        if (!running){
            Log.d(TAG, "onResume: udp service closed");
            Intent intent = new Intent(this, UdpService.class);
            startService(intent);
        }else {
            Log.d(TAG, "onResume: udp service start");
        }

        updateDevicesLabel();
    }

    /**
     * 动态权限申请
     */
    void requrePermission(){
        // The subscription goes into mDisposables, so it is cancelled on destroy. The granted or
        // denied flag is not used.
        mDisposables.add(new RxPermissions(this)
                .request(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"
                )
                .subscribe(aBoolean -> {

                }));
    }

    /**
     * Opens the PDF viewer for the help document that downloadDocument stores, using a left slide
     * animation.
     */
    @OnClick(R.id.help)
    void doClick(View v){
        switch (v.getId()){
            case R.id.help:
                startActivity(new Intent(MainActivity.this,PdfActivity.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
        }
    }

    /**
     *
     * @param context
     * @param serviceName   服务的完整类名（包名+类名）
                */
    private boolean isServiceRunning(Context context,String serviceName) {
        // Scans at most 100 running services and does not stop early. It returns true if any
        // entry's class name equals serviceName.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> lists = activityManager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo info : lists) {
            if (serviceName.equals(info.service.getClassName())) {
                isRunning = true;
            }
        }
        return isRunning;
    }



    /**
     * Marks the app as quit, stops EventBus delivery and disposes all pending network and file
     * subscriptions, so no callback reaches this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferenceUtil.putBooleanToDefault(KEY_APP_QUIT, true);
        EventBus.getDefault().unregister(this);
        mDisposables.dispose();
    }

    /**
     * Stores the checked tab id under "checkId", the key that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt("checkId", mLastCheckedId);
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so the services and tab
        // state keep running.
        this.moveTaskToBack(true);
    }

    /**
     * Delivered on the main thread, so it can change the tab label directly. Only the two device
     * connection events lead to a recount.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(MessageWrap message) {
        String event = message.getEvent();
        if ("deviceconnected".equals(event) || "devicedisconnect".equals(event)) {
            updateDevicesLabel();
        }
    }

    /**
     * Counts devices whose killed flag is false. For example, three entries with one killed show
     * the count label with 2, while zero live devices show the plain label.
     */
    private void updateDevicesLabel() {
        int count = 0;
        for (Device device : UdpService.devices.values()) {
            if (!device.getKilled()) {
                count++;
            }
        }
        mDevices.setText(count == 0 ? getString(R.string.all_devices) : getString(R.string.all_devices_with_count, count));
    }


    /**
     * Inserts seven built-in templates only when the table is completely empty, so existing rows,
     * including downloaded ones, are never overwritten on later launches.
     */
    private void getTemplateSources(){
        // loadAll().size() reads every row just to test for emptiness. A table with any rows skips
        // all the inserts.
        if (templateDao.loadAll().size() == 0){
            Template local_0 = new Template("local_0","自定义文字","Custom text","ic_drawtext","",0,0,1, "PaintsActivity",0,"", 0);
            templateDao.insert(local_0 );

            Template local_1 = new Template("local_1","文字球","Text Ball","thumbnail.jpg","html/textball",1,20,1, "spinwordball.html",18,"", 0);
            templateDao.insert(local_1 );

            Template local_2 = new Template("local_2","3D Box","3D Box","thumbnail.jpg","html/3dbox",1,20,1, "index.html",10,"", 0);
            templateDao.insert(local_2 );

            Template local_3 = new Template("local_3","文字切换效果","Text Transition","thumbnail.jpg","html/texttransition",1,20,1, "index.html",10,"", 0);
            templateDao.insert(local_3 );

            Template local_4 = new Template("local_4","跑马灯","Horse race lamp","thumbnail.jpg","html/scrolltoword",1,20,1, "index.html",10,"", 0);
            templateDao.insert(local_4 );

            Template local_5 = new Template("local_5","3D旋转木马","3D Carousel","thumbnail.jpg","html/3dcarousel",1,20,1, "index.html",10,"", 0);
            templateDao.insert(local_5 );

            Template local_6 = new Template("local_6","3D跑马灯","3D Horse race lamp","thumbnail.jpg","html/3dhrl",1,20,1, "index.html",10,"", 0);
            templateDao.insert(local_6 );


            templateDao.loadAll();

        }

    }

    /**
     * Resolves a zip entry name against base and compares canonical paths. It throws IOException
     * if the result is neither base itself nor inside it, for example for a name such as "../x".
     */
    private static File resolveEntry(File base, String name) throws IOException {
        File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The File.separator suffix stops a sibling such as "template_10" from passing the prefix
        // test for "template_1".
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry outside target dir: " + name);
        }
        return file;
    }

    /**
     * Downloads a template zip over a blocking OkHttp call, so it must not run on the main thread.
     * It unpacks the zip under the app's external files directory and then inserts or updates the
     * matching Template row.
     */
    private void downloadTemplate(TemplateSource source,Long id) throws IOException {
        String dir = "template" + File.separator +"template_" + source.id;
        // execute() blocks until the response headers arrive. A non-success status throws before
        // anything is written.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(source.path).build()).execute();
        if (!response.isSuccessful()){
            Log.e(TAG, "downloadTemplate: " + response.message() );
            throw new IOException("Unexpected code" + response);
        }
        InputStream is = response.body().byteStream();
        ZipInputStream zin = new ZipInputStream( new BufferedInputStream(is));

        // The target folder is template/template_<id> inside the app-specific external files
        // directory, and it is created if absent.
        File targetFile = new File(this.getExternalFilesDir(null).getPath(),dir);
        if (!targetFile.exists()){
            targetFile.mkdirs();
        }
        byte[] buffer = new byte[8192];
        ZipEntry ze = null;
        while((ze = zin.getNextEntry())!=null) {
            // Entries whose names contain the macOS resource-fork folder are skipped, so they are
            // never written.
            if (ze.getName().contains("__MACOSX") || ze.getName().contains("__macosx")){
                // skip macOS metadata entries
            }else if(ze.isDirectory()){
                File dirTemp = resolveEntry(targetFile, ze.getName());
                dirTemp.mkdirs();
            }else {
                // An existing file with the same name is deleted first, so each download replaces
                // earlier contents.
                File fileTemp = resolveEntry(targetFile, ze.getName());
                if (fileTemp.exists()){
                    fileTemp.delete();
                }
                OutputStream output = new FileOutputStream(fileTemp);
                int length;
                while((length = zin.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                output.flush();
                output.close();
            }
        }
        zin.close();
        // If the unpacked folder holds a single entry, the stored path points into it. For
        // example, a lone "textball" folder gives template/template_5/textball. Otherwise the
        // template folder itself is stored.
        String path = "";
        String[] names = targetFile.list();
        if (names.length == 1){
            path = dir + File.separator + names[0];
        }else {
            path = dir;
        }
        try{
            // The row id is "yun_" plus the source id. Its frames field is frames divided by
            // duration, so 200 frames over 10 gives 20. Any exception while building or saving the
            // row is swallowed.
            Template local = new Template("yun_"+source.id, source.name, source.name_en,"thumbnail.jpg", path, 2, source.frames / source.duration, source.version, source.gateway, source.duration, source.description, 0);
            // A negative id means insert a new row. Otherwise the given id selects the existing
            // row to update.
            if (id < 0) {
                templateDao.insert(local);
            }else {
                local.setId(id);
                templateDao.update(local);
            }
        }catch (Exception e){

        }

    }



    /**
     * Asks the package API for firmware packages and compares each one with the local row of the
     * same type. A package is downloaded only if no row exists or the local version is lower.
     */
    public void updateFirmware(){
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The JSON body is built with String.format, giving {"type":1,"platform":1}.
        RequestBody requestBody = RequestBody.create(JSON, String.format("{\"type\":%1$d,\"platform\":%2$d}", 1, 1));

        PackageLocalDao packageLocalDao = App.getInstance().getDaoSession().getPackageLocalDao();
        mDisposables.add(ApiGenerator.getPackageApi().retrieveFirmwareNew(requestBody)
                .compose(Transformer.switchSchedulersAndCheckStatus())
                .doOnError(throwable -> {
                    Log.e("devlog", "updateFirmware: " + throwable.getMessage());
                }).subscribe(packageInfos -> {
                    for (PackageInfo packageInfo : packageInfos){
                        Log.d("devlog", "updateFirmware: " + packageInfo.path);
                        // unique() expects at most one local row per platform 1 and type.
                        // downloadFirmware keeps that true by using the type as the row key.
                        PackageLocal localPackage = packageLocalDao.queryBuilder().where(
                                PackageLocalDao.Properties.PlatformId.eq(1),
                                PackageLocalDao.Properties.Type.eq(packageInfo.type)
                        ).build().unique();
                        // No local row means the firmware was never stored, so it is downloaded.
                        if (localPackage==null){
                            downloadFirmware(App.getInstance().getServerUrl("https://www.vendor.example/") + packageInfo.path, packageInfo);
                        }else {
                            int v1 = localPackage.getVersion();
                            int v2 = packageInfo.version;
                            // For example, local 3 and remote 5 deletes the old row and downloads
                            // again, while equal versions skip the download. The row is deleted
                            // before downloadFirmware inserts it again under the same key.
                            if (v1 < v2){
                                packageLocalDao.deleteByKey(localPackage.getId());
                                downloadFirmware(App.getInstance().getServerUrl("https://www.vendor.example/") + packageInfo.path, packageInfo);
                            }
                        }

                    }
        }, new ErrorConsumer()));

    }
    /**
     * Downloads one firmware package to <packageDir>/<type>.pov in two chained Rx steps. The first
     * fetches the response body, and the second copies it to disk and records it in the database.
     */
    public void downloadFirmware(String path, PackageInfo info) throws IOException {
        File newPackage = new File(App.getInstance().getPackageDir(), info.type + ".pov");
        // The old file is deleted as soon as this is called, before the download succeeds, so a
        // failed download leaves no file of that type.
        if (newPackage.exists()) {
            newPackage.delete();
        }


        // The HTTP call runs inside fromCallable on the schedulers chosen by Transformer. A
        // non-success status becomes an IOException that reaches doOnError.
        mDisposables.add(Observable.fromCallable(() -> {
            Response response = new OkHttpClient.Builder()
                    .build()
                    .newCall(new Request.Builder().url(path).build())
                    .execute();
            if (!response.isSuccessful()) {
                Log.e(TAG, "downloadFirmware: " + response);
                throw new IOException("Unexpected code" + response);
            }
            return response.body();
        }).compose(Transformer.switchSchedulers()).doOnError(throwable -> {
            Log.e(TAG, "downloadFirmware: " + throwable.getMessage());
        }).subscribe(body -> {
            // The second step copies the body in 4 KB chunks and then inserts the PackageLocal
            // row. Errors here are only logged, and a new Object is returned either way.
            mDisposables.add(Observable.fromCallable(() -> {
                InputStream is = body.byteStream();
                try {

                    OutputStream output = new FileOutputStream(newPackage.getAbsolutePath());
                    byte data[] = new byte[4096];
                    int count;
                    while ((count = is.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    PackageLocalDao packageLocalDao = App.getInstance().getDaoSession().getPackageLocalDao();
                    PackageLocal local = new PackageLocal(info.platform_id,info.name,info.packagename,info.type,info.version,newPackage.getAbsolutePath(),info.description);
                    // The primary key is the package type, so each firmware type has at most one
                    // row, and updateFirmware's deleteByKey before a new download avoids a
                    // duplicate-key insert.
                    local.setId((long)info.type);
                    packageLocalDao.insert(local);
                } catch (Exception e) {
                    Log.e("devlog", "downloadFirmware: " + e.getMessage() );
                }
                return new Object();
            }).compose(Transformer.switchSchedulers()).subscribe(v -> {
            }));
        }));
    }



    /**
     * Compares the help document version stored in preferences, which is 0 when never set, with
     * the server's version, and calls downloadDocument only when the server's is higher.
     */
    private void updateHelp() {
        int version = SharedPreferenceUtil.getInt("com.dorvevex.f20ad", "document_version", 0);
        Log.d(TAG, "updateHelp: " + version);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, String.format("{\"platform\":%1$d,\"packagename\":\"%2$s\"}",2,"com.dorvevex.f20ad"));
        mDisposables.add(ApiGenerator.getMediaApiNew().retrieveHelp(requestBody)
                .compose(Transformer.switchSchedulersAndCheckStatus())
                .doOnError(throwable -> {
                    Log.e("devlog", "updateHelp: " + throwable.getMessage());
                }).subscribe(info -> {
                    Log.d("devlog", "" + info.path);
                    Log.d(TAG, "updateHelp: " + version + "  " + info.version);
                    // For example, stored 0 and remote 1 triggers a download, while stored 2 and
                    // remote 2 does nothing.
                    if (version < info.version) {
                        Log.d(TAG, "updateHelp: download");
                        downloadDocument(info.path, info.version);
                    }
                }, new ErrorConsumer()));
    }



    /**
     * Downloads the help PDF to <packageDir>/help.pdf with the same two-step Rx chain as
     * downloadFirmware. Any existing file is deleted first.
     */
    public void downloadDocument(String path, int version) throws IOException {
        File helpFile = new File(App.getInstance().getPackageDir(), "help.pdf");
        if (helpFile.exists()) {
            helpFile.delete();
        }


        mDisposables.add(Observable.fromCallable(() -> {
            Response response = new OkHttpClient.Builder()
                    .build()
                    .newCall(new Request.Builder().url(path).build())
                    .execute();
            if (!response.isSuccessful()) {
                Log.e(TAG, "downloadDocument: " + response);
                throw new IOException("Unexpected code" + response);
            }
            return response.body();
        }).compose(Transformer.switchSchedulers()).doOnError(throwable -> {
            Log.e(TAG, "downloadDocument: " + throwable.getMessage());
        }).subscribe(body -> {
            mDisposables.add(Observable.fromCallable(() -> {
                InputStream is = body.byteStream();
                try {

                    OutputStream output = new FileOutputStream(helpFile.getAbsolutePath());
                    byte data[] = new byte[4096];
                    int count;
                    while ((count = is.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    Log.d(TAG, "downloadDocument: 下载完成");
                    // The new version is saved only after the copy loop finishes without an
                    // exception. A failed download leaves the old number, so updateHelp tries
                    // again on the next launch.
                    SharedPreferenceUtil.putInt("com.dorvevex.f20ad", "document_version", version);
                } catch (Exception e) {
                    Log.e("devlog", "downloadFirmware: " + e.getMessage() );
                }
                return new Object();
            }).compose(Transformer.switchSchedulers()).subscribe(v -> {
            }));
        }));
    }



    /**
     * Turns the built-in version string into a number by removing its dots and compares it with
     * the server's app version. A higher server version shows a dialog that cannot be dismissed
     * without the update button.
     */
    private void updateApplication(){
        String v = "2.0.3.7";
        int currentVersion = Integer.parseInt(v.replace(".",""));

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, String.format("{\"platform\":%1$d,\"packagename\":\"%2$s\"}", 4, "com.dorvevex.f20ad"));
        mDisposables.add(ApiGenerator.getPackageApi().retrieveApp(requestBody)
                .compose(Transformer.switchSchedulersAndCheckStatus())
                .doOnError(throwable -> {
                    Log.e("devlog", "updateApplication: " + throwable.getMessage());
                }).subscribe(appInfo -> {
                    // The dialog appears only for a strictly greater server version, so an equal
                    // version shows nothing.
                    if (currentVersion<appInfo.version) {
                        new MaterialDialog.Builder(MainActivity.this)
                                .title(getResources().getString(R.string.app_update_title))
                                .content(appInfo.description)
                                .cancelable(false)
                                .positiveText(getResources().getString(R.string.app_update_button))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        try {
                                            // The server base URL plus the package's relative path
                                            // gives the full APK address.
                                            downloadApplication(App.getInstance().getServerUrl("https://www.vendor.example/") + appInfo.path);
                                        }catch (IOException e){
                                            e.printStackTrace();
                                            UIUtil.showToastForLong(e.getMessage());
                                        }
                                    }
                                })
                                .show();
                    }
        }, new ErrorConsumer()));
    }

    /**
     * Downloads the APK into <packageDir>/app.apk while a 0–100 progress dialog follows the bytes
     * read. After the copy it stores the path in apk_path and starts installation through
     * installApkO.
     */
    final void downloadApplication(String path) throws IOException {
        UIUtil.showToast("下载:" + path);

        // A determinate dialog with a maximum of 100, so setProgress takes a percentage.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.app_progress_title))
                .content("")
                .contentGravity(GravityEnum.CENTER)
                .progress(false, 100, true)
                .show();
        dialog.setProgress(0);


        // The listener may be called off the main thread, so the dialog is updated through
        // runOnUiThread.
        ProgressResponseBody.ProgressListener progressListener = (bytesRead, contentLength, done) -> runOnUiThread(() -> {
            // For example, 512 of 2048 bytes gives 512*100/2048 = 25.
            int curProgress = (int)((float)bytesRead*100 / contentLength);
            dialog.setProgress(curProgress);
        });

        File apk = new File(App.getInstance().getPackageDir(), "app.apk");
        if (apk.exists()) {
            apk.delete();
        }

        mDisposables.add(Observable.fromCallable(()->{
            Response response = new OkHttpClient.Builder()
                    .addNetworkInterceptor(chain -> {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), progressListener, 0))
                                .build();

                    })
                    .build()
                    .newCall(new Request.Builder().url(path).build())
                    .execute();

            if (!response.isSuccessful()) {
                UIUtil.showToastForLong(response.message());
                throw new IOException("Unexpected code" + response);
            }
            return response.body();
        }).compose(Transformer.switchSchedulers()).doOnError(throwable -> {
            Log.e(TAG, "downloadApplication: " + throwable.getMessage());
        }).subscribe(body -> {

            mDisposables.add(Observable.fromCallable(() -> {
                Log.d("devlog", "downloadApplication: 下载apk");
                InputStream is = body.byteStream();

                try {
                    OutputStream output = new FileOutputStream(apk.getAbsolutePath());
                    byte data[] = new byte[4096];
                    int count;
                    while ((count = is.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                }catch (Exception e){
                    UIUtil.showToastForLong(e.getMessage());
                    Log.e("devlog", "downloadFirmware: " + e.getMessage() );
                }
                // The dialog is dismissed and apk_path is set even when the copy throws, because
                // the catch only shows a toast and logs. True is then returned.
                dialog.dismiss();
                apk_path = apk.getAbsolutePath();
                return true;
            }).compose(Transformer.switchSchedulers()).doOnError(throwable -> {
                dialog.dismiss();
                UIUtil.showToastForLong(throwable.getMessage());
            }).subscribe(b -> {
                if (b){
                    UIUtil.showToastForLong(R.string.download_success);
                    // Uses the field set inside the callable. The same field is read later by
                    // onActivityResult after the settings round trip.
                    installApkO(MainActivity.this, apk_path);
                }
            }));
        },new ErrorConsumer()));


    }

    /**
     * Path of the last downloaded APK. It is set by downloadApplication and read when installation
     * resumes in onActivityResult.
     */
    String apk_path;

    /**
     * On Android 8.0 and later, installs directly only if this app may request package installs.
     * Otherwise it asks the user to open the matching settings page. Older versions install
     * straight away.
     */
    private void installApkO(Context context, String path) {
        Log.d("devlog", "installApkO: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // canRequestPackageInstalls reports whether the unknown-sources permission is already
            // granted for this app.
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b){
                Log.d("devlog", "8.0手机已经拥有安装未知来源应用的权限，直接安装！");
                installApk(context,path);
            }else {
                Log.d("devlog", "installApkO: 获取未知来源");
                new MaterialDialog.Builder(this)
                        .title("权限获取")
                        .content("安装应用需要打开安装未知来源应用权限，请去设置中开启权限")
                        .positiveText("确定")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Uri packageUri = Uri.parse("package:"+"com.dorvevex.f20ad");
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                                // Request code 10086 is the value onActivityResult checks to retry
                                // the install when the user comes back from settings.
                                startActivityForResult(intent,10086);
                            }
                        })
                        .show();

            }
        }else {
            installApk(context,path);
        }
    }

    /**
     * Static, so it needs a Context to start the installer. FLAG_ACTIVITY_NEW_TASK lets that
     * Context be something other than an Activity. Any exception, such as a path outside the
     * FileProvider's configured paths, is caught and shown as a toast.
     */
    public static void installApk(Context context, String path) {
        Log.d("devlog", "installApk: ");
        try {
            File mAppFile = new File(path);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Android 7.0+ needs a FileProvider content URI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(context, "com.dorvevex.f20ad.fileprovider", mAppFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(mAppFile), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, "installApk: " + e.getMessage());
            UIUtil.showToast("文件解析失败" + e.getMessage());
        }
    }

    /**
     * Handles the return from the unknown-sources settings page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Retries installApk whatever the resultCode is. If permission is still missing, the
            // system installer handles the refusal.
            case 10086:
                installApk(this, apk_path);
                break;
        }
    }
}
