/*
 * Bridges a RecordListAdapter to RecyclerView by calling its getView(position, convertView,
 * parent). The row adapter is made on the first onCreateViewHolder, asked once per holder to
 * inflate a row, then asked again in onBindViewHolder to fill that same view. Click and long-click
 * handlers are attached once per created view and report the holder's position at click time to
 * whichever listener is set then. getItemCount reads the constructor's list directly.
 */
package com.example.soundproject.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.soundproject.entitys.RecordInfo;

import java.util.ArrayList;

//声音文件列表(RecyclerView)，每行的绘制沿用RecordListAdapter
public class SoundFileListAdapter extends RecyclerView.Adapter<SoundFileListAdapter.ViewHolder> {
    private ArrayList<RecordInfo> recordInfos;
    private RecordListAdapter mRowAdapter;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public SoundFileListAdapter(ArrayList<RecordInfo> recordInfos) {
        this.recordInfos = recordInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built lazily because only onCreateViewHolder has a Context; every later holder reuses
        // this one adapter.
        if (mRowAdapter == null) {
            mRowAdapter = new RecordListAdapter(parent.getContext(), recordInfos);
        }
        // Position 0 only produces a row view; the real item is bound in onBindViewHolder.
        View view = mRowAdapter.getView(0, null, parent);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press even with no listener set, so no click
                // follows it.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The view that getView returns is discarded, so only changes made to holder.itemView
        // itself appear.
        mRowAdapter.getView(position, holder.itemView, null);
    }

    @Override
    public int getItemCount() {
        return recordInfos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
