/*
 * Binds local media entries in two view types: type 0 shows a thumbnail and a name, and type 1
 * inflates a container layout. A thumbnail from LocalMediaManager is scaled to the full screen
 * width, and Glide loads the entry's file only when there is none. The click handler opens a
 * market details URI in a new task.
 */
package com.torvizo.wkcast.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.pushlocalresource.LocalMediaManager;
import com.torvizo.wkcast.pushlocalresource.model.ResourceCategory;

import java.util.List;

/**
 * When the view type is 1 nothing is bound; when it is 0 a thumbnail and a name are bound.
 */
public class PushVideoAdapter extends BaseMultiItemQuickAdapter<ResourceCategory.ResourceEntry, BaseViewHolder> implements View.OnClickListener {
    public PushVideoAdapter(List<ResourceCategory.ResourceEntry> data) {
        super(data);
        // Each entry's item type picks its layout, so it must be 0 or 1.
        addItemType(0, R.layout.push_video_grid_item);
        addItemType(1, R.layout.fl_ad_container);
    }

    @Override
    public void onClick(View v) {
        try {
            String startAppUrl = "market://details?id=com.example.tvcontrol&referrer=utm_source%3Dqc_browse_native_ad";
            Uri uri = Uri.parse(startAppUrl);
            Intent onClick = new Intent("android.intent.action.VIEW", uri);
            onClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The flag and the catch work as in NetAdapter: the intent can start from a
            // non-Activity context, and failures are dropped.
            getContext().startActivity(onClick);
        } catch (Exception e) {
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, ResourceCategory.ResourceEntry item) {
        switch (helper.getItemViewType()) {
            case 1:
                break;
            case 0:
                ImageView pictureView = (ImageView) helper.getView(R.id.push_video_image);
                TextView textView = (TextView) helper.getView(R.id.push_video_name);
                Context context = pictureView.getContext();
                // A local thumbnail takes priority; item.file is loaded only when none is
                // returned.
                final Bitmap bitmap = LocalMediaManager.getVideoThumbnail(context, item);
                if (bitmap != null) {
                    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                    // Keeps the aspect ratio at screen width: a 320x180 bitmap on a
                    // 1080-pixel-wide screen becomes 1080 by 1080*180/320 = 607 in integer
                    // division. Multiplying before dividing keeps that precision.
                    pictureView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth * bitmap.getHeight() / bitmap.getWidth(), true));
                } else {
                    // Glide center-crops the file into the view, so this path fills the view's
                    // bounds and is not scaled to screen width.
                    Glide.with(pictureView.getContext())
                            .load(item.file)
                            .centerCrop()
                            .into(pictureView);
                }
                textView.setText(item.name);
                break;
        }

    }
}
