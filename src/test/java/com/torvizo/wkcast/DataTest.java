/*
 * Exercises the app's stored records through the application object Robolectric creates, so the
 * database it opens at start is what every test reads and writes. Each test works through a
 * singleton store and passes the application context. Within a test the steps depend on order:
 * later assertions see the rows that earlier calls wrote or invalidated.
 */
package com.torvizo.wkcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torvizo.wkcast.dbmodel.AppStateChecker;
import com.torvizo.wkcast.dbmodel.CastVideoHistory;
import com.torvizo.wkcast.dbmodel.NetModelStore;
import com.torvizo.wkcast.dbmodel.VideoHistoryManager;
import com.torvizo.wkcast.net.NetModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The records kept in the app's database, from the application's own start. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * The application context is the CastApplication under test, so the store calls below use the
     * same database that the application opened.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void applicationStartsWithTheDatabaseReady() {
        assertTrue(context instanceof CastApplication);
        assertTrue(((CastApplication) context).isDatabaseReady());
        assertTrue(AppStateChecker.INSTANCE.isAppReady(context));
        // A null context is reported as not ready rather than throwing.
        assertFalse(AppStateChecker.INSTANCE.isAppReady(null));
    }

    @Test
    public void websitesCountPlaysAndRankByThem() {
        NetModelStore store = NetModelStore.INSTANCE;
        assertTrue(store.upsert(context, new NetModel("Tube", "icon", "https://tube.example")));
        // Same router as the first upsert, so the test expects that row to be updated: its play
        // count goes to 2 and its icon is replaced by icon2.
        assertTrue(store.upsert(context, new NetModel("Tube", "icon2", "https://tube.example")));
        assertTrue(store.upsert(context, new NetModel("News", "icon", "https://news.example")));
        // An empty name is rejected, so this model is never stored and never counts among the top
        // models.
        assertFalse(store.upsert(context, new NetModel("", "icon", "https://empty.example")));

        NetModel tube = store.findByUrl(context, "https://tube.example");
        assertEquals(2, tube.getPlayerCount());
        assertEquals("icon2", tube.getNetPic());
        List<NetModel> top = store.findTopModels(context);
        assertEquals(2, top.size());
        // Tube ranks first because its two upserts gave it the higher play count.
        assertEquals("https://tube.example", top.get(0).getRouter());

        // Invalidating hides the row from lookup by URL and from the top list, which leaves one
        // model.
        store.invalidate(context, tube);
        assertNull(store.findByUrl(context, "https://tube.example"));
        assertEquals(1, store.findTopModels(context).size());
    }

    @Test
    public void castHistoryKeepsTheNewestValidVideos() {
        VideoHistoryManager history = VideoHistoryManager.INSTANCE;
        // The trailing space matters: the later save of the same URL without it is expected to
        // land on this record, which the size of 2 below shows.
        CastVideoHistory first = new CastVideoHistory("https://v.example/1.mp4 ", "pic", "One");
        first.setTime(1000);
        CastVideoHistory second = new CastVideoHistory("https://v.example/2.mp4", "pic", "Two");
        second.setTime(2000);
        assertTrue(history.saveHistory(context, first));
        assertTrue(history.saveHistory(context, second));
        CastVideoHistory again = new CastVideoHistory("https://v.example/1.mp4", "pic", "One again");
        again.setTime(3000);
        history.saveHistory(context, again);

        // Newest first by time: the record saved at 3000 comes before Two at 2000.
        List<CastVideoHistory> recent = history.getRecentHistory(context);
        assertEquals(2, recent.size());
        assertEquals("One again", recent.get(0).getVideoTitle());

        history.invalidate(context, second);
        assertEquals(1, history.getValidHistory(context).size());
        assertTrue(history.invalidateAll(context));
        // Once every record is invalidated, the recent list comes back as null rather than an
        // empty list.
        assertNull(history.getRecentHistory(context));
        assertNull(history.findByUrl(context, "https://v.example/1.mp4"));
    }
}
