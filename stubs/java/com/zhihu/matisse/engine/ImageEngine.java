// Stand-in for com.zhihu.matisse.engine.ImageEngine (Matisse, served by no registry): how the picker loads its
// thumbnails; the app's MyGlideEngine implements it.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    /**
     * Loads a square thumbnail of resize x resize pixels of the image or video at uri into imageView.
     */
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);
}
