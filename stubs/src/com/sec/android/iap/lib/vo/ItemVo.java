/*
 * Stand-in for the Samsung IAP helper library's item on sale: its id and price.
 */
package com.sec.android.iap.lib.vo;

public class ItemVo {

    private final String itemId;

    private final Double itemPrice;

    private final String currencyUnit;

    public ItemVo(String itemId, Double itemPrice, String currencyUnit) {
        this.itemId = itemId;
        this.itemPrice = itemPrice;
        this.currencyUnit = currencyUnit;
    }

    public String getItemId() {
        return itemId;
    }

    public Double getItemPrice() {
        return itemPrice;
    }

    public String getCurrencyUnit() {
        return currencyUnit;
    }
}
