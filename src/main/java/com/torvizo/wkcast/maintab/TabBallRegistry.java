/*
 * Defines the launcher tabs (home and my by default) and turns each TabItem into a TabBallButton
 * for TabBallGroup. It also maps tab indexes to radio child indexes when the group holds a middle
 * slot. As a CheckInterceptor it allows every check.
 */
package com.torvizo.wkcast.maintab;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RadioGroup;

import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 预定义的启动器页面tab
 */

public class TabBallRegistry implements TabBallGroup.ButtonFactory, TabBallGroup.CheckInterceptor {
    private List<TabItem> items = new ArrayList<>();

    private Context context;

    public TabBallRegistry(Context context) {
        this.context = context;
        initTabs();
    }

    private void addDefaultTabs() {
        addTab(TabIds.TAB_HOME, R.string.title_main_fragment, R.drawable.xml_icon_web);
        addTab(TabIds.TAB_MY, R.string.title_my_fragment, R.drawable.xml_icon_my);
    }

    @Override
    public TabBallButton createButton(TabItem para) {
        // Returns null without a context; TabBallGroup.setTabs would then add a null view.
        if (this.context == null || this.items == null) return null;
        TabBallButton button = new TabBallButton(context);
        // -1 marks a tab without a title.
        if (para.titleRes != -1) {
            button.setText(para.titleRes);
        }
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        button.setPadding(0, DisplayUtil.dpToPx(context, 4), 0, 0);
        // The icon sits above the text, with 4 dp of top padding set just before.
        button.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(para.iconRes), null, null);
        button.updateTextColor();
        // The view id is the TabItem id, which is what TabBallGroup.selectTab checks by.
        button.setId(para.id);
        return button;
    }

    public void addTab(int id, int nameRes, int iconRes) {
        items.add(new TabItem(id, nameRes, iconRes));
    }

    /**
     * Skips the middle slot: with 2 tabs the split point is 0, so tab 1 maps to child 2 and tab 0
     * stays 0. With 4 tabs, tabs 2 and 3 map to 3 and 4.
     */
    public int toRadioIndex(int tabIndex) {
        if (items != null) {
            int spinner = items.size() / 2 - 1;
            final int tabCount = items.size();
            if (tabCount > 1 && spinner < tabIndex) {
                tabIndex++;
            }
        }
        return tabIndex;
    }

    public int getTabCount() {
        return items != null ? items.size() : 0;
    }

    public List<TabItem> getItems() {
        return items;
    }

    @Override
    public boolean allowCheck(RadioGroup group, int checkedId) {
        // Allows every check, so a group using this registry never shows the error toast.
        return true;
    }

    public void initTabs() {
        addDefaultTabs();
    }

    /**
     * Only TAB_HOME and TAB_MY are added by addDefaultTabs.
     */
    public static class TabIds {
        public static final int TAB_HOME = 0;
        public static final int TAB_SECOND = 1;
        public static final int TAB_MY = 2;
        public static final int[] ICON_IDS = new int[]{
                2131296681,
                2131296678,
                2131296679
        };
    }
}
