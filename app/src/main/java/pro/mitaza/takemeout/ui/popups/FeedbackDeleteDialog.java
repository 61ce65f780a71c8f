/*
 * Runs a three-step feedback flow. Step one either moves on to five preset reasons or skips. Step
 * two sends the chosen reason, or goes to step three for free text when one particular reason is
 * picked. The step layouts are swapped by switchStep, and the chosen reason's button text lives in
 * selectedFeedback, set by selectChoice. Within this class the dialog is dismissed only through
 * noFeedback, which first broadcasts a local "canDeleteAcct" intent, and every sending path calls
 * it after BackendCalls.rateTheApp. applyLayout sizes all controls from the screen width and a
 * fitted caption font when the view is created.
 */
package pro.mitaza.takemeout.ui.popups;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class FeedbackDeleteDialog extends BaseDialogFragment
{

    @Bind(R.id.fl_mainContainer)
    public FrameLayout flMainContainer;

    @Bind(R.id.ll_step1)
    public LinearLayout llStep1;
    @Bind(R.id.tv_step1_mainQuestion)
    public TextView    tvStep1_MainQuestion;

    @Bind(R.id.bt_step1_button1)
    public Button btStep1_button1;
    @Bind(R.id.bt_step1_button2)
    public Button btStep1_button2;

    @Bind(R.id.ll_step2)
    public LinearLayout llStep2;

    @Bind(R.id.bt_step2_button1)
    public Button btStep2_button1;
    @Bind(R.id.bt_step2_button2)
    public Button btStep2_button2;
    @Bind(R.id.bt_step2_button3)
    public Button btStep2_button3;
    @Bind(R.id.bt_step2_button4)
    public Button btStep2_button4;
    @Bind(R.id.bt_step2_button5)
    public Button btStep2_button5;
    @Bind(R.id.bt_step2_sendFeedback)
    public Button btStep2_sendFeedback;

    @Bind(R.id.ll_step3)
    public LinearLayout llStep3;

    @Bind(R.id.et_step3_feedbackContainer)
    public EditText etStep3_feedbackContainer;
    @Bind(R.id.bt_step3_button1)
    public Button    btStep3_button1;
    @Bind(R.id.bt_step3_button2)
    public Button    btStep3_button2;

    /**
     * Fraction of the screen width given to the dialog's main container.
     */
    public final double widthRatio = 0.8;
    /**
     * Fraction of the container width that the button caption font is fitted to; it is also the
     * send button's width.
     */
    public final double buttonWidthRatio = 0.7;
    /**
     * Fraction of the container width that the main question's font is fitted to.
     */
    public final double questionWidthRatio = 0.85;
    public final double textWidthRatio = 0.7;
    /**
     * Text of the chosen reason; empty means none chosen yet, which sendChoiceFeedback rejects
     * with a prompt.
     */
    String selectedFeedback = "";

    public static FeedbackDeleteDialog newInstance()
    {
        return new FeedbackDeleteDialog();
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // No dimming and a transparent window background, so only the inflated layout's own
        // drawing shows.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before content is added, which is why this happens
        // while the dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(1024, 1024);

        return dialog;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Don't de-select this, or the dialog might get dismissed without the user clicking on a button.
        this.setCancelable(false);
        this.getDialog().setCancelable(false);
        this.getDialog().setCanceledOnTouchOutside(false);

        View v = inflater.inflate(2131361859, container, false);

        // Binding has to precede applyLayout, which uses the bound fields.
        ButterKnife.bind(this, v);

        applyLayout();

        BackendCalls backendCalls = new BackendCalls();
        backendCalls.trackScreen(getContext(), v, Constant.popupFeedbackDelete, 100);


        return v;
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    private void applyLayout()
    {
        // Main layout.
        int containerWidth = (int) (UtilityClass.getScreenWidth(getContext()) * widthRatio);
        // On a 1080 px wide screen this gives an 864 px container.
        flMainContainer.getLayoutParams().width = containerWidth;
        Typeface typefaceRegular = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(2131558404));

        // Button heights based on a caption height.
        int buttonTextMaxSize = 100;
        int buttonWidth = (int) (containerWidth * buttonWidthRatio);
        String buttonText = getString(2131558990);
        // The caption is fitted to the button width, capped at size 100; with an 864 px container
        // buttonWidth is (int) 604.8 = 604.
        int fitTextSize = UtilityClass.fitTextSizeWithPaint(buttonText, buttonWidth, buttonTextMaxSize, typefaceRegular);
        // Buttons are four text-block heights tall; a 30 px block gives 120 px buttons.
        int buttonHeight = (int) (4 * UtilityClass.measureTextBlockHeight(getString(2131558990), fitTextSize, typefaceRegular));

        // Apply the base button layout and it's dimension.
        Button[] defaultButtons = { btStep1_button1, btStep1_button2, btStep2_button1, btStep2_button2, btStep2_button3, btStep2_button4, btStep2_button5, btStep3_button1, btStep3_button2 };
        // Every step's buttons get the full container width and one shared font size, fitted to a
        // single caption.
        for (Button button : defaultButtons)
        {
            UtilityClass.setLayoutSize(button, containerWidth, buttonHeight);
            UtilityClass.applyFontToButton(button, typefaceRegular, fitTextSize);
        }

        // Apply the bigger main call to action button dimension.
        int bigButtonHeight = (int) (buttonHeight * 1.25);
        // These four already had the base size, so this pass only raises their height, e.g. 120 px
        // to 150 px.
        Button[] bigButtons = { btStep1_button1, btStep1_button2, btStep3_button1, btStep3_button2 };
        for (Button button : bigButtons)
        {
            UtilityClass.setLayoutSize(button, containerWidth, bigButtonHeight);
        }

        // Customization per button
        int halfButtonHeight = buttonHeight / 2;
        // Integer division makes this buttonHeight rounded down to an even value: 121 gives 60 and
        // 120.
        int doubleButtonHeight = halfButtonHeight * 2;

        btStep2_sendFeedback.setBackgroundResource(UtilityClass.getUserTypeBannerRes(UserProfileManager.getInstance().getUserType()));
        // The send button is narrower than the others but as tall as the big buttons, with
        // half-height margins above and below.
        UtilityClass.setLayoutSize(btStep2_sendFeedback, buttonWidth, bigButtonHeight);
        UtilityClass.applyFontToButton(btStep2_sendFeedback, typefaceRegular, fitTextSize);
        UtilityClass.setLinearMargins(btStep2_sendFeedback, 0, halfButtonHeight, 0, halfButtonHeight);

        // Main TextView
        buttonTextMaxSize = 100;
        // With an 864 px container the question text is fitted to (int) 734.4 = 734 px.
        int textWidth = (int) (containerWidth * questionWidthRatio);
        fitTextSize = UtilityClass.fitTextSizeWithPaint(getString(2131558994), textWidth, buttonTextMaxSize, typefaceRegular);
        UtilityClass.applyFontToTextView(tvStep1_MainQuestion, typefaceRegular, fitTextSize);

        // Main question height, derived from the button heights.
        int totalTextViewHeight = buttonHeight * 5 + doubleButtonHeight + bigButtonHeight - 2 * bigButtonHeight;
        // Reduces to five button heights plus doubleButtonHeight minus one big height; with 120,
        // 120 and 150 that is 570 px.
        UtilityClass.setLayoutSize(tvStep1_MainQuestion, containerWidth, totalTextViewHeight);

        // Message EditText
        UtilityClass.setLinearMargins(etStep3_feedbackContainer, halfButtonHeight, halfButtonHeight, halfButtonHeight, halfButtonHeight);
        // Subtracting doubleButtonHeight offsets the half-height top and bottom margins, so field
        // plus margins match the question's height: 450 + 60 + 60 = 570.
        etStep3_feedbackContainer.getLayoutParams().height = totalTextViewHeight - doubleButtonHeight;
        etStep3_feedbackContainer.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Horizontal scrolling is turned off so the text wraps across the seven lines while the
        // keyboard action stays Done.
        etStep3_feedbackContainer.setHorizontallyScrolling(false);
        etStep3_feedbackContainer.setLines(7);
    }

    @OnClick(R.id.bt_step1_button1)
    public void showAskChoiceFeedbackScreen()
    {
        // Shows the five preset reasons in place of step one.
        switchStep(llStep2, llStep1);
    }

    @SuppressWarnings("ConstantConditions")
    @OnClick(R.id.bt_step1_button2)
    public void noFeedback()
    {
        try
        {
            // Any failure here, such as a detached fragment with no activity, is swallowed so that
            // dismiss still runs.
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(new Intent("canDeleteAcct"));
        }
        catch (Exception e)
        {

        }

        dismiss();
    }

    /**
     * Each of the five reason handlers passes its own button to selectChoice, so only one reason
     * stays highlighted.
     */
    @OnClick(R.id.bt_step2_button1)
    public void activateChoice1()
    {
        selectChoice(btStep2_button1);
    }

    @OnClick(R.id.bt_step2_button2)
    public void activateChoice2()
    {
        selectChoice(btStep2_button2);
    }

    @OnClick(R.id.bt_step2_button3)
    public void activateChoice3()
    {
        selectChoice(btStep2_button3);
    }

    @OnClick(R.id.bt_step2_button4)
    public void activateChoice4()
    {
        selectChoice(btStep2_button4);
    }

    @OnClick(R.id.bt_step2_button5)
    public void activateChoice5()
    {
        selectChoice(btStep2_button5);
    }

    @OnClick(R.id.bt_step2_sendFeedback)
    public void sendChoiceFeedback()
    {
        // With no reason picked, a prompt is shown and step two stays open.
        if (!selectedFeedback.equals(""))
        {
            // Compares the visible button text with a string resource; a match opens step three
            // for typed feedback instead of sending.
            if (selectedFeedback.equals(getString(2131558992)))
            {
                switchStep(llStep3, llStep2);
            }
            else
            {
                BackendCalls backendCalls = new BackendCalls();
                // The reason's button text itself is sent, then noFeedback broadcasts and closes.
                backendCalls.rateTheApp(getActivity(), selectedFeedback, -1, false, false);
                noFeedback();
            }
        }
        else
        {
            UtilityClass.showMessageAndGetDuration(getContext(), getString(2131558993));
        }
    }

    @OnClick(R.id.bt_step3_button1)
    public void sendUserFeedback()
    {
        try
        {
            // Empty text keeps step three open with a prompt; any exception while reading or
            // sending still ends the flow through noFeedback.
            if (etStep3_feedbackContainer.getText().toString().length() > 0)
            {
                BackendCalls backendCalls = new BackendCalls();
                backendCalls.rateTheApp(getActivity(), etStep3_feedbackContainer.getText().toString(), -1, false, false);
                noFeedback();
            }
            else
            {
                UtilityClass.showMessageAndGetDuration(getContext(), getString(2131558987));
            }
        }
        catch (Exception e)
        {
            noFeedback();
        }
    }

    @OnClick(R.id.bt_step3_button2)
    public void sendSomethingElseFeedback()
    {
        BackendCalls backendCalls = new BackendCalls();
        // Sends selectedFeedback, which on this path is always the step-two reason that led to
        // step three, not the typed text.
        backendCalls.rateTheApp(getActivity(), selectedFeedback, -1, false, false);
        noFeedback();
    }

    public void selectChoice(Button refButton)
    {
        // All five are reset first so the earlier choice loses its highlight before the new one is
        // painted.
        resetChoiceButtons();
        refButton.setBackgroundResource(UtilityClass.getUserTypeAvatarRes(UserProfileManager.getInstance().getUserType()));
        refButton.setTextColor(Color.WHITE);
        // The stored value is the visible text, so later comparisons and submissions work on text,
        // not on a view id.
        selectedFeedback = refButton.getText().toString();
    }

    public void resetChoiceButtons()
    {
        Button[] container = { btStep2_button1, btStep2_button2, btStep2_button3, btStep2_button4, btStep2_button5 };
        for (Button button : container)
        {
            // Resource 0 removes the background.
            button.setBackgroundResource(0);
            button.setTextColor(ContextCompat.getColor(getContext(), 2131034149));
        }
    }

    private void switchStep(LinearLayout llToShow, LinearLayout llToHide)
    {
        // Alpha animates, but visibility changes at once, so the hidden step vanishes without a
        // visible fade and still takes up layout space.
        llToShow.animate().alpha(1.0f);
        llToShow.setClickable(true);
        llToShow.setVisibility(View.VISIBLE);
        llToHide.animate().alpha(0.0f);
        llToHide.setClickable(false);
        llToHide.setVisibility(View.INVISIBLE);
    }
}
