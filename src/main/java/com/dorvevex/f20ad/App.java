package com.dorvevex.f20ad;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dorvevex.f20ad.model.DaoMaster;
import com.dorvevex.f20ad.model.DaoSession;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import io.reactivex.plugins.RxJavaPlugins;
import timber.log.Timber;

/**
 * The application: owns the database session, the media folders and the state shared by the
 * screens and the send threads.
 */
public class App extends Application {

    private static App instance;

    // Set while a file goes to the devices; screens refuse new work meanwhile.
    public static volatile boolean isSendFile = false;
    // Set to stop the clip and send threads.
    public static volatile boolean isCancelSend = false;
    // Set once audio.wav has been written; the send threads wait for it.
    public static volatile boolean isAudioExtractFinish = false;

    // Cloud session token, replaced from each cloud response.
    public static String token;
    // The cloud server's RSA public key (Base64 X.509), read from the default prefs' "public_key".
    public static String publicKey;

    private DaoSession mDaoSession;
    // Follows the "public_key" setting when it changes (the prefs hold their listeners weakly).
    private final SharedPreferences.OnSharedPreferenceChangeListener mPublicKeyListener =
            (prefs, key) -> publicKey = prefs.getString("public_key", null);

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Timber.plant(new Timber.DebugTree());
        // Work disposed while it blocks (a device link killed mid-read) ends in an error nobody
        // receives: it is logged instead of ending the app.
        RxJavaPlugins.setErrorHandler(Timber::e);

        publicKey = PreferenceManager.getDefaultSharedPreferences(this).getString("public_key", null);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(mPublicKeyListener);
        mDaoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "f20ad.db").getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public File getMediasFolder() {
        return getExternalFilesDir("medias");
    }

    public File getAudioFolder() {
        return getExternalFilesDir("audio");
    }

    public File getPackageDir() {
        return getExternalFilesDir("package");
    }

    /**
     * Diameter in pixels of the fan circle drawn by the editors: 0.618 of the shorter screen side.
     */
    public double getCircleDiam() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels) * 0.618;
    }

    /**
     * An id made on first use and kept in the default prefs, sent to the cloud as the device id.
     */
    public String getUUID() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public boolean isChinese() {
        return Locale.getDefault().getLanguage().equals("zh");
    }

    /**
     * Replaces the scheme and host of address with the "server" setting when it is set, e.g.
     * "https://video.example/api/app/" with "http://127.0.0.1:8080" gives
     * "http://127.0.0.1:8080/api/app/".
     */
    public String getServerUrl(String address) {
        String server = PreferenceManager.getDefaultSharedPreferences(this).getString("server", "");
        return server.isEmpty() ? address : server + address.replaceFirst("^\\w+://[^/]+", "");
    }

    /**
     * True, with a toast, while a file is being sent.
     */
    public static boolean checkSendFile() {
        if (isSendFile) {
            Toast.makeText(instance, R.string.app_toast_sending_file, Toast.LENGTH_SHORT).show();
        }
        return isSendFile;
    }
}
