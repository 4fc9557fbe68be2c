/*
 * Plays an audio URL through one MediaPlayer and mirrors its progress onto a SeekBar and a
 * TextView. playUrl resets the player and prepares asynchronously. onPrepared starts playback and
 * begins a once-a-second refresh on the main looper, which re-posts itself even while paused until
 * stop removes it. Completion fills the bar and calls the registered listener; playUrl also calls
 * that listener when the URL cannot be set. After stop the player is released and cannot be used
 * again.
 */
package com.example.soundproject.commons;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

//网络音频播放器：进度条按百分比(0-100)显示，文本显示播放时间
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    public MediaPlayer mediaPlayer;
    private SeekBar skbProgress;
    private TextView tv_time;
    private onCompletionListener mListener;
    /**
     * Main-looper handler, so the progress refresh and the failure callback touch the views on the
     * UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    //每秒刷新一次播放进度
    private Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying() && mediaPlayer.getDuration() > 0) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                // Percent of duration by integer division: position 30000 of duration 120000 gives
                // 25, and the text reads 00:30/02:00.
                skbProgress.setProgress(position * 100 / duration);
                tv_time.setText(formatTime(position) + "/" + formatTime(duration));
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    public Player(SeekBar skbProgress, TextView tv_time) {
        this.skbProgress = skbProgress;
        this.tv_time = tv_time;
        skbProgress.setMax(100);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    //播放网络文件，准备完成后自动开始
    public void playUrl(String url) {
        try {
            // Resetting returns the player to idle, which setDataSource needs when a URL was set
            // before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            //地址无效无法播放：通知调用方，界面回到可播放状态
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onCompletion();
                    }
                }
            });
        }
    }

    public void play() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mHandler.removeCallbacks(mProgress);
        mediaPlayer.release();
    }

    public void mseekto(int ms) {
        mediaPlayer.seekTo(ms);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        // Removing first keeps a single refresh loop when a second URL is prepared while the
        // earlier loop is still posted.
        mHandler.removeCallbacks(mProgress);
        mHandler.post(mProgress);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        skbProgress.setProgress(100);
        if (mListener != null) {
            mListener.onCompletion();
        }
    }

    //毫秒转为 分:秒
    private static String formatTime(int ms) {
        // Minutes are not folded into hours: 125000 ms gives 02:05 and 3600000 ms gives 60:00.
        int seconds = ms / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public void setonCompletionListener(onCompletionListener listener) {
        this.mListener = listener;
    }

    public interface onCompletionListener {
        void onCompletion();
    }
}
