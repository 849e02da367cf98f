/*
 * A non-cancelable dialog fragment that shows a two-page guide in a ViewPager with a dot
 * indicator, sized to 274 by 416 dp when it starts. Building the view logs a stat event, and any
 * dismissal calls the GuideDismissListener through onDismiss. A showing flag is set by show and
 * cleared by dismiss for callers that ask isShowing. openMarket opens this app's store page.
 */
package com.torvizo.wkcast.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.main.GuideViewPagerFragment;
import com.torvizo.wkcast.analytics.StatHelper;
import com.torvizo.wkcast.util.DisplayUtil;
import com.torvizo.wkcast.widget.DrawablePageIndicator;

public class GuideDialog extends DialogFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public interface GuideDismissListener {
        void onDismiss();
    }

    /**
     * Reflects calls to show and dismiss, not the fragment's real state.
     */
    private boolean showing = false;

    private GuideDismissListener dismissListener;

    /**
     * Clears the flag before the framework dismissal so isShowing is false by the time onDismiss
     * runs.
     */
    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    public static GuideDialog newInstance() {
        return new GuideDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a context the view cannot be built; dismiss instead of crashing
        if (getContext() == null) {
            dismiss();
            return null;
        }
        // Logged each time the view is created, so a recreated dialog logs it again.
        StatHelper.logInfo(getContext(), "score_dialog_show");
        View rootView = inflater.inflate(R.layout.dialog_guide, container, false);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.dialog_viewpager);
        // The child fragment manager makes the page fragments belong to this dialog rather than to
        // the host.
        viewPager.setAdapter(new GuidePagerAdapter(getChildFragmentManager()));
        DrawablePageIndicator indicator = (DrawablePageIndicator) rootView.findViewById(R.id.dialog_indicator);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(this);
        // Marks the first page on the indicator at once, since no page change event is sent for
        // the initial page.
        indicator.onPageSelected(0);
        indicator.setNormalDrawable(R.drawable.indicator_normal);
        indicator.setSelectedDrawable(R.drawable.indicator_selected);
        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        return dialog;
    }
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Because this runs from onDismiss, the listener fires however the dialog is closed, not
        // only through dismiss.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // showing is cleared only by dismiss, so it can stay true after other kinds of dismissal.
        showing = true;
        super.show(manager, tag);
    }

    public boolean isShowing() {
        return showing;
    }

    public GuideDialog setDismissListener(GuideDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    @Override
    public void onPageSelected(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onStart() {
        super.onStart();
        setCancelable(false);
        // Sizing is skipped when getDialog() returns null.
        if (getDialog() == null) {
            return;
        }
        final int width = DisplayUtil.dpToPx(getContext(), 274.0F);
        final int height = DisplayUtil.dpToPx(getContext(), 416.0F);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }
    }


    /**
     * Opens a market URI for this app's package in a new task; when nothing can handle it, the
     * exception is swallowed and nothing happens.
     */
    public void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(goToMarket);
        } catch (Exception ignore) {}
    }

    /**
     * Page fragments are built on demand by getItem and kept by the child fragment manager.
     */
    public class GuidePagerAdapter extends FragmentPagerAdapter {


        GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 shows the play tip; page 1, and any position past it, shows the cast tip with
            // its final flag set to true.
            switch (position) {
                case 0:
                    return GuideViewPagerFragment.newInstance(R.drawable.icon_user_guide_step_4, R.string.txt_tips_click_to_play, false);
                case 1:
                    return GuideViewPagerFragment.newInstance(R.drawable.icon_user_guide_step_5, R.string.txt_tips_click_to_cast, true);
                default:
                    return GuideViewPagerFragment.newInstance(R.drawable.icon_user_guide_step_5, R.string.txt_tips_click_to_cast, true);

            }
        }

        @Override
        public int getCount() {
            // Must match the number of pages built in getItem.
            return 2;
        }
    }
}
