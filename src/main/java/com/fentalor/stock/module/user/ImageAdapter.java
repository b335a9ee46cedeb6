/*
 * Shows the attached image paths as square thumbnails followed by one add tile, working directly
 * on the list object the caller passes in. Deleting a thumbnail removes its entry from that same
 * list, so the caller sees the change. Tapping the add tile only forwards to the registered
 * AddClickListener, and the caller must add paths and call notifyDataSetChanged itself.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.SquareImgView;
import com.yx.basic.base.BaseApplication;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private Context context;
    private ArrayList imagePaths;
    private AddClickListener addClickListener;

    public ImageAdapter(Context context, ArrayList imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getItemCount() {
        // One extra tile for adding, capped at five: 0 images give 1 tile, 4 images give 5 with
        // the add tile last, and 5 images give 5 thumbnails and no add tile.
        return Math.min(imagePaths.size() + 1, 5);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.delete_image, parent, false);
        return new ImageViewHolder(itemLayout);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder viewHolder, int position) {
        // Positions inside the list are thumbnails with a visible delete button, and a tap opens a
        // preview of the whole list at that position. The position past the end is the add tile,
        // whose delete button is hidden.
        if (position < imagePaths.size()) {
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            ImageLoader.load(BaseApplication.get(), (String) imagePaths.get(position), viewHolder.imageView);
            viewHolder.imageView.setOnClickListener(v -> PhotoViewActivity.preview(BaseApplication.getTopActivity(), imagePaths, position));
            viewHolder.deleteView.setOnClickListener(v -> removeImage(position, v));
        } else {
            viewHolder.imageView.setImageDrawable(ResourceUtils.getDrawable(context, R.drawable.icon_add_pic));
            viewHolder.deleteView.setVisibility(View.INVISIBLE);
            viewHolder.imageView.setOnClickListener(v -> onAddTileClick(v));
        }
    }

    private void removeImage(int index, View view) {
        imagePaths.remove(index);
        // A full refresh rebinds every tile, so the positions captured by the click listeners
        // match the shortened list.
        notifyDataSetChanged();
    }

    private void onAddTileClick(View view) {
        // The add tile does nothing until a listener has been set.
        if (addClickListener != null) {
            addClickListener.onAddClicked();
        }
    }

    public void setAddClickListener(AddClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    public interface AddClickListener {
        void onAddClicked();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        SquareImgView imageView;
        ImageView deleteView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (SquareImgView) itemView.findViewById(R.id.pic_iv);
            deleteView = (ImageView) itemView.findViewById(R.id.delete_iv);
        }
    }
}
