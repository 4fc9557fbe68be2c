/*
 * Base for the Robolectric tests. It starts one SoundServer per class, and before each test it
 * resets the server's data and clears the database helper singleton. After each test it closes
 * that helper and relaxes the process StrictMode VM policy. Helpers pump the main looper until a
 * condition holds, read text views and check which activity an intent opens. Others run code while
 * a proxy port points at a closed port, and write the local user row.
 */
package com.example.soundproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;

import com.example.soundproject.database.SoundDevDBHelper;
import com.example.soundproject.entitys.SoundDevInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import soundserver.SoundServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

//测试基类：启动后台替身，每个测试前重置其数据与本机数据库
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "13800000001"; //种子数据中绑定 SD2024001 的管理人员(级别2)
    protected static final String POINT = "SD2024001-1";
    protected static SoundServer server;

    @BeforeClass
    public static void startServer() {
        server = SoundServer.start();
    }

    @Before
    public void resetState() {
        server.reset();
        // Clearing the static singleton makes the next getInstance build a new helper instead of
        // reusing the previous test's instance.
        ReflectionHelpers.setStaticField(SoundDevDBHelper.class, "mHelper", null);
    }

    //关闭数据库，并撤销 DevCodeAccessActivity 设置的进程级 StrictMode 策略(泄漏即结束进程)
    @After
    public void closeState() {
        SoundDevDBHelper helper = ReflectionHelpers.getStaticField(SoundDevDBHelper.class, "mHelper");
        if (helper != null) {
            helper.closeLink();
        }
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    //处理主线程消息，直到条件成立(等待网络请求与后台线程)
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 400 rounds with a 25 ms sleep, about 10 seconds of wall time plus idling. This
        // gives background threads real time to finish while queued main-thread work runs each
        // round.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("等待超时");
    }

    //让主线程的时钟走过 ms 毫秒
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    //界面或列表行中文本控件的内容
    protected static String text(Object root, int id) {
        View view = root instanceof View ? (View) root : ((Activity) root).getWindow().getDecorView();
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    //意图打开的是 c 这个界面
    protected static void assertOpens(Class<?> c, Intent intent) {
        assertEquals(c.getName(), intent.getComponent().getClassName());
    }

    //c 的后台线程都已结束，没有一个停在消息循环里
    protected static void assertNoLoopIn(Class<?> c) throws Exception {
        // A thread matches when its stack holds a frame from c or a nested class of c (prefix
        // match on the name) and also a Looper frame. The wait ends once no thread matches.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(t ->
                Arrays.stream(t).anyMatch(f -> f.getClassName().startsWith(c.getName()))
                        && Arrays.stream(t).anyMatch(f -> f.getClassName().equals(Looper.class.getName()))));
    }

    protected interface Step {
        void run() throws Exception;
    }

    //把代理端口(http.proxyPort 或 socksProxyPort)指向已关闭的端口，在网络不通时执行 step
    protected static void offline(String proxyPort, Step step) throws Exception {
        String port = System.getProperty(proxyPort);
        // Binding port 0 picks a free port, and closing it at once leaves a port that refuses
        // connections. Traffic routed through that proxy port then fails fast.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty(proxyPort, String.valueOf(closed.getLocalPort()));
        try {
            step.run();
        } finally {
            // Restored in finally, so later steps and tests use the normal proxy even when step
            // fails.
            System.setProperty(proxyPort, port);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    //与绑定成功时一样把用户写入本机数据库
    protected static void bindUser(String phone, String name) {
        SoundDevDBHelper helper = SoundDevDBHelper.getInstance(RuntimeEnvironment.getApplication(), 1);
        helper.openWriteLink();
        SoundDevInfo info = new SoundDevInfo();
        info.devcode = "SD2024001";
        info.username = name;
        info.phonenum = phone;
        info.update_time = "2026-12-01 08:00:00";
        helper.insert(info);
        helper.closeLink();
    }
}
