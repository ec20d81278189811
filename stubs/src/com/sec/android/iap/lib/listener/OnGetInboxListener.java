/*
 * Stand-in for the Samsung IAP helper library's listener for the purchased-items (inbox) list.
 */
package com.sec.android.iap.lib.listener;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;

import java.util.ArrayList;

public interface OnGetInboxListener {

    void onGetItemInbox(ErrorVo error, ArrayList<InboxVo> inboxList);
}
