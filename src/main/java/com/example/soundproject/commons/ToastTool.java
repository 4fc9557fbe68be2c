/*
 * Shows a short toast from any thread by posting it to the activity's UI thread, so the caller
 * needs no Looper of its own.
 */
package com.example.soundproject.commons;

import android.app.Activity;
import android.widget.Toast;

//后台线程的提示交给主线程显示，线程不必进入消息循环
public class ToastTool {
    public static void show(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
