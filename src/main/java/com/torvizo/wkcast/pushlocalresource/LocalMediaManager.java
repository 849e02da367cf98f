/*
 * Loads local media and typed files for a picker and reports results through the EventBus as event
 * objects, never as return values. Images come from the image store and are grouped by folder by
 * FolderLoadTask. Videos come from the video store plus directories saved under the
 * MEDIA_SEARCH_PATH preference, merged by MediaLoadTask. Typed files, and APKs separately, are
 * matched by MIME lists from the bundled JSON config. The singleton keeps the cached folder and
 * video lists, the loaded config and the latest context in fields shared by all of these
 * background tasks, so each start method must set contextRef before its task runs.
 */
package com.torvizo.wkcast.pushlocalresource;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask.Status;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.text.TextUtils;

import com.torvizo.wkcast.WkAsyncTask;
import com.torvizo.wkcast.event.EventBus;
import com.torvizo.wkcast.pushlocalresource.model.ExternalAppConfig;
import com.torvizo.wkcast.pushlocalresource.model.LocalFileItem;
import com.torvizo.wkcast.pushlocalresource.model.ResourceCategory;
import com.torvizo.wkcast.pushlocalresource.model.ResourceCategory.ResourceEntry;
import com.torvizo.wkcast.util.PreferenceStore;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalMediaManager {

    /**
     * Progress event posted once per non-empty query result while a type scan runs; a final
     * instance marks the end of the scan.
     */
    public static class TypeScanProgress {
        public boolean finished;

        public String type;

        public List<LocalFileItem> files;

        public TypeScanProgress(String type, List<LocalFileItem> files) {
            this.files = files;
            this.type = type;
        }

        /**
         * End-of-scan marker: type and files stay null and finished is true, so subscribers can
         * tell it from a result batch.
         */
        public TypeScanProgress() {
            finished = true;
        }
    }

    /**
     * APK counterpart of TypeScanProgress: one instance per non-empty query batch, then a finished
     * marker with no files.
     */
    public static class ApkScanProgress {
        public boolean finished;
        public List<LocalFileItem> files;

        public ApkScanProgress(List<LocalFileItem> files) {
            this.files = files;
        }

        /**
         * Marker posted from ApkScanTask.onPostExecute once the scan ends.
         */
        public ApkScanProgress() {
            finished = true;
        }
    }

    /**
     * refresh is true when the list is the cached one posted before a reload. MediaLoadTask fills
     * it.
     */
    public static class VideoListEvent {
        public List<ResourceEntry> videos;
        public boolean refresh;

        public VideoListEvent(boolean refresh, List<ResourceEntry> videos) {
            this.refresh = refresh;
            this.videos = videos;
        }
    }

    /**
     * Carries the image folders built by groupByFolder; refresh has the same meaning as in
     * VideoListEvent.
     */
    public static class FolderListEvent {
        public List<ResourceCategory> folders;
        public boolean refresh = false;

        public FolderListEvent(boolean refresh, List<ResourceCategory> folders) {
            this.refresh = refresh;
            this.folders = folders;
        }

        /**
         * Empty event, with folders null and refresh false, posted when a folder load finds
         * nothing or the context is gone.
         */
        public FolderListEvent() {
        }
    }

    /**
     * Lazily created single instance; every task and cache below belongs to it.
     */
    private static LocalMediaManager instance;

    /**
     * Latest context handed to any start method; every start call replaces it, so all tasks read
     * whichever context came last, and a cleared reference makes tasks return early.
     */
    private WeakReference<Context> contextRef;

    /**
     * Cached video list from the last MediaLoadTask; it may be null, and then notifyMediaLoaded
     * posts nothing.
     */
    private List<ResourceEntry> items;

    /**
     * Cached image folders from the last successful FolderLoadTask, re-posted as a refresh event
     * on the next loadFolders call.
     */
    private List<ResourceCategory> folders;

    /**
     * File type configs parsed from the asset; loadFileTypes fills it only while it is null or
     * empty, so a successful load is kept for the life of the singleton.
     */
    private List<ExternalAppConfig> fileTypes;

    /**
     * Task fields are set in onPreExecute and cleared in onPostExecute; the load methods read them
     * to skip starting a duplicate task.
     */
    private FolderLoadTask folderLoadTask;

    private MediaLoadTask mediaLoadTask;

    private TypeScanTask typeScanTask;

    private ApkScanTask apkScanTask;

    /**
     * Asset name read by loadFileTypes; the JSON must contain a "filetype" array of type configs.
     */
    private final static String FILE_TYPE_CONFIG = "pushfiletype.json";

    /**
     * Directories broadcast to the media scanner by requestMediaScan, in this order.
     */
    @SuppressLint("SdCardPath")
    private static String[] scanPaths = {"/sdcard/Tencent/QQfile_recv", "/sdcard/"};

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads from each building one.
     */
    public static LocalMediaManager getInstance() {
        if (instance == null) {
            synchronized (LocalMediaManager.class) {
                if (instance == null) {
                    instance = new LocalMediaManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads image rows newest first from one media store URI. Rows named VideoThumbnail and
     * non-image MIME types are filtered in the query itself, and rows with an empty DATA path are
     * dropped. Returns null for a null context or a null cursor; a SecurityException returns the
     * rows gathered so far, which may be an empty list.
     */
    @SuppressLint("InlinedApi")
    @TargetApi(VERSION_CODES.HONEYCOMB)
    private List<ResourceEntry> queryImageItems(Context context, Uri uri) {
        if (context == null) {
            return null;
        }
        String[] projection = new String[]{MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME};

        Cursor cursor = null;
        List<ResourceEntry> imageItems = new ArrayList<ResourceEntry>();
        try {
            cursor = context.getContentResolver().query(uri, projection,
                    MediaStore.MediaColumns.DISPLAY_NAME + " <> ? and "
                            + MediaStore.MediaColumns.MIME_TYPE + " like ? ",
                    new String[]{"VideoThumbnail", "image/%"},
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                do {
                    String mimeType = cursor
                            .getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    if (!TextUtils.isEmpty(path)) {
                        ResourceEntry index = new ResourceEntry();
                        index.name = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                        index.path = path;
                        index.lastModified = cursor.getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                        index.mimeType = mimeType;
                        index.parentName = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                        index.file = new File(index.path);
                        // The label falls back to the file path unless it already names an
                        // existing file.
                        if (!TextUtils.isEmpty(index.label) && (new File(index.label)).exists()) {
                        } else {
                            index.label = index.path;
                        }
                        imageItems.add(index);
                    }
                } while (cursor.moveToNext());
            }
            return imageItems;
        } catch (SecurityException e) {
            return imageItems;
        } finally {
            // Runs on every exit, including the early null returns and the SecurityException path,
            // so the cursor is closed exactly once.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Takes the text after the last dot: "clip.v2.mp4" gives "mp4". With no dot, lastIndexOf gives
     * -1, so the whole name comes back; a null name throws.
     */
    public static String getFileExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    /**
     * Derives the cache file name from the last path segment, cut at its first dot:
     * "/sdcard/DCIM/my.clip.mp4" gives "mynew.jpg". A path made only of slashes splits to an empty
     * array and yields "".
     */
    private static String buildThumbnailName(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        String[] names = filename.split("/");
        if (names.length == 0) {
            return "";
        }

        return names[names.length - 1].split("[.]")[0] + "new." + "jpg";
    }

    /**
     * Cache folder for the JPEG thumbnails written by getVideoThumbnailFile.
     */
    private static final String thumbnailDir = Environment.getExternalStorageDirectory() + "/Download/VideoThumbnail";

    private static Bitmap thumbnail;

    /**
     * From Android Q the internal video URI comes from getContentUri with the volume name; older
     * releases use the fixed constant.
     */
    private Uri getInternalVideoUri() {
        return VERSION.SDK_INT >= VERSION_CODES.Q ?
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_INTERNAL)
                : Video.Media.INTERNAL_CONTENT_URI;
    }

    private Uri getExternalVideoUri() {
        return VERSION.SDK_INT >= VERSION_CODES.Q ?
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                : Video.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Only works on Android Q and later, and only for entries whose count holds the media store
     * _ID, which queryVideoItemsChecked sets on Android P and later. Below Q, or on any exception,
     * it returns null.
     */
    public static Bitmap getVideoThumbnail(Context context, ResourceEntry index) {
        if (VERSION.SDK_INT >= VERSION_CODES.Q) {
            try {
                return MediaStore.Video.Thumbnails.getThumbnail(
                        context.getApplicationContext().getContentResolver(),
                        index.count, MediaStore.Images.Thumbnails.MINI_KIND, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Unchecked video query: keeps rows whose MIME type contains "video" and whose DATA file
     * exists with a non-zero length. Any exception, or a null cursor, gives null.
     */
    @SuppressLint("InlinedApi")
    @TargetApi(VERSION_CODES.HONEYCOMB)
    private List<ResourceEntry> queryVideoItems(Context context, Uri uri) {
        if (context == null) {
            return null;
        }
        String[] projection = new String[]{MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME};
        try {
            Cursor cursor = context.getContentResolver().query(uri, projection,
                    MediaStore.MediaColumns.MIME_TYPE + " like ? ",
                    new String[]{"%video%"},
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            if (cursor == null) {
                return null;
            }
            List<ResourceEntry> videoItems = new ArrayList<ResourceEntry>();
            if (cursor.moveToFirst()) {
                do {
                    String mimeType = cursor
                            .getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                    String path = cursor
                            .getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    File file = new File(path);
                    if (!TextUtils.isEmpty(path) && file.exists() && file.length() > 0) {
                        ResourceEntry index = new ResourceEntry();
                        index.name = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                        index.path = path;
                        index.lastModified = cursor.getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                        index.mimeType = mimeType;
                        index.parentName = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                        index.file = new File(index.path);
                        videoItems.add(index);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return videoItems;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Video query used by MediaLoadTask, newest first. The check depends on the release: on
     * Android P and later a row is kept if its content URI can be opened for reading, while
     * earlier releases require an existing, non-empty file at DATA. A null cursor or any exception
     * returns null, and the cursor is closed on both paths.
     */
    @SuppressLint("InlinedApi")
    @TargetApi(VERSION_CODES.HONEYCOMB)
    private List<ResourceEntry> queryVideoItemsChecked(Context context, Uri uri) {
        if (context == null) {
            return null;
        }
        String[] projection = new String[]{MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection,
                    MediaStore.MediaColumns.MIME_TYPE + " like ? ",
                    new String[]{"%video%"},
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            if (cursor != null) {
                List<ResourceEntry> videoItems = new ArrayList<ResourceEntry>();
                if (cursor.moveToFirst()) {
                    do {
                        String mimeType = cursor
                                .getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                        // Rows are added only when the context is an Activity; any other context
                        // yields an empty list rather than null.
                        if (context instanceof Activity) {
                            synchronized (context) {
                                if (VERSION.SDK_INT >= VERSION_CODES.P) {
                                    int id = cursor.getInt(cursor
                                            .getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                                    // The item URI is the collection URI with the row id appended,
                                    // so id 42 under the external video URI becomes that URI
                                    // followed by "/42".
                                    String videoUri = uri.buildUpon()
                                            .appendPath(String.valueOf(id)).build().toString();
                                    String path = cursor
                                            .getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                                    if (LocalMediaManager.isUriReadable(context, Uri.parse(videoUri))) {
                                        ResourceEntry index = new ResourceEntry();
                                        index.name = cursor.getString(cursor
                                                .getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                                        index.path = path;
                                        index.lastModified = cursor.getInt(cursor
                                                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                                        index.mimeType = mimeType;
                                        index.parentName = cursor.getString(cursor
                                                .getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                                        index.file = new File(index.path);
                                        // The row id is kept in count so getVideoThumbnail can ask
                                        // the media store for this video's thumbnail.
                                        index.count = id;
                                        videoItems.add(index);
                                    }
                                } else {
                                    String path = cursor
                                            .getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                                    File file = new File(path);
                                    if (!TextUtils.isEmpty(path) && file.exists() && file.length() > 0) {
                                        ResourceEntry index = new ResourceEntry();
                                        index.name = cursor.getString(cursor
                                                .getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                                        index.path = path;
                                        index.lastModified = cursor.getInt(cursor
                                                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                                        index.mimeType = mimeType;
                                        index.parentName = cursor.getString(cursor
                                                .getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                                        index.file = new File(index.path);
                                        videoItems.add(index);
                                    }
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return videoItems;
            }
            return null;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Tests access by opening the URI read-only and closing the descriptor straight away. A
     * missing file, a null descriptor or a null context all give false; a failure while closing
     * still counts as readable.
     */
    public static boolean isUriReadable(Context context, Uri uri) {
        if (context == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        AssetFileDescriptor fd = null;
        try {
            fd = resolver.openAssetFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            return false;
        }
        if (fd == null) {
            return false;
        }
        try {
            fd.close();
        } catch (IOException e) {
        }
        return true;
    }

    /**
     * True only when the name is non-empty and differs from every entry's display name. A null
     * list gives false, so mergeScannedFiles adds nothing to a null result. Names are compared
     * exactly, so "a.mp4" and "A.mp4" count as different.
     */
    private boolean isNewFileName(List<ResourceEntry> items, String name) {
        if (items == null) {
            return false;
        }
        List<String> names = new ArrayList<String>();
        int size = items.size();
        for (int i = 0; i < size; i++) {

            ResourceEntry index = items.get(i);
            if (index != null) {
                names.add(index.name);
            }
        }
        if (!TextUtils.isEmpty(name) && !names.contains(name)) {
            return true;
        }
        return false;
    }

    /**
     * Reads an asset into one string without line breaks and parses it. A null context, a missing
     * asset or invalid JSON all yield an empty JSONObject, never null.
     */
    public static JSONObject readAssetJson(Context context, String file) {
        if (context == null) {
            return new JSONObject();
        }
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(context.getAssets().open(file)));
            String line = null;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                }
            }
        }
        JSONObject json = null;
        try {
            json = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            json = new JSONObject();
        }

        return json;
    }

    /**
     * Posts the cached folders only when the context is still alive and a cache exists; the return
     * value tells loadFolders whether anything was posted.
     */
    private boolean notifyFoldersLoaded(boolean refresh) {
        if (contextRef.get() != null && folders != null) {
            EventBus.getInstance().post(new FolderListEvent(refresh, folders));
            return true;
        }
        return false;
    }

    /**
     * Same check as notifyFoldersLoaded, for the cached video list.
     */
    private boolean notifyMediaLoaded(boolean refresh) {
        if (contextRef.get() != null && items != null) {
            EventBus.getInstance().post(new VideoListEvent(refresh, items));
            return true;
        }
        return false;
    }

    /**
     * 搜索的文件和ContentProvider获取的数据进行合并。
     *
     * @param entries 查询到的结果
     * @return 合并后的文件列表
     */
    private List<ResourceEntry> mergeScannedFiles(List<ResourceEntry> entries, List<File> loadedFiles) {
        // Files found on disk are appended only when no entry already has the same display name,
        // so a video seen both in the store and in a search path appears once, as its store row.
        // Appended entries get only name, file and path.
        if (loadedFiles != null && loadedFiles.size() > 0) {
            for (File loadedFile : loadedFiles) {
                if (loadedFile == null) {
                    continue;
                }
                String loadedFileName = loadedFile.getName();
                if (isNewFileName(entries, loadedFileName)) {
                    ResourceEntry entry = new ResourceEntry();
                    entry.name = loadedFileName;
                    entry.file = new File(loadedFile.getAbsolutePath());
                    entry.path = loadedFile.getAbsolutePath();
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    /**
     * 将文件按统一文件夹进行分组
     *
     * @param entries 要分组的列表
     * @return 已分组的列表
     */
    private List<ResourceCategory> groupByFolder(List<ResourceEntry> entries) {
        // Works on a copy so the caller's list stays unchanged; an empty or null input returns
        // null, not an empty list.
        List<ResourceEntry> allEntries = new ArrayList<ResourceEntry>();
        if (entries != null) {
            allEntries.addAll(entries);
        }
        if (allEntries.size() == 0) {
            return null;
        }
        List<ResourceCategory> groups = new ArrayList<ResourceCategory>();
        for (ResourceEntry index : allEntries) {
            boolean isNewFolder = true;
            // First pass builds one category per distinct non-empty parentName, in order of first
            // appearance.
            for (ResourceCategory group : groups) {
                if (TextUtils.isEmpty(group.name) || TextUtils.isEmpty(index.parentName)) {
                    continue;
                }
                if (group.name.equals(index.parentName)) {
                    isNewFolder = false;
                    break;
                }
            }
            // Rows without a folder name join no group, so they make no empty folder either.
            if (isNewFolder && !TextUtils.isEmpty(index.parentName)) {
                groups.add(new ResourceCategory(index.parentName));
            }
        }

        // Second pass puts each entry into its matching category; entries without a parentName end
        // up in no group.
        for (ResourceEntry index : allEntries) {
            for (ResourceCategory group : groups) {
                if (TextUtils.isEmpty(group.name) || TextUtils.isEmpty(index.parentName)) {
                    continue;
                }
                if (group.name.equals(index.parentName)) {
                    group.items.add(index);
                    break;
                }
            }
        }

        // DateComparator sorts oldest first, and the reverse then leaves each folder newest first.
        // A failure while sorting is ignored and that folder keeps its insertion order.
        DateComparator timeComparator = new DateComparator();
        for (ResourceCategory folder : groups) {
            try {
                Collections.sort(folder.items, timeComparator);
                Collections.reverse(folder.items);
            } catch (Exception e) {
            }
        }
        return groups;
    }

    /**
     * Orders entries by lastModified, ascending, without subtracting values, so large values
     * cannot overflow an int result.
     */
    private class DateComparator implements Comparator<ResourceEntry> {

        @Override
        public int compare(ResourceEntry lhs, ResourceEntry rhs) {
            long lTime = lhs.lastModified;
            long rTime = rhs.lastModified;
            if (lTime == rTime) {
                return 0;
            } else if (lTime > rTime) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Returns the cached JPEG under thumbnailDir if present; otherwise it renders a mini thumbnail
     * from the video, saves it at JPEG quality 80 and returns that file. An empty path, a null
     * context, a failed render or a write error return null.
     */
    public static File getVideoThumbnailFile(Context context, String path) {
        if (TextUtils.isEmpty(path) || context == null) {
            return null;
        }
        // The name depends only on the file's base name, so videos with the same base name in
        // different folders map to one cached file.
        String filename = buildThumbnailName(path);
        File file = new File(thumbnailDir + "/" + filename);
        if (file.exists()) {
            return file;
        } else {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                return null;
            }
            File dir = new File(thumbnailDir);
            // mkdir creates only the last directory level; if a parent is missing, the directory
            // is not created and opening the stream fails, which returns null.
            if (!dir.exists()) {
                dir.mkdir();
            }
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return file;
        }
    }

    /**
     * Finds the first config whose mimeTypes list contains the given string exactly; the config is
     * loaded on demand if the cache is empty.
     */
    public ExternalAppConfig findTypeByExtension(Context context, String extension) {
        if (context == null || TextUtils.isEmpty(extension)) {
            return null;
        }
        if (fileTypes == null || fileTypes.isEmpty()) {
            loadFileTypes(context);
            if (fileTypes == null || fileTypes.isEmpty()) {
                return null;
            }
        }
        for (ExternalAppConfig type : fileTypes) {
            for (String packageName : type.mimeTypes) {
                if (extension.equals(packageName)) {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * Finds the first config whose typeName equals the given name, loading the config on demand
     * like findTypeByExtension.
     */
    public ExternalAppConfig findTypeByName(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        if (fileTypes == null || fileTypes.isEmpty()) {
            loadFileTypes(context);
            if (fileTypes == null || fileTypes.isEmpty()) {
                return null;
            }
        }
        for (ExternalAppConfig type : fileTypes) {
            if (name.equals(type.typeName)) {
                return type;
            }
        }
        return null;
    }

    /**
     * A null context skips loading, so this can return null before any config has been read.
     */
    public List<ExternalAppConfig> getFileTypes(Context context) {
        loadFileTypes(context);
        return fileTypes;
    }

    /**
     * Posts the cached folders at once as a refresh event. If useCache is set and a cache was
     * posted, it stops there; otherwise a new FolderLoadTask reloads them.
     */
    public void loadFolders(Context context, boolean useCache) {
        if (context == null) {
            return;
        }
        // Only a task still waiting to start blocks a new one; a task already running does not, so
        // two loads can overlap.
        if (folderLoadTask != null && folderLoadTask.getStatus() == Status.PENDING) {
            return;
        }
        // The context must be stored before notifyFoldersLoaded, which reads contextRef.
        contextRef = new WeakReference<Context>(context);
        if (notifyFoldersLoaded(true)) {
            if (useCache) {
                return;
            }
        }
        new FolderLoadTask().executeCompat();
    }

    public void requestMediaScan(Context context) {
        if (context == null) {
            return;
        }
        for (String scanPath : scanPaths) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.parse("file://" + scanPath));
            try {
                context.sendBroadcast(scanIntent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Parses each element of the asset's "filetype" array into an ExternalAppConfig. It runs only
     * while the cache is null or empty, so a config that yields no entries is read again on every
     * call.
     */
    public void loadFileTypes(Context context) {
        if (context == null) {
            return;
        }

        if (fileTypes == null || fileTypes.isEmpty()) {
            JSONObject configs = LocalMediaManager.readAssetJson(context, LocalMediaManager.FILE_TYPE_CONFIG);
            JSONArray jsonArray = configs.optJSONArray("filetype");
            fileTypes = new ArrayList<ExternalAppConfig>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                fileTypes.add(new ExternalAppConfig(jsonObject));
            }
        }
    }

    /**
     * Cancels the latest APK scan if it is not already cancelled; the scan checks isCancelled
     * between queries, so a query in progress runs to its end.
     */
    public void cancelApkScan() {
        if (apkScanTask != null) {
            if (!apkScanTask.isCancelled()) {
                apkScanTask.cancel(true);
            }
        }
    }

    /**
     * Same as cancelApkScan, for the type scan.
     */
    public void cancelTypeScan() {
        if (typeScanTask != null) {
            if (!typeScanTask.isCancelled()) {
                typeScanTask.cancel(true);
            }
        }
    }

    /**
     * Config loading must come first, because ApkScanTask returns at once when fileTypes is empty.
     */
    public void startApkScan(Context context) {
        if (context == null) {
            return;
        }
        loadFileTypes(context);
        contextRef = new WeakReference<Context>(context);
        new ApkScanTask().execute();
    }

    /**
     * Loads the config and stores the context before starting, since TypeScanTask reads both in
     * the background.
     */
    public void startTypeScan(Context context) {
        if (context == null) {
            return;
        }
        loadFileTypes(context);
        contextRef = new WeakReference<Context>(context);
        new TypeScanTask().execute();
    }

    /**
     * Same flow as loadFolders for videos: post the cached list as a refresh event, stop if
     * useCache allows, otherwise start a MediaLoadTask.
     */
    public void loadMediaFiles(Context context, boolean useCache) {
        if (context == null) {
            return;
        }
        if (mediaLoadTask != null && mediaLoadTask.getStatus() == Status.PENDING) {
            return;
        }
        contextRef = new WeakReference<Context>(context);
        if (notifyMediaLoaded(true)) {
            if (useCache) {
                return;
            }
        }
        new MediaLoadTask().executeCompat();
    }
    
    /**
     * Background image load: queries the internal and the external image stores and groups the
     * result by folder. onPostExecute publishes it or posts an empty FolderListEvent.
     */
    private class FolderLoadTask extends WkAsyncTask<Void, Void, List<ResourceCategory>> {

        @Override
        @TargetApi(VERSION_CODES.HONEYCOMB)
        protected List<ResourceCategory> doInBackground(Void... params) {
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }
            List<ResourceEntry> internalItems = queryImageItems(context, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            List<ResourceEntry> externalItems = queryImageItems(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The lists are joined only when both queries succeed; if either is null, only the
            // internal list (possibly null) is grouped.
            if (internalItems != null && externalItems != null) {
                internalItems.addAll(externalItems);
            }
            return groupByFolder(internalItems);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            folderLoadTask = this;
        }

        @Override
        protected void onPostExecute(List<ResourceCategory> result) {
            super.onPostExecute(result);
            // An empty or null result leaves the old folder cache untouched and posts the empty
            // event instead.
            if (contextRef.get() != null && result != null && result.size() > 0) {
                folders = result;
                notifyFoldersLoaded(false);
            } else {
                EventBus.getInstance().post(new FolderListEvent());
            }
            folderLoadTask = null;
        }

    }

    /**
     * Background video load: store rows from both volumes plus files from the saved search
     * directories, merged by display name.
     */
    private class MediaLoadTask extends WkAsyncTask<Void, Void, List<ResourceEntry>> {

        @Override
        @TargetApi(VERSION_CODES.HONEYCOMB)
        protected List<ResourceEntry> doInBackground(Void... params) {
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }

            List<ResourceEntry> internalItems = queryVideoItemsChecked(context, getInternalVideoUri());
            List<ResourceEntry> externalItems = queryVideoItemsChecked(context, getExternalVideoUri());
            // If either query returned null, the internal list is used alone, and it may itself be
            // null.
            if (internalItems == null || externalItems == null) {
            } else {
                internalItems.addAll(externalItems);
            }
            FileCollector collector = new FileCollector(FileCollector.TYPE_VIDEO);

            // The preference is expected to hold a JSON array of directory paths, for example
            // ["/sdcard/Movies"]. Invalid JSON stops at the failing element and keeps what was
            // gathered before it.
            String dirsJson = (String) PreferenceStore.get(context, "MEDIA_SEARCH_PATH", "");
            if (!TextUtils.isEmpty(dirsJson)) {

                try {
                    JSONArray array = new JSONArray(dirsJson);
                    for (int i = 0, j = array.length(); i < j; i++) {
                        String dir = array.getString(i);
                        // The returned array is ignored; the collector is passed as the filter,
                        // and its getFiles result below is what gets merged.
                        new File(dir).listFiles(collector);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            List<File> loadedFiles = collector.getFiles();
            return mergeScannedFiles(internalItems, loadedFiles);
        }

        @Override
        protected void onPreExecute() {
            mediaLoadTask = this;
        }

        @Override
        protected void onPostExecute(List<ResourceEntry> result) {
            items = result;
            notifyMediaLoaded(false);
            mediaLoadTask = null;
        }

    }

    /**
     * Background scan of every non-APK file type, publishing each non-empty query result as its
     * own progress event and a finished marker at the end.
     */
    private class TypeScanTask extends WkAsyncTask<Void, TypeScanProgress, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            typeScanTask = this;
        }

        @Override
        @TargetApi(VERSION_CODES.HONEYCOMB)
        protected Void doInBackground(Void... params) {
            // With no context or no config it returns at once, and onPostExecute still posts the
            // finished marker.
            if (contextRef == null || contextRef.get() == null || fileTypes == null || fileTypes.isEmpty()) {
                return null;
            }

            Context context = contextRef.get();
            // The file collections of both volumes are queried for each type in turn: internal
            // first, then external.
            Uri internalUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_INTERNAL);
            Uri externalUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            for (ExternalAppConfig config : fileTypes) {
                if (isCancelled()) {
                    return null;
                }
                // APK文件单独扫描。
                if ("APK".equals(config.typeName)) {
                    continue;
                }
                // Each type can produce up to two progress events, one per volume, both tagged
                // with config.typeName.
                List<LocalFileItem> items = queryFilesByType(context, internalUri, config.typeName, config.mimeTypes);
                if (items != null && !items.isEmpty()) {
                    publishProgress(new TypeScanProgress(config.typeName, items));
                }
                if (isCancelled()) {
                    return null;
                }
                List<LocalFileItem> externalItems = queryFilesByType(context, externalUri, config.typeName,
                        config.mimeTypes);
                if (externalItems != null && !externalItems.isEmpty()) {
                    publishProgress(new TypeScanProgress(config.typeName, externalItems));
                }
            }
            return null;
        }

        /**
         * Clears the task field before posting the finished marker, so a scan started in response
         * to the marker is not cleared by this task.
         */
        @Override
        protected void onPostExecute(Void result) {
            typeScanTask = null;
            EventBus.getInstance().post(new TypeScanProgress());
        }

        @Override
        protected void onProgressUpdate(TypeScanProgress... values) {
            if (values == null || values.length <= 0) {
                return;
            }
            EventBus.getInstance().post(values[0]);
        }

    }

    /**
     * Scans only files of the config named "APK", using the same two-volume order as TypeScanTask.
     */
    private class ApkScanTask extends WkAsyncTask<Void, ApkScanProgress, Void> {

        @Override
        protected void onPreExecute() {
            apkScanTask = this;
        }

        @Override
        @TargetApi(VERSION_CODES.HONEYCOMB)
        protected Void doInBackground(Void... params) {
            if (contextRef == null || contextRef.get() == null || fileTypes == null || fileTypes.isEmpty()) {
                return null;
            }

            Context context = contextRef.get();
            Uri internalUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_INTERNAL);
            Uri externalUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            // The loop ends at the first config named "APK"; if none exists, nothing is published
            // before the finished marker.
            for (ExternalAppConfig config : fileTypes) {
                if (isCancelled()) {
                    return null;
                }

                // only the first APK type is scanned
                if ("APK".equals(config.typeName)) {
                    List<LocalFileItem> items = queryFilesByType(context, internalUri, config.typeName, config.mimeTypes);
                    if (items != null && !items.isEmpty()) {
                        publishProgress(new ApkScanProgress(items));
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    List<LocalFileItem> externalItems = queryFilesByType(context, externalUri, config.typeName,
                            config.mimeTypes);
                    if (externalItems != null && !externalItems.isEmpty()) {
                        publishProgress(new ApkScanProgress(externalItems));
                    }
                    return null;
                }
            }
            return null;
        }

        /**
         * Posts the finished marker after every run that reaches onPostExecute, including the
         * early returns.
         */
        @Override
        protected void onPostExecute(Void result) {
            apkScanTask = null;
            EventBus.getInstance().post(new ApkScanProgress());
        }

        @Override
        protected void onProgressUpdate(ApkScanProgress... values) {
            if (values == null || values.length <= 0) {
                return;
            }
            EventBus.getInstance().post(values[0]);
        }

    }

    /**
     * Returns files from one collection whose MIME type is in the given list, newest first, tagged
     * with the given name. Rows whose DATA path is missing, unreadable or not a regular file are
     * dropped. A null argument, an empty list, no matches or any exception give null, never an
     * empty list.
     */
    @TargetApi(VERSION_CODES.HONEYCOMB)
    public List<LocalFileItem> queryFilesByType(Context context, Uri uri, String name, List<String> mimeTypes) {
        if (context == null || uri == null || mimeTypes == null || mimeTypes.isEmpty()) {
            return null;
        }

        Cursor cursor = null;
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.TITLE};
        List<LocalFileItem> files = new ArrayList<LocalFileItem>();
        try {

            // Builds a quoted IN list: ["application/pdf", "text/plain"] becomes
            // "('application/pdf','text/plain')", with the trailing comma cut before the closing
            // parenthesis.
            StringBuilder mimeTypeBuilder = new StringBuilder();
            mimeTypeBuilder.append("(");
            for (String mimeType : mimeTypes) {
                mimeTypeBuilder.append("'").append(mimeType).append("',");
            }
            String mimeTypeJoin = mimeTypeBuilder.substring(0, mimeTypeBuilder.length() - 1) + ")";
            cursor = context.getContentResolver().query(uri, projection,
                    MediaStore.MediaColumns.MIME_TYPE + " in  " + mimeTypeJoin,
                    null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            // A null cursor throws here, and the catch turns that into a null result.
            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    File file = new File(path);
                    if (file.exists() && file.canRead() && file.isFile()) {
                        LocalFileItem item = new LocalFileItem(file, name);
                        files.add(item);
                    }
                } while (cursor.moveToNext());
            }
            if (!files.isEmpty()) {
                return files;
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
