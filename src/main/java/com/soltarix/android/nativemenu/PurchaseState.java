package com.soltarix.android.nativemenu;

public final class PurchaseState {
    public String title;
    public boolean purchased;
    public boolean refunded;

    public PurchaseState() {
        super();
    }
}
