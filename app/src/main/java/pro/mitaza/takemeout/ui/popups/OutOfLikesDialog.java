/*
 * Shows a three-button popup when the user has run out of likes or daily invites, with the user's
 * photo, an hourglass and a live countdown to the next reset. In inviteMode the primary button
 * opens the invite-friends popup. Otherwise it either plays a rewarded video ad that lowers
 * today's sent-invite count by one or, once the daily ad cap is reached, goes straight to buying
 * unlimited swipes. The billing helper is created in onAttach and used by onProductSelected, with
 * this dialog acting as its own product listener. dismiss destroys the helper and drops the
 * countdown, listener and popup references.
 */
package pro.mitaza.takemeout.ui.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.mitaza.flipclock.CacheMemory;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.jirbo.adcolony.AdColonyAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.model.TMOProduct;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.billing.BillingHandlerImpl;
import pro.mitaza.takemeout.common.utils.billing.BillingHelper;
import pro.mitaza.takemeout.common.utils.billing.OnTMOProductSelectListener;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * OutOfLikesDialog presents a popup about the remaining left likes for an action.
 */
public class OutOfLikesDialog extends ThreeButtonDialog implements OnTMOProductSelectListener {

    /**
     * Holds the dialog from the latest newInstance call; each call replaces it.
     */
    protected static OutOfLikesDialog instance;

    /**
     * True for the likes variant. It marks the like counter date, uses that date as the countdown
     * start and routes the primary button to the invite-friends popup.
     */
    boolean inviteMode;

    /**
     * Created in bindClickListeners and cleared in dismiss; updateCountdown writes the remaining
     * time into it.
     */
    TextView countdownView;
    InviteFriendsDialog inviteDialog;

    /**
     * Created in onAttach with billingHandler as its callback; destroyed and set to null in
     * dismiss.
     */
    BillingHelper billingHelper;

    /**
     * Points at this dialog after onAttach, so dismissWithAnimation sends its purchase through
     * onProductSelected.
     */
    private OnTMOProductSelectListener productSelectListener;
    TMOProduct selectedProduct;

    /**
     * True when today's ad cap has been reached and only the purchase path is offered; the width
     * logic and onPrimaryAction both read it.
     */
    boolean purchaseOnly;

    /**
     * Waiting image shown while a rewarded ad is fetched; the ad callbacks or dismiss close it.
     */
    AlertDialog loadingDialog;

    public static OutOfLikesDialog newInstance(boolean inviteMode) {
        instance = new OutOfLikesDialog();
        instance.inviteMode = inviteMode;
        return instance;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        billingHelper = BillingHelper.getInstance(getActivity(), activity, billingHandler);
        productSelectListener = this;
    }

    @Override
    public void onProductSelected(TMOProduct product) {

        // The purchase starts only when billing is available; otherwise a short toast is shown and
        // nothing else changes.
        if (billingHelper.isAvailable()) {
            billingHelper.purchase(product.getProductId());
        } else {
            Toast.makeText(getContext(), "In-app purchases are not enabled on this device", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Assigned before super.onCreateView runs, so the value is already in place while the base
        // class builds its views.
        layoutType = 1;
        View parent = super.onCreateView(inflater, container, savedInstanceState);

        if (inviteMode) {
            // The like counter date is marked here, before updateCountdown reads it back through
            // getSwipeLikeCounterDate.
            UserProfileManager.getInstance().markLikeCounterDate();
        }

        if (inviteMode) {
            setTitleText(getResources().getString(R.string.popup_OutOfLikes_TitlePurchase));
        } else {
            setTitleText(getResources().getString(R.string.popup_OutOfLikes_PurchaseTitle));
        }

        setActionVisible(false);
        setSubtitleVisible(false);
        setBalanceVisible(false);

        // Reset on every view creation; only the ad-cap branch below turns it on.
        purchaseOnly = false;

        if (inviteMode) {
            setFooterVisible(true,true);

            setCaptionText(getResources().getString(R.string.popup_OutOfLikes_CaptionPurchase));

            setInfoText(getString(R.string.popup_OutOfLikes_InvitePurchaseNoList));

            setPrimaryText(getString(R.string.popup_OutOfLikes_InvitePurchase));

        } else {
            // While fewer ads have been watched today than the daily maximum, the video option is
            // still offered. For example, with a cap of 3, a count of 2 takes this branch and a
            // count of 3 takes the purchase-only branch.
            if (DatabaseConstantVariable.getInstance().getInviteMaxNumberOfAddsByDay() > UserProfileManager.getInstance().getAddSeenToday()) {

                setFooterVisible(true,true);

                setCaptionText(getResources().getString(R.string.popup_OutOfLikes_PurchaseCaption));

                setInfoText(getString(R.string.popup_OutOfLikes_Purchase));

                // Non-VIP users get the VIP text on the primary button and the watch-video text on
                // the secondary one; VIP users get only the reactivate text.
                if (!UserProfileManager.getInstance().isVip()) {

                    setPrimaryText(getString(R.string.popup_OutOfLikes_TakeMeOutVIP));
                    setSecondaryText(getString(R.string.popup_Budget_WatchVideo));
                } else {
                    setPrimaryText(getString(R.string.popup_OutOfLikes_Reactivate));
                }
            } else {
                // At the cap, the footer and bottom bar are hidden and the caption carries the
                // offer instead.
                setFooterVisible(false,false);

                if (UserProfileManager.getInstance().isVip()) {
                    setCaptionText(getResources().getString(R.string.popup_OutOfLikes_Reactivate).toUpperCase());
                } else {
                    setCaptionText(getResources().getString(R.string.popup_OutOfLikes_TakeMeOutVIP));

                    setInfoText(getString(R.string.popup_Budget_WatchVideo));
                }

                setBottomVisible(false);

                purchaseOnly = true;
            }
        }

        applyTheme(UserProfileManager.getInstance().getUserType());

        fitTitleText(18);
        setCaptionSize(16);
        setPrimarySize(16);

        applyFonts();

        // bindClickListeners sizes its frame from measureTitleWidth, so it runs after the title
        // text and size have been set.
        bindClickListeners();

        applyColors();

        // The left column and the bottom bar both get the marker background for the current user
        // type.
        getLeftLayout().setBackgroundResource(UtilityClass.getUserTypeMarkerDrawable(UserProfileManager.getInstance().getUserType()));
        getBottomLayout().setBackgroundResource(UtilityClass.getUserTypeMarkerDrawable(UserProfileManager.getInstance().getUserType()));

        getPrimaryText().setTextColor(Color.WHITE);

        fitTitleWidth();

        // measure(0, 0) passes unspecified measure specs, so each layout reports its natural width
        // before any width is forced on it.
        getLeftLayout().measure(0, 0);
        getBottomLayout().measure(0, 0);

        int layoutWidth = 0;

        // Purchase-only mode has no visible bottom bar to match, so the title width is used;
        // otherwise the wider of the two columns wins.
        if (purchaseOnly) {
            layoutWidth = measureTitleWidth();
        } else {
            layoutWidth = Math.max(getLeftLayout().getMeasuredWidth(), getBottomLayout().getMeasuredWidth());
        }

        // The compound assignment casts back to int, so 200 becomes 210 and 199 becomes 208.
        layoutWidth *= 1.05; // To get some additional width for padding.

        getLeftLayout().getLayoutParams().width = layoutWidth;
        getBottomLayout().getLayoutParams().width = layoutWidth;

        getSubtitleText().setTextColor(ContextCompat.getColor(getContext(), R.color.oyster_white));

        // clearViews shows the countdown at once and starts its one-second refresh.
        clearViews();

        // The likes variant reports under the out-of-likes screen constant and the other variant
        // under out-of-invites.
        if (inviteMode) {
            new BackendCalls().trackScreen(getContext(), parent, Constant.popupOutOfLikes, 100);
        } else {
            new BackendCalls().trackScreen(getContext(), parent, Constant.popupOutOfInvites, 100);
        }

        return parent;
    }

    /**
     * Builds a centered circular photo with a dark tint, an hourglass icon and the countdown text
     * inside one FrameLayout, then appends that frame to the content layout.
     */
    public void bindClickListeners() {

        LinearLayout mainLayout = getContentLayout();
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setHorizontalGravity(Gravity.CENTER);

        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setForegroundGravity(Gravity.CENTER);

        int dialogWidth = measureTitleWidth();

        // Scale the image to a part of the title width.
        dialogWidth *= 0.65;
        // The frame is square; with a title 400 pixels wide, the compound multiply gives 260 for
        // both sides.
        int dialogHeight = dialogWidth;

        // Create the image view with the photo.
        CircleImageView profileImageView = new CircleImageView(getContext());

        // Create a semi-transparent image on top of the circular image view.
        CircleImageView tintFrame = new CircleImageView(getContext());

        // Associate all views to the main frame.
        frameLayout.addView(profileImageView);
        // FrameLayout draws its children in the order they are added, so the tint lies over the
        // photo, and the hourglass and countdown added later lie over both.
        frameLayout.addView(tintFrame);

        UtilityClass.setLayoutSize(profileImageView, dialogWidth, dialogHeight);
        UtilityClass.setLayoutSize(tintFrame, dialogWidth, dialogHeight);

        profileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        mainLayout.setVisibility(View.VISIBLE);

        // With a 260-pixel side, referenceSize is 65 (the countdown text height) and imageSize is
        // 86 (the hourglass side). imageMargin is max(0, (260 - 65 - 172) / 2) = 11, the gap above
        // the hourglass, and imageLeftMargin is (260 - 86) / 2 = 87, which centers the hourglass.
        int referenceSize = dialogWidth / 4;
        int imageSize = dialogWidth / 3;
        int imageMargin = (int) Math.max(0, (dialogHeight - referenceSize - imageSize * 2) / 2);
        int imageLeftMargin = (dialogWidth - imageSize) / 2;

        // Add the hourglass image.
        ImageView hourglassIcon = new ImageView(getContext());

        frameLayout.addView(hourglassIcon);

        UtilityClass.setLayoutSize(hourglassIcon, imageSize, imageSize);

        UtilityClass.applyCustomResourceBackground(hourglassIcon, getContext(), R.drawable.hourglass, Color.WHITE);

        // Use the cached profile photo if there is one.
        Bitmap imageBitmap = CacheMemory.getInstance().getBitmap(UserProfileManager.getInstance().getPhotoUrl());

        // On a cache miss, Picasso loads the photo URL and shows a placeholder built for the user
        // type and sex until the photo arrives.
        if (imageBitmap == null) { // Load the photo with a placeholder.

            Drawable image = UtilityClass.createPlaceholderDrawable(getActivity(), UserProfileManager.getInstance().getUserType(), UserProfileManager.getInstance().getSex(), dialogWidth, dialogHeight);

            Picasso.with(getActivity())
                    .load(UserProfileManager.getInstance().getPhotoUrl())
                    .placeholder(image)
                    .into(profileImageView);
        } else {
            profileImageView.setImageBitmap(imageBitmap);
        }

        tintFrame.setBackgroundResource(R.drawable.oyster_half_black);
        // The tint reaches 70% opacity through a view animation rather than being set at once.
        tintFrame.animate().alpha(0.7f);

        countdownView = new TextView(getContext());

        frameLayout.addView(countdownView);

        countdownView.setGravity(Gravity.CENTER);
        countdownView.setTextColor(Color.WHITE);
        // Layout params exist here only because addView on the FrameLayout assigned default ones;
        // reading them before addView would give null.
        countdownView.getLayoutParams().width = dialogWidth;

        Typeface countdownTypeface = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_oswald));

        // The text size is first the largest value, up to 100, at which a digit fits the 65-pixel
        // reference height. It is then reduced if needed so the raw countdown format string fits
        // 80% of the width, which is 208 pixels for a 260 frame.
        int textSize = UtilityClass.fitTextSizeToHeight("8", referenceSize, 100, countdownTypeface);
        textSize = UtilityClass.fitTextSizeWithPaint(getResources().getString(R.string.popup_OutOfLikes_CountDownFormat),(int)(dialogWidth*0.8),textSize, countdownTypeface);

        UtilityClass.applyFontToTextView(countdownView, countdownTypeface, textSize);

        // The frame's layout params exist only after this addView, so its width and margins are
        // set afterwards.
        mainLayout.addView(frameLayout);

        // Set the frame's width and vertical margins.
        frameLayout.getLayoutParams().width = dialogWidth;
        // Each vertical margin is a tenth of the side, which gives 26 pixels for a 260 frame.
        UtilityClass.setLinearMargins(frameLayout, 0, (int) (dialogWidth * 0.1), 0, (int) (dialogWidth * 0.1));

        // The countdown sits below the hourglass with a top margin of 2 * 11 + 86 = 108 in the 260
        // example, which leaves the same gap under the icon as above it.
        UtilityClass.setFrameMargins(countdownView, 0, imageMargin * 2 + imageSize, 0, 0);
        UtilityClass.setFrameMargins(hourglassIcon, imageLeftMargin, imageMargin, 0, 0);
    }

    /**
     * Updates the countdown now and then every second while the dialog is visible.
     */
    protected void clearViews() {

        // Handler() binds to the calling thread's looper, which is the UI thread when this is
        // called from onCreateView.
        final Handler handler = new Handler();

        updateCountdown();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Stop updating once the dialog is no longer visible.
                if (!isVisible()) {
                    return;
                }

                updateCountdown();

                // The next tick is scheduled only while the isShown flag is set; an invisible
                // dialog has already returned above, so the loop stops once the dialog is gone.
                if (isShown) {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        // The first repeat runs one second after the immediate update above.
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Updates the time running out.
     */
    protected void updateCountdown() {

        // The likes variant counts from the stored like counter date; the other variant replaces
        // it below with today's local midnight.
        long previousDate = UserProfileManager.getInstance().getSwipeLikeCounterDate().getTime();

        if (!inviteMode) {

            try {
                // Formatting now as a date and parsing it back drops the time of day, which gives
                // local midnight; if parsing fails, the zeroed Calendar fields reach the same
                // value.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                String dateString = dateFormat.format(new Date());

                previousDate = dateFormat.parse(dateString).getTime();
            } catch (Exception e) {
                // Calculate date time.
                Calendar dateTime = java.util.Calendar.getInstance();

                dateTime.set(Calendar.HOUR_OF_DAY, 0);
                dateTime.set(Calendar.MINUTE, 0);
                dateTime.set(Calendar.SECOND, 0);
                dateTime.set(Calendar.MILLISECOND, 0);

                previousDate = dateTime.getTime().getTime();
            }
        }

        // Milliseconds left until 24 hours after the start point; for example, a start at local
        // midnight seen at 15:00 leaves 9 hours.
        long expireTime = (previousDate + 24 * 60 * 60 * 1000) - new Date().getTime();

        // All three values are in milliseconds, and the whole-hour division truncates. For
        // 3,723,000 ms left, hours is 1, minutes holds the 123,000 ms left after whole hours, and
        // seconds holds the 3,000 ms left after whole minutes.
        long hours = (long) Math.floor(expireTime / 3600000);
        long minutes = (long) Math.floor(expireTime - hours * 3600000);
        long seconds = (long) Math.floor(minutes - Math.floor(minutes / 60000) * 60000);

        // Build time strings.
        String hoursString = String.format("%02d", hours);
        // Minutes and seconds are converted from milliseconds only here, so the example above
        // prints 01:02:03.
        String minutesString = String.format("%02d", (long) Math.floor(minutes / 60000));
        String secondsString = String.format("%02d", (long) Math.floor(seconds / 1000));

        String time = hoursString + ":" + minutesString + ":" + secondsString;

        try {
            // A negative seconds figure can only appear after the deadline has passed; it
            // dismisses the dialog instead of updating the text. Any exception here is swallowed,
            // including one from the countdownView that dismiss sets to null.
            if (seconds / 1000 < 0) {
                dismiss();
            } else {
                countdownView.setText(String.format(getResources().getString(R.string.popup_OutOfLikes_CountDownFormat), time));
            }
        } catch (Exception e) {
            // Do nothing for the catch.
        }
    }

    @Override
    protected void onPrimaryAction() {

        // The likes variant skips this block and falls through to the invite-friends popup below.
        if (!inviteMode) {

            // At the ad cap, the primary button goes to the purchase path in dismissWithAnimation.
            if (purchaseOnly) {
                dismissWithAnimation();
            } else {
                // Add a dialog image until the reward is ready.
                loadingDialog = UtilityClass.createImageDialog(getContext(), 0);
                // The ad may fail after this dialog has closed and left its activity.
                final Context context = getContext();

                // Posts to the context's main looper, so the ad calls run on the UI thread about
                // 100 ms after the tap.
                Handler handler = new Handler(getContext().getMainLooper());

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // An ad that is already loaded is shown at once; otherwise a request
                        // carrying the user's gender and an approximate birth date is sent, and
                        // onRewardedVideoAdLoaded shows the ad when it arrives.
                        final RewardedVideoAd rewardedLibAd = MobileAds.getRewardedVideoAdInstance(getContext());

                        if (rewardedLibAd.isLoaded()) {
                            rewardedLibAd.show();
                        } else {

                            Bundle mopubBundle = new Bundle();
                            mopubBundle.putBoolean("_noRefresh",true);

                            // The birth year is the current year minus the stored age; the month
                            // and day are fixed, so only the year carries information.
                            int birthdayYear = Calendar.getInstance().get(Calendar.YEAR) - UserProfileManager.getInstance().getAge();

                            // Sex.FEMALE maps to the female gender constant and every other value
                            // to male; the same no-refresh extras bundle is attached for both the
                            // AdColony and AdMob adapters.
                            AdRequest adRequest = new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdColonyAdapter.class, mopubBundle)
                                    .setGender(UserProfileManager.getInstance().getSex() == Sex.FEMALE ? AdRequest.GENDER_FEMALE:AdRequest.GENDER_MALE)
                                    .setBirthday(new GregorianCalendar(birthdayYear,1,1).getTime())
                                    .addNetworkExtrasBundle(AdMobAdapter.class, mopubBundle)
                                    .build();

                            rewardedLibAd.loadAd(getString(R.string.video_ad_id), adRequest);
                        }

                        // isPremium is set true when the ad opens or starts and false when it
                        // leaves the app or closes; start, reward and load failure each close
                        // loadingDialog and this dialog.
                        rewardedLibAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                            @Override
                            public void onRewardedVideoAdLoaded() {
                                rewardedLibAd.show();
                            }

                            @Override
                            public void onRewardedVideoAdOpened() {
                                UserProfileManager.getInstance().isPremium = true;
                            }

                            @Override
                            public void onRewardedVideoStarted() {
                                UserProfileManager.getInstance().isPremium = true;
                                loadingDialog.dismiss();

                                dismiss();
                            }

                            @Override
                            public void onRewardedVideoAdLeftApplication() {
                                UserProfileManager.getInstance().isPremium = false;

                            }

                            @Override
                            public void onRewardedVideoAdClosed() {
                                UserProfileManager.getInstance().isPremium = false;

                            }

                            @Override
                            public void onRewarded(RewardItem rewardItem) {
                                // A reward lowers today's sent-invite count by one and raises
                                // today's watched-ad count, which the cap check in onCreateView
                                // compares with the daily maximum.
                                UserProfileManager.getInstance().setInvitesSentToday(UserProfileManager.getInstance().getInvitesSentToday() - 1);

                                UserProfileManager.getInstance().setAddSeenToday(UserProfileManager.getInstance().getAddSeenToday()+1);
                                loadingDialog.dismiss();

                                dismiss();
                            }

                            @Override
                            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                                // The failure message goes through the captured context, and then
                                // both dialogs close.
                                UtilityClass.showMessageAndGetDuration(context, context.getString(R.string.popup_Add_VideoCount_Failure));
                                loadingDialog.dismiss();
                                dismiss();
                            }

                            @Override
                            public void onRewardedVideoCompleted() {

                            }
                        });
                    }
                };

                handler.postDelayed(runnable, 100);
            }

            return;
        }

        // In the likes variant, the invite-friends popup opens only when none is showing, and this
        // dialog then closes after the animation delay; otherwise the tap does nothing.
        if (inviteDialog == null || !inviteDialog.isShown || inviteDialog.getDialog() == null || !inviteDialog.getDialog().isShowing()) {
            inviteDialog = InviteFriendsDialog.bindClickListeners();
            inviteDialog.show(getFragmentManager(), InviteFriendsDialog.class.getName());
            dismissDelayed();
        }
    }

    @Override
    protected void dismissWithAnimation() {

        // VIP users just close the dialog; everyone else is sent into buying unlimited swipes
        // through the product listener, which is this dialog, and the dialog stays open.
        if (UserProfileManager.getInstance().isVip()) {
            dismiss();
            return;
        }

        selectedProduct = TMOProduct.unlimitedSwipes();
        productSelectListener.onProductSelected(selectedProduct);
    }

    /**
     * Closes the dialog after the animation duration from resources, which leaves time for the
     * popup opened just before to appear.
     */
    protected void dismissDelayed() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };
        new Handler().postDelayed(runnable, getResources().getInteger(R.integer.animation_duration));
    }

    /**
     * Besides closing, this releases what the dialog holds: the waiting image, the invite popup
     * reference, the countdown view, the selected product, the listener and the billing helper,
     * which is destroyed.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        inviteDialog = null;

        countdownView = null;

        selectedProduct = null;

        productSelectListener = null;

        if (billingHelper != null) {
            billingHelper.destroy();
        }
        billingHelper = null;
    }

    /**
     * Billing callbacks for the helper created in onAttach; only a completed purchase is acted on.
     */
    private BillingHandlerImpl billingHandler = new BillingHandlerImpl() {

        @Override
        public void onBillingInitialized() {
        }

        @Override
        public void onProductPurchased(String productID, TransactionDetails details) {

            // The unlimited-swipe status is stored locally first; the backend record is added only
            // when the transaction carries an order id.
            UserProfileManager.getInstance().setUnlimitedSwipeStatus(true);

            // Record the purchase at the backend when its order data is present.
            if (null != details && null != details.purchaseInfo &&
                    null != details.purchaseInfo.purchaseData && null != details.purchaseInfo.purchaseData.orderId)
            {
                new BackendCalls().recordUnlimitedSwipes(getContext(), details.purchaseInfo.purchaseData.orderId);
            }

            // Closing after the purchase also destroys the billing helper through dismiss.
            dismiss();
        }

        @Override
        public void onPurchaseHistoryRestored() {
        }

        @Override
        public void onBillingError(int imBillingError, Throwable error) {
        }
    };
}
