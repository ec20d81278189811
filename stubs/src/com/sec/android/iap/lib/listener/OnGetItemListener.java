/*
 * Stand-in for the Samsung IAP helper library's listener for the list of items on sale.
 */
package com.sec.android.iap.lib.listener;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.ItemVo;

import java.util.ArrayList;

public interface OnGetItemListener {

    void onGetItem(ErrorVo error, ArrayList<ItemVo> itemList);
}
