/*
 * Static feedback helpers for the QQ flow: dismissDialog closes a shared progress dialog, and
 * showMessage logs the text and posts a ToastRunnable to the activity's UI thread. That runnable
 * reuses the shared toast field, so at most one toast from here is visible at a time.
 */
package com.lorrazo.sina_qq_login;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.widget.Toast;

/**
 * 
 * 消息操作类
 * 
 */
public final class MessageUtil {
    private static String hexDigits = "0123456789ABCDEF";
    /** 吐司 */
    static Toast toast;
    /** 对话框 */
    private static Dialog progressDialog;

    /**
     * 关闭对话框
     */
    public final static void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference makes repeated calls do nothing.
            progressDialog = null;
        }
    }

    /**
     * 显示日志消息
     * 
     * @param context 上下文
     * @param message 消息
     */
    public final static void showMessage(Activity context, String message) {
        // 日志级别，为null时按d级输出
        String moduleName = null;
        if ("w".equals(moduleName)) {
            Log.w("sdkDemo", message);
        } else if ("e".equals(moduleName)) {
            Log.e("sdkDemo", message);
        } else {
            Log.d("sdkDemo", message);
        }
        ToastRunnable runnable = new ToastRunnable(context, message);
        context.runOnUiThread(runnable);
    }
}
