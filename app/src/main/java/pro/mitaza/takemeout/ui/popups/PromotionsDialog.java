/*
 * Shows a promotion dialog where the user types a promo code, built on the inherited three-button
 * layout. onCreateView fills in the texts, hides the unused sections and sizes the title.
 * setupTopLayout then adds an input field, submit button, divider and message text to the buttons
 * layout, and bindClickListeners routes their taps to this dialog. Submitting, by button or by the
 * keyboard's send key, strips spaces and sends the code to the backend with this dialog as the
 * callback. The primary action opens the invite-friends dialog and closes this one after a delay;
 * dismissWithAnimation shows promoCode in a toast and copies it to the clipboard.
 */
package pro.mitaza.takemeout.ui.popups;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class PromotionsDialog extends PromotionsTopDialog {

    protected static PromotionsDialog instance;

    /**
     * Stores the new dialog in the shared static field and keeps the passed code in promoCode,
     * which dismissWithAnimation later shows and copies and dismiss sets back to null.
     */
    public static PromotionsDialog newInstance(String string){
        instance = new PromotionsDialog();
        instance.promoCode = string;
        return instance;
    }

    String promoCode;
    InviteFriendsDialog inviteDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle onSavedInstance){

        // Setup dialog view
        this.layoutType = 2;
        // layoutType is assigned first so the value is already in place while super.onCreateView
        // creates the view.
        View view = super.onCreateView(inflater, container, onSavedInstance);

        this.setTitleText(getString(R.string.dialog_promotion_title));
        this.setCaptionText(getString(R.string.dialog_promotion_message));
        // The promotion amount is cast to int before formatting, so any fraction is dropped: 5.9
        // is shown as 5.
        this.setInfoText(String.format(getString(R.string.dialog_promotion_message_3), (int)(DatabaseConstantVariable.getInstance().getPromotionAmount())));

        this.setBottomVisible(false);
        this.setBalanceVisible(false);
        this.setActionVisible(false);
        this.setSubtitleVisible(false);
        this.applyTheme(UserProfileManager.getInstance().getUserType());
        this.applyFonts();
        this.applyColors();
        this.fitTitleText(18);
        this.setCaptionSize(16);
        this.setInfoSize(10);
        this.fitTitleWidth();

        // Update width
        getLeftLayout().measure(0, 0);
        // measure(0, 0) measures with unspecified size, which gives the content's natural width;
        // the layout is then widened by 2%, so 300 px becomes 306 px.
        getLeftLayout().getLayoutParams().width = (int)(getLeftLayout().getMeasuredWidth() * 1.02);

        // Setup dialog top view
        this.setupTopLayout();
        this.bindClickListeners();

        // Start get request
        BackendCalls backend = new BackendCalls();
        backend.trackScreen(getContext(), view, Constant.PROMOTIONS_DIALOG, 100);

        return view;

    }

    /**
     * Creates the promo-code widgets in code and appends them to the buttons layout in this order:
     * input field, submit button, divider, message text. The title and left layout are measured
     * first because their sizes set the widgets' widths, heights and margins.
     */
    protected void setupTopLayout(){
        LinearLayout buttonsTopLayout = this.getButtonsLayout();
        buttonsTopLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        this.getTitleText().measure(0, 0);
        this.getLeftLayout().measure(0, 0);

        int key_width = this.getTitleText().getMeasuredWidth();
        int key_height = this.getTitleText().getMeasuredHeight();
        int key_margin = this.getLeftLayout().getMeasuredWidth();
        // Half the title height, used as the top and bottom margin of the input field: a 40 px
        // title gives 20 px above and below the field, while the divider gets the full 40 px.
        int key_widthQuarter = key_height / 2;

        this.inputField = new EditText(this.getActivity());
        this.inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        this.inputField.setBackgroundColor(Color.WHITE);
        this.inputField.setBackgroundResource(R.drawable.white_drawable);
        this.inputField.setHint(this.getResources().getString(R.string.form_enter_promo_code));
        buttonsTopLayout.addView(this.inputField);
        // Layout params exist only after addView, so widths are set after adding; the field and
        // the button both take the left layout's measured width, and the button also takes its
        // height.
        this.inputField.getLayoutParams().width = key_margin;

        this.submitButton = new Button(this.getContext());
        this.submitButton.setBackgroundResource(
                getThemeDrawable(UserProfileManager.getInstance().getUserType()));
        this.submitButton.setText(R.string.dialog_button_submit);
        Typeface face=Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_regular));
        // The button text uses the caption's current text size; the message text below uses 90% of
        // the title size.
        UtilityClass.applyFontToTextView(this.submitButton, face, (int)this.getCaptionText().getTextSize());
        buttonsTopLayout.addView(this.submitButton);
        this.submitButton.getLayoutParams().width = key_margin;
        this.submitButton.getLayoutParams().height = this.getLeftLayout().getMeasuredHeight();
        this.submitButton.setPadding(0, 0, 0, 0);

        this.divider = new View(this.getContext());
        this.divider.setBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.title_buttons_layout));
        buttonsTopLayout.addView(this.divider);
        this.divider.getLayoutParams().width = key_width;
        this.divider.getLayoutParams().height =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f,
                        this.getResources().getDisplayMetrics());

        this.messageText = new TextView(this.getContext());
        this.messageText.setText(this.getString(R.string.dialog_promotion_success_3));
        this.messageText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        this.messageText.setTextColor(ContextCompat.getColor(
                this.getContext(), R.color.date_text_dialog));
        this.messageText.setGravity(17);
        this.messageText.setPadding(0, 0, 0, 0);
        this.messageText.setIncludeFontPadding(false);
        Typeface face1=Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_regular));
        UtilityClass.applyFontToTextView(this.messageText, face1, (int) (this.getTitleText().getTextSize() * 0.9));
        buttonsTopLayout.addView(this.messageText);

        Typeface face2 = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_thin));
        this.inputField.setTypeface(face2);
        this.inputField.setTextColor(ContextCompat.getColor(getContext(), R.color.date_text_dialog));
        this.inputField.setHintTextColor(ContextCompat.getColor(getContext(), R.color.date_text_dialog_unselected));
        this.inputField.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The keyboard's send key takes the same path as tapping submit; returning true consumes
        // the action, and any other action is left to default handling.
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onOtherClick(submitButton);
                    return true;
                }

                return false;
            }
        });

        // Holds densityDpi divided by the default 160 and truncated to int: 480 dpi gives 3, so
        // the left padding is 15 px, while 240 dpi gives 1.5, truncated to 1, so 5 px.
        int densityDpi = (int) (getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        inputField.setPadding(5*densityDpi, inputField.getPaddingTop(),
                inputField.getPaddingRight(), inputField.getPaddingBottom());
        inputField.setIncludeFontPadding(true);

            UtilityClass.setMargins(this.inputField, 0, key_widthQuarter, 0, key_widthQuarter);
            UtilityClass.setMargins(this.divider, 0, key_height, 0, key_height);
            UtilityClass.setMargins(this.messageText, 0, 0, 0, 0);
        buttonsTopLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Registers this dialog as the click listener for the dialog layout and the three created
     * widgets, so their taps are handled here; it must run after setupTopLayout, which creates
     * inputField, divider and submitButton.
     */
    protected void bindClickListeners(){
        this.dialogLayout.setOnClickListener(this);
        this.inputField.setOnClickListener(this);
        this.divider.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
    }

    @Override
    public void onOtherClick(View v) {
        // Spaces are removed and the result is written back to the field, so the user sees the
        // code that is sent: " AB 12 " becomes "AB12". Only the space character is removed. A code
        // left empty shows an error toast instead of starting a request.
        if(v == this.submitButton){
            this.inputField.setText(this.inputField.getText().toString().replace(" ", ""));
            if(this.inputField.getText().toString().length() >= 1){
                UtilityClass.trackUserAction(this.getContext(), Constant.EVENT_PROMO_CODE_SUBMIT);
                BackendCalls backendCalls = new BackendCalls();
                // The dialog itself is passed as the callback for the redemption result.
                backendCalls.redeemPromoCode(this.getActivity(), this.inputField.getText().toString(), this);
            } else {
                UtilityClass.showToast(this.getContext(), this.getString(R.string.error_promo_code), Toast.LENGTH_SHORT);
            }
        } else if (v != this.inputField) {
            InputMethodManager imm = (InputMethodManager)
                    this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.inputField.getWindowToken(), 0);
        }
    }

    @Override
    protected void onPrimaryAction() {
        // Opens the invite dialog only when no earlier one is still showing, so repeated taps do
        // not stack copies. The four checks cover a dialog never created, one marked as not shown,
        // one without a Dialog, and one whose Dialog is closed.
        if (inviteDialog == null || !inviteDialog.isShown || inviteDialog.getDialog() == null ||
                !inviteDialog.getDialog().isShowing()) {
            this.inviteDialog = InviteFriendsDialog.bindClickListeners();
            this.inviteDialog.show(getFragmentManager(), InviteFriendsDialog.class.getName());

            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            };

            Handler handler = new Handler();
            // This dialog is dismissed after the delay read from an integer resource, leaving the
            // invite dialog on screen.
            handler.postDelayed(callback, this.getResources().getInteger(R.integer.map_logo_in_duration));
        }

    }

    @Override
    protected void dismissWithAnimation(){
        // Shows promoCode in a toast and copies it to the clipboard as plain text; it relies on
        // promoCode being set, which newInstance does and dismiss undoes.
        UtilityClass.showToast(getActivity(), String.format(getString(R.string.toast_promotion_message), promoCode), Toast.LENGTH_SHORT);
        ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", promoCode);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void dismiss(){
        // super.dismiss runs first and the parent clears its view references there; this method
        // then clears the code and the invite dialog reference.
        super.dismiss();
        this.promoCode = null;
        this.inviteDialog = null;

    }

}
