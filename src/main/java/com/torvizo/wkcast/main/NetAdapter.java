package com.torvizo.wkcast.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.net.NetModel;

import java.util.List;

public class NetAdapter extends f.e.a.a.a.b<NetModel, f.e.a.a.a.e_2> implements View.OnClickListener {
    public NetAdapter(Context context, List data) {
        super(data);
        p2(0, R.layout.rv_net_item);
        p2(1, R.layout.fl_ad_container);
    }

    @Override
    public void onClick(View v) {
        try {
            String startAppUrl = "market://details?id=com.example.tvcontrol&referrer=utm_source%3Dqc_browse_native_ad";
            Uri uri = Uri.parse(startAppUrl);
            Intent onClick = new Intent("android.intent.action.VIEW", uri);
            onClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            b0.startActivity(onClick);
        } catch (Exception e) {
        }
    }

    @Override
    protected void g0(f.e.a.a.a.e_2 helper, final NetModel item) {
        // Values other than 0 and 1 bind nothing.
        int itemType = helper.l();
        switch (itemType) {
            case 0: {
                TextView textView = (TextView) helper.Y(R.id.net_name);
                textView.setText(item.getNetName());

                ImageView conver = (ImageView) helper.Y(R.id.net_pic);
                String netPic = item.getNetPic();
                // getNetPic() must not be null, since isEmpty is called on it directly. Only URLs
                // ending in lowercase "gif" take this branch, with icon_about as the placeholder.
                if (!netPic.isEmpty() && netPic.endsWith("gif")) {
                    try {
                        f.d.a.l_2.K(conver.getContext()
                                .getApplicationContext())
                                .D(netPic)
                                .R0()
                                .M(R.drawable.icon_about)
                                .f()
                                .F(conver);
                    } catch (Exception e) {
                        // If the first chain throws, the image is loaded again with the view's own
                        // context and without the placeholder.
                        f.d.a.l_2.K(conver.getContext())
                                .D(item.getNetPic())
                                .b()
                                .F(conver);
                    }
                } else {
                    // Every other URL, including an empty one, is loaded here with logo as the
                    // placeholder.
                    f.d.a.l_2.K(conver.getContext())
                            .D(item.getNetPic())
                            .b()
                            .v(f.d.a.u.i.c_2.ALL)
                            .M(R.drawable.logo)
                            .F(conver);
                }
            }
            break;
            case 1: {
                final LinearLayout customAdLayout = (LinearLayout) helper.Y(R.id.ll_custom_ad);
                FrameLayout adContainer = (FrameLayout) helper.Y(R.id.adContainer);
            }
            break;
        }
    }
}
