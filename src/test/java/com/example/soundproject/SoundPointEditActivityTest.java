/*
 * Tests SoundPointEditActivity: fields filled from a point, saving edits, hiding edit controls
 * from a low-level user, and choosing and uploading a point icon. open sends a Gson copy of a
 * server point, so the record in server.points changes only when the activity saves, and point()
 * then reads that live record for the assertions. open returns only after the save button and
 * image row reach the expected visibility, so every test step runs after the user-level reply.
 * gallery builds a content-provider cursor so a picker result can be fed back with receiveResult.
 */
package com.example.soundproject;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.soundproject.entitys.SoundPoint;
import com.example.soundproject.globals.MyApplication;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SoundPointEditActivityTest extends AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static SoundPoint point(String code) {
        // Returns the object held in server.points, not a copy; findFirst().get() throws if the
        // code is absent.
        return server.points.stream().filter(p -> code.equals(p.SoundPointCode)).findFirst().get();
    }

    //如主页面长按一样打开；先把保存按钮和图像行设成相反状态，等用户级别的回答改过来
    private static ActivityController<SoundPointEditActivity> open(String phone, String code, int expected) throws Exception {
        MyApplication.getInstance().mInfoMap.put("phone", phone);
        Gson g = new Gson();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SoundPointEditActivity.class)
                .putExtra("soundpoint", g.fromJson(g.toJson(point(code)), SoundPoint.class));
        ActivityController<SoundPointEditActivity> c = Robolectric.buildActivity(SoundPointEditActivity.class, i).create();
        View b = c.get().findViewById(R.id.btn_soundpoint_u), l = c.get().findViewById(R.id.laypoint_edit_image);
        // View.VISIBLE is 0 and View.GONE is 8, so 0 + 8 - expected is the other state: expected
        // VISIBLE gives 8 (GONE), expected GONE gives 0 (VISIBLE).
        b.setVisibility(View.VISIBLE + View.GONE - expected);
        l.setVisibility(View.VISIBLE + View.GONE - expected);
        c.start().resume().visible();
        waitFor(() -> b.getVisibility() == expected && l.getVisibility() == expected);
        return c;
    }

    //相册返回的图片路径；path 为 null 时没有行
    private static BaseCursor gallery(String path) {
        // BaseCursor's own methods throw UnsupportedOperationException, so the methods the lookup
        // needs are overridden, and close() gets an empty body so closing the cursor does not
        // throw.
        return new BaseCursor() {
            public boolean moveToFirst() {
                return path != null;
            }

            public int getColumnIndex(String column) {
                // Only MediaStore.Images.Media.DATA is known, at column 0; any other column gives
                // -1.
                return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
            }

            public String getString(int column) {
                if (path == null) throw new CursorIndexOutOfBoundsException("没有行");
                return path;
            }

            public void close() {
            }
        };
    }

    //字段来自测点；数值框为空时提示而不保存；修改名称、计算类型与采集类型后保存到服务器
    @Test
    public void showsPointAndSavesEdits() throws Exception {
        SoundPointEditActivity a = open(PHONE, POINT, View.VISIBLE).get();
        assertEquals("一号减速机A侧", text(a, R.id.edit_soundpoint_name));
        assertEquals("3600", text(a, R.id.edit_soundpoint_Cycle));
        assertEquals("50.0", text(a, R.id.edit_soundpoint_TempMax));
        assertEquals("一号线", text(a, R.id.edit_soundpoint_Line));
        Spinner sp = a.findViewById(R.id.spinner_soundtype);
        assertEquals(1, sp.getSelectedItemPosition());
        assertTrue(((RadioButton) a.findViewById(R.id.rg_AType1)).isChecked());

        ((TextView) a.findViewById(R.id.edit_soundpoint_name)).setText("减速机A侧新");
        // Position 3 is later saved as CalculateType 3; idle(1000) lets the spinner's selection
        // callback run before the next step.
        sp.setSelection(3);
        idle(1000);
        a.findViewById(R.id.rg_AType2).performClick();
        ((TextView) a.findViewById(R.id.edit_soundpoint_Cycle)).setText("");
        a.findViewById(R.id.btn_soundpoint_u).performClick();
        assertEquals("请填写正确的数值！", ShadowToast.getTextOfLatestToast());
        assertEquals("一号减速机A侧", point(POINT).SoundPointName);
        ((TextView) a.findViewById(R.id.edit_soundpoint_Cycle)).setText("3600");
        a.findViewById(R.id.btn_soundpoint_u).performClick();
        waitForToast("配置修改成功，请返回上一页面！");
        SoundPoint p = point(POINT);
        // Expected after saving: the new name, calculate type 3 from the spinner and acquisition
        // type 2 from rg_AType2.
        assertEquals("减速机A侧新 3 2", p.SoundPointName + " " + p.CalculateType + " " + p.AcquisitionType);
    }

    //级别0的用户看不到保存按钮与图像行
    @Test
    public void lowLevelUserCannotEdit() throws Exception {
        open("13900000002", "SD2024002-1", View.GONE);
    }

    //拒绝存储权限时提示；允许后从相册选图并上传，未保存的修改仍在；读不到图片时提示
    @Test
    public void picksAndUploadsIcon() throws Exception {
        // Clearing the image name first makes the final check on SoundPointImgSrc depend on the
        // upload.
        point(POINT).SoundPointImgSrc = "";
        ActivityController<SoundPointEditActivity> c = open(PHONE, POINT, View.VISIBLE);
        SoundPointEditActivity a = c.get();
        String[] perm = {Manifest.permission.READ_EXTERNAL_STORAGE};
        a.findViewById(R.id.Img_pointicon).performClick();
        // The denial is delivered by hand for request code 1, which gives the refusal toast.
        a.onRequestPermissionsResult(1, perm, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("你拒绝了权限申请，无法打开相册！", ShadowToast.getTextOfLatestToast());
        // The first click started only the permission request; the queue is empty after it, so no
        // picker opened while permission was missing.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        File f = tmp.newFile("icon.png");
        // These bytes are written to a temp file and later compared with what the server stored.
        Files.write(f.toPath(), png);
        Uri uri = Uri.parse("content://gallery/images/7");
        // The URI the picker returns resolves to a cursor whose DATA column is the temp file's
        // path.
        shadowOf(a.getContentResolver()).setCursor(uri, gallery(f.getAbsolutePath()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perm);
        a.findViewById(R.id.Img_pointicon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ((TextView) a.findViewById(R.id.edit_soundpoint_name)).setText("减速机A侧新");
        // Pausing, delivering the result and resuming follows the order of coming back from the
        // gallery; the name typed before must still be there afterwards.
        c.pause();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        c.resume();
        assertEquals("减速机A侧新", text(a, R.id.edit_soundpoint_name));
        waitForToast("图像上传成功！");
        // The upload is stored under server.root in the point's Icon folder, named after the point
        // code, and the point record then holds that file name.
        assertArrayEquals(png, Files.readAllBytes(new File(server.root, "ImageFiles/SD2024001/1/Icon/SD2024001-1.png").toPath()));
        assertEquals("SD2024001-1.png", point(POINT).SoundPointImgSrc);
        Uri none = Uri.parse("content://gallery/images/8");
        // A cursor without rows makes the image unreadable, which gives the error toast.
        shadowOf(a.getContentResolver()).setCursor(none, gallery(null));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(none));
        assertEquals("无法读取所选图片！", ShadowToast.getTextOfLatestToast());
    }
}
