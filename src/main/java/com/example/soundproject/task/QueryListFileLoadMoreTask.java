/*
 * Requests a further page of sound files for one point by start index and count, runs the request
 * off the UI thread, and passes the raw response body to a listener. Callers execute it with three
 * strings in this order: point code, start index, count.
 */
package com.example.soundproject.task;

import android.os.AsyncTask;

import com.example.soundproject.commons.LogTool;
import com.example.soundproject.http.HttpRequestUtil;
import com.example.soundproject.http.tool.HttpReqData;
import com.example.soundproject.http.tool.HttpRespData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryListFileLoadMoreTask extends AsyncTask<String, Void, String>
{
    private static final String TAG = "QueryListFileLoadMoreTask";

    private String mQueryUrl;

    private OnQueryListFileLoadMoreListener mListener;

    public QueryListFileLoadMoreTask() {
        this.mQueryUrl = "http://203.0.113.10:5033/api/SoundFiles/GetSoundFileListByNum?SoundPointCode=";
    }

    @Override
    protected String doInBackground(String... strings) {
        // Indexes 0 to 2 are read without a length check, so fewer than three arguments throws
        // ArrayIndexOutOfBoundsException on the worker thread.
        String pointCode = strings[0];
        String startIndex = null;
        String count = null;
        try{
            // Only the two paging values are URL-encoded, as GBK. If that throws, the trace is
            // printed and the value stays null, so it appears as the text null in the URL.
            startIndex = URLEncoder.encode(strings[1],"GBK");
            count = URLEncoder.encode(strings[2],"GBK");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // Logs only the base URL, not the parameters appended below.
        LogTool.d("","query url="+mQueryUrl);
        // For arguments P1, 20 and 10, the URL ends in SoundPointCode=P1&StartIndex=20&Count=10.
        // The point code is appended as given, and the parameters go in the query string even
        // though postData is used.
        HttpRespData httpRespData = HttpRequestUtil.postData(new HttpReqData(mQueryUrl+pointCode+"&StartIndex="+startIndex+"&Count="+count));
        return httpRespData.content;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread; the listener must be set before the task finishes.
        mListener.OnQueryListFileLoadMore(result);
    }

    public void setOnQueryListFileLoadMoreListener(OnQueryListFileLoadMoreListener listener){
        this.mListener = listener;
    }

    public interface OnQueryListFileLoadMoreListener{
        void OnQueryListFileLoadMore(String result);
    }
}
