/*
 * Inflates the activity_appsetting_privacymsg layout in onCreate and adds no behaviour, so
 * everything shown comes from that layout.
 */
package com.example.soundproject;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

//隐私策略页面，显示隐私策略文本
public class AppsettingPrivacymsgActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appsetting_privacymsg);
    }
}
