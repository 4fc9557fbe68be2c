/*
 * Tests the main screen and the screens it opens, mostly with PHONE as the bound user. Cases
 * include the scan prompt with no local user, the point list and its network error, and the update
 * dialog. Others follow QR scanning through CaptureActivity into the binding screen, camera
 * permission denial, the settings menu and the privacy text. Point taps and long presses are
 * checked, as is a device list built from QueryDevInfoTask. compareVersion and URLtoUTF8 are
 * tested directly. openBoundMain writes the user row and waits for the list; qrFrame builds a
 * camera frame holding QR.
 */
package com.example.soundproject;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.soundproject.adapter.DevListAdapter;
import com.example.soundproject.entitys.DevInfo;
import com.example.soundproject.entitys.SoundPoint;
import com.example.soundproject.http.tool.URLtoUTF8;
import com.example.soundproject.task.QueryAppVerTask;
import com.example.soundproject.task.QueryDevInfoTask;
import com.example.soundproject.zxing.android.CaptureActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
    private static final String QR = "mCpowbUZqsXF9cQ423/XoQ=="; //SD2024001

    @Test
    public void newUserIsAskedToScan() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no user row in the database cleared before each test, the screen prompts to scan.
        waitForToast("请扫描设备上的二维码进行设备添加");
    }

    @Test
    public void boundUserSeesTheirPoints() throws Exception {
        bindUser(PHONE, "张工");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView lv = activity.findViewById(R.id.lv_dev);
        // The adapter is set once the point query answers, so its presence marks the list as
        // loaded.
        waitFor(() -> lv.getAdapter() != null);
        assertEquals("张工", ((TextView) activity.findViewById(R.id.tv_title_right)).getText().toString());
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("一号减速机A侧", text(row, R.id.tv_point_name));
        assertEquals(POINT, text(row, R.id.tv_point_code));
        assertEquals("42.5℃", text(row, R.id.tv_point_temp));
        // Days monitored depend on today's date, so any count of three or more digits is accepted;
        // the alarm total is fixed at 2.
        assertTrue(text(row, R.id.tv_point_warndesc).matches("已监测设备\\d{3,}天,累计报警次数2"));
    }

    @Test
    public void noAnswerShowsNetworkToast() throws Exception {
        bindUser(PHONE, "张工");
        // Requests go to a closed proxy port, so the point query fails and the network toast
        // appears.
        offline("http.proxyPort", () -> {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitForToast("无法检测到测点数据，请检查本机网络！");
        });
    }

    //服务器版本相同不提示，更新时弹出"更新提示"
    @Test
    public void updateDialogOnlyForNewerVersion() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        boolean[] done = {false};
        // A second version query is run and awaited so the activity's own query has had time to
        // answer before asserting that no dialog exists. Here the server's version matches the
        // app's 1.0.0.
        QueryAppVerTask after = new QueryAppVerTask();
        after.setQueryAppVerListener(r -> done[0] = true);
        after.execute();
        waitFor(() -> done[0]);
        assertNull(ShadowDialog.getLatestDialog());

        // A newer server version makes a fresh main screen show the update dialog.
        server.appVer = "1.0.1";
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("更新提示", text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
    }

    //扫码：相机帧中的二维码解密后填入设备码
    @Test
    public void scanFillsDeviceCode() throws Exception {
        // With the camera permission granted, the click starts CaptureActivity for a result
        // instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.capture_sounddev_add).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertOpens(CaptureActivity.class, scan);

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        // A single preview frame holding the QR is enough for CaptureActivity to decode it, return
        // the scanned text and finish.
        shadowOf(camera).invokePreviewCallback(qrFrame());
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(QR, result.getStringExtra("codedContent"));

        // Delivering that result makes the main screen pass the scanned text unchanged to the
        // binding screen, which shows SD2024001.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, result);
        Intent access = shadowOf(main).getNextStartedActivity();
        assertOpens(DevCodeAccessActivity.class, access);
        assertEquals(QR, access.getStringExtra("devcode"));
        DevCodeAccessActivity dev = Robolectric.buildActivity(DevCodeAccessActivity.class, access).setup().get();
        assertEquals("SD2024001", text(dev, R.id.edit_dev_code));
    }

    @Test
    public void refusedCameraPermissionShowsToast() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.capture_sounddev_add).performClick();
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, req.requestedPermissions[0]);
        // Denial is simulated by answering the recorded request with PERMISSION_DENIED.
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("你拒绝了权限申请，可能无法打开相机扫码哟！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsMenuShowsVersionAndOpensRows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_main_appmsgmenu).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertOpens(AppsettingMenuActivity.class, intent);
        AppsettingMenuActivity menu = Robolectric.buildActivity(AppsettingMenuActivity.class, intent).setup().get();
        assertEquals("1.0.0", text(menu, R.id.txt_appmsg_ver));
        menu.findViewById(R.id.txt_menu_Privacypolicy).performClick();
        assertOpens(AppsettingPrivacymsgActivity.class, shadowOf(menu).getNextStartedActivity());
        menu.findViewById(R.id.txt_menu_Feedback).performClick();
        assertOpens(AppsettingFeedbackActivity.class, shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void privacyScreenShowsPolicy() {
        Activity a = Robolectric.buildActivity(AppsettingPrivacymsgActivity.class).setup().get();
        String policy = a.getString(R.string.privacy_policy);
        assertFalse(policy.trim().isEmpty());
        TextView tv = a.findViewById(R.id.txt_privacymsg);
        assertEquals(policy, tv.getText().toString());
        assertTrue(tv.isShown());
    }

    //点击测点打开文件列表，长按正常测点打开配置
    @Test
    public void pointTapOpensRecordsAndLongPressOpensSettings() throws Exception {
        MainActivity main = openBoundMain();
        ListView lv = main.findViewById(R.id.lv_dev);
        // Row 0 is a normal point: a tap opens the record list with its name and code.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent records = shadowOf(main).getNextStartedActivity();
        assertOpens(RecordListActivity.class, records);
        assertEquals("一号减速机A侧", records.getStringExtra("title"));
        assertEquals(POINT, records.getStringExtra("code"));

        // A long press on the same row opens point settings, with the whole SoundPoint passed as a
        // serializable extra.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertOpens(SoundPointEditActivity.class, edit);
        assertEquals(POINT, ((SoundPoint) edit.getSerializableExtra("soundpoint")).SoundPointCode);
    }

    //长按告警测点：服务器解除告警，行状态复位
    @Test
    public void warningLongPressClearsWarning() throws Exception {
        MainActivity main = openBoundMain();
        ListView lv = main.findViewById(R.id.lv_dev);
        // Row 1 holds a warning point. The long press is consumed and resets its state to 0 in the
        // adapter at once, starting no screen. The server later stores state 0 for P002.
        assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(1, null, lv), 1, 1));
        assertEquals("0", ((SoundPoint) lv.getAdapter().getItem(1)).SoundPointState);
        assertNull(shadowOf(main).getNextStartedActivity());
        waitFor(() -> server.points.stream().anyMatch(p -> p.SoundPointID.equals("P002") && "0".equals(p.SoundPointState)));
    }

    //设备列表：行内容、点击打开测点页、长按提示
    @Test
    public void deviceListRowsOpenDevice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A separate ListView with a DevListAdapter built from the device query's JSON, the
        // adapter also acting as click and long-click listener. This lets the device rows be
        // checked from the query result alone.
        ListView lv = new ListView(main);
        QueryDevInfoTask task = new QueryDevInfoTask();
        task.setOnQueryDevInfoListener(result -> {
            ArrayList<DevInfo> devs = new Gson().fromJson(result, new TypeToken<ArrayList<DevInfo>>() {}.getType());
            DevListAdapter adapter = new DevListAdapter(main, devs);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(adapter);
            lv.setOnItemLongClickListener(adapter);
        });
        task.execute(PHONE);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("一号采集模块", text(row, R.id.tv_name));
        assertEquals("SD2024001", text(row, R.id.tv_code));
        assertEquals("一号皮带机减速机", text(row, R.id.tv_desc));

        lv.performItemClick(row, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("一号采集模块", intent.getStringExtra("title"));
        SoundPointActivity sp = Robolectric.buildActivity(SoundPointActivity.class, intent).setup().get();
        assertEquals("一号采集模块", text(sp, R.id.tv_point_devname));

        lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
        // The toast counts devices from 1, so position 0 reads as the first.
        assertEquals("您长按了第1个设备，它的名字是一号采集模块", ShadowToast.getTextOfLatestToast());
    }

    //版本比较：相等、补零、多出非零段、按数值而非字典序、旧版本
    @Test
    public void compareVersionCases() {
        assertEquals(0, MainActivity.compareVersion("1.0.0", "1.0.0"));
        assertEquals(0, MainActivity.compareVersion("1.0", "1.0.0"));
        assertEquals(0, MainActivity.compareVersion("1.0.0.0", "1.0"));
        assertEquals(-1, MainActivity.compareVersion("1.0", "1.0.1"));
        assertEquals(1, MainActivity.compareVersion("1.0.1", "1.0"));
        // Segments compare as numbers, so 10 > 9, where string order would rank 1.10 below 1.9.
        assertEquals(1, MainActivity.compareVersion("1.10", "1.9"));
        assertEquals(-1, MainActivity.compareVersion("1.9", "1.10"));
        assertEquals(1, MainActivity.compareVersion("1.0.0", "0.9.9"));
    }

    //中文按 UTF-8 百分号编码，拉丁字符保留；解码还原，'+' 变空格
    @Test
    public void urlUtf8EncodeAndDecode() {
        assertEquals("%E6%B5%8B%E7%82%B9A1", URLtoUTF8.toUtf8String("测点A1"));
        assertEquals("测点A1", URLtoUTF8.unescape("%E6%B5%8B%E7%82%B9A1"));
        // Lowercase hex digits decode the same as uppercase.
        assertEquals("测点 A1", URLtoUTF8.unescape("%e6%b5%8b%e7%82%b9+A1"));
    }

    /**
     * Writes PHONE as the bound user, opens the main screen and waits until the point list has an
     * adapter.
     */
    private MainActivity openBoundMain() throws Exception {
        bindUser(PHONE, "张工");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = main.findViewById(R.id.lv_dev);
        waitFor(() -> lv.getAdapter() != null);
        return main;
    }

    //NV21 预览帧：亮度平面画二维码(黑0白255)，色度平面128
    private static byte[] qrFrame() throws Exception {
        // A 640 by 480 NV21 frame is 640*480*3/2 = 460800 bytes, the first 307200 being luminance.
        int w = 640;
        int h = 480;
        // The 300 by 300 matrix includes the QR quiet zone, so the dark modules sit inside a white
        // border.
        BitMatrix qr = new QRCodeWriter().encode(QR, BarcodeFormat.QR_CODE, 300, 300);
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        // Centres the code: left = (640-300)/2 = 170, top = (480-300)/2 = 90.
        int left = (w - qr.getWidth()) / 2;
        int top = (h - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    // Luminance index of pixel (left+x, top+y) in a row-major plane of width w.
                    frame[(top + y) * w + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
