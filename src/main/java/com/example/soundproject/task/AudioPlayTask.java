/*
 * Streams a growing PCM file into an AudioTrack on a background thread. Each chunk read is written
 * to the track, and an empty read waits 50 ms for more data. The loop runs until the task is
 * cancelled or an exception ends it. The whole-second count of bytes played is published as
 * progress. AsyncTask skips onPostExecute for a cancelled task, so onPlayFinish is reached only
 * when an exception ended the loop without a cancel.
 */
package com.example.soundproject.task;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;

import com.example.soundproject.commons.LogTool;

import java.io.FileInputStream;

//播放在线侦听时不断写入的PCM文件(16kHz、单声道、16位)，直到任务被取消
public class AudioPlayTask extends AsyncTask<String, Integer, Void> {
    private static final String TAG = "AudioPlayTask";
    private static final int SAMPLE_RATE = 16000; //采样率，与侦听服务端一致
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2; //每秒字节数

    private OnPlayListener mListener;

    @Override
    protected Void doInBackground(String... params) {
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        track.play();
        long total = 0; //已播放字节数
        try (FileInputStream fis = new FileInputStream(params[0])) {
            byte[] buffer = new byte[bufferSize];
            while (!isCancelled()) {
                int len = fis.read(buffer);
                if (len <= 0) { //文件还在写入，稍后再读
                    Thread.sleep(50);
                    continue;
                }
                track.write(buffer, 0, len);
                // Publishes only when a whole-second boundary is crossed at 32000 bytes per
                // second. With total 31000 and len 2000, 33000/32000 = 1 > 0, so 1 is published; a
                // chunk spanning several seconds reports just the last one.
                if ((total + len) / BYTES_PER_SECOND > total / BYTES_PER_SECOND) {
                    publishProgress((int) ((total + len) / BYTES_PER_SECOND));
                }
                total += len;
            }
        } catch (Exception e) {
            LogTool.d(TAG, "doInBackground: " + e.toString());
        }
        track.stop();
        track.release();
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mListener.onPlayUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        mListener.onPlayFinish();
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.mListener = listener;
    }

    public interface OnPlayListener {
        void onPlayFinish();

        void onPlayUpdate(int seconds);
    }
}
