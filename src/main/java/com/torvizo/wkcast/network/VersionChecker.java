/*
 * Checks for a newer app version and opens the store listing. isUpdateAvailable compares the
 * version string stored under the ONLINE_VERSION_CODE_FORM_GOOGLE preference key with a fixed
 * local version, part by part. The background task fetches a version string from the store page
 * and hands it to the listener. openStorePage tries the Play Store app first and falls back to a
 * browser, both started for a result with PLAY_STORE_REQUEST_CODE.
 */
package com.torvizo.wkcast.network;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torvizo.wkcast.util.PreferenceStore;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.util.List;

/**
 * Does the network read in doInBackground and passes the result to the listener on the main
 * thread. The urls arguments are ignored; the page address is the system property
 * STORE_URL_PROPERTY, or the app's Play Store page.
 */
public class VersionChecker extends AsyncTask<String, String, String> {

    public static final String STORE_URL_PROPERTY = "wkcast.store.url";

    /**
     * Request code passed with both store intents, so the calling Activity's onActivityResult can
     * tell this return apart.
     */
    public static final int PLAY_STORE_REQUEST_CODE = 4369;

    private VersionListener listener;

    public static void openStorePage(Activity activity) {
        if (activity == null) {
            return;
        }
        launchStoreIntent(activity);
    }

    public static boolean isUpdateAvailable(Context context) {

        if (context == null) {
            return false;
        }

        // A missing or empty stored value means no known online version, so no update is reported.
        String onLineVersion = (String) PreferenceStore.get(context, "ONLINE_VERSION_CODE_FORM_GOOGLE", "");
        if (TextUtils.isEmpty(onLineVersion)) {
            return false;
        }

        String localVersion = "3.5.2.409";

        String[] localVersionParts = localVersion.split("\\.");
        String[] onLineVersionParts = onLineVersion.split("\\.");

        int onLinePartsLength = onLineVersionParts.length;
        int localPartsLength = localVersionParts.length;

        int minLength = Math.min(localPartsLength, onLinePartsLength);

        for (int i = 0; i < minLength; i ++) {
            int localPart;
            int onLinePart;
            try {
                localPart = Integer.parseInt(localVersionParts[i]);
                // Any part that is not an integer, such as 2b, stops the check with false.
                onLinePart = Integer.parseInt(onLineVersionParts[i]);
            } catch (Exception e) {
                return false;
            }

            if (onLinePart > localPart) {
                return true;
            } else if (onLinePart < localPart) {
                return false;
            }
        }

        // All shared parts are equal here, so the longer version wins; equal lengths mean the same
        // version and give false.
        return onLinePartsLength > localPartsLength;

    }

    public VersionChecker(VersionListener listener) {
        this.listener = listener;
    }

    private static void launchStoreIntent(Activity activity) {
        boolean isInstalled = false;

        String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));

        //Try Google play
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
        // Only an activity from the com.android.vending package is used; the first match is
        // started and the loop stops.
        for (ResolveInfo info : list) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activityInfo = info.activityInfo;
                ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                // These flags ask for the store to run in its own task rather than on top of this
                // app's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(componentName);
                activity.startActivityForResult(intent, PLAY_STORE_REQUEST_CODE);
                isInstalled = true;
                break;
            }
        }

        if (!isInstalled) {
            //Market (Google play) app seems not installed, let's try to open a webbrowser
            Uri uri = Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", appPackageName));
            Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // A failure to start the browser intent, for example when no app handles it, is
                // swallowed and nothing opens.
                activity.startActivityForResult(intent1, PLAY_STORE_REQUEST_CODE);
            } catch (Exception e) {
                // nothing else needed here.
            }
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        String newVersion = "";
        try {
            // Runs on a background thread; the system property lets the page address be changed at
            // run time.
            Document doc = Jsoup
                    .connect(System.getProperty(STORE_URL_PROPERTY, "https://play.google.com/store/apps/details?id=com.torvizo.wkcast.intl&hl=en"))
                    .timeout(15000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get();
            // Takes the own text of the eighth element matching both classes; a page with fewer
            // matches throws, and the catch turns that into an empty result.
            newVersion = doc.select(".hAyfc .htlgb").get(7).ownText();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string means nothing was found or the fetch failed.
        return newVersion;
    }

    @Override
    protected void onPostExecute(String newVersion) {
        // Runs on the main thread after doInBackground, so the listener is called there.
        super.onPostExecute(newVersion);
        if (null != listener) {
            listener.onResult(newVersion);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public interface VersionListener {
        void onResult(String version);
    }
}
