/*
 * Stand-in for the Samsung IAP helper library's purchased item (an entry of the inbox): an item
 * with its display name.
 */
package com.sec.android.iap.lib.vo;

public class InboxVo extends ItemVo {

    private final String itemName;

    public InboxVo(String itemId, String itemName, Double itemPrice, String currencyUnit) {
        super(itemId, itemPrice, currencyUnit);
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }
}
