/*
 * Displays measuring points, one row per SoundPoint, and doubles as the list's click and
 * long-click listener. A tap writes the point into the shared MyApplication mInfoMap and opens
 * RecordListActivity. A long press on a point in state "0" opens SoundPointEditActivity. On any
 * other state it clears the alarm locally at once, sends the clear to the server from a background
 * thread, and has WarnBack restore the alarm on the main thread if the server does not confirm.
 */
package com.example.soundproject.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.example.soundproject.R;
import com.example.soundproject.RecordListActivity;
import com.example.soundproject.SoundPointEditActivity;
import com.example.soundproject.entitys.ResultMsg;
import com.example.soundproject.entitys.SoundPoint;
import com.example.soundproject.globals.MyApplication;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PointListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener
{

    private ArrayList<SoundPoint> pointArrayList;
    private Context mContext;
    /**
     * Time in milliseconds of the last accepted tap; onItemClick ignores taps that come less than
     * FAST_CLICK_DELAY_TIME after it.
     */
    private long lastClickTime = 0;
    private static final int FAST_CLICK_DELAY_TIME = 1*1000;  // 快速点击间隔
    private static int PointListPostion=0;



    public PointListAdapter(Context context, ArrayList<SoundPoint> pointArrayList)
    {
       this.mContext = context;
       this.pointArrayList = pointArrayList;
    }

    @Override
    public int getCount() {
        return pointArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return pointArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null) {

                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_point, null);
                holder.iv_point = convertView.findViewById(R.id.iv_point);
                holder.tv_point_name = convertView.findViewById(R.id.tv_point_name);
                holder.tv_point_code = convertView.findViewById(R.id.tv_point_code);
                holder.tv_point_desc = convertView.findViewById(R.id.tv_point_desc);
                holder.iv_point_state=convertView.findViewById(R.id.iv_point_state);
                holder.tv_point_alarmcount=convertView.findViewById(R.id.tv_point_alarmcount);
                holder.tv_point_temp=convertView.findViewById(R.id.tv_point_temp);
                holder.tv_point_warndesc=convertView.findViewById(R.id.tv_point_warndesc);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            SoundPoint soundPoint = pointArrayList.get(position);

            holder.tv_point_name.setText(soundPoint.SoundPointName);
            holder.tv_point_code.setText(soundPoint.SoundPointCode);
            holder.tv_point_desc.setText(soundPoint.SoundPointDesc);
            holder.tv_point_alarmcount.setText(String.format("%02d",0));
            holder.tv_point_temp.setText(soundPoint.TempMax+"℃");

            // State "0" shows plain white and any other state shows the red alarm icon; both
            // branches set an image so a recycled row never keeps an old marker.
            if(soundPoint.SoundPointState.equals("0"))
                holder.iv_point_state.setImageResource(R.color.white);
            else
                holder.iv_point_state.setImageResource(R.drawable.ic_alarm_red);

            if(!TextUtils.isEmpty(soundPoint.SoundPointImgSrc)) {
                // Builds the icon path from the point code: characters 0 to 8 form one folder and
                // character 10 another, with character 9 left out, so the code must be at least 11
                // characters long or substring throws.
                String httpImgSrc = "http://203.0.113.10/ExampleNetFile/ImageFiles/" +
                        soundPoint.SoundPointCode.substring(0, 9) + "/" +
                        soundPoint.SoundPointCode.substring(10, 11) + "/Icon/" +
                        soundPoint.SoundPointImgSrc;

                // The signature ties Glide's cached copy to the code plus ModifyDate, so the
                // cached icon is reused until ModifyDate changes and is then fetched again; the
                // placeholder shows while loading.
                Glide.with(mContext)
                        .load(httpImgSrc)
                        .signature(new ObjectKey(soundPoint.SoundPointCode + soundPoint.ModifyDate))
                        .placeholder(R.drawable.lisen)
                        .into(holder.iv_point);
            }
            else
            {
                holder.iv_point.setImageResource(R.drawable.lisen);
            }

            // EnableTime must match yyyy-MM-dd HH:mm:ss; a null or unparsable value lands in the
            // catch, which blanks the warning text.
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try
            {
                Date date1=sdf.parse(soundPoint.EnableTime);
                Date date2=new Date();

                long dl1=date1.getTime();
                long dl2=date2.getTime();
                // Integer division by 86,400,000 ms turns both instants into whole UTC days since
                // the epoch, so iDays counts day boundaries crossed; for example, enabling one UTC
                // day earlier gives iDays 1, and the text shows 2 because the enabling day is
                // counted too.
                dl1/=(1000*60*60*24);
                dl2/=(1000*60*60*24);
                int iDays=(int)(dl2-dl1);

                holder.tv_point_warndesc.setText("已监测设备"+(iDays+1)+"天,累计报警次数"+soundPoint.WarnCount);

            }catch (Exception ex)
            {
                ex.printStackTrace();
                holder.tv_point_warndesc.setText("");
            }


        return convertView;
    }

    public final class ViewHolder{
        public ImageView iv_point;
        public ImageView iv_point_state;
        public TextView tv_point_name;
        public TextView tv_point_code;
        public TextView tv_point_desc;
        public TextView tv_point_alarmcount;
        public TextView tv_point_temp;
        public TextView tv_point_warndesc;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Drops taps within one second of the last accepted one; for example, after a tap at 5,000
        // ms, a tap at 5,600 is ignored and one at 6,100 goes through, and only accepted taps
        // update lastClickTime.
        if(System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME){return;}

        SoundPoint soundPoint=pointArrayList.get(i);

        // The shared map receives the point code mapped to its name, the tapped position, and "1"
        // or "0" for whether SoundPointImgSrc2 is set, all before RecordListActivity is started.
        MyApplication.getInstance().mInfoMap.put(soundPoint.SoundPointCode,soundPoint.SoundPointName);
        MyApplication.getInstance().mInfoMap.put("pointposition",String.valueOf(i));

        if(!TextUtils.isEmpty(soundPoint.SoundPointImgSrc2))
            MyApplication.getInstance().mInfoMap.put("pointcodeimasrc2flag","1");
        else
            MyApplication.getInstance().mInfoMap.put("pointcodeimasrc2flag","0");


        android.content.Intent intent=new android.content.Intent(mContext,RecordListActivity.class);
        intent.putExtra("title",soundPoint.SoundPointName);
        intent.putExtra("code",soundPoint.SoundPointCode);
        intent.putExtra("imagename",soundPoint.SoundPointImgSrc);
        intent.putExtra("smodifydate",soundPoint.ModifyDate);
        intent.putExtra("isnormalfilesflag",soundPoint.IsNormalFileFlag);
        intent.putExtra("isdenoisefileflag",soundPoint.IsDeNoiseFileFlag);
        mContext.startActivity(intent);

        lastClickTime = System.currentTimeMillis();

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

        SoundPoint soundPoint=pointArrayList.get(i);

        // A point not in alarm opens the edit screen with the whole SoundPoint as a Serializable
        // extra and its position stored in the shared map.
        if(soundPoint.SoundPointState.equals("0")) {
            MyApplication.getInstance().mInfoMap.put("pointposition", String.valueOf(i));

            android.content.Intent intent = new android.content.Intent(mContext, SoundPointEditActivity.class);
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putSerializable("soundpoint", soundPoint);
            intent.putExtras(bundle);

            mContext.startActivity(intent);
        }else
        {
            // The alarm is cleared optimistically: the state becomes "0" and the row is redrawn
            // before the server answers, because UnWarnPoint returns at once and only WarnBack
            // undoes the change.
            String phone=MyApplication.getInstance().mInfoMap.get("phone");

            soundPoint.SoundPointState="0";
            UnWarnPoint(soundPoint.SoundPointID,phone);
            pointArrayList.set(i,soundPoint);

            notifyDataSetChanged();
        }

        return true;
    }

    /**
     * Sends the alarm clear as a POST with an empty form body, with the point ID and phone in the
     * query string, and runs the blocking call on a new thread.
     */
    public void UnWarnPoint(String SoundPointID,String Phone)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final OkHttpClient client = new OkHttpClient();

                FormBody formBody = new FormBody.Builder()
                        .build();

                String Url = "http://203.0.113.10:5033/api/SoundPoint/SoundPointUnWarn?SoundPointID="+SoundPointID+"&Phone="+Phone;

                Request request = new Request.Builder()
                        .post(formBody)
                        .url(Url)
                        .build();
                try
                {
                    Response response=client.newCall(request).execute();
                    String rtnStr=response.body().string();
                    Gson gson =new Gson();
                    ResultMsg resultMsg=gson.fromJson(rtnStr,ResultMsg.class);
                    // A Result of "1" keeps the local change; any other result, or any exception
                    // such as a network error or an unparsable reply, rolls it back.
                    if (resultMsg.Result.equals("1"))
                    {

                    }
                    else
                    {
                        WarnBack(SoundPointID);
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    WarnBack(SoundPointID);
                }
            }
        });
        thread.start();
    }

    //解除报警未保存到服务器：恢复该测点的报警显示
    private void WarnBack(final String SoundPointID)
    {
        // Posted to the main looper because views may only be changed there; points are matched by
        // ID rather than position, so the right row is restored even if rows moved, and every
        // point with that ID returns to "1".
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SoundPoint soundPoint : pointArrayList) {
                    if (soundPoint.SoundPointID.equals(SoundPointID))
                        soundPoint.SoundPointState = "1";
                }
                notifyDataSetChanged();
                android.widget.Toast.makeText(mContext, "解除报警失败，请检查网络！", android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }
}
