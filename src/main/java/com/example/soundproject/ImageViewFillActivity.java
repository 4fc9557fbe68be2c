/*
 * Full-screen image viewer: each time the screen resumes, it loads the path or URL from the
 * "imagepath" intent extra into a single ImageView with Glide, showing a placeholder while it
 * loads. A tap on the image closes the screen.
 */
package com.example.soundproject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

//大图显示
public class ImageViewFillActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView image_fill; //大图控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_view_fill);

        image_fill   = findViewById(R.id.imageview_fill);
        image_fill.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        getBundleInfo();
    }

    private void getBundleInfo(){
        // Any failure reading the extra or starting the load is only printed, and the screen stays
        // open.
        try{
            Intent intent    = getIntent();
            Bundle bundle    = intent.getExtras();
            String imagepath = bundle.getString("imagepath");


            // Called from onResume, so the image is requested again each time the screen returns
            // to the foreground.
            Glide.with(ImageViewFillActivity.this)
                    .load(imagepath)
                    .placeholder(R.drawable.load)
                    .into(image_fill);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The image is the only view with this listener, so any tap on it finishes the activity.
        try{
            switch (v.getId()) {
                case R.id.imageview_fill:
                    //关闭当前Activity
                    finish();
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
