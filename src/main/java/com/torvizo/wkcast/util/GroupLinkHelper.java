package com.torvizo.wkcast.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.torvizo.wkcast.intl.R;

/**
 * The ways out of the app to reach its people: a feedback mail, the users' group, and sharing.
 * When no app can take the intent, a short message says so.
 */
public class GroupLinkHelper {

    public static void openFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject, context.getString(R.string.app_name),
                DensityUtil.getVersionName(context)));
        start(context, intent);
    }

    public static void openGroup(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.group_link))));
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(intent, context.getString(R.string.share_title)));
    }

    public static void shareApp(Context context) {
        shareText(context, context.getString(R.string.share_app_text,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.no_app_for_link, Toast.LENGTH_SHORT).show();
        }
    }
}
