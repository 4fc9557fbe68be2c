/*
 * Exercises RecordListActivity and RecordListAdapter under Robolectric against the points and
 * files held in the shared server object. Tests build the activity with open, wait for its
 * RecyclerView adapter with list, bring a row on screen with row, and read the next launched
 * activity with started. Several tests change records in server.files and then check the screen,
 * so the expectations rely on server.files order, where index 0 is the row shown first. The phone
 * and point name go into the application-wide mInfoMap before each activity is built, because
 * setup() runs its whole start-up at once.
 */
package com.example.soundproject;

import android.app.Activity;
import android.content.*;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.soundproject.adapter.RecordListAdapter;
import com.example.soundproject.entitys.RecordInfo;
import com.example.soundproject.entitys.SoundPoint;
import com.example.soundproject.globals.MyApplication;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RecordListActivityTest extends AppTestBase {

    //同测点列表的点击
    private RecordListActivity open(String code) {
        // findFirst().get() throws NoSuchElementException when no point in server.points has this
        // code, so only known codes can be opened.
        SoundPoint p = server.points.stream().filter(x -> x.SoundPointCode.equals(code)).findFirst().get();
        Map<String, String> m = MyApplication.getInstance().mInfoMap;
        m.put("phone", PHONE);
        m.put(code, p.SoundPointName);
        Intent i = new Intent().putExtra("title", p.SoundPointName).putExtra("code", code)
                .putExtra("imagename", p.SoundPointImgSrc).putExtra("smodifydate", p.ModifyDate)
                .putExtra("isnormalfilesflag", p.IsNormalFileFlag).putExtra("isdenoisefileflag", p.IsDeNoiseFileFlag);
        // setup() drives the activity through create, start, resume and visible in one call, which
        // is why mInfoMap is filled first.
        return Robolectric.buildActivity(RecordListActivity.class, i).setup().get();
    }

    private static RecyclerView list(Activity a) throws Exception {
        RecyclerView rv = a.findViewById(R.id.my_recycler_view);
        // An adapter is not assumed to be present at once; the RecyclerView is returned after
        // waitFor reports an adapter on it.
        waitFor(() -> rv.getAdapter() != null);
        return rv;
    }

    private static View row(RecyclerView rv, int pos) {
        // findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so
        // the list is scrolled there and the looper idled before the lookup; a position that still
        // has no holder ends in a NullPointerException.
        rv.scrollToPosition(pos);
        idle(50);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static Intent started(Activity a, Class<?> c) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
        // next launch in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertOpens(c, i);
        return i;
    }

    //最新20个文件；点一行播放
    @Test
    public void showsNewestFilesAndTapPlays() throws Exception {
        RecordListActivity a = open(POINT);
        RecyclerView rv = list(a);
        // The first page holds 20 of the point's files.
        assertEquals(20, rv.getAdapter().getItemCount());
        RecordInfo f = server.files.get(0);
        // Row 0 shows the RecordTime of server.files.get(0), so the list keeps the server's file
        // order.
        assertEquals(f.RecordTime, text(row(rv, 0), R.id.tv_r_title));
        row(rv, 0).performClick();
        Intent i = started(a, RecordplayActivity.class);
        assertEquals(f.SoundFileID, i.getStringExtra("soundfileid"));
        assertEquals(f.SoundFileName, i.getStringExtra("title"));
        assertEquals(POINT, i.getStringExtra("pointcode"));
        assertEquals("0", i.getStringExtra("denoiseflag"));
        assertEquals("20240601", i.getStringExtra("recordtime"));
    }

    //滚到底加载更多；下拉刷新
    @Test
    public void scrollLoadsMoreAndPullRefreshes() throws Exception {
        RecordListActivity a = open(POINT);
        RecyclerView rv = list(a);
        row(rv, 0);
        // Scrolling to the last of the 20 loaded rows is expected to fetch the rest: 20 plus 5
        // more gives 25, and the toast reports that nothing lies beyond.
        rv.smoothScrollToPosition(19);
        idle(3000);
        waitForToast("没有更多文件了！");
        assertEquals(25, rv.getAdapter().getItemCount());
        // The record is changed only on the server side, so 77℃ in row 0 can come only from the
        // reload that onRefresh starts; the count staying at 25 shows the refresh does not append
        // a second copy of the rows.
        server.files.get(0).TempMax = 77;
        a.onRefresh();
        idle(2000);
        waitFor(() -> "77℃".equals(text(row(rv, 0), R.id.tv_r_temp)));
        assertEquals(25, rv.getAdapter().getItemCount());
    }

    private static void remark(RecyclerView rv, String s) {
        // The long press opens an AlertDialog whose custom frame holds the remark EditText as its
        // first child; the positive button submits it and the main looper is then idled.
        row(rv, 0).performLongClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) d.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(s);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    //长按备注，限50字；保存后线程结束；网络不通时提示
    @Test
    public void longPressRemarkLimitedTo50() throws Exception {
        RecyclerView rv = list(open(POINT));
        // new char[50] is all '\0', so replace gives 50 copies of one character; one more makes
        // 51, over the limit, and the server ReMark stays "".
        String s50 = new String(new char[50]).replace('\0', '响');
        remark(rv, s50 + "响");
        assertEquals("文件备注长度不能大于50！", ShadowToast.getTextOfLatestToast());
        assertEquals("", server.files.get(0).ReMark);
        remark(rv, s50);
        waitForToast("备注成功");
        assertEquals(s50, server.files.get(0).ReMark);
        assertNoLoopIn(RecordListActivity.class);
        offline("http.proxyPort", () -> {
            remark(rv, "轴承异响");
            waitForToast("文件备注保存失败，请检查网络！");
        });
    }

    //首次加载失败时，下拉刷新重新加载
    @Test
    public void pullRefreshAfterFailedLoad() throws Exception {
        // A one-element array lets the lambda passed to offline store the activity, since a lambda
        // can only capture effectively final locals.
        RecordListActivity[] a = {null};
        offline("http.proxyPort", () -> {
            a[0] = open(POINT);
            // Waits until the HttpRequestUtil tag has logged at least once, marking that the first
            // load was attempted while offline.
            waitFor(() -> !ShadowLog.getLogsForTag("HttpRequestUtil").isEmpty());
        });
        // Back online, onRefresh alone has to bring the list to the first page of 20 files.
        a[0].onRefresh();
        idle(2000);
        assertEquals(20, list(a[0]).getAdapter().getItemCount());
    }

    //在线侦听；正常文件入口
    @Test
    public void listenAndNormalFilesRow() throws Exception {
        RecordListActivity a = open(POINT);
        a.findViewById(R.id.btn_onlinelisten).performClick();
        Intent i = started(a, OnlineListenActivity.class);
        assertEquals(POINT, i.getStringExtra("pointcode"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_normalfile).getVisibility());
        a.findViewById(R.id.txt_nm_title).performClick();
        i = started(a, NormalFileActivity.class);
        assertEquals(POINT, i.getStringExtra("pointcode"));
        // The same row is GONE for point SD2024001-2, so its visibility follows the point that was
        // opened.
        assertEquals(View.GONE, open("SD2024001-2").findViewById(R.id.lay_normalfile).getVisibility());
    }

    //RecordListAdapter：行，长按关注，点击播放
    @Test
    public void recordListAdapterRowsTapAndFollow() throws Exception {
        MyApplication.getInstance().mInfoMap.put("phone", PHONE);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Gson g = new Gson();
        ArrayList<RecordInfo> infos = new ArrayList<>();
        // A Gson round trip hands the adapter copies of the first five files, so edits made on
        // infos leave server.files unchanged.
        for (int k = 0; k < 5; k++) infos.add(g.fromJson(g.toJson(server.files.get(k)), RecordInfo.class));
        ListView lv = new ListView(a);
        RecordListAdapter ad = new RecordListAdapter(a, infos);
        lv.setAdapter(ad);
        lv.setOnItemClickListener(ad);
        // f is the server's own record, so the follow flag flipping on it shows each long press
        // reached the server: the first sets "1", the second sets it back to "0".
        RecordInfo f = server.files.get(1);
        View v = ad.getView(1, null, lv);
        assertEquals(f.RecordTime, text(v, R.id.tv_r_title));
        // The description is the first 14 characters of the file name with ".wav" appended.
        assertEquals(f.SoundFileName.substring(0, 14) + ".wav", text(v, R.id.tv_r_desc));
        ad.onItemLongClick(lv, v, 1, 1);
        waitFor(() -> "1".equals(f.FllowFlag));
        ad.onItemLongClick(lv, v, 1, 1);
        waitFor(() -> "0".equals(f.FllowFlag));
        //第5个文件已降噪：播放降噪后的文件
        RecordInfo d = infos.get(4);
        // The remark is set only on the adapter's copy, so the player showing it proves the value
        // travels in the intent built from the row.
        d.ReMark = "轴承异响";
        MyApplication.getInstance().mInfoMap.put("pointcodeimasrc2flag", "0");
        lv.performItemClick(ad.getView(4, null, lv), 4, 4);
        // The intent captured from the adapter's click is replayed to build the player, so the URL
        // and temperature checks cover what the adapter put in it.
        RecordplayActivity p = Robolectric.buildActivity(RecordplayActivity.class, started(a, RecordplayActivity.class)).setup().get();
        assertEquals(RecordplayActivityTest.URL5, text(p, R.id.editText));
        // The expected text rounds TempMax with Math.round, so a value such as 42.6 must appear as
        // 43℃.
        assertEquals("温度最大值：" + Math.round(d.TempMax) + "℃", text(p, R.id.tv_file_tempmax));
        assertEquals("备注：轴承异响", text(p, R.id.tv_record_remark));
    }
}
