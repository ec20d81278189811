/*
 * Orders MenuItems ascending by their order field for getItemsForCategory; the loader passed in is
 * not stored, and ties compare equal.
 */
package com.soltarix.android.nativemenu;

import java.util.Comparator;

final class OrderComparator implements Comparator {
    OrderComparator(MenuLoader loader) {
        super();
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        MenuItem first = (MenuItem)lhs;
        MenuItem second = (MenuItem)rhs;
        return Integer.valueOf(first.order).compareTo(Integer.valueOf(second.order));
    }
}
