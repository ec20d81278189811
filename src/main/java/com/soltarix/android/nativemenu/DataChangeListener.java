/*
 * Callback for menu data changes; finished is false for intermediate stages and true for the last
 * call of a load.
 */
package com.soltarix.android.nativemenu;

public interface DataChangeListener {
    void notifyDataChange(boolean finished);
}
