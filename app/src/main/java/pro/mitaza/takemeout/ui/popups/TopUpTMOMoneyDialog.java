/*
 * Shows a top-up dialog where the user picks a pack of TMO Money from a spinner and buys it
 * through in-app billing. onCreateView builds the shared dialog layout. bindClickListeners then
 * adds the spinner row, filled by createAdapter, and clearViews records the picked position.
 * Pressing the primary action turns that position into a TMOProduct and hands it to
 * productSelectListener, which is either the host context or this dialog. When it is this dialog,
 * BillingHelper runs the purchase and billingHandler passes the order id to startPurchase, which
 * posts the top-up to the backend. resetPurchase consumes the bought product and refreshes the
 * balance label given to newInstance.
 */
package pro.mitaza.takemeout.ui.popups;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.splunk.mint.Mint;

import java.lang.ref.WeakReference;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.model.TMOProduct;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.billing.BillingHandlerImpl;
import pro.mitaza.takemeout.common.utils.billing.BillingHelper;
import pro.mitaza.takemeout.common.utils.billing.OnTMOProductSelectListener;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class TopUpTMOMoneyDialog extends ThreeButtonDialog implements OnTMOProductSelectListener {
    /**
     * Last dialog built by newInstance; each call replaces it.
     */
    protected static TopUpTMOMoneyDialog instance;

    /**
     * Pack sizes and prices, filled by createAdapter. The spinner position indexes both arrays, so
     * they must keep the same length and order.
     */
    String[] amounts;
    String[] prices;

    /**
     * Starting text size, in pixels, from which createAdapter shrinks the spinner text until it
     * fits.
     */
    protected final int fontSize = 80;
    /**
     * Fraction of the dialog width that the spinner text and arrow are fitted into.
     */
    protected final double widthRatio6 = 0.8;
    private Spinner amountSpinner;
    private String selectedAmount;
    private String selectedPrice;

    /**
     * Billing callbacks used only when this dialog runs the purchase itself. Only a completed
     * purchase is acted on; the other events are ignored.
     */
    private BillingHandlerImpl billingHandler = new BillingHandlerImpl() {
        @Override
        public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
            // The store order id becomes the transaction id that startPurchase sends to the
            // backend.
            String transactionID = transactionDetails.purchaseInfo.purchaseData.orderId;
            startPurchase(transactionID, billingHelper);
        }

        @Override
        public void onPurchaseHistoryRestored() {

        }

        @Override
        public void onBillingError(int errorCode, Throwable throwable) {

        }

        @Override
        public void onBillingInitialized() {

        }
    };

    int selectedIndex;
    /**
     * Held weakly so the dialog does not keep the caller's balance label alive. resetPurchase
     * writes the new balance into it only if it still exists.
     */
    WeakReference<TextView> labelRef;
    BillingHelper billingHelper;
    /**
     * Receives the chosen product: the host context when it implements OnTMOProductSelectListener,
     * otherwise this dialog.
     */
    private OnTMOProductSelectListener productSelectListener;
    /**
     * Product last chosen in onPrimaryAction; resetPurchase consumes it by its product id.
     */
    TMOProduct selectedProduct;

    /**
     * Creates the dialog and remembers the label to refresh after a top-up.
     */
    public static TopUpTMOMoneyDialog newInstance(TextView button) {
        instance = new TopUpTMOMoneyDialog();
        instance.labelRef = new WeakReference<>(button);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that handles product selection also runs billing, so no BillingHelper is created
        // here. Otherwise the dialog wires billing to billingHandler and handles selection itself.
        if (context instanceof OnTMOProductSelectListener) {
            productSelectListener = (OnTMOProductSelectListener) context;

        } else {
            billingHelper = BillingHelper.getInstance(getActivity(), context, billingHandler);
            productSelectListener = this;
        }
    }

    @Override
    public void onProductSelected(TMOProduct product) {
        // Starts the store purchase only when billing is available. Otherwise a short toast is
        // shown and nothing is bought.
        if (billingHelper.isAvailable()) {
            billingHelper.purchase(product.getProductId());
        }
        else {
            Toast.makeText(getContext(), "In-app purchases are not enabled on this device", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //----------------------------------------------
        // Common parts of layout inflation
        //----------------------------------------------

        layoutType = 2;

        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        setTitleText(getResources().getString(R.string.popup_top_up_tmo_money_title));
        setSubtitleText(getResources().getString(R.string.popup_top_up_tmo_money_subtitle));
        setSubtitleVisible(true);
        setActionVisible(false);
        setBalanceVisible(false);

        setCaptionText(getResources().getString(R.string.popup_top_up_tmo_money_caption));

        applyTheme(UserProfileManager.getInstance().getUserType());
        applyFonts();

        setCaptionSize(16);
        fitSubtitleText(14);
        fitSubtitleWidth();
        applyColors();
        // bindClickListeners must run before clearViews, because clearViews attaches its listener
        // to the spinner that bindClickListeners creates.
        bindClickListeners();
        clearViews();

        getCaptionText().setInputType(InputType.TYPE_CLASS_TEXT);
        getSubtitleText().setSingleLine(true);

        // measure(0, 0) measures with no size limit. The width is then set 2% above that natural
        // width so the caption is not clipped.
        getCaptionText().measure(0, 0);
        getCaptionText().getLayoutParams().width = (int) (getCaptionText().getMeasuredWidth() * (1.02));

        getRightLayout().measure(0, 0);
        getRightLayout().getLayoutParams().width = (int) (getRightLayout().getMeasuredWidth() * (1.02));

        // Side margins are 5% of the subtitle's measured width; for example, 400 px gives 20 px on
        // each side.
        UtilityClass.setMargins(getSubtitleText(), (int) (getSubtitleText().getMeasuredWidth() * 0.05), 0, (int) (getSubtitleText().getMeasuredWidth() * 0.05), 0);

        getContentLayout().getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        BackendCalls call = new BackendCalls();

        call.trackScreen(getContext(), parentView, Constant.popupTopUpTmoMoney, 100);

        return parentView;
    }

    /**
     * Builds the row holding the top-up amount spinner.
     */
    protected void bindClickListeners() {

        setTableVisible(true);

        TableRow amountRow = new TableRow(getActivity());
        LinearLayout amountLayout = new LinearLayout(getActivity());
        amountSpinner = new Spinner(getActivity());
        amountSpinner.setGravity(Gravity.CENTER);
        amountSpinner.setBackgroundColor(Color.TRANSPARENT);

        // This width drives the table, row, spinner and drop-down widths below. 80% of it is the
        // space the item text is fitted into.
        int dialogWidth = measureBalanceWidth();

        // Tints the spinner background with the colour for the user's type.
        amountSpinner.getBackground()
                .setColorFilter(UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()), PorterDuff.Mode.SRC_ATOP);

        double ratio = widthRatio6;

        // With a 1000 px dialog width, the adapter fits its text into 800 px.
        MySpinnerAdapter amountSpinnerAdapter = createAdapter((int) (dialogWidth * ratio));

        amountSpinner.setAdapter(amountSpinnerAdapter);

        LinearLayout.LayoutParams snp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        snp.gravity = Gravity.START;
        amountLayout.addView(amountSpinner, snp);
        amountLayout.setGravity(Gravity.START);

        getTableLayout().addView(amountRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getTableLayout().getLayoutParams().width = dialogWidth;

        amountRow.getLayoutParams().width = dialogWidth;
        amountSpinner.getLayoutParams().width = dialogWidth;

        setViewPadding(amountLayout, 10);
        amountSpinner.setDropDownWidth(dialogWidth);

        amountLayout.setBackgroundColor(Color.TRANSPARENT);
        amountRow.addView(amountLayout);

        amountLayout.setBackgroundColor(Color.WHITE);

        UtilityClass.setMargins(getTableLayout(), 0, spacing, 0, spacing);
        amountSpinner.setPadding(0, (int) ((double) spacing / 2d), 0, (int) ((double) spacing / 2d));
        amountRow.setPadding(0, (int) (spacing * 1.5), 0, spacing);
        getTableLayout().setPadding(0, 0, 0, 0);

        float scale = getResources().getDisplayMetrics().density;
        int paddingDp = 10;
        int paddingPixel = (int) (paddingDp * scale);

        // 10 dp converted to pixels, for example 30 px at density 3. This call replaces the table
        // margins set earlier from spacing.
        UtilityClass.setMargins(getTableLayout(), paddingPixel, paddingPixel, paddingPixel, 0);

        // A 5 px white stroke frames the table.
        GradientDrawable formLayoutBackground = new GradientDrawable();
        formLayoutBackground.setStroke(5, ContextCompat.getColor(getContext(), R.color.white));
        getTableLayout().setBackground(formLayoutBackground);
    }

    public void clearViews() {

        // Only the index is kept; the amount and price are looked up from it when the primary
        // action is pressed. Until a selection event arrives it stays 0, the first pack.
        amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedIndex = pos;
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    @Override
    protected void onPrimaryAction() {
        // Looks up the pack at the selected position. startPurchase later sends these same values,
        // so this must run before a purchase completes.
        selectedAmount = amounts[selectedIndex];
        selectedPrice = prices[selectedIndex];
        // Records the click with Mint as an exception message.
        Mint.logExceptionMessage("onClickTopUpTMOCredit", null, new Exception("onClickTopUpTMOCredit"));
        selectedProduct = TMOProduct.topUp(selectedPrice, selectedAmount);
        // Depending on onAttach, this either starts billing here or hands the product to the host.
        productSelectListener.onProductSelected(selectedProduct);
    }

    /**
     * Called with the store order id. Posts the price, amount, order id and GBP currency to the
     * backend, passing this dialog along with the request.
     */
    public void startPurchase(String transactionID, BillingHelper billingHelper) {
        this.billingHelper = billingHelper;
        BackendCalls call = new BackendCalls();
        call.topUpBalance(getActivity(), this, selectedPrice, selectedAmount, transactionID, "GBP");
    }

    /**
     * Consumes the purchased product so it can be bought again, then drops the helper and product
     * so a repeat call does not consume twice. The label refresh runs on every call.
     */
    public void resetPurchase() {
        if (billingHelper != null && selectedProduct != null) {
            billingHelper.consumePurchase(selectedProduct.getProductId());
            billingHelper = null;
            selectedProduct = null;
        }
        if (labelRef.get() != null) {
            labelRef.get().setText(buildBalanceText());
        }
    }

    public MySpinnerAdapter createAdapter(final int dialogSize) {

        // The separator from DatabaseConstantVariable splits both built-in lists.
        String separator = DatabaseConstantVariable.getInstance().getWorkflowMessageSeparator();

        // Pack sizes, paired by position with the prices on the next line; each list must have one
        // entry per pack.
        String amountsString = "4#50#120#250#700#1500";
        String pricesString = "0.50#4.99#9.99#19.99#49.99#99.99";
        amounts = amountsString.split(separator);
        prices = pricesString.split(separator);

        String[] amountStrings = new String[amounts.length];

        for (int i = 0; i < amounts.length; i++) {
            // Each spinner label combines one amount with its price through a format string.
            amountStrings[i] = String.format(getResources().getString(R.string.popup_top_up_tmo_credit_format), amounts[i], prices[i]);
        }

        Typeface dimensionTypeFace = Typeface.createFromAsset(getResources().getAssets(), getActivity().getString(R.string.font_roboto_regular));
        // The widest label, measured at fontSize, sets one text size for every item, so all rows
        // share the size at which the longest label fits within dialogSize.
        String text = UtilityClass.findWidestLine(amountStrings, fontSize, dimensionTypeFace);
        int size = UtilityClass.fitTextSizeWithPaint(text, dialogSize, fontSize, dimensionTypeFace);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_small_arrow_down);
        Bitmap arrowIcon = icon;
        // The arrow is scaled to 10% of dialogSize wide, keeping its proportions, and shaded from
        // the text colour to the secondary colour of the user's type. For example, dialogSize 800
        // and a 20x10 icon give 80x40.
        arrowIcon = UtilityClass.applyGradientToBitmap(arrowIcon, (int) (dialogSize * 0.1), (int) (arrowIcon.getHeight() * 1.0 / arrowIcon.getWidth() * 1.0 * (int) (dialogSize * 0.1)), UtilityClass.getUserTypeTextColor(UserProfileManager.getInstance().getUserType(), getContext()), UtilityClass.getUserTypeSecondaryColor(UserProfileManager.getInstance().getUserType(), getContext()));

        MySpinnerAdapter dataAdapter = new MySpinnerAdapter(getContext(), R.layout.my_spinner_item, amountStrings, dimensionTypeFace, size);
        // Drop-down rows use the platform's simple item layout, which MySpinnerAdapter then
        // restyles.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        dataAdapter.setTrailingDrawable(new BitmapDrawable(getResources(), arrowIcon));

        return dataAdapter;
    }

    /**
     * Applies one typeface and one pixel text size to both the closed spinner and its drop-down
     * rows.
     */
    private static class MySpinnerAdapter extends ArrayAdapter<String> {

        Typeface typeface;
        int textSize;
        private Drawable trailingDrawable;

        private MySpinnerAdapter(Context context, int resource, String[] objects, Typeface typeface, int textSize) {
            super(context, resource, objects);
            this.typeface = typeface;
            this.textSize = textSize;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner shows centred white text with the arrow on its right.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            view.setIncludeFontPadding(false);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, trailingDrawable, null);
            return view;
        }

        public void setTrailingDrawable(Drawable trailingDrawable) {
            this.trailingDrawable = trailingDrawable;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Drop-down rows take the colour of the user's type as background and show no arrow.
            view.setBackgroundColor(UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()));
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            return view;
        }
    }


    @Override
    public void dismiss() {
        // After the base dismiss, detaches the adapter and drops views, data, billing and listener
        // references, so the dialog holds nothing from this session.
        super.dismiss();


        if (amountSpinner != null) {
            amountSpinner.setAdapter(null);
        }

        amountSpinner = null;
        amounts = null;
        prices = null;
        labelRef = null;
        billingHelper = null;
        selectedProduct = null;
        productSelectListener = null;
    }
}
