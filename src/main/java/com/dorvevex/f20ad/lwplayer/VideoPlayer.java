/*
 * Controls a native video player: a surface goes to native code, then a path is played on the
 * calling thread or on a new one. Native progress arrives through a static callback that keeps the
 * last valid position and forwards it to a listener shared by every instance.
 */
package com.dorvevex.f20ad.lwplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.view.Surface;

public class VideoPlayer {

    private static String TAG = "wyt123 VideoPlayer";
    static {
        System.loadLibrary("media-handle");
    }

    public String path;
    /**
     * Static, so all instances share one last-reported position.
     */
    private static  long currentPosition;
    static OnLWProgressListener listener;
    private Boolean isSetSurface = false;
    private native void setDisplay(Object surface);
    public native int getDuration();
    private native int play(String path);
    public native void close();
    public native int seekTo(double sec);
    public native void reset();
    public native int getPlayStatus();
    public native void stopOrPlay();
    public native int getStopStatus();
    public native int setPlayRate(float rate);

    public VideoPlayer() {
    }

    public void setSurface(Surface surface){
        setDisplay(surface);
        isSetSurface = true;
    }

    /**
     * Plays on the calling thread; without an earlier setSurface it only logs and returns.
     */
    public void playing(String path){
        if(!isSetSurface){
            Log.e(TAG,"playing:no surface set");
            return;
        }
        play(path);
    }

    /**
     * Plays the path set by setVideo on a new thread; the catch sees only failures to start the
     * thread, not errors inside play.
     */
    public void playVideo(){
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    play(path);
                }
            }).start();
        } catch (Exception e) {
            Log.d(TAG, "run: "+e.getMessage());
        }
    }

    public void setVideo(String path){
        this.path = path;
    }

    /**
     * 给jni回调的函数
     */
    public static void onProgressCallBack(long progress,int status){
        // A negative status keeps the stored position but still notifies the listener; a call with
        // (1200, -1) leaves the earlier position in place.
        if (status >= 0){
            currentPosition = progress;
        }
        // Reading the field once means a concurrent setOnProgressListener(null) cannot clear it
        // between the check and the call.
        OnLWProgressListener l = listener;
        if(l != null){
            l.onProgress(progress, status);
        }
    }

    public long getCurrentPosition(){
        return currentPosition;
    }

    /**
     * 外部接口
     * @param listener：设置进度监听
     */
    public void setOnProgressListener(OnLWProgressListener listener) {
        VideoPlayer.listener = listener;
    }

    public AudioTrack createAudoTrack(int sampleRateInHz, int numChannel) {
        int channelConfig;
        if (numChannel == 1) {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        }
        int bufSize = AudioTrack.getMinBufferSize(sampleRateInHz,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT);
// 创建AudioTrack对象
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
                bufSize, AudioTrack.MODE_STREAM);
        return audioTrack;
    }

    public native VideoInfo getInfo(String path);

}
