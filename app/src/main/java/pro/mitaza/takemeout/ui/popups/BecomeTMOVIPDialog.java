/*
 * A VIP offer popup built on ThreeButtonDialog. It shows the real-money price, the TMO cost and a
 * seven-row table of product names, icons and values. In onAttach, the popup picks its purchase
 * listener: the host activity if it implements OnTMOProductSelectListener, otherwise itself with a
 * BillingHelper. clearViews chooses the one-month product and hands it to that listener;
 * onProductSelected launches billing, and billingHandler's purchase callback calls
 * startVipPurchase. That call registers purchaseReceiver and asks the backend to grant VIP, and
 * the receiver then consumes the purchase. The nested confirmation dialog pays with the TMO
 * balance instead, or opens OutOfCreditsDialog.
 */
package pro.mitaza.takemeout.ui.popups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.anjlab.android.iab.v3.TransactionDetails;

import java.text.DecimalFormat;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.model.TMOProduct;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.TMOBalanceManager;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.billing.BillingHandlerImpl;
import pro.mitaza.takemeout.common.utils.billing.BillingHelper;
import pro.mitaza.takemeout.common.utils.billing.OnTMOProductSelectListener;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class BecomeTMOVIPDialog extends ThreeButtonDialog implements OnTMOProductSelectListener {

    /**
     * A static field, overwritten by each bindClickListeners call.
     */
    protected static BecomeTMOVIPDialog instance;
    private OnTMOProductSelectListener selectListener;
    /**
     * Fraction of the left layout's measured width that the widest product name must fit into.
     */
    protected final double widthRatio2 = 0.8;

    protected final int textLimit = 100;
    BecomeVIPWithTMOConfirmation confirmationDialog;
    protected String[] productNames;
    /**
     * The icon size is the option title height times this, for example 20 px gives 50 px.
     */
    protected final double scaleFactor2 = 2.5;
    int[] productIcons;
    BillingHelper billingHelper;

    /**
     * Only the purchase callback does anything; the error, initialization and history callbacks
     * are empty.
     */
    private BillingHandlerImpl billingHandler = new BillingHandlerImpl() {
        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
            // Takes the product id from the purchase data rather than from the productId argument,
            // and passes along the current billingHelper field.
            startVipPurchase(details.purchaseInfo.purchaseData.productId, billingHelper);
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {

        }

        @Override
        public void onBillingInitialized() {

        }

        @Override
        public void onPurchaseHistoryRestored() {

        }
    };

    /**
     * Unregisters itself first, tolerating the IllegalArgumentException thrown when it is not
     * registered. It consumes the purchase only while both the helper and the product are set,
     * then clears both, so a repeated broadcast does nothing.
     */
    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (billingHelper != null && selectedProduct != null) {
                billingHelper.consumePurchase(selectedProduct.getProductId());
                billingHelper = null;
                selectedProduct = null;
            }
        }
    };

    private TMOProduct selectedProduct;

    public BecomeTMOVIPDialog() {
    }

    public static BecomeTMOVIPDialog bindClickListeners() {
        instance = new BecomeTMOVIPDialog();
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A BillingHelper is created only when this dialog acts as its own listener.
        if (context instanceof OnTMOProductSelectListener) {
            selectListener = (OnTMOProductSelectListener) context;
        } else {
            billingHelper = BillingHelper.getInstance(getActivity(), getContext(), billingHandler);
            selectListener = this;
        }
    }

    @Override
    public void onProductSelected(TMOProduct product) {
        // If billing is unavailable, the user gets a toast and no purchase is attempted.
        if (billingHelper.isAvailable()) {
            billingHelper.purchase(product.getProductId());
        } else {
            Toast.makeText(getActivity(), "In-app purchases are not enabled on this device", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView runs; the confirmation dialog below uses 2 the same way.
        layoutType = 1;
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The "#.00" pattern always gives two decimals and drops a zero integer part, so 12.3
        // becomes "12.30" and 0.5 becomes ".50".
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String captionString = String.format(getResources().getString(R.string.popup_become_vip_with_tmo_caption),
                (decimalFormat.format(DatabaseConstantVariable.getInstance().getVipRealCost())));
        // The TMO cost is truncated to an int, so 150.7 shows as 150.
        String primaryString = String.format(getResources().getString(R.string.popup_become_vip_with_tmo_primary),
                ((int) DatabaseConstantVariable.getInstance().getVipTmoCost()));
        setTitleText(getResources().getString(R.string.popup_become_vip_with_tmo_title));
        setSubtitleVisible(false);
        setBalanceVisible(false);
        setActionVisible(false);
        setLeftVisible(true);
        setCaptionText(captionString);
        setPrimaryText(primaryString);
        setBottomVisible(true);
        setFooterVisible(true, true);

        applyTheme(UserProfileManager.getInstance().getUserType());

        productNames = new String[]{getResources().getString(R.string.popup_become_vip_with_tmo_name1),
                getResources().getString(R.string.popup_become_vip_with_tmo_name2),
                getResources().getString(R.string.popup_become_vip_with_tmo_name3),
                getResources().getString(R.string.popup_become_vip_with_tmo_name4),
                getResources().getString(R.string.popup_become_vip_with_tmo_name5),
                getResources().getString(R.string.popup_become_vip_with_tmo_name6),
                getResources().getString(R.string.popup_become_vip_with_tmo_name7)};


        // Parallel to productNames and productValues, index by index. Rows 1 and 6 pass 0 for the
        // icon, and only rows 1 and 6 pass a non-zero value: the offered TMO and the daily invite
        // limit.
        productIcons = new int[]{R.drawable.ic_vip_1, 0, R.drawable.ic_active_16px, R.drawable.ic_offer_16px,
                R.drawable.ic_card_16px, R.drawable.ic_calendar_16px, 0};

        int[] productValues = new int[]{0, (int) DatabaseConstantVariable.getInstance().getVipTmoOffered(), 0, 0, 0,
                0, DatabaseConstantVariable.getInstance().getInviteOtherUserLimitByDayVip()};

        final Typeface fontUseLight = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_use_light));

        // The widest name sets the text size for every row, so all rows share one size.
        String widestProductName = UtilityClass.findWidestLine(productNames, textLimit, fontUseLight);

        getLeftLayout().measure(0, 0);
        // Example: a left layout 400 px wide gives the widest name (int)(0.8 * 400) = 320 px to
        // fit into. If the sample line at that size is 20 px tall, icons get at least 50 px.
        int sizeInPixels = (UtilityClass.fitTextSizeWithPaint(widestProductName, (int) (widthRatio2 * getLeftLayout().getMeasuredWidth()), textLimit, fontUseLight));
        int optionTitleSize = (int) UtilityClass.measureTextBlockHeight("RANDOM", sizeInPixels, fontUseLight);
        int minimumIconSize = (int) (optionTitleSize * scaleFactor2);

        // Set before buildTable, applyFonts and applyColors run.
        darkTheme = true;
        buildTable(productIcons, productValues, productNames, fontUseLight, sizeInPixels, minimumIconSize, optionTitleSize, 0);
        applyFonts();
        applyColors();

        getBottomLayout().setBackgroundResource(UtilityClass.getUserTypeMarkerDrawable(UserProfileManager.getInstance().getUserType()));
        getPrimaryText().setTextColor(Color.WHITE);
        // The image key prefix is built from the user type number, for example type 2 gives
        // "VIP_2_".
        loadButtonImages(minimumIconSize, productIcons, "VIP_" + UserProfileManager.getInstance().getUserType().getUserTypeInt() + "_", UserProfileManager.getInstance().getUserType());

        setCaptionSize(14);
        setPrimarySize(14);

        // Measured again because the table and texts have changed both layouts' natural sizes.
        getLeftLayout().measure(0, 0);
        getBottomLayout().measure(0, 0);

        // Both layouts get the same width, slightly wider than the wider of them
        getLeftLayout().getLayoutParams().width = (int) (Math.max(getLeftLayout().getMeasuredWidth(), getBottomLayout().getMeasuredWidth()) * 1.02);
        // Example: measured widths of 300 px and 320 px set both layouts to (int)(320 * 1.02) =
        // 326 px.
        getBottomLayout().getLayoutParams().width = (int) (Math.max(getLeftLayout().getMeasuredWidth(), getBottomLayout().getMeasuredWidth()) * 1.02);
        fitTitleText(18);
        fitTitleWidth();

        new BackendCalls().trackScreen(getContext(), rootView, Constant.popupBecomeTmoVip, 100);
        return rootView;
    }

    @Override
    protected void onPrimaryAction() {
        // Both the primary button and the animated close go through a backend VIP status check,
        // differing only in the boolean passed: true here and false below.
        new BackendCalls().checkVipStatus(getActivity(), this, true);
    }

    @Override
    protected void dismissWithAnimation() {
        new BackendCalls().checkVipStatus(getActivity(), this, false);
    }

    public void clearViews() {
        // Always selects the one-month product, then calls whichever listener onAttach chose.
        selectedProduct = TMOProduct.vipOneMonth();
        selectListener.onProductSelected(selectedProduct);
    }

    public void showConfirmation() {
        // Opens a new confirmation only when none exists, or the existing one is not flagged as
        // shown, or has no dialog, or its dialog is not showing. This popup is dismissed first.
        if (confirmationDialog == null || !confirmationDialog.isShown || confirmationDialog.getDialog() == null || !confirmationDialog.getDialog().isShowing()) {
            dismiss();
            confirmationDialog = BecomeVIPWithTMOConfirmation.bindClickListeners();
            confirmationDialog.show(getFragmentManager(), BecomeVIPWithTMOConfirmation.class.getName());
        }
    }

    public void startVipPurchase(String productId, BillingHelper billingHelper) {
        // Stored so that purchaseReceiver can later consume the purchase through it.
        this.billingHelper = billingHelper;
        UtilityClass.registerLocalReceiver(getActivity(), purchaseReceiver, "/set_VIP_membership");
        // The currency is passed as the literal "GBP".
        new BackendCalls().becomeVip(getActivity(), this, productId, "GBP");
    }

    @Override
    public void dismiss() {
        // After the superclass dismiss, the references are cleared, so clearViews and
        // onProductSelected cannot be used on this instance afterwards.
        super.dismiss();
        productNames = null;
        confirmationDialog = null;
        selectListener = null;
        selectedProduct = null;
        billingHelper = null;
        productIcons = null;
    }

    /**
     * Confirmation for paying with TMO balance. It uses layoutType 2, shows the balance and
     * subtitle, and is locked before fonts and colors are applied.
     */
    public static class BecomeVIPWithTMOConfirmation extends ThreeButtonDialog {

        private static BecomeVIPWithTMOConfirmation instance;
        OutOfCreditsDialog outOfCreditsDialog;

        public static BecomeVIPWithTMOConfirmation bindClickListeners() {
            instance = new BecomeVIPWithTMOConfirmation();
            return instance;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            layoutType = 2;
            View rootView = super.onCreateView(inflater, container, savedInstanceState);
            applyTheme(UserProfileManager.getInstance().getUserType());

            setTitleText(getResources().getString(R.string.popup_become_vip_with_tmo_dialog_confirm_title));
            setCaptionText(getResources().getString(R.string.popup_become_vip_with_tmo_dialog_confirm_caption));
            setSubtitleText(String.format(getResources().getString(R.string.popup_become_vip_with_tmo_dialog_confirm_subtitle),
                    ((int) DatabaseConstantVariable.getInstance().getVipTmoCost())));
            setBalanceVisible(true);
            setActionVisible(false);
            setSubtitleVisible(true);

            lockDialog();
            applyFonts();
            applyColors();

            fitTitleText(24);
            fitSubtitleText(18);
            setCaptionSize(18);
            setPrimarySize(16);

            return rootView;
        }

        @Override
        protected void onPrimaryAction() {
            // With enough balance, the backend is asked to grant VIP with product "0" and currency
            // "TMO". Otherwise an out-of-credits popup is shown with the VIP cost and the balance
            // text, guarded by the same duplicate check as showConfirmation.
            if (TMOBalanceManager.getInstance().hasBalanceForDeluxe()) {
                new BackendCalls().becomeVip(getActivity(), this, "0", "TMO");
            } else {
                if (outOfCreditsDialog == null || !outOfCreditsDialog.isShown || outOfCreditsDialog.getDialog() == null
                        || !outOfCreditsDialog.getDialog().isShowing()) {
                    outOfCreditsDialog = OutOfCreditsDialog.newInstance((int) DatabaseConstantVariable.getInstance().getVipTmoCost(), getBalanceText());
                    outOfCreditsDialog.show(getFragmentManager(), OutOfCreditsDialog.class.getName());
                }
            }
        }
    }
}
