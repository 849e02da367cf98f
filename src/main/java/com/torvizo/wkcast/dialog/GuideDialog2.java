package com.torvizo.wkcast.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torvizo.wkcast.analytics.StatHelper;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.main.GuideViewPagerFragment;
import com.torvizo.wkcast.util.DisplayUtil;
import com.torvizo.wkcast.widget.DrawablePageIndicator;

/**
 * Guide dialog with five pages and a page indicator. It keeps its own showing flag and notifies an
 * optional listener whenever the dialog interface is dismissed.
 */
public class GuideDialog2 extends DialogFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private GuideDialogListener dismissListener;

    public static GuideDialog2 newInstance() {
        return new GuideDialog2();
    }

    /**
     * Only show sets this true, and only dismiss sets it false. A dismissal that reaches onDismiss
     * without going through dismiss leaves it true.
     */
    private boolean showing = false;


    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a value from getContext() the view is never built. dismiss runs, null is returned, and no
        // stats event is logged.
        if (getContext() == null) {
            dismiss();
            return null;
        }
        // Logged each time the view is created, so a recreated fragment logs it again.
        StatHelper.logInfo(getContext(), "score_dialog_show");
        View v = inflater.inflate(R.layout.dialog_guide, container, false);
        ViewPager vp = (ViewPager) v.findViewById(R.id.dialog_viewpager);
        vp.setAdapter(new GuidePagerAdapter(getChildFragmentManager()));
        DrawablePageIndicator indicator = (DrawablePageIndicator) v.findViewById(R.id.dialog_indicator);
        indicator.setViewPager(vp);
        // This class is the page-change listener, but its page callbacks are empty.
        indicator.setOnPageChangeListener(this);
        indicator.onPageSelected(0);
        indicator.setNormalDrawable(R.drawable.indicator_normal);
        indicator.setSelectedDrawable(R.drawable.indicator_selected);
        return v;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // Window features must be requested before content is added, which is why this comes
        // straight after the dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            // Transparent background so only the inflated layout's own shape is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, then the listener. The listener fires on every dismissal, not only
        // those started through dismiss.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        showing = true;
        super.show(manager, tag);
    }

    public boolean isShowing() {
        return showing;
    }

    public GuideDialog2 setDismissListener(GuideDialogListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        setCancelable(false);
        // When getDialog() is null the fixed size is not applied.
        if (getDialog() == null) {
            return;
        }
        // Fixed dialog size in dp
        int width = DisplayUtil.dpToPx(getContext(), 294);
        int height = DisplayUtil.dpToPx(getContext(), 416);
        Window window = getDialog().getWindow();
        if (window != null) {
            // Reapplied on every onStart call, which replaces any size set elsewhere.
            window.setLayout(width, height);
        }
    }

    public void openMarket() {
        // Points at this app's own package. getContext() is used without a null check here.
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any exception from startActivity is discarded, so failure leaves no trace.
        try {
            startActivity(goToMarket);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageSelected(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public interface GuideDialogListener {
        void onDismiss();
    }

    /**
     * The page count is fixed at 5. Position 4, and any position outside 0–3, yields the last
     * page. Only the last page passes true.
     */
    public class GuidePagerAdapter extends FragmentPagerAdapter {
        GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return GuideViewPagerFragment.newInstance(R.drawable.icon_user_guide_step_1, R.string.txt_tips_click_to_scan, false);
                case 1:
                    return GuideViewPagerFragment.newInstance(R.drawable.icon_user_guide_step_2, R.string.txt_tips_connect_device, false);
                case 2:
                    return GuideViewPagerFragment.newInstance(R.drawable.icon_user_guide_step_3, R.string.txt_tips_select_anyone, false);
                case 3:
                    return GuideViewPagerFragment.newInstance(R.drawable.icon_user_guide_step_4, R.string.txt_tips_click_to_play, false);
                case 4:
                default:
                    return GuideViewPagerFragment.newInstance(R.drawable.icon_user_guide_step_5, R.string.txt_tips_click_to_cast, true);
            }
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem. A higher count without new cases repeats the last page.
            return 5;
        }
    }
}
