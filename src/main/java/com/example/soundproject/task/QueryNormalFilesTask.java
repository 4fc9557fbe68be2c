/*
 * Fetches the normal file list for one point code on a background thread and passes the raw
 * response body to a listener on the UI thread. It takes a single argument, the point code, and
 * sends no other parameters.
 */
package com.example.soundproject.task;

import android.os.AsyncTask;

import com.example.soundproject.commons.LogTool;
import com.example.soundproject.http.HttpRequestUtil;
import com.example.soundproject.http.tool.HttpReqData;
import com.example.soundproject.http.tool.HttpRespData;

public class QueryNormalFilesTask extends AsyncTask<String, Void, String>
{
    private static final String TAG = "QueryNormalFilesTask";

    private String mQueryUrl;

    private OnQueryNormalFilesListener mListener;

    public QueryNormalFilesTask() {
        this.mQueryUrl = "http://203.0.113.10:5033/api/SoundNormalFile/GetNormalFileListByCode?SoundPointCode=";
    }

    @Override
    protected String doInBackground(String... strings) {
        // Only the first argument is read; any further strings are ignored.
        String pointCode = strings[0];
        LogTool.d(TAG,"query url="+mQueryUrl);
        // The point code is appended without URL encoding, so for P1 the URL ends in
        // SoundPointCode=P1.
        HttpRespData httpRespData = HttpRequestUtil.postData(new HttpReqData(mQueryUrl+pointCode));
        return httpRespData.content;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread; setOnQueryNormalFilesListener must be called before execute,
        // since the listener is used without a null check.
        mListener.onQueryNormalFiles(result);
    }

    public void setOnQueryNormalFilesListener(OnQueryNormalFilesListener listener){
        this.mListener = listener;
    }

    public interface OnQueryNormalFilesListener{
        void onQueryNormalFiles(String result);
    }
}
