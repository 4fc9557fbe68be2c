/*
 * Returns this app's versionName from PackageManager, or an empty string after printing the stack
 * trace when the package lookup fails.
 */
package com.example.soundproject.commons;

import android.content.Context;
import android.content.pm.PackageManager;

public class APKVersionCodeUtils {
    //获取清单中的版本名称
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
