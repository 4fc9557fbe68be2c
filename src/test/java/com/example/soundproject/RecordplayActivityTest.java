/*
 * Checks RecordplayActivity and ImageViewFillActivity under Robolectric with files taken from
 * server.files. build fills mInfoMap and the intent extras, then returns the controller after
 * create only, so a test can change views before start and resume; open finishes the lifecycle.
 * Both audio URLs are registered with ShadowMediaPlayer before every test with a 2000 ms length,
 * which the seek and end-of-playback checks count on. The tests cover playback controls, what each
 * user level may see, the full-size image, copying and downloading the file address, and the
 * normal-file and background-segment requests.
 */
package com.example.soundproject;

import android.Manifest;
import android.app.DownloadManager;
import android.content.*;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.example.soundproject.commons.Player;
import com.example.soundproject.entitys.RecordInfo;
import com.example.soundproject.globals.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RecordplayActivityTest extends AppTestBase {
    private static final String BASE = "http://203.0.113.10/DemoNetFile/";
    private static final String URL1 = BASE + "SoundFiles/SD2024001/1/20240601/20240601120000-024001-1.wav";
    /**
     * Package-private so RecordListActivityTest can compare the player's address for the denoised
     * file with the same value.
     */
    static final String URL5 = BASE + "SoundDeNoiseFiles/SD2024001/1/20240601/20240601080000-024001-denoise.wav";
    private static final String FTLOG = BASE + "ImageFiles/SD2024001/1/SoundImage/20240601120000-024001-ftlog.png";

    @Before
    public void media() {
        // MediaInfo(2000, 0) is a 2000 ms duration with no preparation delay; ShadowMediaPlayer
        // throws on setDataSource for a source with no registered info, so both URLs are added
        // before each test.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL1), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL5), info);
    }

    //同记录列表的点击
    private static ActivityController<RecordplayActivity> build(String id, String phone) {
        // Throws NoSuchElementException if no file in server.files has this id.
        RecordInfo r = server.files.stream().filter(f -> f.SoundFileID.equals(id)).findFirst().get();
        Map<String, String> m = MyApplication.getInstance().mInfoMap;
        m.put("phone", phone);
        m.put("pointcodeimasrc2flag", "1");
        // The name stored under the point code is what the download toast puts before the file
        // name.
        m.put(r.SoundPointCode, "测点");
        Intent i = new Intent().putExtra("soundfileid", id).putExtra("title", r.SoundFileName)
                .putExtra("gathercode", r.GatheringModuleCode).putExtra("pointcode", r.SoundPointCode)
                .putExtra("playstate", "0").putExtra("filetempmax", "" + Math.round(r.TempMax))
                .putExtra("filetempavg", "" + Math.round(r.TempAvg)).putExtra("denoiseflag", r.DeNoiseFlag)
                .putExtra("recordtime", r.RecordTime.substring(0, 10).replace("-", "")).putExtra("soundfileremark", "轴承异响");
        // Only create() runs here; start, resume and visible are left to the caller.
        return Robolectric.buildActivity(RecordplayActivity.class, i).create();
    }

    private static RecordplayActivity open(String id) {
        return build(id, PHONE).start().resume().visible().get();
    }

    private static int image(ImageButton b) {
        // The resource id the drawable was created from tells the play icon from the pause icon.
        return shadowOf(b.getDrawable()).getCreatedFromResId();
    }

    //播放、暂停、拖动、播完；温度、备注、曲线
    @Test
    public void playsPausesSeeksAndShowsInfo() throws Exception {
        RecordplayActivity a = open("F1001");
        assertEquals(URL1, text(a, R.id.editText));
        idle(600);
        // mPlayer is private, so ReflectionHelpers reads it to reach the MediaPlayer whose state
        // is checked.
        MediaPlayer mp = ((Player) ReflectionHelpers.getField(a, "mPlayer")).mediaPlayer;
        assertTrue(mp.isPlaying());
        // 43 is Math.round of this file's TempMax, sent in the filetempmax extra.
        assertEquals("温度最大值：43℃", text(a, R.id.tv_file_tempmax));
        assertEquals("备注：轴承异响", text(a, R.id.tv_record_remark));
        assertTrue(shadowOf((WebView) a.findViewById(R.id.AAChartViewAlarm)).getLastLoadDataWithBaseURL().data.contains("温度"));
        ImageButton b = a.findViewById(R.id.btn_stop);
        b.performClick();
        assertFalse(mp.isPlaying());
        assertEquals(R.drawable.btn_play, image(b));
        b.performClick();
        assertTrue(mp.isPlaying());
        assertEquals(R.drawable.btn_pause, image(b));
        SeekBar sb = a.findViewById(R.id.seekBar);
        // With a 2000 ms file, progress 50 is expected to seek to 1000 ms, within 50 ms;
        // onStopTrackingTouch is called directly because setProgress alone does not end a touch.
        sb.setProgress(50);
        a.onStopTrackingTouch(sb);
        idle(0);
        assertEquals(1000, mp.getCurrentPosition(), 50);
        // 1000 ms plus 1100 ms of idling passes the 2000 ms end, so playback has completed and the
        // button is back to the play icon.
        idle(1100);
        assertFalse(mp.isPlaying());
        assertEquals(R.drawable.btn_play, image(b));
    }

    //按用户级别显示；点时频图看大图
    @Test
    public void controlsFollowUserLevel() throws Exception {
        int[] ids = {R.id.image_shft, R.id.btn_setnormal, R.id.ll_setbsound};
        ActivityController<RecordplayActivity> c = build("F1001", PHONE);
        // Hiding all three before start means their being VISIBLE afterwards can only come from
        // the user-level check.
        for (int id : ids) c.get().findViewById(id).setVisibility(View.GONE);
        RecordplayActivity a = c.start().resume().visible().get();
        // The test waits on ll_setbsound alone and then expects the other two views to have
        // changed with it.
        waitFor(() -> a.findViewById(R.id.ll_setbsound).getVisibility() == View.VISIBLE);
        for (int id : ids) assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        a.findViewById(R.id.image_shft).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertOpens(ImageViewFillActivity.class, i);
        assertEquals(FTLOG, i.getStringExtra("imagepath"));
        // A second phone on a lower level sees all three views GONE.
        RecordplayActivity b = build("F1029", "13900000002").start().resume().visible().get();
        waitFor(() -> b.findViewById(R.id.ll_setbsound).getVisibility() == View.GONE);
        for (int id : ids) assertEquals(View.GONE, b.findViewById(id).getVisibility());
    }

    //大图点一下关闭
    @Test
    public void fullImageClosesOnTap() {
        Intent i = new Intent().putExtra("imagepath", FTLOG);
        ImageViewFillActivity a = Robolectric.buildActivity(ImageViewFillActivity.class, i).setup().get();
        a.findViewById(R.id.imageview_fill).performClick();
        assertTrue(a.isFinishing());
    }

    //降噪文件的地址；长按复制；下载要权限
    @Test
    public void denoisedUrlCopiedAndDownloaded() {
        RecordplayActivity a = open("F1005");
        assertEquals(URL5, text(a, R.id.editText));
        View d = a.findViewById(R.id.btn_file_down);
        d.performClick();
        // Index 1 of the request is the write permission, so the request lists two permissions
        // with write second.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[1]);
        d.performLongClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL5, cm.getPrimaryClip().getItemAt(0).getText().toString());
        // Once both storage permissions are granted, the same click queues exactly one
        // DownloadManager request for the denoised URL.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        d.performClick();
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(URL5, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        // The toast joins "文件", the point name from mInfoMap and the file name.
        assertEquals("文件测点20240601080000-024001-1.wav正在下载！", ShadowToast.getTextOfLatestToast());
    }

    private static String segment(RecordplayActivity a, String s, String e) {
        ((EditText) a.findViewById(R.id.edit_bsound_starttime)).setText(s);
        ((EditText) a.findViewById(R.id.edit_bsound_endtime)).setText(e);
        // Resetting first means the returned text is only the toast from this click, or null if it
        // shows none.
        ShadowToast.reset();
        a.findViewById(R.id.btn_bsoundset).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    //设为正常；背景段的检查；成功后按钮不可再按，后台线程结束
    @Test
    public void setNormalAndBackgroundSegment() throws Exception {
        RecordplayActivity a = open("F1001");
        idle(600);
        a.findViewById(R.id.btn_setnormal).performLongClick();
        waitForToast("已设置为正常声音文件");
        assertFalse(a.findViewById(R.id.btn_setnormal).isEnabled());
        // The file name is read back at index 2 of server.normalFiles.
        assertEquals("20240601120000-024001-1.wav", server.normalFiles.get(2).SoundNormalFileName);
        // An empty start and a start equal to the end are both refused; an end of 3 lies past the
        // 2000 ms file and gets the end-time message, while 0 to 1 is accepted and stored as
        // "F1001:0-1".
        assertEquals("请正确填写截取时间！", segment(a, "", "1"));
        assertEquals("请正确填写截取时间！", segment(a, "1", "1"));
        assertEquals("填写截取結束时间有误！", segment(a, "0", "3"));
        segment(a, "0", "1");
        waitForToast("背景声音设置成功");
        assertEquals("[F1001:0-1]", server.segments.toString());
        assertFalse(a.findViewById(R.id.btn_bsoundset).isEnabled());
        assertNoLoopIn(RecordplayActivity.class);
    }
}
