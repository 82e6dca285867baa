package com.dorvevex.f20ad.lwplayer;

import java.io.File;

/**
 * Builds the ffmpeg command lines that FFmpegCmd.execute runs. Times are in seconds.
 */
public class FFmpegUtil {

    /**
     * Writes durationSec seconds from startSec at fps frames per second as outDir/1.jpg, 2.jpg, ...
     * Each file appears whole (written under another name, then renamed): the callers read each
     * one as soon as it exists.
     */
    public static String[] videoToImage(String videoPath, int startSec, int durationSec, int fps, String outDir) {
        return new String[]{"ffmpeg", "-y", "-ss", String.valueOf(startSec), "-t", String.valueOf(durationSec),
                "-i", videoPath, "-an", "-vf", "fps=" + fps, "-q:v", "2", "-atomic_writing", "1",
                new File(outDir, "%d.jpg").getPath()};
    }

    /**
     * Writes the same span's sound as 16-bit PCM WAV at sampleRate.
     */
    public static String[] extractAudio(String videoPath, int startSec, int durationSec, int sampleRate, String wavPath) {
        return new String[]{"ffmpeg", "-y", "-ss", String.valueOf(startSec), "-t", String.valueOf(durationSec),
                "-i", videoPath, "-vn", "-acodec", "pcm_s16le", "-ar", String.valueOf(sampleRate), wavPath};
    }
}
