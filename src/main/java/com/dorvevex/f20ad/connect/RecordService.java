/*
 * Runs as a foreground service that mirrors the screen through a MediaProjection into an
 * ImageReader and polls it on a background HandlerThread. Each frame is fitted into a 672×672
 * black square. When the device's content type is 3 the frame is also passed through a JpgBinTool.
 * The result is posted on EventBus as "updateimage", compressed to JPEG and sent to the current
 * Device. The projection, display, reader and running flag are static, so they are shared by every
 * instance. setDevice must come before startRecord, because startRecord refuses to run without a
 * live device; onStartCommand stores the projection and then tries startRecord.
 */
package com.dorvevex.f20ad.connect;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

//截屏service
public class RecordService extends Service {
    /**
     * Static, so the projection, display, reader and running flag persist across service
     * instances; running is read both by start/stopRecord and by the capture loop.
     */
    private static MediaProjection mediaProjection;
    private static VirtualDisplay virtualDisplay;
    private static ImageReader imageReader;
    private static boolean running;
    private int width;
    private int height;
    private int dpi;
    DisplayMetrics dm;
    private NotificationManager notificationManager;
    /**
     * The same number is used as the notification id and, as a string, as the channel id.
     */
    private final int NotificationId = 23331;
    private Handler handler;
    private HandlerThread handlerThread;
    private Device device;
    /**
     * Cached transcoder; null means the next frame builds a new one from the device's transcoding
     * settings.
     */
    JpgBinTool jpgBinTool =null;
    /**
     * handleBitmap treats every value other than 0 as aspect-ratio mode.
     */
    private int showMode = 0; //0 = 强缩放 1= 保持宽高比
    /**
     * Synchronized with getScreenCapture, so a device switch never lands in the middle of a frame.
     * Clearing jpgBinTool makes the next frame rebuild it with this device's parameters.
     */
    public synchronized void setDevice(Device device) {
        this.device = device;
        jpgBinTool = null;
    }
    public Device getDevice(){
        return device;
    }
    public RecordService() {
        // The capture size defaults to the app's display metrics; setSize replaces only width and
        // height, and dpi keeps this value.
        dm = App.getInstance().getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        dpi = dm.densityDpi;
    }
    /**
     * Only takes effect on the next startRecord, since the reader and virtual display are sized
     * there.
     */
    public void setSize(Point point){
        width = point.x;
        height = point.y;
    }
    public void setShowMode(int mode){
        this.showMode = mode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the process was killed brings no intent, and so no projection grant.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        //处理前台服务
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(this, String.valueOf(NotificationId))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.screen_record))
                .setContentText(getString(R.string.app_name)+getString(R.string.screen_recording))
                .build();
        // On Android O and later the channel must exist before startForeground, or the
        // notification is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(String.valueOf(NotificationId), "通道说明", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        startForeground(NotificationId, notification);
        //处理录屏权限
        int resultCode = intent.getIntExtra("resultCode", -1);
        Intent resultData = intent.getParcelableExtra("data");
        // Replaces whatever projection the static field held.
        mediaProjection = ((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE)).getMediaProjection(resultCode, resultData);
        // If no live device is set yet, or capture is already running, startRecord returns false
        // and the projection stays stored for a later call.
        startRecord();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRecord();
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        RecordService.mediaProjection = mediaProjection;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Returns false with no side effects unless a projection exists, capture is idle and the
     * device is set and not killed.
     */
    public boolean startRecord() {
        if (mediaProjection == null || running || device==null ||device.killed) {
            return false;
        }
        initReader();
        createVirtualDisplay();
        // An existing transcoder is remolded to 672×672, the size handleBitmap always produces.
        if(jpgBinTool !=null){
            jpgBinTool.takeMold(672,672);
        }
        // Set before the runnable is posted so the loop's first check passes.
        running = true;
        device.projectionStart();
        // Each start makes a new thread; the loop compares itself with this field, so only the
        // newest thread keeps looping.
        handlerThread = new HandlerThread("screencapture");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(runnable);
        return true;
    }

    /**
     * Returns false if not running or no device. Otherwise it tells the device, ends the loop and
     * releases the display and projection. A new projection is then needed before startRecord can
     * succeed.
     */
    public boolean stopRecord() {
        if (!running || device ==null) {
            return false;
        }
        device.projectionStop();
        handler.removeCallbacks(null);
        handlerThread.quit();
        // Clearing the flag is what ends the capture loop, after the frame it is on.
        running = false;
        virtualDisplay.release();
        mediaProjection.stop();
        mediaProjection = null;
        virtualDisplay= null;
        //服务停止后，取消前台通知
        if (notificationManager != null) {
            notificationManager.cancel(NotificationId);
        }
        return true;
    }
    /**
     * RGBA_8888 matches the byte layout that copyPixelsFromBuffer expects for an ARGB_8888 bitmap.
     * The reader holds at most 2 images, so each acquired image must be closed.
     */
    private void initReader() {
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
    }
    private void createVirtualDisplay() {
        // Android 14 refuses a capture by an app targeting it until a callback is registered.
        mediaProjection.registerCallback(new MediaProjection.Callback() {}, null);
        // AUTO_MIRROR makes the virtual display show the default display's content on the reader's
        // surface.
        virtualDisplay = mediaProjection.createVirtualDisplay("RecordScreen", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);

    }
    private synchronized void getScreenCapture() {
        // Takes the newest frame and drops older ones; null when no new frame has arrived, and
        // then the call does nothing.
        Image image = imageReader.acquireLatestImage();
        if (image != null) {
            int w = image.getWidth();
            int h = image.getHeight();
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Example: w 1080, pixelStride 4, rowStride 4352 gives 32 padding bytes. That is 8
            // extra pixels, so the bitmap is 1088 wide and the padding columns are scaled along
            // with the image.
            int rowPadding = rowStride - pixelStride * w;
            Bitmap bmp = Bitmap.createBitmap(w + rowPadding / pixelStride, h, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buffer);
            bmp = handleBitmap(bmp);
            // The transcoder is built once and reused, since every later frame has the same
            // 672×672 size.
            if(device !=null && device.deviceParameter.getContent_type() == 3 && jpgBinTool == null){
                jpgBinTool = new JpgBinTool(//设置转码器，之后长度相同直接转码
                        device.getTranscoding().getLedNum(),
                        device.getTranscoding().getRows(),
                        device.getTranscoding().getDirection(),
                        1,
                        device.getTranscoding().getAdjustData(),
                        device.getTranscoding().getRatioData(),
                        device.getTranscoding().getDeliveryTimes(),
                        device.getTranscoding().getLightBarNum(),
                        device.getTranscoding().getQuality()
                );
                jpgBinTool.takeMold(bmp.getWidth(),bmp.getHeight());//转码器生成新的模具，转码结果是输入图片的大小
            }else if (device == null || device.deviceParameter.getContent_type() != 3) {
                jpgBinTool = null;
            }
            if(jpgBinTool !=null){
                bmp = jpgBinTool.toBitmap(bmp);
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            // A separate copy is posted because bmp is recycled a few lines below.
            postMessage("updateimage", 0, null, bmp.copy(Bitmap.Config.ARGB_8888, false));
            byte[] bytes = stream.toByteArray();
            try {
                stream.flush();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bmp.recycle();
            // Closing returns the image to the reader; with only 2 slots, unclosed images would
            // stop new frames.
            image.close();
            // The JPEG is sent only while the device reports projection on; the preview event is
            // posted either way.
            if(device!=null && !device.killed && device.getProjectionState()){
                Log.d("wyt123", "getScreenCapture: "+ (bytes.length/1024));
                device.projectionData(bytes);
            }
        }
    }
    /**
     * Mode 0 fits the diagonal to 672. For 1080×2400 the diagonal is about 2631.8 and zoom about
     * 0.2553, giving 275×612 at offsets 197,29. The other mode sets the short side to 672:
     * 1080×2400 becomes 672×1493 with offset_h -411, so the canvas crops top and bottom.
     */
    private Bitmap handleBitmap(Bitmap bitmap){
        int bit_w = bitmap.getWidth();
        int bit_h = bitmap.getHeight();
        int w,h;
        if(showMode == 0){//强制缩放
            double zoom  =672 / Math.sqrt(bit_w * bit_w + bit_h * bit_h);
            w =(int) ((double) bit_w * zoom);
            h = (int) ((double)bit_h * zoom);
        }else {//保持宽高比
            if(bit_w<bit_h ){ //竖屏，以宽度为基准
                h = (bit_h * 672)/bit_w;
                w = 672;
            }else { //以高度为基准
                w = (bit_w * 672)/bit_h;
                h = 672;
            }
        }
        int offset_w = (672 - w)/2 -1;
        int offset_h = (672 - h)/2 -1;
        //声明一个空白672*672的画布，画布的背景使用黑色填充
        Bitmap ret_bitmap = Bitmap.createBitmap(672,672, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret_bitmap);
        canvas.drawColor(Color.BLACK);
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); // 原矩形区域
        // The destination box is 6 pixels larger than the scaled size in each direction, starting
        // one pixel before the centred offset.
        Rect destRect = new Rect(offset_w,offset_h,  w+offset_w+6,h+offset_h+6); // 目标矩形区域
        canvas.drawBitmap(bitmap, srcRect, destRect, null);
        return ret_bitmap;
    }
    /**
     * Runs on handlerThread until running is cleared; each frame's processing time adds to the 20
     * ms sleep.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Polls every 20 ms plus the frame's own processing time, so at most about 50 frames
            // per second.
            // A loop left over from an earlier capture ends too when a new one has started.
            while (running && Thread.currentThread() == handlerThread) {
                getScreenCapture();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Posts from the calling thread, here the capture thread; subscribers tell events apart by the
     * event string.
     */
    private static <T> void postMessage(String event, int code, String key, T data) {
        MessageWrap<T> wrap = new MessageWrap<>();
        wrap.setEvent(event);
        wrap.setCode(code);
        wrap.setKey(key);
        wrap.setData(data);
        EventBus.getDefault().post(wrap);
    }

    /**
     * Returns the service object itself, so a bound client can call setDevice, setSize and
     * startRecord directly.
     */
    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }
}
