package com.example.soundproject;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTestBase {

    @Test
    public void newUserIsAskedToScan() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForToast("请扫描设备上的二维码进行设备添加");
    }

    @Test
    public void boundUserSeesTheirPoints() throws Exception {
        bindUser(PHONE, "张工");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView lv = activity.findViewById(R.id.lv_dev);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals("张工", ((TextView) activity.findViewById(R.id.tv_title_right)).getText().toString());
        assertEquals(2, lv.getAdapter().getCount());
    }
}
