/*
 * Tells the user a subscription has closed, formatting the amount and count from create into the
 * subtitle of a themed prompt that shows the left part and hides balance, action and bottom areas.
 * The values live only in fields, not in arguments, and the primary action just dismisses.
 */
package pro.mitaza.takemeout.ui.popups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;

/**
 This dialog is shown when a subscription is closed.
 */
public class SubscriptionCloseDialog extends ThreeButtonDialog {

    /**
     * Shown with thousands grouping, and count is inserted unformatted.
     */
    long amount;
    int count;

    // Last created instance.
    protected static SubscriptionCloseDialog instance = null;

    public static SubscriptionCloseDialog create(long amount, int count) {
        instance = new SubscriptionCloseDialog();
        instance.amount = amount;
        instance.count = count;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutType = 2;
        View rootView = super.onCreateView(inflater, container,
                savedInstanceState);

        // Locale.US keeps a comma separator on every device, so 1234567 shows as "1,234,567" and 0
        // shows as "0".
        DecimalFormat decimalFormatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
        decimalFormatter.applyPattern("#,###");

        applyTheme(UserProfileManager.getInstance().getUserType());

        // Fill the rest of attributes for the popup view.
        setTitleText(getResources().getString(2131559180));
        // The format string takes the grouped amount text first and then count.
        setSubtitleText(String.format(getResources().getString(2131559179), decimalFormatter.format(amount), count));

        setBalanceVisible(false);
        setActionVisible(false);
        setLeftVisible(true);
        setCaptionText(getResources().getString(2131558416));
        setSubtitleVisible(true);
        setBottomVisible(false);

        applyFonts();
        applyColors();
        getSubtitleText().setAllCaps(false);

        BackendCalls blackboxFactory = new BackendCalls();
        blackboxFactory.trackScreen(getContext(), rootView, Constant.popupSubscriptionClose, 100);

        return rootView;
    }

    @Override
    protected void onPrimaryAction() {
        // With the bottom area hidden, this action only closes the dialog.
        dismiss();
    }
}
