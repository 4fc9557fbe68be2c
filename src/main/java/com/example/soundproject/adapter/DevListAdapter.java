/*
 * Shows a list of sound devices, one row per DevInfo, and also acts as that list's click and
 * long-click listener. getView fills each row from the device at the given position and reuses row
 * views through a ViewHolder kept in the row's tag. A tap opens SoundPointActivity for that
 * device; a long press only shows a toast.
 */
package com.example.soundproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.soundproject.R;
import com.example.soundproject.SoundPointActivity;
import com.example.soundproject.entitys.DevInfo;

import java.util.ArrayList;

public class DevListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

    /**
     * Held by reference, not copied, so every position argument below indexes straight into the
     * caller's list.
     */
    private ArrayList<DevInfo> devInfos;
    private Context mContext;

    public DevListAdapter(Context context, ArrayList<DevInfo> devInfos)
    {
       this.mContext=context;
       this.devInfos=devInfos;
    }

    @Override
    public int getCount() {
        return devInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return devInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means no row is available for reuse, so one is inflated and its
            // child views are looked up once and cached in the tag; a recycled row takes its
            // holder back from the tag instead.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dev, null);
                holder.iv_icon = convertView.findViewById(R.id.iv_thumb);
                holder.tv_name = convertView.findViewById(R.id.tv_name);
                holder.tv_code = convertView.findViewById(R.id.tv_code);
                holder.tv_desc = convertView.findViewById(R.id.tv_desc);
                holder.iv_dev_state = convertView.findViewById(R.id.iv_dev_state);
                holder.iv_dev_tempstate = convertView.findViewById(R.id.iv_dev_tempstate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            DevInfo devInfo = devInfos.get(position);

            holder.iv_icon.setImageResource(R.drawable.lisen);
            holder.tv_name.setText(devInfo.SoundDevName);
            holder.tv_code.setText(devInfo.SoundDevCode);
            holder.tv_desc.setText(devInfo.SoundDevDesc);

            // A state of "0" shows the green icon and any other value the red one; both branches
            // set an image so a recycled row never keeps the previous device's icon.
            if(devInfo.SoundDevState.equals("0"))
                holder.iv_dev_state.setImageResource(R.drawable.ic_sound_green);
            else
                holder.iv_dev_state.setImageResource(R.drawable.ic_sound_red);

            if(devInfo.DevTempState.equals("0"))
                holder.iv_dev_tempstate.setImageResource(R.drawable.ic_temp_green);
            else
                holder.iv_dev_tempstate.setImageResource(R.drawable.ic_temp_red);


        return convertView;
    }

    public final class ViewHolder{
        public ImageView iv_icon;
        public ImageView iv_dev_state;
        public ImageView iv_dev_tempstate;
        public TextView tv_name;
        public TextView tv_code;
        public TextView tv_desc;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped position indexes the device list, and the device's name and ID travel in a
        // Bundle under "title" and "DevID".
        DevInfo devInfo=devInfos.get(i);
        android.content.Intent intent=new android.content.Intent(mContext,SoundPointActivity.class);
        android.os.Bundle bundle=new android.os.Bundle();
        bundle.putString("title",devInfo.SoundDevName);
        bundle.putString("DevID",devInfo.SoundDevID);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position is shown 1-based, so the first row reads as 1.
        String title=String.format("您长按了第%d个设备，它的名字是%s",i+1,devInfos.get(i).SoundDevName);
        android.widget.Toast.makeText(mContext, title, android.widget.Toast.LENGTH_LONG).show();
        // Returning true consumes the long press so a normal click does not also fire.
        return true;
    }
}
