/*
 * Collects feedback text and contact details from three input fields and posts them once as JSON
 * to a server. onCreate binds the views and routes the submit button's clicks to onClick. onClick
 * validates the content, fills the shared FeedBack object and sets commitflag before calling
 * AddFeedBack. AddFeedBack serializes that object on a new thread, sends it with OkHttp and reads
 * a ResultMsg reply. commitflag blocks repeat submissions and is cleared again when the server
 * reports failure or the request throws, so the user can retry.
 */
package com.example.soundproject;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.soundproject.commons.ToastTool;
import com.example.soundproject.entitys.FeedBack;
import com.example.soundproject.entitys.ResultMsg;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AppsettingFeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText edit_feedbackcontent;
    private EditText edit_feedbackrelationtype;
    private EditText edit_feedbackrelationname;
    private Button btn_FeedbackC;

    //构建意见实体
    private FeedBack feedBack = new FeedBack();

    //记录是否已经提交意见了
    private boolean commitflag=false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appsetting_feedback);
        // 获取建议内容框
        edit_feedbackcontent = findViewById(R.id.edit_feedbackcontent);
        //获取联系方式填写框
        edit_feedbackrelationtype = findViewById(R.id.edit_feedbackrelationtype);
        //获取联系人姓名填写框
        edit_feedbackrelationname = findViewById(R.id.edit_feedbackrelationname);
        // 获取提交按钮
        btn_FeedbackC = findViewById(R.id.btn_FeedbackC);
        // The activity is the listener, so onClick has to filter by view id.
        btn_FeedbackC.setOnClickListener(this);
    }

    public void onClick(View v) {
        // 单击 [提交] 按钮
        if (v.getId() == R.id.btn_FeedbackC){
            // The flag is set before the request finishes, so a second tap while the request is
            // still running is also rejected.
            if(commitflag){//已经提交过意见了
                //不能再提交
                Toast.makeText(this,"意见已提交！",Toast.LENGTH_SHORT).show();
            }else {
                feedBack.Content=edit_feedbackcontent.getText().toString();//获取编辑框中输入的建议内容
                // Only zero-length content is rejected; whitespace-only text passes, and the two
                // contact fields are never checked. Returning here leaves commitflag false, so the
                // user can correct the text and tap again.
                if (TextUtils.isEmpty(feedBack.Content)) {
                    Toast.makeText(this,"建议内容不能为空！",Toast.LENGTH_LONG).show();
                    return;//不继续执行
                }
                //获取联系方式
                feedBack.RelationType=edit_feedbackrelationtype.getText().toString();
                //获取联系人姓名
                feedBack.RelationName=edit_feedbackrelationname.getText().toString();

                //设置意见提交完成标志
                commitflag=true;
                //同步服务器添加意见
                AddFeedBack();
            }
        }
    }
    public void AddFeedBack(){

        // The blocking execute call runs on this new thread instead of the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                // Serializes the values onClick copied into feedBack just before this thread
                // started.
                String jsontestdata = gson.toJson(feedBack);
                OkHttpClient client = new OkHttpClient();
                RequestBody json = RequestBody.create(MediaType.parse("application/json"), jsontestdata);
                Request request = new Request.Builder()
                        .post(json)
                        .url("http://203.0.113.10:5033/api/FeedBack/AddFeedBack")
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    String bodystring = response.body().string();
                    ResultMsg result = new Gson().fromJson(bodystring, ResultMsg.class);
                    // The reply is parsed as a ResultMsg whose Result of "1" means success; any
                    // other value counts as failure.
                    if (result.Result.equals("1")) {//提交反馈意见成功
                        ToastTool.show(AppsettingFeedbackActivity.this,"意见已提交成功！");
                    }
                    else//提交反馈意见失败，可重新提交
                    {
                        // Clearing the flag lets the next tap resubmit, and the server's Message
                        // is shown as the reason.
                        commitflag=false;
                        ToastTool.show(AppsettingFeedbackActivity.this, result.Message);
                    }
                } catch (Exception e) {
                    // Any exception from the call, reading the body or parsing the reply also
                    // re-enables submission.
                    e.printStackTrace();
                    commitflag=false;
                    ToastTool.show(AppsettingFeedbackActivity.this,"意见提交失败，请检查网络！");
                }
            }
        }).start();
    }
}
