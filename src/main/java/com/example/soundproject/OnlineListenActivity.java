/*
 * Runs one live listening session against a remote collection module. onCreate opens a
 * DataOutputStream on test.pcm in the app files directory, gives it to a MessageTransmit and runs
 * that on its own thread. onResume loads the point image with Glide and starts myhandler, which
 * sends the listen request through mTransmit.mSendHandler on its second tick. Status codes
 * arriving at the static mHandler update txt_state, and code "04" makes myhandlerConnent enable
 * the buttons two seconds later. The start button walks listenflag from 0 to 2, and onStop cancels
 * playback, stops the transmitter and deletes the file.
 */
package com.example.soundproject;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.example.soundproject.AAChartCoreLib.AAChartCreator.AAChartModel;
import com.example.soundproject.AAChartCoreLib.AAChartCreator.AAChartView;
import com.example.soundproject.AAChartCoreLib.AAChartCreator.AASeriesElement;
import com.example.soundproject.SoundSockets.MessageTransmit;
import com.example.soundproject.commons.LogTool;
import com.example.soundproject.globals.MyApplication;
import com.example.soundproject.task.AudioPlayTask;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class OnlineListenActivity extends AppCompatActivity  implements View.OnClickListener, AudioPlayTask.OnPlayListener, View.OnLongClickListener{
    private TextView txt_online_title, txt_playtime;
    /**
     * Static so the static handlers below can reach them; each onCreate overwrites them with the
     * newest views.
     */
    private static TextView txt_state;
    private static Button btn_start, btn_error, btn_bad;
    private ImageView image_listenmain;
    private String SoundPointCode, SoundPointImgSrc, SModifyDate;
    private String ServerConnectState = "00";
    private AudioPlayTask mPlayTask;
    private MessageTransmit mTransmit; // 数据传输线程对象
    /**
     * timecount counts myhandler ticks; listenflag 0 is idle, 1 is listening and 2 is ended.
     */
    private int timecount = 0, listenflag = 0;
    private final static String TAG= "OnlineListenActivity";

    private AAChartView aaChartView;

    File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_online_listen);

        aaChartView=findViewById(R.id.AAChartView_online);

        btn_start = findViewById(R.id.btn_startaduio);
        btn_start.setOnClickListener(this);
        btn_error = findViewById(R.id.btn_error);
        btn_error.setOnLongClickListener(this);
        btn_bad = findViewById(R.id.btn_bad);
        btn_bad.setOnLongClickListener(this);
        txt_state= findViewById(R.id.txt_online_state);
        txt_playtime = findViewById(R.id.txt_online_playtime);
        image_listenmain = findViewById(R.id.image_listenmain);
        txt_online_title = findViewById(R.id.txt_online_title);
        mTransmit = new MessageTransmit();  // 传输线程初始化

        Context context = getApplicationContext();
        File path = context.getFilesDir();
        // The same file is both the target of mTransmit.dos and the path handed to AudioPlayTask,
        // which links the two threads.
        file = new File(path,"test.pcm");
        try {
            // If the file cannot be opened the exception is only printed and the transmit thread
            // still starts.
            mTransmit.dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        new Thread(mTransmit).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getBundleInfo();
        if (!TextUtils.isEmpty(SoundPointImgSrc)) {
            // Characters 0 to 8 of the point code form one folder and the character at index 10
            // another; index 9 is skipped, and codes shorter than 11 characters make substring
            // throw.
            String sUrl = "http://203.0.113.10/NetFile/ImageFiles/" + SoundPointCode.substring(0, 9) + "/" +
                    SoundPointCode.substring(10, 11) + "/Icon/" + SoundPointImgSrc;
            Glide.with(this).load(sUrl).
                    signature(new ObjectKey((SoundPointCode + SModifyDate))).into(image_listenmain);
        }
        // 延时启动定时器，发送在线侦听请求
        myhandler.sendMessageDelayed(Message.obtain(myhandler, 1), 3000);

        if (mPlayTask == null) { //暂停后回到界面时沿用正在播放的任务，结束侦听时才能取消它
            mPlayTask = new AudioPlayTask();
            mPlayTask.setOnPlayListener(this);
        }
    }

    /*
     *  获取Intent中的参数
     */
    private void getBundleInfo() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        String ListTitle = bundle.getString("pointtitle");
        SoundPointCode = bundle.getString("pointcode");
        SoundPointImgSrc = bundle.getString("imagename");
        SModifyDate = bundle.getString("smodifydate");
        if (!TextUtils.isEmpty(ListTitle)) {
            txt_online_title.setText(ListTitle);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        myhandler.removeCallbacksAndMessages(null); //停止定时器，onResume 时重新启动
    }

    //onStop 已关闭通讯线程，回到界面时重新建立侦听
    @Override
    protected void onRestart() {
        super.onRestart();
        // recreate runs onCreate again, which opens a new PCM file and starts a new transmit
        // thread after onStop shut the old ones.
        recreate();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            //关闭线程
            if (mPlayTask.getStatus() != AsyncTask.Status.FINISHED) {
                mPlayTask.cancel(false);
            }
            if(!mTransmit.StopFlag) {
                mTransmit.stop();
            }
            // The PCM file is deleted after both threads have been told to stop.
            file.delete();
            LogTool.d(TAG,"通讯线程及播放线程关闭完成！");
        } catch (Exception e) {
            LogTool.d(TAG, "onStop: " + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
    *  生成Line 折线图
    */
    private void DrawLine(){
        // Twelve fixed date labels paired with twelve fixed values; xAxisTickInterval(3) labels
        // every third date.
        String[] Categorys=new String[]{"08-06","08-07","08-08","08-09",
                "08-10","08-11","08-12","08-13","08-14","08-15","08-16","08-17",};
        Object[] data1=new Object[]{20.5,30.6,49.5,24.5,38.2,51.5,75.2,96.5,63.3,18.3,13.9,39.6};
        AAChartModel aaChartModel=new AAChartModel()
                .chartType("line")
                .title("减速机A侧测点")
                .yAxisTitle("")
                .subtitle("")
                .backgroundColor("#FFFFFF")
                .categories(Categorys)
                .xAxisTickInterval(3)
                .dataLabelsEnabled(false)
                .yAxisGridLineWidth(0f)
                .series(new AASeriesElement[]{
                        new AASeriesElement()
                                .name("温度")
                                .color("#aaaaff")
                                .data(data1)
                });
        aaChartView.aa_drawChartWithChartModel(aaChartModel);
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_startaduio) {
            // A task may be executed only once, so this branch runs once per activity instance.
            if (listenflag == 0) {  // 请求抓取音频数据   0 -> 1
                // 启动音频播放线程
                btn_start.setText("侦听结束");
                // Only the first element, the PCM path, carries a value; the other three are empty
                // strings.
                mPlayTask.execute(new String[]{file.getPath(), "", "", ""});
                listenflag = 1;
            } else if (listenflag == 1) { // 停止抓取音频数据   1 -> 2 侦听结束
                btn_start.setText("侦听已结束");
                // StopFlag is checked so stop is not called on a transmitter that has already
                // stopped.
                if (!mTransmit.StopFlag) {
                    mTransmit.stop();
                }
                if (mPlayTask.getStatus() != AsyncTask.Status.FINISHED) {
                    mPlayTask.cancel(false);
                }
                listenflag = 2;
                txt_state.setText("侦听已结束");
                txt_state.setTextColor(Color.BLACK);
                btn_error.setEnabled(false);
                btn_bad.setEnabled(false);
            }else if(listenflag==2){
                // Third press, after the session ended, closes the screen.
                finish();
            }
        }
    }

    // 标注异常声音及故障声音
    @Override
    public boolean onLongClick(View view) {
        if(view.getId()==R.id.btn_error){
            Toast.makeText(OnlineListenActivity.this, "您已经将当前侦听声音标记为异常声！", Toast.LENGTH_LONG).show();
            MyApplication instance = MyApplication.getInstance();
            String phone = instance.mInfoMap.get("phone");
            Message message = Message.obtain();
            // Message is a fixed prefix plus the phone number from the app info map, the point
            // code and "01" for abnormal sound; the fault branch sends "02".
            message.obj = "0000035KA02" + phone + SoundPointCode + "01";
            mTransmit.mSendHandler.sendMessage(message);
            // Both mark buttons are disabled so one mark is sent until myhandlerConnent enables
            // them again.
            btn_error.setEnabled(false);
            btn_bad.setEnabled(false);
        }
        else if(view.getId()==R.id.btn_bad){
            Toast.makeText(OnlineListenActivity.this, "您已经将当前侦听声音标记为故障声！", Toast.LENGTH_LONG).show();
            MyApplication instance = MyApplication.getInstance();
            String phone = instance.mInfoMap.get("phone");
            Message message = Message.obtain();
            message.obj = "0000035KA02" + phone + SoundPointCode + "02";
            mTransmit.mSendHandler.sendMessage(message);
            btn_error.setEnabled(false);
            btn_bad.setEnabled(false);
        }
        // Returning true consumes the long press so no ordinary click follows.
        return true;
    }

    @Override
    public void onPlayFinish() {
        btn_start.setText("侦听开始");
    }

    @Override
    public void onPlayUpdate(int seconds) {
        txt_playtime.setText(seconds + "秒");
        // 600 seconds is a ten-minute limit; it runs the same shutdown as the button and sets
        // listenflag to 2 so the next press finishes.
        if (seconds >= 600) {
            txt_state.setText("已达到单次在线侦听时限！");
            txt_state.setTextColor(Color.rgb(255, 67, 47));
            if(!mTransmit.StopFlag) {
                mTransmit.stop();
            }
            if (mPlayTask.getStatus() != AsyncTask.Status.FINISHED) {
                mPlayTask.cancel(false);
            }
            listenflag = 2;
            btn_error.setEnabled(false);
            btn_bad.setEnabled(false);
        }
    }

    /**
     * Runs two seconds after status "04" and enables the start and mark buttons.
     */
    static Handler myhandlerConnent = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            txt_state.setText("数据传输中...");
            txt_state.setTextColor(Color.rgb(40, 220, 150));
            btn_start.setEnabled(true);
            btn_error.setEnabled(true);
            btn_bad.setEnabled(true);
        }
    };

    // 每隔1秒执行一次，第2次时发送在线侦听请求
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            timecount++;
            // First tick comes 3 s after onResume, so the request goes out about 4 s after it.
            if(timecount == 2){
                MyApplication instance = MyApplication.getInstance();
                String phone = instance.mInfoMap.get("phone");
                Message message = Message.obtain();
                message.obj = "0000033KA01" + phone + SoundPointCode;
                mTransmit.mSendHandler.sendMessage(message);
            }
            // The tick at timecount 299 posts the last repeat; at 300 the loop stops, giving 300
            // ticks at most.
            if (timecount < 300){
                msg = Message.obtain();
                msg.what = 0;
                //循环发送检测
                sendMessageDelayed(msg, 1000);
            }
        }
    };

    // 在线侦听状态
    public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogTool.d(TAG, "handleMessage: " + msg.obj);
            String str = msg.obj.toString();
            // Any string other than the five codes leaves key at -1 and reaches the default
            // branch.
            int key = -1;
            switch (str) {
                case "00":
                    key = 0;
                    break;  // 连接远程采集模块
                case "01":
                    key = 1;
                    break;  // 采集模块未连接
                case "02":
                    key = 2;
                    break;  // 采集模块正在进行定期采集
                case "03":
                    key = 3;
                    break;  // 设备已被他人使用中
                case "04":
                    key = 4;
                    break;  // 已连接到远程采集模块
            }
            switch (key) {
                case 0:
                    txt_state.setText("正在连接远程采集模块...");
                    break;
                case 1:
                    txt_state.setText("该设备尚未连接到服务器，无法进行在线侦听...");
                    break;
                case 2:
                    txt_state.setText("该设备正在定期采集音频数据中，在线侦听请求已受理，请稍后...");
                    break;
                case 3:
                    txt_state.setText("该设备已被其他人使用中，无法进行在线侦听...");
                    break;
                case 4:
                    txt_state.setText("已连接到远程采集模块...");
                    txt_state.setTextColor(Color.rgb(40, 220, 150));
                    Message message = Message.obtain();
                    message.what = 1;
                    // what = 1 is set, but myhandlerConnent ignores it and acts on any message.
                    myhandlerConnent.sendMessageDelayed(message, 2000);
                    break;
                default:
                    // Unknown text is shown in red and start is disabled unless the session
                    // already shows it has ended.
                    if (!txt_state.getText().equals("侦听已结束")) {
                        txt_state.setText(str);
                        txt_state.setTextColor(Color.rgb(255, 67, 47));
                        btn_start.setEnabled(false);
                    }
                    break;
            }
        }
    };
}
