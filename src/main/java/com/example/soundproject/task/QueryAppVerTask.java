/*
 * Fetches the app version text from a fixed server endpoint on a background thread and hands the
 * response body to a listener on the UI thread. No arguments are read, and the listener must be
 * set before the task finishes.
 */
package com.example.soundproject.task;

import android.os.AsyncTask;

import com.example.soundproject.http.HttpRequestUtil;
import com.example.soundproject.http.tool.HttpReqData;
import com.example.soundproject.http.tool.HttpRespData;

public class QueryAppVerTask extends AsyncTask<String, Void, String>
{
    private static final String TAG = "QueryAppVerTask";

    private String mQueryUrl;

    private OnQueryAppVerListener mListener;

    public QueryAppVerTask() {
        this.mQueryUrl = "http://203.0.113.10:5033/api/AppUpdateLog/GetAppVer";
    }

    @Override
    protected String doInBackground(String... strings) {
        // Sends a request with only its URL set, so every other HttpReqData field keeps its
        // default; any strings passed to execute are ignored.
        HttpRespData httpRespData = HttpRequestUtil.postData(new HttpReqData(mQueryUrl));
        return httpRespData.content;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread; mListener is called without a null check, so
        // setQueryAppVerListener must be called first.
        mListener.onQueryAppVer(result);
    }

    public void setQueryAppVerListener(OnQueryAppVerListener listener){
        this.mListener = listener;
    }

    public interface OnQueryAppVerListener{
        void onQueryAppVer(String result);
    }
}
