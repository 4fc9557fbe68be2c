/*
 * Plays one recorded sound file and shows its spectrum images, a temperature chart and actions
 * that depend on the user's level. onCreate only binds views and listeners. Each onResume creates
 * a Player, reads the intent extras and writes the file URL into mEditText, draws the chart, and
 * posts a delayed message that starts playback; onPause cancels that message and stops the player.
 * Playback, download and copy-to-clipboard all read the URL held in mEditText. The string
 * playstate ("1" playing, otherwise not) is shared by the handler, the play/pause button,
 * completion and the seek bar. The asynchronous user-level result decides which image and admin
 * controls are visible, and two admin actions post to a server on background threads.
 */
package com.example.soundproject;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.example.soundproject.AAChartCoreLib.AAChartCreator.AAChartModel;
import com.example.soundproject.AAChartCoreLib.AAChartCreator.AAChartView;
import com.example.soundproject.AAChartCoreLib.AAChartCreator.AASeriesElement;
import com.example.soundproject.commons.Player;
import com.example.soundproject.entitys.BindUserTable;
import com.example.soundproject.entitys.ResultMsg;
import com.example.soundproject.globals.MyApplication;
import com.example.soundproject.task.QueryPointUserLevelTask;
import com.google.gson.Gson;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The activity is its own listener for clicks, long clicks, seek bar events, player completion and
 * the user-level query result, so every callback dispatches on view id or shares the fields below.
 */
public class RecordplayActivity extends AppCompatActivity implements View.OnClickListener, QueryPointUserLevelTask.OnQueryPointUserLevelListener, View.OnLongClickListener, Player.onCompletionListener, SeekBar.OnSeekBarChangeListener {
    private ImageView image_sound,image_shft, image_sounddevimg,image_soundall;
    private ImageSwitcher imageSwitcher;//imageSwitcher控件，这个控件用于内容（图片）的切换，能设置切换的动画效果
    /**
     * record_name comes from the "title" extra and is used both as the displayed name and to build
     * file and image URLs; playstate starts from the "playstate" extra and is then switched
     * between "1" and "0".
     */
    private String record_name,playstate;
    private TextView txt_recordplay_title,tv_record_name,tv_record_remark,tv_file_tempmax,tv_file_tempavg,tv_file_hztitle,tv_wav_pinpu,tv_soundseek;
    private ImageButton btn_stop;
    private Button btn_file_down,btn_setnormal,btn_bsoundset;
    private AAChartView aaChartViewAlarm;
    private Player mPlayer;
    private SeekBar mSeekBar;
    /**
     * mEditText holds the playback URL built in getBundleInfo; the two bsound fields take whole
     * seconds for the background segment.
     */
    private EditText mEditText,edit_bsound_starttime,edit_bsound_endtime;
    private LinearLayout ll_setbsound;
    private float touchDownX,touchUpX;

    /**
     * Stays empty until getBundleInfo reads the "soundfileid" extra; it is sent to both server
     * calls.
     */
    private String SoundFileID="";
    // 存放图片的路径
    private String[] arrayPictures = new String[2];
    /**
     * Base folder for original recordings; DeNoisepath below is used instead when the denoise flag
     * is "1".
     */
    private String path = "http://203.0.113.10/DemoNetFile/SoundFiles/";
    private String pathhttps = "https://203.0.113.10/DemoNetFile/SoundFiles/";
    private String DeNoisepath = "http://203.0.113.10/DemoNetFile/SoundDeNoiseFiles/";
    /**
     * Reset to 0 whenever the spectrum pictures are loaded.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only views and listeners are set up here; data loading happens in onResume so it runs
        // again every time the screen returns.
        setContentView(R.layout.activity_recordplay);
        // 程序常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ll_setbsound=this.findViewById(R.id.ll_setbsound);
        image_sound = this.findViewById(R.id.image_sound);
        image_sound.setOnClickListener(this);
        image_sounddevimg=this.findViewById(R.id.image_sounddevimg);
        image_soundall = this.findViewById(R.id.image_soundall);
        image_shft = this.findViewById(R.id.image_shft);
        image_shft.setOnClickListener(this);
        aaChartViewAlarm=this.findViewById(R.id.AAChartViewAlarm);

        // The same seek bar is also handed to each Player, which can move it during playback,
        // while this activity handles the user's drag.
        mSeekBar = this.findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(this);
        mEditText = this.findViewById(R.id.editText);
        tv_file_hztitle=this.findViewById(R.id.tv_file_hztitle);
        tv_wav_pinpu=this.findViewById(R.id.tv_wav_pinpu);
        tv_record_name = this.findViewById(R.id.tv_record_name);//文件名称
        tv_record_remark= this.findViewById(R.id.tv_record_remark);//文件备注
        tv_file_tempmax = this.findViewById(R.id.tv_file_tempmax);//文件最大温度
        tv_file_tempavg = this.findViewById(R.id.tv_file_tempavg);//文件平均温度
        tv_soundseek = this.findViewById(R.id.tv_soundseek);//播放进度
        edit_bsound_starttime = this.findViewById(R.id.edit_bsound_starttime);//截取开始时间
        edit_bsound_endtime = this.findViewById(R.id.edit_bsound_endtime);//截取结束时间
        btn_stop = this.findViewById(R.id.btn_stop);//播放暂停按钮

        txt_recordplay_title=this.findViewById(R.id.txt_recordplay_title);
        // The download button has two actions: a click downloads the file and a long click copies
        // its URL.
        btn_file_down=this.findViewById(R.id.btn_file_down);
        btn_file_down.setOnClickListener(this);
        btn_file_down.setOnLongClickListener(this);

        btn_setnormal=this.findViewById(R.id.btn_setnormal);
        // Marking a file as normal is bound to a long click only, so a short tap does nothing.
        btn_setnormal.setOnLongClickListener(this);
        btn_bsoundset=this.findViewById(R.id.btn_bsoundset);
        btn_bsoundset.setOnClickListener(this);

        // The overall picture shows this drawable until Glide replaces it in getBundleInfo.
        image_soundall.setImageResource(R.drawable.allline);
    }

    /**
     * 将Bitmap转换为Drawable
     * @param bitmap
     * @return
     */
    private Drawable convertBitmap2Drawable(Bitmap bitmap) {
        // 将Bitmap转换成Drawable
        BitmapDrawable bd = new BitmapDrawable(null, bitmap);
        // The null Resources argument means the drawable does not scale for the screen density.
        return bd;
    }

    /**
     * Built while the activity is constructed on the main thread, so messages run there. Message 1
     * starts the URL in mEditText and marks the state as playing; it relies on mPlayer already
     * being created in onResume.
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mPlayer.playUrl(mEditText.getText().toString().trim());//开始播放
            playstate="1";
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A new Player is created on every resume because onPause stops the previous one; it
        // drives mSeekBar and the progress text.
        mPlayer = new Player(mSeekBar,tv_soundseek);
        mPlayer.setonCompletionListener(this);
        // Must run before the next line and before the delayed message, because it sets
        // record_name and writes the URL the handler plays.
        getBundleInfo();
        tv_record_name.setText(record_name);
        DrawLine();
        // The message id 1 matches removeMessages(1) in onPause, so a start that has not been
        // delivered yet is dropped if the screen leaves within the 500 ms delay.
        Message msg=Message.obtain(myhandler,1);
        //sendMessage()：send a message immediately, put the message to the end of message queue. After processing the previous item in the message queue, handle this Message immediately.该方法在Looper死亡后返回false，否则true
        //sendMessageDelayed()：send a message after delayMillis, put the message to the end of message queue. After queue scheduling, handle this Message immediately.
        //sendMessageAtFrontOfQueue()：send a message immediately, the messager will put into the the front of message queue to be scheduled. This method only used in some situations, as a high priority task.
        myhandler.sendMessageDelayed(msg,500);
    }

    /**
     * Both models use twelve fixed daily categories; with a tick interval of 3 the axis labels
     * 08-06, 08-09, 08-12 and 08-15. The view is drawn with the temperature line model.
     */
    private void DrawLine(){
        AAChartModel aaChartModelTemp=new AAChartModel()
                .chartType("line")
                .title("减速机A侧测点")
                .titleFontSize(12f)
                .yAxisTitle("")
                .subtitle("")
                .backgroundColor("#FFFFFF")
                .categories(new String[]{"08-06", "08-07", "08-08", "08-09", "08-10","08-11","08-12","08-13","08-14","08-15","08-16","08-17"})
                .xAxisTickInterval(3)
                .dataLabelsEnabled(false)
                .yAxisGridLineWidth(0f)
                .series(new AASeriesElement[]{
                        new AASeriesElement()
                                .name("温度")
                                .color("#aaaaff")
                                .data(new Object[] { 20.5,30.6, 49.5, 24.5, 38.2,51.5,75.2,86.5,63.3,18.3,13.9,39.6 }),
                });
        // A column model with two count series per day, warnings and alarms, on the same
        // categories.
        AAChartModel aaChartModelAlarm=new AAChartModel()
                .chartType("column")
                .title("")
                .yAxisTitle("")
                .subtitle("")
                .backgroundColor("#FFFFFF")
                .categories(new String[]{"08-06", "08-07", "08-08", "08-09", "08-10","08-11","08-12","08-13","08-14","08-15","08-16","08-17"})
                .xAxisTickInterval(3)
                .dataLabelsEnabled(false)
                .yAxisGridLineWidth(0f)
                .series(new AASeriesElement[]{
                        new AASeriesElement()
                                .name("预警次数")
                                .color("#ffd971")
                                .data(new Object[] { 1,0, 0, 0, 1,0,1,0,0,0,0,0 }),
                        new AASeriesElement()
                                .name("报警次数")
                                .color("#FF432F")
                                .data(new Object[] { 0,0, 0, 1, 1,0,1,1,0,0,0,0 }),
                });
        aaChartViewAlarm.aa_drawChartWithChartModel(aaChartModelTemp);
    }
    /**
     * The whole body is in one try block, so a missing bundle, a null extra, or a pointcode or
     * record_name that is too short throws at the first such use and skips every later step,
     * leaving those views unset.
     */
    private void getBundleInfo() {
        try {
            Bundle bundle = getIntent().getExtras();
            record_name = bundle.getString("title");
            playstate=bundle.getString("playstate");
            String gathercode = bundle.getString("gathercode");
            String pointcode = bundle.getString("pointcode");
            String filetempmax = bundle.getString("filetempmax");
            String filetempavg = bundle.getString("filetempavg");
            String denoiseflag = bundle.getString("denoiseflag");
            String recordtime = bundle.getString("recordtime");
            String soundfileremark = bundle.getString("soundfileremark");
            // An empty or missing remark hides the remark line instead of showing only the label.
            if(TextUtils.isEmpty(soundfileremark)){
                tv_record_remark.setVisibility(View.GONE);
            }else{
                tv_record_remark.setVisibility(View.VISIBLE);
                tv_record_remark.setText("备注："+soundfileremark);
            }
            SoundFileID = bundle.getString("soundfileid");
            String url="";
            // substring(10,11) takes the single character at index 10, so pointcode needs at least
            // 11 characters; for example "P00000001_3" gives folder "3" and, below, prefix
            // "P00000001". With the flag "1", the denoised file is named from the first 21
            // characters of record_name plus "-denoise.wav"; otherwise the full record_name is
            // used under the original folder.
            if(denoiseflag.equals("1")){
                url=DeNoisepath+gathercode+"/"+pointcode.substring(10,11)+"/"+recordtime
                        +"/"+record_name.substring(0,21)+"-denoise.wav";
            }else{
                url=path+gathercode+"/"+pointcode.substring(10,11)+"/"+recordtime
                        +"/"+record_name;
            }
            // This text field becomes the single source of the URL for the handler, play(),
            // download and the clipboard.
            mEditText.setText(url);
            tv_file_tempmax.setText("温度最大值："+filetempmax+"℃");
            tv_file_tempavg.setText("温度平均值："+filetempavg+"℃");

            // Application-wide map: "pointcodeimasrc2flag" and "phone" are fixed keys, while the
            // pointcode itself is the key for the device name.
            MyApplication myApplication=MyApplication.getInstance();
            String pointcodeimasrc2flag=myApplication.mInfoMap.get("pointcodeimasrc2flag");
            String devname=myApplication.mInfoMap.get(pointcode);
            txt_recordplay_title.setText(devname);
            String phone=myApplication.mInfoMap.get("phone");
            // Runs asynchronously; the answer comes back in onQueryPointUserLevel, which switches
            // control visibility after the images below have begun loading.
            GetPointUserLevel(phone,pointcode);
            // Only the value "1" shows the device picture; a null flag throws here and skips the
            // remaining image loads.
            if(pointcodeimasrc2flag.equals("1")){
                image_sounddevimg.setVisibility(View.VISIBLE);
                String strurl="http://203.0.113.10/DemoNetFile/ImageFiles/"+pointcode.substring(0,9)+"/"+pointcode.substring(10,11)+"/Icon/"+pointcode+"_2.png";
                // The Glide cache signature is tied to the point code, so each point keeps its own
                // cached icon.
                Glide.with(this).load(strurl).signature(new ObjectKey(pointcode+"_2")).into(image_sounddevimg);
            }else{
                image_sounddevimg.setVisibility(View.GONE);
            }
            String strurlall="http://203.0.113.10/DemoNetFile/ImageFiles/"+pointcode.substring(0,9)+"/"+pointcode.substring(10,11)+"/SoundImage/"+record_name.substring(0,21)+"-all.png";
            RequestOptions options=new RequestOptions().placeholder(R.color.white);
            // The full URL serves as the cache signature, and white fills the view until the image
            // arrives.
            Glide.with(this).load(strurlall).signature(new ObjectKey(strurlall)).apply(options).into(image_soundall);
            // Index 0 is the "-ft" image shown in image_sound; index 1 is the "-ftlog" image shown
            // in image_shft and passed to the full-screen viewer on click.
            arrayPictures[0] = "http://203.0.113.10/DemoNetFile/ImageFiles/"+pointcode.substring(0,9)+"/"+pointcode.substring(10,11)+"/SoundImage/"+record_name.substring(0,21)+"-ft.png";
            arrayPictures[1] = "http://203.0.113.10/DemoNetFile/ImageFiles/"+pointcode.substring(0,9)+"/"+pointcode.substring(10,11)+"/SoundImage/"+record_name.substring(0,21)+"-ftlog.png";
            RequestOptions options2=new RequestOptions().placeholder(R.color.white);
            Glide.with(this).load(arrayPictures[0]).signature(new ObjectKey(arrayPictures[0])).apply(options2).into(image_sound);
            index=0;
            RequestOptions options3=new RequestOptions().placeholder(R.color.white);
            Glide.with(this).load(arrayPictures[1]).signature(new ObjectKey(arrayPictures[1])).apply(options3).into(image_shft);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a start that is still queued so audio does not begin on a hidden screen;
        // onResume posts a new one.
        myhandler.removeMessages(1); //未开始的播放，回到界面时重新发送
        // mPlayer is always set in onResume before this runs, since onPause only follows a resume.
        mPlayer.stop();
    }

    public void play(View ViewButton) {
        try {
            // Restarts the current URL; unlike the handler, it leaves playstate unchanged.
            mPlayer.playUrl(mEditText.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCompletion() {
        // Resetting to "0" and showing the play icon makes the next press of the button call
        // play() rather than pause().
        playstate="0";
        btn_stop.setImageResource(R.drawable.btn_play);
        btn_stop.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
    public void stop(View ViewButton) {
        try {
            // Toggles playback: "1" pauses and shows the play icon, anything else resumes and
            // shows the pause icon. A null playstate throws here and the press is ignored.
            if(playstate.equals("1")){
                mPlayer.pause();
                playstate="0";
                btn_stop.setImageResource(R.drawable.btn_play);
                btn_stop.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else{
                //播放
                mPlayer.play();
                playstate="1";
                btn_stop.setImageResource(R.drawable.btn_pause);
                btn_stop.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadFile(String url, String name) {
        try {
            // DownloadManager does the transfer in the system service, over either mobile data or
            // Wi-Fi.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            //Android给我们提供专门用于下载的服务DownloadManager
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);

            //设置下载文件的存储路径
            String updatePathDir = getExternalFilesDir(null).getAbsolutePath();
            // Creates the app-specific external folder if needed; the file is saved there under
            // the given name.
            File DirFile = new File(updatePathDir);
            if (!DirFile.exists()) {  //如果不存在，那就建立这个文件夹
                DirFile.mkdirs();
            }
            request.setDestinationInExternalFilesDir(this,null,name);
            // The notification stays visible after the download completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            //加入下载队列
            DownloadManager downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
            // Shown only if enqueue did not throw; any failure is just printed.
            Toast.makeText(this, "文件"+name+"正在下载！", Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setClipboard(String text)  {
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is plain text with the label "Label".
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
    }
    /**
     * 功 能：外部浏览器打开网页
     * 参 数：URL             网页地址
     */
    private void OpenWenBrowser(String URL){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(URL);
        intent.setData(content_url);
        // startActivity throws ActivityNotFoundException if no app can view the URL.
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()){
                case R.id.btn_file_down://下载
                    // Download needs both read and write storage permissions; otherwise both are
                    // requested with code 1 and this tap does not start the download.
                    int permission= ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    int permission2= ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    //Permission Granted
                    if (permission==PackageManager.PERMISSION_GRANTED && permission2==PackageManager.PERMISSION_GRANTED ) {
                        String path = mEditText.getText().toString().trim();
                        // The saved file name joins the device title and the record name as they
                        // are shown on screen.
                        String name=txt_recordplay_title.getText().toString()+tv_record_name.getText().toString();
                        downloadFile(path,name);
                    }else{
                        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(this,permissions,1);
                    }

                    break;
                case R.id.image_shft://世界时图
                    // Opens the "-ftlog" image URL in a full-screen viewer.
                    Intent intent = new Intent(RecordplayActivity.this, ImageViewFillActivity.class);
                    intent.putExtra("imagepath", arrayPictures[1]);
                    startActivity(intent);

                    break;
                case R.id.btn_bsoundset://设置降噪
                    //检查截取时间是否正确
                    String startstr=edit_bsound_starttime.getText().toString();
                    String endstr=edit_bsound_endtime.getText().toString();
                    if(TextUtils.isEmpty(startstr)||TextUtils.isEmpty(endstr)){
                        Toast.makeText(RecordplayActivity.this, "请正确填写截取时间！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if(Integer.parseInt(endstr)<=Integer.parseInt(startstr)){
                        Toast.makeText(RecordplayActivity.this, "请正确填写截取时间！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // getDuration is in milliseconds; integer division truncates it to whole
                    // seconds.
                    int dur=mPlayer.mediaPlayer.getDuration()/1000;
                    //判断时长
                    if(dur<Integer.parseInt(endstr)){
                        Toast.makeText(RecordplayActivity.this, "填写截取結束时间有误！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    MyApplication myApplication=MyApplication.getInstance();
                    String phone=myApplication.mInfoMap.get("phone");

                    // Start and end are sent to the server in seconds.
                    SetBackFile(SoundFileID,Integer.parseInt(startstr),Integer.parseInt(endstr),phone);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so the click handler does not also run for the
        // same touch.
        try {
            switch (view.getId()){
                case R.id.btn_file_down://长按复制文件地址到剪切板
                    setClipboard(mEditText.getText().toString().trim());
                    Toast.makeText(RecordplayActivity.this, "文件地址已复制到剪切板！", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.btn_setnormal://设置正常
                    MyApplication myApplication=MyApplication.getInstance();
                    String phone=myApplication.mInfoMap.get("phone");
                    // The sound type sent for "normal" is "1".
                    SetNormalFile(SoundFileID,"1",phone);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void GetPointUserLevel(String Phone,String PointCode){
        // The listener must be set before execute so the result reaches this activity; the query
        // sends the phone and the first nine characters of the point code.
        QueryPointUserLevelTask queryPointUserLevelTask = new QueryPointUserLevelTask();
        queryPointUserLevelTask.setOnQueryUserLevelListener(RecordplayActivity.this);
        queryPointUserLevelTask.execute(new String[]{Phone,PointCode.substring(0,9)});
    }

    @Override
    public void onQueryPointUserLevel(String userlevel) {
        // The result is JSON for BindUserTable. Level 1 or above shows the log-spectrum image and
        // its label; level 2 or above also shows the set-normal button, the segment button and the
        // time inputs. For example, level 1 shows only the image. An empty result leaves the
        // layout's default visibility, and parse errors are ignored.
        try {
            if (TextUtils.isEmpty(userlevel)){
                return;
            }
            Gson gson = new Gson();
            BindUserTable bindUserTable = gson.fromJson(userlevel, BindUserTable.class);
            if(bindUserTable.UserLevel>=1){
                image_shft.setVisibility(View.VISIBLE);
                tv_wav_pinpu.setVisibility(View.VISIBLE);
            }else{
                image_shft.setVisibility(View.GONE);
                tv_wav_pinpu.setVisibility(View.GONE);
            }
            if(bindUserTable.UserLevel>=2){
                btn_setnormal.setVisibility(View.VISIBLE);
                btn_bsoundset.setVisibility(View.VISIBLE);
                ll_setbsound.setVisibility(View.VISIBLE);
            }else{
                btn_setnormal.setVisibility(View.GONE);
                btn_bsoundset.setVisibility(View.GONE);
                ll_setbsound.setVisibility(View.GONE);
            }

        }catch (Exception e){
        }
    }
    public void SetNormalFile(String SoundFileID,String SoundType,String Phone) {
        // The parameters go in the query string; the POST body is an empty form.
        final String url = "http://203.0.113.10:5033/api/SoundNormalFile/SetNormalFileByFileID?SoundFileID="+SoundFileID+"&SoundType="+SoundType+"&Phone="+Phone;
        // The blocking OkHttp execute must run off the main thread, so each call gets its own
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                FormBody.Builder formBuilder = new FormBody.Builder();
                FormBody formBody = formBuilder.build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(url)
                        .build();
                String result = null;
                try {
                    Response response = client.newCall(request).execute();
                    result = response.body().string();
                    Gson gson = new Gson();
                    ResultMsg resultMsg=gson.fromJson(result, ResultMsg.class);
                    // Only Result "1" gives feedback: the server's message as a toast on the UI
                    // thread and a disabled button, so the same file cannot be sent twice from
                    // this screen. Other results or failures change nothing on screen.
                    if (resultMsg.Result.equals("1")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RecordplayActivity.this, resultMsg.Message, Toast.LENGTH_SHORT).show();
                                btn_setnormal.setEnabled(false);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    public void SetBackFile(String SoundFileID,int StartTime,int EndTime,String Phone) {
        // Same request pattern as SetNormalFile, sending the segment bounds in seconds; on success
        // it disables the segment button.
        final String url = "http://203.0.113.10:5033/api/SoundNormalFile/SetBackgrondFileBySoundFile?SoundFileID="+SoundFileID+"&StartTime="+StartTime+"&EndTime="+EndTime+"&Phone="+Phone;
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                FormBody.Builder formBuilder = new FormBody.Builder();
                FormBody formBody = formBuilder.build();
                Request request = new Request.Builder()
                        .post(formBody)
                        .url(url)
                        .build();
                String result = null;
                try {
                    Response response = client.newCall(request).execute();
                    result = response.body().string();
                    Gson gson = new Gson();
                    ResultMsg resultMsg=gson.fromJson(result, ResultMsg.class);
                    if (resultMsg.Result.equals("1")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RecordplayActivity.this, resultMsg.Message, Toast.LENGTH_SHORT).show();
                                btn_bsoundset.setEnabled(false);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Dragging needs no action at start; the seek happens when the finger is released.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        //不处理，不影响相关功能
    }

    /**
     * Progress changes are ignored here, including those the Player makes while it updates the
     * bar.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser)
    {
        //不处理，不影响相关功能
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        //获取当前进度的百分比，调整播放时间点
        if(playstate.equals("1")){
            int hasagone = mSeekBar.getProgress();
            int playlength = mPlayer.mediaPlayer.getDuration();
            int curtime = (hasagone*playlength)/100;
            mPlayer.mseekto(curtime);
        }
    }
}
