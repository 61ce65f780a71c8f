/*
 * Shows one business in a dialog with three swipeable pages (info card, map and deals) plus a
 * primary and a secondary button whose meaning depends on the PlacesWorkflow. newInstance fills
 * plain fields, so onCreateView closes the dialog when they are missing. Otherwise it binds the
 * views, sizes them, wires the listeners, labels the buttons and builds the pager. The height
 * returned by layoutViews goes to the child fragments. The primary button either adds the place to
 * the profile (with a price gate for non-VIP users), saves an edit through the listener, starts an
 * invite after several checks, or shows a toast. Showing the VIP dialog registers a local
 * broadcast receiver, which dismiss and onDestroy unregister.
 */
package pro.mitaza.takemeout.ui.popups.place_information_dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPBusiness;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.InviteWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.NeedVIPEnum;
import pro.mitaza.takemeout.common.utils.enumerations.PlacesWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.UserRestricted;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.BecomeVIPObservable;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.popups.BaseDialogFragment;
import pro.mitaza.takemeout.ui.popups.NeedToBeVIPDialog;
import pro.mitaza.takemeout.ui.popups.OutOfLikesDialog;
import pro.mitaza.takemeout.ui.popups.SendInviteDialog;
import pro.mitaza.takemeout.ui.views.ViewPagerBusinessInformation;

public class PlaceInformationDialog extends BaseDialogFragment {
    /**
     * Static and read by PlacesDealsFragment as well, so changing it resizes the pager, the
     * buttons and the deals text together; it is the fraction of the screen width the dialog
     * content uses.
     */
    public static double widthRatio = 0.87;
    NeedToBeVIPDialog needVipDialog;
    SendInviteDialog sendInviteDialog;
    OutOfLikesDialog outOfLikesDialog;
    PlacesMapFragment mapFragment;
    /**
     * Fraction of the dialog width given to the buttons.
     */
    protected double titleRatio = 0.8;
    /**
     * Fraction of the button width the label font is fitted into, which leaves side room inside
     * each button.
     */
    protected double buttonRatio = 0.8;
    /**
     * Button height as a multiple of the measured height of the label text.
     */
    protected double buttonHeightScale = 3;
    /**
     * Height of the tab container as a multiple of the tab text height.
     */
    protected double containerHeightScale = 2.75;
    protected int maxFontSize = 100;
    /**
     * String resource holding the asset path of the font used for the buttons and tabs.
     */
    int fontResId = R.string.Regular;
    protected PagerAdapter pagerAdapter;
    protected TextView tabInfo;
    protected TextView tabDeals;
    protected TextView tabMap;
    protected LinearLayout detailsContainer;
    protected Button primaryButton;
    protected Button secondaryButton;
    protected ViewPagerBusinessInformation pager;
    private YELPBusiness business;
    private PlacesWorkflow workflow;
    private UserType userType;
    private boolean readOnly;
    private ChangePlacesListener changeListener;
    private int position;
    private User user;
    /**
     * Registered by showNeedVipDialog for "/set_VIP_membership". On receipt it first unregisters
     * itself, so one registration handles one broadcast. An IllegalArgumentException from
     * unregistering is printed and ignored. It then closes the VIP dialog and notifies
     * BecomeVIPObservable.
     */
    private BroadcastReceiver vipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LocalBroadcastManager.getInstance(PlaceInformationDialog.this.getActivity()).unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            if (needVipDialog != null)
                needVipDialog.dismiss();
            BecomeVIPObservable.getInstance().notifyBecameVIP();
        }
    };

    /**
     * None of these values go into the arguments bundle, so they exist only on this instance. user
     * must be non-null for SHOWBUSINESS_NORMALUSER, because configureButtons and inviteOrLimit
     * read it. changeListener must be non-null for SHOWBUSINESS_TOADDINPROFILE.
     */
    public static PlaceInformationDialog newInstance(YELPBusiness business, ChangePlacesListener changeListener, int position, PlacesWorkflow workflow, UserType userType, boolean readOnly, User user) {
        PlaceInformationDialog pid = new PlaceInformationDialog();
        pid.business = business;
        pid.workflow = workflow;
        pid.userType = userType;
        pid.readOnly = readOnly;
        pid.changeListener = changeListener;
        pid.position = position;
        pid.user = user;

        return pid;
    }

    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_place_information, container, false);
        if (business == null) {
            // Recreated by the system without newInstance: there is no place to show, so close.
            dismiss();
            return v;
        }

        // bindViews has to come first, because layoutViews and bindListeners use the view fields
        // it sets.
        bindViews(v);

        // Height taken by the buttons and tabs, handed to the info and map pages so they can size
        // themselves.
        int cardHeight = layoutViews();

        bindListeners();

        configureButtons();

        pager.setCurrentItem(0);

        // The screen width is passed for both width parameters.
        PlacesInfoFragment card = PlacesInfoFragment.newInstance(business, cardHeight, UtilityClass.getScreenWidth(getContext()), UtilityClass.getScreenWidth(getContext()), readOnly);

        // Reads card.cardHeight immediately after the card is created, so it gets whatever value
        // PlacesInfoFragment.newInstance left in that field.
        mapFragment = PlacesMapFragment.newInstance(business, cardHeight, card.cardHeight);

        // The page order (info, map, deals) matches the indices 0, 1 and 2 that the tab touch
        // listeners select.
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), card, mapFragment, PlacesDealsFragment.newInstance());

        pager.setAdapter(pagerAdapter);

        // configureButtons has no branch for this workflow, so here the primary button is simply
        // removed.
        if (workflow == PlacesWorkflow.SHOWBUSINESS_INVITEDUSER) {
            primaryButton.setVisibility(View.GONE);
        }

        // The pager is kept at least half the content height tall.
        pager.setMinimumHeight((int) (UtilityClass.getContentHeight(getContext()) * 0.5));

        new BackendCalls().trackScreen(getContext(), v, Constant.popupPlaceInfo, 500);

        return v;
    }

    private void bindListeners() {

        // Dispatches on the workflow; any workflow not listed here, such as
        // SHOWBUSINESS_CHECKINVITATION, does nothing except animate the button.
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                primaryButton.startAnimation(UtilityClass.createFadeInAnimation());

                if (workflow == PlacesWorkflow.SHOWBUSINESS_TOADDINPROFILE) {
                    if (!UserProfileManager.getInstance().isVip()) {
                        // The length of the price string is used as the price tier; a null price
                        // counts as 0 and always passes.
                        int priceLen = 0;

                        if (business.getPrice() != null)
                            priceLen = business.getPrice().length();

                        // For non-VIP users, a 4-character price with passCount of 1 or more, or a
                        // 3-character price with likeCount of 2 or more, opens the VIP dialog. For
                        // example, a 3-character price with likeCount 1 continues to
                        // onPositionChanged(0).
                        if (priceLen >= 3) {
                            if (priceLen == 4 && UserProfileManager.getInstance().getPassCount() >= 1) {
                                showNeedVipDialog(NeedVIPEnum.NEEDVIP_4STARS);
                            } else  if (priceLen == 3 && UserProfileManager.getInstance().getLikeCount() >= 2) {
                                showNeedVipDialog(NeedVIPEnum.NEEDVIP_3STARS);
                            } else {
                                // The add-to-profile path always reports position 0, not the
                                // stored position, and leaves this dialog open.
                                changeListener.onPositionChanged(0);
                            }
                        } else {
                            changeListener.onPositionChanged(0);
                        }

                    } else {
                        changeListener.onPositionChanged(0);
                    }
                } else if (workflow == PlacesWorkflow.SHOWBUSINESS_TOEDIT) {
                    confirmChange();
                } else if (workflow == PlacesWorkflow.SHOWBUSINESS_NORMALUSER) {
                    inviteOrLimit();
                } else if (workflow == PlacesWorkflow.SHOWBUSINESS_TOMATCHEDANDLOCKUSER) {
                    UtilityClass.showMessageAndGetDuration(getContext(), PlaceInformationDialog.this.getString(R.string.popupalreadyinvited));
                } else if (workflow == PlacesWorkflow.SHOWBUSINESS_TOMATCHEDUSER) {
                    UtilityClass.showMessageAndGetDuration(getContext(), PlaceInformationDialog.this.getString(R.string.popupalreadyinvited));
                }
            }
        });

        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondaryButton.startAnimation(UtilityClass.createFadeInAnimation());
                PlaceInformationDialog.this.dismiss();
            }
        });

        // onTouch fires for every touch event (down, move and up), and each one selects the page;
        // returning false lets the tab keep handling the event.
        tabInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                pager.setCurrentItem(0);
                return false;
            }
        });

        tabMap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                pager.setCurrentItem(1);
                return false;
            }
        });

        tabDeals.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                pager.setCurrentItem(2);
                return false;
            }
        });

    }

    /**
     * Checks run in this order: the current user is not restricted, the target user's app is new
     * enough, an invite is still allowed today, and no invite dialog is already showing. Each
     * failed check shows its own message or dialog.
     */
    private void inviteOrLimit() {
        if (UserProfileManager.getInstance().getRestricted() == UserRestricted.NOTRESTRICTED) {
            // && binds tighter than ||, so this reads (device type 1 and version at least the
            // iPhone minimum) or (device type 2 and version at least the Android minimum); any
            // other device type fails.
            if (user.getDeviceType() == 1 &&
                    user.getAppVersion() >= DatabaseConstantVariable.getInstance().getInviteOtherUserMinVersionIphone()
            || user.getDeviceType() == 2 &&
                    user.getAppVersion() >= DatabaseConstantVariable.getInstance().getInviteOtherUserMinVersionAndroid()) {
                if (UserProfileManager.getInstance().canSendInvitesToday()) {

                    // Creates a new invite dialog only when none exists, or the existing one has
                    // no dialog or is not showing, so repeated taps do not stack dialogs.
                    if (sendInviteDialog == null || sendInviteDialog.getDialog() == null || !sendInviteDialog.getDialog().isShowing()) {

                        // Only onInviteSent reacts. It puts the button into the same dimmed
                        // "pending approval" state that configureButtons uses for flagged users,
                        // shows a confirmation and closes this dialog.
                        PlaceInformationDialog.SendInviteListener sendInviteListener = new PlaceInformationDialog.SendInviteListener() {
                            @Override
                            public void onInviteSent() {
                                primaryButton.setAlpha(0.5f);
                                primaryButton.setText(PlaceInformationDialog.this.getString(R.string.pendingapproval));
                                primaryButton.setClickable(false);
                                // The format string takes the business name first and then the
                                // target user's first name.
                                UtilityClass.showMessageAndGetDuration(getActivity(), String.format(PlaceInformationDialog.this.getString(R.string.informationinviteconfirmmessage), business.getName(), user.getFirstName()));
                                PlaceInformationDialog.this.dismiss();
                            }

                            @Override
                            public void onInviteRejected() {

                            }

                            @Override
                            public void onInviteCancelled() {

                            }
                        };

                        sendInviteDialog = SendInviteDialog.newInstance(business, user, sendInviteListener, InviteWorkflow.INVITE_SENDINVITE, null, user.getUserType());
                        sendInviteDialog.show(getFragmentManager(), SendInviteDialog.class.getName());
                    }



                } else {
                    // Same guard as for the invite dialog, so only one out-of-likes dialog is
                    // shown at a time.
                    if (outOfLikesDialog == null || outOfLikesDialog.getDialog() == null || !outOfLikesDialog.getDialog().isShowing()) {
                        outOfLikesDialog = OutOfLikesDialog.newInstance(false);
                        outOfLikesDialog.show(getFragmentManager(), OutOfLikesDialog.class.getName());
                    }
                }
            } else {
                UtilityClass.showMessageAndGetDuration(getContext(), PlaceInformationDialog.this.getString(R.string.cantinvitalertmessage));
            }
        } else {
            UtilityClass.showMessageAndGetDuration(getContext(), PlaceInformationDialog.this.getString(R.string.restrictedinvitemsg));
        }
    }

    private void showNeedVipDialog(NeedVIPEnum nvipe) {
        // The receiver is registered only together with a new dialog, so it is not registered
        // twice while a VIP dialog is visible.
        if (needVipDialog == null || needVipDialog.getDialog() == null || !needVipDialog.getDialog().isShowing()) {
            UtilityClass.registerLocalReceiver(getActivity(), vipReceiver, "/set_VIP_membership");
            needVipDialog = NeedToBeVIPDialog.newInstance(nvipe, business.getPrice());
            needVipDialog.show(getFragmentManager(), NeedToBeVIPDialog.class.getName());
        }
    }

    /**
     * Reports the position passed to newInstance, then closes the dialog whether or not a listener
     * exists.
     */
    private void confirmChange() {
        if (changeListener != null) {
            changeListener.onPositionChanged(position);
        }
        this.dismiss();
    }

    private void bindViews(View v) {
        tabInfo = (TextView) v.findViewById(R.id.tabInfo);
        tabMap = (TextView) v.findViewById(R.id.tabMap);
        tabDeals = (TextView) v.findViewById(R.id.tabDeals);
        detailsContainer = (LinearLayout) v.findViewById(R.id.detailsContainer);
        primaryButton = (Button) v.findViewById(R.id.primaryButton);
        secondaryButton = (Button) v.findViewById(R.id.secondaryButton);
        pager = (ViewPagerBusinessInformation) v.findViewById(R.id.viewPager);
        // A limit of 2 with three pages keeps every page alive while the user swipes.
        pager.setOffscreenPageLimit(2);
        pager.setupTabs(tabInfo, tabMap, tabDeals, userType);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                pager.setCurrentItem(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * The secondary button always gets the start-over label. For normal users, a flagged target
     * overrides the invite label with a dimmed, non-clickable "pending approval" state. Matched
     * workflows are dimmed but stay clickable, so a tap still shows the already-invited toast.
     */
    private void configureButtons() {
        secondaryButton.setText(PlaceInformationDialog.this.getString(R.string.informationstartoverbutom));
        if (workflow == PlacesWorkflow.SHOWBUSINESS_TOADDINPROFILE) {
            primaryButton.setText(PlaceInformationDialog.this.getString(R.string.informationaddtoprofilebutom));
        } else if (workflow == PlacesWorkflow.SHOWBUSINESS_TOEDIT) {
            primaryButton.setText(PlaceInformationDialog.this.getString(R.string.commonsave));
        } else if (workflow == PlacesWorkflow.SHOWBUSINESS_NORMALUSER) {
            if (UserProfileManager.getInstance().getUserType() == UserType.GOLD) {
                primaryButton.setText(String.format(PlaceInformationDialog.this.getString(R.string.gieveguestingolduserbutton), user.getFirstName()));
            } else {
                primaryButton.setText(PlaceInformationDialog.this.getString(R.string.informationsendinvitationbutom));
            }
            if (user.isFlagged()) {
                primaryButton.setAlpha(0.5f);
                primaryButton.setText(PlaceInformationDialog.this.getString(R.string.pendingapproval));
                primaryButton.setClickable(false);
            }
        } else if (workflow == PlacesWorkflow.SHOWBUSINESS_TOMATCHEDANDLOCKUSER) {
            primaryButton.setText(PlaceInformationDialog.this.getString(R.string.informationmatchedbutom));
            primaryButton.setAlpha(0.5f);
        } else if (workflow == PlacesWorkflow.SHOWBUSINESS_TOMATCHEDUSER) {
            primaryButton.setText(PlaceInformationDialog.this.getString(R.string.informationmatchedbutom));
            primaryButton.setAlpha(0.5f);
        } else if (workflow == PlacesWorkflow.SHOWBUSINESS_CHECKINVITATION) {
            primaryButton.setVisibility(View.GONE);
        }
    }

    // Sizes the buttons and tabs to the dialog width and returns the height they take up.
    private int layoutViews() {
        // getActivity must be non-null, which holds while this runs from onCreateView. Example on
        // a 1080 px screen: width = (int)939.6 = 939, contentWidth = (int)751.2 = 751, buttonWidth
        // = (int)600.8 = 600, and tabNameWidth = (939 / 3) * 0.5 = 156.5, giving 156.
        Activity activity = PlaceInformationDialog.this.getActivity();

        int width = (int) (widthRatio * UtilityClass.getScreenWidth(activity.getApplicationContext()));
        int contentWidth = (int) (width * titleRatio);
        int buttonWidth = (int) (contentWidth * buttonRatio);
        int tabNameWidth = (int) ((width / 3) * 0.5);

        Typeface quicksandRegular = Typeface.createFromAsset(activity.getAssets(), this.getResources().getString(fontResId));

        // The font size is fitted to the save label whatever the real label is, so both buttons
        // get one shared size.
        String buttonText = PlaceInformationDialog.this.getString(R.string.commonsave);
        int buttonFontSize = UtilityClass.fitTextSizeWithPaint(buttonText, buttonWidth, maxFontSize, quicksandRegular);
        // The deals tab text sets the font size used for all three tabs.
        int tabNameFontSize = UtilityClass.fitTextSizeWithPaint(tabDeals.getText().toString(), tabNameWidth, maxFontSize, quicksandRegular);

        int buttonHeight = (int) (UtilityClass.measureTextBlockHeight(buttonText, buttonFontSize, quicksandRegular) * buttonHeightScale);
        int tabNameHeight = (int) (UtilityClass.measureTextBlockHeight(tabDeals.getText().toString(), tabNameFontSize, quicksandRegular));

        // With a buttonHeight of 120 the margin is 40, and it is applied below each button.
        int margin = buttonHeight / 3;

        for (Button button : new Button[]{primaryButton, secondaryButton}) {
            button.setBackgroundResource(UtilityClass.getUserTypeSmallDrawable(userType));
            UtilityClass.setLayoutSize(button, contentWidth, buttonHeight);
            UtilityClass.applyFontToButton(button, quicksandRegular, buttonFontSize);
            UtilityClass.setLinearMargins(button, 0, 0, 0, margin);
            button.setPadding(0, 0, 0, 0);
        }

        for (TextView tab : new TextView[]{tabDeals, tabInfo, tabMap}) {
            UtilityClass.applyFontToTextView(tab, quicksandRegular, tabNameFontSize);
        }

        ViewGroup.LayoutParams detailsParams = detailsContainer.getLayoutParams();
        // The container is made 2.75 tab-text heights tall, and that same figure is added into the
        // returned height.
        detailsParams.height = (int) (containerHeightScale * tabNameHeight);

        // Example: with buttonHeight 120 and tabNameHeight 40, the result is 80 + 240 + 110 = 430.
        int heightOfView = (int) (margin * 2 + buttonHeight * 2 + tabNameHeight * containerHeightScale);

        return heightOfView;
    }

    @Override
    public void dismiss() {
        // The receiver is unregistered before the fragment is torn down.
        unregisterReceiver();
        super.dismiss();
    }

    @Override
    public void onDestroy() {
        // Also covers closing by back key or outside touch, which skip dismiss().
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Can run twice (once from dismiss, then again from onDestroy), so an exception from a second
     * unregister is printed and ignored; it also drops the reference to the map page.
     */
    public void unregisterReceiver() {

        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(vipReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        if (mapFragment != null) {
            mapFragment = null;
        }
    }


    /**
     * onPositionChanged receives 0 from the add-to-profile path and the stored position from the
     * edit path.
     */
    public interface ChangePlacesListener {
        void onPositionChanged(int position);

        void onPlaceUpdated(String placeId, String operation);
    }

    /**
     * Passed to SendInviteDialog so that it can report back how the invite ended.
     */
    public interface SendInviteListener {
        void onInviteSent();

        void onInviteRejected();

        void onInviteCancelled();
    }

    /**
     * Holds a fixed array of page fragments indexed by position; an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        private final Fragment[] fragments;

        public PagerAdapter(FragmentManager fm, Fragment... fragments) {
            super(fm);
            // As a side effect the constructor sets the pager width to the dialog width, so it
            // must run after bindViews has assigned pager.
            pager.getLayoutParams().width = (int) (widthRatio * UtilityClass.getScreenWidth(PlaceInformationDialog.this.getActivity().getApplicationContext()));
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

}
