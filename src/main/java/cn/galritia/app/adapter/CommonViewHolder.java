package cn.galritia.app.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * A row holder that looks its views up once by id.
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public CommonViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }

    /**
     * Shows the picture at path in the ImageView; an empty path shows none.
     */
    public void setImagePath(int id, String path) {
        ImageView imageView = (ImageView) getView(id);
        if (TextUtils.isEmpty(path)) {
            Glide.with(imageView).clear(imageView);
        } else {
            Glide.with(imageView).load(new File(path)).into(imageView);
        }
    }
}
