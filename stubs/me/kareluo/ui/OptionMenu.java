/*
 * Stand-in for me.kareluo.ui.OptionMenu (kareluo's OptionMenuView library, not served): one entry
 * of a popup menu, made from a MenuItem.
 */
package me.kareluo.ui;

import android.view.MenuItem;

public class OptionMenu {
    private final int id;
    private final CharSequence title;

    public OptionMenu(MenuItem item) {
        id = item.getItemId();
        title = item.getTitle();
    }

    public int getId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }
}
