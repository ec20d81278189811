/*
 * Stand-in for the Samsung IAP helper library (SamsungIapHelper); Samsung's in-app purchase
 * service is not rebuilt here. It answers unpaid in every IAP mode, asynchronously on the main
 * looper as the real helper does: the inbox lists nothing purchased, the item list is empty (no
 * prices), and a payment ends cancelled (error code 1). Only a test's own call to setOwned makes
 * the account own item ids: then the inbox lists them and a payment for one goes through.
 */
package com.sec.android.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnGetItemListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.ItemVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class SamsungIapHelper {

    public static final int IAP_ERROR_NONE = 0;

    public static final int IAP_PAYMENT_IS_CANCELED = 1;

    private static SamsungIapHelper instance = null;

    /** Item ids the account owns; only setOwned (a test's call) puts any here. */
    private static final Set<String> owned = new LinkedHashSet<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SamsungIapHelper() {
    }

    /** The mode (0 commercial, 1 test success, -1 test fail) changes nothing: all answer unpaid. */
    public static synchronized SamsungIapHelper getInstance(Context context, int mode) {
        if (instance == null) {
            instance = new SamsungIapHelper();
        }
        return instance;
    }

    /** Test hook: the account owns exactly these item ids from now on (no argument: none). */
    public static void setOwned(String... itemIds) {
        synchronized (owned) {
            owned.clear();
            owned.addAll(Arrays.asList(itemIds));
        }
    }

    /** The owned items numbered start..end (from 1); the stand-in keeps no purchase dates. */
    public void getItemInboxList(String itemGroupId, int start, int end, String startDate, String endDate, final OnGetInboxListener listener) {
        final ArrayList<InboxVo> inbox = new ArrayList<InboxVo>();
        synchronized (owned) {
            int index = 0;
            for (String itemId : owned) {
                index++;
                if (index >= start && index <= end) {
                    inbox.add(new InboxVo(itemId, itemId, 0.0, ""));
                }
            }
        }
        handler.post(new Runnable() {
            public void run() {
                listener.onGetItemInbox(new ErrorVo(IAP_ERROR_NONE, ""), inbox);
            }
        });
    }

    /** The stand-in has no catalog of items on sale, so the list is empty. */
    public void getItemList(String itemGroupId, int start, int end, String itemType, int mode, final OnGetItemListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onGetItem(new ErrorVo(IAP_ERROR_NONE, ""), new ArrayList<ItemVo>());
            }
        });
    }

    /** A payment goes through only for an owned item id; any other ends cancelled. */
    public void startPayment(String itemGroupId, final String itemId, boolean showSuccessDialog, final OnPaymentListener listener) {
        final boolean paid;
        synchronized (owned) {
            paid = owned.contains(itemId);
        }
        handler.post(new Runnable() {
            public void run() {
                if (paid) {
                    listener.onPayment(new ErrorVo(IAP_ERROR_NONE, ""), new PurchaseVo(itemId));
                } else {
                    listener.onPayment(new ErrorVo(IAP_PAYMENT_IS_CANCELED, "Payment canceled"), null);
                }
            }
        });
    }
}
