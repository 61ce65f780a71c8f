/*
 * Lets a user switch their package to another user type, in two steps. The outer dialog shows a
 * caption for the target type; its primary action logs the choice and calls changeUserType with
 * force flag 0. The nested ChangeUserTypeConfirmation shows a cost (amount) and the change price.
 * If the balance covers the price, it calls changeUserType with flag 1. Otherwise it shows a
 * single OutOfCreditsDialog. Both dialogs pass themselves to the backend call.
 */
package pro.mitaza.takemeout.ui.popups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.math.BigDecimal;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.TMOBalanceManager;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class ChangeUserTypeDialog extends ThreeButtonDialog {

    UserType userType;

    ChangeUserTypeConfirmation confirmationDialog;

    protected static ChangeUserTypeDialog instance = null;

    public static ChangeUserTypeDialog newInstance(UserType userType) {

        instance = new ChangeUserTypeDialog();

        instance.userType = userType;

        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layoutType = 2;

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The theme is applied for the target type, not the user's current one.
        applyTheme(userType);

        setTitleText(getResources().getString(R.string.user_profile_change_package));

        setBalanceVisible(false);
        // Only SILVER, GOLD and BRONZE set a caption here; a null type leaves the caption
        // untouched.
        if (userType == UserType.SILVER) {
            setCaptionText(getResources().getString(R.string.user_profile_change_package_caption_silver));
        } else if (userType == UserType.GOLD) {
            setCaptionText(getResources().getString(R.string.user_profile_change_package_caption_gold));
        } else if (userType == UserType.BRONZE) {
            setCaptionText(getResources().getString(R.string.user_profile_change_package_caption_bronze));
        }

        setSubtitleVisible(false);
        setActionVisible(false);

        applyFonts();

        applyColors();

        setCaptionSize(18);

        // After setCaptionSize(18), the caption is sized to its own text instead of a fixed width.
        getCaptionText().getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;

        fitTitleWidth();

        new BackendCalls().trackScreen(getContext(), rootView, Constant.CHANGE_USER_TYPE_DIALOG, 100);

        return rootView;
    }

    @Override
    protected void onPrimaryAction() {
        // The first request goes out unforced (0); the confirmation dialog sends 1.
        int flagStatus = ForceChangeType.FORCE_CHANGETYPE_NO.getValue();

        UserProfileManager.getInstance().getDaysRemaining();

        // The path is CHANGE_USER_TYPE_PATH/<sex int>/<type int>. Any exception, such as a null
        // sex or type, is caught so the backend call below still runs.
        try {
            UtilityClass.trackUserAction(getContext(), Constant.CHANGE_USER_TYPE_PATH + "/" + UserProfileManager.getInstance().getSex().getIntSex() + "/" + userType.getUserTypeInt());
        } catch (Exception e) {
            e.printStackTrace();
        }

        new BackendCalls().changeUserType(getActivity(), userType, flagStatus, this);
    }

    @Override
    public void dismiss() {
        // The type is cleared only after the base dismissal has run.
        super.dismiss();

        userType = null;
    }

    /**
     * Maps each force flag to the int sent to changeUserType: NO is 0, YES is 1.
     */
    private enum ForceChangeType {

        FORCE_CHANGETYPE_NO(0),
        FORCE_CHANGETYPE_YES(1);

        private final int value;

        private ForceChangeType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Second step: shows the cost and the change price, then retries the change with the force
     * flag set.
     */
    public static class ChangeUserTypeConfirmation extends ThreeButtonDialog {

        UserType userType;

        long amount;

        private static ChangeUserTypeConfirmation instance = null;

        OutOfCreditsDialog outOfCreditsDialog;

        public static ChangeUserTypeConfirmation newInstance(UserType userType, long amount) {

            instance = new ChangeUserTypeConfirmation();

            instance.userType = userType;
            instance.amount = amount;

            return instance;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            layoutType = 2;

            View rootView = super.onCreateView(inflater, container, savedInstanceState);

            // Builds the title as "<pts text> <amount> <min text>", e.g. amount 30 gives "<pts> 30
            // <min>".
            String title = getResources().getString(R.string.user_profile_subscription_pts) + " " + amount + " " + getResources().getString(R.string.user_profile_subscription_min);

            // The price is wrapped as a BigDecimal for the format, e.g. 50.0 becomes BigDecimal 50
            // with scale 0.
            String caption = String.format(getResources().getString(R.string.user_profile_subscription_desc), new BigDecimal(DatabaseConstantVariable.getInstance().getChangeUserType()));

            applyTheme(userType);

            setTitleText(title);
            setCaptionText(caption);
            setBalanceVisible(true);
            setActionVisible(false);
            setSubtitleVisible(false);

            applyFonts();

            applyColors();

            fitTitleText(14);

            setCaptionSize(14);

            setPrimarySize(14);

            return rootView;
        }

        @Override
        protected void onPrimaryAction() {

            // The forced change is sent only when TMOBalanceManager reports enough balance for
            // premium.
            if (TMOBalanceManager.getInstance().hasBalanceForPremium()) {

                new BackendCalls().changeUserType(getActivity(), userType, ForceChangeType.FORCE_CHANGETYPE_YES.getValue(), this);

            } else {

                // Checks the flag, the dialog and the dialog's showing state, so repeated taps do
                // not stack a second out-of-credits popup.
                if (outOfCreditsDialog != null && outOfCreditsDialog.isShown && outOfCreditsDialog.getDialog() != null && outOfCreditsDialog.getDialog().isShowing()) {

                   /*
                   No code goes here (dialog is already being shown)
                   */

                } else {

                    // The price is truncated to int, and this dialog's balance view is passed
                    // along.
                    outOfCreditsDialog = OutOfCreditsDialog.newInstance((int) DatabaseConstantVariable.getInstance().getChangeUserType(), getBalanceText());

                    outOfCreditsDialog.show(getFragmentManager(), OutOfCreditsDialog.class.getName());

                }

            }

        }
    }


}
