/*
 * Lists recorded sound files, one row per RecordInfo, and serves as the list's click and
 * long-click listener. getView shows a colored wave icon for the file state, the record time, a
 * shortened file name, the rounded peak temperature and a follow marker. A tap opens
 * RecordplayActivity with the file's details in a Bundle. A long press flips the follow flag
 * locally, redraws, and sends a follow or unfollow to the server on a background thread; FllowBack
 * restores the old flag on the main thread if the server does not confirm.
 */
package com.example.soundproject.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.soundproject.R;
import com.example.soundproject.RecordplayActivity;
import com.example.soundproject.commons.LogTool;
import com.example.soundproject.entitys.RecordInfo;
import com.example.soundproject.entitys.ResultMsg;
import com.example.soundproject.globals.MyApplication;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RecordListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener
{
    private ArrayList<RecordInfo> recordInfos;
    private Context mContext;
    private View mCurrentView;
    /**
     * Time in milliseconds of the last accepted tap; taps within FAST_CLICK_DELAY_TIME of it are
     * ignored in onItemClick.
     */
    private long lastClickTime = 0;
    private static final int FAST_CLICK_DELAY_TIME = 1*1000;  // 快速点击间隔
    private static final String TAG="RecordListAdapter";


    public RecordListAdapter(Context context, ArrayList<RecordInfo> recordInfos)
    {
       this.mContext = context;
       this.recordInfos = recordInfos;
    }

    @Override
    public int getCount() {
        return recordInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return recordInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null) {

                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record, null);
                holder.iv_record = convertView.findViewById(R.id.iv_record);
                holder.tv_r_title = convertView.findViewById(R.id.tv_r_title);
                holder.tv_r_desc = convertView.findViewById(R.id.tv_r_desc);
                holder.iv_r_play=convertView.findViewById(R.id.iv_r_play);
                holder.iv_r_state = convertView.findViewById(R.id.iv_r_state);
                holder.tv_r_temp=convertView.findViewById(R.id.tv_r_temp);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            RecordInfo recordInfo = recordInfos.get(position);

            // The icon is cleared first, so a recycled row whose file state is null or outside "0"
            // to "3" shows no stale icon; states map 0 to green, 1 to blue, 2 to yellow and 3 to
            // red.
            holder.iv_record.setImageDrawable(null);
            if(recordInfo.SoundFileState!=null&&recordInfo.SoundFileState.equals("0"))
                holder.iv_record.setImageResource(R.drawable.ic_wav_green);

            if(recordInfo.SoundFileState!=null&&recordInfo.SoundFileState.equals("1"))
                holder.iv_record.setImageResource(R.drawable.ic_wav_blue);

            if(recordInfo.SoundFileState!=null&&recordInfo.SoundFileState.equals("2"))
                holder.iv_record.setImageResource(R.drawable.ic_wav_yellow);

            if(recordInfo.SoundFileState!=null&&recordInfo.SoundFileState.equals("3"))
                holder.iv_record.setImageResource(R.drawable.ic_wav_red);

            holder.tv_r_title.setText(String.valueOf(recordInfo.RecordTime));
            // Keeps the first 14 characters of the file name and appends .wav, so SoundFileName
            // must be at least 14 characters long.
            holder.tv_r_desc.setText(recordInfo.SoundFileName.substring(0,14)+".wav");
            holder.iv_r_play.setImageResource(R.drawable.btn_play);
            holder.tv_r_temp.setText(Math.round(recordInfo.TempMax)+"℃");


            // Only a flag of exactly "1" shows the follow tag; null or any other value shows plain
            // white, and together the two tests always set exactly one image.
            if(recordInfo.FllowFlag==null||!recordInfo.FllowFlag.equals("1"))
                holder.iv_r_state.setImageResource(R.color.white);
            if(recordInfo.FllowFlag!=null&&recordInfo.FllowFlag.equals("1"))
                holder.iv_r_state.setImageResource(R.drawable.ic_tagfllow);


        return convertView;
    }

    public final class ViewHolder{
        public ImageView iv_record;
        public ImageView iv_r_state;
        public TextView tv_r_title;
        public TextView tv_r_desc;
        public ImageView iv_r_play;
        public TextView tv_r_temp;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Drops taps within one second of the last accepted one; lastClickTime is updated only
        // after the activity has been started.
        if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) { return; }

        RecordInfo recordInfo=recordInfos.get(i);

        android.content.Intent intent=new android.content.Intent(mContext,RecordplayActivity.class);
        android.os.Bundle bundle=new android.os.Bundle();
        bundle.putString("title",recordInfo.SoundFileName);
        bundle.putString("gathercode",recordInfo.GatheringModuleCode);
        bundle.putString("pointcode",recordInfo.SoundPointCode);
        // playstate always starts as "0", and the temperatures are rounded to whole numbers before
        // being passed as strings.
        bundle.putString("playstate","0");
        bundle.putString("filetempmax",String.valueOf(Math.round(recordInfo.TempMax)));
        bundle.putString("filetempavg",String.valueOf(Math.round(recordInfo.TempAvg)));
        bundle.putString("soundfileid",recordInfo.SoundFileID);
        bundle.putString("denoiseflag",recordInfo.DeNoiseFlag);
        // Turns a RecordTime laid out as yyyy-MM-dd into yyyyMMdd by skipping the separators at
        // indices 4 and 7, so RecordTime needs at least 10 characters.
        bundle.putString("recordtime",recordInfo.RecordTime.substring(0,4)+recordInfo.RecordTime.substring(5,7)+recordInfo.RecordTime.substring(8,10));
        bundle.putString("soundfileremark",recordInfo.ReMark);

        intent.putExtras(bundle);
        mContext.startActivity(intent);
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Any exception here, such as a failing list lookup, is logged and swallowed, and the long
        // press is still reported as handled.
        try {
            RecordInfo recordInfo = recordInfos.get(i);
            String phone = MyApplication.getInstance().mInfoMap.get("phone");

            // A non-empty flag other than "0" counts as followed, so it is switched to "0" and
            // unfollowed; a null, empty or "0" flag is switched to "1" and followed. The local
            // flag changes before the server answers.
            if (!TextUtils.isEmpty(recordInfo.FllowFlag)&&!recordInfo.FllowFlag.equals("0")) {//已关注
                recordInfo.FllowFlag = "0";
                UnFllowFile(recordInfo.SoundFileID, phone);
            } else {
                recordInfo.FllowFlag = "1";
                FllowFile(recordInfo.SoundFileID, phone);
            }

            recordInfos.set(i, recordInfo);

            notifyDataSetChanged();
        }catch (Exception ex)
        {
            LogTool.d(TAG,"onItemLongClick: "+ex.toString());
        }

        return true;
    }

    /**
     * Sends a follow request as a POST with an empty form body, with the file ID and phone in the
     * query string, on a new thread so the caller returns at once.
     */
    public void FllowFile(String SoundFileID,String Phone)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final OkHttpClient client = new OkHttpClient();

                FormBody formBody = new FormBody.Builder()
                        .build();

                String Url = "http://203.0.113.10:5033/api/SoundFiles/SoundFileFllow?SoundFileID="+SoundFileID+"&Phone="+Phone;

                Request request = new Request.Builder()
                        .post(formBody)
                        .url(Url)
                        .build();
                try
                {
                    Response response=client.newCall(request).execute();
                    String rtnStr=response.body().string();
                    Gson gson =new Gson();
                    ResultMsg resultMsg=gson.fromJson(rtnStr,ResultMsg.class);
                    // A Result of "1" keeps the local follow; any other result or any exception,
                    // including a network error or an unparsable reply, calls FllowBack with "0"
                    // to undo it.
                    if (resultMsg.Result.equals("1"))
                    {

                    }
                    else
                    {
                        FllowBack(SoundFileID, "0");
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    FllowBack(SoundFileID, "0");
                }
            }
        });
        thread.start();
    }

    /**
     * Works like FllowFile but for unfollowing; on failure the flag is put back to "1".
     */
    public void UnFllowFile(String SoundFileID,String Phone)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final OkHttpClient client = new OkHttpClient();

                FormBody formBody = new FormBody.Builder()
                        .build();

                String Url = "http://203.0.113.10:5033/api/SoundFiles/SoundFileUnFllow?SoundFileID="+SoundFileID+"&Phone="+Phone;

                Request request = new Request.Builder()
                        .post(formBody)
                        .url(Url)
                        .build();
                try
                {
                    Response response=client.newCall(request).execute();
                    String rtnStr=response.body().string();
                    Gson gson =new Gson();
                    ResultMsg resultMsg=gson.fromJson(rtnStr,ResultMsg.class);
                    if (resultMsg.Result.equals("1"))
                    {

                    }
                    else
                    {
                        FllowBack(SoundFileID, "1");
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    FllowBack(SoundFileID, "1");
                }
            }
        });
        thread.start();
    }

    //关注状态未保存到服务器：恢复本地的关注标志
    private void FllowBack(final String SoundFileID, final String FllowFlag)
    {
        // Posted to the main looper because views may only be changed there; records are matched
        // by SoundFileID, so the right row is restored even if positions changed, and every record
        // with that ID gets the old flag back.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (RecordInfo recordInfo : recordInfos) {
                    if (recordInfo.SoundFileID.equals(SoundFileID))
                        recordInfo.FllowFlag = FllowFlag;
                }
                notifyDataSetChanged();
                android.widget.Toast.makeText(mContext, "关注状态保存失败，请检查网络！", android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }
}
