/*
 * Saves itself in a static field during onCreate so getInstance, null before then, gives any code
 * the shared mInfoMap.
 */
package com.example.soundproject.globals;

import android.app.Application;

import java.util.HashMap;

public class MyApplication extends Application {
    private static MyApplication mApp; //应用实例
    public HashMap<String, String> mInfoMap = new HashMap<String, String>(); //各页面共享的全局信息

    public static MyApplication getInstance() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
    }
}
