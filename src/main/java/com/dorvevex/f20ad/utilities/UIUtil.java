package com.dorvevex.f20ad.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvevex.f20ad.App;
import com.dorvevex.f20ad.R;

/**
 * UI工具类
 */
public class UIUtil {
    /**
     * A single shared short toast, so a new message replaces the one still on screen instead of
     * queueing behind it. Long toasts never use it.
     */
    private static Toast toast = null;

    /**
     * 弹出Toast提示（Short）
     *
     * @param msg 内容
     * @return Toast
     */
    public static Toast showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.show();
        return toast;
    }

    /**
     * 弹出Toast提示（Short）
     *
     * @param msg     内容
     * @param gravity 位置
     * @return Toast
     */
    public static Toast showToast(String msg, int gravity) {
        // The offsets are always zero; only the gravity can be chosen.
        showToast(msg).setGravity(gravity, 0, 0);
        return toast;
    }

    /**
     * 弹出Toast提示（Short）
     *
     * @param resId 内容
     * @return Toast
     */
    public static Toast showToast(int resId) {
        String msg = App.getInstance().getString(resId);
        return showToast(msg);
    }

    /**
     * 弹出Toast提示（Long）
     *
     * @param msg 内容
     * @return Toast
     */
    public static Toast showToastForLong(String msg) {
        // A local instance, so long toasts are not cancelled by later calls and do not cancel the
        // shared short one.
        Toast toast = Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG);
        toast.show();
        return toast;
    }

    /**
     * 弹出Toast提示（Long）
     *
     * @param resId 内容
     * @return Toast
     */
    public static Toast showToastForLong(int resId) {
        String msg = App.getInstance().getString(resId);
        return showToastForLong(msg);
    }

    /**
     * 显示进度对话框
     *
     * @param context 上下文参数
     * @return Dialog
     */
    public static Dialog showProgressDialog(Context context) {
        // Defaults: the shared requesting text, cancelable, and no cancel listener.
        String msg = context.getString(R.string.all_requesting);
        return showProgressDialog(context, msg, true, null);
    }

    /**
     * 显示进度对话框
     *
     * @param context 上下文参数
     * @param msg     显示内容
     * @return Dialog
     */
    public static Dialog showProgressDialog(Context context, String msg) {
        return showProgressDialog(context, msg, true, null);
    }

    /**
     * 显示进度对话框
     *
     * @param context    上下文参数
     * @param msg        显示内容
     * @param cancelable 是否可取消
     * @return Dialog
     */
    public static Dialog showProgressDialog(Context context, String msg, boolean cancelable) {
        return showProgressDialog(context, msg, cancelable, null);
    }

    /**
     * 显示进度对话框
     *
     * @param context  上下文参数
     * @param listener 取消事件监听器
     * @return Dialog
     */
    public static Dialog showProgressDialog(Context context, DialogInterface.OnCancelListener listener) {
        String msg = context.getString(R.string.all_requesting);
        return showProgressDialog(context, msg, true, listener);
    }

    /**
     * 显示进度对话框
     *
     * @param context  上下文参数
     * @param msg      显示内容
     * @param listener 取消事件监听器
     * @return Dialog
     */
    public static Dialog showProgressDialog(Context context, String msg, DialogInterface.OnCancelListener listener) {
        return showProgressDialog(context, msg, true, listener);
    }

    /**
     * 显示进度对话框
     *
     * @param context    上下文参数
     * @param msg        显示内容
     * @param cancelable 是否可取消
     * @param listener   取消事件监听器
     * @return Dialog
     */
    public static Dialog showProgressDialog(Context context, String msg, boolean cancelable, DialogInterface.OnCancelListener listener) {
        // Every overload ends here. progress(true, 0) gives an indeterminate spinner. The dialog
        // is already shown when returned, so callers only keep it in order to dismiss it.
        return new MaterialDialog.Builder(context)
                .content(msg)
                .progress(true, 0)
                .cancelable(cancelable)
                .cancelListener(listener)
                .show();
    }

    /**
     * 获得颜色
     *
     * @param context    上下文参数
     * @param resourceId 资源ID
     * @see #getDrawable(Context, int)
     */
    public static int getColor(Context context, int resourceId) {
        // Context.getColor exists from API 23 on. Older versions fall back to the Resources call,
        // which ignores the theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return context.getColor(resourceId);
        else
            return context.getResources().getColor(resourceId);
    }

    /**
     * 获得Drawable
     *
     * @param context    上下文参数
     * @param resourceId 资源ID
     * @see #getColor(Context, int)
     */
    public static Drawable getDrawable(Context context, int resourceId) {
        // Same API 23 split as getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return context.getDrawable(resourceId);
        else
            return context.getResources().getDrawable(resourceId);
    }

}
