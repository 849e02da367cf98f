/*
 * Runs the app screen by screen under Robolectric. start resolves the launcher activity and builds
 * each activity from the intent that started it. It saves that screen, then follows the next
 * intent the activity started, until no intent is left or MainActivity has been saved. save lets
 * the main looper settle, then draws the decor view and every dialog that is showing into numbered
 * PNG files. On the tour screen, each page is saved in turn and the visible Start button is
 * clicked, which moves the run on to the next activity.
 */
package com.torvizo.wkcast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.torvizo.wkcast.activity.TourGuideActivity;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.main.MainActivity;
import com.torvizo.wkcast.maintab.TabBallRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device does (CastApplication from the manifest, then the launcher activity)
 * and follows it from screen to screen, the tour's Start button included, writing a PNG of each
 * screen it lands on to target/screens. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * A path relative to the working directory; start creates it before the first save.
     */
    private final File screens = new File("target/screens");
    /**
     * Shared by every save, so file names run 1-, 2-, 3- and so on in the order the screens were
     * taken.
     */
    private int shot;

    /**
     * Fifty rounds of a 20 ms sleep followed by a main-looper idle, about one second in all, so
     * work that background threads post to the main looper during that time is run before a screen
     * is drawn.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen, then each dialog it shows, as its own PNG. */
    private void save(Activity activity, String name) throws Exception {
        settle();
        save(activity.getWindow().getDecorView(), name);
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // getDialog is null when a dialog fragment has no dialog yet, so only dialogs that
                // exist are saved, each named after its screen and the fragment's tag.
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    save(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), name + "-" + fragment.getTag());
                }
            }
        }
    }

    private void save(View view, String name) throws Exception {
        // The view must already be laid out: a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // For example, the third shot, taken of MainActivity, is written as 3-MainActivity.png.
        File file = new File(screens, (++shot) + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match. If no activity answers the launcher intent, get(0) throws and the
        // run stops.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Reuses the launch intent, now aimed at that activity, as the first intent of the loop.
        Intent intent = launch.setClassName(app, launcher.activityInfo.name);
        while (intent != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
            save(activity, screen.getSimpleName());
            if (activity instanceof TourGuideActivity) {
                ViewPager pager = ((TourGuideActivity) activity).getViewPager();
                // Page 0 is already in the first save. With three pages, for example, the loop
                // adds the files suffixed -page2 and -page3.
                for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page, false);
                    save(activity, screen.getSimpleName() + "-page" + (page + 1));
                }
                // The pager holds several page views as children, so only a Start button that is
                // actually shown gets clicked; that click is what starts the next activity.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View start = pager.getChildAt(i).findViewById(R.id.startTv);
                    if (start != null && start.isShown()) {
                        start.performClick();
                    }
                }
            } else if (activity instanceof MainActivity) {
                ((ViewGroup) activity.findViewById(R.id.main_tabs)).findViewById(TabBallRegistry.TabIds.TAB_MY).performClick();
                save(activity, "MainActivity-my");
                return;
            }
            settle();
            // Null when the activity started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
