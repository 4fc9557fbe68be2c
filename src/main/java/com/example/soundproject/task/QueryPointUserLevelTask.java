/*
 * Asks the server for the user level tied to an account and a device code, running the request on
 * a background thread and returning the response body to a listener on the UI thread. It is
 * executed with two strings: the account, then the device code.
 */
package com.example.soundproject.task;

import android.os.AsyncTask;

import com.example.soundproject.commons.LogTool;
import com.example.soundproject.http.HttpRequestUtil;
import com.example.soundproject.http.tool.HttpReqData;
import com.example.soundproject.http.tool.HttpRespData;

public class QueryPointUserLevelTask extends AsyncTask<String, Void, String>
{
    private static final String TAG = "QueryPointUserLevelTask";

    private String mQueryUrl;

    private OnQueryPointUserLevelListener mListener;

    public QueryPointUserLevelTask() {
        this.mQueryUrl = "http://203.0.113.10:5033/api/User/GetModuleUserLevel?Phonenumer=";
    }

    @Override
    protected String doInBackground(String... strings) {
        // Both arguments are required; a missing second string throws on the worker thread.
        String account = strings[0];
        String poiDevCode = strings[1];
        LogTool.d(TAG,"query url="+mQueryUrl);
        // Neither value is URL-encoded. For account A1 and device D1, the URL ends in
        // Phonenumer=A1&DevCode=D1.
        HttpRespData httpRespData = HttpRequestUtil.postData(new HttpReqData(mQueryUrl+account+"&DevCode="+poiDevCode));
        return httpRespData.content;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread; setOnQueryUserLevelListener must run first, as mListener is
        // called unchecked.
        mListener.onQueryPointUserLevel(result);
    }

    public void setOnQueryUserLevelListener(OnQueryPointUserLevelListener listener){
        this.mListener = listener;
    }

    public interface OnQueryPointUserLevelListener{
        void onQueryPointUserLevel(String result);
    }
}
