/*
 * Starts the app the way the launcher would and prints what ends up on screen. After
 * SoundServer.start(), the launcher intent is resolved through the package manager to find the
 * manifest's main activity, which is built and set up with that intent; the main looper is then
 * idled for about two seconds so work posted back from background requests can run. print walks
 * the window's view tree and writes the visible non-empty texts, then the latest dialog if it is
 * still showing, then the latest toast text.
 */
package com.example.soundproject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soundserver.SoundServer;

import static org.robolectric.Shadows.shadowOf;

//启动命令(不在默认测试中)：启动后台替身，像 Android 一样打开清单中的启动界面，等网络请求完成后打印屏幕内容
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SoundServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        // If the package has no launcher activity, resolveActivity gives null and this line throws
        // NullPointerException.
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // 40 rounds of 50 ms, about two seconds; each round's idle runs main-looper tasks posted
        // by background threads in the meantime.
        for (int i = 0; i < 40; i++) { //等待异步请求
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("==== " + cls.getSimpleName() + " ====");
        print(activity.getWindow().getDecorView());
        // Only the most recent dialog is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- 对话框 ----");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("---- 提示 ----\n" + ShadowToast.getTextOfLatestToast());
        }
    }

    //打印可见的文本；列表按适配器逐行打印
    private static void print(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text prints nothing and is not descended into; Button and EditText
        // are TextViews and end up here too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Every adapter item is inflated with getView(i, null, list), so rows off screen print
            // as well; RecyclerView is not an AdapterView and falls to the ViewGroup branch,
            // printing only its attached children.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("- 第" + (i + 1) + "行");
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
