/*
 * First-run guide: onCreate wires a three-page ViewPager of GuideFragment pages to a
 * DrawablePageIndicator and registers the activity as the indicator's page listener. It also
 * records IS_FIRST_LAUNCH as false in PreferenceStore. Page selections arrive through
 * onPageSelected, which hides the indicator on the last page and shows it on the others.
 */
package com.torvizo.wkcast.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.main.GuideFragment;
import com.torvizo.wkcast.util.PreferenceStore;
import com.torvizo.wkcast.widget.DrawablePageIndicator;

public class TourGuideActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    private GuidePagerAdapter adapter;
    private DrawablePageIndicator indicator;
    private ViewPager viewPager;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    // the indicator is hidden on the last page
    private void updateIndicatorVisibility(int position) {
        // getCount() returns 3, so the indicator hides when position 2 is reached.
        if (this.adapter.getCount() - 1 == position) {
            // INVISIBLE keeps the indicator's layout space.
            this.indicator.setVisibility(View.INVISIBLE);
        } else {
            this.indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the pager assigned in onCreate; it is null before onCreate runs.
     */
    public ViewPager getViewPager() {
        return this.viewPager;
    }

    @Override
    public void onPageSelected(int position) {
        updateIndicatorVisibility(position);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_guide);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.adapter = new GuidePagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.adapter);
        this.indicator = (DrawablePageIndicator) findViewById(R.id.indicator);
        this.indicator.setViewPager(this.viewPager);
        // Selection events reach onPageSelected through the indicator; no listener is set on the
        // ViewPager itself.
        this.indicator.setOnPageChangeListener(this);
        // Selects page 0 on the indicator so it starts in step with the pager's initial page.
        this.indicator.onPageSelected(0);
        this.indicator.setNormalDrawable(R.drawable.indicator_normal);
        this.indicator.setSelectedDrawable(R.drawable.indicator_selected);
        // Written as soon as the guide opens, so the flag is cleared even if the user leaves
        // before the last page.
        PreferenceStore.put(this, "IS_FIRST_LAUNCH", Boolean.FALSE);
    }

    public class GuidePagerAdapter extends FragmentPagerAdapter {
        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 and 1 each get their own image and text, while 2 and every other position
         * fall to the same last page. That last page is the only one built with true as the final
         * argument.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return GuideFragment.newInstance(R.layout.splash_viewpager_start, R.drawable.icon_user_guide_step_3, R.string.txt_tips_select_anyone, false);
            } else if (position == 1) {
                return GuideFragment.newInstance(R.layout.splash_viewpager_start, R.drawable.icon_user_guide_step_4, R.string.txt_tips_click_to_play, false);
            } else if (position != 2) {
                return GuideFragment.newInstance(R.layout.splash_viewpager_start, R.drawable.icon_user_guide_step_5, R.string.txt_tips_click_to_cast, true);
            } else {
                return GuideFragment.newInstance(R.layout.splash_viewpager_start, R.drawable.icon_user_guide_step_5, R.string.txt_tips_click_to_cast, true);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
