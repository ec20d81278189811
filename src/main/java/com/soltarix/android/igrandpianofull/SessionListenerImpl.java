/*
 * Store listener that AppLifecycleController registers while an activity is attached. Every store
 * callback copies the current item ids into UrlUtils. An item change also finishes the current
 * menu activity, or refreshes the native menu when that does not apply.
 */
package com.soltarix.android.igrandpianofull;

import com.soltarix.android.billing.ProductItem;
import com.soltarix.android.billing.StoreListener;
import com.soltarix.android.billing.StoreManager;
import com.soltarix.android.nativemenu.NativeMenu;
import com.soltarix.android.nativemenu.structure.IKMenuActivity;
import com.soltarix.android.utils.UrlUtils;

final class SessionListenerImpl implements StoreListener {

    private AppLifecycleController controller;

    SessionListenerImpl(AppLifecycleController controller) {
        this.controller = controller;
    }

    private void updateSessionId() {
        UrlUtils.setLastLink(StoreManager.getInstance(controller.getContext()).getItemIds());
    }

    @Override
    public final void onAvailableChanged() {
        updateSessionId();
    }

    @Override
    public final void onItemChanged(ProductItem item) {

        updateSessionId();

        // Only a non-null item with an IKMenuActivity in front closes that activity; a null item,
        // no activity or another activity type refreshes the menu.
        if ( item != null && controller.getActivity() != null && controller.getActivity() instanceof IKMenuActivity ) {
            controller.getActivity().finish();
        } else {
            // fallback, force menu reregistration
            NativeMenu.getApi().refresh();
        }

    }

    @Override
    public final void onInventoryChanged() {
        updateSessionId();
    }
}
