/*
 * Shows a full-screen dialog over a blurred copy of the screen, listing the actions available for
 * one matched user. newInstance stores the match, a weak reference to the hosting activity and a
 * screen bitmap. onCreateView sets up the blur, inflates and binds the views, then layoutViews
 * sizes the icons and fonts and refreshButtons dims the actions the match's state does not allow.
 * Report, unmatch, info and budget clicks are handed to the activity. Ask-for-date and review
 * clicks first pass showRestrictionMessage, then register a local broadcast receiver and open a
 * child dialog; when that receiver fires, it updates the match and refreshes the buttons. dismiss
 * unregisters the receivers, closes the child dialogs and nulls every reference.
 */
package pro.mitaza.takemeout.ui.popups;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

import java.lang.ref.WeakReference;
import java.util.Date;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.user.detailedProfileView.DetailedProfileActivity;

/**
 * Implements View.OnClickListener so that the six text labels, wired in layoutViews, reach the
 * same handlers as their icon buttons through onClick.
 */
public class DateOptionsDialog extends DialogFragment implements View.OnClickListener {

    @Bind(R.id.ll_main_container)
    public LinearLayout llMainContainer;
    @Bind(R.id.ll_main_container2)
    public LinearLayout llMainContainer2;
    @Bind(R.id.ll_1st_row)
    public LinearLayout llFirstRow;
    @Bind(R.id.ll_2nd_row)
    public LinearLayout llSecondRow;
    @Bind(R.id.ll_3rd_row)
    public LinearLayout llThirdRow;
    @Bind(R.id.ll_extra_money)
    public LinearLayout llChangeBudget;
    @Bind(R.id.ll_main_container_user_title)
    public LinearLayout llTitleMainContainer;

    @Bind(R.id.tv_main_text)
    public TextView tvMainTitle;
    @Bind(R.id.tv_info)
    public TextView tvUserInfo;
    @Bind(R.id.tv_unmatch)
    public TextView tvUnmatch;
    @Bind(R.id.tv_report)
    public TextView tvReport;
    @Bind(R.id.tv_khouse_check)
    public TextView tvReviewDate;
    @Bind(R.id.tv_ask_for_date)
    public TextView tvAskForDate;
    @Bind(R.id.tv_change_budget)
    public TextView tvChangeBudget;

    @Bind(R.id.btn_user_information)
    public ImageButton btnUserInfo;
    @Bind(R.id.btn_unmatch)
    public ImageButton btnUnmatch;
    @Bind(R.id.btn_report)
    public ImageButton btnReport;
    @Bind(R.id.btn_review_date)
    public ImageButton btnReviewDate;
    @Bind(R.id.btn_ask_for_date)
    public ImageButton btnAskForDate;
    @Bind(R.id.btn_change_budget)
    public ImageButton btnChangeBudget;
    @Bind(R.id.btn_cancel)
    public Button btnCancel;
    /**
     * The child dialogs are kept so that the broadcast receivers can dismiss them once they report
     * a result, and so that dismiss() can close them with this dialog.
     */
    ConfirmDateDialog confirmDateDialog;
    ReviewUserDialog reviewUserDialog;
    /**
     * Overwritten by every call to newInstance, so it holds only the most recently created dialog.
     */
    protected static DateOptionsDialog instance;
    /**
     * Created in onCreateView. onResume, onDismiss and onDestroy all forward to it, so those
     * callbacks depend on onCreateView having run first.
     */
    protected BlurDialogEngine blurEngine;
    private MatchedUserModel matchedUser;
    /**
     * Each handler checks get() for null before calling into the activity. dismiss() sets the
     * field itself to null.
     */
    private WeakReference<DetailedProfileActivity> activityRef;
    /**
     * Created lazily by the create methods. Each is unregistered by its own onReceive, by
     * dismiss() and by onDestroy.
     */
    private BroadcastReceiver askForDateReceiver, reviewDateReceiver;
    /**
     * Read only by showAskForDatePopUp, which passes get() on to UserProfileManager. The result
     * may be null if the bitmap has already been collected.
     */
    private WeakReference<Bitmap> bitmapRef;
    /**
     * These are string resource ids whose values are font asset paths. fontResId and fontResIdAlt
     * hold the same id, so the regular and the alternate typeface load the same asset.
     */
    protected final int fontResId = 2131558404;
    protected final int fontResIdAlt = 2131558404;
    protected final int fontResIdTitle = 2131558405;
    /**
     * Scale factors used by layoutViews. For example, a 1080 px wide screen gives parentW = 0.9 *
     * 1080 = 972.
     */
    protected final double widthFactor = 0.9;
    protected final double heightFactor = 0.7;
    protected final double halfFactor = 0.5;
    protected final double titleScale = 2.5;
    protected final double ratioA = 0.6;
    protected final double ratioB = 0.7;
    protected final double doubleScale = 2.0;
    /**
     * textSizeA is the starting size for the option labels, textSizeB for the cancel text and
     * maxTextSize for the main title. fitTextSizeWithPaint starts from these values.
     */
    protected final int textSizeA = 70;
    protected final int textSizeB = 70;
    protected final int maxTextSize = 100;
    protected final double dimFactor = 0.5;
    /**
     * Set to true at the end of onCreateView and back to false in dismiss().
     */
    public boolean isReady = false;
    /**
     * Alpha that setItemAlpha gives unavailable actions. showReportUserPopUp treats any button
     * alpha other than 1 as disabled.
     */
    private float dimAlpha = 0.3f;

    /**
     * State is set directly on the new fragment rather than through an arguments Bundle. The
     * activity and the bitmap are held only weakly, so either one can be gone by the time it is
     * read.
     */
    public static DateOptionsDialog newInstance(MatchedUserModel matchedUserModel, DetailedProfileActivity activity, Bitmap viewBitmap) {
        instance = new DateOptionsDialog();
        instance.bitmapRef = new WeakReference<>(viewBitmap);
        instance.matchedUser = matchedUserModel;
        instance.activityRef = new WeakReference<>(activity);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The blurred copy is downscaled by 4 with radius 5. Its a and b fields are set to the
        // screen width and to the content, status bar and action bar heights added together.
        blurEngine = new BlurDialogEngine(getActivity());
        blurEngine.setDownScaleFactor(4.0F);
        blurEngine.debug(false);
        blurEngine.setBlurActionBar(true);
        blurEngine.setBlurRadius(5);
        blurEngine.a = UtilityClass.getScreenWidth(getContext());
        blurEngine.b = UtilityClass.getContentHeight(getContext()) + UtilityClass.getStatusBarHeight(getContext()) + UtilityClass.getActionBarHeight(getContext());

        View rootView;
        // requestFeature has to run before the dialog receives its content view, which
        // DialogFragment sets after onCreateView returns.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back presses and taps outside do not close the dialog; only the cancel button or a call
        // to dismiss() does.
        getDialog().setCancelable(false);

        rootView = inflater.inflate(2131361858, container, false);

        // Binding must come before layoutViews, because every @Bind field is null until this call
        // fills it.
        ButterKnife.bind(this, rootView);
        // The minimum size is set to the display size so that the transparent root covers the
        // whole screen around the centred containers.
        Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        mDisplay.getSize(size);
        rootView.setMinimumWidth(size.x);
        rootView.setMinimumHeight(size.y);


        // Every line of layoutViews dereferences matchedUser, so without a match the dialog is
        // closed instead of laid out.
        if (matchedUser != null) {
            layoutViews();
        } else {
            this.dismiss();
        }

        isReady = true;
        new BackendCalls().trackScreen(getContext(), rootView, Constant.popupDateOptions, 100);
        return rootView;
    }

    /**
     * Worked example for a 1080 px screen width and 1800 px content height: parentW = 972, parentH
     * = 1260, iconSize = min(138, 157) = 138. That gives title limits of 486 wide and 345 high,
     * buttonW = 583 and a cancel text limit of 408.
     */
    private void layoutViews() {
        int parentW = (int) (widthFactor * UtilityClass.getScreenWidth(getContext()));
        int parentH = (int) (heightFactor * UtilityClass.getContentHeight(getContext()));
        int iconSize = Math.min(parentW / 7, parentH / 8);

        int titleTextWidthLimit = (int) (parentW * halfFactor);
        int titleTextHeightLimit = (int) (iconSize * titleScale);

        int buttonW = (int) (parentW * ratioA);
        int buttonH = iconSize;
        int cancelTextWidthLimit = (int) (buttonW * ratioB);
        Typeface tfRegular = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(fontResId));
        Typeface tfItalic = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(fontResIdAlt));
        Typeface tfBold = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(fontResIdTitle));

        // The change-budget row stays visible only when dateUserType is GOLD.
        if (matchedUser != null) {
            if (matchedUser.getDateUserType() != UserType.GOLD) {
                llChangeBudget.setVisibility(View.GONE);
            }
        }

        UtilityClass.setLayoutSize(btnAskForDate, iconSize, iconSize);
        UtilityClass.setLayoutSize(btnChangeBudget, iconSize, iconSize);
        UtilityClass.setLayoutSize(btnReport, iconSize, iconSize);
        UtilityClass.setLayoutSize(btnUnmatch, iconSize, iconSize);
        UtilityClass.setLayoutSize(btnReviewDate, iconSize, iconSize);
        UtilityClass.setLayoutSize(btnUserInfo, iconSize, iconSize);

        // The title strip is exactly one icon tall.
        llTitleMainContainer.getLayoutParams().height = iconSize;

        // Each label is a format string filled with the partner's first name.
        tvUnmatch.setText(String.format(getString(2131558975), matchedUser.getFirstName()));
        tvReviewDate.setText(String.format(getString(2131558974), matchedUser.getFirstName()));
        tvReport.setText(String.format(getString(2131558973), matchedUser.getFirstName()));

        // Picks the ask-for-date wording by dateUserType: SILVER, GOLD, or any other type.
        // refreshButtons, called next, may replace it.
        if (matchedUser.getDateUserType() == UserType.SILVER) {
            tvAskForDate.setText(String.format(getString(2131558967), matchedUser.getFirstName()));
        } else if (matchedUser.getDateUserType() == UserType.GOLD) {
            tvAskForDate.setText(String.format(getString(2131558964), matchedUser.getFirstName()));
        } else {
            tvAskForDate.setText(String.format(getString(2131558962), matchedUser.getFirstName()));
        }

        // Runs before the label texts are collected, so the font fitting below measures the final
        // wording.
        refreshButtons();

        TextView[] tvGroup = new TextView[]{
                tvAskForDate, tvChangeBudget, tvReport, tvReviewDate
                , tvUnmatch, tvUserInfo};

        String line;
        String[] arr = new String[tvGroup.length];


        // Each label gets a top margin of iconSize / 5 (27 px for a 138 px icon) and sends its
        // clicks to onClick.
        for (int i = 0; i < tvGroup.length; ++i) {
            line = tvGroup[i].getText().toString();
            arr[i] = line;
            UtilityClass.setLinearMargins(tvGroup[i], 0, iconSize / 5, 0, 0);
            tvGroup[i].setOnClickListener(this);
        }
        // The widest label is found at textSizeA, and one size is fitted to it against
        // titleTextHeightLimit. That size is then applied to all six labels so they match.
        line = UtilityClass.findWidestLine(arr, textSizeA, tfItalic);
        int textSizeFinal1 = UtilityClass.fitTextSizeWithPaint(line, titleTextHeightLimit, textSizeA, tfItalic);
        UtilityClass.applyFontToTextViews(tvGroup, tfItalic, textSizeFinal1);

        // The main title is fitted to half the parent width, starting from maxTextSize.
        int textSizeFinal2 = UtilityClass.fitTextSizeWithPaint(tvMainTitle.getText().toString(), titleTextWidthLimit, maxTextSize, tfRegular);
        UtilityClass.applyFontToTextView(tvMainTitle, tfRegular, textSizeFinal2);

        // The cancel text is fitted to half of cancelTextWidthLimit, which is 204 px in the
        // example above.
        int textSizeFinal3 = UtilityClass.fitTextSizeWithPaint(getString(2131558970), (int) (cancelTextWidthLimit * dimFactor), textSizeB, tfBold);
        UtilityClass.applyFontToButton(this.btnCancel, tfBold, textSizeFinal3);

        // measure(0, 0) measures with unspecified bounds, so getMeasuredHeight returns a value
        // before the first layout pass.
        tvReviewDate.measure(0, 0);
        tvMainTitle.measure(0, 0);
        double titleTextHeight = UtilityClass.measureTextBlockHeight(getString(2131558970), textSizeFinal3, tfBold);

        // cellMargin is iconSize / 3 (46 px in the example), so the rows are 92 px apart and the
        // last row and the cancel button get 92 px below them.
        int cellMargin = iconSize / 3;
        UtilityClass.setLinearMargins(llFirstRow, 0, cellMargin * 2, 0, 0);
        UtilityClass.setLinearMargins(llSecondRow, 0, cellMargin * 2, 0, 0);
        UtilityClass.setLinearMargins(llThirdRow, 0, cellMargin * 2, 0, cellMargin * 2);

        UtilityClass.setLinearMargins(this.btnCancel, 0, 0, 0, cellMargin * 2);

        int secondTextH = (int) (doubleScale * titleTextHeight);
        int titleAvailableHeight = Math.max(tvMainTitle.getMeasuredHeight() + cellMargin * 2, secondTextH);

        // Both containers get the computed width, and the cancel button is sized to one icon
        // height by 60% of the parent width.
        llMainContainer.getLayoutParams().width = parentW;
        llMainContainer2.getLayoutParams().width = parentW;
        btnCancel.getLayoutParams().height = buttonH;
        btnCancel.getLayoutParams().width = buttonW;

        // These backgrounds follow invitedUserType, while the labels and buttons follow
        // dateUserType.
        btnCancel.setBackgroundResource(UtilityClass.getUserTypeSmallDrawable(matchedUser.getInvitedUserType()));
        llTitleMainContainer.setBackgroundResource(UtilityClass.getUserTypeAvatarRes(matchedUser.getInvitedUserType()));

        // A reported match opens with the report action dimmed, and showReportUserPopUp then shows
        // a message instead of opening the report.
        if (matchedUser.isReported()) {
            dimReportButton();
        }
    }

    /**
     * Starts by dimming ask and review, then enables them by state. Nothing is enabled unless the
     * budget reaches the minimum drink count and both sides have sent a chat. This method only
     * re-enables actions; texts and icons it has replaced are not restored. Labels keep their
     * layoutViews text when it returns early.
     */
    public void refreshButtons() {
        setItemAlpha(btnAskForDate, tvAskForDate, false);
        setItemAlpha(btnReviewDate, tvReviewDate, false);

        if (matchedUser.getBudget() < DatabaseConstantVariable.getInstance().getMinDrinks()) {
            return;
        }

        if (!matchedUser.hasSentChatByMe() || !matchedUser.hasSentChatByPartner()) {
            return;
        }

        if (matchedUser.getDateUserType() == UserType.GOLD) {
            if (!matchedUser.isAskedForDateMine() && !matchedUser.isAskedForDatePartner()) {
                setItemAlpha(btnAskForDate, tvAskForDate, true);

            } else if (matchedUser.isAskedForDateMine() && !matchedUser.isAskedForDatePartner()) {
                tvAskForDate.setText(String.format(getString(2131558965), matchedUser.getFirstName()));
                btnAskForDate.setImageResource(2131165530);

            } else if (matchedUser.isAskedForDateMine() && !matchedUser.isReviewedByMe()) {
                tvAskForDate.setText(String.format(getString(2131558963), matchedUser.getFirstName()));
                btnAskForDate.setImageResource(2131165525);
                setItemAlpha(btnReviewDate, tvReviewDate, true);

            } else if (matchedUser.isAskedForDateMine()) {
                tvAskForDate.setText(String.format(getString(2131558963), matchedUser.getFirstName()));
                btnAskForDate.setImageResource(2131165525);
                tvReviewDate.setText(getString(2131558966));
            }
        } else if (matchedUser.getDateUserType() == UserType.SILVER) {
            if (matchedUser.isAskedForDatePartner() && !matchedUser.isAskedForDateMine()) {
                setItemAlpha(btnAskForDate, tvAskForDate, true);
                tvAskForDate.setText(String.format(getString(2131558968), matchedUser.getFirstName()));

            } else if (matchedUser.isAskedForDatePartner() && !matchedUser.isReviewedByMe()) {
                setItemAlpha(btnReviewDate, tvReviewDate, true);
                tvAskForDate.setText(getString(2131558969));
                btnAskForDate.setImageResource(2131165525);

            } else if (matchedUser.isAskedForDatePartner()) {
                tvAskForDate.setText(getString(2131558969));
                tvReviewDate.setText(getString(2131558966));
                btnAskForDate.setImageResource(2131165525);
            }

        } else {
            if (!matchedUser.isAskedForDatePartner() && !matchedUser.isAskedForDateMine()) {
                setItemAlpha(btnAskForDate, tvAskForDate, true);

            } else if (matchedUser.isAskedForDatePartner() && !matchedUser.isAskedForDateMine()) {
                setItemAlpha(btnAskForDate, tvAskForDate, true);
                tvAskForDate.setText(String.format(getString(2131558968), matchedUser.getFirstName()));

            } else if (!matchedUser.isAskedForDatePartner()) { // mine
                tvAskForDate.setText(String.format(getString(2131558965), matchedUser.getFirstName()));
                btnAskForDate.setImageResource(2131165530);

            } else if (!matchedUser.isReviewedByMe()) {
                setItemAlpha(btnReviewDate, tvReviewDate, true);
                tvAskForDate.setText(getString(2131558969));
                btnAskForDate.setImageResource(2131165525);

            } else {
                tvReviewDate.setText(getString(2131558966));
                tvAskForDate.setText(getString(2131558969));
                btnAskForDate.setImageResource(2131165525);
            }
        }
    }

    /**
     * Returns true after showing a message when the clicked action is blocked. The default
     * resource string works as a "not blocked" marker and is compared by equals at the end.
     * getDateConfirmedDay must not be null here, because hrs is computed before any check. Integer
     * division truncates, so 23 h 59 min counts as 23.
     */
    public boolean showRestrictionMessage(ImageButton buttonClicked) {
        String message = getString(2131558413);
        long hrs = (new Date().getTime() - matchedUser.getDateConfirmedDay().getTime()) / (1000 * 60 * 60);

        // A budget below the minimum blocks both actions with the same message, whatever the type.
        if (matchedUser.getBudget() < DatabaseConstantVariable.getInstance().getMinDrinks()) {
            message = getString(2131558946);
        } else if (matchedUser.getDateUserType() == UserType.GOLD) {
            // If the chat is not mutual, only the ask button is blocked, through the else branch.
            // A review click still goes through the request-state checks.
            if ((matchedUser.hasSentChatByPartner() && matchedUser.hasSentChatByMe()) || buttonClicked != btnAskForDate) {
                if (!matchedUser.isAskedForDateMine() && !matchedUser.isAskedForDatePartner()) {
                    if (buttonClicked == btnReviewDate) {
                        message = String.format(getString(2131558948), matchedUser.getFirstName());
                    }
                } else if (matchedUser.isAskedForDateMine() && !matchedUser.isAskedForDatePartner()) {
                    if (buttonClicked == btnReviewDate) {
                        message = String.format(getString(2131558950), matchedUser.getFirstName());
                    } else {
                        message = String.format(getString(2131558949), matchedUser.getFirstName());
                    }
                } else if (matchedUser.isAskedForDateMine() && !matchedUser.isReviewedByMe()) {
                    if (buttonClicked == btnAskForDate) {
                        message = String.format(getString(2131558947), matchedUser.getFirstName());
                    }
                } else if (matchedUser.isAskedForDateMine() && matchedUser.isReviewedByMe()) {
                    if (buttonClicked == btnAskForDate) {
                        message = String.format(getString(2131558947), matchedUser.getFirstName());
                    } else {
                        message = String.format(getString(2131558952), matchedUser.getFirstName());
                    }
                }
            } else {
                message = String.format(getString(2131558951), matchedUser.getFirstName());
            }
        } else if (matchedUser.getDateUserType() == UserType.SILVER) {
            // Unlike the other two branches, SILVER does not check the chat state here.
            if (!matchedUser.isAskedForDatePartner() && !matchedUser.isAskedForDateMine()) {
                if (buttonClicked == btnReviewDate) {
                    message = String.format(getString(2131558955), matchedUser.getFirstName());
                } else {
                    message = String.format(getString(2131558954), matchedUser.getFirstName());
                }
            } else if (matchedUser.isAskedForDatePartner() && !matchedUser.isAskedForDateMine()) {
                if (buttonClicked == btnReviewDate) {
                    message = String.format(getString(2131558956), matchedUser.getFirstName());
                }
            } else if (matchedUser.isAskedForDatePartner() && matchedUser.isAskedForDateMine() && !matchedUser.isReviewedByMe()) {
                if (buttonClicked == btnAskForDate) {
                    message = String.format(getString(2131558953), matchedUser.getFirstName());
                }
            } else if (matchedUser.isAskedForDatePartner() && matchedUser.isAskedForDateMine() && matchedUser.isReviewedByMe()) {
                if (buttonClicked == btnAskForDate) {
                    message = String.format(getString(2131558953), matchedUser.getFirstName());
                } else {
                    message = String.format(getString(2131558952), matchedUser.getFirstName());
                }
            }
        } else {
            if ((matchedUser.hasSentChatByPartner() && matchedUser.hasSentChatByMe()) || buttonClicked != btnAskForDate) {
                if (!matchedUser.isAskedForDateMine() && !matchedUser.isAskedForDatePartner()) {
                    if (buttonClicked == btnReviewDate) {
                        message = String.format(getString(2131558945), matchedUser.getFirstName());
                    }
                } else if (matchedUser.isAskedForDatePartner() && !matchedUser.isAskedForDateMine()) {
                    if (buttonClicked == btnReviewDate) {
                        message = String.format(getString(2131558942), matchedUser.getFirstName());
                    }
                } else if (!matchedUser.isAskedForDatePartner() && matchedUser.isAskedForDateMine()) {
                    if (buttonClicked == btnAskForDate) {
                        message = String.format(getString(2131558943), matchedUser.getFirstName());
                    }
                    if (buttonClicked == btnReviewDate) {
                        message = String.format(getString(2131558944), matchedUser.getFirstName());
                    }
                } else if (matchedUser.isAskedForDateMine() && !matchedUser.isReviewedByMe()) {
                    if (buttonClicked == btnAskForDate) {
                        message = String.format(getString(2131558941), matchedUser.getFirstName());
                    }
                } else if (matchedUser.isAskedForDateMine() && matchedUser.isReviewedByMe()) {
                    if (buttonClicked == btnAskForDate) {
                        message = String.format(getString(2131558941), matchedUser.getFirstName());
                    } else {
                        message = String.format(getString(2131558952), matchedUser.getFirstName());
                    }
                }
            } else {
                message = String.format(getString(2131558951), matchedUser.getFirstName());
            }
        }

        // This runs only when nothing above blocked a review click. It reports the hours left
        // until 24 h after the confirmed day. Confirmed 5 h ago gives 24 - 5 = 19. A confirmed day
        // 3 h in the future gives hrs = -3, so 27, which is clamped to 24.
        if (message.equals(getString(2131558413)) && hrs < 24 && buttonClicked == btnReviewDate) {
            hrs = 24 - hrs;
            if (hrs < 1) {
                hrs = 1;
            } else if (hrs > 24) {
                hrs = 24;
            }
            message = String.format(getString(2131558957), matchedUser.getFirstName(), hrs);
        }

        if (!message.equals(getString(2131558413))) {
            UtilityClass.showMessageAndGetDuration(getContext(), message);
            return true;
        }
        return false;
    }

    /**
     * Alpha is the only enabled/disabled state kept here. The buttons stay clickable; handlers
     * check alpha or showRestrictionMessage.
     */
    public void setItemAlpha(ImageButton button, TextView label, boolean usable) {
        if (usable) {
            button.setAlpha(1f);
            label.setAlpha(1f);
        } else {
            button.setAlpha(dimAlpha);
            label.setAlpha(dimAlpha);
        }
    }

    @Override
    public void onClick(View v) {
        // Label clicks call the same methods as their icon buttons, so both paths share the checks
        // and animations.
        switch (v.getId()) {
            case R.id.tv_ask_for_date:
                showAskForDatePopUp();
                break;
            case R.id.tv_change_budget:
                showChangeBudgetPopUp();
                break;
            case R.id.tv_khouse_check:
                showReviewDatePopUp();
                break;
            case R.id.tv_report:
                showReportUserPopUp();
                break;
            case R.id.tv_unmatch:
                showUnmatchPopUp();
                break;
            case R.id.tv_info:
                showUserInformation();
                break;
        }
    }


    @OnClick
    public void showReportUserPopUp() {
        // Both the icon and its label play the fade-in as click feedback. A report button left
        // dimmed by dimReportButton shows a message instead.
        btnReport.startAnimation(UtilityClass.createFadeInAnimation());
        tvReport.startAnimation(UtilityClass.createFadeInAnimation());
        if (btnReport.getAlpha() != 1f) {
            UtilityClass.showMessageAndGetDuration(getContext(), getString(2131559119));
        } else {
            if (activityRef.get() != null) {
                activityRef.get().openReportDialog();
            }
        }
    }

    @OnClick
    public void showUserInformation() {
        btnUserInfo.startAnimation(UtilityClass.createFadeInAnimation());
        tvUserInfo.startAnimation(UtilityClass.createFadeInAnimation());
        // Does nothing if the activity has already been collected.
        if (activityRef.get() != null) {
            activityRef.get().openInviteDialog();
        }
    }

    @OnClick
    public void showUnmatchPopUp() {
        btnUnmatch.startAnimation(UtilityClass.createFadeInAnimation());
        tvUnmatch.startAnimation(UtilityClass.createFadeInAnimation());
        if (activityRef.get() != null) {
            activityRef.get().showUnmatchDialog();
        }
    }

    @OnClick
    public void showChangeBudgetPopUp() {
        btnChangeBudget.startAnimation(UtilityClass.createFadeInAnimation());
        tvChangeBudget.startAnimation(UtilityClass.createFadeInAnimation());
        if (activityRef.get() != null) {
            activityRef.get().showChangeBudgetDialog(btnUserInfo);
        }
    }

    @OnClick
    public void cancelButtonPressed() {
        btnCancel.startAnimation(UtilityClass.createFadeInAnimation());
        // Goes through the overridden dismiss(), which also releases the receivers, the child
        // dialogs and the view references.
        dismiss();
    }

    @OnClick
    public void showReviewDatePopUp() {
        btnReviewDate.startAnimation(UtilityClass.createFadeInAnimation());
        tvReviewDate.startAnimation(UtilityClass.createFadeInAnimation());

        // Order matters: the restriction check comes first, then the guard against a
        // ConfirmDateDialog already on screen. The receiver is registered before the review dialog
        // is shown, so its result broadcast is caught.
        if (showRestrictionMessage(btnReviewDate)) {
            return;
        }

        // Returns while a ConfirmDateDialog is showing, so the review dialog never stacks on top
        // of it.
        if (confirmDateDialog != null && confirmDateDialog.isShown) {
            if (confirmDateDialog.getDialog() != null) {
                if (confirmDateDialog.getDialog().isShowing()) {
                    return;
                }
            }
        }

        createReviewDateReceiver();
        UtilityClass.registerLocalReceiver(getActivity(), reviewDateReceiver, "/give_review");
        reviewUserDialog = ReviewUserDialog.newInstance(matchedUser);
        reviewUserDialog.show(getFragmentManager(), ReviewUserDialog.class.getName());
    }

    @OnClick
    public void showAskForDatePopUp() {
        btnAskForDate.startAnimation(UtilityClass.createFadeInAnimation());
        tvAskForDate.startAnimation(UtilityClass.createFadeInAnimation());

        // Same sequence as the review flow: check, guard, register the receiver, then show the
        // child dialog.
        if (showRestrictionMessage(btnAskForDate)) {
            return;
        }

        if (confirmDateDialog != null && confirmDateDialog.isShown) {
            if (confirmDateDialog.getDialog() != null) {
                if (confirmDateDialog.getDialog().isShowing()) {
                    return;
                }
            }
        }

        createAskForDateReceiver();
        UtilityClass.registerLocalReceiver(getActivity(), askForDateReceiver, "/ask_ForDate");
        // The last argument is true only when both sides have already asked. The bitmap may be
        // null if its weak reference was cleared.
        UserProfileManager.getInstance().setPendingMatch(matchedUser, bitmapRef.get(), matchedUser.isAskedForDatePartner() && matchedUser.isAskedForDateMine());
        confirmDateDialog = ConfirmDateDialog.newInstance(false);
        confirmDateDialog.show(getFragmentManager(), ConfirmDateDialog.class.getName());
    }

    /**
     * btnReport is null after dismiss(), so a call made then does nothing.
     */
    public void dimReportButton() {
        if (btnReport != null) {
            setItemAlpha(btnReport, tvReport, false);
        }
    }

    /**
     * Created once and reused across clicks until dismiss() sets it to null. onReceive unregisters
     * itself first, so each registration fires at most once; the IllegalArgumentException for an
     * already-removed receiver is only printed. It then marks the date as asked, refreshes the
     * buttons and closes the confirm dialog.
     */
    private void createAskForDateReceiver() {
        if (askForDateReceiver == null) {
            askForDateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context1, Intent intent1) {
                    try {
                        LocalBroadcastManager.getInstance(context1).unregisterReceiver(this);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    // matchedUser is null after dismiss(), so a broadcast arriving late does
                    // nothing.
                    if (matchedUser != null) {
                        UtilityClass.showMessageAndGetDuration(getActivity(), String.format(getString(2131558928), matchedUser.getFirstName()));
                        matchedUser.setAskedForDate(1);
                        refreshButtons();
                        confirmDateDialog.dismiss();
                    }
                }
            };
        }
    }

    /**
     * Works like the ask receiver, but marks the match as reviewed and closes the review dialog.
     */
    private void createReviewDateReceiver() {
        if (reviewDateReceiver == null) {
            reviewDateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context1, Intent intent1) {
                    try {
                        LocalBroadcastManager.getInstance(context1).unregisterReceiver(this);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    if (matchedUser != null) {
                        UtilityClass.showMessageAndGetDuration(getActivity(), String.format(getString(2131558940), matchedUser.getFirstName()));
                        matchedUser.setReviewed(1);
                        refreshButtons();
                        reviewUserDialog.dismiss();

                    }
                }
            };
        }
    }

    /**
     * Each unregister is wrapped because LocalBroadcastManager throws IllegalArgumentException for
     * a receiver that is not registered, which is the normal case once onReceive has run.
     * References are cleared before super.dismiss(), so later calls see null fields.
     */
    @Override
    public void dismiss() {
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(askForDateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reviewDateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        askForDateReceiver = null;
        reviewDateReceiver = null;

        if (confirmDateDialog != null) {
            confirmDateDialog.dismiss();
        }
        if (reviewUserDialog != null) {
            reviewUserDialog.dismiss();
        }
        reviewUserDialog = null;
        confirmDateDialog = null;

        isReady = false;
        llMainContainer = null;
        llMainContainer2 = null;
        llFirstRow = null;
        llSecondRow = null;
        llThirdRow = null;
        llChangeBudget = null;
        llTitleMainContainer = null;
        tvMainTitle = null;
        tvUserInfo = null;
        tvUnmatch = null;
        tvReport = null;
        tvReviewDate = null;
        tvAskForDate = null;
        tvChangeBudget = null;
        btnUserInfo = null;
        btnUnmatch = null;
        btnReport = null;
        btnReviewDate = null;
        btnAskForDate = null;
        btnChangeBudget = null;
        btnCancel = null;
        matchedUser = null;
        activityRef = null;
        super.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards to the blur engine along with whether the fragment is retained across
        // configuration changes.
        blurEngine.onResume(getRetainInstance());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Releases the blur as the dialog closes.
        blurEngine.onDismiss();
    }

    @Override
    public void onDestroy() {
        // Only receivers still set are unregistered here. After dismiss() both are null, so this
        // step is skipped.
        if (askForDateReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(askForDateReceiver);
        }
        if (reviewDateReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reviewDateReceiver);
        }
        super.onDestroy();
        blurEngine.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If no dialog is created, the fragment falls back to showing its view inline. Otherwise
        // FLAG_DIM_BEHIND is cleared so the blurred screen shows without extra darkening.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog == null) {
            super.setShowsDialog(false);
        } else {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        // Repeats the inline fallback before super runs, because DialogFragment.onActivityCreated
        // attaches the view to the dialog whenever showsDialog is true.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstance);
    }
}
