/*
 * Shows each dialog fragment on a plain AppCompatActivity and idles the main looper so it is
 * built. The tests then read its texts, click its buttons and check the listener calls, the
 * started intents and the preference effects. One calls list is shared by every listener in a
 * test, so its contents prove the order of the callbacks as well as that they fired. Other tests
 * build widgets directly, such as the tab group with its registry, the dpad, the ripple layout,
 * the indicators, the pager and the zoomable image, then feed them touches or render them to
 * bitmaps.
 */
package com.torvizo.wkcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torvizo.wkcast.dialog.ConfirmDialog;
import com.torvizo.wkcast.dialog.GuideDialog;
import com.torvizo.wkcast.dialog.GuideDialog2;
import com.torvizo.wkcast.dialog.GuideStepTwoDialog;
import com.torvizo.wkcast.dialog.LoadingDialog;
import com.torvizo.wkcast.dialog.MessageDialog;
import com.torvizo.wkcast.dialog.PayTipDialog;
import com.torvizo.wkcast.dialog.RemoveAdDialog;
import com.torvizo.wkcast.dialog.ScoreDialog;
import com.torvizo.wkcast.dialog.UpdateDialog;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.maintab.TabBallGroup;
import com.torvizo.wkcast.maintab.TabBallRegistry;
import com.torvizo.wkcast.util.PreferenceStore;
import com.torvizo.wkcast.widget.DotIndicator;
import com.torvizo.wkcast.widget.DrawablePageIndicator;
import com.torvizo.wkcast.widget.MultiNavigationButton;
import com.torvizo.wkcast.widget.OrientationViewPager;
import com.torvizo.wkcast.widget.RippleStateRelativeLayout;
import com.torvizo.wkhelper.common.ScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The dialogs, shown from a screen, and the widgets they and the app's screens use. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * A fresh activity for every test, since JUnit creates a new test instance for each method.
     */
    private final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    private final List<String> calls = new ArrayList<>();

    /**
     * Commits the fragment and idles the looper so the dialog and its views exist. It returns the
     * window's decor view, where ids inside the dialog can be found. Every call reuses the tag
     * "dialog".
     */
    private View show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog().getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click lets posted work, such as fragment transactions or dismissals, finish
     * before the assertions run.
     */
    private void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogsShowTheirTextsAndReportTheirButtons() {
        View score = show(ScoreDialog.newInstance("Thanks", "12 ads blocked", ""));
        assertEquals("Thanks", text(score, R.id.tvTitle));
        assertEquals("12 ads blocked", text(score, R.id.tvBlockCounts));
        // An empty description hides its view rather than showing blank text.
        assertEquals(View.GONE, score.findViewById(R.id.tvBlockDesc).getVisibility());
        click(score, R.id.flShare);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        UpdateDialog update = UpdateDialog.newInstance().setDismissListener(new UpdateDialog.UpdateDialogListener() {
            @Override
            public void onUpdate() {
                calls.add("update");
            }

            @Override
            public void onDismiss() {
                calls.add("later");
            }
        });
        // Going to the update reports onUpdate and dismisses the dialog. onDismiss does not fire
        // here, since calls later holds only "update" from this dialog.
        click(show(update), R.id.flGo);
        assertFalse(update.isShowing());

        RemoveAdDialog removeAd = RemoveAdDialog.newInstance().setAdListener(new RemoveAdDialog.OnAdDialogListener() {
            @Override
            public void onRemoveAds() {
                calls.add("remove ads");
            }

            @Override
            public void onCancel() {
                calls.add("keep ads");
            }
        });
        click(show(removeAd), R.id.tv_dialog_ad_cancel);

        GuideStepTwoDialog stepTwo = GuideStepTwoDialog.newInstance();
        stepTwo.setNextListener(() -> calls.add("next"));
        // Shown with showOnce rather than show, so its view is taken from the fragment and not
        // from a dialog window.
        stepTwo.showOnce(activity.getSupportFragmentManager(), "step_two");
        shadowOf(Looper.getMainLooper()).idle();
        click(stepTwo.getView(), R.id.yindao_step_two_pic);
        // Built with null as the second argument, and the dialog still shows and confirms.
        ConfirmDialog confirm = ConfirmDialog.newInstance("Delete?", null, "OK", "Cancel");
        confirm.setConfirmListener(() -> calls.add("confirmed"));
        click(show(confirm), R.id.btn_ok);
        // All four listeners fired exactly once, in the order their buttons were clicked.
        assertEquals(List.of("update", "keep ads", "next", "confirmed"), calls);

        // Rate us opens the store page for this app's own package.
        click(show(PayTipDialog.newInstance("Thank you!", "Ads are gone for good.", "")), R.id.flRateUs);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        MessageDialog message = MessageDialog.newInstanceWithTitle("New version", "Get it from the store");
        show(message);
        AlertDialog alert = (AlertDialog) message.getDialog();
        assertEquals("Get it from the store", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The message dialog's positive button also opens the store, but that start is recorded on
        // the application rather than on the activity, which is why its shadow is read below.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertFalse(message.isShowing());

        LoadingDialog loading = LoadingDialog.newInstance();
        View spinner = show(loading).findViewById(R.id.markbook_loading);
        // The spinner animates while the dialog shows, and dismissing the dialog clears the
        // animation.
        assertTrue(spinner.getAnimation() != null);
        loading.dismiss();
        assertNull(spinner.getAnimation());
    }

    @Test
    public void guideDialogsPageWithTheirIndicatorAndCloseOnTheLastPage() {
        GuideDialog guide = GuideDialog.newInstance().setDismissListener(() -> calls.add("guide closed"));
        View root = show(guide);
        ViewPager pager = root.findViewById(R.id.dialog_viewpager);
        DrawablePageIndicator indicator = root.findViewById(R.id.dialog_indicator);
        // One indicator child per page, so two pages.
        assertEquals(2, indicator.getChildCount());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After moving to page 1, the selected drawable sits at the new index and the normal
        // drawable everywhere else.
        assertEquals(R.drawable.indicator_selected, shadowOf(((ImageView) indicator.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.indicator_normal, shadowOf(((ImageView) indicator.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // The close button on the last page is visible, and tapping it reports the dismissal once.
        View close = pager.getChildAt(1).findViewById(R.id.img_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("guide closed"), calls);

        View five = show(GuideDialog2.newInstance());
        // GuideDialog2 has five pages, shown by five indicator children.
        assertEquals(5, ((DrawablePageIndicator) five.findViewById(R.id.dialog_indicator)).getChildCount());
    }

    @Test
    public void removeAdsPromptFollowsItsCounts() {
        RemoveAdDialog first = RemoveAdDialog.newInstance();
        // At a count of 2 the prompt is not added; at 3 it is.
        PreferenceStore.put(activity, "WEB_CAST_POPUP_TIMES", 2);
        first.showByCastTimes(activity, activity.getSupportFragmentManager());
        assertFalse(first.isAdded());
        PreferenceStore.put(activity, "WEB_CAST_POPUP_TIMES", 3);
        first.showByCastTimes(activity, activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isAdded());

        // With WEB_CAST_POPUP_TIMES_OL at 5, a cast count of 8 is also expected to show the
        // prompt.
        PreferenceStore.put(activity, "WEB_CAST_POPUP_TIMES_OL", 5);
        PreferenceStore.put(activity, "WEB_CAST_POPUP_TIMES", 8);
        RemoveAdDialog every = RemoveAdDialog.newInstance();
        every.showByCastTimes(activity, activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(every.isAdded());

        PreferenceStore.put(activity, "LOCAL_PLAY_POPUP_TIMES_OL", 4);
        PreferenceStore.put(activity, "LOCAL_PLAY_POPUP_TIMES", 4);
        RemoveAdDialog local = RemoveAdDialog.newInstance();
        // Once the local-play prompt has been handled with both keys at 4, the stored count
        // becomes Integer.MAX_VALUE.
        local.showByLocalPlayTimes(activity, activity.getSupportFragmentManager());
        assertEquals(Integer.MAX_VALUE, PreferenceStore.get(activity, "LOCAL_PLAY_POPUP_TIMES", 0));

        // IS_VIP suppresses the prompt even at the count of 3 that showed it above.
        PreferenceStore.put(activity, "IS_VIP", true);
        PreferenceStore.put(activity, "WEB_CAST_POPUP_TIMES", 3);
        RemoveAdDialog adFree = RemoveAdDialog.newInstance();
        adFree.showByCastTimes(activity, activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adFree.isAdded());
    }

    @Test
    public void tabBarChecksTabsUnlessItsRegistryRefuses() {
        TabBallGroup group = new TabBallGroup(activity);
        TabBallRegistry registry = new TabBallRegistry(activity);
        // The registry both creates the buttons and supplies the tab items.
        group.setButtonFactory(registry).setTabs(registry.getItems());
        group.setOnCheckedChangeListener((g, checkedId) -> calls.add("tab " + checkedId));
        assertEquals(2, group.getChildCount());
        assertEquals("Home", ((TextView) group.getChildAt(0)).getText().toString());
        // selectTab takes a position, while the listener receives the tab's id: position 0 reports
        // 0 and position 1 reports 2.
        group.selectTab(0);
        assertEquals("tab 0", calls.get(calls.size() - 1));
        group.selectTab(1);
        assertEquals("tab 2", calls.get(calls.size() - 1));
        // Checking TAB_MY by id leaves id 2 as the last reported tab.
        group.check(TabBallRegistry.TabIds.TAB_MY);
        assertEquals("tab 2", calls.get(calls.size() - 1));
        calls.clear();

        TabBallGroup refusing = new TabBallGroup(activity);
        // allowCheck returning false vetoes every check: the listener never runs, and a toast with
        // tab_error_msg is shown instead.
        TabBallRegistry closed = new TabBallRegistry(activity) {
            @Override
            public boolean allowCheck(android.widget.RadioGroup g, int checkedId) {
                return false;
            }
        };
        refusing.setButtonFactory(closed).setTabs(closed.getItems());
        refusing.setOnCheckedChangeListener((g, checkedId) -> calls.add("refused tab " + checkedId));
        refusing.selectTab(0);
        assertTrue(calls.isEmpty());
        assertEquals(activity.getString(R.string.tab_error_msg), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A down and an up at the same point, 10 ms apart, then an idle so that click handlers run.
     */
    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dpadReportsTheZoneTapped() {
        MultiNavigationButton dpad = new MultiNavigationButton(activity, null);
        dpad.setOnClickListener(v -> calls.add("zone " + dpad.getPressedFlag()));
        activity.setContentView(dpad, new android.view.ViewGroup.LayoutParams(300, 300));
        shadowOf(Looper.getMainLooper()).idle();
        // On a 300 by 300 pad, taps near the top, bottom, left and right edges and then the center
        // give pressed flags 1 to 5 in that order.
        tap(dpad, 150, 20);
        tap(dpad, 150, 280);
        tap(dpad, 20, 150);
        tap(dpad, 280, 150);
        tap(dpad, 150, 150);
        assertEquals(List.of("zone 1", "zone 2", "zone 3", "zone 4", "zone 5"), calls);
    }

    /**
     * Measures and lays out at an exact square size before drawing, since a detached view has no
     * size of its own. The result is drawn into a new ARGB bitmap.
     */
    private static Bitmap render(View view, int size) {
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dpadAndRippleDrawInPlace() {
        // the center icon stays in the middle while an edge of the pad is pressed
        View controls = LayoutInflater.from(activity).inflate(R.layout.fragment_volume_control, null);
        MultiNavigationButton dpad = controls.findViewById(R.id.navigator);
        // The pixel at (120, 90) is 30 px above the center of the 240 px pad. Its color must not
        // change when the top zone is pressed.
        int idle = render(dpad, 240).getPixel(120, 90);
        dpad.setPressed(MultiNavigationButton.PRESSED_TOP);
        assertEquals(idle, render(dpad, 240).getPixel(120, 90));

        // an inward ripple brings the new color in from the edges, the old one stays in the middle
        RippleStateRelativeLayout ripple = new RippleStateRelativeLayout(activity);
        ripple.setBackgroundColor(Color.BLUE);
        // Lays the layout out at 100 by 100 before the ripple is set up.
        render(ripple, 100);
        ripple.setRippleCenter(50, 50);
        ripple.startRipple(Color.RED, RippleStateRelativeLayout.RippleDirection.INNER);
        // Right after an inward ripple starts, the center still shows the old blue.
        assertEquals(Color.BLUE, render(ripple, 100).getPixel(50, 50));
    }

    @Test
    public void widgetsTakeTheirStateAfresh() {
        // an indicator built again for several pages shows its row again
        LinearLayout row = new LinearLayout(activity);
        // With one page the row is invisible. Rebuilding the same indicator for 3 pages makes it
        // visible again, so nothing from the earlier build is kept.
        DotIndicator dots = new DotIndicator().setup(activity, row, 1).build();
        assertEquals(View.INVISIBLE, row.getVisibility());
        dots.setup(activity, row, 3).build();
        assertEquals(View.VISIBLE, row.getVisibility());

        // a pager made in code reports the page selected
        OrientationViewPager pager = new OrientationViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.setChangeViewCallback(new OrientationViewPager.OrientationChangeListener() {
            @Override
            public void onPositionSelected(int i) {
                calls.add("page " + i);
            }

            @Override
            public void onDirectionSettled(int i) {
            }
        });
        // Selecting page 1 in code reports it through onPositionSelected; onDirectionSettled
        // records nothing.
        pager.setCurrentItem(1);
        assertEquals(List.of("page 1"), calls);

        // a two-finger tap is no click; a new picture of the same size is fitted again
        ScaleImageView image = new ScaleImageView(activity);
        image.setOnClickListener(v -> calls.add("image click"));
        // A 400 by 200 bitmap inside a 100 by 100 view.
        image.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        activity.setContentView(image, new android.view.ViewGroup.LayoutParams(100, 100));
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // Pointer 0 goes down at x 40, pointer 1 joins at x 60 and lifts, then pointer 0 lifts.
        // The pointer index is packed into the action's upper bits by shifting 1 by
        // ACTION_POINTER_INDEX_SHIFT.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 40;
        at[1].x = 60;
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, secondUp, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Still only the page call: the two-finger gesture produced no click.
        assertEquals(List.of("page 1"), calls);

        // Setting a bitmap of the same size refits it. Fitting 400 px of width into 100 px gives
        // 0.25, and scaleAndTranslate with a factor of 1 leaves that scale as it is.
        image.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        image.scaleAndTranslate(1f, 5, 0);
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(0.25f, values[Matrix.MSCALE_X], 0.001f);
    }
}
