/*
 * Lists the stored sound files for one measuring point and plays a chosen file over the network.
 * onResume reads the title and point code from the launching Intent, starts a
 * QueryNormalFilesTask, and builds a fresh Player tied to the seek bar and time label. The task's
 * JSON reply is parsed with Gson into NormalFileList and shown through NormalFileAdapter. A list
 * tap builds the file URL and starts playback, after which the single button toggles pause and
 * resume. FileSelectFlag and FilePlayState carry that state between callbacks, and onPause stops
 * the player and clears the selection.
 */
package com.example.soundproject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.soundproject.adapter.NormalFileAdapter;
import com.example.soundproject.commons.Player;
import com.example.soundproject.entitys.SoundNormalFiles;
import com.example.soundproject.task.QueryNormalFilesTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class NormalFileActivity extends AppCompatActivity implements View.OnClickListener,QueryNormalFilesTask.OnQueryNormalFilesListener,
        Player.onCompletionListener,NormalFileAdapter.OnMItemClickListener {
    private TextView tv_listnormal_title;
    private ListView lv_Normalfiles;
    private ImageButton imb_normal_stop;
    private SeekBar  imb_normal_seekBar;
    private TextView tv_normalfilename,tv_normal_soundseek;
    /**
     * Base of every file URL; OnMItemClick appends the module code, one character of the point
     * code and the file name.
     */
    private String path="http://203.0.113.10/NetFile/SoundNormalFiles/";
    /**
     * Stays null until the first non-empty query reply parses, so onClick checks it before using
     * the list.
     */
    ArrayList<SoundNormalFiles> NormalFileList;
    private Player mPlayer;
    /**
     * FilePlayState 1 means playing and 0 means paused or ended; FileSelectFlag 1 means a file was
     * picked since the last onPause, the only state in which the button acts.
     */
    private int FilePlayState=0,FileSelectFlag=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_file);
        tv_listnormal_title=findViewById(R.id.tv_listnormal_title);
        lv_Normalfiles=findViewById(R.id.lv_Normalfiles);
        imb_normal_stop=findViewById(R.id.imb_normal_stop);
        imb_normal_seekBar=findViewById(R.id.imb_normal_seekBar);
        tv_normalfilename=findViewById(R.id.tv_normalfilename);
        tv_normal_soundseek=findViewById(R.id.tv_normal_soundseek);
        imb_normal_stop.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getBundleInfo();
        // A new Player is created on every resume because onPause stops the old one; the file list
        // query also reruns on every resume.
        mPlayer = new Player(imb_normal_seekBar,tv_normal_soundseek);
        mPlayer.setonCompletionListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayer.stop();
        FileSelectFlag=0; //播放器已释放，回来后需重新选择文件
        imb_normal_stop.setImageResource(R.drawable.btn_play);
    }

    /*
     *  获取Intent中的参数
     */
    private void getBundleInfo(){
        Intent intent=this.getIntent();
        Bundle bundle=intent.getExtras();
        String ListTitle=bundle.getString("title");
        String strCode= bundle.getString("pointcode");
        tv_listnormal_title.setText(ListTitle);
        GetNFileListData(strCode);
    }
    /*
    请求网络数据
     */
    private void GetNFileListData(String strCode){
        QueryNormalFilesTask task=new QueryNormalFilesTask();
        task.setOnQueryNormalFilesListener(this);
        task.execute(strCode);
    }

    /*
    返回网络数据，初始化递减长时原始文件列表。
     */
    @Override
    public void onQueryNormalFiles(String result) {
        try{
            // An empty reply returns early and leaves whatever adapter the list already had.
            if(result.isEmpty())
                return;
            Gson gson = new Gson();
            java.lang.reflect.Type jsonType = new TypeToken<List<SoundNormalFiles>>(){}.getType();
            // A malformed reply throws inside this try, so it ends in the catch below as a short
            // toast rather than a crash.
            NormalFileList=gson.fromJson(result, jsonType);
            NormalFileAdapter adapter=new NormalFileAdapter(this,NormalFileList);
            adapter.setOnMItemClickListener(this);
            lv_Normalfiles=findViewById(R.id.lv_Normalfiles);
            lv_Normalfiles.setAdapter(adapter);
            // The adapter itself receives item clicks and long clicks; it was given this activity
            // as its OnMItemClickListener above.
            lv_Normalfiles.setOnItemClickListener(adapter);
            lv_Normalfiles.setOnItemLongClickListener(adapter);
        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(this,"获取文件列表出现故障："+ex.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onCompletion() {
        // Only the icon is reset when a track ends, so the next press goes through the branch
        // chosen by FilePlayState.
        imb_normal_stop.setImageResource(R.drawable.btn_play);
        imb_normal_stop.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }


    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.imb_normal_stop){
            if(NormalFileList!=null&&NormalFileList.size()>0) {
                // Ignore presses until a file is chosen, since the Player has nothing loaded
                // before OnMItemClick or after onPause.
                if(FileSelectFlag!=1){
                    return;
                }
                // Toggle: state 1 pauses and shows the play icon; any other state resumes and
                // shows the pause icon.
                if (FilePlayState == 1) {
                    mPlayer.pause();
                    FilePlayState = 0;
                    imb_normal_stop.setImageResource(R.drawable.btn_play);
                    imb_normal_stop.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    mPlayer.play();
                    FilePlayState = 1;
                    imb_normal_stop.setImageResource(R.drawable.btn_pause);
                    imb_normal_stop.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }

        }
    }

    /*
    NormalFileAdapter 设置列表点击时的响应事件
    */
    @Override
    public void OnMItemClick(AdapterView<?> parent, View view, int position, long id) {
        SoundNormalFiles normalFiles=NormalFileList.get(position);
        // Example: module code "M1", a point code whose character at index 10 is "2" and file
        // "a.wav" give path + "M1/2/a.wav"; a point code shorter than 11 characters makes
        // substring throw.
        String sFilePath=path+normalFiles.GatheringModuleCode+"/"+normalFiles.SoundPointCode.substring(10,11)+"/"
                +normalFiles.SoundNormalFileName;
        tv_normalfilename.setText(normalFiles.SoundNormalFileName);
        mPlayer.playUrl(sFilePath);
        // Both flags are set so the button can now pause this file.
        FilePlayState=1;
        FileSelectFlag=1;
        imb_normal_stop.setImageResource(R.drawable.btn_pause);
        imb_normal_stop.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

}
