/*
 * Wires a SwipeViewFragment to its layout. bind looks up each required view by numeric id under
 * source, casts it into the matching target field, and attaches debounced click listeners that
 * forward taps to the fragment's handler methods. unbind later clears those fields. bind has to
 * run after the layout holding these ids exists. An id missing from that layout, or a view of the
 * wrong type, stops binding with an exception naming the field or method. Some ids only get a
 * click handler and no field.
 */
package pro.mitaza.takemeout.ui.user.swipeView;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Generic in T so the same binder serves SwipeViewFragment and any subclass; because it writes
 * target fields and calls target methods directly from this package, none of those members can be
 * private.
 */
public class SwipeViewFragment$$ViewBinder<T extends SwipeViewFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * finder decides how views are searched and source is the object it searches; target is final
   * because each anonymous listener below captures it and calls back into it on every click.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each listener is attached before view is reassigned,
    // so a listener always lands on the view looked up just above it.
    View view;
    // findRequiredView throws instead of returning null when the id is absent, putting the quoted
    // description in its message, so a layout lacking this id fails here rather than later with a
    // null field.
    view = finder.findRequiredView(source, 2131231832, "field 'flContainer'");
    // castView is generic and infers its result type from the field being assigned, so a view of
    // the wrong widget class fails here with an error naming the field instead of at first use.
    target.flContainer = finder.castView(view, 2131231832, "field 'flContainer'");
    view = finder.findRequiredView(source, 2131231859, "field 'flMainContainer'");
    target.flMainContainer = finder.castView(view, 2131231859, "field 'flMainContainer'");
    // When a view is both stored in a field and given a click handler, the description names both;
    // a missing id here reports "field 'ibGoBackOneProfile' and method 'showPreviousProfile'".
    view = finder.findRequiredView(source, 2131231817, "field 'ibGoBackOneProfile' and method 'showPreviousProfile'");
    target.ibGoBackOneProfile = finder.castView(view, 2131231817, "field 'ibGoBackOneProfile'");
    // DebouncingOnClickListener drops clicks that arrive before the main thread has re-enabled
    // clicking after the previous one, so a fast double tap runs showPreviousProfile once; this
    // gate is shared by all such listeners, not kept per view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showPreviousProfile();
      }
    });
    // Same shape as the block above, a field plus a debounced handler, here forwarding to help;
    // help2 is wired to a separate id further down.
    view = finder.findRequiredView(source, 2131231819, "field 'ibShowHelpSwipeView' and method 'help'");
    target.ibShowHelpSwipeView = finder.castView(view, 2131231819, "field 'ibShowHelpSwipeView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.help();
      }
    });
    // The next ids are only stored in fields; this binder attaches no listener to them, so any
    // behaviour they have comes from the fragment using the fields.
    view = finder.findRequiredView(source, 2131231840, "field 'frlBudgetContainer'");
    target.frlBudgetContainer = finder.castView(view, 2131231840, "field 'frlBudgetContainer'");
    view = finder.findRequiredView(source, 2131231834, "field 'flBudgetContainer'");
    target.flBudgetContainer = finder.castView(view, 2131231834, "field 'flBudgetContainer'");
    view = finder.findRequiredView(source, 2131231835, "field 'flBudgetContainerText'");
    target.flBudgetContainerText = finder.castView(view, 2131231835, "field 'flBudgetContainerText'");
    view = finder.findRequiredView(source, 2131231816, "field 'llBottomHelp'");
    target.llBottomHelp = finder.castView(view, 2131231816, "field 'llBottomHelp'");
    view = finder.findRequiredView(source, 2131231811, "field 'ivAnimatedGIFView'");
    target.ivAnimatedGIFView = finder.castView(view, 2131231811, "field 'ivAnimatedGIFView'");
    view = finder.findRequiredView(source, 2131231812, "field 'llAnimatedGIFcontainer'");
    target.llAnimatedGIFcontainer = finder.castView(view, 2131231812, "field 'llAnimatedGIFcontainer'");
    view = finder.findRequiredView(source, 2131231814, "field 'llAnimatedGIFWhotecontainer'");
    target.llAnimatedGIFWhotecontainer = finder.castView(view, 2131231814, "field 'llAnimatedGIFWhotecontainer'");
    view = finder.findRequiredView(source, 2131231813, "field 'tvAnimatedGIF'");
    target.tvAnimatedGIF = finder.castView(view, 2131231813, "field 'tvAnimatedGIF'");
    view = finder.findRequiredView(source, 2131231870, "field 'llNoMoreProfileContainer'");
    target.llNoMoreProfileContainer = finder.castView(view, 2131231870, "field 'llNoMoreProfileContainer'");
    view = finder.findRequiredView(source, 2131231871, "field 'tvNoMoreProfileTitle'");
    target.tvNoMoreProfileTitle = finder.castView(view, 2131231871, "field 'tvNoMoreProfileTitle'");
    // The button and its title label below are bound separately, each with its own handler
    // (changeDatePreferences and changeDatePreferences2), so tapping either the icon or the text
    // calls into the target.
    view = finder.findRequiredView(source, 2131231821, "field 'ibNoMoreProfileButton' and method 'changeDatePreferences'");
    target.ibNoMoreProfileButton = finder.castView(view, 2131231821, "field 'ibNoMoreProfileButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.changeDatePreferences();
      }
    });
    view = finder.findRequiredView(source, 2131231869, "field 'tvNoMoreProfileButtonTitle' and method 'changeDatePreferences2'");
    target.tvNoMoreProfileButtonTitle = finder.castView(view, 2131231869, "field 'tvNoMoreProfileButtonTitle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.changeDatePreferences2();
      }
    });
    // Views of the login prompt; only the two image buttons inside it get handlers here, while the
    // text views and containers are only stored.
    view = finder.findRequiredView(source, 2131231864, "field 'llPleaseLoginMainContainer'");
    target.llPleaseLoginMainContainer = finder.castView(view, 2131231864, "field 'llPleaseLoginMainContainer'");
    view = finder.findRequiredView(source, 2131231862, "field 'ivPleaseLoginOhNoIcon'");
    target.ivPleaseLoginOhNoIcon = finder.castView(view, 2131231862, "field 'ivPleaseLoginOhNoIcon'");
    view = finder.findRequiredView(source, 2131231867, "field 'tvPleaseLoginOhNoMsg'");
    target.tvPleaseLoginOhNoMsg = finder.castView(view, 2131231867, "field 'tvPleaseLoginOhNoMsg'");
    view = finder.findRequiredView(source, 2131231865, "field 'tvPleaseLoginCannotLike'");
    target.tvPleaseLoginCannotLike = finder.castView(view, 2131231865, "field 'tvPleaseLoginCannotLike'");
    view = finder.findRequiredView(source, 2131231863, "field 'llPleaseLoginBtnContainer'");
    target.llPleaseLoginBtnContainer = finder.castView(view, 2131231863, "field 'llPleaseLoginBtnContainer'");
    view = finder.findRequiredView(source, 2131231861, "field 'ibPleaseLoginBtnPreviewIcon' and method 'hideCannotLikeScreen'");
    target.ibPleaseLoginBtnPreviewIcon = finder.castView(view, 2131231861, "field 'ibPleaseLoginBtnPreviewIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.hideCannotLikeScreen();
      }
    });
    view = finder.findRequiredView(source, 2131231868, "field 'tvPleaseLoginBtnPreviewMsg'");
    target.tvPleaseLoginBtnPreviewMsg = finder.castView(view, 2131231868, "field 'tvPleaseLoginBtnPreviewMsg'");
    view = finder.findRequiredView(source, 2131231860, "field 'ibPleaseLoginBtnFacebookIcon' and method 'loginWithFacebook'");
    target.ibPleaseLoginBtnFacebookIcon = finder.castView(view, 2131231860, "field 'ibPleaseLoginBtnFacebookIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.loginWithFacebook();
      }
    });
    view = finder.findRequiredView(source, 2131231866, "field 'tvPleaseLoginBtnFacebookMsg'");
    target.tvPleaseLoginBtnFacebookMsg = finder.castView(view, 2131231866, "field 'tvPleaseLoginBtnFacebookMsg'");
    // mFlipClock, mTvTMOStarting and mFlFlipClockContainer are only stored; the binder does not
    // start or configure them.
    view = finder.findRequiredView(source, 2131231809, "field 'mFlipClock'");
    target.mFlipClock = finder.castView(view, 2131231809, "field 'mFlipClock'");
    view = finder.findRequiredView(source, 2131231815, "field 'mTvTMOStarting'");
    target.mTvTMOStarting = finder.castView(view, 2131231815, "field 'mTvTMOStarting'");
    view = finder.findRequiredView(source, 2131231810, "field 'mFlFlipClockContainer'");
    target.mFlFlipClockContainer = finder.castView(view, 2131231810, "field 'mFlFlipClockContainer'");
    // A listener on the container itself makes it clickable, so taps on its blank area are
    // consumed by it instead of passing through to views behind it.
    view = finder.findRequiredView(source, 2131231857, "field 'm_ll_NotEnoughUser' and method 'doNothing'");
    target.m_ll_NotEnoughUser = finder.castView(view, 2131231857, "field 'm_ll_NotEnoughUser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.doNothing();
      }
    });
    view = finder.findRequiredView(source, 2131231879, "field 'm_tv_NotEnoughUserTitle'");
    target.m_tv_NotEnoughUserTitle = finder.castView(view, 2131231879, "field 'm_tv_NotEnoughUserTitle'");
    view = finder.findRequiredView(source, 2131231878, "field 'm_tv_NotEnoughUserSubtitle'");
    target.m_tv_NotEnoughUserSubtitle = finder.castView(view, 2131231878, "field 'm_tv_NotEnoughUserSubtitle'");
    // Register and Continue sit on the same not-enough-users panel but call distinct target
    // methods, so each choice reaches the fragment through its own method.
    view = finder.findRequiredView(source, 2131231828, "field 'm_bt_NotEnoughUser_Register' and method 'registerInterest'");
    target.m_bt_NotEnoughUser_Register = finder.castView(view, 2131231828, "field 'm_bt_NotEnoughUser_Register'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.registerInterest();
      }
    });
    view = finder.findRequiredView(source, 2131231827, "field 'm_bt_NotEnoughUser_Continue' and method 'continueWithoutRegisteringInterest'");
    target.m_bt_NotEnoughUser_Continue = finder.castView(view, 2131231827, "field 'm_bt_NotEnoughUser_Continue'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.continueWithoutRegisteringInterest();
      }
    });
    // Same container-level listener as m_ll_NotEnoughUser, calling doNothing2 for the invite
    // panel.
    view = finder.findRequiredView(source, 2131231856, "field 'm_ll_InviteFriends' and method 'doNothing2'");
    target.m_ll_InviteFriends = finder.castView(view, 2131231856, "field 'm_ll_InviteFriends'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.doNothing2();
      }
    });
    view = finder.findRequiredView(source, 2131231858, "field 'm_ll_updateTMO'");
    target.m_ll_updateTMO = finder.castView(view, 2131231858, "field 'm_ll_updateTMO'");
    view = finder.findRequiredView(source, 2131231881, "field 'm_tv_updateTMOTitle'");
    target.m_tv_updateTMOTitle = finder.castView(view, 2131231881, "field 'm_tv_updateTMOTitle'");
    view = finder.findRequiredView(source, 2131231880, "field 'm_tv_updateTMOSubTitle'");
    target.m_tv_updateTMOSubTitle = finder.castView(view, 2131231880, "field 'm_tv_updateTMOSubTitle'");
    // The update panel's two buttons map to updateTMOnow and updateTMOlater; unlike the other two
    // panels, its container gets no listener here, so this binder does not make its blank area
    // consume taps.
    view = finder.findRequiredView(source, 2131231831, "field 'm_bt_updateTMO_now' and method 'updateTMOnow'");
    target.m_bt_updateTMO_now = finder.castView(view, 2131231831, "field 'm_bt_updateTMO_now'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.updateTMOnow();
      }
    });
    view = finder.findRequiredView(source, 2131231830, "field 'm_bt_updateTMO_later' and method 'updateTMOlater'");
    target.m_bt_updateTMO_later = finder.castView(view, 2131231830, "field 'm_bt_updateTMO_later'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.updateTMOlater();
      }
    });
    view = finder.findRequiredView(source, 2131231877, "field 'm_tv_InviteFriendsTitle'");
    target.m_tv_InviteFriendsTitle = finder.castView(view, 2131231877, "field 'm_tv_InviteFriendsTitle'");
    view = finder.findRequiredView(source, 2131231876, "field 'm_tv_InviteFriendsSubTitle'");
    target.m_tv_InviteFriendsSubTitle = finder.castView(view, 2131231876, "field 'm_tv_InviteFriendsSubTitle'");
    view = finder.findRequiredView(source, 2131231824, "field 'm_bt_InviteFriends_Invite' and method 'inviteFriends'");
    target.m_bt_InviteFriends_Invite = finder.castView(view, 2131231824, "field 'm_bt_InviteFriends_Invite'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.inviteFriends();
      }
    });
    view = finder.findRequiredView(source, 2131231823, "field 'm_bt_InviteFriends_Continue' and method 'continueWithoutInvitingFriend'");
    target.m_bt_InviteFriends_Continue = finder.castView(view, 2131231823, "field 'm_bt_InviteFriends_Continue'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.continueWithoutInvitingFriend();
      }
    });
    // Each panel has its own change-location button, and because they call different methods,
    // which of changeLocation or changeLocation2 runs tells the target which panel was tapped.
    view = finder.findRequiredView(source, 2131231826, "field 'm_bt_NotEnoughUser_ChangeLocation' and method 'changeLocation'");
    target.m_bt_NotEnoughUser_ChangeLocation = finder.castView(view, 2131231826, "field 'm_bt_NotEnoughUser_ChangeLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.changeLocation();
      }
    });
    view = finder.findRequiredView(source, 2131231822, "field 'm_bt_InviteFriends_ChangeLocation' and method 'changeLocation2'");
    target.m_bt_InviteFriends_ChangeLocation = finder.castView(view, 2131231822, "field 'm_bt_InviteFriends_ChangeLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.changeLocation2();
      }
    });
    view = finder.findRequiredView(source, 2131231829, "field 'm_tv_NotEnoughUserOr'");
    target.m_tv_NotEnoughUserOr = finder.castView(view, 2131231829, "field 'm_tv_NotEnoughUserOr'");
    view = finder.findRequiredView(source, 2131231825, "field 'm_tv_InviteFriendsOr'");
    target.m_tv_InviteFriendsOr = finder.castView(view, 2131231825, "field 'm_tv_InviteFriendsOr'");
    // This id has no matching field, so the description names only the method; the view is still
    // required and keeps its listener, but the target holds no reference to it.
    view = finder.findRequiredView(source, 2131231818, "method 'showPreviousProfile2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showPreviousProfile2();
      }
    });
    // Like the lookup above, help2 is bound by method alone; help and help2 pass through the
    // shared debounce gate, so taps on both buttons landing before the gate reopens run only the
    // first handler.
    view = finder.findRequiredView(source, 2131231820, "method 'help2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.help2();
      }
    });
  }

  /**
   * Clears every field that bind assigned, in the same order, so the target no longer references
   * these views after unbinding; the click listeners attached in bind are left on the views.
   */
  @Override public void unbind(T target) {
    target.flContainer = null;
    target.flMainContainer = null;
    target.ibGoBackOneProfile = null;
    target.ibShowHelpSwipeView = null;
    target.frlBudgetContainer = null;
    target.flBudgetContainer = null;
    target.flBudgetContainerText = null;
    target.llBottomHelp = null;
    target.ivAnimatedGIFView = null;
    target.llAnimatedGIFcontainer = null;
    target.llAnimatedGIFWhotecontainer = null;
    target.tvAnimatedGIF = null;
    target.llNoMoreProfileContainer = null;
    target.tvNoMoreProfileTitle = null;
    target.ibNoMoreProfileButton = null;
    target.tvNoMoreProfileButtonTitle = null;
    target.llPleaseLoginMainContainer = null;
    target.ivPleaseLoginOhNoIcon = null;
    target.tvPleaseLoginOhNoMsg = null;
    target.tvPleaseLoginCannotLike = null;
    target.llPleaseLoginBtnContainer = null;
    target.ibPleaseLoginBtnPreviewIcon = null;
    target.tvPleaseLoginBtnPreviewMsg = null;
    target.ibPleaseLoginBtnFacebookIcon = null;
    target.tvPleaseLoginBtnFacebookMsg = null;
    target.mFlipClock = null;
    target.mTvTMOStarting = null;
    target.mFlFlipClockContainer = null;
    target.m_ll_NotEnoughUser = null;
    target.m_tv_NotEnoughUserTitle = null;
    target.m_tv_NotEnoughUserSubtitle = null;
    target.m_bt_NotEnoughUser_Register = null;
    target.m_bt_NotEnoughUser_Continue = null;
    target.m_ll_InviteFriends = null;
    target.m_ll_updateTMO = null;
    target.m_tv_updateTMOTitle = null;
    target.m_tv_updateTMOSubTitle = null;
    target.m_bt_updateTMO_now = null;
    target.m_bt_updateTMO_later = null;
    target.m_tv_InviteFriendsTitle = null;
    target.m_tv_InviteFriendsSubTitle = null;
    target.m_bt_InviteFriends_Invite = null;
    target.m_bt_InviteFriends_Continue = null;
    target.m_bt_NotEnoughUser_ChangeLocation = null;
    target.m_bt_InviteFriends_ChangeLocation = null;
    target.m_tv_NotEnoughUserOr = null;
    target.m_tv_InviteFriendsOr = null;
  }
}
