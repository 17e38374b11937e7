/*
 * Adapts a list to a RecyclerView while leaving layout choice and binding to one listener:
 * onCreateViewHolder inflates the listener's layout for the view type into a CommonViewHolder, and
 * onBindViewHolder hands the adapter, the row's item, the holder, the view type and the position
 * back to the listener.
 */
package cn.galritia.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter whose row layout and binding come from the listener.
 */
public class ImageItemAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    /**
     * The list is kept as passed in, so changes made through getData show once the adapter is
     * notified.
     */
    private final List<T> mData;
    private final OnBindDataListener<T> mListener;

    public ImageItemAdapter(List<T> data, OnBindDataListener<T> listener) {
        mData = data;
        mListener = listener;
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(mListener.getLayoutId(viewType), parent, false);
        return new CommonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        mListener.onBindViewHolder(this, mData.get(position), holder, getItemViewType(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public List<T> getData() {
        return mData;
    }

    public T getItemData(int position) {
        return mData.get(position);
    }

    public interface OnBindDataListener<T> {
        void onBindViewHolder(@NonNull RecyclerView.Adapter adapter, T model, @NonNull CommonViewHolder viewHolder, int type, int position);

        int getLayoutId(int viewType);
    }
}
