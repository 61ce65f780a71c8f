/*
 * Shows a review form for a matched user and sends the answers through BackendCalls.sendReview.
 * The form has three yes/no questions, the second shown only when the date's user type is GOLD,
 * plus a five-star rating. newInstance stores the matched user on a new dialog, and onCreateView
 * sets up the shared three-button frame and places a ReviewLayout in its buttons area. The inner
 * layout keeps each answer at -1 until a button sets 0 (no) or 1 (yes), and keeps the rating at -1
 * until a star sets it to 1 to 5. onPrimaryAction reads those values to choose between sending and
 * showing an error, and dismiss drops matchedUser and reviewLayout, which the primary action and
 * setupViews both read.
 */
package pro.mitaza.takemeout.ui.popups;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class ReviewUserDialog extends ThreeButtonDialog implements View.OnClickListener {

    /**
     * Set to the newest dialog on each newInstance call, so an earlier dialog is simply replaced
     * in this field.
     */
    protected static ReviewUserDialog instance = null;

    /**
     * Set only by newInstance, so a dialog built any other way has null here; ReviewLayout reads
     * it directly because it is an inner class.
     */
    MatchedUserModel matchedUser;

    ReviewLayout reviewLayout;
    public static ReviewUserDialog newInstance(MatchedUserModel matchedUser){
        instance = new ReviewUserDialog();
        instance.matchedUser = matchedUser;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutType = 2;
        View v = super.onCreateView(inflater,container,savedInstanceState);

        // Recreated by the system without newInstance: there is no user to review, so close.
        if (matchedUser == null) {
            dismiss();
            return v;
        }

        // The theme follows the invited user type, while the question set built in ReviewLayout
        // follows the date user type.
        applyTheme(matchedUser.getInvitedUserType());

        // Both the title and the caption insert the matched user's first name into format strings.
        setTitleText(String.format(getString(R.string.dialog_review_user_title), matchedUser.getFirstName()));
        setCaptionText(String.format(getString(R.string.dialog_review_user_caption),matchedUser.getFirstName()));

        setBalanceVisible(false);
        setActionVisible(false);
        lockDialog();
        setBottomVisible(true);
        setSubtitleVisible(false);

        applyFonts();
        applyColors();
        LinearLayout llButtons = getButtonsLayout();
        llButtons.setGravity(Gravity.CENTER);
        // Created only after the null check above, because the ReviewLayout constructor calls
        // setupViews, which reads matchedUser and its first name.
        reviewLayout = new ReviewLayout(getContext());
        llButtons.addView(reviewLayout);
        llButtons.setVisibility(View.VISIBLE);

        // back-end call
        new BackendCalls().trackScreen(getContext(),v,Constant.REVIEW_USER_SCREEN, 100);

        return v;
    }


    /**
     * Chooses the required answers by date user type. GOLD needs answer1, answer2, answer3 and
     * rating, while any other type skips answer2 because question 2 is hidden for it. For example,
     * a non-GOLD review with answer1 1, answer3 0 and rating 4 is sent with answer2 still -1.
     */
    @Override
    protected void onPrimaryAction() {
        // make back-end call
        String sError = getString(R.string.dialog_edg_review_error);
        boolean bError = false;
        // sError is replaced by the GOLD text whenever the type is GOLD, though it is only shown
        // when bError ends up true.
        if (matchedUser.getDateUserType() == UserType.GOLD) {
            sError = getString(R.string.dialog_gld_review_error);
            if (reviewLayout.answer1 == -1 || reviewLayout.answer2 == -1 || reviewLayout.answer3 == -1 || reviewLayout.rating == -1) {
                bError = true;
            }
        } else if (reviewLayout.answer1 == -1 || reviewLayout.answer3 == -1 || reviewLayout.rating == -1) {
            bError = true;
        }
        if (!bError) {
            // The dialog itself is passed as the last argument to sendReview, and nothing here
            // closes the dialog after sending.
            new BackendCalls().sendReview(
                    getActivity(),
                    matchedUser,
                    reviewLayout.answer1,
                    reviewLayout.answer2,
                    reviewLayout.answer3,
                    reviewLayout.rating,
                    this);
        }
        else {
            // An incomplete form leaves the dialog open and the chosen answers unchanged, so the
            // user can finish and press again.
            UtilityClass.showMessageAndGetDuration(getContext(), sError);
        }
    }

    @Override
    public void dismiss(){
        // The fields are cleared after the base dismiss, so a later onPrimaryAction or setupViews
        // on this dialog would find them null.
        super.dismiss();
        matchedUser = null;
        reviewLayout = null;
    }


    /**
     * This is an inner, non-static class: it uses the dialog's getString, getActivity and
     * matchedUser, so it can only be created from a dialog that has a matched user.
     */
    public class ReviewLayout extends LinearLayout implements View.OnClickListener {
        @Bind(R.id.llContainerQ2)
        public LinearLayout llContainerQ2;

        @Bind(R.id.tvQuestion1)
        public TextView tvQuestion1;
        @Bind(R.id.tvQuestion2)
        public TextView tvQuestion2;
        @Bind(R.id.tvQuestion3)
        public TextView tvQuestion3;
        @Bind(R.id.tvQuestion4)
        public TextView tvQuestion4;

        @Bind(R.id.btnQuestion1_YES)
        public Button btnQuestion1_YES;
        @Bind(R.id.btnQuestion2_YES)
        public Button btnQuestion2_YES;
        @Bind(R.id.btnQuestion3_YES)
        public Button btnQuestion3_YES;

        @Bind(R.id.btnQuestion1_NO)
        public Button btnQuestion1_NO;
        @Bind(R.id.btnQuestion2_NO)
        public Button btnQuestion2_NO;
        @Bind(R.id.btnQuestion3_NO)
        public Button btnQuestion3_NO;

        @Bind(R.id.btnQuestion4_Star1)
        public ImageView btnQuestion4_Star1;
        @Bind(R.id.btnQuestion4_Star2)
        public ImageView btnQuestion4_Star2;
        @Bind(R.id.btnQuestion4_Star3)
        public ImageView btnQuestion4_Star3;
        @Bind(R.id.btnQuestion4_Star4)
        public ImageView btnQuestion4_Star4;
        @Bind(R.id.btnQuestion4_Star5)
        public ImageView btnQuestion4_Star5;

        /**
         * All six buttons share one inactive and one active drawable; setActivatedButton and
         * setDesactivatedButton swap these instances rather than creating new ones.
         */
        GradientDrawable activeDrawable,inactiveDrawable;
        int activeColor;

        Bitmap filledStarBitmap, emptyStarBitmap;

        /**
         * Alpha values for unselected buttons and unselected stars; selected ones are set to full
         * opacity.
         */
        float inactiveAlpha = 0.6f;
        float unselectedStarAlpha = 0.5f;

        /**
         * textWidth and textHeight are fixed bounds of 100 passed to the text-fitting helpers, and
         * the ratios below scale sizes from the measured title width.
         */
        int textWidth = 100;
        int textHeight = 100;
        double widthRatio = 1.15 ;
        double marginRatio = 0.15;
        double starSpacingRatio = 0.1;
        double buttonHeightRatio = 3;
        int starSize;
        int strokeWidth = 3 ;

        int questionFontKey = R.string.app_font_light;
        int buttonFontKey = R.string.app_font_regular;

        /**
         * -1 means unanswered. The yes/no answers become 0 or 1 and rating becomes 1 to 5, and
         * onPrimaryAction tests each for -1.
         */
        int answer1 = -1;
        int answer2 = -1;
        int answer3 = -1;
        int rating = -1;


        public ReviewLayout(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates with attachToRoot true, so the layout's views become children of this
            // LinearLayout, then binds this object's @Bind fields from that inflated tree.
            ButterKnife.bind(this,inflater.inflate(R.layout.dlg_review_user, this, true));
            setupViews();
        }

        /**
         * Runs once from the constructor. It sets the question texts by user type, derives every
         * size from the title width, then styles questions, buttons and stars and makes this
         * layout their click listener.
         */
        public void setupViews(){

            TextView[] questions = {tvQuestion1, tvQuestion2, tvQuestion3, tvQuestion4};
            Button[] buttons = {btnQuestion1_NO, btnQuestion2_NO, btnQuestion3_NO, btnQuestion1_YES, btnQuestion2_YES, btnQuestion3_YES };
            ImageView[] stars = {btnQuestion4_Star1,btnQuestion4_Star2,btnQuestion4_Star3,btnQuestion4_Star4,btnQuestion4_Star5};
            Typeface buttonFont = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(buttonFontKey));
            Typeface questionFont = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(questionFontKey));

            // check if edg or gld
            if (matchedUser.getDateUserType() != UserType.GOLD ){
                // remove question 2
                llContainerQ2.setVisibility(GONE);
            } else {
                // change question 2 text
                tvQuestion2.setText(String.format(getString(R.string.dialog_review_gld_question2), matchedUser.getFirstName().toUpperCase()));
            }
            tvQuestion1.setText(String.format(getString(R.string.dialog_review_question1), matchedUser.getFirstName().toUpperCase()) );
            tvQuestion3.setText(String.format(getString(R.string.dialog_review_question3), matchedUser.getFirstName().toUpperCase()) );
            tvQuestion4.setText(getString(R.string.dialog_review_question4));

            // Calc-Fields
            String[] questionTexts = { tvQuestion1.getText().toString(),
                    (matchedUser.getDateUserType() == UserType.GOLD ? tvQuestion2 : tvQuestion1).getText().toString(),
                    tvQuestion3.getText().toString(),
                    tvQuestion4.getText().toString()
            };
            double titleTextWidth = measureTitleWidth();
            // With a title width of 210: entireWidth is 241, containerWidth is 31, starPadding is
            // 21 * 2 = 42, starWidth is (241 - 42) / 7 = 28 by integer division, and each button
            // is 31 * 1.75 = 54 wide.
            int entireWidth = (int) (titleTextWidth * widthRatio);
            int containerWidth = (int)(titleTextWidth * marginRatio);
            // Half the title height is used as each button's left and right margin.
            int askVipButtonMaxPadding = measureTitleHeight() / 2;
            int starPadding = (int) (titleTextWidth * starSpacingRatio) * 2;
            int starWidth = (int) ((entireWidth - starPadding) /7) ;
            starSize = starWidth;
            // questionTexts repeats question 1 in place of question 2 for a non-GOLD date, so the
            // hidden question 2 text cannot become the widest line used for sizing.
            String maxText = UtilityClass.findWidestLine(questionTexts, textWidth, questionFont);

            // The button text size is fitted to the ask_vip string within containerWidth and
            // textHeight, then applied to all six buttons whatever their own label.
            long buttonTextSize = UtilityClass.fitTextSizeWithPaint(getString(R.string.ask_vip),containerWidth,textHeight,buttonFont );
            // The question text size is fitted to maxText with entireWidth and textWidth as its
            // bounds, so all four questions share one size.
            long questionTextSize = UtilityClass.fitTextSizeWithPaint(maxText,entireWidth,textWidth,questionFont );

            inactiveDrawable = new GradientDrawable();
            inactiveDrawable.setColor(Color.TRANSPARENT);
            inactiveDrawable.setStroke(strokeWidth, ContextCompat.getColor(getContext(), R.color.colorStroke));

            // Each button is three times as tall as one block of button text at the fitted size.
            int buttonHeight = (int) (UtilityClass.measureTextBlockHeight(getString(R.string.ask_vip),buttonTextSize,buttonFont) * buttonHeightRatio );

            // The height of question 1's text at the chosen size becomes the unit for question
            // spacing: three units above each question and one below.
            int questionPadding = (int)UtilityClass.measureTextBlockHeight(tvQuestion1.getText().toString(),questionTextSize, questionFont);


            UtilityClass.applyFontToTextViews( questions, questionFont, questionTextSize );
            for (TextView question : questions) {
                question.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                UtilityClass.setMargins(question, 0,questionPadding * 3, 0, questionPadding *1);
            }

            for (Button button : buttons) {
                button.setBackground(inactiveDrawable);
                button.setAlpha(inactiveAlpha);
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.colorStroke));

                UtilityClass.applyFontToTextView(button, buttonFont,buttonTextSize);
                button.setOnClickListener(this);
                // The layout params from the inflated layout are changed in place rather than
                // replaced.
                button.getLayoutParams().height = buttonHeight;
                button.getLayoutParams().width = (int)(containerWidth * 1.75); // Add 75%
                button.setPadding(0, 0, 0, 0);
                UtilityClass.setMargins(button,askVipButtonMaxPadding, 0,askVipButtonMaxPadding,0);

            }
            // Every star starts empty and half transparent, and the one empty bitmap made here is
            // shared by all five.
            emptyStarBitmap = UtilityClass.createDefaultBitmap(getContext(), starWidth);
            for(ImageView image : stars){
                image.setAlpha(unselectedStarAlpha);
                image.setAdjustViewBounds(true);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageBitmap(emptyStarBitmap);
                image.setBackgroundColor(Color.WHITE);
                UtilityClass.setLayoutSize(image, starWidth,starWidth);
                image.setOnClickListener(this);
            }
            UtilityClass.setMargins(btnQuestion4_Star5,0,0,0,0);

            // The selected look uses the invited user's type, matching the theme applied in
            // onCreateView.
            activeColor = UtilityClass.getUserTypeDefaultColor(matchedUser.getInvitedUserType());
            filledStarBitmap = UtilityClass.createUserTypeBitmap(matchedUser.getInvitedUserType(),getContext(),starSize);
            activeDrawable = new GradientDrawable();
            activeDrawable.setColor(Color.TRANSPARENT);

            // strokeWidth is converted from dp to pixels with rounding, so 3 at density 2.0 gives
            // 6.5, truncated to 6; the inactive stroke above uses the raw value 3 as pixels.
            int pixelStroke = (int) (strokeWidth * getResources().getDisplayMetrics().density + 0.5f);
            activeDrawable.setStroke((int)pixelStroke, activeColor);

        }


        @Override
        public void onClick(View v) {

            // Only the six answer buttons and the five stars get this listener, so a click that is
            // not on an answer button is handled as a star click.
            if( !selectAnswer(v)){
                selectStars(v);

            }
        }

        /**
         * Fills stars in order up to the clicked one, counting as it goes, then empties the rest.
         * Clicking the third star fills stars 1 to 3, sets rating to 3 and empties stars 4 and 5.
         */
        public void selectStars(View v) {
            ImageView[] starBtnArr = {btnQuestion4_Star1,btnQuestion4_Star2,btnQuestion4_Star3,btnQuestion4_Star4,btnQuestion4_Star5};
            int index = 0;
            boolean bFound = false;
            for (ImageView starButton : starBtnArr){
                starButton.setImageBitmap(filledStarBitmap);
                starButton.setAlpha(1);
                index++;
                if (v == starButton) {
                    bFound = true;
                    rating = index;
                    break;
                }
            }
            // no star was clicked: only the first star stays filled
            if (!bFound) {
                // rating keeps its earlier value in this case.
                index = 1;
            }
            for (int i = index;i< starBtnArr.length;i++) {
                starBtnArr[i].setImageBitmap(emptyStarBitmap);
                starBtnArr[i].setAlpha(unselectedStarAlpha);
                int starWidth = starSize;
                // Emptied stars are also reset to the square starSize computed in setupViews.
                UtilityClass.setLayoutSize(starBtnArr[i],starWidth,starWidth);
            }

        }

        /**
         * Each question's yes and no buttons exclude each other: the pressed one is activated, its
         * partner deactivated and the answer stored as 1 or 0. It returns false for any other
         * view, so onClick can try the stars.
         */
        public boolean selectAnswer(View v) {
            boolean bFound = true;
            if (v == btnQuestion1_NO){

                setActivatedButton(btnQuestion1_NO);
                setDesactivatedButton(btnQuestion1_YES);
                answer1 = 0;
            } else if (v == btnQuestion2_NO){

                setActivatedButton(btnQuestion2_NO);
                setDesactivatedButton(btnQuestion2_YES);
                answer2 = 0;
            } else if (v == btnQuestion3_NO){

                setActivatedButton(btnQuestion3_NO);
                setDesactivatedButton(btnQuestion3_YES);
                answer3 = 0;
            } else if (v == btnQuestion1_YES){

                setActivatedButton(btnQuestion1_YES);
                setDesactivatedButton(btnQuestion1_NO);
                answer1 = 1;
            } else if (v == btnQuestion2_YES){

                setActivatedButton(btnQuestion2_YES);
                setDesactivatedButton(btnQuestion2_NO);
                answer2 = 1;
            } else if (v == btnQuestion3_YES){

                setActivatedButton(btnQuestion3_YES);
                setDesactivatedButton(btnQuestion3_NO);
                answer3 = 1;
            }else
                bFound = false;


            return  bFound;
        }


        public void setActivatedButton(Button b) {
            b.setAlpha(1f);
            b.setTextColor(activeColor);
            b.setBackground(activeDrawable);

        }
        /**
         * Deactivated buttons get white text, unlike the colorStroke text every button starts with
         * in setupViews.
         */
        public void setDesactivatedButton(Button b) {
            b.setAlpha(inactiveAlpha);
            b.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            b.setBackground(inactiveDrawable);

        }
    }

}
