/*
 * A horizontal radio group of tab buttons that are built by a pluggable ButtonFactory. The group
 * listens to its own check changes and forwards them to an outer listener, unless a
 * CheckInterceptor vetoes the change. In that case a toast is shown instead, and the checked state
 * is not undone here. setButtonFactory must be called before setTabs, and a factory that is also
 * an interceptor is installed as one.
 */
package com.torvizo.wkcast.maintab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.torvizo.wkcast.intl.R;

import java.util.List;

public class TabBallGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Returning false makes onCheckedChanged show an error toast and skip the outer listener.
     */
    public interface CheckInterceptor {
        boolean allowCheck(RadioGroup group, int checkedId);
    }

    public interface ButtonFactory {
        TabBallButton createButton(TabItem para);
    }

    private OnCheckedChangeListener checkedListener;
    private CheckInterceptor interceptor;

    private OnClickListener clickListener;

    public TabBallGroup(Context context) {
        this(context, null);
    }

    private ButtonFactory buttonFactory;

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        // super is used because this class's own setOnCheckedChangeListener only stores the outer
        // listener.
        super.setOnCheckedChangeListener(this);
    }

    public void selectTab(int index) {
        // Indexes at or past the child count are ignored. With a TabBallRegistry factory whose
        // group holds a middle slot beside its tabs, the tab index is mapped to a child index first.
        if (index >= getChildCount()) {
            return;
        }
        if (buttonFactory instanceof TabBallRegistry && getChildCount() > ((TabBallRegistry) buttonFactory).getTabCount()) {
            index = ((TabBallRegistry) buttonFactory).toRadioIndex(index);
        }
        // Children are checked by view id, which TabBallRegistry sets to the TabItem id.
        check(getChildAt(index).getId());
    }

    public void setTabs(List<TabItem> items) {
        // Fewer than two items leaves the current tabs in place.
        if (items == null || items.isEmpty() || items.size() < 2) {
            return;
        }
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Zero width with weight 1 gives every tab an equal share of the row.
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            // buttonFactory must already be set, or this dereferences null.
            addView(buttonFactory.createButton(items.get(i)), -1, params);
        }
    }

    public TabBallGroup setButtonFactory(ButtonFactory factory) {
        this.buttonFactory = factory;
        // A factory that also rules on checks, as TabBallRegistry does, is the interceptor too.
        if (factory instanceof CheckInterceptor) {
            this.interceptor = (CheckInterceptor) factory;
        }
        return this;
    }

    public TabBallGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (interceptor != null && !interceptor.allowCheck(group, checkedId)) {
            Toast.makeText(getContext(), R.string.tab_error_msg, Toast.LENGTH_SHORT).show();
        } else if (checkedListener != null) {
            checkedListener.onCheckedChanged(group, checkedId);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

}
