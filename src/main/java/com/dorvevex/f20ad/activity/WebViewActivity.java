package com.dorvevex.f20ad.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.model.Template;
import com.dorvevex.f20ad.utilities.UIUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Shows an HTML template (type 1 from the assets, type 2 from the external files folder). On
 * confirm it records fps x duration frames of the page, one every 1/fps s, as PNG files
 * tempimage/1.bin .. N.bin under the medias folder, and returns RESULT_OK with "frames" = N, as
 * PaintsActivity does for its single frame.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * The devices' frame size; larger pages are recorded scaled down to it.
     */
    private static final int FRAME_SIZE = 672;
    /**
     * The extra the caller puts the Template under.
     */
    private static final String EXTRA_TEMPLATE = "com.dorvevex.f20ad.extra.TEMPLATE";

    private WebView mWebView;
    private View mFrame;
    private TextView mProgress;
    private Button mCapture;
    private Template template;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mWebView = findViewById(R.id.web_view);
        mFrame = findViewById(R.id.web_frame);
        mProgress = findViewById(R.id.capture_progress);
        mCapture = findViewById(R.id.capture);

        template = getIntent().getParcelableExtra(EXTRA_TEMPLATE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        // Transparent where the page draws nothing, so the material shows through the template.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebViewClient(new WebViewClient());
        if (template.getType() == 1) {
            mWebView.loadUrl("file:///android_asset/" + template.getDirectory() + "/" + template.getUrl());
        } else {
            File page = new File(new File(getExternalFilesDir(null), template.getDirectory()), template.getUrl());
            mWebView.loadUrl(Uri.fromFile(page).toString());
        }

        mCapture.setOnClickListener(v -> capture());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDisposables.dispose();
        mWebView.destroy();
    }

    /**
     * Frames are drawn on the main thread at the template's rate and written on io threads.
     */
    private void capture() {
        mCapture.setEnabled(false);
        int frames = template.getFps() * template.getDuration();
        File folder = new File(App.getInstance().getMediasFolder(), "tempimage");
        folder.mkdirs();
        float scale = Math.min(1f, (float) FRAME_SIZE / mFrame.getWidth());
        int width = Math.round(mFrame.getWidth() * scale);
        int height = Math.round(mFrame.getHeight() * scale);
        mDisposables.add(Observable.interval(0, 1000 / Math.max(1, template.getFps()), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .take(frames)
                .map(index -> {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.scale(scale, scale);
                    mFrame.draw(canvas);
                    mProgress.setText(getString(R.string.webview_capturing, index + 1, frames));
                    return new Pair<>(index + 1, bitmap);
                })
                .flatMap(frame -> Observable.fromCallable(() -> {
                    try (FileOutputStream out = new FileOutputStream(new File(folder, frame.first + ".bin"))) {
                        frame.second.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    frame.second.recycle();
                    return frame.first;
                }).subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(index -> {
                }, e -> {
                    Timber.e(e);
                    UIUtil.showToast(R.string.webview_capture_failed);
                    mCapture.setEnabled(true);
                }, () -> {
                    setResult(RESULT_OK, new Intent().putExtra("frames", frames));
                    finish();
                }));
    }
}
