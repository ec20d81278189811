/*
 * Fans store events out to every listener registered in StoreManager whose weak reference still
 * resolves. The restored flag and the item lists are accepted but never forwarded, so listeners
 * get only the changed item or a bare signal to query the store again.
 */
package com.soltarix.android.billing;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StoreEventDispatcher {

	/**
	 * Reads the manager's listener list directly. That list is null until the manager's
	 * constructor finishes, which the null checks below cover.
	 */
	final StoreManager manager;

	StoreEventDispatcher(StoreManager manager) {
		this.manager = manager;
	}

	/**
	 * Notify listeners that an item has changed
	 */
	public void notifyItemChanged(boolean restored, ProductItem item) {
		if (manager.listeners != null) {
			for (WeakReference<StoreListener> listenerRef : manager.listeners) {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onItemChanged(item);
				}
			}
		}
	}

	/**
	 * Notify listeners that inventory items have changed
	 */
	public void notifyInventoryChanged(boolean restored, ArrayList<ProductItem> purchasableItems) {
		if (manager.listeners != null) {
			for (WeakReference<StoreListener> listenerRef : manager.listeners) {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onInventoryChanged();
				}
			}
		}
	}

	/**
	 * Notify listeners that owned items have changed
	 */
	public void notifyAvailableChanged(boolean restored, ArrayList<ProductItem> ownedItems) {
		if (manager.listeners != null) {
			for (WeakReference<StoreListener> listenerRef : manager.listeners) {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onAvailableChanged();
				}
			}
		}
	}

}
