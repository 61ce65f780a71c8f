/* Stand-in for anjlab in-app billing's BillingProcessor (outside service: the Play billing service). */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * A billing service where nobody pays: nothing is owned and every purchase ends in
 * onBillingError with the user-cancelled code. Only a test's own markPurchased call records a
 * product as bought; it is then owned, and buying it completes with onProductPurchased. Handler
 * callbacks come on the main thread, none after release.
 */
public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** The error code of a purchase that was not paid for. */
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** Products bought, by product id, for this device's account. */
    private static final Map<String, TransactionDetails> purchased = new HashMap<>();

    private final IBillingHandler eventHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean released = false;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.eventHandler = handler;
        post(new Runnable() {
            @Override
            public void run() {
                eventHandler.onBillingInitialized();
            }
        });
    }

    /**
     * For tests only: records productId as bought with orderId.
     */
    public static synchronized void markPurchased(String productId, String orderId) {
        PurchaseData data = new PurchaseData();
        data.productId = productId;
        data.orderId = orderId;
        purchased.put(productId, new TransactionDetails(new PurchaseInfo(data)));
    }

    /**
     * The store's record a backend checks a payment against: the order id productId was bought
     * under, or null when it is not owned.
     */
    public static synchronized String orderOf(String productId) {
        TransactionDetails details = purchased.get(productId);
        return details == null ? null : details.purchaseInfo.purchaseData.orderId;
    }

    /**
     * For tests only: forgets every purchase.
     */
    public static synchronized void clearPurchases() {
        purchased.clear();
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    public void release() {
        released = true;
    }

    public boolean purchase(Activity activity, final String productId) {
        final TransactionDetails details = getPurchaseTransactionDetails(productId);
        post(new Runnable() {
            @Override
            public void run() {
                if (details != null) {
                    eventHandler.onProductPurchased(productId, details);
                } else {
                    eventHandler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
                }
            }
        });
        return true;
    }

    /**
     * A consumed product is no longer owned. False when it was not owned.
     */
    public boolean consumePurchase(String productId) {
        synchronized (BillingProcessor.class) {
            return purchased.remove(productId) != null;
        }
    }

    public boolean loadOwnedPurchasesFromGoogle() {
        return true;
    }

    /**
     * Null when productId is not owned.
     */
    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        synchronized (BillingProcessor.class) {
            return purchased.get(productId);
        }
    }

    /**
     * Purchases here don't go through an activity, so no result is this processor's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void post(final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && eventHandler != null) {
                    callback.run();
                }
            }
        });
    }
}
