/*
 * Home screen that lists measuring points for the bound phone number and offers QR scanning to add
 * a device. On start it opens the local device table, copies the first row's name and phone into
 * MyApplication's mInfoMap, shows the name and starts QueryPointTask with the phone; it also
 * starts QueryAppVerTask. Both tasks report back through the listener methods here: the point JSON
 * becomes the list adapter, and the version JSON is compared with the installed version to prompt
 * for an update. A scan result is passed on as the "devcode" extra to DevCodeAccessActivity.
 */
package com.example.soundproject;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.soundproject.adapter.PointListAdapter;
import com.example.soundproject.commons.APKVersionCodeUtils;
import com.example.soundproject.commons.DateUtil;
import com.example.soundproject.commons.LogTool;
import com.example.soundproject.database.SoundDevDBHelper;
import com.example.soundproject.entitys.AppUpadeLog;
import com.example.soundproject.entitys.SoundDevInfo;
import com.example.soundproject.entitys.SoundPoint;
import com.example.soundproject.globals.MyApplication;
import com.example.soundproject.task.QueryAppVerTask;
import com.example.soundproject.task.QueryPointTask;
import com.example.soundproject.zxing.android.CaptureActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements QueryPointTask.OnQueryPointListener , QueryAppVerTask.OnQueryAppVerListener , View.OnClickListener {
    private static final String TAG = "MainActivity"; //日志标签
    /**
     * Matched in onActivityResult to pick out results from CaptureActivity.
     */
    private static final int REQUEST_CODE_SCAN     = 0X00; //扫码请求码
    /**
     * Extra keys read from the scan result intent in onActivityResult.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent"; //解码后值key
    private static final String DECODED_BITMAP_KEY  = "codedBitmap"; //解码后图片类型
    private ListView lv_dev; //设备列表对象
    private FloatingActionButton btn_scan; //扫描二维码设备
    private TextView tv_title_right; //标题右侧的文本对象(用户名称)
    private ImageView img_main_appmsgmenu; //右上角应用更新菜单
    /**
     * Filled by onQueryPoint from the JSON reply and null until the first reply arrives.
     */
    ArrayList<SoundPoint> pointList; //点位集合

    private SoundDevDBHelper mHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        lv_dev = findViewById(R.id.lv_dev);
        tv_title_right = findViewById(R.id.tv_title_right);

        btn_scan  = findViewById(R.id.capture_sounddev_add);
        btn_scan.setOnClickListener(this);

        img_main_appmsgmenu = findViewById(R.id.img_main_appmsgmenu);
        img_main_appmsgmenu.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        //初始化数据库
        mHelper = SoundDevDBHelper.getInstance(this, 1);
        // Opened on every start and closed in onPause; readSQLite needs it open.
        mHelper.openReadLink();
        //读取SQLite数据
        readSQLite();
        //获取APP版本
        GetAppVer();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mHelper.closeLink();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    //读取SQLite数据
    private void readSQLite() {
        if(mHelper==null) {
            LogTool.d(TAG, "readSQLite: 数据库连接为空");
            return;
        }
        //因为DevInfo数据表中的设备代码、用户名称和电话号码是全局变量，应用里只需要一行即可
        ArrayList<SoundDevInfo> devlist = mHelper.query("1=1");
        // Only the first row is used. mInfoMap carries the name, the phone and the time of this
        // read to other screens. With no rows, no point request is made and the user is told to
        // scan a device.
        if(devlist.size()>0){
            //用户名称放全局变量
            MyApplication mApplication = MyApplication.getInstance();
            mApplication.mInfoMap.put("name", devlist.get(0).username);
            mApplication.mInfoMap.put("phone", devlist.get(0).phonenum);
            mApplication.mInfoMap.put("update_time", DateUtil.getNowDateTime("yyyy-MM-dd HH:mm:ss"));

            // 显示用户名称
            tv_title_right.setText(devlist.get(0).username);

            //读取点位数据(异步请求)
            GetPointData(devlist.get(0).phonenum);

        }else{
            //提示语
            Toast.makeText(MainActivity.this, "请扫描设备上的二维码进行设备添加", Toast.LENGTH_SHORT).show();
        }
    }



    //查询APP版本信息
    private void GetAppVer(){
        // The task calls back onQueryAppVer on this activity with the raw reply.
        QueryAppVerTask qpt = new QueryAppVerTask();
        qpt.setQueryAppVerListener(this);
        qpt.execute();
    }

    //根据电话号码获取点位信息
    private void GetPointData(String phonenum) {
        // The phone number is the only argument; onQueryPoint receives the raw reply string.
        QueryPointTask qpt = new QueryPointTask();
        qpt.setOnQueryPointListener(this);
        qpt.execute(phonenum);
    }

    //获取所有点位数据(异步请求)
    @Override
    public void onQueryPoint(String result) {
        // An empty reply is treated as a network failure. Malformed JSON, or a pointposition that
        // is not a number, ends in the toast in the catch block.
        try{
            //判断是否获取到信息
            if(TextUtils.isEmpty(result)){
                Toast.makeText(this, "无法检测到测点数据，请检查本机网络！", Toast.LENGTH_SHORT).show();
                return;
            }

            //json解析
            Gson gson = new Gson();
            //将集合转换成Json数据格式的类型
            Type listType = new TypeToken<List<SoundPoint>>() {}.getType();
            //将json格式的集合变成集合
            pointList = gson.fromJson(result, listType);

            //显示测点数据
            // 创建Adapter，绑定数据
            PointListAdapter adapter = new PointListAdapter(this, pointList);
            // 设置到ListView中
            lv_dev.setAdapter(adapter);
            // 设置Item点击事件
            lv_dev.setOnItemClickListener(adapter);
            // 设置Item长按事件
            lv_dev.setOnItemLongClickListener(adapter);


            //获取点位选中的条目
            MyApplication mApplication = MyApplication.getInstance();
            // Restores a list position stored in mInfoMap as a decimal string; for example "3"
            // selects the fourth row, because positions start at 0.
            if(mApplication.mInfoMap.containsKey("pointposition")){
                String pointpos = mApplication.mInfoMap.get("pointposition");
                lv_dev.setSelection(Integer.parseInt(pointpos));
            }

        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "获取测点列表出错："+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Scanning needs the camera permission. If it is missing, it is requested with code 1,
            // and the scan starts from onRequestPermissionsResult once it is granted.
            case R.id.capture_sounddev_add:
                // 动态权限申请
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // 申请权限
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                    return;
                } else {
                    goScan();
                }
                break;
            case R.id.img_main_appmsgmenu:
                Intent intent = new Intent(this, AppsettingMenuActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void goScan() {
        //获取意图对象
        Intent intent = new Intent(this, CaptureActivity.class);
        //打开扫描二维码界面
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }
    // 请求权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the camera request made in onClick.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 允许权限
                goScan();
            } else {
                Toast.makeText(this, "你拒绝了权限申请，可能无法打开相机扫码哟！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 版本检查更新
     */
    @Override
    public void onQueryAppVer(String result) {

        // An empty reply skips the check. Any parse error, or a version part that is not a number,
        // is caught below and ignored.
        if(TextUtils.isEmpty(result))
            return;

        try{
            //进行json解析
            Gson gson = new Gson();
            //获取版本数据
            AppUpadeLog result_msg = gson.fromJson(result, AppUpadeLog.class);
            String service_ver = result_msg.AppVer;

            //获取现有版本号
            String local_ver = APKVersionCodeUtils.getVerName(this);

            // A result of -1 means the server version is newer; the dialog only informs the user
            // and its one button does nothing.
            if(compareVersion(local_ver,service_ver)==-1){//有新版本
                //弹出对话框
                AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
                alertbBuilder.setTitle("更新提示");
                alertbBuilder.setMessage("应用已有新版本发布，请前往应用商城进行更新！");
                alertbBuilder.setNegativeButton("确认",null);
                alertbBuilder.create().show();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * 方法说明：比较两个版本号的大小,前者大则返回1,后者大返回-1,相等则返回0
     *
     * @param local       本地存的版本号
     * @param service     从服务器获取的版本号
     *
     * @return int            版本号比较结果
     */
    public static int compareVersion(String local, String service) {
        // Equal strings return 0 at once; otherwise the parts split on dots are compared as
        // integers from the left.
        if (local.equals(service)) {
            return 0;
        }

        String[] version1Array = local.split("\\.");
        String[] version2Array = service.split("\\.");

        Log.d(TAG,"version1Array=="+version1Array.length);
        Log.d(TAG,"version2Array=="+version2Array.length);
        int idx = 0;

        //获取版本长度
        int minLength = Math.min(version1Array.length, version2Array.length);
        int diff = 0;
        //比较验证
        Log.d(TAG,"verTag2=2222="+version1Array[0]);
        // Stops at the first part that differs, leaving diff as local minus server for that part.
        // For example, "1.2.3" against "1.10" stops at idx 1 with diff 2-10 = -8, which returns
        // -1.
        while (idx < minLength
                && (diff = Integer.parseInt(version1Array[idx]) - Integer.parseInt(version2Array[idx])) == 0) {

            ++idx;
        }

        //如果共同部分一样，看多出的部分是否都是0
        if (diff == 0) {
            // The shared parts are equal here, so any nonzero extra part decides, with local
            // checked first: "1.2" against "1.2.0" returns 0, and "1.2.1" against "1.2" returns 1.
            for (int m = idx; m < version1Array.length; m++) {
                if(Integer.parseInt(version1Array[m])>0){
                    //本地版本大
                    return 1;
                }
            }

            for (int n = idx; n < version2Array.length; n++) {
                if(Integer.parseInt(version2Array[n])>0){
                    //服务器版本大
                    return -1;
                }
            }
            return 0;
        }

        // Only the sign of diff counts, so 1.9 against 1.10 gives 9-10 = -1 and returns -1.
        return diff > 0 ? 1 : -1;
    }




    //扫描二维码
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan with data opens the bind screen; the decoded text becomes the
        // "devcode" extra that DevCodeAccessActivity decrypts in onResume.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (null != data) {
                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);

                //跳转至设备码添加界面
                Intent intent = new Intent(MainActivity.this, DevCodeAccessActivity.class);
                Bundle bundle = new Bundle();
                //设备码
                bundle.putString("devcode", content);
                intent.putExtras(bundle);
                startActivity(intent, bundle);
            }
        }
    }


    // 下载文件
    // 这种方式可以自定义文件存放位置，不用打开外部文件管理器
    private void downloadFile(String url,String filename) {
        try {
            // Queues the file with the system DownloadManager into this app's external Downloads
            // folder under filename, over mobile or Wi-Fi, with a notification during and after
            // the download; errors such as a malformed URL are only printed.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // 并设置可允许的网络连接类型为移动网络和WIFI
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);
            // 将文件存放至应用的私有下载目录
            request.setDestinationInExternalFilesDir(MainActivity.this,Environment.DIRECTORY_DOWNLOADS,filename);
            //设置下载通知在下载中和完成后可见
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // 调用enqueue方法将下载任务放入队列并返回下载编号，利用该编号可以终止下载或者查询状态
            long downloadid = downloadManager.enqueue(request);

            Toast.makeText(MainActivity.this, "文件"+ filename + "正在下载！",Toast.LENGTH_SHORT).show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Starts an ACTION_VIEW intent for the URL so that another app opens it.
     */
    private void OpenWenBrowser(String downurl){
        //跳转到浏览器进行下载
        Intent intent= new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(downurl);
        intent.setData(content_url);
        startActivity(intent);
    }

}
