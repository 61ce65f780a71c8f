/*
 * Gives BillingProcessor.IBillingHandler empty bodies for all four callbacks, so a subclass
 * overrides only the events it needs and BillingHelper forwards each callback to it.
 */
package pro.mitaza.takemeout.common.utils.billing;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public abstract class BillingHandlerImpl implements BillingProcessor.IBillingHandler {

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingInitialized() {

    }

}
