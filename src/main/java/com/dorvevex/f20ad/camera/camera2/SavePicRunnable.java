/*
 * Decodes the compressed bytes from the first plane of a captured Image into a Bitmap shrunk
 * toward the screen size, then passes it to the callback with its type tag. run reads only the
 * image bounds first, derives inSampleSize from them and the display size through computeScale,
 * then decodes the full image. The Image is closed after decoding and before the callback fires.
 */
package com.dorvevex.f20ad.camera.camera2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.util.Size;
import android.view.WindowManager;

import com.dorvevex.f20ad.App;

import java.io.File;
import java.nio.ByteBuffer;

public class SavePicRunnable implements Runnable {
    private final Image mImage;
    private final File mFile;
    private CameraResultCallback cameraResultCallback;
    private int type;
    public SavePicRunnable(Image image, File file,int type, CameraResultCallback cameraResultCallback) {
        mImage = image;
        mFile = file;
        this.cameraResultCallback=cameraResultCallback;
        this.type=type;
    }

    @Override
    public void run() {
        // BitmapFactory decodes these bytes, so the plane must hold an encoded image such as JPEG
        // rather than raw YUV.
        ByteBuffer buffer = mImage.getPlanes()[0].getBuffer();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        BitmapFactory.Options options = new BitmapFactory.Options();
        //设置只解码图片边沿
        options.inJustDecodeBounds = true;
        // Only outWidth and outHeight are filled here; no bitmap is allocated.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        Size size = getScreenSize();
        //计算缩放比
        options.inSampleSize =
                computeScale(options, size.getWidth(), size.getHeight());
        //设置解码整张图片
        options.inJustDecodeBounds = false;
        final Bitmap bitmap = BitmapFactory.decodeByteArray(
                data,
                0,
                data.length,
                options
        );
//        clear
        mImage.close();
        // Runs on whatever thread executes this runnable, and bitmap may be null if decoding
        // failed.
        cameraResultCallback.getMediaData(type,bitmap);
    }


    /**
     * 计算图片缩放比
     *
     * @param options     选项
     * @param targetWidth 预览宽度
     * @param targetHeiht 预览高度
     * @return 缩放比
     */
    private int computeScale(
            BitmapFactory.Options options,
            int targetWidth,
            int targetHeiht
    ) {
        int originWidh = options.outWidth;
        int originHeight = options.outHeight;
        int scale = 1;
        // A zero target would divide by zero, and an image that already fits needs no
        // downsampling, so scale stays 1.
        if (
                targetHeiht != 0
                        && targetWidth != 0
                        && (originWidh > targetWidth || originHeight > targetHeiht)
        ) {
            // For example, 4000x3000 into 1000x1000 gives scaleX 4 and scaleY 3, and the smaller
            // value 3 keeps both sides at least near the target.
            int scaleX = Math.round((float) originWidh / targetWidth);
            int scaleY = Math.round((float) originHeight / targetHeiht);
            //取最接近原图的预览尺寸
            scale = scaleX < scaleY ? scaleX : scaleY;
        }
        return scale;
    }

    /**
     * 获取屏幕尺寸
     *
     * @return 尺寸结果
     */
    private Size getScreenSize() {
        int width = 0;
        int height = 0;
        WindowManager manager =
                (WindowManager) App.getInstance()
                        .getSystemService(Context.WINDOW_SERVICE);
        width = manager.getDefaultDisplay().getWidth();
        height = manager.getDefaultDisplay().getHeight();
        return new Size(width, height);
    }

}
