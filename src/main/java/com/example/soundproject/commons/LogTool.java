/*
 * Wraps Log.d; clearing the static isShow flag silences every call through d.
 */
package com.example.soundproject.commons;

import android.util.Log;

public class LogTool {
    public static boolean isShow = true; //是否输出日志

    public static void d(String tag, String msg) {
        if (isShow) {
            Log.d(tag, msg);
        }
    }
}
