/*
 * Lists normal sound files, one row per SoundNormalFiles, showing a fixed file icon, the file name
 * and a play button. Row views are built once and reused through a ViewHolder kept in the row's
 * tag. Taps are not handled here but are forwarded to the registered OnMItemClickListener, so
 * setOnMItemClickListener must be called before the first tap. Long presses are consumed and do
 * nothing.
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
import com.example.soundproject.entitys.SoundNormalFiles;

import java.util.ArrayList;

public class NormalFileAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener
{
    private Context mContext;
    private ArrayList<SoundNormalFiles> ArraySoundNormalFiles;
    private OnMItemClickListener mListener; //声明自定义的接口

    public NormalFileAdapter(Context context,ArrayList<SoundNormalFiles> ArraySoundNormalFiles)
    {
        this.mContext = context;
        this.ArraySoundNormalFiles=ArraySoundNormalFiles;
    }

    @Override
    public int getCount() {
        return ArraySoundNormalFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return ArraySoundNormalFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and caches a new row only when no recycled view is supplied; otherwise the
        // holder stored in the tag is reused.
        if(convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_normalfile, null);
            holder.iv_normalfile = convertView.findViewById(R.id.iv_normalfile);
            holder.tv_nfile_name = convertView.findViewById(R.id.tv_nfile_name);
            holder.iv_n_play=convertView.findViewById(R.id.iv_n_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        SoundNormalFiles soundNormalFiles = ArraySoundNormalFiles.get(position);

        holder.iv_normalfile.setImageResource(R.drawable.wav_kats);
        holder.tv_nfile_name.setText(soundNormalFiles.SoundNormalFileName);
        holder.iv_n_play.setImageResource(R.drawable.btn_play);

        return convertView;
    }

    public final class ViewHolder{
        public ImageView iv_normalfile;
        public TextView tv_nfile_name;
        public ImageView iv_n_play;

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Passes the tap through unchanged, with the same parent, row view, position and id.
        mListener.OnMItemClick(adapterView, view, position, id);
    }

    public void setOnMItemClickListener(OnMItemClickListener listener)
    {
        mListener = listener;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Returning true marks the long press as handled, so no click follows it.
        return true;
    }

    /**
     * Receives taps forwarded by onItemClick; its single method takes the same arguments as
     * AdapterView.OnItemClickListener.
     */
    public interface OnMItemClickListener
    {
        void OnMItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
