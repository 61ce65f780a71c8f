/*
 * Shows a three-button popup about another user, with a title, message and caption built from that
 * user and the configured force-chat credit amount. newInstance puts the user and bitmap on a new
 * dialog held in a static field, and onCreateView reads them, so the dialog has to come from
 * newInstance. The profile panel is set up only when the user reports one available. The primary
 * action either calls BackendCalls.forceChat with this dialog or opens an OutOfCreditsDialog, and
 * dismiss drops the held references.
 */
package pro.mitaza.takemeout.ui.popups;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.TMOBalanceManager;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;

public class ForceChatDialog extends ThreeButtonDialog
{
    // Singleton
    protected static ForceChatDialog instance;

    // Extra information
    User      user;
    Bitmap    profileBitmap;

    // Nested Dialog reference
    OutOfCreditsDialog outOfCreditsDialog;

    public static ForceChatDialog newInstance(User user, Bitmap bitmap)
    {
        instance = new ForceChatDialog();
        instance.user = user;
        instance.profileBitmap = bitmap;

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Assigned before super.onCreateView so the parent's view creation sees the value 2.
        layoutType = 2;

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The title ends with "<first name>, <age>"; in the caption the price is cast to int, so
        // 2.9 credits shows as 2.
        String dialogTitle = getResources().getString(2131559002) + " " + user.getFirstName() + ", " + user.getAge();
        String dialogCaption = getResources().getString(2131558998) + " " + (int) DatabaseConstantVariable.getInstance().getForceChatTmo() + " " + getResources().getString(2131558400);
        // The message's first format argument is the user's first name.
        String forcedMessage = String.format(getResources().getString(2131559001), user.getFirstName());

        applyTheme(user.getUserType());
        setTitleText(dialogTitle);
        setSubtitleVisible(false);
        setBalanceVisible(true);
        setCaptionText(dialogCaption);
        setDialogMessage(forcedMessage);

        if (user.isProfileAvailable())
        {
            setupUserProfile(user, profileBitmap, DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES, UserProfileManager.getInstance().getUserType());
        }

        // Title and caption may wrap, since they carry a name and a price of any length.
        getTitleText().setSingleLine(false);
        getCaptionText().setSingleLine(false);

        applyFonts();
        applyColors();

        // Measured with unspecified specs, then the width is set to the measured height, making
        // the action button square.
        getActionButton().measure(0, 0);
        ViewGroup.LayoutParams params = getActionButton().getLayoutParams();
        params.width = getActionButton().getMeasuredHeight();

        BackendCalls backendCalls = new BackendCalls();
        backendCalls.trackScreen(getContext(), v, Constant.popupForceChat, 100);

        return v;
    }

    //////////////////////////////////////////////////////
    // Primary action button click
    //////////////////////////////////////////////////////

    @Override
    protected void onPrimaryAction()
    {
        // With enough balance the request goes to the backend, which receives this dialog.
        if (TMOBalanceManager.getInstance().hasBalanceForStandard())
        {
            BackendCalls backendCalls = new BackendCalls();
            backendCalls.forceChat(getActivity(), user, this);
        }
        else
        {
            // A new out-of-credits dialog is made only when none exists, or the last one is not
            // flagged shown or has no showing window, so repeated taps don't stack copies.
            if (outOfCreditsDialog == null || !outOfCreditsDialog.isShown || outOfCreditsDialog.getDialog() == null || !outOfCreditsDialog.getDialog().isShowing())
            {
                outOfCreditsDialog = OutOfCreditsDialog.newInstance((int) DatabaseConstantVariable.getInstance().getForceChatTmo(), getBalanceText());
                outOfCreditsDialog.show(getFragmentManager(), OutOfCreditsDialog.class.getName());
            }
        }
    }

    @Override
    public void dismiss()
    {
        // The parent dismisses first; the user, bitmap and nested dialog references are cleared
        // afterwards so they can be released.
        super.dismiss();

        user = null;
        profileBitmap = null;
        outOfCreditsDialog = null;
    }
}
