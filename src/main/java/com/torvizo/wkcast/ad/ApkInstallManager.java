/*
 * Downloads APK files one at a time from submitted URLs and opens the system installer for each
 * finished file. submit adds a DownloadTask to a FIFO queue guarded by queueLock, and only the
 * head task runs. The head stays in the queue until its download ends, so a repeat URL is reported
 * as already queued. DownloadRunnable sends an OkHttp request whose DownloadCallback writes the
 * file and updates one shared progress notification. On success InstallTask logs the package name,
 * launches the installer and calls startNextTask, and a failure calls startNextTask directly, so
 * every started task must reach one of these two paths or the queue stops advancing.
 */
package com.torvizo.wkcast.ad;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.torvizo.wkcast.analytics.StatHelper;
import com.torvizo.wkcast.download.FileCallback;
import com.torvizo.wkcast.download.Header;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.util.CacheDirectory;
import com.torvizo.wkcast.util.DensityUtil;
import com.torvizo.wkcast.util.PackageUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Process-wide singleton: it keeps the queue, the HTTP client and the notification state in one
 * place, so one download runs at a time across callers.
 */
public class ApkInstallManager {

    public static final String APK_DIR_NAME = "wkapk";
    public static final String APK_FILE_SUFFIX = "wk.apk";
    public static final int INSTALL_REQUEST_CODE = 1;
    private static final int NOTIFICATION_ID = 678;

    private static ApkInstallManager instance;

    /**
     * Only the context passed to the first getInstance call is kept, and it is used for toasts,
     * notifications, files and starting the installer.
     */
    private Context context;
    private OkHttpClient httpClient;
    /**
     * Replaced by every new DownloadCallback, so progress updates go to the newest builder; this
     * matches the running download because only the queue head is ever started.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * The head is the task currently downloading or installing; only startNextTask removes it,
     * while the storage-full branch of startTask clears the whole queue.
     */
    private Queue<DownloadTask> taskQueue = new LinkedList<>();
    private Handler handler;
    private final Object queueLock = new Object();

    private ApkInstallManager(Context context) {
        this.context = context;
        httpClient = new OkHttpClient.Builder().build();
        // The no-argument Handler binds to the looper of the thread that first calls getInstance,
        // so posted downloads and toasts run on that thread, which must have a looper.
        handler = new Handler();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel to show; the app posts on one named for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, which initNotification also passes to its
            // builder, so the progress notification is posted on this channel.
            notificationManager.createNotificationChannel(new NotificationChannel(context.getPackageName(), "quick_cast", NotificationManager.IMPORTANCE_LOW));
        }
    }

    private void startTask(DownloadTask task) {
        long availableSpace = DensityUtil.getAvailableSpace(task.file.getPath());
        // Only a positive value below 20 counts as full; zero or a negative result falls through
        // and the download is posted anyway.
        if (availableSpace < 20L && availableSpace > 0L){
            //Storage is almost full, drop all queued tasks and return
            taskQueue.clear();
            if (context != null) {
                // The next task may start from the install task's worker thread, which can't show a toast.
                handler.post(() -> Toast.makeText(context, context.getString(R.string.adb_install_server_full_memory), Toast.LENGTH_SHORT).show());
            }
            return;
        }
        if (handler != null) {
            // The runnable only hands the request to OkHttp, so the handler thread is not blocked
            // while the file downloads.
            handler.post(new DownloadRunnable(task));
        }
    }

    private void startNextTask() {
        synchronized (queueLock) {
            // Removes the head, which is the task that just installed or failed; if nothing is
            // left, the queue idles until enqueue starts the next submission.
            taskQueue.poll();
            if (taskQueue.size() != 0) {
                DownloadTask task = taskQueue.peek();
                if (task != null) {
                    startTask(task);
                } else {
                    //skip the empty head and try the next one
                    startNextTask();
                }
            }
        }
    }

    private void enqueue(DownloadTask task) {
        synchronized (queueLock) {
            taskQueue.offer(task);
            if (taskQueue.size() <= 1) {
                // which means this task is the unique task
                DownloadTask headTask = taskQueue.peek();
                if (headTask != null) {
                    // startTask runs while queueLock is held, but it only posts work, so the lock
                    // is not held during the download.
                    startTask(headTask);
                }
            }
        }
    }

    /**
     * Returns the package name parsed from the downloaded file, or an empty string when the file
     * is missing, empty, not named with APK_FILE_SUFFIX, or cannot be parsed; InstallTask skips
     * the analytics event on an empty result.
     */
    private String getPackageNameFromApk(Context context, DownloadTask task) {
        File file = task.file;
        if (context != null && file != null && file.exists() && file.isFile() && file.length() > 0 && file.getName().endsWith(APK_FILE_SUFFIX)) {
            PackageInfo info = PackageUtils.getInstance().getApkPackageInfo(context, file.getPath());
            if (info != null) {
                return info.applicationInfo.packageName;
            }
        }
        return "";
    }

    /**
     * Double-checked creation; later calls ignore their context argument and return the first
     * instance.
     */
    public static ApkInstallManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ApkInstallManager.class) {
                if (instance == null) {
                    instance = new ApkInstallManager(context);
                }
            }
        }
        return instance;
    }

    @SuppressLint("SetWorldReadable")
    private void installApk(File file) {
        Intent intent;
        // From N a file URI handed to another app is rejected, so the file is exposed through a
        // FileProvider content URI with a read grant; the authority is the package name plus
        // ".fileprovider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent("android.intent.action.INSTALL_PACKAGE");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String authority = context.getPackageName() + ".fileprovider";
            Uri uri = FileProvider.getUriForFile(context, authority, file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            // Before N the installer reads the file through a file URI, so the file is made
            // readable by all users first.
            file.setReadable(true, false);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A failed launch is swallowed; the caller still advances the queue afterwards.
        try {
            context.startActivity(intent);
        } catch (Exception e){
            String err = "installApk ignored:" + e;
        }
    }

    /**
     * Returns "error" for an empty URL, "inqueue" when the same URL is already queued or
     * downloading, and "enqueued" otherwise; the file name is the current time in milliseconds
     * plus APK_FILE_SUFFIX, so each submission writes to a new file.
     */
    public String submit(String url, String fileName, int adId) {
        if (TextUtils.isEmpty(url)) {
            return "error";
        }
        // The lock covers only the duplicate scan; enqueue takes it again for the insert.
        synchronized (queueLock){
            for (DownloadTask task: taskQueue) {
                if (task.url.equals(url)) {
                    return "inqueue";
                }
            }
        }
        File file = CacheDirectory.getCacheFile(APK_DIR_NAME, System.currentTimeMillis() + APK_FILE_SUFFIX, context);
        enqueue(new DownloadTask(file, url, fileName, adId));
        return "enqueued";
    }

    private class DownloadRunnable implements Runnable {
        DownloadTask task;

        public DownloadRunnable(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(task.url)) {
                return;
            }
            DownloadCallback downloadCallback = new DownloadCallback(task);
            Request request = new Request.Builder().url(task.url).build();
            httpClient.newCall(request).enqueue(downloadCallback);
        }
    }

    private class DownloadCallback extends FileCallback {
        DownloadTask task;
        /**
         * Starting at 0 lets the first progress call always update the notification; after that,
         * updates come at most once per updateIntervalMs.
         */
        private long lastUpdateTime = 0;
        private int updateIntervalMs = 1000;

        public DownloadCallback(DownloadTask task) {
            super(task.file);
            this.task = task;
            // The notification is posted when the callback is built, which is just before the
            // request is sent.
            initNotification();
        }

        private void initNotification() {
            notificationBuilder = new NotificationCompat.Builder(context, context.getPackageName());
            notificationBuilder.setSmallIcon(R.drawable.ic_download)
                    .setContentTitle(task.name)
                    .setContentText(context.getString(R.string.ad_downloading));
            try {
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            } catch (Exception ignored){}
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            try {
                notificationManager.cancel(NOTIFICATION_ID);
            } catch (Exception ignored){}
            // Advancing on failure lets later tasks run; the notification is cancelled first so
            // the next download's notification starts fresh.
            startNextTask();
            Toast.makeText(context, context.getString(R.string.ad_enqueue_err), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProgress(long currentBytes, long totalBytes) {
            // throttle notification updates to at most one per interval
            if (System.currentTimeMillis() - lastUpdateTime > updateIntervalMs) {
                // Whole percent of the download: 512 of 2048 bytes gives 51200 / 2048 = 25.
                long progress = currentBytes * 100 / totalBytes;
                lastUpdateTime = System.currentTimeMillis();
                notificationBuilder.setProgress(100, Long.valueOf(progress).intValue(), false);
                try {
                    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                } catch (Exception ignored){}
            }
        }

        @Override
        public void onFileSuccess(int statusCode, Header[] headers, File file) {
            // InstallTask cancels the notification, installs in the background and then advances
            // the queue, so the next download does not start until the installer has been
            // launched.
            new InstallTask(task).execute();
            Toast.makeText(context, context.getString(R.string.ad_finish_download), Toast.LENGTH_SHORT).show();
        }
    }

    private class InstallTask extends AsyncTask<Void, Void, Void> {

        private DownloadTask task;

        public InstallTask(DownloadTask task) {
            this.task = task;
        }

        @Override
        protected void onPreExecute() {
            try {
                notificationManager.cancel(NOTIFICATION_ID);
            } catch (Exception ignored){}
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Install APK
            String packageName = getPackageNameFromApk(context, task);
            if (!TextUtils.isEmpty(packageName)) {
                StatHelper.logEventWithValue(context, "ad_download_success", packageName);
            }
            installApk(task.file);
            // Runs as soon as the installer activity is started, without waiting for the user to
            // finish installing.
            startNextTask();
            return null;
        }
    }

    /**
     * One queued download: the target file, the source URL, the title shown in the notification,
     * and in type the adId passed to submit.
     */
    private class DownloadTask {

        private File file;
        private String url;
        private String name = "";
        private int type;

        public DownloadTask(File file, String url, String name, int type) {
            // A null or empty name becomes "", so the notification title is never null.
            String n = TextUtils.isEmpty(name) ? "" : name;
            this.file = file;
            this.url = url;
            this.name = n;
            this.type = type;
        }
    }
}
