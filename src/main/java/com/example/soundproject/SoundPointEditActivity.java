/*
 * Lets the user edit a sound point received as a serialized extra, save it, and upload its two
 * pictures to a remote service. On the first resume the point is copied from the intent into the
 * form and into SoundPointinfo. An asynchronous permission query then decides whether the save
 * button and picture area are shown. Radio and spinner listeners write their choices into
 * SoundPointinfo at once, while text fields are copied and parsed only when save is pressed.
 * Picking a picture runs from a click through the storage permission check and the gallery to
 * onActivityResult, which previews the file and starts its upload; UpImaFlag carries which picture
 * is meant along that path.
 */
package com.example.soundproject;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.example.soundproject.commons.ToastTool;
import com.example.soundproject.entitys.BindUserTable;
import com.example.soundproject.entitys.ResultMsg;
import com.example.soundproject.entitys.SoundPoint;
import com.example.soundproject.globals.MyApplication;
import com.example.soundproject.task.QueryPointUserLevelTask;
import com.google.gson.Gson;

import java.io.File;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The activity implements every listener interface itself, so one instance handles clicks, the
 * permission query callback, radio changes and spinner selections.
 */
public class SoundPointEditActivity extends AppCompatActivity implements View.OnClickListener,
        QueryPointUserLevelTask.OnQueryPointUserLevelListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    private ImageButton iv_spoint_back;
    private Button btn_soundpoint_u;

    private EditText edit_soundpoint_name;
    private EditText edit_soundpoint_Cycle;
    private EditText edit_soundpoint_Count;
    private EditText edit_soundpoint_CheckTime;
    private EditText edit_soundpoint_CheckValue;
    private EditText edit_soundpoint_AreaLoadValue;
    private EditText edit_soundpoint_CalculateAreaUnLoad;
    private EditText edit_soundpointCalculateAreaLoad;
    private EditText edit_soundpoint_TempMin;
    private EditText edit_soundpoint_TempMax;
    private EditText edit_soundpoint_Position;
    private EditText edit_soundpoint_Desc;
    private EditText edit_RotationalSpeedMin;
    private EditText edit_RotationalSpeedMax;
    private EditText edit_soundpoint_Line;
    private EditText edit_soundpoint_DevName;

    private LinearLayout laypoint_edit_image;
    /**
     * Holds the point being edited and is the object serialized on save; the radio, spinner and
     * save handlers write into it, so it must be loaded before any of them fire.
     */
    private SoundPoint SoundPointinfo;

    private ImageView Image_sel;//图片展示
    private ImageView Image_sel2;//图片展示
    private RadioGroup rg_AcquisitionType;
    private RadioButton rg_AType1;
    private RadioButton rg_AType2;

    private Spinner spinner_soundtype;
    private ArrayAdapter soundtypeadapter;

    /**
     * Local path of a picked point picture; once set, onResume stops loading the server copy over
     * the local preview.
     */
    private String picturePath;
    private String picturePath2;

    /**
     * Set before the permission request because neither the permission callback nor
     * onActivityResult can otherwise tell which picture was tapped; SetIcon reads it again on its
     * worker thread.
     */
    private String UpImaFlag = "";//1 点位图片  2 设备图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_point_edit);

        rg_AcquisitionType = findViewById(R.id.rg_AcquisitionType);
        rg_AType1 = findViewById(R.id.rg_AType1);
        rg_AType2 = findViewById(R.id.rg_AType2);
        rg_AcquisitionType.setOnCheckedChangeListener(this);

        spinner_soundtype = findViewById(R.id.spinner_soundtype);
        //生成适配器
        soundtypeadapter = ArrayAdapter.createFromResource(this, R.array.soundtypearray, R.layout.item_spinnerselect);
        //绑定适配器
        soundtypeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Entries come from soundtypearray, and their order defines which numeric CalculateType
        // each position stands for.
        spinner_soundtype.setAdapter(soundtypeadapter);
        spinner_soundtype.setOnItemSelectedListener(this);
        spinner_soundtype.setVisibility(View.VISIBLE);

        iv_spoint_back = findViewById(R.id.iv_spoint_back);
        iv_spoint_back.setOnClickListener(this);

        btn_soundpoint_u = findViewById(R.id.btn_soundpoint_u);
        btn_soundpoint_u.setOnClickListener(this);

        Image_sel = findViewById(R.id.Img_pointicon);//图像按钮
        Image_sel.setOnClickListener(this);

        Image_sel2 = findViewById(R.id.Img_pointdevicon);//设备图像按钮
        Image_sel2.setOnClickListener(this);


        laypoint_edit_image = findViewById(R.id.laypoint_edit_image);
        edit_soundpoint_name = findViewById(R.id.edit_soundpoint_name);
        edit_soundpoint_Cycle = findViewById(R.id.edit_soundpoint_Cycle);
        edit_soundpoint_Count = findViewById(R.id.edit_soundpoint_Count);
        edit_soundpoint_CheckTime = findViewById(R.id.edit_soundpoint_CheckTime);
        edit_soundpoint_CheckValue = findViewById(R.id.edit_soundpoint_CheckValue);
        edit_soundpoint_AreaLoadValue = findViewById(R.id.edit_soundpoint_AreaLoadValue);
        edit_soundpoint_TempMin = findViewById(R.id.edit_soundpoint_TempMin);
        edit_soundpoint_TempMax = findViewById(R.id.edit_soundpoint_TempMax);
        edit_soundpoint_Position = findViewById(R.id.edit_soundpoint_Position);
        edit_soundpoint_Desc = findViewById(R.id.edit_soundpoint_Desc);
        edit_RotationalSpeedMin = findViewById(R.id.edit_RotationalSpeedMin);
        edit_RotationalSpeedMax = findViewById(R.id.edit_RotationalSpeedMax);
        edit_soundpoint_Line = findViewById(R.id.edit_soundpoint_Line);
        edit_soundpoint_DevName = findViewById(R.id.edit_soundpoint_DevName);
        edit_soundpoint_CalculateAreaUnLoad = findViewById(R.id.edit_soundpoint_CalculateAreaUnLoad);
        edit_soundpointCalculateAreaLoad = findViewById(R.id.edit_soundpointCalculateAreaLoad);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取指定信息(只在首次显示时读取，从相册返回时保留未保存的修改)
        if (SoundPointinfo == null) {
            getBundleInfo();
        }

        String PointImgUrl = "";
        // The remote picture is loaded only when the point has one and no local picture was
        // picked, so a fresh preview survives the resume that follows the gallery.
        if ((!TextUtils.isEmpty(SoundPointinfo.SoundPointImgSrc)) && (TextUtils.isEmpty(picturePath))) {
            // Folder segments come from the point code: characters 0 to 8, then the single
            // character at index 10, skipping index 9; for a code like 123456789-5… the path is
            // 123456789/5. The code must be at least 11 characters long for these substrings.
            PointImgUrl = "http://203.0.113.10/DemoNetFile/ImageFiles/" + SoundPointinfo.SoundPointCode.substring(0, 9) + "/" + SoundPointinfo.SoundPointCode.substring(10, 11) + "/Icon/" + SoundPointinfo.SoundPointImgSrc;
            // Keying the cache signature on code plus ModifyDate makes Glide fetch again after the
            // point is modified, instead of showing a cached image stored under the same URL.
            Glide.with(this)
                    .load(PointImgUrl)
                    .signature(new ObjectKey(SoundPointinfo.SoundPointCode + SoundPointinfo.ModifyDate))
                    .into(Image_sel);
        }

        if ((!TextUtils.isEmpty(SoundPointinfo.SoundPointImgSrc2)) && (TextUtils.isEmpty(picturePath2))) {
            PointImgUrl = "http://203.0.113.10/DemoNetFile/ImageFiles/" + SoundPointinfo.SoundPointCode.substring(0, 9) + "/" + SoundPointinfo.SoundPointCode.substring(10, 11) + "/Icon/" + SoundPointinfo.SoundPointImgSrc2;
            // The _2 in the key separates the device picture's cache entry from the point
            // picture's, since both share the same code and date.
            Glide.with(this)
                    .load(PointImgUrl)
                    .signature(new ObjectKey(SoundPointinfo.SoundPointCode + "_2" + SoundPointinfo.ModifyDate))
                    .into(Image_sel2);
        }
    }

    //页面参数获取实现
    private void getBundleInfo() {
        Intent intent = getIntent();
        // The caller must put a SoundPoint under the soundpoint extra; numeric fields are shown
        // through String.valueOf so that the save handler can parse them back.
        SoundPointinfo = (SoundPoint) intent.getSerializableExtra("soundpoint");
        edit_soundpoint_name.setText(SoundPointinfo.SoundPointName);
        edit_soundpoint_Cycle.setText(String.valueOf(SoundPointinfo.AcquisitionCycle));
        edit_soundpoint_Count.setText(String.valueOf(SoundPointinfo.AcquisitionCount));
        edit_soundpoint_CheckTime.setText(String.valueOf(SoundPointinfo.CheckTime));
        edit_soundpoint_CheckValue.setText(String.valueOf(SoundPointinfo.CheckValue));
        edit_soundpoint_AreaLoadValue.setText(String.valueOf(SoundPointinfo.AreaLoad));
        edit_soundpoint_CalculateAreaUnLoad.setText(String.valueOf(SoundPointinfo.CalculateAreaUnLoad));
        edit_soundpointCalculateAreaLoad.setText(String.valueOf(SoundPointinfo.CalculateAreaLoad));
        edit_soundpoint_TempMin.setText(String.valueOf(SoundPointinfo.TempThresholdMin));
        edit_soundpoint_TempMax.setText(String.valueOf(SoundPointinfo.TempThresholdMax));
        edit_soundpoint_Position.setText(SoundPointinfo.SoundPointPosition);
        edit_soundpoint_Desc.setText(SoundPointinfo.SoundPointDesc);
        edit_RotationalSpeedMin.setText(String.valueOf(SoundPointinfo.RotationalSpeedMin));
        edit_RotationalSpeedMax.setText(String.valueOf(SoundPointinfo.RotationalSpeedMax));
        edit_soundpoint_Line.setText(SoundPointinfo.SoundPointLine);
        edit_soundpoint_DevName.setText(SoundPointinfo.SoundDevName);

        // Only 0 and 2 map to a radio button; any other acquisition type leaves both buttons
        // unchecked and the stored value unchanged until the user picks one.
        if (SoundPointinfo.AcquisitionType.equals("0")) {
            rg_AType1.setChecked(true);
        } else {
            if (SoundPointinfo.AcquisitionType.equals("2")) {
                rg_AType2.setChecked(true);
            }
        }

        //选中计算类型
        spinner_soundtype.setSelection(Integer.parseInt(SoundPointinfo.CalculateType), true);

        // The logged-in account is read from the application-wide map under phone, and together
        // with the point code it drives the permission lookup, whose answer arrives in
        // onQueryPointUserLevel.
        MyApplication myApplication = MyApplication.getInstance();
        String loginaccount = myApplication.mInfoMap.get("phone");


        String orgcode = SoundPointinfo.SoundPointCode;
        GetPointUserLevel(loginaccount, orgcode);//获取机构权限
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Applies the choice to the model immediately, so the save handler never needs to read the
        // radio group.
        switch (checkedId) {
            case R.id.rg_AType1:
                SoundPointinfo.AcquisitionType = "0";
                break;
            case R.id.rg_AType2:
                SoundPointinfo.AcquisitionType = "2";
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_soundpoint_u:
                // Each numeric field is parsed in turn. An empty or non-numeric entry throws
                // NumberFormatException, which shows a toast and breaks out of the switch before
                // SetSoundPoint runs. Fields parsed before the failing one stay assigned in
                // SoundPointinfo.
                try {
                    SoundPointinfo.SoundPointName = edit_soundpoint_name.getText().toString();
                    SoundPointinfo.AcquisitionCycle = Integer.parseInt(edit_soundpoint_Cycle.getText().toString());
                    SoundPointinfo.AcquisitionCount = Integer.parseInt(edit_soundpoint_Count.getText().toString());
                    SoundPointinfo.CheckTime = Integer.parseInt(edit_soundpoint_CheckTime.getText().toString());
                    SoundPointinfo.CheckValue = Double.parseDouble(edit_soundpoint_CheckValue.getText().toString());
                    SoundPointinfo.AreaLoad = Double.parseDouble(edit_soundpoint_AreaLoadValue.getText().toString());
                    SoundPointinfo.CalculateAreaLoad = Double.parseDouble(edit_soundpointCalculateAreaLoad.getText().toString());
                    SoundPointinfo.CalculateAreaUnLoad = Double.parseDouble(edit_soundpoint_CalculateAreaUnLoad.getText().toString());
                    SoundPointinfo.TempThresholdMin = Double.parseDouble(edit_soundpoint_TempMin.getText().toString());
                    SoundPointinfo.TempThresholdMax = Double.parseDouble(edit_soundpoint_TempMax.getText().toString());
                    SoundPointinfo.SoundPointPosition = edit_soundpoint_Position.getText().toString();
                    SoundPointinfo.SoundPointDesc = edit_soundpoint_Desc.getText().toString();
                    SoundPointinfo.SoundPointLine = edit_soundpoint_Line.getText().toString();
                    SoundPointinfo.SoundDevName = edit_soundpoint_DevName.getText().toString();

                    SoundPointinfo.RotationalSpeedMax = Integer.parseInt(edit_RotationalSpeedMax.getText().toString());
                    SoundPointinfo.RotationalSpeedMin = Integer.parseInt(edit_RotationalSpeedMin.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "请填写正确的数值！", Toast.LENGTH_SHORT).show();
                    break;
                }
                SetSoundPoint(); //保存设备参数
                break;


            case R.id.iv_spoint_back:
                finish();
                break;

            case R.id.Img_pointicon:
                // The flag is set before the permission check so that, if the request dialog
                // appears, onRequestPermissionsResult still opens the gallery for the right
                // picture.
                UpImaFlag = "1";
                //动态申请读取SD卡权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限，可以申请多个权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    GoAblumSel(UpImaFlag);
                }
                break;

            case R.id.Img_pointdevicon:
                // Same flow as the point picture, with flag 2 selecting the device picture.
                UpImaFlag = "2";
                //动态申请读取SD卡权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限，可以申请多个权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    GoAblumSel(UpImaFlag);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the system image picker. The choice comes back to onActivityResult under request code
     * 1, which does not clash with permission request code 1 because Android reports the two in
     * different callbacks.
     */
    private void GoAblumSel(String flagStr) {
        UpImaFlag = flagStr;
        //打开相册
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1);
    }


    //权限申请回调函数
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1) {
            // An empty grantResults array means the request was interrupted, and it is handled as
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限获取成功
                GoAblumSel(UpImaFlag);
            } else {
                //权限拒绝
                Toast.makeText(this, "你拒绝了权限申请，无法打开相册！", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Turns the picked content URI into a file path through the MediaStore DATA column, previews
     * the file in the matching ImageView, then starts its upload.
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        //相册选择完毕，回调本函数
        if (reqCode == 1 && resCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);
            // The path stays null when the cursor has no row or lacks the column; an empty path
            // ends here with a toast and no upload.
            boolean hasRow = c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            String imagePath = hasRow && columnIndex >= 0 ? c.getString(columnIndex) : null;
            c.close();
            if (TextUtils.isEmpty(imagePath)) {
                Toast.makeText(this, "无法读取所选图片！", Toast.LENGTH_SHORT).show();
                return;
            }

            // Upload file name: the point code plus .png for the point picture, or plus _2.png for
            // the device picture; for example, code P01 gives P01.png or P01_2.png.
            String picName = SoundPointinfo.SoundPointCode + ".png";
            if (UpImaFlag.equals("1")) {
                picturePath = imagePath;
                // Disk caching is off so that the preview is read from the file just picked rather
                // than from a stored copy.
                Glide.with(this)
                        .load(picturePath)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)//不使用Glide缓存
                        .into(Image_sel);
            } else if (UpImaFlag.equals("2")) {
                picturePath2 = imagePath;
                picName = SoundPointinfo.SoundPointCode + "_2" + ".png";
                Glide.with(this)
                        .load(picturePath2)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)//不使用Glide缓存
                        .into(Image_sel2);
            }

            SetIcon(imagePath, picName);
        }
        // super is called for every result, including results that are not handled here.
        super.onActivityResult(reqCode, resCode, data);
    }

    //传入设备信息
    public void SetSoundPoint() {
        // A new thread is needed because execute() blocks until the response arrives, and Android
        // forbids network calls on the main thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                // The whole model is sent as JSON, so the server receives every field, including
                // the values set earlier by the radio group and the spinner.
                String jSoundpointi = gson.toJson(SoundPointinfo);
                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jSoundpointi);
                //设置请求
                Request request = new Request.Builder()
                        .post(body)
                        .url("http://203.0.113.10:5033/api/SoundPoint/SoundPointUByCode")
                        .build();
                try {
                    //开始请求
                    Response response = client.newCall(request).execute();
                    String strResult = response.body().string();//返回字符串
                    ResultMsg resultMsg = new Gson().fromJson(strResult, ResultMsg.class);
                    // A Result of 1 means success; any other value shows the server's Message.
                    // Network errors and unparsable replies both land in the catch and show the
                    // network failure toast.
                    if (resultMsg.Result.equals("1")) {
                        ToastTool.show(SoundPointEditActivity.this, "配置修改成功，请返回上一页面！");
                    } else {
                        ToastTool.show(SoundPointEditActivity.this, resultMsg.Message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastTool.show(SoundPointEditActivity.this, "配置保存失败，请检查网络！");
                }
            }
        });
        t.start();
    }

    //上传图像
    public void SetIcon(String ImaUrl, String PicName) {
        // Runs on its own thread for the same blocking reason as SetSoundPoint.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                //先完成Url的赋值工作
                String strUrl = "http://203.0.113.10:5033/api/SoundPoint/UploadIconByID/ifile?SoundPointID=";


                // UpImaFlag is read when the thread runs, not when SetIcon is called. Flag 2
                // switches to the device image endpoint, and any other value keeps the point
                // picture endpoint.
                if (UpImaFlag.equals("2")) {
                    strUrl = "http://203.0.113.10:5033/api/SoundPoint/UploadDevImageByID/ifile?SoundPointID=";
                }

                OkHttpClient client = new OkHttpClient();
                // The file is sent in a form part named file, with PicName as its file name; the
                // target point is given by SoundPointID in the query string, and each upload sends
                // a new random UUID in the Authorization header.
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", PicName, RequestBody.create(MediaType.parse("multipart/form-data"), new File(ImaUrl))).build();
                //上传设置
                Request request = new Request.Builder()
                        .header("Authorization", "Client-ID " + UUID.randomUUID())
                        .post(requestBody)
                        .url(strUrl + SoundPointinfo.SoundPointID)
                        .build();


                try {
                    //开始上传
                    Response response = client.newCall(request).execute();
                    String strResult = response.body().string();//返回字符串
                    ResultMsg resultMsg = new Gson().fromJson(strResult, ResultMsg.class);
                    // Reply handling matches SetSoundPoint: 1 is success, otherwise the server
                    // message is shown, and any exception gives the upload failure toast.
                    if (resultMsg.Result.equals("1")) {
                        ToastTool.show(SoundPointEditActivity.this, "图像上传成功！");
                    } else {
                        ToastTool.show(SoundPointEditActivity.this, resultMsg.Message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastTool.show(SoundPointEditActivity.this, "图像上传失败，请检查网络！");
                }
            }
        });
        t.start();
    }

    /**
     * 获取当前登录用户在当前机构的权限等级
     */
    private void GetPointUserLevel(String loginaccount, String orgcode) {
        // The listener is registered before execute so that the result reaches
        // onQueryPointUserLevel. Only the first nine characters of the point code are sent, the
        // same prefix used for the image folder.
        QueryPointUserLevelTask queryOrgUserLevelTask = new QueryPointUserLevelTask();
        queryOrgUserLevelTask.setOnQueryUserLevelListener(SoundPointEditActivity.this);
        queryOrgUserLevelTask.execute(loginaccount, orgcode.substring(0, 9));
    }

    /**
     * 异步获取机构权限实现接口回调
     */
    @Override
    public void onQueryPointUserLevel(String result) {
        try {
            // An empty reply returns early and leaves the button and picture area as the layout
            // defines them; a parse failure is caught and has the same effect.
            if (TextUtils.isEmpty(result)) {
                return;
            }
            BindUserTable bindTable = new Gson().fromJson(result, BindUserTable.class);
            // Level 2 or higher may edit, so the save button and picture area are shown; lower
            // levels get both set to GONE, which removes them from the layout.
            if (bindTable.UserLevel >= 2) {
                btn_soundpoint_u.setVisibility(View.VISIBLE);
                laypoint_edit_image.setVisibility(View.VISIBLE);
            } else {
                btn_soundpoint_u.setVisibility(View.GONE);
                laypoint_edit_image.setVisibility(View.GONE);
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the spinner position as text, the inverse of the Integer.parseInt in
        // getBundleInfo; for example, picking the third entry stores 2.
        SoundPointinfo.CalculateType = String.valueOf(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
