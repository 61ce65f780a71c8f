/*
 * Shows a user's rating breakdown as up to six rows, each with an icon, a progress bar, a grade
 * letter and a no-data label, plus the user's picture with an overall grade badge. onCreateView
 * inflates and binds the layout and derives the dialog width from the screen width, then calls
 * applyLayout and hideRowsForUserType in that order. applyLayout computes every size from that
 * width, applies fonts and colours, and loads the picture. It then hands each row's score to
 * setupRatingRow, which either hides the row or schedules a progress animation and sets the row's
 * letter. The user type chooses the colours, the icon set and which rows stay visible. Tapping a
 * row or the picture shows a help message.
 */
package pro.mitaza.takemeout.ui.popups.swipe_buget_information_dialog;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class RatingInformationFragment extends Fragment
{
	/**
	 * These fields are public because the binder class assigns them directly. Every array in
	 * applyLayout lists the six rows in the same order: spend money, review, facebook, report,
	 * messages, hacker.
	 */
	@Bind(R.id.ll_spend_money) public LinearLayout llSpendMoney;
	@Bind(R.id.ll_review) public LinearLayout llReview;
	@Bind(R.id.ll_facebook) public LinearLayout llFacebook;
	@Bind(R.id.ll_report) public LinearLayout llReport;
	@Bind(R.id.ll_messages) public LinearLayout llMessages;
	@Bind(R.id.ll_hacker) public LinearLayout llHacker;
	
	/**
	 * Inner containers of each row; applyLayout gives them progressBarWidth plus side margins.
	 */
	@Bind(R.id.ll_spend_money_center) public LinearLayout llSpendMoneyCenter;
	@Bind(R.id.ll_review_center) public LinearLayout llReviewCenter;
	@Bind(R.id.ll_facebook_center) public LinearLayout llFacebookCenter;
	@Bind(R.id.ll_report_center) public LinearLayout llReportCenter;
	@Bind(R.id.ll_messages_center) public LinearLayout llMessagesCenter;
	@Bind(R.id.ll_hacker_center) public LinearLayout llHackerCenter;
	
	@Bind(R.id.iv_spend_money) public ImageView ivSpendMoney;
	@Bind(R.id.iv_review) public ImageView ivReview;
	@Bind(R.id.iv_facebook) public ImageView ivFacebook;
	@Bind(R.id.iv_report) public ImageView ivReport;
	@Bind(R.id.iv_messages) public ImageView ivMessages;
	@Bind(R.id.iv_hacker) public ImageView ivHacker;
	
	@Bind(R.id.pb_spend_money) public ProgressBar pbSpendMoney;
	@Bind(R.id.pb_review) public ProgressBar pbReview;
	@Bind(R.id.pb_facebook) public ProgressBar pbFacebook;
	@Bind(R.id.pb_report) public ProgressBar pbReport;
	@Bind(R.id.pb_messages) public ProgressBar pbMessages;
	@Bind(R.id.pb_hacker) public ProgressBar pbHacker;
	
	@Bind(R.id.tv_spend_money) public TextView tvSpendMoney;
	@Bind(R.id.tv_review) public TextView tvReview;
	@Bind(R.id.tv_facebook) public TextView tvFacebook;
	@Bind(R.id.tv_report) public TextView tvReport;
	@Bind(R.id.tv_messages) public TextView tvMessages;
	@Bind(R.id.tv_hacker) public TextView tvHacker;
	
	@Bind(R.id.tv_spend_money_title) public TextView tvSpendMoneyTitle;
	@Bind(R.id.tv_review_title) public TextView tvReviewTitle;
	@Bind(R.id.tv_facebook_title) public TextView tvFacebookTitle;
	@Bind(R.id.tv_report_title) public TextView tvReportTitle;
	@Bind(R.id.tv_messages_title) public TextView tvMessagesTitle;
	@Bind(R.id.tv_hacker_title) public TextView tvHackerTitle;
	
	@Bind(R.id.tv_spend_money_title_no_data) public TextView tvSpendMoneyTitleNoData;
	@Bind(R.id.tv_review_title_no_data) public TextView tvReviewTitleNoData;
	@Bind(R.id.tv_facebook_title_no_data) public TextView tvFacebookTitleNoData;
	@Bind(R.id.tv_report_title_no_data) public TextView tvReportTitleNoData;
	@Bind(R.id.tv_messages_title_no_data) public TextView tvMessagesTitleNoData;
	@Bind(R.id.tv_hacker_title_no_data) public TextView tvHackerTitleNoData;

	@Bind(R.id.riv_user_picture) public CircleImageView rivUserPicture;
	@Bind(R.id.btn_user_grade) public Button btnUserGrade;

	@Bind(R.id.fl_user_grade_container) public FrameLayout flUserGradeContainer;
	
	/**
	 * Set only by newInstance. The layout code dereferences it throughout, so it must be non-null
	 * when onCreateView runs.
	 */
	private User user;
	/**
	 * Starts with no referent. While it holds no bitmap, applyLayout loads the photo with Picasso
	 * instead of reusing a bitmap.
	 */
	private WeakReference<Bitmap> cachedPicture = new WeakReference<Bitmap>(null);
	
	private int dialogWidth;

	/**
	 * The same value is used for all three RGB channels of each row background; 255 gives white.
	 */
	protected int backgroundGray = 255;
	
	/**
	 * Length of each progress animation in milliseconds.
	 */
	protected int animationDuration = 1000;

	/**
	 * Fractions of the dialog width, or of the row width for marginRatio; applyLayout shows a
	 * worked example.
	 */
	protected double labelWidthRatio = 0.14;
	protected double marginRatio = 0.045;
	protected double layoutWidthRatio = 0.97;
	
	protected double pictureWidthRatio = 0.3;
	protected double gradeTextRatio = 0.3;
	
	protected double smallRatio = 0.005;
	
	/**
	 * Starting sizes passed to fitTextSizeWithPaint, which returns the size actually applied.
	 */
	protected int titleTextSize = 110;
	protected int gradeTextSize = 150;

	/**
	 * Share of the progress bar width that the reference label text may fill.
	 */
	protected double textFitRatio = 0.75;
	
	/**
	 * String resources naming font files in assets, loaded through Typeface.createFromAsset.
	 */
	protected final int titleFontResId = R.string.hysteria_light_font_file;
	protected final int valueFontResId = R.string.head_line_small_font_file;
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public RatingInformationFragment()
	{
		
	}

	public static RatingInformationFragment newInstance(User user)
	{
		RatingInformationFragment fragment = new RatingInformationFragment();
		fragment.user = user;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_rating_info, container, false);

		ButterKnife.bind(this, view);
		
		// applyLayout derives every size from dialogWidth, so this value must be set before that
		// call.
		dialogWidth = (int) (UtilityClass.getScreenWidth(getActivity().getApplicationContext()) * SwipeBudgetInformationDialog.screenWidthRatio);
		
		applyLayout();
		
		// Runs after applyLayout, and both steps only ever set rows to GONE. A row hidden because
		// its score is zero therefore stays hidden.
		hideRowsForUserType();
		
		return view;
	}
	
	// Sizes every row, icon, text and the grade badge relative to the dialog width
	private void applyLayout()
	{		
		ImageView[] iconImages = new ImageView[]{ivSpendMoney, ivReview, ivFacebook, ivReport, ivMessages, ivHacker};
		ProgressBar[] progressBars = new ProgressBar[]{pbSpendMoney, pbReview, pbFacebook, pbReport, pbMessages, pbHacker};
		
		LinearLayout[] layouts = new LinearLayout[]{llSpendMoney, llReview, llFacebook, llReport, llMessages, llHacker};
		LinearLayout[] centerLayouts = new LinearLayout[]{llSpendMoneyCenter, llReviewCenter, llFacebookCenter, llReportCenter, llMessagesCenter, llHackerCenter};
		
		TextView[] values = new TextView[]{tvSpendMoney, tvReview, tvFacebook, tvReport, tvMessages, tvHacker};
		TextView[] labels = new TextView[]{tvSpendMoneyTitle, tvReviewTitle, tvFacebookTitle, tvReportTitle, tvMessagesTitle, tvHackerTitle};
		TextView[] dataMissingLabels = new TextView[]{tvSpendMoneyTitleNoData, tvReviewTitleNoData, tvFacebookTitleNoData, tvReportTitleNoData, tvMessagesTitleNoData, tvHackerTitleNoData};
		
		// Example with dialogWidth 1000: labelWidth 140, layoutWidth 970, margin (int) 43.65 = 43,
		// progressBarWidth 970 - 140 - 129 = 701.
		int labelWidth = (int) (dialogWidth * labelWidthRatio);
		
		int layoutWidth = (int) (dialogWidth * layoutWidthRatio);
		int margin = (int) (layoutWidth * marginRatio);		
				
		int progressBarWidth = layoutWidth - labelWidth - 3 * margin;
		
		int pictureWidth = (int) (dialogWidth * pictureWidthRatio);
		
		// With dialogWidth 1000, pictureWidth is 300, buttonWidth is 120, and gradeLetterWidth is
		// (int) 36.0 = 36.
		int buttonWidth = (int) (pictureWidth / 2.5);
		int gradeLetterWidth = (int) (buttonWidth * gradeTextRatio);
		
		Typeface titleTextFont = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(titleFontResId));
		Typeface valueTextFont = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(valueFontResId));
		
		// The title texts come from the inflated layout, so the font size adapts to whatever
		// strings it holds.
		String[] labelTextContents = new String[labels.length];
		for(int i = 0; i < labels.length; i++)
		{
			labelTextContents[i] = labels[i].getText().toString();
		}
				
		String textContent = UtilityClass.findWidestLine(labelTextContents, titleTextSize, titleTextFont);		
		// The returned reference label decides one shared title size that fits 75% of the bar
		// width, for example (int) 525.75 = 525 px at progressBarWidth 701.
		int textSize = UtilityClass.fitTextSizeWithPaint(textContent, (int) (textFitRatio * progressBarWidth), titleTextSize, titleTextFont);		

		// This local shadows the field, and this.gradeTextSize serves as the starting size. The
		// letter "A" is fitted into 30% of labelWidth, for example 42 px.
		int gradeTextSize = UtilityClass.fitTextSizeWithPaint("A", (int) (gradeTextRatio * labelWidth), this.gradeTextSize, valueTextFont);

		UtilityClass.applyFontToTextViews(labels, titleTextFont, textSize);
		UtilityClass.applyFontToTextViews(values, valueTextFont, gradeTextSize);
		UtilityClass.applyFontToTextViews(dataMissingLabels, valueTextFont, textSize);

		for(TextView value : values)
		{
			value.getLayoutParams().width = labelWidth;
			value.setTextColor(UtilityClass.getUserTypeTextColor(user.getUserType(), getContext()));
		}

		for(ImageView icon : iconImages)
		{
			UtilityClass.setMargins(icon, margin / 2, 0, 0, 0);
			icon.getLayoutParams().width = labelWidth;
			icon.setAdjustViewBounds(true);
		}
		
		// The reference label's measured height sets vertical spacing: a quarter for bar top
		// margins, half for no-data labels, and the full height for the bottom margin of the grade
		// container.
		int contentHeight = (int) UtilityClass.measureTextBlockHeight(textContent, textSize, titleTextFont);
		
		for(ProgressBar bar : progressBars)
		{
		    bar.getLayoutParams().width = progressBarWidth;
		    UtilityClass.setMargins(bar, 0, contentHeight / 4, 0, 0);
		    
		    // Default tint per user type; setupRatingRow runs later and can override it with red.
		    tintProgress(bar, UtilityClass.getUserTypeDefaultColor(user.getUserType()));
		}
		
		for(TextView textView : dataMissingLabels)
		{
		    UtilityClass.setMargins(textView, 0, contentHeight / 2, 0, 0);
		}
		
		for(LinearLayout layout : layouts)
		{
		    // The background must be set before the cast, and rating_layout must be a shape
		    // drawable for the GradientDrawable cast to succeed.
		    layout.setBackgroundResource(R.drawable.rating_layout);
		    ((GradientDrawable) layout.getBackground()).setColor(Color.rgb(backgroundGray, backgroundGray, backgroundGray));
		    layout.getLayoutParams().width = layoutWidth;
		}
		
		for(LinearLayout layout : centerLayouts)
		{
		    UtilityClass.setMargins(layout, margin, 0, margin, 0);
		    layout.getLayoutParams().width = progressBarWidth;       
		}
        
	    if(cachedPicture.get() == null) Picasso.with(getActivity()).load(user.getPhoto()).into(rivUserPicture);
	    else rivUserPicture.setImageBitmap(cachedPicture.get());
	    
	    rivUserPicture.getLayoutParams().width = pictureWidth;
	    rivUserPicture.getLayoutParams().height = pictureWidth;
	    
	    btnUserGrade.getLayoutParams().width = buttonWidth;
	    btnUserGrade.getLayoutParams().height = buttonWidth;
	    
	    // Integer division runs first: 300 / 3 * 2 = 200, which shifts the badge toward the
	    // picture's right side.
	    UtilityClass.setFrameMargins(btnUserGrade, pictureWidth / 3 * 2, 0, 0, 0);
	    
	    btnUserGrade.setBackgroundResource(UtilityClass.getUserTypeAvatarRes(user.getUserType()));
	    // The global score is rounded before grading, so 4.5 becomes 5 ("B") and 4.49 becomes 4
	    // ("C").
	    btnUserGrade.setText(gradeLetter((int) Math.round(user.getGlobalScore())));
	    btnUserGrade.setPadding(0, 0, 0, 0);
	    
	    // The size is fitted again, this time to the badge's 36 px letter width instead of the row
	    // value width.
	    gradeTextSize = UtilityClass.fitTextSizeWithPaint("A", gradeLetterWidth, this.gradeTextSize, valueTextFont);
	    UtilityClass.applyFontToTextView(btnUserGrade, valueTextFont, gradeTextSize);
	    
	    UtilityClass.setMargins(flUserGradeContainer, 0, 0, 0, contentHeight);
		
		// Rows are filled after the default tint, so the red tint for low scores wins.
		updateRatingRows(margin / 2);
		
		setIconsForUserType();
	}
	
	private void updateRatingRows(int textSize)
	{
	    setupRatingRow(llSpendMoney, pbSpendMoney, user.getSpendingScore(), tvSpendMoneyTitleNoData, tvSpendMoney, textSize);		
		// Only the review score is fractional and needs rounding; the other five are passed as
		// integers.
		setupRatingRow(llReview, pbReview, (int) Math.round(user.getReviewScore()), tvReviewTitleNoData, tvReview, textSize);
		setupRatingRow(llFacebook, pbFacebook, user.getFacebookScore(), tvFacebookTitleNoData, tvFacebook, textSize);		
		setupRatingRow(llReport, pbReport, user.getReportScore(), tvReportTitleNoData, tvReport, textSize);		
		setupRatingRow(llMessages, pbMessages, user.getMessageScore(), tvMessagesTitleNoData, tvMessages, textSize);		
		setupRatingRow(llHacker, pbHacker, user.getSwipesScore(), tvHackerTitleNoData, tvHacker, textSize);
	}
	
	// Rows without a score are hidden; low scores get a red progress bar
	private void setupRatingRow(LinearLayout layout, final ProgressBar bar, final int score, TextView noData, final TextView grade, int textSize)
	{
	    // A score of zero or below hides the row instead of showing an empty bar.
	    if(score > 0)
	    {
	        Runnable runnable = new Runnable()
            {      
                @Override
                public void run()
                {                   
                    // The target progress is 1000 × score, so a score of 4 animates to 4000. How
                    // full the bar looks depends on the bar's maximum.
                    ObjectAnimator animation = ObjectAnimator.ofInt(bar, "progress", 1000 * score);
                    animation.setDuration(animationDuration);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();
                }
            };

            // new Handler() binds to the current thread's looper, the main thread during
            // onCreateView. The start is delayed by the integer resource thirds_of_second.
            new Handler().postDelayed(runnable, getResources().getInteger(R.integer.thirds_of_second));
	        
	        setGradeText(grade, score, textSize);
	        
	        // Scores of 1 and 2 turn the bar red; 3 and above keep the user-type colour.
	        if(score <= 2) tintProgress(bar, Color.RED);
	    }
	    else
        {
            // GONE also removes the row's space from the layout.
            layout.setVisibility(View.GONE);
        }
	}
	
	private void setGradeText(TextView view, int score, int textSize)
	{
		view.setText(gradeLetter(score));
	}
	
	private void tintProgress(ProgressBar mProgress, int color)
	{
		// Requires a layered progress drawable containing an android.R.id.progress layer. SRC_IN
		// recolours only that layer and keeps its shape.
		LayerDrawable progressDrawable = (LayerDrawable) mProgress.getProgressDrawable();
		Drawable progress = progressDrawable.findDrawableByLayerId(android.R.id.progress);
		progress.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	private void hideRowsForUserType()
	{
		// SILVER users lose the messages and hacker rows, and every other type loses the spend
		// money row.
		if(user.getUserType() == UserType.SILVER)
		{
			llMessages.setVisibility(View.GONE);
			llHacker.setVisibility(View.GONE);
		}
		else
		{
			llSpendMoney.setVisibility(View.GONE);
		}
	}

	private void setIconsForUserType()
	{
	    // The three branches set the silver, gold or diamond icon set; any type other than SILVER
	    // or GOLD gets diamond.
	    if(user.getUserType() == UserType.SILVER)
        {
            ivSpendMoney.setImageResource(R.drawable.silver_icon_spend_money);
            ivReview.setImageResource(R.drawable.silver_icon_restaurant_review);
            ivFacebook.setImageResource(R.drawable.silver_icon_facebook_activity);
            ivReport.setImageResource(R.drawable.silver_icon_user_report);
            ivMessages.setImageResource(R.drawable.silver_icon_send_messages);
            ivHacker.setImageResource(R.drawable.silver_icon_hacker_tactic);	            
        }
        else if(user.getUserType() == UserType.GOLD)
        {
            ivSpendMoney.setImageResource(R.drawable.gold_icon_spend_money);
            ivReview.setImageResource(R.drawable.gold_icon_restaurant_review);
            ivFacebook.setImageResource(R.drawable.gold_icon_facebook_activity);
            ivReport.setImageResource(R.drawable.gold_icon_user_report);
            ivMessages.setImageResource(R.drawable.gold_icon_send_messages);
            ivHacker.setImageResource(R.drawable.gold_icon_hacker_tactic);	            
        }
        else
        {
            ivSpendMoney.setImageResource(R.drawable.diamond_icon_spend_money);
            ivReview.setImageResource(R.drawable.diamond_icon_restaurant_review);
            ivFacebook.setImageResource(R.drawable.diamond_icon_facebook_activity);
            ivReport.setImageResource(R.drawable.diamond_icon_user_report);
            ivMessages.setImageResource(R.drawable.diamond_icon_send_messages);
            ivHacker.setImageResource(R.drawable.diamond_icon_hacker_tactic);	            
        }
	}

	/**
	 * Each help handler shows a fixed string; the duration returned by showMessageAndGetDuration
	 * is ignored.
	 */
	@OnClick(R.id.ll_spend_money)
	public void showHelpSpendMoney()
	{
		UtilityClass.showMessageAndGetDuration(getContext(), getString(R.string.spend_money_help_info));
	}

	@OnClick(R.id.ll_review)
	public void showHelpReview()
	{
		UtilityClass.showMessageAndGetDuration(getContext(), getString(R.string.review_tip_help_info));
	}

	@OnClick(R.id.ll_facebook)
	public void showHelpFacebook()
	{
		UtilityClass.showMessageAndGetDuration(getContext(), getString(R.string.facebook_tip_help_info));
	}

	@OnClick(R.id.ll_report)
	public void showHelpReport()
	{
		UtilityClass.showMessageAndGetDuration(getContext(), getString(R.string.reports_help_info));
	}

	@OnClick(R.id.ll_messages)
	public void showHelpMessages()
	{
		UtilityClass.showMessageAndGetDuration(getContext(), getString(R.string.messages_help_info));
	}

	@OnClick(R.id.ll_hacker)
	public void showHelpHacker()
	{
		UtilityClass.showMessageAndGetDuration(getContext(), getString(R.string.hacker_help_info));
	}

	@OnClick(R.id.riv_user_picture)
	public void showHelpGeneral()
	{
		UtilityClass.showMessageAndGetDuration(getContext(), getString(R.string.user_grade_help_info));
	}

	private String gradeLetter(int score)
	{
		// Maps 6 or more to A, then 5 to B down to 2 to E; 1, 0 and negatives give F.
		if(score >= 6) return "A";
		else if(score == 5) return "B";
		else if(score == 4) return "C";
		else if(score == 3) return "D";
		else if(score == 2) return "E";
		else return "F";
	}
}
