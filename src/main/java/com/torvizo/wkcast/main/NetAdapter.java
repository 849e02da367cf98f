/*
 * Binds a list of NetModel items to two view types: type 0 shows a name and a picture, and type 1
 * inflates a container layout. Pictures go through Glide: names ending in "gif" are loaded as
 * animated images, with a plain load if that throws, and everything else is loaded with full disk
 * caching. As a click listener, the adapter opens a market details URI in a new task and ignores
 * any failure.
 */
package com.torvizo.wkcast.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.net.NetModel;

import java.util.List;

public class NetAdapter extends BaseMultiItemQuickAdapter<NetModel, BaseViewHolder> implements View.OnClickListener {
    public NetAdapter(Context context, List data) {
        super(data);
        // The view type comes from each item's item type, so every NetModel must report 0 or 1.
        addItemType(0, R.layout.rv_net_item);
        addItemType(1, R.layout.fl_ad_container);
    }

    @Override
    public void onClick(View v) {
        try {
            String startAppUrl = "market://details?id=com.example.tvcontrol&referrer=utm_source%3Dqc_browse_native_ad";
            Uri uri = Uri.parse(startAppUrl);
            Intent onClick = new Intent("android.intent.action.VIEW", uri);
            // NEW_TASK lets the activity start even when getContext() is not an Activity.
            onClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any failure, such as no app that can handle the market URI, is caught and ignored.
            getContext().startActivity(onClick);
        } catch (Exception e) {
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, final NetModel item) {
        int itemType = helper.getItemViewType();
        switch (itemType) {
            case 0: {
                TextView textView = (TextView) helper.getView(R.id.net_name);
                textView.setText(item.getNetName());

                ImageView cover = (ImageView) helper.getView(R.id.net_pic);
                String netPic = item.getNetPic();
                // netPic must not be null; an empty string falls through to the plain load below.
                if (!netPic.isEmpty() && netPic.endsWith("gif")) {
                    try {
                        Glide.with(cover.getContext()
                                .getApplicationContext())
                                .load(netPic)
                                .asGif()
                                .placeholder(R.drawable.icon_about)
                                .centerCrop()
                                .into(cover);
                    } catch (Exception e) {
                        // Fallback when the GIF request throws: a plain load without animation
                        // into the same view.
                        Glide.with(cover.getContext())
                                .load(item.getNetPic())
                                .dontAnimate()
                                .into(cover);
                    }
                } else {
                    // Non-GIF pictures are cached on disk in both source and transformed forms,
                    // with the logo shown while loading.
                    Glide.with(cover.getContext())
                            .load(item.getNetPic())
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.logo)
                            .into(cover);
                }
            }
            break;
            case 1: {
                final LinearLayout customAdLayout = (LinearLayout) helper.getView(R.id.ll_custom_ad);
                FrameLayout adContainer = (FrameLayout) helper.getView(R.id.adContainer);
            }
            break;
        }
    }
}
