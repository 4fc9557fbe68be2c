/*
 * Settings menu screen: on creation it inflates its layout, registers itself as the click listener
 * on the privacy-policy and feedback text and icon views, and fills the version label from
 * APKVersionCodeUtils.getVerName. Taps then go through onClick, which opens the matching screen
 * for each pair of views.
 */
package com.example.soundproject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.soundproject.commons.APKVersionCodeUtils;

public class AppsettingMenuActivity extends AppCompatActivity implements View.OnClickListener {
    // 隐私策略
    private TextView txt_menu_Privacypolicy;
    private ImageView img_menu_Privacypolicy;
    // 意见反馈
    private TextView txt_menu_Feedback;
    private ImageView img_menu_Feedback;
    // 版本号
    private TextView txt_appmsg_ver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or those lookups find no
        // views.
        setContentView(R.layout.activity_appsetting_menu);
        // 隐私策略
        txt_menu_Privacypolicy = findViewById(R.id.txt_menu_Privacypolicy);
        txt_menu_Privacypolicy.setOnClickListener(this);
        img_menu_Privacypolicy = findViewById(R.id.img_menu_Privacypolicy);
        img_menu_Privacypolicy.setOnClickListener(this);
        // 意见反馈
        txt_menu_Feedback = findViewById(R.id.txt_menu_Feedback);
        txt_menu_Feedback.setOnClickListener(this);
        img_menu_Feedback = findViewById(R.id.img_menu_Feedback);
        img_menu_Feedback.setOnClickListener(this);
        //获取当前版本号标签
        txt_appmsg_ver = findViewById(R.id.txt_appmsg_ver);
        //获取当前版本号
        String ver=APKVersionCodeUtils.getVerName(this);
        //设置版本标签内容
        txt_appmsg_ver.setText(ver);

    }

    public void onClick(View v) {
        // Views whose id matches no case are ignored.
        switch (v.getId()) {
            case R.id.txt_menu_Privacypolicy:
            // The text and icon ids share one case, so tapping either opens the same privacy
            // policy screen.
            case R.id.img_menu_Privacypolicy:
                //单击[隐私策略]功能区域，跳转到隐私策略页面
                startActivity(new Intent(this, AppsettingPrivacymsgActivity.class));
                break;
            case R.id.txt_menu_Feedback:
            // As with privacy, the label and its icon both open the feedback screen.
            case R.id.img_menu_Feedback:
                //单击[意见反馈]功能区域，跳转到意见反馈页面
                startActivity(new Intent(this, AppsettingFeedbackActivity.class));
                break;
        }
    }

}
