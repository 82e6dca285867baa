/*
 * Stand-in for the JPEG writer of the native library media-handle
 * (com.dorvevex.f20ad.libjpeg.Libjpeg), on this machine's libjpeg. Pixels are read and written
 * through the Bitmap's own Java methods.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <jpeglib.h>

/* The bitmap's ARGB pixels as a Java int array of width * height, from Bitmap.getPixels. */
static jintArray get_pixels(JNIEnv *env, jobject bitmap, jint *width, jint *height) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    *width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    jintArray pixels = (*env)->NewIntArray(env, *width * *height);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           pixels, 0, *width, 0, 0, *width, *height);
    return pixels;
}

/* Writes the bitmap to path as a baseline JPEG of the given quality; transparency shows as black. */
JNIEXPORT jint JNICALL
Java_com_dorvevex_f20ad_libjpeg_Libjpeg_nativeCompressBitmap2(JNIEnv *env, jobject thiz, jobject bitmap,
                                                              jint quality, jstring jpath) {
    jint width, height;
    jintArray pixels = get_pixels(env, bitmap, &width, &height);
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    FILE *file = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (file == NULL) {
        return -1;
    }

    struct jpeg_compress_struct cinfo;
    struct jpeg_error_mgr jerr;
    cinfo.err = jpeg_std_error(&jerr);
    jpeg_create_compress(&cinfo);
    jpeg_stdio_dest(&cinfo, file);
    cinfo.image_width = width;
    cinfo.image_height = height;
    cinfo.input_components = 3;
    cinfo.in_color_space = JCS_RGB;
    jpeg_set_defaults(&cinfo);
    jpeg_set_quality(&cinfo, quality, TRUE);
    jpeg_start_compress(&cinfo, TRUE);

    jint *argb = malloc(sizeof(jint) * width);
    JSAMPLE *rgb = malloc(3 * width);
    for (jint y = 0; y < height; y++) {
        (*env)->GetIntArrayRegion(env, pixels, y * width, width, argb);
        for (jint x = 0; x < width; x++) {
            // getPixels gives unpremultiplied colours: premultiply, as over black.
            unsigned int c = (unsigned int) argb[x];
            unsigned int a = c >> 24;
            rgb[3 * x] = ((c >> 16) & 0xff) * a / 255;
            rgb[3 * x + 1] = ((c >> 8) & 0xff) * a / 255;
            rgb[3 * x + 2] = (c & 0xff) * a / 255;
        }
        JSAMPROW row = rgb;
        jpeg_write_scanlines(&cinfo, &row, 1);
    }
    jpeg_finish_compress(&cinfo);
    jpeg_destroy_compress(&cinfo);
    fclose(file);
    free(argb);
    free(rgb);
    (*env)->DeleteLocalRef(env, pixels);
    return 0;
}

/*
 * Clears the opaque black of a template (the centres painted black over each front device's
 * circle, and the black around the devices) to transparent, leaving the grey gradient rings.
 */
JNIEXPORT jint JNICALL
Java_com_dorvevex_f20ad_libjpeg_Libjpeg_transparentBitmap(JNIEnv *env, jobject thiz, jobject bitmap) {
    jint width, height;
    jintArray pixels = get_pixels(env, bitmap, &width, &height);
    jint *argb = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (jint i = 0; i < width * height; i++) {
        if ((unsigned int) argb[i] == 0xff000000u) {
            argb[i] = 0;
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixels, argb, 0);
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           pixels, 0, width, 0, 0, width, height);
    (*env)->DeleteLocalRef(env, pixels);
    return 0;
}
