/*
 * Screen that binds a scanned device code to a phone number and user name. On resume it fills the
 * phone and name fields from the first row of the local device table, and fills the code field by
 * decrypting the "devcode" intent extra. The user first requests a verification code, which is
 * sent as query parameters to the GetVCode endpoint on a background thread; the code in the JSON
 * reply is kept in ResultVCode. Submitting checks the typed code against that value and, if it
 * matches, posts the code, phone and name to SetModulePhone. On success it stores a new row in the
 * local table.
 */
package com.example.soundproject;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.soundproject.commons.DateUtil;
import com.example.soundproject.commons.EncryptionHelper;
import com.example.soundproject.commons.ToastTool;
import com.example.soundproject.database.SoundDevDBHelper;
import com.example.soundproject.entitys.ResultMsg;
import com.example.soundproject.entitys.SoundDevInfo;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/*
设备码添加
 */
public class DevCodeAccessActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read on each click and again by the worker threads; phone and name are prefilled from the
     * database in onResume, the code from the intent.
     */
    private EditText edit_dev_code, edit_username, edit_phonenum; //设备码，用户名称，电话号码
    /**
     * Set only by a successful GetVCode reply and null before that, so a submit before any reply
     * fails the equals check in onClick.
     */
    private String ResultVCode; //验证码
    /**
     * Its label doubles as a state flag: onClick starts a request only while the text is the
     * initial 获取验证码 label, and ResetVCodeButton puts that label back after a failure.
     */
    public Button btn_vcode_get;
    private Button btn_dev_access; //获取验证码，提交
    /**
     * Set to "1" after a successful bind and to "0" when the server rejects it.
     */
    private String BindResult = "0"; //绑定结果
    /**
     * Encrypted device code from the launching intent; onResume decrypts it before showing it.
     */
    private String devcode; //设备码
    /**
     * Singleton helper; onResume opens it for reading and then for writing, and onPause closes it.
     */
    private SoundDevDBHelper mHelper; //数据库操作对象
    private ImageButton img_vcode_back; //返回按钮
    private EditText edit_vcode; //验证码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dev_code_access);

        // The thread policy only logs disk and network access on the main thread. The VM policy
        // kills the process on a leaked SQLite object or closable, because penaltyDeath is set.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            //设置线程策略
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
            .detectDiskReads()
            .detectDiskWrites()
            .detectNetwork()
            .penaltyLog()
            .build());

            //设置VM策略
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
            .detectLeakedSqlLiteObjects()
            .detectLeakedClosableObjects()
            .penaltyLog()
            .penaltyDeath()
            .build());
        }


        edit_dev_code = findViewById(R.id.edit_dev_code);
        edit_username = findViewById(R.id.edit_username);
        edit_phonenum = findViewById(R.id.edit_phonenum);
        edit_vcode = findViewById(R.id.edit_vcode);

        btn_vcode_get = findViewById(R.id.btn_vcode_get);
        btn_vcode_get.setOnClickListener(this);

        btn_dev_access = findViewById(R.id.btn_dev_access);
        btn_dev_access.setOnClickListener(this);

        img_vcode_back = findViewById(R.id.vcode_back);
        img_vcode_back.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        //初始化数据库
        mHelper = SoundDevDBHelper.getInstance(this, 1);
        // The read link is needed only for readhphoneSQLite and is closed right after it.
        mHelper.openReadLink();

        readhphoneSQLite();

        mHelper.closeLink(); //关闭数据库

        // Reopened for writing so the insert in BindPhoneAndName has an open link; onPause closes
        // it and the next onResume opens it again.
        mHelper.openWriteLink();

        // Must run before the decrypt below, which reads the devcode field that this call sets.
        getBundleInfo();

        // If decryption throws, the exception is only printed and the code field is not set.
        try {
            String dev_code = EncryptionHelper.decrypt(devcode);
            edit_dev_code.setText(dev_code);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void readhphoneSQLite() {
        if(mHelper==null) return;
        //因为DevInfo数据表中的设备代码、用户名称和电话号码是全局变量，应用里只需要一行即可
        ArrayList<SoundDevInfo> devlist    = mHelper.query("1=1");
        // Only the first row is used; with an empty table the phone and name fields are left as
        // they are.
        if(devlist.size()>0){
            edit_phonenum.setText(devlist.get(0).phonenum);
            edit_username.setText(devlist.get(0).username);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes the write link opened in onResume.
        mHelper.closeLink();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //获取意图传递参数
    private void getBundleInfo() {
        // MainActivity starts this screen with the scanned QR content under the "devcode" key.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        //获取设备码
        devcode = bundle.getString("devcode");
    }

    //获取验证码
    private void GetVCode() {
        // Runs on a worker thread because execute() below blocks until the reply arrives; the
        // field text is read at the start of the thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String phonenum = edit_phonenum.getText().toString();
                final String devcode = edit_dev_code.getText().toString();
                //等待状态
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //修改按钮文本和颜色
                        btn_vcode_get.post(new Runnable() {
                            @Override
                            public void run() {
                                // The label changes before the request finishes, so later taps
                                // fail the label check in onClick until ResetVCodeButton restores
                                // it.
                                btn_vcode_get.setText("验证码已发送");
                                btn_vcode_get.setTextColor(Color.rgb(54, 195, 54));
                            }
                        });
                    }
                }).start();
                OkHttpClient mOkHttpClient = new OkHttpClient();
                RequestBody formBody =new FormBody.Builder().build();
                try {
                    // Phone and code go in the URL query string; the form body is empty and only
                    // makes the request a POST.
                    HttpUrl url = HttpUrl.parse("http://203.0.113.10:5033/api/User/GetVCode").newBuilder()
                            .addQueryParameter("Phonenumer", phonenum)
                            .addQueryParameter("DevCode", devcode)
                            .build();
                    Request mRequest = new Request.Builder()
                            .post(formBody)
                            .url(url)
                            .build();//new出一个请求对象  --- 建造者模式
                    Call mCall = mOkHttpClient.newCall(mRequest);
                    // Blocks this worker thread. A network error, an unparsable or empty reply, or
                    // a null Result field all end in the catch below, which shows a toast and
                    // restores the button.
                    Response response = mCall.execute();//同步方法
                    String result =  response.body().string();
                    //解析json数据
                    Gson gson = new Gson();
                    //将json字符创转换为JAVA对象，就可以把JSON字符创转为我们自定义的JAVA对象
                    //结果判定字段;返回消息字段
                    ResultMsg result_msg = gson.fromJson(result, ResultMsg.class);
                    String resultjudge = result_msg.Result;
                    String resultmsg = result_msg.Message;
                    // Result "1" stores the returned Code in ResultVCode; any other value shows
                    // the server's Message and lets the user request again.
                    if(resultjudge.equals("1")){//成功
                        //修改验证码
                        ResultVCode = result_msg.Code;

                    }else{
                        //失败，恢复按钮以便重新获取
                        ToastTool.show(DevCodeAccessActivity.this, resultmsg);
                        ResetVCodeButton();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastTool.show(DevCodeAccessActivity.this, "获取验证码失败，请检查网络！");
                    ResetVCodeButton();
                }

            }
        }).start();

    }

    //恢复获取验证码按钮
    private void ResetVCodeButton() {
        // Posted to the button so the text change runs on the UI thread, since GetVCode calls this
        // from its worker thread.
        btn_vcode_get.post(new Runnable() {
            @Override
            public void run() {
                btn_vcode_get.setText("获取验证码");
            }
        });
    }

    //绑定用户名称和电话号码
    public void BindPhoneAndName(){
        // Called only from onClick after the typed code has matched ResultVCode. It makes a
        // blocking POST to SetModulePhone on a worker thread, with phone, code and name as query
        // parameters.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String phonenum = edit_phonenum.getText().toString();
                final String devcode = edit_dev_code.getText().toString();
                final String username = edit_username.getText().toString();
                OkHttpClient mOkHttpClient = new OkHttpClient();
                RequestBody formBody =new FormBody.Builder().build();
                try {
                    HttpUrl url = HttpUrl.parse("http://203.0.113.10:5033/api/User/SetModulePhone").newBuilder()
                            .addQueryParameter("Phonenumer", phonenum)
                            .addQueryParameter("DevCode", devcode)
                            .addQueryParameter("Name", username)
                            .build();
                    Request mRequest = new Request.Builder()
                            .post(formBody)
                            .url(url)
                            .build();//new出一个请求对象  --- 建造者模式
                    Call mCall = mOkHttpClient.newCall(mRequest);
                    Response response = mCall.execute();//同步方法
                    String result =  response.body().string();
                    //解析json数据
                    Gson gson = new Gson();
                    //将json字符创转换为JAVA对象，就可以把JSON字符创转为我们自定义的JAVA对象
                    //结果判定字段;返回消息字段
                    ResultMsg result_msg = gson.fromJson(result, ResultMsg.class);
                    String resultjudge = result_msg.Result;
                    String resultmsg = result_msg.Message;
                    if(resultjudge.equals("1")){//成功
                        // On success a new row is written with the current time as update_time;
                        // readhphoneSQLite and MainActivity use only the first row of the table.
                        BindResult ="1";
                        //绑定数据成功，将信息保存至数据库中
                        SoundDevInfo soundDevInfo = new SoundDevInfo();
                        soundDevInfo.devcode = devcode;
                        soundDevInfo.username = username;
                        soundDevInfo.phonenum = phonenum;
                        // mHelper.insert below writes through the link that onResume opened for
                        // writing.
                        soundDevInfo.update_time = DateUtil.getNowDateTime("yyyy-MM-dd HH:mm:ss");
                        //插入数据库
                        mHelper.insert(soundDevInfo);
                        ToastTool.show(DevCodeAccessActivity.this, "注册成功，请返回主页面");
                    }else{
                        BindResult ="0";
                        //失败
                        ToastTool.show(DevCodeAccessActivity.this, resultmsg);
                    }
                } catch (Exception e) {
                    // Any network or parse failure leaves BindResult unchanged and shows a generic
                    // toast.
                    e.printStackTrace();
                    ToastTool.show(DevCodeAccessActivity.this, "绑定失败，请检查网络！");
                }

            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // All four fields are read up front, although each branch uses only some of them.
        final String phonenum = edit_phonenum.getText().toString();
        final String devcode = edit_dev_code.getText().toString();
        final String username = edit_username.getText().toString();
        final String vcode = edit_vcode.getText().toString();
        switch (v.getId()) {
            case R.id.btn_vcode_get: //获取验证码
                // The phone check is on length only: exactly 11 characters, with no digit check,
                // so a 10-character entry such as "1380013800" is rejected.
                if (phonenum.length() != 11) {
                    Toast.makeText(DevCodeAccessActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The device code must be non-empty; after that, a request starts only while the
                // button shows its initial label.
                if (devcode.length() <= 0) {
                    Toast.makeText(DevCodeAccessActivity.this, "设备代码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                //监测用户是否点击按钮
                if(btn_vcode_get.getText().equals("获取验证码")) {
                    //获取验证码
                    GetVCode();
                }
                break;
            case R.id.btn_dev_access:
                if(phonenum.length()!=11){
                    Toast.makeText(DevCodeAccessActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(devcode.length()<=0){
                    Toast.makeText(DevCodeAccessActivity.this, "设备代码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(username.length()<=0){
                    Toast.makeText(DevCodeAccessActivity.this, "请输入用户名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Because vcode is non-empty here, comparing it to a still-null ResultVCode gives
                // false and reports a wrong code.
                if(vcode.length()<=0){
                    Toast.makeText(DevCodeAccessActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!vcode.equals(ResultVCode)) {
                    Toast.makeText(DevCodeAccessActivity.this, "输入验证码错误", Toast.LENGTH_SHORT).show();
                    return;
                }

                //绑定用户名称和电话号码
                BindPhoneAndName();
                break;
            // Back button; it closes the screen without saving anything.
            case R.id.vcode_back:
                //关闭当前Activity
                finish();
                break;
        }

    }
}
