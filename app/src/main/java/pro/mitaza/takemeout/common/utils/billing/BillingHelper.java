/*
 * Keeps one shared BillingProcessor behind a static singleton and relays its callbacks to
 * whichever BillingHandlerImpl was passed last. The first getInstance call with arguments builds
 * the processor and loads owned purchases. Later calls keep the processor and only swap the
 * handler and activity. The activity is held weakly, so purchase does nothing and isAvailable
 * returns false once it is gone. After destroy, init or handleActivityResult builds a fresh
 * processor.
 */
package pro.mitaza.takemeout.common.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.lang.ref.WeakReference;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;

public class BillingHelper implements BillingProcessor.IBillingHandler {

    private BillingProcessor billingProcessor;
    private WeakReference<Activity> activityRef;

    private BillingHandlerImpl handler;
    private static BillingHelper instance = null;

    /**
     * Clears the processor and handler but keeps the singleton and activity, so getInstance with
     * arguments must run again before purchase, consumePurchase or loadPurchases.
     */
    public void destroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        billingProcessor = null;
        handler = null;

    }

    /**
     * Only the first call loads owned purchases; a later call reuses the processor unless destroy
     * cleared it, and always replaces the handler and activity.
     */
    public static BillingHelper getInstance(Activity activity,Context context, BillingHandlerImpl handler) {
        if (instance == null) {
            instance = new BillingHelper(activity,context, handler);
        } else {
            instance.init(activity,context,handler);
        }
        return instance;
    }

    /**
     * The helper as the last getInstance left it, handler and activity unchanged; null before the
     * first.
     */
    public static BillingHelper getInstance() {
        return instance;
    }

    private BillingHelper(Activity activity,Context context, BillingHandlerImpl handler) {
        init(activity,context, handler);
        loadPurchases();
    }

    private void init(Activity activity,Context context, BillingHandlerImpl handler) {
        if (billingProcessor == null) {
            // Built only while the field is null, with this helper as listener so callbacks reach
            // the current handler; its second argument is read from a string resource.
            billingProcessor = new BillingProcessor(context, context.getString(R.string.solki), this);
        }
        this.handler = handler;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        handler.onProductPurchased(productId, details);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        if (handler != null){
            handler.onPurchaseHistoryRestored();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        if (handler != null){
            handler.onBillingError(errorCode, error);
        }
    }

    @Override
    public void onBillingInitialized() {
        if (handler != null){
            handler.onBillingInitialized();
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        if (billingProcessor == null) {
            // A result can arrive after destroy, so the processor is rebuilt from the context held
            // by UserProfileManager before the result is passed on.
            billingProcessor = new BillingProcessor(UserProfileManager.getInstance().getContext(), UserProfileManager.getInstance().getContext().getString(R.string.solki), this);
        }
        if (billingProcessor != null){
            billingProcessor.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Unlike destroy, keeps the field set, so init will not rebuild the processor afterwards.
     */
    public void release() {
        if (billingProcessor != null){
            billingProcessor.release();
        }
    }

    public void purchase(String productID) {
        if (activityRef != null && activityRef.get() != null) {
            billingProcessor.purchase(activityRef.get(), productID);
        }
    }

    public boolean isAvailable() {
        if (activityRef != null){
            if (activityRef.get() != null){
                return BillingProcessor.isIabServiceAvailable(activityRef.get());
            }else{
                return false;
            }
        }else{
            return false;
        }

    }

    public void consumePurchase(String productID){
        billingProcessor.consumePurchase(productID);
    }

    public void loadPurchases(){
        billingProcessor.loadOwnedPurchasesFromGoogle();
    }

}
