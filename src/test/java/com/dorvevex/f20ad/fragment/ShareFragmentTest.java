/*
 * Robolectric test of the camera tab from start to end. It registers one back camera on the shadow
 * CameraManager, opens the camera screen from the shoot button, and hands its preview the surface
 * the system would. Once Camera2Tools has a session on camera "0", a JPEG set in
 * ImageSourceShadows.content becomes the captured photo. A tap on the shutter shows the photo, and
 * confirm hides it again and records an insert into the MediaStore images table.
 */
package com.dorvevex.f20ad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvevex.f20ad.R;
import com.dorvevex.f20ad.StandIns;
import com.dorvevex.f20ad.activity.CameraActivity;
import com.dorvevex.f20ad.activity.MainActivity;
import com.dorvevex.f20ad.camera.ImageSourceShadows;
import com.dorvevex.f20ad.camera.camera2.Camera2Tools;
import com.dorvevex.f20ad.connect.RecordService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The camera tab: shoot opens the camera screen, which opens the camera the system has; a tap
 * takes a photo, and confirm puts it into the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ImageSourceShadows.Planes.class, ImageSourceShadows.Capture.class})
public class ShareFragmentTest {
    // Root directory that the server started by standIns serves from.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final StandIns standIns = new StandIns();

    @Test
    public void aPhotoTakenFromTheCameraTabGoesToTheGalleryOnConfirm() throws Exception {
        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowBack = Shadow.extract(back);
        // Back-facing with a 90-degree sensor, so the 640 x 480 sensor sizes are portrait on
        // screen.
        shadowBack.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowBack.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // 0x21 and 0x22 are the internal formats of JPEG and of the preview and video surfaces.
        shadowBack.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(
                new StreamConfiguration[]{new StreamConfiguration(0x21, 640, 480, false), new StreamConfiguration(0x22, 640, 480, false)},
                new StreamConfigurationDuration[]{new StreamConfigurationDuration(0x21, 640, 480, 33333333L), new StreamConfigurationDuration(0x22, 640, 480, 33333333L)},
                new StreamConfigurationDuration[0], null, null, null, null, null, null, null, null, null, null, null, null, null, null, false));
        // Registered under id "0", the id the opened camera must have, with one 640 x 480 size per
        // format, each at a minimum frame duration of 33333333 ns, about 30 fps.
        shadowOf(cameras).addCamera("0", back);

        standIns.server(folder.getRoot());
        standIns.bindable(RecordService.class);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        // Switches to the camera tab and idles so its fragment is shown before shoot is clicked.
        main.findViewById(R.id.camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.shoot).performClick();
        // Shoot starts CameraActivity with a plain start, not for a result.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        TextureView preview = camera.get().findViewById(R.id.textureView);
        // The system gives the preview its surface; the camera opens and previews on it.
        SurfaceTexture texture = new SurfaceTexture(false);
        preview.setSurfaceTexture(texture);
        // The listener is called by hand with 480 x 640, which is 640 x 480 turned on its side.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 480, 640);
        Camera2Tools tools = Camera2Tools.getInstance();
        // Polls the singleton's private session field until the camera has opened and configured
        // its preview session.
        assertTrue(standIns.runUntil(() -> ReflectionHelpers.getField(tools, "mSession") != null, 10));
        assertEquals("0", ReflectionHelpers.<CameraDevice>getField(tools, "mCameraDevice").getId());

        // The sensor's photo, and a tap on the shutter.
        BufferedImage photo = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(photo, "jpg", jpeg);
        // Must be set before the tap, because the capture reads its bytes from here; the image is
        // 64 x 48, encoded as JPEG by ImageIO.
        ImageSourceShadows.content = jpeg.toByteArray();
        ViewGroup captureLayout = camera.get().findViewById(R.id.capture_layout);
        // Its children: shutter, return, cancel, confirm.
        View shutter = captureLayout.getChildAt(0);
        // The shutter is driven with raw touch events: down, then up 100 ms later at the same
        // point, which makes a short tap.
        long now = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        ImageView shown = camera.get().findViewById(R.id.image_photo);
        assertTrue(standIns.runUntil(() -> shown.getVisibility() == View.VISIBLE, 10));
        // The decoded photo's width of 64 shows that these very bytes were captured.
        assertEquals(64, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        // Confirm, the fourth child, is visible only once a photo is shown.
        View confirm = captureLayout.getChildAt(3);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();

        ContentResolver resolver = camera.get().getContentResolver();
        // The shadow resolver records inserts without storing anything, so the test checks the
        // insert that was made.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(resolver).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        // Saved photos are named with a "pic_" prefix.
        assertTrue(inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("pic_"));
        // Confirming also hides the photo.
        assertEquals(View.INVISIBLE, shown.getVisibility());
        // The camera screen is destroyed first, then the main screen.
        camera.pause().stop().destroy();
        app.pause().stop().destroy();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

}
