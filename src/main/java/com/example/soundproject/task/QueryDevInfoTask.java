/*
 * Runs one device-list lookup off the UI thread. The first execute argument is appended to the
 * fixed query URL, the request goes through HttpRequestUtil.postData, and the response content is
 * passed to the registered listener on the UI thread.
 */
package com.example.soundproject.task;

import android.os.AsyncTask;

import com.example.soundproject.commons.LogTool;
import com.example.soundproject.http.HttpRequestUtil;
import com.example.soundproject.http.tool.HttpReqData;
import com.example.soundproject.http.tool.HttpRespData;

public class QueryDevInfoTask extends AsyncTask<String, Void, String>
{
    private static final String TAG = "QueryDevInfoTask";

    private String mQueryUrl;

    private OnQueryDevInfoListener mListener;

    public QueryDevInfoTask() {
        this.mQueryUrl = "http://203.0.113.10:5033/api/DevInfo/GetDevList?ID=";
    }

    @Override
    protected String doInBackground(String... strings) {
        // The argument is appended without escaping, and execute must receive at least one string.
        String account = strings[0];
        LogTool.d(TAG,"query url="+mQueryUrl);
        HttpRespData httpRespData = HttpRequestUtil.postData(new HttpReqData(mQueryUrl+account));
        return httpRespData.content;
    }

    @Override
    protected void onPostExecute(String result) {
        // setOnQueryDevInfoListener must be called before execute, otherwise mListener is null
        // here.
        mListener.onQueryDevIno(result);
    }

    public void setOnQueryDevInfoListener(OnQueryDevInfoListener listener){
        this.mListener = listener;
    }

    public interface OnQueryDevInfoListener{
        void onQueryDevIno(String result);
    }
}
