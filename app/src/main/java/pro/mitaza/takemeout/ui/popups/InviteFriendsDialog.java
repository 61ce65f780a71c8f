/*
 * Shows the invite-friends popup on ThreeButtonDialog's layout, with a title, the user's referral
 * code as info text and a four-row reward table whose thresholds come from
 * DatabaseConstantVariable. onCreateView fills the texts and sizes every row to one font that fits
 * the widest line. It dims each row whose threshold the user's invite count has reached, then
 * widens the table and content to fit. onPrimaryAction opens the system share chooser with the
 * code, and dismissWithAnimation shows the code in a message and copies it to the clipboard.
 * onActivityResult closes the image dialog opened during sharing, and dismiss clears the code and
 * that dialog.
 */
package pro.mitaza.takemeout.ui.popups;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class InviteFriendsDialog extends ThreeButtonDialog {

    protected final double widthRatio4 = 0.8;
    /**
     * Holds the most recent popup created by bindClickListeners.
     */
    protected static InviteFriendsDialog instance;

    String referralCode;

    /**
     * Length limit passed to the helpers that pick the widest line and fit the font size.
     */
    protected final int textLimit = 60;
    /**
     * Gap between table rows as a multiple of one row's text height.
     */
    protected final double spacingMultiplier = 3;

    /**
     * Opened right after the share chooser starts and closed when the chooser returns.
     */
    private Dialog shareDialog;


    public InviteFriendsDialog() {
        super();
    }

    /**
     * Creates a new popup and records it in instance.
     */
    public static InviteFriendsDialog bindClickListeners() {
        instance = new InviteFriendsDialog();
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView runs, so the value is already in place while the parent
        // builds the view.
        layoutType = 2;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        isShown = true;
        // gets referralCode
        referralCode = UserProfileManager.getInstance().getPromoCode();
        // setup text
        setTitleText(getResources().getString(2131559033));
        setSubtitleVisible(false);
        setCaptionText(getString(2131559024));
        setInfoText(referralCode);
        setBottomVisible(false);
        setBalanceVisible(false);
        setActionVisible(false);
        setLeftVisible(true);
        applyTheme(UserProfileManager.getInstance().getUserType());
        // setup action
        long numberOfDiscountCoupons = 0;

        String discountLevel2;
        String numberOfFriendsLevel4;
        // Non-gold users with the drinks promo on get a third row built from the third-level
        // friend count. Otherwise the row shows a coupon count, the floor of VIP cost over
        // referral reward; for example 100 and 30 give 3.
        if(UserProfileManager.getInstance().getUserType() != UserType.GOLD && DatabaseConstantVariable.getInstance().getDrinksPromoActivated() != 0) {
            numberOfDiscountCoupons = DatabaseConstantVariable.getInstance().getNumberOfFriends3rdLevel();
            discountLevel2 = String.format(getResources().getString(2131559029), numberOfDiscountCoupons);
        } else {
            numberOfDiscountCoupons = (long) Math.floor(DatabaseConstantVariable.getInstance().getVipTmoCost()/DatabaseConstantVariable.getInstance().getFriendsReferralsTmo());
            discountLevel2 = String.format(getResources().getString(2131559028), numberOfDiscountCoupons);
        }
        numberOfFriendsLevel4 = String.format(getResources().getString(2131559030), DatabaseConstantVariable.getInstance().getNumberOfFriends4thLevel());

        // Extra daily likes unlocked at the first level, the raised limit minus the base one; gold
        // users use the invited limits, others the date limits. For example 20 - 10 gives 10 in
        // the first row.
        long copyOfFriends2ndRow = -1;
        String[] moreText;
        if(UserProfileManager.getInstance().getUserType() == UserType.GOLD) {
            copyOfFriends2ndRow = (DatabaseConstantVariable.getInstance().getMaxLikesByDayInvitedUp() - DatabaseConstantVariable.getInstance().getMaxLikesByDayInvited());
            moreText = new String[] {
                    String.format(getResources().getString(2131559026), DatabaseConstantVariable.getInstance().getNumberOfFriends1stLevel(), copyOfFriends2ndRow),
                    String.format(getResources().getString(2131559027), DatabaseConstantVariable.getInstance().getNumberOfFriends2ndLevel()),
                    discountLevel2,
                    numberOfFriendsLevel4
            };
        } else {
            copyOfFriends2ndRow = DatabaseConstantVariable.getInstance().getMaxLikesByDayDatesUp() - DatabaseConstantVariable.getInstance().getMaxLikesByDayDate();
            moreText = new String[] {
                    String.format(getResources().getString(2131559026), DatabaseConstantVariable.getInstance().getNumberOfFriends1stLevel(), copyOfFriends2ndRow),
                    String.format(getResources().getString(2131559027), DatabaseConstantVariable.getInstance().getNumberOfFriends2ndLevel()),
                    discountLevel2,
                    numberOfFriendsLevel4
            };
        }

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets ( ), getResources ( ).getString (2131558411));
        // The font size is chosen so the widest row fits 80% of the title's measured width; the
        // row height is then measured at that size.
        String longestString = UtilityClass.findWidestLine(moreText, textLimit, typeface);
        getTitleText().measure(0,0);
        int maxWidth = (int) (getTitleText().getMeasuredWidth()*widthRatio4);
        int fontSize = UtilityClass.fitTextSizeWithPaint(longestString, maxWidth, textLimit, typeface);
        int moreRowHeight = (int) UtilityClass.measureTextBlockHeight("RANDOM", fontSize, typeface);

        // For example, a row height of 20 px gives 60 px of spacing and a top offset of 40 px.
        int extraSpacing = (int) (moreRowHeight * spacingMultiplier);
        // A row is dimmed to 0.3 with the other icon once friendInvited reaches its threshold;
        // with 5 invites and thresholds 3, 5, 10 and 20, the first two rows are dimmed.
        float[] alphas = {1.0f, 1.0f, 1.0f, 1.0f};
        int[] icons = {2131165514, 2131165514, 2131165514, 2131165514};
        if( (UserProfileManager.getInstance().getFriendInvited() >= DatabaseConstantVariable.getInstance().getNumberOfFriends1stLevel())) {
            alphas[0] = 0.3f;
            icons[0] = 2131165565;
        }
        if( (UserProfileManager.getInstance().getFriendInvited() >= DatabaseConstantVariable.getInstance().getNumberOfFriends2ndLevel())) {
            alphas[1] = 0.3f;
            icons[1] = 2131165565;
        }
        if( (UserProfileManager.getInstance().getFriendInvited() >= DatabaseConstantVariable.getInstance().getNumberOfFriends3rdLevel())) {
            alphas[2] = 0.3f;
            icons[2] = 2131165565;
        }
        if( (UserProfileManager.getInstance().getFriendInvited() >= DatabaseConstantVariable.getInstance().getNumberOfFriends4thLevel())) {
            alphas[3] = 0.3f;
            icons[3] = 2131165565;
        }

        // The third number is the value computed for the third row, either the third-level count
        // or the coupon count, while its dimming above always compares with the third-level count.
        int[] numbers = {
                (int)DatabaseConstantVariable.getInstance().getNumberOfFriends1stLevel(),
                (int)DatabaseConstantVariable.getInstance().getNumberOfFriends2ndLevel(),
                (int)numberOfDiscountCoupons,
                (int) DatabaseConstantVariable.getInstance().getNumberOfFriends4thLevel()
        };

        // Set before the table is built and before the fonts and colors are applied.
        darkTheme = true;
        buildTableWithAlpha(icons, numbers, alphas, moreText, typeface, fontSize, extraSpacing, 2 * moreRowHeight, 0);

        applyFonts();
        applyColors();

        // setup ui
        getTitleText().setInputType(InputType.TYPE_CLASS_TEXT);
        fitTitleText(Gravity.CENTER);
        fitTitleWidth ( );
        fitCaptionWidth ( );
        getTableLayout().measure(0,0);
        // The table gets 2% more than its measured width. If the content's minimum width is below
        // that, it is raised to 105%; for example 500 px gives a 510 px table and a 525 px
        // minimum.
        getTableLayout().getLayoutParams().width = (int) (getTableLayout().getMeasuredWidth() * 1.02);

        if(getContentLayout().getMinimumWidth() < (int) (getTableLayout().getMeasuredWidth()*1.02)) {
            getContentLayout().setMinimumWidth((int) (getTableLayout().getMeasuredWidth()*1.05));
        }

        new BackendCalls().trackScreen(getContext(), view, Constant.SCREEN_INVITE_FRIENDS_POPUP, 100);
        return view;
    }


    @Override
    protected void onPrimaryAction() {

        String title = getResources ( ).getString (2131559116);
        // The default text holds the code and the site URL; an expired subscription replaces it
        // with a text carrying the code and both store links.
        String shareBodyText = String.format (getString(2131559114), referralCode, "http://www.app-site.example/");
        String subscriptionBodyText = shareBodyText;
        String android_store = DatabaseConstantVariable.getInstance().getAndroidStore();
        String apple_store = DatabaseConstantVariable.getInstance().getAppleStore();
        if(UserProfileManager.getInstance().isSubscriptionExpired()) {
            subscriptionBodyText = String.format(getString(2131559031), referralCode, apple_store, android_store);
            shareBodyText = subscriptionBodyText;
        }

        Intent shareIntent = new Intent ( Intent.ACTION_SEND );
        shareIntent.setType ( "text/plain" );
        shareIntent.putExtra ( Intent.EXTRA_SUBJECT, getString(2131559118));
        shareIntent.putExtra ( Intent.EXTRA_TEXT, shareBodyText );
        // Started for a result so that onActivityResult fires when the chooser closes and the
        // image dialog can be closed.
        startActivityForResult ( Intent.createChooser ( shareIntent, title ),0 );
        shareDialog = UtilityClass.createImageDialog(getContext(), 0);
        UtilityClass.trackUserAction(getContext(), Constant.ACTION_INVITE_FRIENDS);
    }

    @Override
    protected void dismissWithAnimation() {
        // Shows the code in a message and copies it to the clipboard; this override does not
        // dismiss the popup itself.
        UtilityClass.showMessageAndGetDuration(getActivity(), String.format(getString(2131559107), referralCode));

        // place in clipboard
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", referralCode);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog may already be cleared by dismiss when the result arrives.
        if(shareDialog != null) {
            shareDialog.dismiss();
        }
    }
    @Override
    public void dismiss() {
        // The parent dismiss runs first; the code and the dialog reference are cleared afterwards.
        super.dismiss();
        shareDialog = null;
        referralCode = null;
    }
}
