/*
 * Holds file suffixes for pictures and videos and their save folders under the app's external
 * files directory.
 */
package com.dorvevex.f20ad.camera.camera2;

import com.dorvevex.f20ad.App;

import java.io.File;

public class Constants {

    public static final String PICTURE_IMG_SUFFIX = ".jpg";
    public static final String VIDEO_IMG_SUFFIX = ".mp4";



    /**
     * Computed once when the class loads, so App.getInstance() must already return a context by
     * then.
     */
    public static final String BASE_DIR = App.getInstance().getExternalFilesDir(null).getPath() + File.separator + "Camera";
    public static final String SAVE_VIDEO_DIR = BASE_DIR + File.separator + "video" + File.separator;
    public static final String SAVE_PIC_PATH = BASE_DIR + File.separator + "pic" + File.separator;

}
