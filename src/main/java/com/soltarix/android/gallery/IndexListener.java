/*
 * Receives the 0-based position of each page the gallery pager selects.
 */
package com.soltarix.android.gallery;

public interface IndexListener {
    void updateIndex(int index);
}
