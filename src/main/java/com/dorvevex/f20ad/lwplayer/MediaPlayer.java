/*
 * Wraps native setup from a path and surface object, play and release, plus a helper that builds a
 * streaming 16-bit PCM AudioTrack.
 */
package com.dorvevex.f20ad.lwplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class MediaPlayer
{
    static {
        System.loadLibrary("media-handle");
    }

    public native int setup(String path, Object surface);

    public native int play();

    public native void release();

    public AudioTrack createAudioTrack(int sampleRateInHz, int numChannel) {
        int channelConfig;
        // A channel count of 1 selects mono; every other value is treated as stereo.
        if (numChannel == 1) {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        }
        // Sizing the buffer at the reported minimum keeps it as small as this rate and format
        // allow.
        int bufSize = AudioTrack.getMinBufferSize(sampleRateInHz,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT);
// 创建AudioTrack对象
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
                bufSize, AudioTrack.MODE_STREAM);
        return audioTrack;
    }
}
