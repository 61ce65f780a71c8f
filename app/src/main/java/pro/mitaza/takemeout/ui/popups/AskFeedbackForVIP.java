/*
 * A popup that asks the user for written feedback in exchange for VIP status. It cannot be
 * cancelled, so only its two buttons close it. onCreateView binds the views, styles and sizes
 * them, reports the screen, and sets the profile's feedback-for-VIP value to YES before any button
 * is pressed. tvButton2 acts in two stages that switch on feedbackUnlocked: the first click fades
 * the subtitle out and the feedback field in, and the second sends the text, grants VIP locally,
 * notifies observers and dismisses. tvButton3 reports a refusal with empty text and dismisses.
 */
package pro.mitaza.takemeout.ui.popups;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import pro.mitaza.takemeout.common.utils.enumerations.FeedbackForVIP;
import pro.mitaza.takemeout.common.utils.enumerations.VIPStatus;
import pro.mitaza.takemeout.common.utils.helper.BecomeVIPObservable;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class AskFeedbackForVIP extends BaseDialogFragment {

    @Bind(R.id.tvMainTitle)
    public TextView tvMainTitle;

    /**
     * These string resource ids hold asset paths, which setupViews loads with
     * Typeface.createFromAsset.
     */
    public final int titleFontResId = R.string.font_title;
    public final int subtitleFontResId = R.string.font_subtitle;

    @Bind(R.id.tvMainSubtitle)
    public TextView tvMainSubtitle;

    @Bind(R.id.tvButton2)
    public TextView tvButton2;

    @Bind(R.id.tvButton3)
    public TextView tvButton3;

    @Bind(R.id.etFeedbackContainer)
    public EditText etFeedbackContainer;

    @Bind(R.id.llMainPartContainer)
    public LinearLayout llMainPartContainer;

    @Bind(R.id.flMainContainer)
    public FrameLayout flMainContainer;

    /**
     * Fraction of the screen width given to flMainContainer, so a 1080 px wide screen gives an 864
     * px container.
     */
    public final double widthRatio = 0.8;

    /**
     * Stays false until the subtitle fade-out ends, and giveFeedback picks its branch from it. If
     * the reveal throws, it is never set, because the dialog is dismissed instead.
     */
    public boolean feedbackUnlocked;

    public static AskFeedbackForVIP newInstance() {
        return new AskFeedbackForVIP();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passes null rather than savedInstanceState, then repeats the base setup but sets no
        // windowAnimations style.
        Dialog dialog = super.onCreateDialog(null);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        // Fixed 1024 x 1024 px window, while setupViews later sets flMainContainer's width from
        // the screen width.
        dialog.getWindow().setLayout(1024, 1024);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cancellation is turned off on the fragment, on its dialog and for touches outside, so
        // back presses and outside taps do nothing.
        setCancelable(false);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        View rootView = inflater.inflate(R.layout.fragment_round_dialog_basic_ask_for_vip, container, false);
        // Binding has to come before setupViews, because setupViews uses the bound fields.
        ButterKnife.bind(this, rootView);
        setupViews();
        new BackendCalls().trackScreen(getContext(), rootView, Constant.popupAskFeedbackForVIP, 100);
        // This runs on every view creation, whatever the user later chooses.
        UserProfileManager.getInstance().setFeedbackForVip(FeedbackForVIP.FEEDBACK_FOR_VIP_YES.getFeedbackForVIPInt());
        return rootView;
    }

    private void setupViews() {
        tvMainTitle.setBackgroundResource(UtilityClass.getUserTypeBadgeDrawable(UserProfileManager.getInstance().getUserType()));
        Typeface fontTitle = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(titleFontResId));
        Typeface fontSubtitle = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(subtitleFontResId));
        tvMainTitle.setTypeface(fontTitle);
        tvMainSubtitle.setTypeface(fontSubtitle);
        tvButton2.setTypeface(fontTitle);
        tvButton3.setTypeface(fontTitle);
        // Example: a screen 1000 px wide gives a container of (int)(1000 * 0.8) = 800 px.
        int fallbackWidth = UtilityClass.getScreenWidth(getContext());
        int width = (int) (fallbackWidth * widthRatio);
        flMainContainer.getLayoutParams().width = width;
        // measure(0, 0) uses unspecified specs, so the measured height is the subtitle's natural
        // height. The feedback field gets twice that, for example 60 px becomes 120 px.
        tvMainSubtitle.measure(0, 0);
        etFeedbackContainer.getLayoutParams().height = tvMainSubtitle.getMeasuredHeight() * 2;
    }

    // The first click reveals the feedback field, the second one sends the feedback.
    @SuppressWarnings("unused")
    @OnClick(R.id.tvButton2)
    public void giveFeedback() {
        // First click: reveal the input field. The field becomes focusable and enabled only in the
        // end callback, so it cannot take input while the fade is still running.
        if (!feedbackUnlocked) {
            try {
                etFeedbackContainer
                        .animate()
                        .alpha(1)
                        .setDuration(200);
                tvMainSubtitle
                        .animate()
                        .alpha(0)
                        .setDuration(200)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                tvButton2.setText(getString(R.string.popup_ask_for_vip_send_feedback));
                                feedbackUnlocked = true;
                                etFeedbackContainer.setFocusable(true);
                                etFeedbackContainer.setEnabled(true);
                                etFeedbackContainer.setFocusableInTouchMode(true);
                                etFeedbackContainer.setClickable(true);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                dismiss();
            }
        } else {
            // Needs at least 11 characters. With 10 or fewer, a minimum-length message is shown
            // and the dialog stays open for editing.
            if (etFeedbackContainer.getText().toString().length() > 10) {
                new BackendCalls().feedbackForVip(getContext(), true, etFeedbackContainer.getText().toString());
                // The VIP status is set locally right after the send call is issued, and the
                // send's result is not checked here.
                UserProfileManager.getInstance().setVipStatus(VIPStatus.VIP_YES);
                BecomeVIPObservable.getInstance().notifyBecameVIP();
                dismiss();
                // The toast is shown after dismiss(), using the context obtained at that point.
                UtilityClass.showMessageAndGetDuration(getContext(), getString(R.string.popup_ask_for_vip_feedback_sent));
            } else {
                UtilityClass.showMessageAndGetDuration(getContext(), getString(R.string.popup_ask_for_vip_feedback_minimum));
            }
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.tvButton3)
    public void notInterested() {
        // Declining sends false with empty text and leaves the VIP status unchanged.
        new BackendCalls().feedbackForVip(getContext(), false, "");
        dismiss();
    }
}
