/*
 * Shows a rate-the-app popup in which the user picks one to five stars and then confirms, asks to
 * be reminded later, or opens the store listing. onCreateDialog removes the window dimming and
 * background, and onCreateView inflates and binds the views before applyLayout sizes everything
 * from the screen width. selectedRating and feedbackSent act as a small state machine. Star taps
 * set the rating, and the first confirm with a rating animates the popup into a second stage. In
 * that stage five stars brings up the store button, and fewer stars shows a feedback box. The
 * second confirm, remindLater and rateOnPlayStore each report through BackendCalls.rateTheApp and
 * dismiss.
 */
package pro.mitaza.takemeout.ui.popups;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class GiveAppStoreReview extends BaseDialogFragment {

    /**
     * Side length in pixels of each star, 11% of the screen width; for example 1080 px gives (int)
     * 118.8 = 118. The title height and several offsets in applyLayout reuse it.
     */
    int starSize;
    public Bitmap emptyStarBitmap;
    public Bitmap fullStarBitmap;

    // resources
    @Bind(R.id.tvMainTitle) public TextView tvMainTitle;
    @Bind(R.id.tvMainPopUpContent) public TextView tvMainPopUpContent;
    @Bind(R.id.tvButton1) public TextView tvButton1;
    @Bind(R.id.tvButton2) public TextView tvButton2;
    @Bind(R.id.tvButton3) public TextView tvButton3;
    @Bind(R.id.tvNumberOfStar) public TextView tvNumberOfStar;
    @Bind(R.id.ivStar1) public ImageView ivStar1;
    @Bind(R.id.ivStar2) public ImageView ivStar2;
    @Bind(R.id.ivStar3) public ImageView ivStar3;
    @Bind(R.id.ivStar4) public ImageView ivStar4;
    @Bind(R.id.ivStar5) public ImageView ivStar5;
    @Bind(R.id.llStarContainer) public LinearLayout llStarContainer;
    @Bind(R.id.etFeedbackContainer) public EditText etFeedbackContainer;
    @Bind(R.id.llMainPartContainer) public LinearLayout llMainPartContainer;
    @Bind(R.id.flMainContainer) public FrameLayout flMainContainer;

    // constants
    public final int titleFontName = 2131558404;
    public final int bodyFontName = 2131558403;
    public final double starSizeRatio = 0.11;
    public final double widthRatio = 0.8;

    /**
     * Filled in applyLayout, so hideUnusedStars must not run before onCreateView.
     */
    ImageView[] starViews;

    /**
     * Set by the first confirm. From then on selectRating ignores star taps and sendStarFeedback
     * submits instead of animating.
     */
    public boolean feedbackSent = false;
    /**
     * Zero means no star picked yet; sendStarFeedback then only shows a message.
     */
    public int selectedRating = 0; // default star rating

    public static GiveAppStoreReview newInstance() {
        return new GiveAppStoreReview();
    }

    // adjusting the dialog size and background removal
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(null);
        // Clearing the dim flag and using a transparent background leaves only the inflated layout
        // visible over the screen.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A fixed pixel size for the window; the visible content width is set separately in
        // applyLayout from the screen width.
        dialog.getWindow().setLayout(1024, 1024);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Overrides the cancelable setting from onCreateDialog, so back presses and outside
        // touches do not close the popup; only the button handlers dismiss it.
        setCancelable(false);
        this.getDialog().setCancelable(false);
        this.getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(2131361861, container, false);
        // Binding must come before applyLayout, which reads the bound fields.
        ButterKnife.bind(this, view);
        applyLayout();
        // view changed call
        new BackendCalls().trackScreen(getContext(), view, Constant.SCREEN_RATE_APP_POPUP, 100);
        return view;
    }

    private void applyLayout() {
        // set user-specific images
        tvMainTitle.setBackgroundResource(UtilityClass.getUserTypeBadgeDrawable(UserProfileManager.getInstance().getUserType()));
        Typeface fontTitle = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(titleFontName));
        Typeface fontBody = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(bodyFontName));
        // set fonts
        tvMainTitle.setTypeface(fontTitle);
        tvMainPopUpContent.setTypeface(fontBody);
        tvButton1.setTypeface(fontTitle);
        tvButton2.setTypeface(fontTitle);
        tvButton3.setTypeface(fontTitle);
        tvNumberOfStar.setTypeface(fontBody);
        double screenWidth = UtilityClass.getScreenWidth(getContext());
        // For 1080 px the whole container becomes (int) 864.0 = 864 px wide.
        starSize = (int) (starSizeRatio * screenWidth);
        flMainContainer.getLayoutParams().width = (int) (screenWidth * widthRatio);
        // make empty stars
        starViews = new ImageView[]{ivStar1,ivStar2,ivStar3,ivStar4,ivStar5};
        // All five stars start empty, sized starSize by starSize.
        emptyStarBitmap = UtilityClass.createDefaultBitmap(getContext(), starSize);
        for(ImageView view : starViews) {
            view.setImageBitmap(emptyStarBitmap);
            view.getLayoutParams().height = starSize;
            view.getLayoutParams().width = starSize;
        }
        fullStarBitmap = UtilityClass.createUserTypeBitmap(UserProfileManager.getInstance().getUserType(), getContext(), starSize);
        // 20 dp converted to pixels, for example 60 px at density 3.
        int padding = (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        // measure(0,0) asks for unconstrained sizes, which gives natural text heights before
        // layout so the container heights below can be computed.
        tvMainPopUpContent.measure(0,0);
        tvNumberOfStar.measure(0,0);
        tvButton2.measure(0,0);
        // With starSize 118, content text 100 and counter 50: star row offset 218, edit box 268
        // and main part 2*118+268 = 504.
        int starContainerHeight = starSize + tvMainPopUpContent.getMeasuredHeight();
        int editTextViewHeight = starSize + tvMainPopUpContent.getMeasuredHeight() + tvNumberOfStar.getMeasuredHeight();
        int mainPartContainerHeight = 2 * starSize + editTextViewHeight;

        tvMainTitle.getLayoutParams().height = starSize;
        etFeedbackContainer.getLayoutParams().height = editTextViewHeight;
        llMainPartContainer.getLayoutParams().height = mainPartContainerHeight;

        // The feedback box starts one title height plus padding below the top of the frame.
        UtilityClass.setFrameMargins(etFeedbackContainer, padding, starSize + padding, padding, padding);
        // The star row sits below the title and the content text, which is the starContainerHeight
        // offset.
        UtilityClass.setFrameMargins(llStarContainer, padding, starContainerHeight, padding, 0);
        // The store button is lifted by twice tvButton2's measured height.
        UtilityClass.setFrameMargins(tvButton1, 0, 0, 0, 2 * tvButton2.getMeasuredHeight());
        // Pushes the content text down by the title's height, which is also starSize.
        UtilityClass.setLinearMargins(tvMainPopUpContent, 0, starSize, 0, 0);
    }

    @OnClick
    public void sendStarFeedback() {
        try {
            if (selectedRating !=0) {
                if(!feedbackSent) {
                    // Set before animating, so a second tap takes the submit branch and star taps
                    // stop changing the rating.
                    feedbackSent = true;
                    // If any of these views has been cleared, the animation is skipped and the
                    // rating is reported at once with empty text.
                    if(tvNumberOfStar != null && tvMainPopUpContent != null && tvMainTitle != null && llStarContainer != null) {
                        tvMainPopUpContent.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Only for five stars does the faded content text leave the
                                // layout; for other ratings it stays in place at alpha 0.
                                if(selectedRating == 5) {
                                    tvMainPopUpContent.setVisibility(View.GONE);
                                }
                            }
                        });
                        // For example, a rating of 3 hides stars 4 and 5.
                        hideUnusedStars();
                        if(selectedRating == 5) {
                            tvMainPopUpContent.setText("");
                            tvNumberOfStar.setAlpha(0.0f);
                            // The counter is hidden first and faded in only after the star row has
                            // finished moving.
                            tvNumberOfStar.setText(getString(2131559011));
                        }
                        else {
                            // For ratings below five the feedback box becomes editable and fades
                            // in for typed comments.
                            etFeedbackContainer.setFocusableInTouchMode(true);
                            etFeedbackContainer.setClickable(true);
                            etFeedbackContainer.animate().alpha(1.0f).setDuration(500);
                            tvNumberOfStar.animate().alpha(0.0f).setDuration(500);
                        }

                        int currentStarHeight = llStarContainer.getLayoutParams().height;
                        float titleTargetY = tvMainTitle.getY();
                        // The star row slides up to the title's position while the title fades
                        // out, so it takes the title's place.
                        llStarContainer.animate().y(titleTargetY).setDuration(500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if(selectedRating == 5) {
                                    tvNumberOfStar.animate().alpha(1.0f).setDuration(250).setListener(null);

                                }
                            }
                        });

                        tvMainTitle.animate().alpha(0.0f).setDuration(250);
                        tvButton3.animate().alpha(0.0f).setDuration(250);
                        // The text swap runs when button 2 has faded out, so the user never sees
                        // the labels change.
                        tvButton2.animate().alpha(0.0f).setDuration(250).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if(selectedRating == 5) {
                                    tvButton1.animate().alpha(1.0f).setDuration(250);
                                    tvButton1.setText(getString(2131559012));
                                    tvButton2.setText(getString(2131559013));
                                    tvButton3.setText(getString(2131559007));
                                } else {
                                    tvButton3.setText(getString(2131559008));
                                    etFeedbackContainer.animate().alpha(1.0f).setDuration(250);
                                }

                                // A view's animator keeps its listener across animate() calls;
                                // clearing it stops this fade-in from rerunning the swap when it
                                // ends.
                                tvButton3.animate().alpha(1.0f).setDuration(250).setListener(null);
                                tvButton2.animate().alpha(1.0f).setDuration(250).setListener(null);
                            }
                        });
                    }
                    else {
                        this.dismiss();
                        new BackendCalls().rateTheApp(getActivity(), "", selectedRating, false,false);
                    }
                } else {
                    if(selectedRating == 5) {
                        // Five stars is reported with the fourth argument true and no text; lower
                        // ratings need non-empty feedback, or else a message is shown and the
                        // popup stays open.
                        new BackendCalls().rateTheApp(getActivity(), "", selectedRating, true,false);
                        this.dismiss();
                    } else if (etFeedbackContainer.getText().toString().length()>0) {
                        new BackendCalls().rateTheApp(getActivity(), etFeedbackContainer.getText().toString(), selectedRating, false,false);
                        this.dismiss();
                    } else {
                        UtilityClass.showMessageAndGetDuration(getContext(), getString(2131559003));
                    }
                }
            } else {
                UtilityClass.showMessageAndGetDuration(getContext(), getString(2131559010));
            }

        } catch (Exception e) {
            e.printStackTrace();
            this.dismiss();
        }

    }

    @OnClick
    public void remindLater() {
        // Dismiss the popup
        if(selectedRating == 5) {
            new BackendCalls().rateTheApp(getActivity(), "", selectedRating, false,false);
        } else if (feedbackSent) {
            new BackendCalls().rateTheApp(getActivity(), "", selectedRating, false,false);
        } else {
            new BackendCalls().rateTheApp(getActivity(), "", 0, true,false);
        }
        GiveAppStoreReview.this.dismiss();
    }

    @OnClick
    public void rate5star() {
        selectRating(ivStar5);
    }
    @OnClick
    public void rate4star() {
        selectRating(ivStar4);
    }
    @OnClick
    public void rate3star() {
        selectRating(ivStar3);
    }
    @OnClick
    public void rate2star() {
        selectRating(ivStar2);
    }
    @OnClick
    public void rate1star() {
        selectRating(ivStar1);
    }


    @OnClick
    public void rateOnPlayStore() {
        String playStoreUrl = DatabaseConstantVariable.getInstance().getAndroidStore();
        if(playStoreUrl != null) {
            // Strips the web prefix to leave the package id; a value without this prefix passes
            // through unchanged and is placed after id= in the whole.
            String appPackageName = playStoreUrl.replace("https://play.google.com/store/apps/details?id=", "");
            if(appPackageName != null) {
                // The market scheme opens the store app; if no activity handles it, the catch
                // opens the web URL instead.
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)));
                }
                this.dismiss();

            } else {
                this.dismiss();
            }
        } else {
            this.dismiss();
        }
        // Runs on every path, after dismiss, with the last argument true.
        new BackendCalls().rateTheApp(getActivity(), "", selectedRating, false, true);

    }

    /**
     * Fills stars from the first up to the tapped one and grays the rest. For example, tapping
     * ivStar3 fills indexes 0 to 2 and sets startGrayIndex and selectedRating to 3, then stars 4
     * and 5 become empty at half alpha.
     */
    public void selectRating(View v) {
        if(!feedbackSent) {
            // without a matching star the first one stays full
            int startGrayIndex = 1;
            ImageView[] stars = {ivStar1,ivStar2,ivStar3,ivStar4,ivStar5};
            for(int i=0;i<stars.length;i++) {
                stars[i].setImageBitmap(fullStarBitmap);
                stars[i].setAlpha(1.0f);
                if(v == stars[i]) {
                    startGrayIndex = i + 1;
                    selectedRating = startGrayIndex;
                    break;
                }
            }

            for(int i=startGrayIndex;i<stars.length;i++) {
                stars[i].setImageBitmap(emptyStarBitmap);
                stars[i].setAlpha(0.5f);
            }
        }

    }

    /**
     * selectedRating is the index of the first star past the rating; sendStarFeedback only calls
     * this with a rating from 1 to 5.
     */
    public void hideUnusedStars() {
        for(int i=selectedRating;i<starViews.length;i++) {
            starViews[i].setVisibility(View.GONE);
        }
    }
}
