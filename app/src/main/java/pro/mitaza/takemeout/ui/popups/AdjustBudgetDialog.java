/*
 * Reuses the ThreeButtonDialog layout with a table of one row and hides the balance, action and
 * bottom parts. The budget field is shared state. onCreateView clamps the user's points into it,
 * and the minus and plus handlers change it through setBudget, which clamps again and redraws the
 * text. onPrimaryAction copies it back to the user. Order matters: budget must be set before
 * addBudgetRow, because that row ends by calling setBudget, which writes to the budgetText it has
 * just created.
 */
package pro.mitaza.takemeout.ui.popups;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.views.floatingbutton.FloatingActionButton;

/**
 * Lets the app user change the budget offered to the user shown, in steps of budgetStep, within
 * the app user's own budget range (UserProfileManager min and max points). Confirming stores it in
 * the user's points and shows its icon on the profile's action button and on the given button.
 */
public class AdjustBudgetDialog extends ThreeButtonDialog {

    /**
     * Holds the most recent dialog; each newInstance call overwrites it.
     */
    protected static AdjustBudgetDialog instance;

    /**
     * For example, budget 50 with a minimum of 20: minus gives 40, then 30, then 20; one more tap
     * asks for 10, which clamp raises back to 20.
     */
    protected final int budgetStep = 10;

    User user;
    FloatingActionButton actionButton;
    ImageButton budgetButton;

    /**
     * The budget on screen; written to the user only on confirm.
     */
    int budget;
    /**
     * Created in addBudgetRow; setBudget writes to it, so setBudget can only run after the row
     * exists.
     */
    TextView budgetText;

    /**
     * Replaces the static instance. user must not be null.
     */
    public static AdjustBudgetDialog newInstance(User user, FloatingActionButton actionButton, ImageButton budgetButton) {
        instance = new AdjustBudgetDialog();
        instance.user = user;
        instance.actionButton = actionButton;
        instance.budgetButton = budgetButton;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutType = 2;

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Stored points outside the range are pulled in before display, e.g. 500 points with a
        // maximum of 300 show as 300.
        budget = clamp(user.getPoints());

        applyTheme(UserProfileManager.getInstance().getUserType());
        setTitleText(getString(R.string.adjust_budget_title));
        setSubtitleText(String.format(getString(R.string.adjust_budget_subtitle), user.getFirstName()));
        setCaptionText(getString(R.string.adjust_budget_confirm));
        setSubtitleVisible(true);
        setBalanceVisible(false);
        setActionVisible(false);
        setBottomVisible(false);
        setTableVisible(true);

        // Builds the row and shows the clamped starting budget.
        addBudgetRow();

        applyFonts();
        applyColors();
        // The subtitle holds the user's first name, so it keeps its case.
        getSubtitleText().setAllCaps(false);

        new BackendCalls().trackScreen(getContext(), rootView, Constant.popupAdjustBudget, 100);

        return rootView;
    }

    /**
     * One row: minus, the budget, plus.
     */
    protected void addBudgetRow() {
        TableRow tableRow = new TableRow(getActivity());
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView minus = createRowText(getString(R.string.adjust_budget_minus));
        budgetText = createRowText("");
        TextView plus = createRowText(getString(R.string.adjust_budget_plus));
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(UtilityClass.createFadeInAnimation());
                setBudget(budget - budgetStep);
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(UtilityClass.createFadeInAnimation());
                setBudget(budget + budgetStep);
            }
        });

        // Width 0 with weight 1 splits the row into three equal columns.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        linearLayout.addView(minus, params);
        linearLayout.addView(budgetText, params);
        linearLayout.addView(plus, params);
        tableRow.addView(linearLayout);
        tableLayout.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Fills budgetText with the starting value.
        setBudget(budget);
    }

    private TextView createRowText(String text) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(24);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.light_grey));
        return textView;
    }

    /**
     * Every change passes through here, so the shown text and the budget field always hold the
     * same clamped number.
     */
    protected void setBudget(int value) {
        budget = clamp(value);
        budgetText.setText(String.format(getString(R.string.adjust_budget_value), budget));
    }

    /**
     * Keeps a budget inside the app user's range.
     */
    private int clamp(int value) {
        // The range is read on each call, not cached in the dialog.
        int min = UserProfileManager.getInstance().getMinPoints();
        int max = UserProfileManager.getInstance().getMaxPoints();
        // Example with min 20 and max 300: 310 gives 300, 10 gives 20 and 150 stays 150. If min
        // exceeded max, Math.max would return min.
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onPrimaryAction() {
        // The only write to the user; closing any other way leaves the points as they were.
        user.setPoints(budget);
        int icon = UtilityClass.getStarIconForWorkflow(budget, DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES);
        // Either button may be null; each one is updated only when given.
        if (actionButton != null) {
            actionButton.setIcon(icon);
        }
        if (budgetButton != null) {
            budgetButton.setImageResource(icon);
        }
        dismiss();
    }
}
