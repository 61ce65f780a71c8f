/*
 * Connects the activity to its chat layout. bind finds each required view id through the Finder,
 * casts it to the type of the matching public field and stores it there. For five of the views it
 * also sets a click listener that calls one of the activity's methods. unbind sets the same fields
 * back to null. The activity must be bound before any of these fields or click methods are used,
 * and the binder keeps no state of its own between the two calls.
 */
package pro.mitaza.takemeout.ui.user.chat.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pro.mitaza.takemeout.R;

/**
 * The bound on T lets the binder write the activity's public fields and call its click methods
 * directly.
 */
public class UserChatActivity$$ViewBinder<T extends UserChatActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Views are found one at a time, in the order the fields are written. findRequiredView throws,
     * with the quoted description, when source lacks an id. Binding then stops at that view and
     * the later fields stay unset.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The view stored in the field also receives the click listener below. That is why this
        // description names both the field and the method.
        view = finder.findRequiredView(source, R.id.mtopMenuLeftContainer, "field 'mtopMenuLeftContainer' and method 'returnToScreen'");
        target.mtopMenuLeftContainer = finder.castView(view, R.id.mtopMenuLeftContainer, "field 'mtopMenuLeftContainer'");
        // DebouncingOnClickListener ignores further clicks until the main thread has run a posted
        // reset. A quick double tap on the left container therefore calls returnToScreen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // target is the final parameter captured by the anonymous listener, so the
                // listener holds the activity for as long as the view holds the listener.
                target.returnToScreen();
            }
        });
        // Views without a listener are only found and stored; the activity sizes, fills or reads
        // them itself, for example while it lays out its top menu and input box.
        view = finder.findRequiredView(source, R.id.mtopMenuOpenMainMenu, "field 'mtopMenuOpenMainMenu'");
        target.mtopMenuOpenMainMenu = finder.castView(view, R.id.mtopMenuOpenMainMenu, "field 'mtopMenuOpenMainMenu'");
        view = finder.findRequiredView(source, R.id.mtopMenuTMObalance, "field 'mtopMenuTMObalance'");
        target.mtopMenuTMObalance = finder.castView(view, R.id.mtopMenuTMObalance, "field 'mtopMenuTMObalance'");
        view = finder.findRequiredView(source, R.id.mtopMenuBackButton, "field 'mtopMenuBackButton'");
        target.mtopMenuBackButton = finder.castView(view, R.id.mtopMenuBackButton, "field 'mtopMenuBackButton'");
        // Both top menu buttons call methods that finish the activity with a result code, so
        // debouncing also keeps a double tap from finishing it twice.
        view = finder.findRequiredView(source, R.id.mtopMenuShowProfiles, "field 'mtopMenuShowProfiles' and method 'btnShowNewProfile'");
        target.mtopMenuShowProfiles = finder.castView(view, R.id.mtopMenuShowProfiles, "field 'mtopMenuShowProfiles'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnShowNewProfile();
            }
        });
        view = finder.findRequiredView(source, R.id.mtopMenuShowChats, "field 'mtopMenuShowChats' and method 'showMatchedUsers'");
        target.mtopMenuShowChats = finder.castView(view, R.id.mtopMenuShowChats, "field 'mtopMenuShowChats'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showMatchedUsers();
            }
        });
        view = finder.findRequiredView(source, R.id.mtopMenuMainContainer, "field 'mtopMenuMainContainer'");
        target.mtopMenuMainContainer = finder.castView(view, R.id.mtopMenuMainContainer, "field 'mtopMenuMainContainer'");
        view = finder.findRequiredView(source, R.id.mtopMenuTMOLogo, "field 'mtopMenuTMOLogo'");
        target.mtopMenuTMOLogo = finder.castView(view, R.id.mtopMenuTMOLogo, "field 'mtopMenuTMOLogo'");
        view = finder.findRequiredView(source, R.id.mtopMenuShowChatsCounter, "field 'mtopMenuShowChatsCounter'");
        target.mtopMenuShowChatsCounter = finder.castView(view, R.id.mtopMenuShowChatsCounter, "field 'mtopMenuShowChatsCounter'");
        view = finder.findRequiredView(source, R.id.mtopMenuShowChatsIcon, "field 'mtopMenuShowChatsIcon'");
        target.mtopMenuShowChatsIcon = finder.castView(view, R.id.mtopMenuShowChatsIcon, "field 'mtopMenuShowChatsIcon'");
        // mPulledView is declared as a plain View, so the found view is stored without castView.
        view = finder.findRequiredView(source, R.id.mPulledView, "field 'mPulledView'");
        target.mPulledView = view;
        view = finder.findRequiredView(source, R.id.mIvScrollToRefreshIcon, "field 'mIvScrollToRefreshIcon'");
        target.mIvScrollToRefreshIcon = finder.castView(view, R.id.mIvScrollToRefreshIcon, "field 'mIvScrollToRefreshIcon'");
        view = finder.findRequiredView(source, R.id.mTvScrollToRefreshText, "field 'mTvScrollToRefreshText'");
        target.mTvScrollToRefreshText = finder.castView(view, R.id.mTvScrollToRefreshText, "field 'mTvScrollToRefreshText'");
        view = finder.findRequiredView(source, R.id.mContainer, "field 'mContainer'");
        target.mContainer = finder.castView(view, R.id.mContainer, "field 'mContainer'");
        view = finder.findRequiredView(source, R.id.mRvChatContainer, "field 'mRvChatContainer'");
        target.mRvChatContainer = finder.castView(view, R.id.mRvChatContainer, "field 'mRvChatContainer'");
        view = finder.findRequiredView(source, R.id.mRlContainerInputBox, "field 'mRlContainerInputBox'");
        target.mRlContainerInputBox = finder.castView(view, R.id.mRlContainerInputBox, "field 'mRlContainerInputBox'");
        view = finder.findRequiredView(source, R.id.mEtInputBox, "field 'mEtInputBox'");
        target.mEtInputBox = finder.castView(view, R.id.mEtInputBox, "field 'mEtInputBox'");
        // The send button calls sendMessageToOtherUser, which the activity also calls from the
        // keyboard's editor action, so both paths pass through the same checks there.
        view = finder.findRequiredView(source, R.id.mIbSendInputServer, "field 'mIbSendInputServer' and method 'sendMessageToOtherUser'");
        target.mIbSendInputServer = finder.castView(view, R.id.mIbSendInputServer, "field 'mIbSendInputServer'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendMessageToOtherUser();
            }
        });
        view = finder.findRequiredView(source, R.id.flLoadingView, "field 'flLoadingView'");
        target.flLoadingView = finder.castView(view, R.id.flLoadingView, "field 'flLoadingView'");
        view = finder.findRequiredView(source, R.id.gifImageView, "field 'gifImageView'");
        target.gifImageView = finder.castView(view, R.id.gifImageView, "field 'gifImageView'");
        view = finder.findRequiredView(source, R.id.mPullToRefresh, "field 'mPullToRefresh'");
        target.mPullToRefresh = finder.castView(view, R.id.mPullToRefresh, "field 'mPullToRefresh'");
        view = finder.findRequiredView(source, R.id.svPreChatScroll, "field 'svPreChatScroll'");
        target.svPreChatScroll = finder.castView(view, R.id.svPreChatScroll, "field 'svPreChatScroll'");
        view = finder.findRequiredView(source, R.id.llPreChatContainer, "field 'llPreChatContainer'");
        target.llPreChatContainer = finder.castView(view, R.id.llPreChatContainer, "field 'llPreChatContainer'");
        view = finder.findRequiredView(source, R.id.tvPreChatItsADate, "field 'tvPreChatItsADate'");
        target.tvPreChatItsADate = finder.castView(view, R.id.tvPreChatItsADate, "field 'tvPreChatItsADate'");
        view = finder.findRequiredView(source, R.id.tvPreChatTime, "field 'tvPreChatTime'");
        target.tvPreChatTime = finder.castView(view, R.id.tvPreChatTime, "field 'tvPreChatTime'");
        // The avatar on the pre-chat card opens the matched user's profile through imgUserButton.
        view = finder.findRequiredView(source, R.id.civUserImage, "field 'civUserImage' and method 'imgUserButton'");
        target.civUserImage = finder.castView(view, R.id.civUserImage, "field 'civUserImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.imgUserButton();
            }
        });
        view = finder.findRequiredView(source, R.id.tvWriteMessage, "field 'tvWriteMessage'");
        target.tvWriteMessage = finder.castView(view, R.id.tvWriteMessage, "field 'tvWriteMessage'");
    }

    /**
     * Only the 27 fields are cleared here; the click listeners set in bind stay on the views.
     */
    @Override public void unbind(T target) {
        target.mtopMenuLeftContainer = null;
        target.mtopMenuOpenMainMenu = null;
        target.mtopMenuTMObalance = null;
        target.mtopMenuBackButton = null;
        target.mtopMenuShowProfiles = null;
        target.mtopMenuShowChats = null;
        target.mtopMenuMainContainer = null;
        target.mtopMenuTMOLogo = null;
        target.mtopMenuShowChatsCounter = null;
        target.mtopMenuShowChatsIcon = null;
        target.mPulledView = null;
        target.mIvScrollToRefreshIcon = null;
        target.mTvScrollToRefreshText = null;
        target.mContainer = null;
        target.mRvChatContainer = null;
        target.mRlContainerInputBox = null;
        target.mEtInputBox = null;
        target.mIbSendInputServer = null;
        target.flLoadingView = null;
        target.gifImageView = null;
        target.mPullToRefresh = null;
        target.svPreChatScroll = null;
        target.llPreChatContainer = null;
        target.tvPreChatItsADate = null;
        target.tvPreChatTime = null;
        target.civUserImage = null;
        target.tvWriteMessage = null;
    }
}
