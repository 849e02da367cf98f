package com.torvizo.wkcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.torvizo.wkcast.MainLooper.await;
import static com.torvizo.wkcast.MainLooper.pickTheTv;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torvizo.wkcast.device.DeviceManager;
import com.torvizo.wkcast.device.protocol.HeartBeatClient;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.pushlocalresource.PushLocalImageFolderActivity;
import com.torvizo.wkcast.pushlocalresource.PushLocalImageMainActivity;
import com.torvizo.wkcast.pushlocalresource.PushLocalMusicActivity;
import com.torvizo.wkcast.pushlocalresource.PushLocalVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.InetAddress;

import standin.tv.StandInTv;

/** The phone's pictures, videos and music, found through the MediaStore and cast to the TV. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {

    /** The MediaStore, as far as the app asks it: one table of files, queried as asked. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so that addMedia can insert rows into the database the provider created in
         * onCreate; it is replaced each time the provider is set up.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that starts empty.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, volume TEXT, _display_name TEXT, _data TEXT,"
                    + " date_added INTEGER, mime_type TEXT, bucket_display_name TEXT, _size INTEGER, title TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String[] all = new String[(args == null ? 0 : args.length) + 1];
            if (args != null) {
                System.arraycopy(args, 0, all, 0, args.length);
            }
            all[all.length - 1] = uri.getPathSegments().get(0);
            // Wrapping the caller's selection in parentheses keeps any OR clauses in it from
            // binding with the added volume filter.
            return db.query("files", projection, "(" + selection + ") AND volume = ?", all, null, null, sortOrder);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The last path segment is used as the row id, and the cursor is closed once the path
            // has been read.
            try (Cursor row = db.rawQuery("SELECT _data FROM files WHERE _id = ?", new String[]{uri.getLastPathSegment()})) {
                if (!row.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                // The file is opened read-only from the path stored in _data; an id with no row
                // throws FileNotFoundException instead.
                return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override
        public String getType(Uri uri) {
            // Type lookup, insert, delete and update return null or zero; rows are added directly
            // to db by addMedia.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Storage root under the app's cache directory; each subfolder name doubles as the bucket
     * name.
     */
    private File root;
    /**
     * Rises by one for each added file, so a later addMedia call is newer by date_added.
     */
    private long added = 1000;

    private String addMedia(String folder, String name, String mimeType) throws Exception {
        File file = new File(new File(root, folder), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        ContentValues row = new ContentValues();
        row.put("volume", "external");
        row.put("_display_name", name);
        row.put("_data", file.getAbsolutePath());
        row.put("date_added", added++);
        row.put("mime_type", mimeType);
        row.put("bucket_display_name", folder);
        row.put("_size", 4);
        row.put("title", name);
        MediaStoreProvider.db.insert("files", null, row);
        return "file://" + file.getAbsolutePath();
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard");
        // Heartbeat discovery is aimed at the loopback address where StandInTv listens; tearDown
        // clears the property again.
        System.setProperty(HeartBeatClient.DISCOVERY_ADDRESS_PROPERTY, "127.0.0.1");
        // Starting with no devices, no current device and a reset play control makes the first
        // cast open the TV list.
        DeviceManager.instance.getDeviceList().clear();
        DeviceManager.instance.setCurrentDevice(null);
        DeviceManager.instance.getPlayControl().reset();
    }

    @After
    public void tearDown() {
        System.clearProperty(HeartBeatClient.DISCOVERY_ADDRESS_PROPERTY);
    }

    @Test
    public void picturesVideosAndMusicAreListedAndCast() throws Exception {
        // Six files: three pictures in two folders, a video, an APK and a song; the APK must
        // appear in no list.
        addMedia("Screenshots", "menu.png", "image/png");
        addMedia("Camera", "beach.jpg", "image/jpeg");
        String newest = addMedia("Camera", "dog.jpg", "image/jpeg");
        String video = addMedia("Movies", "clip.mp4", "video/mp4");
        addMedia("Download", "tool.apk", "application/vnd.android.package-archive");
        String song = addMedia("Music", "song.mp3", "audio/mpeg");

        try (StandInTv tv = new StandInTv("Hall", InetAddress.getLoopbackAddress()).start()) {
            // the folders, newest picture first, with their counts
            PushLocalImageMainActivity folders = Robolectric.buildActivity(PushLocalImageMainActivity.class).setup().visible().get();
            GridView grid = folders.findViewById(R.id.forscreen_gridview);
            await(() -> grid.getAdapter().getCount() == 2);
            int[] at = new int[2];
            // The first folder's cell must sit below the action bar, not under it.
            grid.getChildAt(0).getLocationInWindow(at);
            assertTrue(at[1] >= folders.getSupportActionBar().getHeight());
            grid.measure(0, 0);
            TextView name = grid.getAdapter().getView(0, null, grid).findViewById(R.id.forscreen_grid_item_foldername);
            TextView count = grid.getAdapter().getView(0, null, grid).findViewById(R.id.forscreen_grid_item_filecount);
            // Camera comes first because dog.jpg, added last, is the newest picture, and its count
            // covers both of its pictures.
            assertEquals("Camera (2)", name.getText() + " " + count.getText());

            grid.performItemClick(grid, 0, 0);
            // The click starts the folder activity, and its intent is replayed to build that
            // activity.
            Intent open = shadowOf(folders).getNextStartedActivity();
            PushLocalImageFolderActivity pictures = Robolectric.buildActivity(PushLocalImageFolderActivity.class, open).setup().get();
            assertEquals("Camera", pictures.getTitle().toString());
            await(() -> gridOf(pictures).getAdapter().getCount() == 2);

            // no TV yet: the TV list comes first, then the picture is cast
            gridOf(pictures).performItemClick(gridOf(pictures), 0, 0);
            pickTheTv(pictures);
            // The first picture is the newest one, dog.jpg, shown with an empty title and its file
            // URL.
            await(() -> tv.shown().contains("show image \"\" " + newest));

            PushLocalVideoActivity videos = Robolectric.buildActivity(PushLocalVideoActivity.class).setup().visible().get();
            RecyclerView videoList = (RecyclerView) gridOrList(videos);
            await(() -> videoList.getAdapter().getItemCount() == 1);
            // RecyclerView creates view holders only during layout, so the list is measured and
            // laid out before position 0 can be clicked.
            videoList.measure(0, 0);
            videoList.layout(0, 0, 480, 800);
            videoList.findViewHolderForAdapterPosition(0).itemView.performClick();
            await(() -> tv.shown().contains("show video \"clip.mp4\" " + video));

            // music comes from the file-type scan, which goes on past the APK type
            PushLocalMusicActivity music = Robolectric.buildActivity(PushLocalMusicActivity.class).setup().get();
            ListView songs = (ListView) gridOrList(music);
            await(() -> songs.getAdapter().getCount() == 1);
            // Songs are listed by display name.
            assertEquals("song.mp3", songs.getAdapter().getItem(0));
            songs.performItemClick(songs, 0, 0);
            await(() -> tv.shown().contains("show audio \"song.mp3\" " + song));
        }
    }

    /**
     * The first child of the content frame is the activity's root view, a grid or a list depending
     * on the screen.
     */
    private static android.view.View gridOrList(FragmentActivity activity) {
        return ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static GridView gridOf(FragmentActivity activity) {
        return (GridView) gridOrList(activity);
    }

}
