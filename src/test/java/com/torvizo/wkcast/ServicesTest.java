/*
 * Tests the app's process-wide services under Robolectric by calling their real singletons and
 * static helpers, then checking what can be seen from outside: which events a subscriber received,
 * how many lines were logged under the FirebaseAnalytics tag, and values written to or read from
 * PreferenceStore. The state of these services lasts across tests, so what the application's start
 * and earlier tests left behind can show through. The remote-config test clears the manager's
 * static instance by reflection before it uses it. The only state the tests share is the context
 * field.
 */
package com.torvizo.wkcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.example.sdk.config.model.ConfigOptions;
import com.squareup.otto.Subscribe;
import com.torvizo.wkcast.ad.AdBlockRules;
import com.torvizo.wkcast.analytics.AnalyticsKt;
import com.torvizo.wkcast.event.EventBus;
import com.torvizo.wkcast.search.SearchEngine;
import com.torvizo.wkcast.search.SearchEngineManager;
import com.torvizo.wkcast.util.ChannelManager;
import com.torvizo.wkcast.util.PreferenceStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import remote.config.RemoteConfigManager;

/** Event bus, analytics, remote config, search engines, ad-block rules and the channel. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * The Robolectric application; every PreferenceStore write in these tests goes through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Records each String it receives, tagged with the thread that handled it, so a test can tell
     * whether the bus moved delivery onto the main looper.
     */
    public static class Subscriber {
        final List<String> received = new ArrayList<>();

        @Subscribe
        public void onText(String text) {
            received.add(text + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
        }
    }

    @Test
    public void busDeliversOnTheMainThreadOnlyWhileRegistered() throws Exception {
        Subscriber subscriber = new Subscriber();
        EventBus.getInstance().register(subscriber);
        EventBus.getInstance().post("a");
        // "b" is posted from a second thread, yet the expected entry is "b@main", so the bus must
        // hand that post to the main looper instead of delivering it on the poster's thread.
        Thread poster = new Thread(() -> EventBus.getInstance().post("b"));
        poster.start();
        poster.join();
        // Runs the work queued on the main looper. Without this call "b" would still be waiting
        // and would be missing from the list.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getInstance().unregister(subscriber);
        // Posted after unregister, so it must not appear among the received entries.
        EventBus.getInstance().post("c");
        assertEquals(List.of("a@main", "b@main"), subscriber.received);
    }

    /**
     * Counts log lines under the FirebaseAnalytics tag whose message starts with the event name
     * followed by a space, so counting "ActiveUserChannel" does not also pick up a longer event
     * name that begins the same way.
     */
    private int analyticsEvents(String name) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith(name + " ")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void usersAreCountedOncePerDay() {
        // The application's start already counted today, and the first run.
        assertEquals(1, analyticsEvents("ActiveUserChannel"));
        assertEquals(1, analyticsEvents("NewUserChannel"));
        AnalyticsKt.trackUsers(context);
        assertEquals(1, analyticsEvents("ActiveUserChannel"));
        // Moves the last-sent time back by one day (86400000 ms), so the next trackUsers counts
        // the user again. The call just before this one, made on the same day, added nothing.
        PreferenceStore.put(context, "LAST_ACTIVE_USER_SENT_TIME", System.currentTimeMillis() - 86400000L);
        AnalyticsKt.trackUsers(context);
        assertEquals(2, analyticsEvents("ActiveUserChannel"));
        // Stays at one, because only the first run counts the user as new.
        assertEquals(1, analyticsEvents("NewUserChannel"));
    }

    @Test
    public void remoteConfigServesDefaultsThroughTypedGetters() throws Exception {
        // a new one: the launcher of an earlier test may have started the process-wide instance
        Field instance = RemoteConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Sets the static field to null, so the next getInstance builds a fresh manager.
        instance.set(null, null);
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        // Before initSdk, getValue returns the default it is given, whether that default is a
        // String or a Long.
        assertEquals("before", config.getValue("search_engine", "before"));
        assertEquals(7L, config.getValue("missing", 7L));

        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> results = new ArrayList<>();
        // onSuccess runs before initSdk returns, so results can be checked straight away without
        // idling a looper.
        config.initSdk(activity, new ConfigOptions(3600, 10, 0, false), new RemoteConfigManager.InitCallback() {
            @Override
            public void onSuccess() {
                results.add("init");
            }

            @Override
            public void onFailure(int code, String error) {
                results.add("failure " + code);
            }
        });
        assertEquals(List.of("init"), results);
        assertTrue(((String) config.getValue("search_engine", "")).contains("bing"));
        // After init, a missing key no longer yields its default: an int default 7 comes back as
        // 0L and a Boolean default true comes back as false.
        assertEquals(0L, config.getValue("missing", 7));
        assertEquals(Boolean.FALSE, config.getValue("missing", true));
        // A Float default is not handled and makes getValue throw a RuntimeException.
        try {
            config.getValue("missing", 1.5f);
            fail("a Float default is not supported");
        } catch (RuntimeException expected) {
        }

        SearchEngineManager engines = new SearchEngineManager();
        // loadEngines reads the current engine from CURRENT_ENGINE_KEY, so storing "bing" here
        // makes Bing the current engine among the two engines loaded.
        PreferenceStore.put(context, "CURRENT_ENGINE_KEY", "bing");
        engines.loadEngines(context);
        assertEquals(2, engines.getSearchEngineList().size());
        assertEquals("Bing", engines.getCurrentEngine(context).getName());
        // The test expects engine x not to replace Bing as the current engine.
        engines.setCurrentEngine(context, new SearchEngine("x", "", "https://x.example/", "No query slot"));
        assertEquals("Bing", engines.getCurrentEngine(context).getName());
    }

    @Test
    public void adBlockRulesComeFromTheAssetThenFromLaterRules() throws Exception {
        // A process-wide singleton. Before parseRules it serves what it read from its asset: two
        // rules for m.youtube.com, and an intercept list that contains doubleclick.net.
        AdBlockRules rules = AdBlockRules.Companion.getInstance();
        assertEquals(2, rules.getAdFilterMap(context).get("m.youtube.com").size());
        assertTrue(rules.getAdInterceptUrls(context).contains("doubleclick.net"));

        // Parsed rules replace that site's asset rules instead of adding to them. Intercept URLs
        // are merged without duplicates: doubleclick.net is already present and stays single,
        // while ads.example is added.
        rules.parseRules(new JSONObject("{\"data\":{\"sites\":[{\"target\":\"bS55b3V0dWJlLmNvbQ==\","
                + "\"rules\":[\"#one\"]}],\"intercept_urls\":[\"doubleclick.net\",\"ads.example\"]}}"));
        assertEquals(List.of("#one"), rules.getAdFilterMap(context).get("m.youtube.com"));
        List<String> intercept = rules.getAdInterceptUrls(context);
        // The first and last index are equal only when doubleclick.net appears exactly once.
        assertEquals(intercept.indexOf("doubleclick.net"), intercept.lastIndexOf("doubleclick.net"));
        assertTrue(intercept.contains("ads.example"));
    }

    @Test
    public void channelComesFromMemoryThenPreferenceThenDefault() {
        // Clears the channel held in memory, so the lookup falls back to the apkchannel preference
        // and, when that is absent, to "google".
        ChannelManager.resetChannel(context);
        assertEquals("google", ChannelManager.getChannelFrom(context));
        PreferenceStore.put(context, "apkchannel", "store");
        assertEquals("store", ChannelManager.getChannelFrom(context));
        // A channel set in memory takes priority over the stored preference.
        ChannelManager.setChannel("preinstall");
        assertEquals("preinstall", ChannelManager.getChannelFrom(context));
        assertEquals("preinstall", ChannelManager.getChannel());
        // In this test environment getWalleChannel gives an empty string.
        assertFalse(ChannelManager.getWalleChannel(context).length() > 0);
    }
}
