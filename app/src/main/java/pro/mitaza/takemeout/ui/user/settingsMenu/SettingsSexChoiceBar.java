/*
 * Renders a three-way choice between male, both and female as image buttons found among this
 * layout's children, and paints a text label centred under each one. init sets up the paint and
 * fits the label size to the screen height. onDraw finds the buttons, registers this view as their
 * click listener and colours the chosen label. A click stores the choice and calls
 * updateSelection, which swaps the button images and background and invalidates so the labels
 * repaint.
 */
package pro.mitaza.takemeout.ui.user.settingsMenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * {@link SettingsSexChoiceBar} - represents the bar where users can select their interest in
 * partners, i.e. either male, female, or both.
 *
 */
public class SettingsSexChoiceBar extends RelativeLayout implements View.OnClickListener {

    private Paint paint;
    ImageButton maleButton;
    ImageButton bothButton;
    ImageButton femaleButton;
    Sex selectedSex;
    /**
     * Packed ARGB colour used for the labels of options that are not selected.
     */
    int inactiveColor = -11608884;
    float margin = 25;
    float extremityRadius = 5;
    /**
     * Drawable resource id placed behind the active button; it stays 0 until applyUserType assigns
     * one, and setBackgroundResource(0) clears the background instead.
     */
    int selectionBackground;

    // Label text size, recalculated in init()
    private static float labelSize = 18;

    /*********************************************************************************************/
    /* Constructors */
    /*********************************************************************************************/

    public SettingsSexChoiceBar(Context context) {
        // Each constructor runs init, so the paint and the shared label size exist before the
        // first measure or draw.
        super(context);
        init();
    }
    public SettingsSexChoiceBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public SettingsSexChoiceBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /*********************************************************************************************/
    /* Attributes */
    /*********************************************************************************************/

    public void setMargin(float m){
        margin = m;
    }

    public void setExtremityRadius(float rad){
        extremityRadius = rad;
    }

    public void setStokeWidth(float w){
        paint.setStrokeWidth(w);
    }

    /*********************************************************************************************/
    /* Methods */
    /*********************************************************************************************/

    private void init(){
        // A ViewGroup skips onDraw by default; without this the labels would never be painted.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3);
        paint.setColor(inactiveColor);

        // Set custom typeface
        Typeface font = Typeface.createFromAsset(getResources().getAssets(), getResources().getString(R.string.Aaargh_ttf_url));

        // Calculate text size
        double settingsMenuProportion = (double) getResources().getInteger(R.integer.settingsProportionOfScreen) / 100.0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // heightPixels / 3 is integer division, and the result is then scaled by the dpHD and
        // settingsProportionOfScreen percentages; with both at 50 on a 1920 pixel screen, 640 *
        // 0.5 * 0.5 = 160 pixels are available for the label.
        double profileDetailHeight = (displayMetrics.heightPixels / 3);
        double maxPossibleHeight = (double) getResources().getInteger(R.integer.dpHD) / 100.0 * profileDetailHeight * settingsMenuProportion;
        // labelSize is static, so all instances share it, and the latest init sets the size every
        // bar uses in onDraw and onMeasure.
        labelSize = UtilityClass.fitTextSizeToHeight("MALE", (long) maxPossibleHeight, 100, font);

        paint.setTypeface(font);
        paint.setTextSize(labelSize);
    }

    /**
     * Sets the width and height of the three choice buttons.
     */
    public void setBarHeight(int size) {
        // The buttons are looked up again on each call, so this needs the three buttons to already
        // be children of this layout; if one is missing, findViewById returns null and the next
        // line throws.
        maleButton = (ImageButton) findViewById(R.id.settingsMaleChoiceButton);
        bothButton = (ImageButton) findViewById(R.id.settingsBothChoiceButton);
        femaleButton = (ImageButton) findViewById(R.id.settingsFemaleChoiceButton);

        // Setup Height
        maleButton.getLayoutParams().height = size;
        maleButton.getLayoutParams().width = size;
        bothButton.getLayoutParams().height = size;
        bothButton.getLayoutParams().width = size;
        femaleButton.getLayoutParams().height = size;
        femaleButton.getLayoutParams().width = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // paint is null after release(); rebuilding it here lets a released bar draw again.
        if(paint == null){
            init();
        }

        // Each lookup runs only while its field is null, such as before setBarHeight or after
        // release, but the listener is set again on every draw.
        if (maleButton == null)
            maleButton = (ImageButton) findViewById(R.id.settingsMaleChoiceButton);
        maleButton.setOnClickListener(this);
        if (bothButton == null)
            bothButton = (ImageButton) findViewById(R.id.settingsBothChoiceButton);
        bothButton.setOnClickListener(this);
        if (femaleButton == null)
            femaleButton = (ImageButton) findViewById(R.id.settingsFemaleChoiceButton);
        femaleButton.setOnClickListener(this);

        // Center the male label under the button
        float textWidth = paint.measureText("MALE");
        if (selectedSex == Sex.MALE){
            // The active colour is read from the signed-in user's type on each draw.
            paint.setColor(UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()));
        }else{
            paint.setColor(inactiveColor);
        }
        // The label is centred on the button: with left 100, width 80 and text width 40, x = 100 +
        // (40 - 20) = 120. The baseline sits labelSize + 10 below the button bottom.
        canvas.drawText("MALE", maleButton.getLeft() + ((maleButton.getWidth() / 2) - textWidth/2), maleButton.getBottom() + labelSize + 10, paint);

        // Center the both label under the button
        textWidth = paint.measureText("BOTH");
        if (selectedSex == Sex.BOTH){
            paint.setColor(UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()));
        }else{
            paint.setColor(inactiveColor);
        }
        canvas.drawText("BOTH", bothButton.getLeft() + ((bothButton.getWidth() / 2) - textWidth/2), bothButton.getBottom() + labelSize + 10, paint);

        // Center the female label under the button
        textWidth = paint.measureText("FEMALE");
        if (selectedSex == Sex.FEMALE){
            paint.setColor(UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()));
        }else{
            paint.setColor(inactiveColor);
        }
        canvas.drawText("FEMALE", femaleButton.getLeft() + ((femaleButton.getWidth() / 2) - textWidth/2), femaleButton.getBottom() + labelSize + 10, paint);

        // Applying the images here as well means a choice made through setSexSelectedByUser shows
        // on the next draw.
        updateSelection();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height becomes the both button's height plus the label band drawn in onDraw, e.g. 120 +
        // (int)(18 + 10) = 148; until the buttons are mapped, the parent's measurement stays.
        if (bothButton != null)
            setMeasuredDimension(getMeasuredWidth(), bothButton.getMeasuredHeight() + (int) (labelSize + 10));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.settingsBothChoiceButton:
                selectedSex = Sex.BOTH;
                break;
            case R.id.settingsMaleChoiceButton:
                selectedSex = Sex.MALE;
                break;
            case R.id.settingsFemaleChoiceButton:
                selectedSex = Sex.FEMALE;
                break;
        }
        updateSelection();

    }

    private void clearSelection() {
        // Resets all three buttons to transparent backgrounds and inactive images, so after the
        // caller highlights one, exactly one looks active.
        maleButton.setBackgroundResource(android.R.color.transparent);
        femaleButton.setBackgroundResource(android.R.color.transparent);
        bothButton.setBackgroundResource(android.R.color.transparent);
        maleButton.setImageResource(R.drawable.settings_male_settings_selection_not_active);
        bothButton.setImageResource(R.drawable.settings_both_settings_selection_not_active);
        femaleButton.setImageResource(R.drawable.settings_female_settings_selection_not_active);
    }

    /**
     * Updates drawable depending on the user input. Function is called every time user makes a
     * change.
     */
    private void updateSelection() {
        // Nothing to update until a sex is selected and the buttons are mapped
        if (selectedSex == null || maleButton == null)
            return;

        switch (selectedSex) {
            case MALE:
                clearSelection();
                maleButton.setImageResource(R.drawable.settings_male_settings_selection_active);
                maleButton.setBackgroundResource(selectionBackground);
                break;
            case BOTH:
                clearSelection();
                bothButton.setImageResource(R.drawable.settings_both_settings_selection_active);
                bothButton.setBackgroundResource(selectionBackground);
                break;
            case FEMALE:
                clearSelection();
                femaleButton.setImageResource(R.drawable.settings_female_settings_selection_active);
                femaleButton.setBackgroundResource(selectionBackground);
                break;
        }
        // Repaints the labels so the chosen one takes the active colour.
        invalidate(); // redraw the view
    }

    /**
     * Chooses the selection background drawable corresponding to user type.
     */
    public void applyUserType(UserType type) {
        // Set the background drawable
        if (type == UserType.SILVER) {
            // Types other than SILVER, GOLD and BRONZE leave selectionBackground unchanged.
            // Nothing is refreshed here, so a new background appears only at the next
            // updateSelection.
            selectionBackground = R.drawable.silver_settings_selection_background;
        }
        else if (type == UserType.GOLD) {
            selectionBackground = R.drawable.gold_settings_selection_background;
        }
        else if (type == UserType.BRONZE) {
            selectionBackground = R.drawable.bronze_settings_selection_background;
        }
    }

    public Sex getSexSelectedByUser() {
        return this.selectedSex;
    }

    public void setSexSelectedByUser(Sex sex) {
        // Does not redraw by itself; passing null makes updateSelection return early, so the
        // button images last applied stay as they were.
        selectedSex = sex;
    }

    public void release(){
        // After release, onDraw re-runs init and finds the buttons again, but the choice stays
        // null until a click or setSexSelectedByUser.
        paint = null;
        maleButton = null;
        bothButton = null;
        femaleButton = null;
        selectedSex = null;
    }
}
