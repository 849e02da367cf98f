/*
 * Stand-in for me.kareluo.ui.OptionMenuView (kareluo's OptionMenuView library, not served): only
 * its click listener, which PopupMenuView reports to.
 */
package me.kareluo.ui;

public class OptionMenuView {

    public interface OnOptionMenuClickListener {
        /** True when the click is handled, which closes the menu. */
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }
}
