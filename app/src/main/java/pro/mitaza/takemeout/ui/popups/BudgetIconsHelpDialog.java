/*
 * Shows a help popup that explains four budget icons (drinks, restaurant, dining, travel), with
 * money ranges read from DatabaseConstantVariable and wording chosen by the user's type.
 * newInstance records the type. onCreateView restores it, builds the base dialog, hides the parts
 * it does not use, and builds the four description strings. It then derives one text size and one
 * spacing unit from those strings and the screen width, and reuses both for the icon table, the
 * title and the balance text. The helpers must run in that order, because sizing needs the
 * finished descriptions and the styling needs the computed size.
 */
package pro.mitaza.takemeout.ui.popups;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class BudgetIconsHelpDialog extends ThreeButtonDialog {

    /**
     * Selects the description, title and disclaimer texts; a null value falls through to the
     * default strings in every branch below.
     */
    private UserType userType;

    /**
     * Holds the most recently created dialog; each newInstance call replaces it.
     */
    protected static BudgetIconsHelpDialog instance = null;

    /**
     * Share of the screen width that the widest description must fit into, e.g. 648 px on a 1080
     * px wide screen.
     */
    protected final double widthRatio3 = 0.6;
    /**
     * Upper bound, in pixels, passed to both text-fitting helpers.
     */
    protected final int maxTextSize = 60;
    /**
     * Multiplies the spacing unit for the table, e.g. a 200 px unit gives a 700 px value for
     * buildTable.
     */
    protected final double spacingMultiplier = 3.5;
    /**
     * Share of the screen width given to the title and balance text, e.g. 810 px on a 1080 px
     * screen.
     */
    protected final double widthFactor = 0.75;



    /**
     * userType is stored in a field and in the arguments Bundle. A dialog recreated by the system
     * therefore restores it from the arguments and keeps the user's descriptions and title.
     */
    public static BudgetIconsHelpDialog newInstance(UserType userType) {
        instance = new BudgetIconsHelpDialog();
        instance.userType = userType;
        Bundle args = instance.getArguments() != null ? instance.getArguments() : new Bundle();
        args.putSerializable("userType", userType);
        instance.setArguments(args);
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The field is empty after the system recreates the fragment, but the arguments survive,
        // so the type is read back from there before any text is chosen.
        if (userType == null && getArguments() != null) {
            userType = (UserType) getArguments().getSerializable("userType");
        }

        // Every setter and getter below runs after the base view has been built here.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        setSubtitleVisible(false);
        setBalanceVisible(true);
        setActionVisible(false);
        setLeftVisible(false);
        setBottomVisible(false);
        enableDismissOnTouch();

        // Order matters: index i of this array pairs with description i returned below.
        int[] mainIcons = { R.drawable.ic_cocktail_bl, R.drawable.ic_restaurant_bl, R.drawable.ic_dinning_bl, R.drawable.ic_travel_bl };

        // The descriptions are built before sizing, because the text size is derived from their
        // widest line.
        String[] descriptions = bindClickListeners();

        // The same bold typeface is used for measuring and for display, so the measured widths
        // match what is drawn.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),getResources().getString(R.string.font_bold));

        // Picks the description line that is widest when measured at maxTextSize in this font.
        String maxLength = UtilityClass.findWidestLine(descriptions,maxTextSize,font);
        // Fits that widest line into 0.6 of the screen width, capped at 60, so every shorter line
        // also fits at the resulting size.
        int newTextSize = UtilityClass.fitTextSizeWithPaint(maxLength, (int)(widthRatio3* UtilityClass.getScreenWidth(getContext())),maxTextSize, font);

        // The width of the fixed sample "RANDOM" at the chosen size becomes the spacing unit:
        // padding for the title and balance text, and 3.5 times that for the table.
        int textWidth = (int) UtilityClass.measureWidestLineWidth("RANDOM",newTextSize,font);

        // Set before buildTable and the apply calls that follow it.
        darkTheme = true;
        buildTable(mainIcons,null,descriptions,font,newTextSize,(int)(spacingMultiplier*textWidth),textWidth,0);

        applyFonts();
        applyColors();

        // Title and balance text reuse the table's size, font and spacing unit, so all the text in
        // the popup matches.
        applyTitleStyle(newTextSize,font,textWidth);
        applyButtonStyle(newTextSize,font,textWidth);
        setViewMargin(getContentLayout(),10);

        new BackendCalls().trackScreen(getContext(), rootView, Constant.BUDGET_ICONS_HELP_DIALOG, 100);


        return rootView;

    }

    /**
     * The primary button is hidden in onCreateView, and closing is left to enableDismissOnTouch.
     */
    @Override
    protected void onPrimaryAction() {
        // No action for the primary button
    }

    /**
     * Builds the four description strings. Each range starts at the previous tier's maximum, e.g.
     * drinks min..maxDrinks, then restaurant maxDrinks..maxRestaurant. The (int) casts truncate,
     * so 49.9 prints as 49.
     */
    protected String[] bindClickListeners() {

        String[] descriptions = { String.format(getResources().getString(R.string.budget_icons_drinks), (int) DatabaseConstantVariable.getInstance().getMinDrinks(), (int) DatabaseConstantVariable.getInstance().getMaxDrinks()),
                String.format(getResources().getString(R.string.budget_icons_restaurant), (int) DatabaseConstantVariable.getInstance().getMaxDrinks(), (int) DatabaseConstantVariable.getInstance().getMaxRestaurant()),
                String.format(getResources().getString(R.string.budget_icons_dining), (int) DatabaseConstantVariable.getInstance().getMaxRestaurant(), (int) DatabaseConstantVariable.getInstance().getMaxHighDining()),
                String.format(getResources().getString(R.string.budget_icons_travel), (int) DatabaseConstantVariable.getInstance().getMaxHighDining(), (int) DatabaseConstantVariable.getInstance().getMaxTravel()) };

        // SILVER strings take a third argument, the unlock value for that tier. BRONZE uses its
        // own two-argument strings. GOLD and null keep the defaults built above.
        if (userType == UserType.SILVER) {

            descriptions = new String[]{ String.format(getResources().getString(R.string.budget_icons_drinks_silver), (int) DatabaseConstantVariable.getInstance().getMinDrinks(),(int) DatabaseConstantVariable.getInstance().getMaxDrinks(),(int) DatabaseConstantVariable.getInstance().getUnlockDrinks()),
                    String.format(getResources().getString(R.string.budget_icons_restaurant_silver),(int) DatabaseConstantVariable.getInstance().getMaxDrinks(),(int) DatabaseConstantVariable.getInstance().getMaxRestaurant(),(int) DatabaseConstantVariable.getInstance().getUnlockRestaurant()),
                    String.format(getResources().getString(R.string.budget_icons_dining_silver),(int) DatabaseConstantVariable.getInstance().getMaxRestaurant(),(int) DatabaseConstantVariable.getInstance().getMaxHighDining(),(int) DatabaseConstantVariable.getInstance().getUnlockHighDining()),
                    String.format(getResources().getString(R.string.budget_icons_travel_silver),(int) DatabaseConstantVariable.getInstance().getMaxHighDining(),(int) DatabaseConstantVariable.getInstance().getMaxTravel(),(int) DatabaseConstantVariable.getInstance().getUnlockTravel()) };

        } else if (userType == UserType.BRONZE) {

            descriptions = new String[]{ String.format(getResources().getString(R.string.budget_icons_drinks_bronze), (int) DatabaseConstantVariable.getInstance().getMinDrinks(),(int) DatabaseConstantVariable.getInstance().getMaxDrinks()),
                    String.format(getResources().getString(R.string.budget_icons_restaurant_bronze),(int) DatabaseConstantVariable.getInstance().getMaxDrinks(),(int) DatabaseConstantVariable.getInstance().getMaxRestaurant()),
                    String.format(getResources().getString(R.string.budget_icons_dining_bronze),(int) DatabaseConstantVariable.getInstance().getMaxRestaurant(),(int) DatabaseConstantVariable.getInstance().getMaxHighDining()),
                    String.format(getResources().getString(R.string.budget_icons_travel_bronze),(int) DatabaseConstantVariable.getInstance().getMaxHighDining(),(int) DatabaseConstantVariable.getInstance().getMaxTravel()) };

        }

        return descriptions;

    }

    /**
     * Only GOLD and BRONZE get their own title; SILVER and null keep the general one.
     */
    private void applyTitleStyle(int textSize, Typeface fontFamily, int spacing) {
        getTitleText().setAllCaps(false);
        getTitleText().setText(getResources().getString(R.string.budget_icons_title));
        if (userType == UserType.GOLD) {
            getTitleText().setText(getResources().getString(R.string.budget_icons_title_gold));
        } else if (userType == UserType.BRONZE) {
            getTitleText().setText(getResources().getString(R.string.budget_icons_title_bronze));
        }

        getTitleText().setTypeface(fontFamily);
        getTitleText().setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
        getTitleText().setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.color_hot_pink));
        getTitleText().setGravity(Gravity.START);
        getTitleText().setPadding(spacing,0,spacing,0);
        // The fixed width, e.g. 810 px at 1080 px, lines the title up with the balance text below.
        getTitleText().getLayoutParams().width = (int)(widthFactor* UtilityClass.getScreenWidth(getContext()));
    }

    /**
     * Styles the balance text as the disclaimer. Only SILVER keeps the general disclaimer; every
     * other type, including null, gets the gold one.
     */
    private void applyButtonStyle(int textSize, Typeface fontFamily, int spacing) {
        getBalanceText().setAllCaps(false);
        getBalanceText().setText(getResources().getString(R.string.budget_icons_disclaimer));
        if (userType != UserType.SILVER) {
            getBalanceText().setText(getResources().getString(R.string.budget_icons_disclaimer_gold));
        }

        getBalanceText().setTypeface(fontFamily);
        getBalanceText().setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
        getBalanceText().setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.color_hot_pink));
        getBalanceText().setGravity(Gravity.START);
        getBalanceText().setPadding(spacing,0,spacing,0);
        getBalanceText().getLayoutParams().width = (int)(widthFactor* UtilityClass.getScreenWidth(getContext()));

        // Top and bottom margins equal the spacing unit, separating the disclaimer from the table.
        UtilityClass.setMargins(getBalanceText(), 0, spacing, 0, spacing);

    }

}
