/*
 * Shows the recording files of one sound point, named by the intent extras, in a RecyclerView and
 * keeps that list in step with the server. Each onResume reads the extras and starts
 * QueryListFileTask, whose callback parses the JSON into recordList and builds a fresh adapter.
 * Scrolling to the bottom appends pages through QueryListFileLoadMoreTask, and pull-to-refresh
 * refetches the shown count through QueryListFileRefeshTask. Tapping an item opens playback and
 * saves its position and the list size in static fields, so the next load fetches as many items
 * and scrolls back. Long-pressing edits a file remark, which is stored locally and posted on a
 * worker thread.
 */
package com.example.soundproject;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.soundproject.adapter.SoundFileListAdapter;
import com.example.soundproject.commons.LogTool;
import com.example.soundproject.commons.ToastTool;
import com.example.soundproject.entitys.RecordInfo;
import com.example.soundproject.entitys.ResultMsg;
import com.example.soundproject.globals.MyApplication;
import com.example.soundproject.task.QueryListFileLoadMoreTask;
import com.example.soundproject.task.QueryListFileRefeshTask;
import com.example.soundproject.task.QueryListFileTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RecordListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, QueryListFileTask.OnQueryListFileListener, QueryListFileLoadMoreTask.OnQueryListFileLoadMoreListener, QueryListFileRefeshTask.OnQueryListFileRefeshListener, View.OnClickListener, SoundFileListAdapter.OnItemClickListener, SoundFileListAdapter.OnItemLongClickListener {

    private static final String TAG = RecordListActivity.class.getSimpleName();
    private static final int FAST_CLICK_DELAY_TIME = 1000;  // 快速点击间隔
    private SwipeRefreshLayout srl_dynamic;
    private RecyclerView mRecyclerView;
    private SoundFileListAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private String dev_title;
    private String SoundPointCode;
    private String SoundPointImgSrc;
    private String SModifyDate;
    private TextView tv_title;
    private Button btn_listen;
    private LinearLayout lay_normalfile;
    private ImageView iv_nm_icon;
    private TextView txt_nm_title;
    /**
     * Time of the last accepted tap, shared by the listen button and item taps, so a tap on either
     * blocks both for FAST_CLICK_DELAY_TIME ms.
     */
    private long lastClickTime = 0;
    private ListView lv_record;
    /**
     * Backing list of the adapter; null until the first non-empty full-load result, then replaced
     * on every full load and grown or refilled in place by load-more and refresh.
     */
    ArrayList<RecordInfo> recordList;
    /**
     * Static so they outlive this instance: set when an item is opened, read when the list reloads
     * on return, and reset to 0 in onDestroy.
     */
    private static int RecordListPostion = 0;
    private static int RecordListCount = 0;
    /**
     * Kept only to tell whether a load-more request is still running, so a second scroll to the
     * bottom does not start an overlapping one.
     */
    private QueryListFileLoadMoreTask mLoadMoreTask;

    private Handler mHandler = new Handler();
    /**
     * Run by onRefresh after a delay; it hides the spinner before the request starts, so the
     * spinner does not wait for the server.
     */
    private Runnable mRefresh = new Runnable() {
        public void run() {
            srl_dynamic.setRefreshing(false);     //停止刷新
            GetFileRefeshData(SoundPointCode);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        srl_dynamic = findViewById(R.id.srl_dynamic);
        srl_dynamic.setOnRefreshListener(this);
        srl_dynamic.setColorSchemeResources(R.color.red, R.color.orange, R.color.green, R.color.blue);  //刷新动画颜色
        btn_listen = findViewById(R.id.btn_onlinelisten);
        btn_listen.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_listrecord_title);
        lay_normalfile = findViewById(R.id.lay_normalfile);
        iv_nm_icon = findViewById(R.id.iv_nm_icon);
        txt_nm_title = findViewById(R.id.txt_nm_title);
        iv_nm_icon.setOnClickListener(this);
        txt_nm_title.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastItem = recyclerView.getAdapter().getItemCount() - 1;//得到最后一个item的位置
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();//得到最后可见的item的位置
                int childCount = recyclerView.getChildCount();//得到显示给用的item数目

                // Loads only once scrolling has stopped with the final item on screen; childCount
                // > 0 keeps an empty list from matching, where both positions would be -1. Lists
                // shorter than 10 never page, and each page asks for 20 more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == lastItem && childCount > 0) {
                    if(recordList.size() >= 10)
                        LoadMoreFileList(SoundPointCode, "20");//执行加载逻辑方法
                }
            }
        });
    }

    /**
     * Builds a new adapter over the current recordList and wires this activity as its click and
     * long-click listener; it must run after recordList is set, since the adapter is given that
     * list.
     */
    private void initData() {
        mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mAdapter = new SoundFileListAdapter(recordList);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
    }

    /**
     * Attaches the layout manager and adapter made in initData; called after each full load, so
     * every full load swaps in a new adapter.
     */
    private void initView() {
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so returning from playback reloads the list
        // from the server.
        getBundleInfo();
        tv_title.setText(dev_title);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the saved position and count so the next opening of this screen starts at the top
        // with a first page of 20.
        RecordListPostion = 0;
        RecordListCount = 0;
    }

    /**
     * Reads the point's title, code, image name and modify date from the extras, shows or hides
     * the ordinary-file entry, then starts a full load.
     */
    private void getBundleInfo() {
        Bundle bundle = getIntent().getExtras();
        dev_title = bundle.getString("title");
        String code = bundle.getString("code");
        SoundPointImgSrc = bundle.getString("imagename");
        SModifyDate = bundle.getString("smodifydate");
        String isnormalfilesflag = bundle.getString("isnormalfilesflag");
        String isdenosiefileflag = bundle.getString("isdenoisefileflag");
        // The entry is hidden only when the ordinary-file flag is non-empty and both flags are
        // "0"; any other values show it.
        if(!TextUtils.isEmpty(isnormalfilesflag) && isnormalfilesflag.equals("0") && isdenosiefileflag.equals("0")) {  // 没有普通文件与降噪文件
            lay_normalfile.setVisibility(View.GONE);
        } else {
            lay_normalfile.setVisibility(View.VISIBLE);
        }
        SoundPointCode = code;
        // After returning from playback RecordListCount holds the size the list had, so with 45
        // items loaded, 45 are requested instead of 20 and the saved row still exists to scroll
        // to.
        if(RecordListCount > 0) {
            GetFileListData(code, String.valueOf(RecordListCount));
        } else {
            GetFileListData(code, "20");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_onlinelisten:   //点击在线监听
                // Taps within FAST_CLICK_DELAY_TIME of the last accepted one are ignored, so a
                // double tap opens one listen screen.
                if ((System.currentTimeMillis() - lastClickTime) >= FAST_CLICK_DELAY_TIME) {
                    Intent intent = new Intent(this, OnlineListenActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("pointcode", SoundPointCode);
                    bundle.putString("pointtitle", dev_title);
                    // The point code and title go in a Bundle while the image name and modify date
                    // are put directly; putExtras merges the Bundle in, so the next screen sees
                    // all four as extras.
                    intent.putExtra("imagename", SoundPointImgSrc);
                    intent.putExtra("smodifydate", SModifyDate);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    lastClickTime = System.currentTimeMillis();
                }
                break;
            case R.id.iv_nm_icon:   //点击普通文件
            case R.id.txt_nm_title:  // 点击普通文件文本
                Intent intent = new Intent(this, NormalFileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", dev_title);
                bundle.putString("pointcode", SoundPointCode);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
                default:
                    break;
        }
    }

    /**
     * Starts a full-list request for Count items; the JSON comes back in OnQueryListFile, which
     * replaces the whole list.
     */
    private void GetFileListData(String NodeCode, String Count) {
        QueryListFileTask querylistfiletask = new QueryListFileTask();
        querylistfiletask.setOnQueryListFileListener(this);
        querylistfiletask.execute(NodeCode, Count);
    }

    private void LoadMoreFileList(String SoundPointCode, String Count) {
        if (mLoadMoreTask != null && mLoadMoreTask.getStatus() != AsyncTask.Status.FINISHED) return;  // 上次加载还未完成
        // A new task per request, since an AsyncTask can execute only once; the offset is the
        // current list size, so with 20 items loaded the call asks for the 20 after them.
        mLoadMoreTask = new QueryListFileLoadMoreTask();
        mLoadMoreTask.setOnQueryListFileLoadMoreListener(this);
        mLoadMoreTask.execute(SoundPointCode, String.valueOf(recordList.size()), Count);
    }

    private void GetFileRefeshData(String NodeCode) {
        if (recordList == null) {  // 首次加载没有取得列表，重新加载
            GetFileListData(NodeCode, "20");
            return;
        }
        // Asks for as many items as are shown, so a refresh keeps the loaded depth: with 40 items
        // it refetches 40 and OnQueryListFileRefesh swaps them all in.
        QueryListFileRefeshTask querylistfiletask = new QueryListFileRefeshTask();
        querylistfiletask.setOnQueryListFileRefeshListener(this);
        int refeshcount = recordList.size();
        querylistfiletask.execute(SoundPointCode, String.valueOf(refeshcount));
    }

    /**
     * Result of a full load. An empty string leaves the screen as it is; otherwise the old list is
     * emptied and the old adapter told before the parsed list and a new adapter replace them.
     */
    public void OnQueryListFile(String Result) {
        try{
            if( Result.isEmpty()) //利用返回值进行一个判断
            {
                return;
            }
            if(null != recordList && recordList.size() > 0) {
                recordList.clear();
                mAdapter.notifyDataSetChanged();
            }
            Gson gson=new Gson();
            // Gson needs the TypeToken to know the element type; malformed JSON lands in the catch
            // below and is shown as a toast.
            Type type = new TypeToken<List<RecordInfo>>() {}.getType();
            recordList = gson.fromJson(Result, type);
            initData();
            initView();
            // Restores the item last opened; position 0 needs no scroll.
            if(RecordListPostion > 0) mRecyclerView.scrollToPosition(RecordListPostion);
        }catch(Exception ex){
            ex.printStackTrace();
            Toast toast = Toast.makeText(this, "获取文件列表出错：" + ex.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void OnQueryListFileLoadMore(String Result) {
        try{
            if( Result.isEmpty()) //利用返回值进行一个判断
            {
                return;
            }
            Gson gson=new Gson();
            Type type = new TypeToken<List<RecordInfo>>() {}.getType();
            ArrayList<RecordInfo> recordLoadList = gson.fromJson(Result, type);
            // A page shorter than the 20 asked for means the server has no more; if 12 come back,
            // the toast shows and the 12 are still appended.
            if(recordLoadList.size() < 20) {
                Toast.makeText(RecordListActivity.this, "没有更多文件了！", Toast.LENGTH_SHORT).show();
            }
            // Appends to the same list the adapter was given, so one notify redraws it without a
            // new adapter.
            recordList.addAll(recordLoadList);
            mAdapter.notifyDataSetChanged();
        }catch(Exception ex){
            ex.printStackTrace();
            Toast toast = Toast.makeText(this, "获取文件列表出错：" + ex.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void OnQueryListFileRefesh(String Result) {
        try{
            if( Result.isEmpty()) //利用返回值进行一个判断
            {
                return;
            }
            Gson gson=new Gson();
            Type type = new TypeToken<List<RecordInfo>>() {}.getType();
            ArrayList<RecordInfo> recordLoadList = gson.fromJson(Result, type);
            // Clears and refills the same list object instead of assigning a new one, so the
            // adapter keeps seeing it.
            recordList.clear();
            recordList.addAll(recordLoadList);
            mAdapter.notifyDataSetChanged();
        }catch(Exception ex){
            ex.printStackTrace();
            Toast toast = Toast.makeText(this, "获取文件列表出错：" + ex.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Posts a follow request for one file and phone number on a new thread, since OkHttp's execute
     * blocks; the form body is empty and both values travel in the query string.
     */
    public void FllowFile(final String SoundFileID, final String Phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ServerUrl = "http://203.0.113.10:5033/api/SoundFiles/SoundFileFllow";
                OkHttpClient okHttpClient = new OkHttpClient();
                FormBody formBody = new FormBody.Builder().build();
                try {
                    Request request = new Request.Builder()
                            .post(formBody)
                            .url(ServerUrl + "?SoundFileID=" + SoundFileID + "&Phone=" + Phone)
                            .build(); //post表单提交
                    Response response = okHttpClient.newCall(request).execute();
                    String responseData = response.body().string();
                    Gson gson = new Gson();
                    ResultMsg resultmsg = gson.fromJson(responseData, ResultMsg.class);
                    if (resultmsg.Result.equals("1")) {  // 关注成功

                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends a file's remark on a new thread and reports through ToastTool: the server message when
     * Result is "1", a failure with that message otherwise, and a network message if the call or
     * parsing throws.
     */
    public void RemarkbyFile(final String SoundFileID, final String Phone, final String Remark) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ServerUrl = "http://203.0.113.10:5033/api/SoundFiles/SoundFileAddRemark";
                OkHttpClient okHttpClient = new OkHttpClient();
                FormBody formBody = new FormBody.Builder().build();
                try {
                    // 备注为用户输入，需编码后再拼入查询参数
                    Request request = new Request.Builder()
                            .post(formBody)
                            .url(ServerUrl + "?SoundFileID=" + SoundFileID + "&Phone=" + Phone + "&Remark=" + URLEncoder.encode(Remark, "UTF-8"))
                            .build(); //post表单提交
                    Response response = okHttpClient.newCall(request).execute();
                    String responseData = response.body().string();
                    Gson gson = new Gson();
                    ResultMsg resultmsg = gson.fromJson(responseData, ResultMsg.class);
                    if (resultmsg.Result.equals("1")) {  // 备注成功
                        ToastTool.show(RecordListActivity.this, resultmsg.Message);
                    } else {
                        ToastTool.show(RecordListActivity.this, "文件备注保存失败：" + resultmsg.Message);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                    ToastTool.show(RecordListActivity.this, "文件备注保存失败，请检查网络！");
                }
            }
        }).start();
    }

    /**
     * Same request shape as FllowFile, sent to the unfollow endpoint.
     */
    public void UnFllowFile(final String SoundFileID, final String Phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ServerUrl = "http://203.0.113.10:5033/api/SoundFiles/SoundFileUnFllow";
                OkHttpClient okHttpClient = new OkHttpClient();
                FormBody formBody = new FormBody.Builder().build();
                try {
                    Request request = new Request.Builder()
                            .post(formBody)
                            .url(ServerUrl + "?SoundFileID=" + SoundFileID + "&Phone=" + Phone)
                            .build(); //post表单提交
                    Response response = okHttpClient.newCall(request).execute();
                    String responseData = response.body().string();
                    Gson gson = new Gson();
                    ResultMsg resultmsg = gson.fromJson(responseData, ResultMsg.class);
                    if (resultmsg.Result.equals("1")) {  // 取消关注成功

                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onRefresh() {
        // After 2000 ms mHandler runs mRefresh on the main thread, which hides the spinner and
        // starts the refresh request.
        mHandler.postDelayed(mRefresh, 2000);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Shares lastClickTime with the listen button, so a second tap on a row or the button
        // within 1000 ms is dropped.
        if ((System.currentTimeMillis() - lastClickTime) >= FAST_CLICK_DELAY_TIME) {
            RecordInfo recordinfo = recordList.get(position);
            // Saved before leaving so onResume can reload this many items and scroll back to this
            // row.
            RecordListPostion = position;
            RecordListCount = recordList.size();
            Intent intent = new Intent(this, RecordplayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("soundfileid", recordinfo.SoundFileID);
            bundle.putString("title", recordinfo.SoundFileName);
            bundle.putString("gathercode", recordinfo.GatheringModuleCode);
            bundle.putString("pointcode", recordinfo.SoundPointCode);
            bundle.putString("playstate", "0");
            // Temperatures are rounded to whole numbers before being sent as text, so 36.5 becomes
            // "37".
            bundle.putString("filetempmax", String.valueOf(Math.round(recordinfo.TempMax)));
            bundle.putString("filetempavg", String.valueOf(Math.round(recordinfo.TempAvg)));
            bundle.putString("denoiseflag", recordinfo.DeNoiseFlag);
            // Keeps characters 0-3, 5-6 and 8-9 of RecordTime, turning a yyyy-MM-dd... value into
            // yyyyMMdd; RecordTime needs at least 10 characters or substring throws.
            String recordtime = recordinfo.RecordTime.substring(0, 4) + recordinfo.RecordTime.substring(5, 7) + recordinfo.RecordTime.substring(8, 10);
            bundle.putString("recordtime", recordtime);
            bundle.putString("soundfileremark", recordinfo.ReMark);
            intent.putExtras(bundle);
            // A negative request code means no result is delivered back, so this acts like
            // startActivity.
            startActivityForResult(intent, -1);
            lastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onItemLongClick(View view, int dataposition) {
        try{
            final RecordInfo recordinfo = recordList.get(dataposition);
            final String phonenum = MyApplication.getInstance().mInfoMap.get("phone");
            final EditText inputRemark = new EditText(this);
            inputRemark.setText(recordinfo.ReMark);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("文件备注").setView(inputRemark)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String soundfileremark = inputRemark.getText().toString();
                    // Over 50 characters only shows a toast and saves nothing; the dialog still
                    // closes after the click.
                    if(soundfileremark.length() > 50) {
                        Toast.makeText(RecordListActivity.this,"文件备注长度不能大于50！", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // An empty remark changes nothing and sends nothing. Otherwise the row is
                    // updated and marked followed at once, before the server answers, and stays so
                    // on screen until the next reload.
                    if(!TextUtils.isEmpty(soundfileremark)) {
                        recordinfo.ReMark = soundfileremark;
                        recordinfo.FllowFlag = "1";
                        recordList.set(dataposition, recordinfo);
                        mAdapter.notifyDataSetChanged();
                        RemarkbyFile(recordinfo.SoundFileID, phonenum, soundfileremark);
                    }
                }
            });
            builder.create().show();
        } catch(Exception ex){
            // Any failure while building the dialog, such as a position outside the list, is only
            // logged.
            LogTool.d("", "onItemLongClick: " + ex.toString());
        }
    }
}
