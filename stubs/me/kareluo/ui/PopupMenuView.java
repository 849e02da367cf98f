/*
 * Stand-in for me.kareluo.ui.PopupMenuView (kareluo's OptionMenuView library, not served): a popup
 * list of its menu items under an anchor view, reporting the chosen one to its listener.
 */
package me.kareluo.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuView extends PopupWindow {

    private final LinearLayout list;
    private final List<OptionMenu> menus = new ArrayList<>();
    private OptionMenuView.OnOptionMenuClickListener listener;

    public PopupMenuView(Context context) {
        super(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setMenuItems(List<OptionMenu> items) {
        menus.clear();
        menus.addAll(items);
        list.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, list.getResources().getDisplayMetrics());
        for (int i = 0; i < menus.size(); i++) {
            final int position = i;
            TextView row = new TextView(list.getContext());
            row.setText(menus.get(i).getTitle());
            row.setTextColor(0xFF212121);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null || listener.onOptionMenuClick(position, menus.get(position))) {
                        dismiss();
                    }
                }
            });
            list.addView(row);
        }
    }

    /** 0 lays the items out in a row, 1 in a column. */
    public void setOrientation(int orientation) {
        list.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Always drops down below the anchor; the library's menu picks a side with room and points
        // an arrow at the anchor.
        showAsDropDown(anchor);
    }
}
