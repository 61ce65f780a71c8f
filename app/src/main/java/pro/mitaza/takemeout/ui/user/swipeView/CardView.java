/*
 * Shows one user's profile as a card in a stack of cards, where each card is linked to its
 * neighbours through previousCard and nextCard. The three-argument constructor inflates and binds
 * the layout. layoutCard must run next: it sizes every part from the picture size and the screen
 * width, then calls drawCardTexts to fit fonts and set the texts. Once setEnabled(true) has been
 * called, onTouch drags the card, moves and scales the cards behind it, and on release finishSwipe
 * picks like, dislike or restore by comparing the horizontal drag with a quarter of the screen
 * width. like, dislike and animateToRest share the isAnimating flag as a gate, along with the rest
 * positions and resting scale. Results reach the owner through CardActionListener callbacks.
 */
package pro.mitaza.takemeout.ui.user.swipeView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.enumerations.VIPStatus;
import pro.mitaza.takemeout.common.utils.helper.SemiCircleDrawable;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.common.utils.helper.ViewHelper;

/**
 * Front card view in the swipe view.
 * Overrides {@link FrameLayout} to provide custom onTouch animations and redraws.
 */
public class CardView extends FrameLayout implements View.OnTouchListener {

	/**
	 * Fractions of the picture's height or width used to size the card's parts in layoutCard and
	 * drawCardTexts.
	 */
	final public double warningSignRatio = 0.11, vipBadgeRatio = 0.16, warningTextRatio = 0.4, buttonSizeRatio = 0.12, indicatorSizeRatio = 0.25, shadowRatio = 0.08,
			textSizeRatio = .7, indicatorMinRatio = 0.015, indicatorRangeRatio = 0.15;

	/**
	 * These are upper limits on font size, passed as the cap to UtilityClass.fitTextSizeWithPaint
	 * for the name line and the job line.
	 */
	final public int firstNameMaxTextSize = 85;
	final public int professionMaxTextSize = 75;
	final public int indicatorMarginDp = 5;
	/**
	 * Only accountTypeRatio is read here: it sets the account badge's side as a fraction of screen
	 * width, so 0.2 of 1080 px gives 216 px.
	 */
	final public double minScaleRatio = 0.1, maxScaleRatio = 0.7, accountTypeRatio = 0.2;
	/**
	 * This is the blur overlay's alpha on a background card; setCardScale lowers it toward 0 as
	 * the card grows to full scale.
	 */
	final public float blurAlpha = 0.8f;
	/**
	 * These are string resource ids whose values are asset paths, handed to
	 * Typeface.createFromAsset in drawCardTexts.
	 */
	int firstNameFontResId = R.string.roboto_lightitalic, professionFontResId = R.string.roboto_regular, indicatorFontResId = R.string.roboto_condensedbolditalic;
	/**
	 * Times are in milliseconds. like slides the top card for twice animationDuration (190 ms),
	 * and ACTION_UP counts as a tap only within tapTimeout of the touch-down.
	 */
	final public int animationDuration = 95, tapTimeout = 200;
	/**
	 * topCardDismissed becomes true when a dislike finishes, and from then on drag, like and
	 * restore treat nextCard differently. isInteractive follows setEnabled.
	 */
	private boolean topCardDismissed = false, isInteractive = false, isDragging = false;
	/**
	 * This flag is volatile because the Timer thread clears it while onTouch reads it on the UI
	 * thread.
	 */
	private volatile boolean isTapPending = false;
	/**
	 * Holds the most recent tap timer task; the task compares itself against this to see whether
	 * it is still current.
	 */
	private TimerTask tapTask;
	/**
	 * While isAnimating is true, onTouch ignores events, like and dislike return at once, and
	 * animateToRest does nothing.
	 */
	public boolean isSelected = false, isAnimating = false;
	/**
	 * These are resting positions captured by updateRestPositions. scale is this card's resting
	 * scale, which setCardScale uses as the zero point of its blur fade.
	 */
	public float nextCardRestY, nextNextCardRestY, restX, restY, scale = 1.f;
	private float touchStartX, touchStartY;
	public int pictureWidth, cardHeight, pictureHeight;
	int warningSignBaseSize;
	/**
	 * swipeThreshold is a quarter of screen width. indicatorMinDistance and indicatorRange set
	 * where a like or dislike indicator starts to show and where it reaches full opacity.
	 */
	private int indicatorRange, indicatorMinDistance, swipeThreshold, pictureAreaHeight, screenWidth, screenHeight;

	public User user;
	@Bind(R.id.flPictureContainer) public FrameLayout flPictureContainer;
	@Bind(R.id.flBlurImage) public FrameLayout flBlurImage;
	@Bind(R.id.flUserAccountType) public FrameLayout flUserAccountType;
	@Bind(R.id.flUserVIP) public FrameLayout flUserVIP;
	@Bind(R.id.flWarningSign) public FrameLayout flWarningSign;
	@Bind(R.id.llTextviewContainer) public LinearLayout llTextviewContainer;
	@Bind(R.id.llVIPtextContainer) public LinearLayout llVIPtextContainer;
	@Bind(R.id.ivColorBand) public ImageView ivColorBand;
	@Bind(R.id.ivColorBandLike) public ImageView ivColorBandLike;
	@Bind(R.id.ivWarningSign) public ImageView ivWarningSign;
	@Bind(R.id.ivShadow) public ImageView ivShadow;
	@Bind(R.id.ivLike) public ImageView ivLike;
	@Bind(R.id.ivDontLike) public ImageView ivDontLike;
	@Bind(R.id.ivUserPicture) public ImageView ivUserPicture;
	@Bind(R.id.ivUserAccountType) public ImageView ivUserAccountType;
	@Bind(R.id.ivVIPtext) public ImageView ivVIPtext;
	@Bind(R.id.tvWarningSign) public TextView tvWarningSign;
	@Bind(R.id.ivIndicatorLikeContainer) public FrameLayout ivIndicatorLikeContainer;
	@Bind(R.id.ivIndicatorDontLikeContainer) public FrameLayout ivIndicatorDontLikeContainer;
	@Bind(R.id.ivIndicatorLike) public TextView ivIndicatorLike;
	@Bind(R.id.ivIndicatorDontLike) public TextView ivIndicatorDontLike;
	@Bind(R.id.tvFirstname) public TextView tvFirstname;
	@Bind(R.id.tvProfession) public TextView tvProfession;
	@Bind(R.id.tvVIPtext) public TextView tvVIPtext;
	/**
	 * Receives the card's callbacks; recycle sets it to null.
	 */
	private CardActionListener listener;
	public CardView previousCard, nextCard;
	public Bitmap cachedBitmap;
	/**
	 * Each of these is the view whose animator carries a swipe end listener. That listener is
	 * removed and the field cleared when the animation ends.
	 */
	View pendingDislikeView, pendingDislikeCard, pendingLikeCard;

	/**
	 * Becomes false once the card starts leaving in like or dislike, and again in recycle.
	 */
	public boolean isBound = true;

	/**
	 * Constructor used when the card is inflated from XML.
	 * Used in XMLs for setting up general layout.
     * @param context context from calling activity
     * @param attrs Layout attributes
     */
	@SuppressWarnings("unused")
	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Main constructor for creating card view for specified user profile.
	 *
	 * @param context  Activity from which the view is displayed
	 * @param user     User to display in the card
     * @param listener Callback listener for user interaction
     */
	public CardView(Context context, User user, CardActionListener listener) {
		// Screen metrics are read first because swipeThreshold, the badge size and the drag maths
		// all depend on them.
		super(context);

		screenWidth = UtilityClass.getScreenWidth(getContext());
		screenHeight = UtilityClass.getContentHeight(getContext());

		this.user = user;
		this.listener = listener;

		// For example, a 1080 px wide screen needs a 270 px horizontal drag before a release
		// counts as a like or dislike.
		this.swipeThreshold = (int) (0.25 * screenWidth);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated directly into this card, and the annotated fields are filled
		// here; before this line they are all null.
		ButterKnife.bind(this, inflater.inflate(R.layout.card_view, this, true));

		// Only the picture container reacts to touch, so drags that start on the buttons or texts
		// do not move the card.
		flPictureContainer.setOnTouchListener(this);
		flBlurImage.setAlpha(blurAlpha);
	}

	/**
	 * Draw empty user profile card with given measurements
	 *
	 * @param maxWidth      Container width for a card
	 * @param maxHeight     Container height for a card
	 * @param pictureWidth  User picture width
     * @param pictureHeight User picture height
     * @param y             Card Y position
     */
	public void layoutCard(int maxWidth, int maxHeight, int pictureWidth, int pictureHeight, int y) {

		//Calculate dimensions for elements in the card
		warningSignBaseSize = (int) (warningSignRatio * pictureHeight);
		// For example, with an 800 x 1000 picture: button side 120, indicator height 200 and
		// warning base 110.
		final int buttonSize = (int) (buttonSizeRatio * pictureHeight), indicatorSize = (int) (indicatorSizeRatio * pictureWidth);
		int pictureAdditionalHeight = (maxWidth - warningSignBaseSize - 2 * buttonSize) / 5,
				warningSignAdditional = warningSignBaseSize / 2;

		// picture
		this.pictureHeight = pictureHeight;
		// The touchable picture area is shorter by a third of a button, for example 1000 - 40 =
		// 960.
		pictureAreaHeight = pictureHeight - buttonSize / 3;
		// With an 800 px wide picture, an indicator starts showing after 12 px of drag and is
		// fully opaque at 120 px.
		indicatorMinDistance = (int) (indicatorMinRatio * pictureWidth);
		indicatorRange = (int) (indicatorRangeRatio * pictureWidth);
		this.cardHeight = maxHeight;
		this.pictureWidth = pictureWidth;
		this.restY = y;

		//Main container for view
		UtilityClass.setLayoutSize(this, maxWidth, maxHeight);

		//Container for user picture
		UtilityClass.setLayoutSize(flPictureContainer, pictureWidth, pictureAreaHeight);
		// The blur overlay covers the whole card, not just the picture.
		UtilityClass.setLayoutSize(flBlurImage, maxWidth, maxHeight);

		// shadow
		UtilityClass.setLayoutSize(ivShadow, (int) (pictureWidth * 1.15), (int) (pictureAreaHeight / (1 - shadowRatio)));
		// The shadow above was sized 1.15 times the picture width and the picture-area height
		// divided by 0.92, for example 960 / 0.92 gives 1043.
		ivShadow.setImageResource(R.drawable.shadow120);

		//User picture
		UtilityClass.setLayoutSize(ivUserPicture, pictureWidth, this.pictureHeight);

		//Show the like color band if the card user is a possible match for a female user
		if (user.isPossibleMatch() && UserProfileManager.getInstance().getSex() == Sex.FEMALE) {

			// The event is tracked on every layoutCard call for a qualifying card.
			UtilityClass.trackUserAction(getContext(), Constant.manPossibleMatch);

			Bitmap tmpColorBandLike;
			// The gradient band is cached under a key made from the user type, so it is built from
			// the grey band once per type and reused by every later card of that type.
			if ((tmpColorBandLike = InternalStorageOperations.getInstance().getCachedBitmap("COLORBANDLIKE" + user.getUserType())) == null) {
				tmpColorBandLike = UtilityClass.applyGradientToBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.greybandl), pictureWidth, 0, UtilityClass.getUserTypeTextColor(user.getUserType(), getContext()),
						UtilityClass.getUserTypeSecondaryColor(user.getUserType(), getContext()));
				InternalStorageOperations.getInstance().cacheBitmap("COLORBANDLIKE" + user.getUserType(), tmpColorBandLike);
			}
			ivColorBandLike.setVisibility(View.VISIBLE);
			ivColorBandLike.setImageBitmap(tmpColorBandLike);
			ivColorBandLike.setAlpha(.8f);
		}

		//Show warning sign if users has it in the profile
		if (UserProfileManager.getInstance().isLoggedIn() && user.isScoreCapped()) {
			flWarningSign.setVisibility(View.VISIBLE);

			// The icon is two thirds of the base size, for example 110 / 1.5 gives 73 px.
			int warnSize = (int) (warningSignBaseSize / 1.5);
			UtilityClass.setLayoutSize(ivWarningSign, warnSize, warnSize);
		}

		//Like button, dislike button
		UtilityClass.setLayoutSize(ivLike, buttonSize, buttonSize);
		UtilityClass.setLayoutSize(ivDontLike, buttonSize, buttonSize);
		// The arrows are decoded with sampling at button size, which avoids loading the
		// full-resolution drawables.
		ivDontLike.setImageBitmap(UtilityClass.decodeSampledResource(this.getResources(), R.drawable.arrowdown, buttonSize, buttonSize));
		ivLike.setImageBitmap(UtilityClass.decodeSampledResource(this.getResources(), R.drawable.arrowup, buttonSize, buttonSize));

		//Like, dislike validation indicators
		UtilityClass.setLayoutSize(ivIndicatorLikeContainer, indicatorSize / 2, indicatorSize);
		UtilityClass.setLayoutSize(ivIndicatorDontLikeContainer, indicatorSize / 2, indicatorSize);
		// The top margin centres each indicator vertically in the picture area: (960 - 200) / 2 =
		// 380. Each container is half as wide as it is tall, matching the semicircle backgrounds.
		UtilityClass.setMargins(ivIndicatorLikeContainer, 0, (pictureAreaHeight - indicatorSize) / 2, 0, 0);
		UtilityClass.setMargins(ivIndicatorDontLikeContainer, 0, (pictureAreaHeight - indicatorSize) / 2, 0, 0);

		// The like semicircle bulges right and uses the user-type gradient. The dislike one bulges
		// left, is plain white and carries red text.
		SemiCircleDrawable gdLike = new SemiCircleDrawable(Color.WHITE, SemiCircleDrawable.Direction.RIGHT);
		SemiCircleDrawable gdDontLike = new SemiCircleDrawable(Color.WHITE, SemiCircleDrawable.Direction.LEFT);

		ivIndicatorLikeContainer.setBackground(gdLike);
		ivIndicatorDontLikeContainer.setBackground(gdDontLike);
		gdLike.setGradient(indicatorSize, UtilityClass.getUserTypeTextColor(user.getUserType(), getContext()), UtilityClass.getUserTypeSecondaryColor(user.getUserType(), getContext()));
		gdDontLike.setGradient(indicatorSize, Color.WHITE, Color.WHITE);
		ivIndicatorDontLike.setTextColor(Color.RED);

		// The blur overlay goes on top of every other child so it can fade the whole card. It is
		// disabled here, which does not change the card's own enabled state.
		flBlurImage.bringToFront();
		flBlurImage.requestLayout();
		flBlurImage.invalidate();
		flBlurImage.setEnabled(false);

		//Container for VIP (gold, silver) and normal users
		int UTypeDim = (int) (accountTypeRatio * screenWidth), displaySize = (int) (UTypeDim * 1.3), VIPtextHeight = displaySize - UTypeDim,
				UTypeIconDim = (int) (UTypeDim / Math.sqrt(2) / 1.75 / Math.sqrt(2) * 50. / 44.), UTypeIconRemainderDim = (UTypeDim / 2 - UTypeIconDim / 2),
				VIPBandWidth = (int) Math.sqrt((UTypeDim + displaySize) * (UTypeDim + displaySize) / 2), VIPtextWidth = (int) (VIPtextHeight / 1.75);
		// For example, with a 1080 px screen: badge 216, VIP area 280, band height 64. The icon is
		// 216 / 2 / 1.75 * 50 / 44, which gives 70. The band width is the integer square root of
		// 496 * 496 / 2, which gives 350, and the VIP icon side is 64 / 1.75, which gives 36.
		UtilityClass.setLayoutSize(flUserAccountType, UTypeDim, UTypeDim);
		flUserAccountType.setBackground(UtilityClass.getAccountTypeBackground(getContext(), user.getUserType()));
		UtilityClass.setLayoutSize(flUserVIP, displaySize, displaySize);
		UtilityClass.setLayoutSize(ivUserAccountType, UTypeIconDim, UTypeIconDim);
		UtilityClass.setLayoutSize(ivVIPtext, VIPtextWidth, VIPtextWidth);

		// With the numbers above, the remainder is 108 - 35 = 73, so the icon is inset by 36 px on
		// the left and top.
		UtilityClass.setMargins(ivUserAccountType, UTypeIconRemainderDim / 2, UTypeIconRemainderDim / 2, 0, 0);
		ivUserAccountType.setImageBitmap(UtilityClass.decodeSampledResource(getResources(), UtilityClass.getUserTypeSmallIcon(user.getUserType()), UTypeIconDim, UTypeIconDim));

		UtilityClass.setMargins(llVIPtextContainer, 0, UTypeDim, 0, 0);
		UtilityClass.setPadding(tvVIPtext, VIPtextWidth / 2, 0, 0, 0);
		llVIPtextContainer.setPivotX(0);
		// The band starts below the badge and is rotated -45 degrees about the middle of its left
		// edge, so it runs diagonally across the corner.
		llVIPtextContainer.setPivotY(VIPtextHeight / 2);
		llVIPtextContainer.getLayoutParams().height = VIPtextHeight;
		llVIPtextContainer.getLayoutParams().width = VIPBandWidth;

		llVIPtextContainer.setRotation(-45);

		// Non-VIP users keep whatever visibility the layout gives the band and the VIP frame.
		if (user.getVipStatus() == VIPStatus.VIP_YES) {
			llVIPtextContainer.setVisibility(View.VISIBLE);
			flUserVIP.setVisibility(View.VISIBLE);
		}

		// Tapping the badge shows a message that depends on the displayed user's type. Only the
		// gold message inserts a word for the user's sex.
		flUserAccountType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (user.getUserType() == UserType.GOLD) {
					String important = String.format(getResources().getString(R.string.gold_card_message),
							user.getSex() == Sex.FEMALE ? getResources().getString(R.string.female) : getResources().getString(R.string.male));

					UtilityClass.showMessageAndGetDuration(getContext(), important);
				} else if (user.getUserType() == UserType.SILVER) {
					UtilityClass.showMessageAndGetDuration(getContext(), getResources().getString(R.string.silver_card_message));
				} else {
					UtilityClass.showMessageAndGetDuration(getContext(), getResources().getString(R.string.normal_card_message));
				}
			}
		});

		// With the numbers above, the VIP text may use 350 / 2.5 = 140 px of width and 64 px of
		// band height.
		drawCardTexts(pictureHeight, (int) (VIPBandWidth / 2.5), VIPtextHeight);
	}

	/**
	 * Draw full user profile card with given measurements
	 *
	 * @param pictureHeight  User picture height
	 * @param UTypeTextWidth Maximum width of the VIP text
     * @param maxHeight      Height of the VIP text band
     */
	private void drawCardTexts(int pictureHeight, int UTypeTextWidth, int maxHeight) {

		// The job text falls back to the no-job string unless the raw job is longer than 2
		// characters. The displayed text is then built from getJob, capitalised, so "ENGINEER"
		// becomes "Engineer". A possible match seen by a female viewer replaces it with the match
		// text.
		String job = getContext().getString(R.string.noJobString);
		if (user.getRawJob().length() > 2) {
			String tmpJob = user.getJob();
			job = tmpJob.substring(0, 1).toUpperCase() + tmpJob.substring(1).toLowerCase();
		}
		if (user.isPossibleMatch() && UserProfileManager.getInstance().getSex() == Sex.FEMALE) {
			job = getResources().getString(R.string.hasPossibleMatch);
		}

		//Form main data string - first name, age
		String firstNameWithAge = user.getFirstName().toUpperCase() + " - " + user.getAge();

		//Text panel height
		int background = (int) (pictureHeight * 0.10500000000000001);
		// The text panel is 10.5% of the picture height (105 for 1000). Indicator text may span a
		// third of the indicator width, which is 800 * 0.25 / 3 = 66.
		int maxIndicatorWidth = (int) (pictureWidth * indicatorSizeRatio) / 3;
		int infoTextWidth = (int) (warningTextRatio * pictureWidth);

		// The warning frame fills the picture area above the text panel, for example 960 - 105 =
		// 855.
		flWarningSign.getLayoutParams().height = pictureAreaHeight - background;

		//Personal data font
		Typeface firstNameFont = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(firstNameFontResId)),
				//job and additional data - regular text
				regularFont = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(professionFontResId));

		//Set optimal text size relatively to available height and information to display
		long maxTextWidth = (int) (textSizeRatio * pictureWidth);
		// Each text size is first the largest, up to its cap, that fits 70% of the picture width
		// (560 px). It is then reduced to fit a third and a half of the panel height, for example
		// 105 / 3.5 = 30.
		int optimalFirstNameTextSize = UtilityClass.fitTextSizeWithPaint(firstNameWithAge, maxTextWidth, firstNameMaxTextSize, firstNameFont), tmpMaxHeight = (int) (background / 3.5),
				firstNameTextSize = UtilityClass.fitTextSizeToHeight(firstNameWithAge, tmpMaxHeight, optimalFirstNameTextSize, firstNameFont),
				jobTextSize = UtilityClass.fitTextSizeToHeight(job, tmpMaxHeight, UtilityClass.fitTextSizeWithPaint(job, maxTextWidth, professionMaxTextSize, regularFont), regularFont);

		UtilityClass.applyFontToTextView(tvFirstname, firstNameFont, firstNameTextSize);
		UtilityClass.applyFontToTextView(tvProfession, regularFont, jobTextSize);

		// measure(0, 0) passes UNSPECIFIED specs, so the text views report their natural size with
		// the new fonts. The sum of the two heights sets the height of both colour bands.
		tvFirstname.measure(0, 0);
		tvProfession.measure(0, 0);
		int firstnameHeight = tvFirstname.getMeasuredHeight() + tvProfession.getMeasuredHeight();
		UtilityClass.setLayoutSize(ivColorBand, flPictureContainer.getLayoutParams().width, firstnameHeight);
		UtilityClass.setLayoutSize(ivColorBandLike, flPictureContainer.getLayoutParams().width, firstnameHeight);

		//set information text size
		int lastNameWidth = UtilityClass.fitTextSizeWithPaint(ivIndicatorDontLike.getText().toString(), maxIndicatorWidth, 50, firstNameFont),
				textSize = UtilityClass.fitTextSizeToHeight(job, tmpMaxHeight, UtilityClass.fitTextSizeForView(ivIndicatorDontLike.getText().toString(), maxIndicatorWidth, lastNameWidth, firstNameFont, getContext()),
						firstNameFont);

		// Both indicators use a size computed from the dislike indicator's text, so the two always
		// match.
		UtilityClass.applyFontToTextView(ivIndicatorLike, firstNameFont, textSize);
		UtilityClass.applyFontToTextView(ivIndicatorDontLike, firstNameFont, textSize);
		// Each indicator is pushed a twelfth of the indicator width (5 px for 66) away from the
		// card's edge side.
		UtilityClass.setMargins(ivIndicatorLike, 0, 0, maxIndicatorWidth / 12, 0);
		UtilityClass.setMargins(ivIndicatorDontLike, maxIndicatorWidth / 12, 0, 0, 0);

		//set warning text size
		if (UserProfileManager.getInstance().isLoggedIn()) {
			if (user.isScoreCapped()) {
				int warnTextHeight = UtilityClass.fitTextSizeWithPaint(tvWarningSign.getText().toString(), infoTextWidth, 150, firstNameFont);
				UtilityClass.applyFontToTextView(tvWarningSign, firstNameFont, warnTextHeight);
			}

			if (user.getVipStatus() == VIPStatus.VIP_YES) {
				// The VIP text first fits the band's width allowance with a cap of 150, then 80%
				// of the band height, for example 64 * 0.8 gives 51.
				int VIPtextHeight = UtilityClass.fitTextSizeWithPaint(tvVIPtext.getText().toString(), UTypeTextWidth, 150, firstNameFont);
				VIPtextHeight = UtilityClass.fitTextSizeToHeight(tvVIPtext.getText().toString(), (int) (maxHeight * 0.8), VIPtextHeight, firstNameFont);

				UtilityClass.applyFontToTextView(tvVIPtext, firstNameFont, VIPtextHeight);
			}
		}

		// The views are measured again after all font changes.
		tvFirstname.measure(0, 0);
		tvProfession.measure(0, 0);

		llTextviewContainer.getLayoutParams().height = background;

		tvFirstname.setText(firstNameWithAge);

		// A job text of 2 characters or fewer hides the profession line entirely.
		if (job.length() > 2) {
			tvProfession.setText(job);
		} else {
			tvProfession.setVisibility(View.GONE);
		}
	}

	/**
	 * Touches count only when the card is interactive and no animation is running. Events are
	 * always consumed, so touches on the picture never reach views underneath. draggingFactor is
	 * the horizontal offset from the touch start; on ACTION_DOWN it uses the old start and is not
	 * read.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (isInteractive && !isAnimating) {
			float draggingFactor = event.getRawX() - touchStartX;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					startDragging(event);
					break;
				case MotionEvent.ACTION_UP:
					// A tap needs the up event to arrive while the tap window from startDragging
					// is still open and within about 5 dp of the start. Anything else is treated
					// as the end of a swipe.
					if (isTapPending && isTap(touchStartX, event.getRawX(), touchStartY, event.getRawY())) {
						if (ivUserPicture != null) {
							ivUserPicture.startAnimation(UtilityClass.createFadeInAnimation());
						}
						if (listener != null) {
							listener.onCardClicked();
						}
					} else {
						finishSwipe(draggingFactor);
					}
					isDragging = false;
					break;
				// A cancelled gesture returns the cards to rest, but only if a drag had started.
				case MotionEvent.ACTION_CANCEL:
					if (isDragging) {
						restoreCard(false, false);
					}
					isDragging = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (isDragging) {

						// The card follows the finger horizontally from its rest X.
						setX(restX + draggingFactor);

						if (!topCardDismissed && nextCard != null) {
							// The next card moves from its rest Y toward this card's Y in
							// proportion to drag / pictureWidth, and never past this card. For
							// example, rest 60, this card at 100 and a 400 px drag on an 800 px
							// picture give 80.
							nextCard.setY(Math.min(getY(), nextCardRestY + ((Math.abs(draggingFactor) / pictureWidth) * (getY() - nextCardRestY))));
							// The next card's scale grows from its resting scale toward 1. With
							// scale 0.9, a 540 px drag and a 1080 px screen: 270 / 540 = 0.5,
							// giving 0.95. Only this card's blur is updated, and the card after it
							// passes false.
							nextCard.setCardScale(Math.max(nextCard.scale, Math.min(1.f, nextCard.scale + (Math.abs(draggingFactor / 2.f) / (screenWidth / 2)) * (1.f - nextCard.scale))),
									false, true);
							if (nextCard.nextCard != null) {
								nextCard.nextCard.setY(Math.min(nextCardRestY, nextNextCardRestY + ((Math.abs(draggingFactor) / pictureWidth) * (nextCardRestY - nextNextCardRestY))));
								nextCard.nextCard.setCardScale(Math.max(nextCard.nextCard.scale, Math.min(1.f, nextCard.nextCard.scale + (Math.abs(draggingFactor / 2.f) / (screenWidth / 2)) * (
										1.f - nextCard.nextCard.scale))), false, false);
							}
						}

						updateIndicators(draggingFactor);
						updateNextCardAlpha(draggingFactor);
					} else {
						// A move without a prior down starts a drag here, so the first move is
						// used as the touch start.
						startDragging(event);
					}
					break;
			}
		}
		return true;
	}

	/**
	 * Prepare card for dragging (swiping) action.
	 *
	 * @param event Motion event which triggered calling function.
     */
	private void startDragging(MotionEvent event) {
		// Rest positions must be captured before isDragging is set, because updateRestPositions
		// does nothing while dragging.
		updateRestPositions();
		isDragging = true;
		touchStartX = event.getRawX();
		touchStartY = event.getRawY();
		// A new Timer per touch clears the tap window after tapTimeout. The task runs on the
		// timer's thread, not the UI thread, and only the latest touch's task clears the window.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// The task locks the card itself, the same monitor as the block below, so its
				// check cannot interleave with a newer touch installing its own task.
				synchronized (CardView.this) {
					if (tapTask == this) {
						isTapPending = false;
					}
				}
			}
		};
		synchronized (this) {
			tapTask = task;
			isTapPending = true;
		}
		new Timer().schedule(task, tapTimeout);
	}

	/**
	 * Update resting card positions.
	 */
	public void updateRestPositions() {
		// While dragging, the cards' current positions are not rest positions, so nothing is
		// recorded.
		if (!isDragging) {
			restY = getY();
			if (nextCard != null) {
				nextCardRestY = nextCard.getY();
				if (nextCard.nextCard != null) {
					nextNextCardRestY = nextCard.nextCard.getY();
				}
			}
		}
	}

	/**
	 * Finish the swipe based on the horizontal movement.
	 *
	 * @param draggingFactor Indicates if user wants next or the previous card.
     */
	private void finishSwipe(float draggingFactor) {
		// With a 270 px threshold: a drag of 300 likes, -300 dislikes and 100 restores. The exact
		// threshold value restores.
		if (draggingFactor > swipeThreshold) {
			like();
		} else if (draggingFactor < -swipeThreshold) {
			if (nextCard != null) {
				// The next card is raised above this one before it slides away left.
				nextCard.bringToFront();
			}
			dislike();
		} else {
			restoreCard(false, false);
		}
	}

	/**
	 * Return card view back to centered position.
	 *
	 * @param onRestored     Used for notifications.
	 * @param onRestoredBack Used for notifications.
     */
	protected void restoreCard(boolean onRestored, boolean onRestoredBack) {
		// The next two cards return to their own resting scales and the previous card returns at
		// full scale. This card goes last and at scale 1, with blur true so the next card's shadow
		// fades. A card that is already animating skips its animateToRest, and its notification is
		// lost.
		if (nextCard != null) {
			nextCard.animateToRest(nextCard.scale, false, false, false, false);

			if (nextCard.nextCard != null) {
				nextCard.nextCard.animateToRest(nextCard.nextCard.scale, false, false, false, false);
			}
		}
		if (previousCard != null) {
			previousCard.animateToRest(1, false, false, false, false);
		}
		animateToRest(1, true, onRestored, onRestoredBack, false);
	}

	/**
	 * Handler for "like" (next card) action.
	 */
	protected void like() {
		// Rest positions are refreshed even when the animating gate below stops the like.
		updateRestPositions();

		if (isAnimating) {
			return;
		}

		// If needsReview is false, the card restores and reports onSwipeNotAllowed. If
		// shouldShowLimitPrompt(true) is true, the card restores and reports onLikeNotAllowed
		// instead.
		if (UserProfileManager.getInstance().needsReview()) {
			if (!(UserProfileManager.getInstance().shouldShowLimitPrompt(true))) {
				// The card leaves twice the screen width to the right. yStart and yFinal are this
				// card's current Y and the next card's rest Y, which the shifted stack takes on.
				float movementX = 2 * screenWidth, yStart = this.getY(), yFinal = nextCardRestY;
				isAnimating = true;

				if (ivLike != null)
					ivLike.startAnimation(UtilityClass.createFadeInAnimation());

				if (ivIndicatorLikeContainer != null)
					ivIndicatorLikeContainer.animate().setDuration(0).alpha(1.f);

				// On end, the owner is told of a swipe, the rest values are moved along the stack,
				// the animator link is dropped, and the like is reported. Only then is the gate
				// reopened.
				AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (!UserProfileManager.getInstance().isLoggedIn()) {
							CardView.this.listener.onNonPremiumLike();
						}
						if (CardView.this.listener != null)
							CardView.this.listener.onCardSwiped();
						// The arguments land in resetAfterSwipe so that the card after next rests
						// at yFinal (the next card's old rest Y) and the next card rests at
						// yStart.
						resetAfterSwipe(yFinal, yStart);
						if (pendingLikeCard != null)
							pendingLikeCard.animate().setListener(null);
						pendingLikeCard = null;

						if (CardView.this.listener != null)
							CardView.this.listener.onCardLiked();

						isAnimating = false;
					}
				};

				if (nextCard != null) {
					nextCard.setMode(true);
					isBound = false;
					nextCard.ivShadow.animate().alpha(1.f).setDuration(animationDuration);
					// After a dismissal, the next card only fades in and is relinked to this
					// card's previous card, or is left without a previous card if there is none.
					if (topCardDismissed) {
						nextCard.animate().setDuration(animationDuration).alpha(1.f);
						if (previousCard == null) {
							nextCard.previousCard = null;
						} else {
							nextCard.previousCard = previousCard;
							previousCard.nextCard = nextCard;
						}
					} else {
						// Otherwise the stack moves up one place: the next card takes this card's
						// Y at full scale, and the card after it takes the next card's old Y and
						// scale.
						if (nextCard.nextCard != null) {
							nextCard.nextCard.animate().setDuration(animationDuration).y(yFinal).scaleX(nextCard.scale).scaleY(nextCard.scale);
						}
						nextCard.animate().setDuration(animationDuration).y(yStart).scaleX(1).scaleY(1).alpha(1.f);
					}
					nextCard.flBlurImage.animate().setDuration(animationDuration).alpha(0);

				}
				// The end listener is on this card's own slide, so the like completes after 190
				// ms.
				animate().setDuration(animationDuration * 2).x(movementX).setListener(listener);
				pendingLikeCard = CardView.this;

			} else {
				restoreCard(true, false);
			}

		} else {
			restoreCard(false, true);
		}

	}

	/**
	 * Handler for "dislike"(previous card) action.
	 */
	protected void dislike() {

		updateRestPositions();

		if (isAnimating) {
			return;
		}

		if (UserProfileManager.getInstance().needsReview()) {

			isAnimating = true;

			if (ivDontLike != null)
				ivDontLike.startAnimation(UtilityClass.createFadeInAnimation());

			if (ivIndicatorDontLikeContainer != null)
				ivIndicatorDontLikeContainer.animate().setDuration(0).alpha(1.f);

			int duration;
			// The duration scales with the distance still to travel. With rest X 0, current X -300
			// and target -1080: 780 / 1080 * 95 gives 68. It never drops below 47 ms.
			float movementX = -screenWidth, yStart = this.getY(), yFinal = nextCardRestY;
			duration = Math.max((int) (1.0 * (getX() - movementX) / (restX - movementX) * animationDuration), animationDuration / 2);

			// Besides the callbacks, this listener marks the top card as dismissed, which changes
			// how later drags, likes and restores behave.
			AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (CardView.this.listener != null)
						CardView.this.listener.onCardSwiped();
					resetAfterSwipe(yFinal, yStart);
					topCardDismissed = true;
					if (pendingDislikeView != null)
						pendingDislikeView.animate().setListener(null);
					pendingDislikeView = null;

					if (CardView.this.listener != null)
						CardView.this.listener.onCardDisliked();

					isAnimating = false;
				}
			};
			// This runs when this card's own slide ends: it resets the previous card, parks the
			// rest X off-screen left and hides the card.
			AnimatorListenerAdapter resetListener = new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (previousCard != null) {
						ViewHelper.resetViewTransforms(previousCard);
					}
					if (pendingDislikeCard != null)
						pendingDislikeCard.animate().setListener(null);
					pendingDislikeCard = null;
					restX = movementX;
					setVisibility(View.INVISIBLE);
				}
			};

			if (nextCard != null) {
				nextCard.ivShadow.animate().alpha(1.f).setDuration(duration * 2);
				isBound = false;
			}

			// The completion listener rides on the next card's animation, which lasts twice as
			// long as the slide, so onCardDisliked fires after the card has left. Without a next
			// card, or after a dismissal, the listener goes on this card's picture fade instead.
			if (nextCard != null && !topCardDismissed) {
				if (nextCard.nextCard != null) {
					nextCard.nextCard.animate().setDuration(duration * 2).y(yFinal).scaleX(nextCard.scale).scaleY(nextCard.scale);
				}
				nextCard.animate().setDuration(duration * 2).y(yStart).scaleX(1).scaleY(1).setListener(listener);
				nextCard.flBlurImage.animate().setDuration(duration * 2).alpha(0);
				pendingDislikeView = nextCard;
			} else {
				if (flPictureContainer != null)
					flPictureContainer.animate().setDuration(duration * 2).alpha(1).setListener(listener);
				pendingDislikeView = nextCard;
			}

			animate().setDuration(duration).x(movementX).setListener(resetListener);

			pendingDislikeCard = CardView.this;

		} else {
			restoreCard(false, true);
		}
	}

	/**
	 * Reset current card view to initial position and get user to new card view.
	 *
	 * @param yStart new resting Y position for the card after the next one.
	 * @param yFinal new resting Y position for the next card.
     */
	public void resetAfterSwipe(float yStart, float yFinal) {
		// With no next card, nothing changes. After a dismissal the next card is only raised.
		// Otherwise the following cards get their new rest Y and scale, and their animator
		// listeners are cleared.
		if (nextCard != null) {
			if (topCardDismissed) {
				nextCard.bringToFront();
			} else {
				if (nextCard.nextCard != null) {
					nextCard.nextCard.restY = yStart;
					nextCard.nextCard.scale = nextCard.scale;
					nextCard.nextCard.animate().setListener(null);
				}
				nextCard.restY = yFinal;
				nextCard.scale = 1;
				nextCard.animate().setListener(null);
			}
			// The card is hidden and its rest X set to one screen width off the left.
			setVisibility(View.INVISIBLE);
			restX = -screenWidth;
		}
	}

	/**
	 * General method for moving the card view back to its resting position.
     * @param scale            scale to apply to this card.
     * @param center           Not used.
     * @param notifyRestored   Used for notifications.
     * @param notifyRestoredBack Used for notifications.
     * @param blur             Hide the next card's shadow.
     */
	public void animateToRest(float scale, boolean center, boolean notifyRestored, boolean notifyRestoredBack, boolean blur) {
		// A call made during an animation does nothing, including its notifications. A target
		// scale of 1 makes this the top card, so it is raised first.
		if (!isAnimating) {
			this.isAnimating = true;
			this.scale = scale;
			if (this.scale == 1)
				bringToFront();
			// The card moves back to its rest X and Y over 90 ms with acceleration.
			animate().setDuration(90).setInterpolator(new AccelerateInterpolator()).x(restX).y(restY).scaleX(scale).scaleY(scale).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					// A card returning to full scale hides its indicators and blur. A background
					// card fades its blur back to blurAlpha.
					if (CardView.this.scale == 1) {

						if (CardView.this.ivIndicatorDontLikeContainer != null)
							CardView.this.ivIndicatorDontLikeContainer.animate().setDuration(90).alpha(0);
						if (CardView.this.ivIndicatorLikeContainer != null)
							CardView.this.ivIndicatorLikeContainer.animate().setDuration(90).alpha(0);
						if (CardView.this.flBlurImage != null)
							CardView.this.flBlurImage.animate().setDuration(90).alpha(0);
					} else {
						if (CardView.this.flBlurImage != null)
							CardView.this.flBlurImage.animate().setDuration(90).alpha(blurAlpha);
					}
					if (topCardDismissed) {
						if (previousCard != null && previousCard.scale != 1) {
							ViewHelper.resetViewTransforms(previousCard);
						}
					}
					if (nextCard != null && blur) {
						nextCard.ivShadow.animate().alpha(0).setDuration(90);
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Clearing the listener first keeps later animations on this view from
					// re-running these callbacks. The notify flags come from restoreCard via like
					// or dislike.
					CardView.this.animate().setListener(null);
					isAnimating = false;
					if (notifyRestored) {
						CardView.this.listener.onLikeNotAllowed();
					}
					if (notifyRestoredBack) {
						CardView.this.listener.onSwipeNotAllowed();
					}
				}
			});
		}

	}

	/**
	 * Used for binding events to userPressedLikeButton method.
	 */
	@OnClick(R.id.ivLike)
	protected void userPressedLikeButton() {
		// The fade plays on every press, but the like itself runs only when the card is
		// interactive.
		if (ivLike != null) {
			ivLike.startAnimation(UtilityClass.createFadeInAnimation());
		}
		if (isInteractive) {
			like();
		}
	}

	/**
	 * Used for binding events to userPressedDontLikeButton method.
	 */
	@OnClick(R.id.ivDontLike)
	protected void userPressedDontLikeButton() {
		if (ivDontLike != null) {
			ivDontLike.startAnimation(UtilityClass.createFadeInAnimation());
		}
		if (isInteractive) {
			dislike();
		}
	}

	/**
	 * Used for binding events to showMoreInformationAboutUserBudget method.
	 */
	@OnClick(R.id.tvWarningSign)
	protected void showMoreInformationAboutUserBudget2() {
		showMoreInformationAboutUserBudget();
	}

	/**
	 * Used for binding events to showMoreInformationAboutUserBudget method.
	 */
	@OnClick(R.id.ivWarningSign)
	protected void showMoreInformationAboutUserBudget() {
		// Both warning views fade together, whichever one was tapped.
		ivWarningSign.startAnimation(UtilityClass.createFadeInAnimation());
		tvWarningSign.startAnimation(UtilityClass.createFadeInAnimation());
		listener.onWarningSignClicked();
	}

	/**
	 * Update states for like and dislike indicators.
	 *
	 * @param draggingFactor Value which determines if user wants to view next or the previous card.
     */
	private void updateIndicators(float draggingFactor) {
		// The indicator matching the drag direction is chosen (right is like, zero or left is
		// dislike), and the other one is hidden at once.
		FrameLayout target = ivIndicatorDontLikeContainer;
		if (draggingFactor > 0) {
			if (ivIndicatorDontLike != null) {
				ivIndicatorDontLikeContainer.animate().setDuration(0).alpha(0);
			}
			target = ivIndicatorLikeContainer;
		} else {
			if (ivIndicatorDontLikeContainer != null) {
				ivIndicatorLikeContainer.animate().setDuration(0).alpha(0);
			}
		}

		// Beyond the minimum distance, opacity is the drag divided by the range, clamped to 0.5 to
		// 1. With range 120: 30 px gives 0.5, 90 px gives 0.75 and 200 px gives 1.
		if (Math.abs(draggingFactor) > indicatorMinDistance) {
			if (target != null) {
				target.animate().setDuration(0).alpha((float) Math.max(Math.min((1 * (Math.abs(draggingFactor) / indicatorRange)), 1), 0.5));
			} else if (target != null) {
				target.animate().setDuration(0).alpha(0);
			}
		}
	}

	/**
	 * Update the next card's transparency while dragging after the top card was dismissed.
	 *
	 * @param draggingFactor Value which determines if user wants to view next or the previous card.
	 */
	protected void updateNextCardAlpha(float draggingFactor) {
		// This applies only after a dismissal. A left drag reaches full opacity at a quarter of
		// screen width (270 px of 1080, so -135 gives 0.5); a right drag needs 0.6 of the width
		// (648 px).
		if (topCardDismissed) {
			if (draggingFactor < 0) {
				nextCard.animate().setDuration(0).alpha((float) Math.min((-draggingFactor / (screenWidth / 4.)), 1.f));
				nextCard.ivShadow.animate().setDuration(0).alpha((float) Math.min((-draggingFactor / (screenWidth / 4.)), 1.f));
			} else {
				nextCard.animate().setDuration(0).alpha((float) Math.min((draggingFactor / (screenWidth * 0.6)), 1.f));
				nextCard.ivShadow.animate().setDuration(0).alpha((float) Math.min((draggingFactor / (screenWidth * 0.6)), 1.f));
			}
		}
	}

	/**
	 * Scale the card view and update its blur overlay.
	 * @param newScale Scale to be applied to card view.
     * @param themeCenter Store the provided scale as the resting scale.
     * @param notifyRestored Update the blur overlay transparency.
     */
	public void setCardScale(float newScale, boolean themeCenter, boolean notifyRestored) {
		// The pivot is at the top centre of the screen width, so scaling keeps the top edge fixed
		// and the card horizontally centred.
		setPivotY(0);
		setPivotX(screenWidth / 2);
		setScaleX(newScale);
		setScaleY(newScale);
		if (themeCenter) {
			scale = newScale;
		}
		// alpha is the progress from the resting scale to 1. With resting scale 0.9 and new scale
		// 0.95 it is 0.5, so the blur becomes 0.8 - 0.4 = 0.4. A resting scale of 1 forces
		// progress 1, so the blur becomes 0.
		float alpha = (newScale - scale) / (1 - scale);
		if (scale == 1)
			alpha = 1;
		if (flBlurImage != null && notifyRestored)
			flBlurImage.setAlpha(Math.max(blurAlpha - alpha * 0.8f, 0));
	}

	/**
	 * Used for binding events to switchUserToTMOID method.
     */
	@OnClick(R.id.tvProfession)
	protected void switchUserToTMOID2() {
		switchUserToTMOID();
	}

	/**
	 * Interaction for user ability for switching between names.
	 */
	@OnClick(R.id.tvFirstname)
	protected void switchUserToTMOID() {

		// Only VIP viewers can toggle. The current text is compared with the name-and-age string,
		// and an empty username shows a placeholder instead.
		if (UserProfileManager.getInstance().isVip()) {
			tvFirstname.startAnimation(UtilityClass.createFadeInAnimation());
			tvProfession.startAnimation(UtilityClass.createFadeInAnimation());

			String firstnameLastname = user.getFirstName().toUpperCase() + " - " + user.getAge();
			String tmoID = user.getUsername();

			if (tmoID.length() == 0) {
				tmoID = getResources().getString(R.string.tmoID_empty);
			}

			if (tvFirstname.getText().toString().equals(firstnameLastname)) {
				tvFirstname.setText(tmoID);
			} else {
				tvFirstname.setText(firstnameLastname);
			}
		}
	}

	/**
	 * onLikeNotAllowed and onSwipeNotAllowed come from animateToRest's notify flags. onCardSwiped
	 * fires before onCardLiked and before onCardDisliked.
	 */
	protected interface CardActionListener {

		void onCardClicked();

		void onCardDisliked();

		void onCardLiked();

		void onNonPremiumLike();

		void onCardSwiped();

		void onWarningSignClicked();

		void onLikeNotAllowed();

		void onSwipeNotAllowed();
	}

	/**
	 * Used to update reference to previous and next card.
     * @param previousCard CardView instance which represents previous card in a row.
     * @param nextCard CardView instance which represents next card in a row.
     */
	public void setNeighbours(CardView previousCard, CardView nextCard) {
		// A null argument keeps the existing link, so links cannot be cleared here; recycle clears
		// them.
		if (previousCard != null) {
			this.previousCard = previousCard;
		}
		if (nextCard != null) {
			this.nextCard = nextCard;
		}
	}

	private boolean isTap(float startX, float x, float startY, float y) {
		float dX = Math.abs(startX - x), dY = Math.abs(startY - y);
		boolean condition;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The 5 dp slop is rounded to pixels, so density 3 gives 15 px. Both axes must stay within
		// it.
		int threshold = (int) ((5 * metrics.density) + 0.5f);
		condition = (!(dX > threshold) && !(dY > threshold));
		return condition;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Enabling or disabling the card also switches touch and button handling through
		// isInteractive.
		isInteractive = enabled;
	}

	public void setMode(boolean mode) {
	}

	/**
	 * Used for cleaning resources used by instance of this class.
	 */
	public void recycle() {
		// Picasso's invalidate drops the cached image for the user's photo. The null checks
		// elsewhere on these views and on listener let a recycled card ignore late events.
		isBound = false;
        if(user != null)
		    Picasso.with(getContext().getApplicationContext()).invalidate(user.getPhoto());
		previousCard = null;
		nextCard = null;
		listener = null;
		user = null;
		flPictureContainer = null;
		ivUserPicture = null;
		ivColorBand = null;
		ivDontLike = null;
		ivLike = null;
		ivIndicatorLikeContainer = null;
		ivIndicatorDontLikeContainer = null;
		tvFirstname = null;
		tvProfession = null;

	}
}
