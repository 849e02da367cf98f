/*
 * A mutable holder of a tab's view id, its title string resource and its icon drawable resource,
 * which TabBallRegistry turns into a button.
 */
package com.torvizo.wkcast.maintab;

public class TabItem {
    public int id;
    public int titleRes;
    public int iconRes;

    public TabItem(int id, int titleRes, int iconRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }
}
