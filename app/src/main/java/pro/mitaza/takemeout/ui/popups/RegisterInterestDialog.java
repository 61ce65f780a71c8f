/*
 * Asks the user to confirm registering interest and reports the outcome through a
 * DeleteUserAccount callback. The primary action tracks an event, registers closeReceiver for the
 * local broadcast action "/register_user_interest", and starts the backend request. When that
 * broadcast arrives, the receiver unregisters itself, calls onDeleteConfirmed and dismisses.
 * Closing through dismissWithAnimation calls onDeleteCancelled instead, and dismiss unregisters
 * the receiver and clears the callback.
 */
package pro.mitaza.takemeout.ui.popups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class RegisterInterestDialog extends PromotionsTopDialog {

    protected static RegisterInterestDialog instance;

    /**
     * Keeps the callback on the new dialog; it must not be null, because dismissWithAnimation
     * calls it without a check.
     */
    public static RegisterInterestDialog newInstance(DeleteUserAccount callback){
        instance = new RegisterInterestDialog();
        instance.callback = callback;
        return instance;
    }

    protected LinearLayout layoutTop;
    protected LinearLayout layoutBottom;
    DeleteUserAccount callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle onSavedInstance){

        // Setup dialog view
        this.layoutType = 2;
        View view = super.onCreateView(inflater, container, onSavedInstance);

        this.setTitleText(getString(2131558512));
        this.setBalanceVisible(false);
        this.setActionVisible(false);
        this.setSubtitleVisible(false);
        this.applyTheme(UserProfileManager.getInstance().getUserType());
        this.lockDialog();
        this.setCaptionText(getString(R.string.dialog_register_confirm));
        this.setPrimaryText(getString(R.string.dialog_no_capital));
        this.applyFonts();
        this.applyColors();
        this.fitTitleText(14);
        this.fitTitleWidth();
        getTitleText().setSingleLine(false);

        // Start get request
        BackendCalls backend = new BackendCalls();
        backend.trackScreen(getContext(), view, Constant.REGISTER_INTEREST_DIALOG, 100);

        return view;
    }

    @Override
    protected void onPrimaryAction() {
        UtilityClass.trackUserAction(this.getContext(), Constant.EVENT_REGISTER_INTEREST);

        // register receiver to close dialog from activity
        UtilityClass.registerLocalReceiver(getActivity(), closeReceiver, "/register_user_interest");

        BackendCalls backendCalls = new BackendCalls();
        // Registration comes before the request, so the receiver is already in place once the
        // request is under way.
        backendCalls.registerUserInterest(this.getActivity());
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A failed unregister is only logged, so the callback and the dismissal still run.
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // The callback is read from this dialog, not from the shared static instance.
            if (RegisterInterestDialog.this.callback != null) {
                RegisterInterestDialog.this.callback.onDeleteConfirmed();
            }
            dismiss();
        }
    };


    @Override
    protected void dismissWithAnimation(){
        // The cancel callback runs before the inherited animated dismissal.
        callback.onDeleteCancelled();
        super.dismissWithAnimation();
    }

    @Override
    public void dismiss(){
        // getActivity is null once the fragment is detached, and unregistering is then skipped.
        Context context = getActivity();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(closeReceiver);
        }
        super.dismiss();
        this.layoutTop = null;
        this.layoutBottom = null;
        // The close receiver is unregistered above, so no later receiver event reads this callback.
        this.callback = null;
    }

    /**
     * Outcome callback: onDeleteConfirmed runs after the close broadcast arrives, and
     * onDeleteCancelled runs when the dialog is closed with animation.
     */
    public interface DeleteUserAccount{
        void onDeleteConfirmed();
        void onDeleteCancelled();
    }

}
