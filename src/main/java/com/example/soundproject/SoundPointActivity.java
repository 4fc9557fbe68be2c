/*
 * Displays a screen whose heading is filled from the "title" extra of the launching intent,
 * re-read every time the screen resumes.
 */
package com.example.soundproject;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SoundPointActivity extends AppCompatActivity {
    TextView tv_title;
    private ListView lv_point;
    private String dev_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_sound_point);
	// Bound here because onCreate runs before onResume, which writes to this view.
	tv_title = this.findViewById(R.id.tv_point_devname);
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Loads dev_title before it is shown on the next line.
	getBundleInfo();
	tv_title.setText(dev_title);
    }

    private void getBundleInfo() {
	Bundle bundle = getIntent().getExtras();
	dev_title = bundle.getString("title");
	String dev_id = bundle.getString("DevID");
    }
}
