package com.torvizo.wkcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.torvizo.wkcast.MainLooper.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torvizo.wkcast.activity.AboutActivity;
import com.torvizo.wkcast.activity.DebugActivity;
import com.torvizo.wkcast.activity.SplashActivity;
import com.torvizo.wkcast.activity.TourGuideActivity;
import com.torvizo.wkcast.ad.AdBlockRules;
import com.torvizo.wkcast.browser.BrowserActivity;
import com.torvizo.wkcast.browser.addressbar.BaseCompletionItem;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.main.MainActivity;
import com.torvizo.wkcast.maintab.TabBallRegistry;
import com.torvizo.wkcast.net.NetModel;
import com.torvizo.wkcast.network.NetRequests;
import com.torvizo.wkcast.network.VersionChecker;
import com.torvizo.wkcast.pushlocalresource.PushLocalVideoActivity;
import com.torvizo.wkcast.search.SearchEngine;
import com.torvizo.wkcast.search.SearchEngineManager;
import com.torvizo.wkcast.tip.PayTipsActivity;
import com.torvizo.wkcast.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The start, the main screen's tabs, the home grid and the pages the My tab opens. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private StandInServer backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl() reports the one actually bound,
        // so parallel or repeated runs do not collide.
        backend = new StandInServer(InetAddress.getLoopbackAddress(), 0).start();
        System.setProperty(NetRequests.BASE_URL_PROPERTY, backend.baseUrl());
        System.setProperty(VersionChecker.STORE_URL_PROPERTY, backend.baseUrl() + "/store/apps/details?id=com.torvizo.wkcast.intl");
    }

    @After
    public void tearDown() {
        backend.close();
        System.clearProperty(NetRequests.BASE_URL_PROPERTY);
        System.clearProperty(VersionChecker.STORE_URL_PROPERTY);
    }

    /** The screen the given one started, as the system would bring it up. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Starts made through the application context are not recorded on the activity, so the
        // application's queue is checked when the activity has none. The intent is then fed to
        // buildActivity, and setup() takes the new screen through create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The launcher once the tour has been seen: the main screen it opens. */
    private MainActivity startAfterTheTour() throws InterruptedException {
        // With the first-launch flag already cleared, the splash is expected to go straight to the
        // main screen and skip the tour.
        PreferenceStore.put(app, PreferenceStore.isFirstLaunch, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(splash::isFinishing);
        return next(splash, MainActivity.class);
    }

    @Test
    public void startGoesThroughTheTourOnceThenToTheMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(splash::isFinishing);
        TourGuideActivity tour = next(splash, TourGuideActivity.class);
        View indicator = tour.findViewById(R.id.indicator);
        // Going to page index 2 is expected to hide the page indicator. The looper is idled first
        // so the pager's page-change handling has run before visibility is read.
        tour.getViewPager().setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        // The Start button only exists once the last page's view is laid out, so the test waits
        // for findStart to see it.
        await(() -> findStart(tour) != null);
        findStart(tour).performClick();
        next(tour, MainActivity.class);

        // A second launch in the same test must skip the tour, which checks that finishing the
        // tour was remembered.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(again::isFinishing);
        next(again, MainActivity.class);
    }

    @Test
    public void aNewerVersionInTheStoreOffersTheStorePage() throws Exception {
        MainActivity main = startAfterTheTour();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("update_dialog") != null);
        DialogFragment update = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("update_dialog");
        update.getDialog().findViewById(R.id.flGo).performClick();
        // no Play Store app here: the store's web page
        assertEquals("https://play.google.com/store/apps/details?id=com.torvizo.wkcast.intl",
                shadowOf(main).getNextStartedActivity().getDataString());

        System.setProperty(VersionChecker.STORE_URL_PROPERTY, backend.baseUrl() + "/store/apps/details?version=3.5.2.409");
        MainActivity current = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the stored online version proves the check has finished. The extra idle lets
        // any dialog it might post be added before its absence is asserted.
        await(() -> "3.5.2.409".equals(PreferenceStore.get(app, PreferenceStore.onlineVersionCodeFromGoogle, "")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, current.getSupportFragmentManager().findFragmentByTag("update_dialog"));
    }

    @Test
    public void theStartLoadsSearchEnginesAndAdBlockRulesFromRemoteConfig() throws Exception {
        // The remote config value is served before the start, so whatever the start loads must
        // come from it.
        FirebaseRemoteConfig.getInstance().serve("siteshideAd", "{\"data\":{\"intercept_urls\":[\"ads.served.example\"]}}");
        startAfterTheTour();
        List<String> engines = new ArrayList<>();
        for (SearchEngine engine : SearchEngineManager.Companion.getInstance().getSearchEngineList()) {
            engines.add(engine.getName());
        }
        // Both the exact names and their order are checked.
        assertEquals(List.of("Google", "Bing"), engines);
        assertTrue(AdBlockRules.Companion.getInstance().getAdInterceptUrls(app).contains("ads.served.example"));
    }

    @Test
    public void theBrowserSearchesWithTheEnginePickedInTheCompletionList() throws Exception {
        MainActivity main = startAfterTheTour();
        main.findViewById(R.id.tvAddress).performClick();
        BrowserActivity browser = next(main, BrowserActivity.class);
        AutoCompleteTextView addressBar = browser.findViewById(R.id.address_bar);
        WebView page = browser.findViewById(R.id.web_view);
        try {
            addressBar.setText("cats");
            ListAdapter completions = addressBar.getAdapter();
            // The engine entries are expected at the end of the completion list, with Bing last.
            // The test waits until both the list and that entry are there.
            await(() -> completions.getCount() > 0
                    && "Bing".equals(((BaseCompletionItem) completions.getItem(completions.getCount() - 1)).getTitle()));
            // the window has no focus under Robolectric, so the list is shown as typing would show it
            addressBar.showDropDown();
            // The drop-down's rows are reached through the popup window the drop-down just opened.
            ListView rows = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
            rows.performItemClick(rows, rows.getCount() - 1, 0);
            // Picking the engine row searches the typed text with that engine and puts the
            // resulting URL into the address bar.
            assertEquals("https://www.bing.com/search?q=cats", shadowOf(page).getLastLoadedUrl());
            assertEquals("https://www.bing.com/search?q=cats", addressBar.getText().toString());

            // A plain search submitted afterwards must also use Bing, so the pick has to outlast
            // the single search.
            addressBar.setText("dogs");
            addressBar.onEditorAction(EditorInfo.IME_ACTION_GO);
            assertEquals("https://www.bing.com/search?q=dogs", shadowOf(page).getLastLoadedUrl());
        } finally {
            // The engine manager is a singleton, so the first engine is restored here. Otherwise
            // Bing would stay current for any later test, even if an assertion failed.
            SearchEngineManager.Companion.getInstance().setCurrentEngine(app,
                    SearchEngineManager.Companion.getInstance().getSearchEngineList().get(0));
        }
    }

    /** The Start button of the tour's last page. */
    private static View findStart(TourGuideActivity tour) {
        ViewGroup pager = tour.getViewPager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(R.id.startTv);
            if (start != null && start.getVisibility() == View.VISIBLE) {
                return start;
            }
        }
        return null;
    }

    private static NetModel site(RecyclerView grid, int position) {
        return ((com.torvizo.wkcast.main.NetAdapter) grid.getAdapter()).getItem(position);
    }

    /** Long-presses a site and picks an entry of its menu. */
    private static void menu(RecyclerView grid, int position, int entry) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(entry).performClick();
    }

    @Test
    public void homeGridLoadsPinsDeletesAndOpensSites() throws Exception {
        PreferenceStore.put(app, "IS_VIP", true);
        // the bundled list while the server can't be reached, then the server's
        StandInServer gone = new StandInServer(InetAddress.getLoopbackAddress(), 0);
        System.setProperty(NetRequests.BASE_URL_PROPERTY, gone.baseUrl());
        gone.close();
        RecyclerView offline = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.rvLables);
        // A fixed wait is used instead of await because three is also the count before the request
        // fails. The sleep gives the failed request time to come back.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, offline.getAdapter().getItemCount());
        System.setProperty(NetRequests.BASE_URL_PROPERTY, backend.baseUrl());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.rvLables);
        await(() -> grid.getAdapter().getItemCount() == 8);

        // Menu entry 1 on position 6 must move that site, nasa, to the front. Entry 2 on peertube
        // at position 7 must remove it, taking the count from 8 to 7.
        menu(grid, 6, 1);
        assertEquals("nasa", site(grid, 0).getWebsiteId());
        int peertube = 7;
        assertEquals("peertube", site(grid, peertube).getWebsiteId());
        menu(grid, peertube, 2);
        assertEquals(7, grid.getAdapter().getItemCount());

        // kept across starts
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView laterGrid = later.findViewById(R.id.rvLables);
        await(() -> laterGrid.getAdapter().getItemCount() == 7);
        assertEquals("nasa", site(laterGrid, 0).getWebsiteId());

        // the first tap shows the guide; once it is closed the site opens in the browser
        laterGrid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        laterGrid.layout(0, 0, 480, 800);
        laterGrid.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) later.getSupportFragmentManager().findFragmentByTag("tips_guide_dialog")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The browser is started with the site's address in the "url" extra, read back here from
        // the application's started intents.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://m.youtube.com", browser.getStringExtra("url"));
    }

    @Test
    public void myTabOpensItsPages() throws Exception {
        // The media read permissions are granted before the My tab opens, so its entries are
        // exercised with access already given.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.RadioGroup) main.findViewById(R.id.main_tabs)).check(TabBallRegistry.TabIds.TAB_MY);
        shadowOf(Looper.getMainLooper()).idle();
        View my = main.getSupportFragmentManager().findFragmentByTag("my").getView();
        assertTrue(my.isShown());

        my.findViewById(R.id.video_item).performClick();
        next(main, PushLocalVideoActivity.class);
        my.findViewById(R.id.tip_item).performClick();
        PayTipsActivity premium = next(main, PayTipsActivity.class);
        my.findViewById(R.id.about_item).performClick();
        AboutActivity about = next(main, AboutActivity.class);

        assertEquals("Version 3.5.2.409", ((TextView) about.findViewById(R.id.version)).getText().toString());
        View icon = about.findViewById(R.id.icon);
        // Nine taps on the About icon are expected to open the debug screen.
        for (int i = 0; i < 9; i++) {
            icon.performClick();
        }
        next(about, DebugActivity.class);

        // not ad-free: the premium offer, whose purchase stays unpaid here
        assertEquals(premium.getString(R.string.txt_get_premium), ((TextView) premium.findViewById(R.id.tvDonation)).getText().toString());
        premium.findViewById(R.id.tvDonation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the offer leaves both the ad-free flag and the traceless flag unset, because the
        // purchase never completes.
        assertFalse((Boolean) PreferenceStore.get(app, "IS_VIP", false));
        assertFalse((Boolean) PreferenceStore.get(app, "MODE_TRACELESS", false));
    }
}
