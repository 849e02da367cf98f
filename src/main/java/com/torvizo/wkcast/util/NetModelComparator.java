/*
 * Orders NetModel items by getOrder(): ascending by default, descending when built with
 * sortDescending, and ascending for any other mode value.
 */
package com.torvizo.wkcast.util;

import com.torvizo.wkcast.net.NetModel;

import java.util.Comparator;

public class NetModelComparator implements Comparator<NetModel> {

    private int sortMode = sortAscending;
    public static final int sortAscending = 0;
    public static final int sortDescending = 1;

    public NetModelComparator() {
        this.sortMode = sortAscending;
    }

    public NetModelComparator(int mode) {
        this.sortMode = mode;
    }

    @Override
    public int compare(NetModel lhs, NetModel rhs) {
        if (sortMode == sortAscending) {
            // Subtraction gives compare its sign; for example, orders 3 and 5 give 3 - 5 = -2, so
            // the order-3 model sorts first.
            return lhs.getOrder() - rhs.getOrder();
        } else if (sortMode == sortDescending) {
            return rhs.getOrder() - lhs.getOrder();
        } else {
            return lhs.getOrder() - rhs.getOrder();
        }
    }
}
