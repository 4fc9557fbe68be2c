/*
 * Fetches a list of sound files for one point, capped by a Top value, on a background thread and
 * returns the response body to a listener on the UI thread. It is executed with two strings: the
 * point code, then the Top value.
 */
package com.example.soundproject.task;

import android.os.AsyncTask;

import com.example.soundproject.commons.LogTool;
import com.example.soundproject.http.HttpRequestUtil;
import com.example.soundproject.http.tool.HttpReqData;
import com.example.soundproject.http.tool.HttpRespData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryListFileRefeshTask extends AsyncTask<String, Void, String>
{
    private static final String TAG = "QueryListFileRefeshTask";

    private String mQueryUrl;

    private OnQueryListFileRefeshListener mListener;

    public QueryListFileRefeshTask() {
        this.mQueryUrl = "http://203.0.113.10:5033/api/SoundFiles/GetSoundFileListByDevCodeAndTop?SoundPointCode=";
    }

    @Override
    protected String doInBackground(String... strings) {
        // Both indexes are read without a length check, so a missing Top argument throws on the
        // worker thread.
        String pointCode = strings[0];
        String top = null;
        try{
            // Only Top is URL-encoded, as GBK. If encoding throws, the trace is printed and top
            // stays null, so the URL carries Top=null.
            top = URLEncoder.encode(strings[1],"GBK");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        LogTool.d(TAG,"query url="+mQueryUrl);
        // With arguments P1 and 15, the URL ends in SoundPointCode=P1&Top=15; the point code is
        // appended without encoding.
        HttpRespData httpRespData = HttpRequestUtil.postData(new HttpReqData(mQueryUrl+pointCode+"&Top="+top));
        return httpRespData.content;
    }

    @Override
    protected void onPostExecute(String result) {
        // Called on the UI thread; setOnQueryListFileRefeshListener must have run or this call
        // fails.
        mListener.OnQueryListFileRefesh(result);
    }

    public void setOnQueryListFileRefeshListener(OnQueryListFileRefeshListener listener){
        this.mListener = listener;
    }

    public interface OnQueryListFileRefeshListener{
        void OnQueryListFileRefesh(String result);
    }
}
