/*
 * Tests the online listening screen against the server over a socket. It covers listening live and
 * marking the sound, reconnecting after the screen is hidden and shown, the state texts the server
 * can send, and a refused connection. Each test stores the phone in MyApplication and opens the
 * screen for a point. It then waits for the transmit writer to exist and advances the main clock
 * past the listen request.
 */
package com.example.soundproject;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.example.soundproject.globals.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnlineListenActivityTest extends AppTestBase {

    //按测点列表的方式打开在线侦听，等连接建立后走过 4 秒发出侦听请求
    private ActivityController<OnlineListenActivity> listen(String phone, String point) throws Exception {
        MyApplication.getInstance().mInfoMap.put("phone", phone);
        Intent intent = new Intent().putExtra("pointcode", point).putExtra("pointtitle", "一号减速机A侧");
        return connect(Robolectric.buildActivity(OnlineListenActivity.class, intent).setup());
    }

    private static ActivityController<OnlineListenActivity> connect(ActivityController<OnlineListenActivity> controller) throws Exception {
        Object transmit = ReflectionHelpers.getField(controller.get(), "mTransmit");
        // mWriter becoming non-null marks the socket to the server as open.
        waitFor(() -> ReflectionHelpers.getField(transmit, "mWriter") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return controller;
    }

    private static String state(OnlineListenActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_online_state)).getText().toString();
    }

    @Test
    public void listensLiveAndMarksTheSound() throws Exception {
        ActivityController<OnlineListenActivity> controller = listen(PHONE, POINT);
        OnlineListenActivity activity = controller.get();
        Button start = activity.findViewById(R.id.btn_startaduio);
        waitFor(() -> "已连接到远程采集模块...".equals(state(activity)));
        // Two more seconds on the main clock move the state from connected to transmitting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("数据传输中...", state(activity));
        assertTrue(start.isEnabled());

        start.performClick();
        assertEquals("侦听结束", start.getText().toString());
        TextView playtime = activity.findViewById(R.id.txt_online_playtime);
        // 1秒 appears once a full second of PCM, 32000 bytes at 16 kHz mono 16-bit, has been
        // played.
        waitFor(() -> "1秒".equals(playtime.getText().toString()));
        AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(activity, "mPlayTask");
        controller.pause().resume();

        // A long press marks the sound abnormal; the server records phone, point and 01 joined
        // together, and btn_bad is disabled afterwards.
        activity.findViewById(R.id.btn_error).performLongClick();
        assertEquals("您已经将当前侦听声音标记为异常声！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.marks.contains(PHONE + POINT + "01"));
        assertFalse(activity.findViewById(R.id.btn_bad).isEnabled());

        start.performClick();
        assertEquals("侦听已结束", state(activity));
        //暂停后回来，结束侦听时取消的仍是正在播放的任务；取消后按钮仍为"侦听已结束"，再按关闭界面
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("侦听已结束", start.getText().toString());
        //报文拆分与粘连：写入的只有 KS02 的音频数据(每帧 3200 字节)
        byte[] pcm = Files.readAllBytes(new File(activity.getFilesDir(), "test.pcm").toPath());
        // 32000 bytes is one second at 16 kHz 16-bit mono and 3200 bytes is 100 ms. ISO-8859-1
        // maps each byte to one char, so the contains check scans the raw bytes for header text.
        assertTrue(pcm.length >= 32000);
        assertEquals(0, pcm.length % 3200);
        assertFalse(new String(pcm, "ISO-8859-1").contains("KS0"));
        start.performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    //离开界面再回来：重新连接并再次请求侦听
    @Test
    public void reconnectsWhenShownAgain() throws Exception {
        ActivityController<OnlineListenActivity> c = listen(PHONE, POINT);
        waitFor(() -> "已连接到远程采集模块...".equals(state(c.get())));
        idle(2000);
        // Stopping and restarting the screen drops the connection; connect then waits for the new
        // writer and the next listen request.
        c.pause().stop().restart().resume();
        connect(c);
        waitFor(() -> "已连接到远程采集模块...".equals(state(c.get())));
        c.pause().stop().destroy();
    }

    @Test
    public void showsTheServerStates() throws Exception {
        //未知测点：模块未连接
        ActivityController<OnlineListenActivity> unknown = listen(PHONE, "SD2024009-1");
        waitFor(() -> "该设备尚未连接到服务器，无法进行在线侦听...".equals(state(unknown.get())));
        unknown.pause().stop().destroy();
        //未绑定该模块的电话：设备已被他人使用
        ActivityController<OnlineListenActivity> other = listen("13900000002", POINT);
        waitFor(() -> "该设备已被其他人使用中，无法进行在线侦听...".equals(state(other.get())));
        // A what=0 message carrying 02, sent straight to the static handler, shows the state for a
        // module busy with scheduled capture without the server sending it.
        OnlineListenActivity.mHandler.sendMessage(Message.obtain(null, 0, "02"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该设备正在定期采集音频数据中，在线侦听请求已受理，请稍后...", state(other.get()));
        //单次侦听达到 600 秒
        other.get().onPlayUpdate(600);
        assertEquals("已达到单次在线侦听时限！", state(other.get()));
        other.pause().stop().destroy();
    }

    @Test
    public void refusedConnectionIsShown() throws Exception {
        // The socket goes through the SOCKS proxy port, now set to a closed port, so the
        // connection is refused and the start button stays disabled.
        offline("socksProxyPort", () -> {
            MyApplication.getInstance().mInfoMap.put("phone", PHONE);
            OnlineListenActivity activity = Robolectric.buildActivity(OnlineListenActivity.class,
                    new Intent().putExtra("pointcode", POINT)).setup().get();
            waitFor(() -> "无法连接上服务器，请确认本机网络是否正常！".equals(state(activity)));
            assertFalse(activity.findViewById(R.id.btn_startaduio).isEnabled());
        });
    }
}
