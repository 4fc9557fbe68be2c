/*
 * Tests the device binding screen, opened with an encrypted device code in the devcode extra. It
 * covers a full bind of a new phone using the verification code the server issued, and the order
 * of the form checks. It also covers undecryptable and unknown device codes, and the database
 * keeping a single user row. Helpers open the screen, type into fields, click while asserting the
 * resulting toast, and fetch the issued code.
 */
package com.example.soundproject;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.soundproject.commons.EncryptionHelper;
import com.example.soundproject.database.SoundDevDBHelper;
import com.example.soundproject.entitys.SoundDevInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.*;

public class DevCodeAccessActivityTest extends AppTestBase {
    /**
     * Encrypted code that the tests expect the screen to show as SD2024001.
     */
    private static final String QR = "mCpowbUZqsXF9cQ423/XoQ==";
    private static final String NEW = "13700000003";

    private static ActivityController<DevCodeAccessActivity> open(String qr) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DevCodeAccessActivity.class).putExtra("devcode", qr);
        return Robolectric.buildActivity(DevCodeAccessActivity.class, i).setup();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id, String toast) {
        // Clearing toasts first means an identical earlier toast cannot satisfy the assertion.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static String requestCode(DevCodeAccessActivity a) throws Exception {
        a.findViewById(R.id.btn_vcode_get).performClick();
        // Waits until the server holds a code for NEW and the activity's ResultVCode field is set.
        // That way the response has reached the screen before the code is typed.
        waitFor(() -> server.codes.containsKey(NEW) && ReflectionHelpers.getField(a, "ResultVCode") != null);
        return server.codes.get(NEW);
    }

    //扫码后绑定新电话，主页面显示其测点，再次打开时从数据库回填
    @Test
    public void bindsPhoneAndMainScreenShowsIt() throws Exception {
        ActivityController<DevCodeAccessActivity> c = open(QR);
        DevCodeAccessActivity a = c.get();
        assertEquals("SD2024001", text(a, R.id.edit_dev_code));
        type(a, R.id.edit_phonenum, NEW);
        type(a, R.id.edit_username, "王工");
        String code = requestCode(a);
        waitFor(() -> "验证码已发送".equals(text(a, R.id.btn_vcode_get)));
        type(a, R.id.edit_vcode, code);
        a.findViewById(R.id.btn_dev_access).performClick();
        waitForToast("注册成功，请返回主页面");
        assertEquals("王工", server.names.get(NEW));
        assertTrue(server.binds.stream().anyMatch(b -> NEW.equals(b.BindPhone) && "SD2024001".equals(b.GatheringModuleCode)));
        // The where clause 1=1 selects every row.
        SoundDevInfo row = SoundDevDBHelper.getInstance(a, 1).query("1=1").get(0);
        assertEquals(NEW + "王工SD2024001", row.phonenum + row.username + row.devcode);
        a.findViewById(R.id.vcode_back).performClick();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();

        // A new main screen reads the freshly written row and lists the two points of the bound
        // device.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = m.findViewById(R.id.lv_dev);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals("王工", text(m, R.id.tv_title_right));
        assertEquals(2, lv.getAdapter().getCount());

        // Opening again fills phone and name from the database row.
        DevCodeAccessActivity again = open(QR).get();
        assertEquals(NEW, text(again, R.id.edit_phonenum));
        assertEquals("王工", text(again, R.id.edit_username));
    }

    //表单检查：各自的提示，都不绑定
    @Test
    public void formChecksStopBeforeBinding() throws Exception {
        DevCodeAccessActivity a = open(QR).get();
        // Ten digits, one short, fails the phone check on both buttons.
        type(a, R.id.edit_phonenum, "1370000000");
        click(a, R.id.btn_vcode_get, "请输入正确的手机号码");
        click(a, R.id.btn_dev_access, "请输入正确的手机号码");
        type(a, R.id.edit_phonenum, NEW);
        type(a, R.id.edit_dev_code, "");
        click(a, R.id.btn_vcode_get, "设备代码不能为空");
        click(a, R.id.btn_dev_access, "设备代码不能为空");
        type(a, R.id.edit_dev_code, "SD2024001");
        click(a, R.id.btn_dev_access, "请输入用户名称");
        type(a, R.id.edit_username, "王工");
        click(a, R.id.btn_dev_access, "验证码不能为空");
        // Appending 0 makes the typed code differ from the issued one.
        type(a, R.id.edit_vcode, requestCode(a) + "0");
        click(a, R.id.btn_dev_access, "输入验证码错误");
        // Only the one valid code request reached the server, the bind list still holds two rows
        // and NEW was never named, so no check let a bind through.
        assertEquals(1, server.codes.size());
        assertEquals(2, server.binds.size());
        assertFalse(server.names.containsKey(NEW));
    }

    //二维码无法解密时设备码为空；未知设备码被服务器拒绝
    @Test
    public void badDeviceCodes() throws Exception {
        assertThrows(Exception.class, () -> EncryptionHelper.decrypt("not-a-code"));
        DevCodeAccessActivity a = open("not-a-code").get();
        // The screen falls back to an empty device code when decryption throws.
        assertEquals("", text(a, R.id.edit_dev_code));
        type(a, R.id.edit_dev_code, "SD2099999");
        type(a, R.id.edit_phonenum, NEW);
        a.findViewById(R.id.btn_vcode_get).performClick();
        waitForToast("设备代码不存在");
        // No code is stored for a device code the server rejects.
        assertTrue(server.codes.isEmpty());
    }

    //数据库只保留最新一行
    @Test
    public void databaseKeepsOnlyNewestRow() {
        bindUser(PHONE, "张工");
        bindUser(NEW, "王工");
        SoundDevDBHelper h = SoundDevDBHelper.getInstance(RuntimeEnvironment.getApplication(), 1);
        h.openReadLink();
        List<SoundDevInfo> rows = h.query("1=1");
        h.closeLink();
        assertEquals(1, rows.size());
        assertEquals(NEW, rows.get(0).phonenum);
    }
}
