/*
 * Opens the normal-file list for POINT, with a 5-second media entry registered for its first file.
 * It then checks the two rows, and that the pause button does nothing before a file is chosen.
 * Tapping a row should play the expected URL and show its name, and the button then toggles pause
 * and resume.
 */
package com.example.soundproject;

import android.content.*;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.*;

import com.example.soundproject.commons.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NormalFileActivityTest extends AppTestBase {

    //测点的正常文件；点一个播放，按钮暂停/继续(未选文件时无效)
    @Test
    public void listsNormalFilesAndPlaysOne() throws Exception {
        String name = "20240520080000-024001-1.wav";
        DataSource src = DataSource.toDataSource("http://203.0.113.10/NetFile/SoundNormalFiles/SD2024001/1/" + name);
        // Registers the URL the activity is expected to build, with a 5000 ms duration and no
        // preparation delay, so preparation completes on the next idle.
        ShadowMediaPlayer.addMediaInfo(src, new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent i = new Intent().putExtra("title", "测点").putExtra("pointcode", POINT);
        NormalFileActivity a = Robolectric.buildActivity(NormalFileActivity.class, i).setup().get();
        ListView lv = a.findViewById(R.id.lv_Normalfiles);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_nfile_name)).getText().toString());
        MediaPlayer mp = ((Player) ReflectionHelpers.getField(a, "mPlayer")).mediaPlayer;
        View b = a.findViewById(R.id.imb_normal_stop);
        b.performClick();
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(mp).getState());
        lv.performItemClick(row, 0, 0);
        // Playback starts in onPrepared, which runs while waitFor idles the main looper.
        waitFor(mp::isPlaying);
        assertEquals(src, shadowOf(mp).getDataSource());
        assertEquals(name, ((TextView) a.findViewById(R.id.tv_normalfilename)).getText().toString());
        b.performClick();
        assertFalse(mp.isPlaying());
        b.performClick();
        assertTrue(mp.isPlaying());
    }
}
