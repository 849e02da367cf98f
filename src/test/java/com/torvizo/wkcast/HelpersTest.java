/*
 * Checks small helpers one at a time under Robolectric, each test feeding fixed inputs and
 * asserting the exact outputs: typed preference storage and its JSON readers, the plist-to-JSON
 * parser, URL and search-key rules, VideoInfo enums and parceling, the store version check, a
 * checked-state color list and a posted notification. The preference store is shared state within
 * a test: the version test writes the online version through PreferenceStore and VersionChecker
 * reads it back. Its first assertion depends on no online version having been stored yet.
 */
package com.torvizo.wkcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import app.plist.PlistParser;

import com.torvizo.sdk.video.VideoInfo;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.network.VersionChecker;
import com.torvizo.wkcast.util.DrawableUtil;
import com.torvizo.wkcast.util.NotificationHelper;
import com.torvizo.wkcast.util.PreferenceStore;
import com.torvizo.wkcast.util.SearchKeyBuilder;
import com.torvizo.wkcast.util.UrlUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import kotlin.Pair;

/** Preferences, plist, URL and search-key helpers, drawables, notifications, video rules. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * One application context serves every call in a test, so values written through
     * PreferenceStore are read back from the same store.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferenceStoreKeepsTypesAndParsesJson() {
        PreferenceStore.put(context, "count", 3);
        PreferenceStore.put(context, "name", "tv");
        PreferenceStore.put(context, "time", 5L);
        // Values written as Integer and String come back as their own types when read with a
        // default of the same type.
        assertEquals(3, PreferenceStore.get(context, "count", 0));
        assertEquals("tv", PreferenceStore.get(context, "name", ""));
        // Stored as a Long, read with an Integer default: the default comes back.
        assertEquals(0, PreferenceStore.get(context, "time", 0));

        PreferenceStore.put(context, "list", "[1,2]");
        PreferenceStore.put(context, "bad", "{oops");
        // A stored string holding a JSON array is parsed on read, so "[1,2]" gives an array of
        // length 2.
        assertEquals(2, PreferenceStore.getJsonArray(context, "list").length());
        // Text that does not parse, such as "{oops", yields null rather than an exception, and so
        // does a key that was never stored.
        assertNull(PreferenceStore.getJsonObject(context, "bad"));
        assertNull(PreferenceStore.getJsonArray(context, "missing"));
    }

    @Test
    public void plistParsesValuesAndPassesOverNonDictArrayItems() throws Exception {
        // The dict holds every value kind the parser maps: string, integer, real, true, an array
        // and a nested dict. One more key follows them to show that parsing resumes correctly
        // after the nested structures.
        JSONObject root = new PlistParser().parseXml("<plist><dict>"
                + "<key>name</key><string>tv</string>"
                + "<key>port</key><integer>12305</integer>"
                + "<key>ratio</key><real>1.5</real>"
                + "<key>on</key><true/>"
                + "<key>tags</key><array><string>a</string><dict><key>k</key><string>v</string></dict></array>"
                + "<key>inner</key><dict><key>x</key><integer>1</integer></dict>"
                + "<key>after</key><string>kept</string>"
                + "</dict></plist>");
        assertEquals("tv", root.getString("name"));
        assertEquals(12305, root.getInt("port"));
        assertEquals(1.5, root.getDouble("ratio"), 0);
        assertTrue(root.getBoolean("on"));
        JSONArray tags = root.getJSONArray("tags");
        // The array held a string and a dict, yet only the dict survives: non-dict array items are
        // passed over, leaving one element.
        assertEquals(1, tags.length());
        assertEquals("v", tags.getJSONObject(0).getString("k"));
        assertEquals(1, root.getJSONObject("inner").getInt("x"));
        // The key after the nested dict still lands in the root, so closing the inner dict returns
        // parsing to the outer one.
        assertEquals("kept", root.getString("after"));
    }

    @Test
    public void urlRules() {
        // A host with a path and no scheme counts as a URL, and so does an upper-case scheme;
        // plain words with a space do not.
        assertTrue(UrlUtils.INSTANCE.isValidUrl("example.com/watch?v=1"));
        assertTrue(UrlUtils.INSTANCE.isValidUrl("HTTPS://x"));
        assertFalse(UrlUtils.INSTANCE.isValidUrl("funny cats"));
        // The top-level-domain check is case-sensitive: "org" matches, "COM" does not.
        assertTrue(UrlUtils.INSTANCE.isTopLevelDomain("org"));
        assertFalse(UrlUtils.INSTANCE.isTopLevelDomain("COM"));
        assertEquals("http://example.com", UrlUtils.INSTANCE.wrapWithHttp("example.com"));
        assertEquals("https://example.com", UrlUtils.INSTANCE.wrapWithHttp("https://example.com"));
    }

    @Test
    public void searchKeysPutTheKeyFirstAndKeepTenSuggestions() {
        JSONArray suggestions = new JSONArray();
        // Fifteen suggestions, more than the builder keeps.
        for (int i = 0; i < 15; i++) {
            suggestions.put("cats " + i);
        }
        List<Pair<String, String>> pairs = SearchKeyBuilder.INSTANCE.buildSearchKeyPairs("cats", suggestions);
        // 11 pairs is the typed key plus the first ten suggestions. Index 10 is "cats 9", so
        // suggestions keep their order and "cats 10" onward are dropped.
        assertEquals(11, pairs.size());
        assertEquals("cats", pairs.get(0).getFirst());
        assertEquals("cats 9", pairs.get(10).getFirst());
    }

    @Test
    public void videoQualityPlayStateAndParcelRules() {
        // These asserts pin the exact mapping from stored numbers to Quality and PlayState; a code
        // that matches no PlayState, such as 1, falls back to UNKNOWN rather than failing.
        assertEquals(VideoInfo.Quality.HIGH, VideoInfo.Quality.fromValue(3));
        assertEquals(VideoInfo.Quality.BLUE_RAY, VideoInfo.Quality.fromValue(16));
        // combine returns a plain int built from two qualities, and LOW with HIGH must give 5.
        assertEquals(5, VideoInfo.Quality.combine(VideoInfo.Quality.LOW, VideoInfo.Quality.HIGH));
        assertEquals(VideoInfo.PlayState.PLAYING, VideoInfo.PlayState.fromCode(12294));
        assertEquals(VideoInfo.PlayState.UNKNOWN, VideoInfo.PlayState.fromCode(1));

        // read back from a parcel that holds more after it, the info leaves the rest in place
        Parcel parcel = Parcel.obtain();
        new VideoInfo("http://media.example/a.mp4", "A", 0, 0, VideoInfo.Quality.HIGH, 0, null,
                VideoInfo.PlayState.PLAYING, 0, 0, 0, 0, null, 0).writeToParcel(parcel, 0);
        parcel.writeInt(7);
        // Rewinding to the start lets createFromParcel read what writeToParcel wrote.
        parcel.setDataPosition(0);
        assertEquals("A", VideoInfo.CREATOR.createFromParcel(parcel).title);
        assertEquals(7, parcel.readInt());
        parcel.recycle();
    }

    @Test
    public void updateIsAvailableOnlyForANewerStoreVersion() {
        // With no online version stored, no update is reported.
        assertFalse(VersionChecker.isUpdateAvailable(context));
        PreferenceStore.put(context, PreferenceStore.onlineVersionCodeFromGoogle, "3.5.10");
        assertTrue(VersionChecker.isUpdateAvailable(context));
        PreferenceStore.put(context, PreferenceStore.onlineVersionCodeFromGoogle, "3.5.2.409");
        assertFalse(VersionChecker.isUpdateAvailable(context));
        PreferenceStore.put(context, PreferenceStore.onlineVersionCodeFromGoogle, "3.5.2.409.1");
        assertTrue(VersionChecker.isUpdateAvailable(context));
        PreferenceStore.put(context, PreferenceStore.onlineVersionCodeFromGoogle, "3.4.9");
        assertFalse(VersionChecker.isUpdateAvailable(context));
    }

    @Test
    public void checkedColorAndNotification() {
        // The second resource applies to the checked state and the first is the default, so the
        // checked lookup must give opaque white.
        ColorStateList colors = DrawableUtil.createColorStateList(context, R.color.black14, android.R.color.white);
        assertEquals(0xffffffff, colors.getColorForState(new int[]{android.R.attr.state_checked}, 0));
        assertEquals(0x24000000, colors.getDefaultColor());
        // A resource id of -1 yields null rather than throwing.
        assertNull(DrawableUtil.getTintedDrawable(context, -1, 0xff000000));

        // showNotification posts through the system NotificationManager, whose Robolectric shadow
        // records every posted notification.
        NotificationHelper.Companion.showNotification(context, "Downloaded", "video.mp4");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // Tapping the notification must open MainActivity, so its saved content intent has to name
        // that class.
        assertEquals("com.torvizo.wkcast.main.MainActivity",
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
