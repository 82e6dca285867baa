package com.dorvevex.f20ad.lwplayer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class FFmpegCmd {
    private static boolean isRun;
    private static OnHandleListener listener;
    private static OnCancelListener cancelListener;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final long CANCEL_TIMEOUT_MS = 5000;
    private static final String TAG = "wyt FFmpegCmd";

    static {
        System.loadLibrary("media-handle");
    }

    /**
     * 执行命令行
     *
     * @param cmds 命令
     */
    public static void execute(final String[] cmds, OnHandleListener listener) {
        isRun = true;
        FFmpegCmd.listener = listener;
        if (listener != null) {
            listener.onBegin();
        }
        exec(cmds.length, cmds);
    }

    /**
     * Returns true when nothing is running, after calling finish at once. Otherwise it asks the
     * native side to cancel and returns false. finish then comes later, from onFFmpegBack or from
     * the timeout below.
     */
    public static boolean dismess(OnCancelListener listener) {
        if (!isRun) {
            listener.finish();
            return true;
        }
        cancelListener = listener;
        // Fallback in case the native side never calls back: after 5 s the run counts as stopped
        // and the waiting listener is finished. Clearing cancelListener first keeps onFFmpegBack
        // from calling it again. It is posted before the cancel, so that an answer coming at once
        // still drops it.
        mainHandler.postDelayed(() -> {
            isRun = false;
            OnCancelListener l = cancelListener;
            cancelListener = null;
            if (l != null) {
                Log.w(TAG, "dismess: ffmpeg cancel timeout, force finish");
                l.finish();
            }
        }, CANCEL_TIMEOUT_MS);
        cancel();
        return false;
    }

    /**
     * Runs when a command ends. It drops a pending cancel timeout, clears the running flag, reports
     * the result, and then completes any pending cancel request.
     */
    public static void onFFmpegBack(final int ret) {
        // The cancel timeout is not needed any more and must not end a later run.
        mainHandler.removeCallbacksAndMessages(null);
        isRun = false;
        Log.d(TAG, "onFFmpegBack: " + ret);
        if (listener != null) {
            listener.onEnd(ret);
        }
        OnCancelListener l = cancelListener;
        if (l != null) {
            cancelListener = null;
            l.finish();
        }
    }

    private static native int handle(String[] cmds);
    private static native int exec(int cmdLen, String[] cmds);
    private static native void cancel();

    public interface OnHandleListener {
        void onBegin();
        void onEnd(int resultCode);
    }

    public interface OnCancelListener {
        void finish();
    }
}
