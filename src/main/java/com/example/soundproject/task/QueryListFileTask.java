/*
 * Fetches a point's sound file list, capped by a Top value, on a background thread and delivers
 * the response body to a listener on the UI thread. It builds the same request against the same
 * endpoint as the refresh task and differs only in its listener interface.
 */
package com.example.soundproject.task;

import android.os.AsyncTask;

import com.example.soundproject.commons.LogTool;
import com.example.soundproject.http.HttpRequestUtil;
import com.example.soundproject.http.tool.HttpReqData;
import com.example.soundproject.http.tool.HttpRespData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryListFileTask extends AsyncTask<String, Void, String>
{
    private static final String TAG = "QueryListFileTask";

    private String mQueryUrl;

    private OnQueryListFileListener mListener;

    public QueryListFileTask() {
        this.mQueryUrl = "http://203.0.113.10:5033/api/SoundFiles/GetSoundFileListByDevCodeAndTop?SoundPointCode=";
    }

    @Override
    protected String doInBackground(String... strings) {
        // Expects the point code at index 0 and the Top value at index 1; neither is checked for
        // presence.
        String pointCode = strings[0];
        String top = null;
        try{
            // If GBK encoding throws, the exception is only printed and top stays null, which is
            // appended as the text null.
            top = URLEncoder.encode(strings[1],"GBK");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        LogTool.d(TAG,"query url="+mQueryUrl);
        // For arguments P1 and 15, the URL ends in SoundPointCode=P1&Top=15.
        HttpRespData httpRespData = HttpRequestUtil.postData(new HttpReqData(mQueryUrl+pointCode+"&Top="+top));
        return httpRespData.content;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread and needs the listener set beforehand.
        mListener.OnQueryListFile(result);
    }

    public void setOnQueryListFileListener(OnQueryListFileListener listener){
        this.mListener = listener;
    }

    public interface OnQueryListFileListener{
        void OnQueryListFile(String result);
    }
}
