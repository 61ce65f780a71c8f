/*
 * Shows a one-to-one chat: a pre-chat card while there are no messages, otherwise a list of frames
 * that group consecutive messages from one sender. Cached history is replayed in onResume. Each
 * history broadcast answers a request sent on resume, pull, push, poll tick or finish, and is
 * merged into sortedMessages and messageFrameList through collectNewMessages,
 * reconcileSentMessages and addMessages. Outgoing text is shown at once by addSentMessage and kept
 * in unsentMessages until a broadcast or response matches its timestamp. A global layout listener
 * resizes the views around the soft keyboard, and hideKeyboard pauses it for 360 ms.
 */
package pro.mitaza.takemeout.ui.user.chat.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mitaza.flipclock.StoppableRun;
import com.devspark.appmsg.AppMsg;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import pl.droidsonroids.gif.GifImageView;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.ChatHistoryResponse;
import pro.mitaza.takemeout.common.networking.model.response.ChatUserMessagesFrame;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserList;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.networking.model.response.MessageModel;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.ChatOpen;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.MyLifecycleHandler;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.popups.ChatNotUnlockedYetDialog;
import pro.mitaza.takemeout.ui.user.chat.adapter.OnMatchedUserSelectedListener;
import pro.mitaza.takemeout.ui.user.chat.adapter.UserChatAdapter;
import pro.mitaza.takemeout.ui.user.detailedProfileView.DetailedProfileActivity;
import pro.mitaza.takemeout.ui.user.topMenu.TopMenu;
import pro.mitaza.takemeout.ui.views.EditTextWithKeyboardCancel;
import pro.mitaza.takemeout.ui.views.PullToRefresh;

/**
 * The adapter, the input box and the pull-to-refresh view call back into this activity through
 * these interfaces: onUserSelected, onUserDeselected, onMessageTouch, onBackPressed2 and onPulled
 * near the end of the class.
 */
public class UserChatActivity extends AppCompatActivity implements View.OnTouchListener, OnMatchedUserSelectedListener, UserChatAdapter.OnMessageTouch, EditTextWithKeyboardCancel.OnKeyboardBackPressedListener, PullToRefresh.OnPullToRefreshListener {
    /**
     * Keys of the extras read from send broadcasts. The identifier finds the unsent message by its
     * timestamp; the server time, chat id and dateFull are copied onto that message.
     */
    public static String SERVER_TIME_EXTRA = "SERVER_TIME";
    public static String CHAT_IDENTIFIER_EXTRA = "CHAT_IDENTIFICATOR";
    public static String CHAT_ID_EXTRA = "CHAT_ID";
    public static String DATE_FULL_EXTRA = "DATE_FULL";
    /**
     * History read from UserProfileManager's cache in onResume. Only its messages are used, to
     * fill the screen before any server response arrives.
     */
    ChatHistoryResponse latestHistory;

    @Bind(R.id.mtopMenuShowChats)
    public ViewGroup mtopMenuShowChats;
    @Bind(R.id.mtopMenuLeftContainer)
    public FrameLayout mtopMenuLeftContainer;
    @Bind(R.id.mtopMenuOpenMainMenu)
    public ImageView mtopMenuOpenMainMenu;
    @Bind(R.id.mtopMenuBackButton)
    public TextView mtopMenuTMObalance, mtopMenuBackButton;
    @Bind(R.id.mtopMenuShowProfiles)
    public ViewGroup mtopMenuShowProfiles;
    @Bind(R.id.mtopMenuMainContainer)
    public Toolbar mtopMenuMainContainer;
    @Bind(R.id.mtopMenuTMOLogo)
    public ImageView mtopMenuTMOLogo;
    @Bind(R.id.mtopMenuShowChatsCounter)
    public TextView mtopMenuShowChatsCounter;
    @Bind(R.id.mtopMenuShowChatsIcon)
    public ImageView mtopMenuShowChatsIcon;
    @Bind(R.id.mPulledView)
    public View mPulledView;
    @Bind(R.id.mIvScrollToRefreshIcon)
    public ImageView mIvScrollToRefreshIcon;
    @Bind(R.id.mTvScrollToRefreshText)
    public TextView mTvScrollToRefreshText;
    @Bind(R.id.mContainer)
    public FrameLayout mContainer;
    @Bind(R.id.mRvChatContainer)
    public RecyclerView mRvChatContainer;
    @Bind(R.id.mRlContainerInputBox)
    public RelativeLayout mRlContainerInputBox;
    @Bind(R.id.mEtInputBox)
    public EditTextWithKeyboardCancel mEtInputBox;
    @Bind(R.id.mIbSendInputServer)
    public ImageButton mIbSendInputServer;
    @Bind(R.id.flLoadingView)
    public FrameLayout flLoadingView;
    @Bind(R.id.gifImageView)
    public GifImageView gifImageView;
    @Bind(R.id.mPullToRefresh)
    public PullToRefresh mPullToRefresh;
    @Bind(R.id.svPreChatScroll)
    public ScrollView svPreChatScroll;
    @Bind(R.id.llPreChatContainer)
    public LinearLayout llPreChatContainer;
    @Bind(R.id.tvPreChatItsADate)
    public TextView tvPreChatItsADate;
    @Bind(R.id.tvPreChatTime)
    public TextView tvPreChatTime;
    @Bind(R.id.civUserImage)
    public CircleImageView civUserImage;
    @Bind(R.id.tvWriteMessage)
    public TextView tvWriteMessage;

    /**
     * A touch whose down and up events are less than this many milliseconds apart counts as a tap
     * in onTouch and closes the keyboard. hideKeyboard waits four times this value, 360 ms, before
     * it clears refreshing.
     */
    public static int TAP_WINDOW_MS = 90;

    /**
     * Metrics computed once in setupViews. availableHeight is the height left for the chat list
     * above the minimum input box, and the layout listener compares the visible window frame
     * against it.
     */
    protected int screenWidth, screenHeight, statusBarHeight, availableHeight;
    /**
     * inputBoxExtraHeight is how far the input box has grown past inputBoxMinHeight as typed text
     * wraps. The text watcher keeps it current, and it is subtracted from the container and list
     * heights.
     */
    protected int inputBoxMinHeight, sendButtonSize, pullThreshold, inputBoxExtraHeight;

    /**
     * Fractions used by setupViews. The input box and send button are fractions of screenWidth;
     * the input text height is a fraction of the send button size.
     */
    protected double inputBoxRatio = 0.080, sendButtonRatio = 0.050, inputTextRatio = 0.350;
    protected int inputTextSize = 130;

    protected double refreshTextRatio = 0.8, refreshIconRatio = 0.1;
    protected int refreshTextMaxWidth = 120;
    protected int refreshFontRes = 2131558411;

    /**
     * Fractions of screenHeight and font size arguments used only the first time showPreChat lays
     * out the pre-chat card.
     */
    protected double preChatWidthRatio = 0.7, preChatTimeRatio = 0.4, preChatBodyRatio = 0.55, preChatAvatarRatio = 0.8;
    protected int preChatDateTextSize = 130, preChatTimeTextSize = 90, preChatBodyTextSize = 110;


    /**
     * These font fields, like refreshFontRes, are string resource ids whose text is the asset path
     * passed to Typeface.createFromAsset.
     */
    protected int inputFontRes = 2131558411;
    protected int preChatFontRes = 2131558404;

    /**
     * Created in onPullAmount when a pull arrives while a request is still running. It is
     * dismissed and cleared at the end of the next chat-history broadcast.
     */
    private AlertDialog progressDialog;

    /**
     * preChatVisible tracks which of the two views is shown. chatRequestInFlight blocks
     * overlapping history requests and resends. showAppMsgOnLoad and showPushOnLoad defer a banner
     * or an in-app notification to the next history broadcast. leavingScreen stops pull refreshes
     * once a button has begun closing the screen. firstHistoryLoad lets the first response after
     * onResume replace chatHistory even when it is shorter.
     */
    private boolean preChatVisible = true, profileLoaded = false, preChatBuilt = false, firstHistoryLoad = true, chatRequestInFlight = false,
            showAppMsgOnLoad = false, leavingScreen = false, showPushOnLoad = false, comingFromChatList = false;

    /**
     * Set when the input box's extra height changes to a new non-zero value. The next keyboard
     * layout pass then scrolls to the last frame once and clears it.
     */
    private boolean needsScrollAfterResize = false;
    int containerTopMargin;

    private UserChatAdapter chatAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * profileReceiver is created lazily by createProfileReceiver. messageSentReceiver marks as
     * selected the unsent message whose timestamp equals the broadcast's identifier and releases
     * one pending send. resendUnsentMessages and onUserDeselected clear the mark again when they
     * send the message.
     */
    private BroadcastReceiver profileReceiver, messageSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0, which matches only a message whose timestamp is 0. At most
            // one message is marked because the loop stops at the first match.
            long chatIdentifier = intent.getLongExtra(CHAT_IDENTIFIER_EXTRA, 0);
            for (int i = 0; i < unsentMessages.size(); i++) {
                MessageModel chat = unsentMessages.get(i);
                if (chat.getTimestamp() == chatIdentifier) {
                    chat.isSelected = true;
                    break;
                }
            }
            chatAdapter.notifyDataSetChanged();
            // Clamped at zero because a history broadcast resets the count to 0. Without the
            // clamp, a send broadcast arriving after that would make the count negative, and
            // resendUnsentMessages runs only at exactly 0.
            pendingSendCount = Math.max(0, pendingSendCount - 1);
        }

    };
    /**
     * Moves the unsent message whose timestamp matches the broadcast into the history. It takes
     * the server time, chat id and dateFull from the extras, leaves unsentMessages, is inserted
     * into chatHistory by dateFull and is passed to UserProfileManager.addMessage. The history is
     * then saved to internal storage, even when no message matched.
     */
    private BroadcastReceiver messageFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String serverTime = intent.getStringExtra(SERVER_TIME_EXTRA);
            long chatIdentifier = intent.getLongExtra(CHAT_IDENTIFIER_EXTRA, 0);
            long chatId = intent.getLongExtra(CHAT_ID_EXTRA, 0);
            double dateFull = intent.getDoubleExtra(DATE_FULL_EXTRA, 0);
            // chatOld is the same object as chatHistory, so insertIntoHistory edits the live
            // history directly.
            ChatHistoryResponse chatOld = chatHistory;
            for (int i = 0; i < unsentMessages.size(); i++) {
                MessageModel chat = unsentMessages.get(i);
                if (chat.getTimestamp() == chatIdentifier) {
                    // Recording the server chat id makes collectNewMessages skip this message when
                    // a later history response contains it, so it is not added again as a received
                    // message.
                    seenMessageIds.put(Long.toString(chatId), "");
                    // The loop breaks right after this removal, so the shifted indices are never
                    // read.
                    unsentMessages.remove(chat);
                    chat.setServerTime(serverTime);
                    chat.setChatIdOwn(chatId);
                    chat.setDateFull(dateFull);
                    chat.setChatIdentifier(chatIdentifier);
                    chat.isSelected = false;
                    insertIntoHistory(chatOld, chat);
                    UserProfileManager.getInstance().addMessage(matchedUser, chat);
                    break;
                }
            }
            InternalStorageOperations.getInstance().saveChatHistory(chatOld, matchedUser.getUserId());
            chatHistory = chatOld;

            chatAdapter.notifyDataSetChanged();
            pendingSendCount = Math.max(0, pendingSendCount - 1);
        }

    };

    /**
     * matchedUserId comes from the launching intent, and matchedUser is its entry in
     * UserProfileManager; onCreate finishes the activity when that entry is null. matchListRow is
     * the intent's row number and is only compared against the matched list's size.
     */
    private long matchedUserId;
    private MatchedUserModel matchedUser;
    private int matchListRow;

    /**
     * Message state rebuilt by resetChatData. sortedMessages is ascending by dateFull,
     * messageFrameList holds the frames in display order, and messageFrames maps each message to
     * its frame. receivedMessages is a scratch list of messages not yet recorded in
     * seenMessageIds, which is used as a set of server chat ids (keys with empty values).
     * unsentMessages holds local messages not yet matched to a server copy.
     */
    private List<ChatUserMessagesFrame> messageFrameList;
    private List<MessageModel> receivedMessages;
    private List<MessageModel> unreadMessages;
    private List<MessageModel> unsentMessages;
    private List<MessageModel> sortedMessages;
    private Hashtable<String, String> seenMessageIds;
    private Hashtable<MessageModel, ChatUserMessagesFrame> messageFrames;

    /**
     * lastMessageTime is the highest chat identifier seen and the source of each new local id.
     * insertAt lowers firstChangedFrameIndex to one frame before the lowest frame it touched.
     * pendingSendCount counts sends still waiting for a broadcast.
     */
    private long lastMessageTime = 0L;
    private int firstChangedFrameIndex = 0;
    private int pendingSendCount;

    private ChatHistoryResponse chatHistory;
    private String lastMessageKey;

    /**
     * Static, so one polling loop is shared by every instance. startPolling starts it only while
     * pollHandler is null. finish stops it, and onDestroy stops it only when this instance created
     * the runnable.
     */
    private static Handler pollHandler;
    private static WeakRunnable pollRunnable;
    private OnGloabalLayoutListenerCustom layoutListener;
    private ChatNotUnlockedYetDialog unlockDialog;

    /**
     * Handles the answer to any getChatHistory request for this user. It adds unseen messages,
     * matches them against unsent ones and marks messages read. It then runs any banner,
     * notification or dialog deferred until the load, and finally lets the next request go out.
     */
    private BroadcastReceiver chatHistoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideLoading();
            // The history is read back from UserProfileManager with false as the second argument;
            // onResume passes true.
            ChatHistoryResponse newChatHistory = UserProfileManager.getInstance().getChatHistory(matchedUser.getUserId(), false);
            final List<MessageModel> allMessages = newChatHistory.getMessages();
            receivedMessages.clear();
            // Every response clears the pending count, so sends still unanswered no longer block
            // resendUnsentMessages.
            pendingSendCount = 0;
            double latestUnreadChatId = collectNewMessages(allMessages);
            if (receivedMessages.size() > 0) {
                // When at least one message was new, the last element of the full list, not of
                // receivedMessages, is passed to addMessage.
                MessageModel lastReceivedMessage = allMessages.get(allMessages.size() - 1);
                UserProfileManager.getInstance().addMessage(matchedUser, lastReceivedMessage);
            }
            // A response with fewer messages than the stored history is taken only on the first
            // load after onResume, so a partial reply cannot shrink it. With 30 stored and 12
            // returned, the stored history stays unless firstHistoryLoad is set. Nothing is
            // replaced while chatHistory is null.
            if (chatHistory != null && (chatHistory.getSize() <= allMessages.size() || firstHistoryLoad)) {
                chatHistory = newChatHistory;
                UserProfileManager.getInstance().setChatHistory(chatHistory, matchedUser.getUserId(), true);
                firstHistoryLoad = false;
            }

            if (allMessages.size() > 0) {
                // Reconciling before addMessages removes the server copies of this user's unsent
                // messages from receivedMessages. They are therefore not shown a second time next
                // to the local bubble, which now carries the server data.
                reconcileSentMessages(receivedMessages, allMessages.get(allMessages.size() - 1));
            }

            if (receivedMessages.size() > 0) {
                addMessages(receivedMessages);
            }
            // collectNewMessages returns -1 when no message qualified, which skips the read
            // update.
            if (latestUnreadChatId >= 0) {
                markMessagesReadUpTo(latestUnreadChatId);
            }
            // Set by a pull or by finish. The banner reports the chat as updated at the current
            // time and the list jumps to the bottom.
            if (showAppMsgOnLoad) {
                AppMsg.Style statusBarStyle = new AppMsg.Style(2000, UtilityClass.getUserTypeDefaultColor(matchedUser.getInvitedUserType()));
                String text = String.format(UserChatActivity.this.getString(R.string.nw_chat_updated_appmsg_text), UtilityClass.formatTime(new Date()));
                AppMsg.makeText(UserChatActivity.this, getString(R.string.nw_chat_updated_appmsg_title), text, statusBarStyle).show();
                scrollToBottom(false);
                showAppMsgOnLoad = false;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
            // Set by pushReceiver while the app is in the foreground and new-message notifications
            // are on. The stored text is shown with the other user's avatar and then cleared.
            if (showPushOnLoad) {
                UtilityClass.showInAppNotification(UserChatActivity.this, pendingPushText, chatAdapter.getOtherUserAvatar());
                showPushOnLoad = false;
                pendingPushText = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Clearing the flag lets the next push, pull or resend start a request.
            chatRequestInFlight = false;
        }
    };
    /**
     * -1 means no position has been saved; resetLayoutSizes restores a saved Y only when it is not
     * -1.
     */
    float savedContainerY = -1, savedRecyclerY = -1;
    /**
     * refreshing is set by hideKeyboard for 360 ms and makes the layout listener skip its keyboard
     * resizing. keyboardOpen decides whether onBackPressed2 closes the keyboard or leaves the
     * screen.
     */
    boolean refreshing = false;
    boolean keyboardOpen = false;

    /**
     * Handles local push broadcasts while logged in. Only notification type 2 from the matched
     * user is acted on. It requests the messages newer than the last stored one, or the whole
     * history when nothing is stored.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (UserProfileManager.getInstance().isLoggedIn() && bundle != null && bundle.getString("notitype") != null && bundle.getString("fromUserid") != null) {
                // Both extras must be numeric strings; parseInt and parseLong throw on anything
                // else.
                int notificationType = Integer.parseInt(bundle.getString("notitype"));
                String message = bundle.getString("message");
                if (notificationType == 2 && Long.parseLong(bundle.getString("fromUserid")) == matchedUser.getUserId()) {
                    if (UserProfileManager.getInstance().getNewMessagesNotifications() && !MyLifecycleHandler.isApplicationInBackground()) {
                        pendingPushText = message;
                        showPushOnLoad = true;
                    }
                    // While a request is running no new one is sent; the deferred notification
                    // then runs with that request's response.
                    if (!chatRequestInFlight) {
                        chatRequestInFlight = true;
                        // chatHistory is created in onCreate, so it is never null here. When it
                        // has messages, the last one's create date limits the request to newer
                        // messages.
                        if (chatHistory.getSize() > 0) {
                            new BackendCalls().getChatHistory(UserChatActivity.this, matchedUser, chatHistory.getLastMessage().getCreateDate(), false, false);
                        } else {
                            new BackendCalls().getChatHistory(UserChatActivity.this, matchedUser, "", false, false);
                        }
                    }
                }
            }
        }
    };
    private String pendingPushText;
    /**
     * Time of the last ACTION_DOWN seen by onTouch, compared on the up event against
     * TAP_WINDOW_MS.
     */
    private long touchDownTime;


    /**
     * Registers one listener on the first child of the content frame and keeps it in
     * layoutListener. hideKeyboard calls this again only when layoutListener is null, so normally
     * it runs once, from onCreate.
     */
    public void setupLayoutListener() {
        // resizes the chat views when the keyboard opens or closes
        final View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        layoutListener = new OnGloabalLayoutListenerCustom() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                // keypadHeight is the part of the root view outside the visible frame. A 1920 px
                // root with a visible frame from 0 to 1100 gives 820.
                int keypadHeight = contentView.getRootView().getHeight() - (r.bottom - r.top);

                // Entered when the visible frame minus the input box is shorter than
                // availableHeight, meaning something covers part of the window.
                if (availableHeight > (r.bottom - r.top) - mRlContainerInputBox.getHeight()) {
                    // Only a covered height over 300 px counts as the keyboard; smaller ones take
                    // the closing branch below.
                    if (keypadHeight > 300) {
                        // make general adjustments to layout when keyboard opens
                        keyboardOpen = true;
                        if (!refreshing) {
                            // totalMaxHeight is the height left above the keyboard plus the status
                            // bar height, plus a dimension resource when the device has a
                            // navigation bar. The input box's extra height is then taken off. With
                            // availableHeight 1584, keypad 820, a 72 px status bar and no
                            // navigation bar: 1584 - 820 + 72 = 836.
                            int totalMaxHeight = (availableHeight - keypadHeight) + UtilityClass.getStatusBarHeight(getApplicationContext())
                                    + (UtilityClass.hasNavigationBar(UserChatActivity.this) ? getResources().getDimensionPixelSize(
                                    2131099880) : 0);
                            // Comparing first means the heights are written only when they change,
                            // not on every layout pass.
                            if (mContainer.getLayoutParams().height != totalMaxHeight - inputBoxExtraHeight) {
                                mContainer.getLayoutParams().height = totalMaxHeight - inputBoxExtraHeight;
                            }
                            if (mRvChatContainer.getLayoutParams().height != totalMaxHeight - inputBoxExtraHeight) {
                                mRvChatContainer.getLayoutParams().height = totalMaxHeight - inputBoxExtraHeight;
                            }
                            // canScrollVertically with a positive direction is false once the list
                            // is at its bottom. The scroll runs once per growth of the input box,
                            // and then the flag is cleared.
                            if (!mRvChatContainer.canScrollVertically(2) && inputBoxExtraHeight > 0 && needsScrollAfterResize) {
                                scrollToBottom(false);
                                needsScrollAfterResize = false;
                            }
                            if (preChatVisible) { //if in prechat mode, have the keyboard hugging the pre chat if lower than the pre chat, else have push upwards
                                svPreChatScroll.fullScroll(ScrollView.FOCUS_DOWN);
                                setLayoutChanged(true);
                            } else if (!isKeyboardOpen()) { // if keyboard not open and was not open, then move
                                // These calls use the listener's own active, layout-changed and
                                // keyboard-open flags, which hideKeyboard and onBackPressed also
                                // set.
                                setActive(false);
                                // The container's Y is saved only the first time, while the list's
                                // Y is saved on every opening; resetLayoutSizes puts both back
                                // during a refresh.
                                if (savedContainerY == -1) {
                                    savedContainerY = mContainer.getY();
                                }
                                savedRecyclerY = mRvChatContainer.getY();
                                setKeyboardOpen(true);
                                scrollToBottom(false);
                            }
                        }
                    } else {
                        // react to keyboard closing
                        resetLayoutSizes();
                        setLayoutChanged(false);
                        setKeyboardOpen(false);
                    }
                } else {
                    if (isLayoutChanged()) { // keyboard is not open
                        resetLayoutSizes();
                        setLayoutChanged(false);
                        setKeyboardOpen(false);
                    } else if (isKeyboardOpen() && isActive()) { // make sure the container returns to its normal size once the keyboard is closed
                        resetLayoutSizes();
                        mPullToRefresh.resetPosition(true);
                        setLayoutChanged(false);
                        setKeyboardOpen(false);
                    } // layout change not caused by the keyboard
                    else if (!mPullToRefresh.touching) {
                        mPullToRefresh.resetPosition(true);
                    }
                }
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Restores the container and list to availableHeight minus the input box's extra height, and
     * clears their margins. && binds tighter than ||, so this runs either when the listener has
     * neither the layout-changed nor the keyboard-open flag set, or whenever refreshing is set.
     * Only in the refreshing case are the pull view and the saved Y positions restored too.
     */
    private void resetLayoutSizes() {
        if (!layoutListener.isLayoutChanged() && !layoutListener.isKeyboardOpen() || refreshing) {
            UtilityClass.setFrameMargins(mRvChatContainer, 0, 0, 0, 0);
            UtilityClass.setFrameMargins(svPreChatScroll, 0, 0, 0, 0);
            mContainer.getLayoutParams().height = availableHeight - inputBoxExtraHeight;
            mRvChatContainer.getLayoutParams().height = availableHeight - inputBoxExtraHeight;
            UtilityClass.refreshView(mContainer);
            if (refreshing) {
                mPullToRefresh.resetPosition(true);
                if (savedContainerY != -1)
                    mContainer.setY(savedContainerY);
                if (savedRecyclerY != -1)
                    mRvChatContainer.setY(savedRecyclerY);
            }
        }
    }

    /**
     * Binds the views, then looks up the matched user from the intent's received_user_id; without
     * one the screen closes at once and nothing else is set up. setupViews runs before the layout
     * listener is installed because the listener reads availableHeight and the input box sizes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_layout);
        ButterKnife.bind(this);
        UserProfileManager.getInstance().initManagers(getApplicationContext());
        UtilityClass.trackUserAction(getApplicationContext(), Constant.chtOpened);

        Intent intent = getIntent();
        matchListRow = intent.getIntExtra("matchlist_rownumber", 0);
        matchedUserId = intent.getLongExtra("received_user_id", 0);
        matchedUser = UserProfileManager.getInstance().getMatchedUser(matchedUserId);
        if (matchedUser != null) {
            // True only for the intent int 1; any other value, or none, leaves it false, and
            // returnToScreen sets its result only when it is true.
            comingFromChatList = intent.getIntExtra("comingFromChatList", 0) == 1;
            // Opening the chat resets the unread counter and records this user as the selected one
            // until finish sets it back to 0.
            matchedUser.setUnreadChats(0);
            UserProfileManager.getInstance().setSelectedUserId(matchedUserId);
            // The window resizes for the soft keyboard instead of panning, so the global layout
            // listener sees a smaller visible frame.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtInputBox.getWindowToken(), 0);
            setupTopMenu();
            setupViews();
            setupRecyclerView();
            containerTopMargin = ((RelativeLayout.LayoutParams)mContainer.getLayoutParams()).topMargin;
            setupLayoutListener();
            mContainer.setOnTouchListener(this);
            mRvChatContainer.setOnTouchListener(this);
            // An empty history exists from here on, so pushReceiver and pollChat can call its
            // methods before the first response.
            chatHistory = new ChatHistoryResponse();
            // Registered here rather than in onResume, so the push receiver also runs while the
            // activity is paused; only unregisterReceivers removes it.
            LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                    new IntentFilter("pushNotificationListener"));
            if (mPullToRefresh != null) {
                mPullToRefresh.resetPosition(true);
            }
        } else {
            finish();
            overridePendingTransition(R.anim.activity_finish_enter, R.anim.activity_finish_back_exit);
        }
    }

    /**
     * Lays out the shared top menu with this screen's views, then shows the chat title in the
     * balance text view.
     */
    private void setupTopMenu() {
        TopMenu.layoutTopMenu(mtopMenuOpenMainMenu, mtopMenuTMOLogo, mtopMenuShowChatsIcon, mtopMenuShowChats, mtopMenuBackButton, mtopMenuTMObalance, mtopMenuShowChatsCounter, mtopMenuMainContainer, false, this);
        mtopMenuTMObalance.setText(getString(R.string.nw_chat_title));
        TopMenu.decorateWithIcon(this, mtopMenuTMObalance);
    }

    /**
     * Derives every size from two measurements as they are assigned: screenWidth holds the content
     * height and screenHeight the screen width. With a content height of 1800, the input box
     * minimum is 144 px and the send button 90 px, so offset is 30 and inputPadding is (144 - 90)
     * / 2 = 27.
     */
    private void setupViews() {
        screenWidth = UtilityClass.getContentHeight(getApplicationContext());
        screenHeight = UtilityClass.getScreenWidth(getApplicationContext());
        statusBarHeight = (int) getResources().getDimension(2131099880);
        inputBoxMinHeight = (int) (screenWidth * inputBoxRatio);
        sendButtonSize = (int) (screenWidth * sendButtonRatio);
        // What remains for the list: 1800 minus the status bar dimension minus 144, for example
        // 1584 with a 72 px status bar.
        availableHeight = screenWidth - statusBarHeight - inputBoxMinHeight;
        int offset = sendButtonSize / 3;
        int inputPadding = (inputBoxMinHeight - sendButtonSize) / 2;

        // resize
        mRvChatContainer.getLayoutParams().height = availableHeight;

        // setup input box
        mRlContainerInputBox.setPadding(offset / 2, 0, 0, offset / 2);
        // The input takes screenHeight less the button and three offsets, 1080 - 90 - 90 = 900 px.
        mEtInputBox.getLayoutParams().width = screenHeight - sendButtonSize - (3 * offset);
        mEtInputBox.setMinimumHeight(sendButtonSize);
        mIbSendInputServer.getLayoutParams().height = sendButtonSize;
        mRlContainerInputBox.setMinimumHeight(inputBoxMinHeight);
        mIbSendInputServer.getLayoutParams().width = sendButtonSize;
        mIbSendInputServer.setAdjustViewBounds(true);
        UtilityClass.setMargins(mEtInputBox, offset, inputPadding, offset, 0);
        UtilityClass.setMargins(mIbSendInputServer, 0, inputPadding, offset, 0);
        mEtInputBox.setPadding(offset / 2, offset / 2, 0, offset / 2);
        mRlContainerInputBox.setBackgroundColor(UtilityClass.getUserTypeDefaultColor(matchedUser.getInvitedUserType()));
        Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(inputFontRes));
        // The font size is fitted so that the letter A fits 35 % of the send button size, 31 px
        // for a 90 px button.
        int size = UtilityClass.fitTextSizeToHeight("A", (int) (inputTextRatio * sendButtonSize), inputTextSize, font);
        mEtInputBox.setHint(getString(R.string.nw_chat_text));
        UtilityClass.applyFontToTextView(mEtInputBox, font, size);
        mEtInputBox.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mEtInputBox.setSingleLine(false);
        mEtInputBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only action id 0 sends. Other ids return false and get the editor's default
                // handling.
                if (actionId == 0) {
                    sendMessageToOtherUser();
                    return true;
                }
                return false;
            }
        });
        mEtInputBox.setOnKeyboardBackPressedListener(this);
        mEtInputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // measure(0, 0) gives unspecified constraints in both directions, so the measured
                // height is the box's natural height for the current text. With a 144 px minimum
                // and 204 px measured, the extra height becomes 60.
                mRlContainerInputBox.measure(0, 0);
                int newExtraHeight = mRlContainerInputBox.getMeasuredHeight() - inputBoxMinHeight;
                // A change back to zero does not ask for a scroll; any other change does.
                if (inputBoxExtraHeight != newExtraHeight && newExtraHeight != 0) {
                    needsScrollAfterResize = true;
                }
                inputBoxExtraHeight = newExtraHeight;
            }
        });

        // The pull view is one icon plus four ninths of availableHeight. With a 1080 px
        // screenHeight the icon is 108 px, and with availableHeight 1584 the view is 108 + 176 * 4
        // = 812 px. The integer division comes first.
        int scrollToRefreshIconSize = (int) (screenHeight * refreshIconRatio);
        int mPulledViewHeight = scrollToRefreshIconSize + ((availableHeight / 9) * 4);
        font = Typeface.createFromAsset(getAssets(), getResources().getString(refreshFontRes));

        mPulledView.getLayoutParams().height = mPulledViewHeight;
        mPulledView.getLayoutParams().width = screenHeight;

        int refreshTextWidth = (int) (screenHeight * refreshTextRatio);
        // offSetIcon centres the icon and text pair: (1080 - 864 - 108) / 2 = 54 px to the left of
        // the icon.
        int offSetIcon = (screenHeight - refreshTextWidth - scrollToRefreshIconSize) / 2;
        // The refresh text is fitted twice. The first fit is to its 80 % width; its result is
        // passed as the size argument of the second fit, to the icon height.
        int maxTextSize = UtilityClass.fitTextSizeWithPaint(mTvScrollToRefreshText.getText().toString(), refreshTextWidth, refreshTextMaxWidth, font);
        size = UtilityClass.fitTextSizeToHeight(mTvScrollToRefreshText.getText().toString(), scrollToRefreshIconSize, maxTextSize, font);
        UtilityClass.applyFontToTextView(mTvScrollToRefreshText, font, size);
        mIvScrollToRefreshIcon.getLayoutParams().height = scrollToRefreshIconSize;
        mTvScrollToRefreshText.getLayoutParams().height = scrollToRefreshIconSize;
        mTvScrollToRefreshText.getLayoutParams().width = refreshTextWidth;
        mIvScrollToRefreshIcon.getLayoutParams().width = scrollToRefreshIconSize;

        // A pull counts as a refresh once it covers the pull view minus the icon, 812 - 108 = 704
        // px in the example.
        pullThreshold = mPulledViewHeight - scrollToRefreshIconSize;

        UtilityClass.setLinearMargins(mIvScrollToRefreshIcon, offSetIcon, 0, 0, 0);
        mPullToRefresh.resetPosition(true);
        mPulledView.bringToFront();
        // The pull view starts just below the list's available height, and the pull-to-refresh
        // view is given the same height.
        mPulledView.setY(availableHeight);
        mPullToRefresh.setOnPullToRefreshListener(this, availableHeight);
    }

    /**
     * The adapter receives this activity for all four of its constructor arguments. It shows
     * frames once resetChatData or addMessages gives it messageFrameList.
     */
    private void setupRecyclerView() {

        // setup recycler view
        layoutManager = new NpaLinearLayoutManager(this);
        mRvChatContainer.setLayoutManager(layoutManager);

        mRvChatContainer.setHasFixedSize(true);
        chatAdapter = new UserChatAdapter(this, this, this, this);
        mRvChatContainer.setAdapter(chatAdapter);
    }

    /**
     * Hides the soft keyboard, clears the listener's flags and restores the layout sizes.
     * refreshing then stays set for 360 ms, so the layout passes caused by the closing keyboard do
     * not resize the views again. On the main thread runOnUiThread runs its action at once.
     * Setting refreshing before resetLayoutSizes makes it act regardless of the listener's flags.
     */
    @Override
    public void hideKeyboard() {
        if (!refreshing) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtInputBox.getWindowToken(), 0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (layoutListener == null) {
                        setupLayoutListener();
                    }
                    if (layoutListener != null) {
                        layoutListener.setActive(true);
                        layoutListener.setLayoutChanged(false);
                        layoutListener.setKeyboardOpen(false);
                    }
                }
            });
            refreshing = true;
            resetLayoutSizes();
        }

        // The delayed reset is posted on every call, even when refreshing was already set and the
        // block above was skipped.
        Runnable portraitOff = new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                mPullToRefresh.resetPosition(true);
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(portraitOff, 4 * TAP_WINDOW_MS);
        // The touch flag and keyboardOpen are cleared at once, not after the delay.
        mPullToRefresh.touching = false;
        keyboardOpen = false;
    }

    /**
     * Only the send and history receivers are removed here; onResume registers them again, and the
     * push receiver stays registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageFailedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageSentReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatHistoryReceiver);
        hideKeyboard();
    }

    /**
     * Shows this user's message at the end of the chat before the server has it. Its local id and
     * sequence number come from lastMessageTime, and its dateFull is one above the last sorted
     * message, so it sorts after everything shown. It stays in unsentMessages until a broadcast or
     * a history response matches its timestamp.
     */
    public MessageModel addSentMessage(String message) {
        if (preChatVisible) {
            showChatList();
        }
        // Starts from the last frame, which a new last message either joins or follows; insertAt
        // may lower it further.
        firstChangedFrameIndex = Math.max(messageFrameList.size() - 1, 0);
        if (sortedMessages.size() > 0) {
            lastMessageTime = Math.max(sortedMessages.get(sortedMessages.size() - 1).getChatIdentifier(), lastMessageTime);
        }
        // The new id is one above the larger of lastMessageTime and the last sorted chat
        // identifier: with 39 and 41 it becomes 42. If the increment overflows past Long.MAX_VALUE
        // the result is negative, and the max with 0 turns it into 0.
        lastMessageTime = Math.max(lastMessageTime + 1L, 0L);
        MessageModel sentMessageModel = new MessageModel(false);
        sentMessageModel.setUserId(UserProfileManager.getInstance().getUserId());
        sentMessageModel.setMessage(message);                         //the actual message sent by the user
        sentMessageModel.setDate(new Date());                //the date when the message was sent
        sentMessageModel.setServerTime(UtilityClass.toServerTime(new Date()));//the server time when the message was sent
        sentMessageModel.setSequenceNumber(lastMessageTime);
        sentMessageModel.setLocalId(lastMessageTime);
        sentMessageModel.setRead(false);
        if (sortedMessages.size() > 0) {
            // One above the last sorted dateFull, for example 57.0 after 56.0, or 1.0 in an empty
            // chat, so insertSorted appends it.
            sentMessageModel.setDateFull(sortedMessages.get(sortedMessages.size() - 1).getDateFull() + 1.0);
        } else {
            sentMessageModel.setDateFull(1.0);
        }
        insertSorted(sentMessageModel);
        unsentMessages.add(sentMessageModel);

        updateChatList();
        chatAdapter.notifyDataSetChanged();
        scrollToBottom(false);
        return sentMessageModel;
    }

    /**
     * Finds the index for a message in sortedMessages by dateFull and passes it to insertAt. A
     * value at or above the last one is appended, and one at or below the first goes to index 0.
     * Otherwise the scan from the end stops at the first i where [i-1] <= value <= [i]. For 10,
     * 20, 30 and a new 25, the scan stops at i = 2 and the message goes between 20 and 30.
     */
    private void insertSorted(MessageModel sentMessageModel) {
        if (sortedMessages.size() == 0) {
            insertAt(sentMessageModel, 0); //add message
        } else if (sentMessageModel.getDateFull() - sortedMessages.get(sortedMessages.size() - 1).getDateFull() >= 0) {
            insertAt(sentMessageModel, sortedMessages.size());
        } else if (sortedMessages.size() == 1) {
            insertAt(sentMessageModel, 0);
        } else if (sortedMessages.size() == 2) {
            MessageModel firstMessage = sortedMessages.get(0);
            if (sentMessageModel.getDateFull() - firstMessage.getDateFull() >= 0) {
                insertAt(sentMessageModel, 1);
            } else {
                insertAt(sentMessageModel, 0);
            }
        } else {
            MessageModel firstMessage = sortedMessages.get(0);
            if (sentMessageModel.getDateFull() - firstMessage.getDateFull() <= 0) {
                insertAt(sentMessageModel, 0);
            } else {
                for (int i = sortedMessages.size() - 1; i >= 1; i--) {
                    MessageModel prec = sortedMessages.get(i);
                    MessageModel prec_prec = sortedMessages.get(i - 1);
                    if (sentMessageModel.getDateFull() - prec.getDateFull() <= 0 && sentMessageModel.getDateFull() - prec_prec.getDateFull() >= 0) {
                        insertAt(sentMessageModel, i);
                        break;
                    }
                }
            }
        }

    }

    /**
     * A frame is a run of messages from one sender. This runs before the message is added to
     * sortedMessages, so position refers to the list as it was. A message at the end joins the
     * last frame when the sender matches and it is less than 60 s after the previous message;
     * otherwise it opens a new frame. A reply 45 s after the same sender joins, while one 75 s
     * after opens a new frame.
     */
    private MessageModel insertAt(MessageModel messageModel, int position) {
        // puts the message into a frame depending on the messages around the given position
        ChatUserMessagesFrame frame;
        if (sortedMessages.size() == 0) {
            frame = new ChatUserMessagesFrame(messageModel.getSenderId());
            frame.addMessage(messageModel);
            messageFrameList.add(frame);
        } else if (sortedMessages.size() != position) {
            // coursedMessage is the message now at position, which the new one will precede.
            MessageModel coursedMessage = sortedMessages.get(position);
            ChatUserMessagesFrame coursedFrame = messageFrames.get(coursedMessage);
            if (position == 0) {
                // Integer division truncates toward zero. A gap of -59.9 s gives -59 and a message
                // from the same user joins the following frame; -60.5 s gives -60 and it starts a
                // new first frame.
                if ((messageModel.getParsedDate().getTime() - coursedMessage.getParsedDate().getTime()) / 1000 <= -60 || coursedMessage.getSenderId() != messageModel.getSenderId()) {
                    frame = new ChatUserMessagesFrame(messageModel.getSenderId());
                    frame.addMessage(messageModel);
                    messageFrameList.add(0, frame);
                } else {
                    coursedFrame.addMessageAtStart(messageModel);
                    frame = coursedFrame;
                }
            } else {
                // In the middle of the list the new message sits between prevMessage and
                // coursedMessage; the branches depend on whether those two share a frame.
                MessageModel prevMessage = sortedMessages.get(position - 1);
                frame = messageFrames.get(prevMessage);
                // Both neighbours share a frame and the sender matches, so the message goes into
                // that frame just before coursedMessage.
                if (coursedFrame == frame && coursedMessage.getSenderId() == messageModel.getSenderId()) {
                    coursedFrame.insertMessage(messageModel, coursedFrame.indexOf(coursedMessage));
                    frame = coursedFrame;
                } else if (coursedFrame == frame) {  // we have to split the frame in two

                    // Splitting: with frame [A1, A2, A3] and a message from B inserted after A1,
                    // the frames become [A1], [B], [A2, A3]. Each moved message is mapped again in
                    // messageFrames to the split frame.
                    frame = new ChatUserMessagesFrame(messageModel.getSenderId());
                    frame.addMessage(messageModel);
                    messageFrameList.add(messageFrameList.indexOf(coursedFrame) + 1, frame);

                    ChatUserMessagesFrame splitFrame = new ChatUserMessagesFrame(coursedFrame.getMessage(0).getSenderId());
                    messageFrameList.add(messageFrameList.indexOf(coursedFrame) + 2, splitFrame);
                    //send the messages after it to the new frame
                    MessageModel transfer;
                    for (int i = coursedFrame.getMessages().size() - 1; i > coursedFrame.indexOf(prevMessage); i--) {
                        transfer = coursedFrame.getMessage(i);
                        coursedFrame.removeMessage(transfer);
                        splitFrame.addMessageAtStart(transfer);
                        messageFrames.remove(transfer);
                        messageFrames.put(transfer, splitFrame);
                    }

                } else if ((messageModel.getParsedDate().getTime() - coursedMessage.getParsedDate().getTime()) / 1000 <= -60 || coursedMessage.getSenderId() != messageModel.getSenderId()) {
                    // With neighbours in different frames, the message first tries
                    // coursedMessage's frame: same sender and less than 60 s before, and it goes
                    // to the start of that frame. Otherwise it joins prevMessage's frame when it
                    // fits that one. Only when it fits neither does it open a frame of its own
                    // before coursedFrame.
                    if ((messageModel.getParsedDate().getTime() - prevMessage.getParsedDate().getTime()) / 1000 >= 60 || prevMessage.getSenderId() != messageModel.getSenderId()) {
                        frame = new ChatUserMessagesFrame(messageModel.getSenderId());
                        frame.addMessage(messageModel);
                        messageFrameList.add(messageFrameList.indexOf(coursedFrame), frame);
                    } else {
                        frame.addMessage(messageModel);
                    }
                } else {
                    coursedFrame.addMessageAtStart(messageModel);
                    frame = coursedFrame;
                }
            }
        } else {
            MessageModel prevMessage = sortedMessages.get(position - 1);
            frame = messageFrames.get(prevMessage);
            if ((messageModel.getParsedDate().getTime() - prevMessage.getParsedDate().getTime()) / 1000 >= 60 || prevMessage.getSenderId() != messageModel.getSenderId()) {
                frame = new ChatUserMessagesFrame(messageModel.getSenderId());
                frame.addMessage(messageModel);
                messageFrameList.add(frame);
            } else {
                frame.addMessage(messageModel);
            }
        }
        sortedMessages.add(position, messageModel);
        messageFrames.put(messageModel, frame);
        // Lowered to one frame before the frame that took the message, never below 0: with the
        // message in frame 4 it becomes at most 3.
        firstChangedFrameIndex = Math.min(firstChangedFrameIndex, Math.max(0, messageFrameList.indexOf(frame) - 1));
        return messageModel;
    }

    /**
     * Inserts each received message by dateFull and refreshes the adapter. It switches to the list
     * when messages arrive in pre-chat mode, and back to the pre-chat card when there are neither
     * frames nor new messages. lastMessageKey ends as the create date of the last message in the
     * list order.
     */
    private void addMessages(List<MessageModel> allRecievedMessages) {
        if (allRecievedMessages.size() > 0 && preChatVisible) {
            showChatList();
        } else if (messageFrameList.size() == 0 && allRecievedMessages.size() == 0) {
            showPreChat();
        }

        firstChangedFrameIndex = Math.max(messageFrameList.size() - 1, 0);
        MessageModel messageModel;
        boolean somethngAdded = false;
        for (int i = 0; i < allRecievedMessages.size(); i++) {
            messageModel = allRecievedMessages.get(i);
            lastMessageKey = messageModel.getCreateDate();
            lastMessageTime = Math.max(messageModel.getChatIdentifier(), lastMessageTime);
            insertSorted(messageModel);
            somethngAdded = true;
        }
        if (allRecievedMessages.size() > 0) {
            // When nothing arrived, the adapter keeps the list resetChatData gave it, which is the
            // same list object.
            chatAdapter.setMessageFrames(messageFrameList, matchedUser);
        }
        chatAdapter.notifyDataSetChanged();
        if (somethngAdded) {
            scrollToBottom(false);
        }
    }

    /**
     * Rebuilds the chat on every resume. It registers this user's history and send receivers,
     * resets all message lists, replays the cached history, and sends a full history request when
     * a previous chat exists. It then starts polling and hides the keyboard.
     */
    @Override
    public void onResume() {
        super.onResume();
        UserProfileManager.getInstance().initManagers(getApplicationContext());
        UserProfileManager.getInstance().reload();
        UtilityClass.registerLocalReceiver(this, chatHistoryReceiver, "/get_chat_history" + matchedUser.getUserId());
        leavingScreen = false;
        // resetChatData runs before the cache is read, so messages seen before a pause are
        // inserted again into empty lists rather than twice.
        resetChatData();
        firstHistoryLoad = true;
        latestHistory = UserProfileManager.getInstance().getChatHistory(matchedUser.getUserId(), true);
        if (latestHistory != null) {
            collectNewMessages(latestHistory.getMessages());
        }

        // receivedMessages was just recreated by resetChatData, so the null branch does not run
        // after it.
        if (receivedMessages == null) {
            receivedMessages = new ArrayList<>();
        } else if (receivedMessages.size() > 0) {
            addMessages(receivedMessages);
        }
        String lastMessageSaved = "";

        if (matchedUser.getLastChat() != null && matchedUser.getLastChat().length() > 0 || receivedMessages.size() > 0) { // previous chat exists, so ask the server for newer messages
            showChatList();
            chatRequestInFlight = true;
            // Every branch sends the same full request. They differ only in whether the loading
            // overlay is shown: it is shown when nothing was cached, or when the cached last text
            // differs from the user's stored last chat.
            if (receivedMessages.size() == 0) {
                new BackendCalls().getChatHistory(this, matchedUser, "", false, true);
                showLoading();
            } else {
                lastMessageSaved = receivedMessages.get(receivedMessages.size() - 1).getRawMessage();
                if (matchedUser.getLastChat() != null && !matchedUser.getLastChat().equals(lastMessageSaved)) {
                    new BackendCalls().getChatHistory(this, matchedUser, "", false, true);
                    showLoading();
                } else {
                    new BackendCalls().getChatHistory(this, matchedUser, "", false, true);
                }
            }
            chatAdapter.notifyDataSetChanged();
        } else {
            // With no stored last chat and nothing cached, the pre-chat card is shown and no
            // request is sent here.
            showPreChat();
        }

        // Both registrations are removed again in onPause, so they exist only while the screen is
        // resumed.
        UtilityClass.registerLocalReceiver(this, messageFailedReceiver, "/send_chat" + matchedUser.getUserId());
        UtilityClass.registerLocalReceiver(this, messageSentReceiver, "/send_chat" + matchedUser.getUserId() + "failed");
        // Does nothing when a loop is already running, whether from this instance or another.
        startPolling();
        hideKeyboard();
        scrollToBottom(false);
    }

    /**
     * The GIF is sized to the screen width divided by 2.5, 432 px on a 1080 px screen. While the
     * overlay is visible, sendMessageToOtherUser ignores sends.
     */
    private void showLoading() {
        flLoadingView.setVisibility(View.VISIBLE);
        gifImageView.getLayoutParams().width = (int) (UtilityClass.getScreenWidth(this) / 2.5);
    }

    private void hideLoading() {
        flLoadingView.setVisibility(View.GONE);
        new BackendCalls().trackScreen(UserChatActivity.this, null, Constant.chtHistoryLoaded, 1000);

    }

    /**
     * Adds every message whose chat id is not yet in seenMessageIds to receivedMessages and
     * records the id, so replaying the same list adds nothing. It returns the highest dateFull
     * among messages from the matched user or already read, or -1 if there are none. For
     * matched-user messages at 12.0 and 15.0 and an unread own message at 16.0, it returns 15.0.
     */
    private double collectNewMessages(List<MessageModel> messages) {
        double dateFull = -1;
        int messagesNumber = messages.size();
        if (messagesNumber != 0) {
            for (int i = 0; i < messages.size(); i++) {
                if (!seenMessageIds.containsKey(Long.toString(messages.get(i).getChatId()))) {
                    seenMessageIds.put(Long.toString(messages.get(i).getChatId()), "");
                    receivedMessages.add(messages.get(i));
                }
                if (messages.get(i).getSenderId() == matchedUser.getUserId() || messages.get(i).isRead()) {
                    dateFull = Math.max(dateFull,
                            messages.get(i).getDateFull());
                }
            }
        }
        return dateFull;
    }

    /**
     * Passes this user's latest sent message to UserProfileManager as the last chat when it
     * differs from the stored one. It acts only when frames and messages exist, the last sorted
     * message has raw text and is this user's own, and matchListRow is within the matched list. It
     * then zeroes the unread count and sets matchListRow to 0.
     */
    private void updateMatchedUserLastMessage() {
        if (messageFrameList.size() > 0) {
            ChatUserMessagesFrame lastChatUserMessagesFrame = messageFrameList.get(messageFrameList.size() - 1);
            if (lastChatUserMessagesFrame != null) {
                if (sortedMessages.size() > 0) {
                    MessageModel previousLastMesage = sortedMessages.get(sortedMessages.size() - 1);
                    MatchedUserList matchedList = UserProfileManager.getInstance().getMatchedUsers();
                    if (previousLastMesage.getRawMessage() != null) {
                        if (matchListRow >= 0 &&
                                matchListRow < matchedList.getMatchedUserList().size()) {
                            if (matchedUser.getLastChat() == null
                                    || !matchedUser.getLastChat().equals(previousLastMesage.getRawMessage())
                                    || matchedUser.getLastChat().length() == 0) {
                                if (previousLastMesage.isOwn()) {
                                    UserProfileManager.getInstance().addMessage(matchedUser, previousLastMesage);
                                    matchedUser.setUnreadChats(0);
                                    matchListRow = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends every unsent message again and counts each as pending. It runs only when no history
     * request is in flight and no send is pending, so polling does not resend while earlier sends
     * still wait for a broadcast.
     */
    public void resendUnsentMessages() {
        if (!chatRequestInFlight && pendingSendCount == 0) { // only resend when nothing is pending
            if (unsentMessages != null) {
                for (int i = 0; i < unsentMessages.size(); i++) {
                    MessageModel unsent = unsentMessages.get(i);
                    // Clearing isSelected undoes the mark that messageSentReceiver set on a
                    // message that is now sent again.
                    unsent.isSelected = false;
                    new BackendCalls().sendChatMessage(this, matchedUser, unsent.getMessageText(), unsent.getTimestamp());
                    pendingSendCount++;
                }
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Walks sortedMessages in ascending dateFull order. It marks each unread message at or below
     * the bound as read, removes it from unreadMessages, and stops at the first message above the
     * bound. For 10, 20, 30 and a bound of 20, the first two are marked and the loop ends at 30.
     * The adapter is refreshed only when something changed.
     */
    public boolean markMessagesReadUpTo(double latestReadChatId) {
        boolean markedSomething = false;
        MessageModel message;
        for (int i = 0; i < sortedMessages.size(); i++) {
            message = sortedMessages.get(i);
            if (!message.isRead() && message.getDateFull() <= latestReadChatId) {
                message.setRead(true);
                unreadMessages.remove(message);
                markedSomething = true;
            }
            if (message.getDateFull() > latestReadChatId) {
                break;
            }
        }
        if (markedSomething) {
            chatAdapter.notifyDataSetChanged();
        }
        return markedSomething;
    }

    /**
     * Matches server copies in allMessages against local unsent messages by chat identifier and
     * timestamp; both must be from this user. A match gives the local message the server's create
     * date, chat id and dateFull. It then removes the local message from unsentMessages and the
     * server copy from allMessages, so a caller passing receivedMessages does not show it twice.
     */
    public void reconcileSentMessages(List<MessageModel> allMessages, MessageModel latestMessage) {
        double lastMsgId = latestMessage.getDateFull();
        double myUserId = UserProfileManager.getInstance().getUserId();
        if (allMessages.size() > 0) {
            // Both loops run backwards, so removing the current element does not shift elements
            // still to be visited.
            for (int k = allMessages.size() - 1; k >= 0; k--) {
                MessageModel servermessage = allMessages.get(k);
                for (int t = unsentMessages.size() - 1; t >= 0; t--) {
                    MessageModel unsent = unsentMessages.get(t);
                    if (unsent.getTimestamp() == servermessage.getChatIdentifier() && unsent.getSenderId() == myUserId &&
                            servermessage.getSenderId() == myUserId) {
                        seenMessageIds.put(Long.toString(servermessage.getChatId()), "");
                        unsent.setServerTime(servermessage.getCreateDate());
                        unsent.setChatIdOwn(servermessage.getChatId());
                        unsent.setDateFull(servermessage.getDateFull());
                        unsentMessages.remove(unsent);
                        allMessages.remove(servermessage);
                        unsent.isSelected = false;
                        break;
                    }
                }
                // Every server message is added to chatHistory, matched or not; insertIntoHistory
                // ignores one whose dateFull is already there.
                insertIntoHistory(chatHistory, servermessage);
            }
        }

        // Messages still unsent are moved after the newest server message: with the latest
        // dateFull at 50, an unsent message at 48 becomes 51.
        if (unsentMessages.size() > 0) {
            for (int i = unsentMessages.size() - 1; i >= 0; i--) {
                MessageModel unsent = unsentMessages.get(i);
                if (unsent.getDateFull() < lastMsgId) {
                    lastMsgId = lastMsgId + 1;
                    unsent.setDateFull(lastMsgId);
                }
            }
        }
    }

    /**
     * Keeps the history ascending by dateFull. A newer value is appended and an older one
     * prepended; otherwise it goes before the first entry from the end that is >= date and whose
     * predecessor is <= date. Example: [10, 20, 30] with 25 becomes [10, 20, 25, 30]. A message
     * whose dateFull is already in the history is not added again.
     */
    public void insertIntoHistory(ChatHistoryResponse chathistory, MessageModel messageModel) {
        double date = messageModel.getDateFull();
        for (MessageModel inHistory : chathistory.getMessages()) {
            if (inHistory.getDateFull() == date) {
                return;
            }
        }
        if (chathistory.getSize() == 0) {
            chathistory.getMessages().add(messageModel);
        } else if (chathistory.getMessages().get(chathistory.getSize() - 1).getDateFull() < date) {
            chathistory.getMessages().add(messageModel);
        } else if (chathistory.getMessages().get(0).getDateFull() > date) {
            chathistory.getMessages().add(0, messageModel);
        } else {
            // The loop stops before index 0 because a value below the first entry was handled by
            // the prepend branch.
            for (int i = chathistory.getSize() - 1; i > 0; i--) {
                if (chathistory.getMessages().get(i).getDateFull() >= date && chathistory.getMessages().get(i - 1).getDateFull() <= date) {
                    chathistory.getMessages().add(i, messageModel);
                    break;
                }
            }
        }
    }

    public void updateChatList() {
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the last frame and does nothing when there are no frames. Positions are indices into
     * messageFrameList, not into the messages.
     */
    public void scrollToBottom(boolean smoothScroll) {
        if (messageFrameList.size() > 0) {
            if (smoothScroll) {
                mRvChatContainer.getLayoutManager().smoothScrollToPosition(mRvChatContainer, null, messageFrameList.size() - 1);
            } else {
                layoutManager.scrollToPositionWithOffset(messageFrameList.size() - 1, -20000
                ); // negative number so that it is over and beyond scrollable
            }
        }
    }

    /**
     * Sends the typed text unless the loading overlay is visible or the box is empty. The screen
     * shows the raw text through addSentMessage. The server receives the Java-escaped form with
     * the local message's timestamp. The box is cleared before the length check.
     */
    @OnClick
    public void sendMessageToOtherUser() {
        if (flLoadingView.getVisibility() != View.VISIBLE) {
            if (mEtInputBox.getText().toString().length() <= 0) {       //if no message has been typed but the button pressed
                // ignoring click because there is no message to send
            } else {
                mIbSendInputServer.startAnimation(UtilityClass.createFadeInAnimation());
                if (preChatVisible) {
                    showChatList();
                }
                String messageText = mEtInputBox.getText()
                        .toString();
                String message = StringEscapeUtils.escapeJava(messageText);
                mEtInputBox.setText("");
                if (message.length() < 1) {
                    return;
                }
                MessageModel messageModel = addSentMessage(messageText);
                // The count rises by one per send. It falls by one on each send broadcast and
                // returns to 0 on each history response.
                pendingSendCount = Math.max(0, pendingSendCount + 1);
                String jsonString = new BackendCalls().sendChatMessage(UserChatActivity.this, matchedUser, message, messageModel.getTimestamp());
                // The displayed message is replaced with the string returned by sendChatMessage.
                messageModel.setMessage(jsonString);
                scrollToBottom(false);
                // Only the last frame, where the new message was added, is redrawn.
                chatAdapter.notifyItemChanged(messageFrameList.size() - 1);
            }
        }
    }

    /**
     * Closes the chat and returns result 1569 to the caller. leavingScreen keeps a pull during the
     * exit from starting a refresh.
     */
    @OnClick
    public void showMatchedUsers() {
        mtopMenuShowChats.startAnimation(UtilityClass.createFadeInAnimation());
        leavingScreen = true;
        setResult(1569);
        finish();
        overridePendingTransition(R.anim.activity_finish_enter, R.anim.activity_finish_back_exit);
    }

    /**
     * Same as showMatchedUsers, but returns result 1568.
     */
    @OnClick
    public void btnShowNewProfile() {
        mtopMenuShowProfiles.startAnimation(UtilityClass.createFadeInAnimation());
        leavingScreen = true;
        setResult(1568);
        finish();
        overridePendingTransition(R.anim.activity_finish_enter, R.anim.activity_finish_back_exit);
    }

    /**
     * Closes the chat. Result 1569 is set only when the chat was opened from the chat list;
     * otherwise the caller gets the default result.
     */
    @OnClick
    public void returnToScreen() {
        mtopMenuLeftContainer.startAnimation(UtilityClass.createFadeInAnimation());
        leavingScreen = true;
        if (comingFromChatList) {
            setResult(1569);
        }
        finish();
        overridePendingTransition(R.anim.activity_finish_enter, R.anim.activity_finish_back_exit);
    }

    /**
     * On a down event the chats button, the left container and the send button are tested first,
     * passing a quarter, a quarter and half of each view's width. When the helper reports a hit,
     * the event is not dispatched further; every other event takes the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (UtilityClass.hitTestAndClick(mtopMenuShowChats, mtopMenuShowChats.getWidth() / 4, x, y)) {
                return false;
            }
            if (UtilityClass.hitTestAndClick(mtopMenuLeftContainer, mtopMenuLeftContainer.getWidth() / 4, x, y)) {
                return false;
            }
            if (UtilityClass.hitTestAndClick(mIbSendInputServer, mIbSendInputServer.getWidth() / 2, x, y)) {
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        layoutListener.setLayoutChanged(false);
        layoutListener.setKeyboardOpen(false);
        returnToScreen();
    }

    /**
     * Only result 56 from the profile screen is handled. It is passed on unchanged and this screen
     * closes too; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 56) {
            setResult(resultCode, data);
            finish();
            overridePendingTransition(R.anim.activity_finish_enter, R.anim.activity_finish_back_exit);
        }
    }

    /**
     * Opens the matched user's profile. When a full profile is stored locally, a copy built from
     * it opens at once. In both cases the profile is fetched again and handled by profileReceiver.
     * profileLoaded records whether the screen was already opened, so onProfileLoaded opens it
     * only when nothing was stored.
     */
    @OnClick
    public void imgUserButton() {
        leavingScreen = true;
        User user = InternalStorageOperations.getInstance().loadFullProfile(matchedUser.getUserId());
        if (user != null) {
            User user_copy = User.ofMatchedUser(user, matchedUser);
            profileLoaded = true;
            openDetailedProfile(user_copy);
        } else {
            profileLoaded = false;
        }
        createProfileReceiver();
        UtilityClass.registerLocalReceiver(this, profileReceiver, "/get_profile");
        // The two booleans passed are the inverse and the value of profileLoaded.
        new BackendCalls().getProfile(this, null, matchedUser.getUserId(), 0, !profileLoaded, profileLoaded, matchedUser.getInvitedUserType());
    }

    public void openDetailedProfile(User selectedUser) {
        // SILVER users and any type other than GOLD get the match-date workflow; only GOLD gets
        // the invited workflow.
        DetailedProfileWorkflow workflow = DetailedProfileWorkflow.WORKFLOW_MATCH_DATE;
        if (matchedUser.getInvitedUserType() == UserType.SILVER) {
            workflow = DetailedProfileWorkflow.WORKFLOW_MATCH_DATE;
        } else if (matchedUser.getInvitedUserType() == UserType.GOLD) {
            workflow = DetailedProfileWorkflow.WORKFLOW_MATCH_INVITED;
        }

        // The current user is set before the intent starts. The screen is started for a result so
        // that onActivityResult receives its code.
        UserProfileManager.getInstance().setCurrentUser(selectedUser);
        Intent i = new Intent(this, DetailedProfileActivity.class);
        i.putExtra("workflowStep", workflow.getDetailedProfileWorkflowInt());
        i.putExtra("matchlist_userID", matchedUser.getUserId());
        i.putExtra("comingFromChatView", true);
        startActivityForResult(i, 0);
        overridePendingTransition(R.anim.activity_finish_enter, R.anim.activity_finish_back_exit);
    }

    /**
     * Any selection in the adapter opens the profile; the index is not used.
     */
    @Override
    public void onUserSelected(long messageIndex) {
        imgUserButton();
    }

    /**
     * Resends each unsent message whose timestamp equals the given value and counts it as pending.
     * The value is compared with timestamps, not with list positions.
     */
    @Override
    public void onUserDeselected(long messageIndex) {
        for (int i = 0; i < unsentMessages.size(); i++) {
            MessageModel message = unsentMessages.get(i);
            if (message.getTimestamp() == messageIndex) {
                message.isSelected = false;
                new BackendCalls().sendChatMessage(this, matchedUser, message.getMessageText(), message.getTimestamp());
                pendingSendCount++;
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs when the profile broadcast arrives. The fetched current user is merged with the matched
     * user, opened only if imgUserButton found nothing stored, and always saved for the next tap.
     */
    public void onProfileLoaded() {
        User returnedUser = User.ofMatchedUser(UserProfileManager.getInstance().getCurrentUser(), matchedUser);
        if (!profileLoaded) {
            openDetailedProfile(returnedUser);
        }
        InternalStorageOperations.getInstance().saveFullProfile(returnedUser);
    }

    /**
     * Created once. The receiver unregisters itself on its first broadcast, so imgUserButton
     * registers it again for each response. An IllegalArgumentException from unregistering is
     * printed and ignored.
     */
    private void createProfileReceiver() {
        if (profileReceiver == null) {
            profileReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();

                    }
                    onProfileLoaded();
                }

            };
        }
    }

    /**
     * The loop runs on a static handler, so only the first call made while no handler exists
     * starts it. Its first run only schedules the next, so the first poll comes one refresh
     * interval after the start.
     */
    public void startPolling() {
        if (pollHandler == null) {
            pollHandler = new Handler();
            pollRunnable = new WeakRunnable(this);
            pollHandler.post(pollRunnable);
        }

    }

    /**
     * One polling tick. Unsent messages are resent first, which is skipped while a request is in
     * flight. The in-flight flag is then cleared unconditionally, so a request without a response
     * cannot block pulls and pushes for good. A request for messages after the last history
     * message is sent only when the history has one; its last argument is true while the app is in
     * the background.
     */
    public void pollChat() {
        resendUnsentMessages();
        chatRequestInFlight = false;
        MessageModel latestFriendMessage = chatHistory.getLastMessage();
        if (latestFriendMessage != null) {
            if (MyLifecycleHandler.isApplicationInBackground()) {
                new BackendCalls().getChatHistory(this, matchedUser, latestFriendMessage.getCreateDate(), false, true);
            } else {
                new BackendCalls().getChatHistory(this, matchedUser, latestFriendMessage.getCreateDate(), false, false);
            }
        }
    }

    /**
     * A touch shorter than TAP_WINDOW_MS counts as a tap: it closes the keyboard and the up event
     * is consumed. A 60 ms tap hides the keyboard, while a 200 ms drag reaches the view. Every
     * other event goes to the view's own onTouchEvent, and false is returned.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                v.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_UP:
            case android.view.MotionEvent.ACTION_CANCEL:
                if (System.currentTimeMillis() - touchDownTime < TAP_WINDOW_MS) { // detects a tap
                    hideKeyboard();
                    return true;
                } else {
                    mPullToRefresh.touching = false;
                    v.onTouchEvent(event);
                }
                break;
            default:
                v.onTouchEvent(event);
        }

        return false;

    }

    public void onPullAmount(float amount) { // on pull to refresh pull
        // Pulls are ignored once a button has started closing the screen.
        if (leavingScreen) {
            return;
        }
        // Over the threshold, a running request only sets up the banner and a progress dialog for
        // its response. Otherwise unsent messages are resent, and when frames exist a full history
        // request is sent with the loading overlay. In pre-chat mode with no frames, nothing is
        // requested.
        if (isAboveThreshold(amount)) {
            if (chatRequestInFlight) {
                showAppMsgOnLoad = true;
                if (progressDialog == null) {
                    progressDialog = UtilityClass.createImageDialog(this, 0);
                }
            } else {
                resendUnsentMessages();
                if (messageFrameList.size() != 0) {
                    showAppMsgOnLoad = true;
                    chatRequestInFlight = true;
                    new BackendCalls().getChatHistory(this, matchedUser, "", false, true);
                    showLoading();
                }
            }
        }
    }

    /**
     * With the example values a pull of 704 px counts and one of 703 px does not.
     */
    public boolean isAboveThreshold(float amount) {
        return amount >= pullThreshold;
    }

    /**
     * Shows the pre-chat card in place of the list and routes its touches to onTouch, so taps
     * still close the keyboard. The card is laid out only on the first call; later calls just
     * switch views.
     */
    public void showPreChat() {
        mRvChatContainer.setVisibility(View.INVISIBLE);
        svPreChatScroll.setVisibility(View.VISIBLE);
        svPreChatScroll.setOnTouchListener(this);
        UtilityClass.trackUserAction(getApplicationContext(), Constant.chtPreChat);
        if (!preChatBuilt) {
            // With a 1080 px screenHeight the date text is fitted to 756 px and the time to 432
            // px. The message text width uses preChatAvatarRatio, giving 864 px, and the picture
            // size uses preChatBodyRatio, giving 594 px.
            int preChatTextWidth = (int) (screenHeight * preChatWidthRatio);
            int preChatTimeWidth = (int) (screenHeight * preChatTimeRatio);
            int preChatBodyWidth = (int) (screenHeight * preChatAvatarRatio);
            int imageSize = (int) (screenHeight * preChatBodyRatio);
            llPreChatContainer.getLayoutParams().width = screenHeight;

            tvWriteMessage.setText(String.format(getString(R.string.nw_profilescr_introduce_user_detailed), UtilityClass.capitalize(matchedUser.getFirstName())));
            tvPreChatTime.setText(UtilityClass.formatDate(matchedUser.getMatchDate()));
            Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(preChatFontRes));
            int dateTextSize = UtilityClass.fitTextSizeWithPaint(tvPreChatItsADate.getText().toString(), preChatTextWidth, (int) preChatDateTextSize, font);
            int timeTextSize = UtilityClass.fitTextSizeWithPaint(tvPreChatTime.getText().toString(), preChatTimeWidth, (int) preChatTimeTextSize, font);
            int messageTextSize = UtilityClass.fitTextSizeWithPaint(tvWriteMessage.getText().toString(), preChatBodyWidth, (int) preChatBodyTextSize, font);
            UtilityClass.applyFontToTextView(tvPreChatItsADate, font, dateTextSize);
            UtilityClass.applyFontToTextView(tvPreChatTime, font, timeTextSize);
            UtilityClass.applyFontToTextView(tvWriteMessage, font, messageTextSize);

            civUserImage.getLayoutParams().height = imageSize;
            civUserImage.getLayoutParams().width = imageSize;
            civUserImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A locally stored picture is used when present. Otherwise Picasso loads the photo at
            // the picture size, with a placeholder drawn for the user's type and sex.
            Bitmap imagePath = InternalStorageOperations.getInstance().loadUserPicture(matchedUser.getPhoto());
            if (imagePath != null) {
                civUserImage.setImageBitmap(imagePath);
            } else {
                Picasso.with(getApplicationContext()).load(matchedUser.getPhoto()).resize(imageSize, imageSize).centerCrop().
                        placeholder(UtilityClass.createPlaceholderDrawable(getApplicationContext(), matchedUser.getInvitedUserType(),
                                matchedUser.getSex(), imageSize, imageSize))
                        .into(civUserImage);
            }
            civUserImage.setBorderColor(UtilityClass.getUserTypeDefaultColor(matchedUser.getInvitedUserType()));
            tvPreChatItsADate.measure(0, 0);
            tvPreChatTime.measure(0, 0);
            tvWriteMessage.measure(0, 0);
            // The leftover height is split in thirds. With availableHeight 1584, texts of 100, 60
            // and 120 px and a 594 px picture, the margin is (1584 - 874) / 3 = 236. The full
            // margin goes above the date, a ninth (26) above the time, and a third (78) above and
            // below the picture. A negative leftover gives negative margins.
            int totalPreChatMargin = (availableHeight - tvPreChatItsADate.getMeasuredHeight()
                    - tvPreChatTime.getMeasuredHeight() - tvWriteMessage.getMeasuredHeight() - imageSize) / 3;
            UtilityClass.setLinearMargins(tvPreChatItsADate, 0, totalPreChatMargin, 0, 0);
            UtilityClass.setLinearMargins(tvPreChatTime, 0, totalPreChatMargin / 9, 0, 0);
            UtilityClass.setLinearMargins(civUserImage, 0, 3 * totalPreChatMargin / 9, 0, 3 * totalPreChatMargin / 9);


            // When the chat is not yet open, the unlock dialog is scheduled one second later. It
            // is skipped if the activity is finishing by then or a dialog from an earlier call is
            // still showing. Being inside the first-build branch, it is scheduled at most once per
            // activity.
            if (matchedUser.getChatOpen() == ChatOpen.CHAT_OPEN_NO) {
                final Runnable dialogRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        } else {
                            if (unlockDialog == null || !unlockDialog.isShown || unlockDialog.getDialog() == null || (unlockDialog.getDialog() != null && !unlockDialog.getDialog().isShowing())
                                    ) {
                                unlockDialog = ChatNotUnlockedYetDialog.newInstance(matchedUser);
                                unlockDialog.show(getSupportFragmentManager(),
                                        ChatNotUnlockedYetDialog.class.getName());
                            }
                        }
                    }

                };
                Handler handler = new Handler();
                handler.postDelayed(dialogRunnable, 1000);
            }
        }
        preChatVisible = true;
        preChatBuilt = true;
    }

    /**
     * Switches to the list. The pre-chat card stays laid out but hidden, and its touch listener is
     * removed.
     */
    private void showChatList() {
        preChatVisible = false;
        svPreChatScroll.setVisibility(View.INVISIBLE);
        mRvChatContainer.setVisibility(View.VISIBLE);
        svPreChatScroll.setOnTouchListener(null);
    }


    /**
     * Replaces every message list and map with a new empty one and gives the new frame list to the
     * adapter, so old frames never remain. Called from onResume before the cache is replayed, and
     * from onDestroy.
     */
    public void resetChatData() {
        receivedMessages = new ArrayList<>();
        messageFrameList = new ArrayList<>();
        seenMessageIds = new Hashtable<>();
        unsentMessages = new ArrayList<>();
        unreadMessages = new ArrayList<>();
        sortedMessages = new ArrayList<>();
        messageFrames = new Hashtable<>();
        if (chatAdapter != null) {
            chatAdapter.setMessageFrames(messageFrameList, matchedUser);
        }
    }

    /**
     * Before closing it removes the receivers and stops the shared polling loop. With a matched
     * user it then resends unsent messages, sends a full history request, clears the selected
     * user, updates the last chat and saves the history to UserProfileManager.
     */
    @Override
    public void finish() {
        unregisterReceivers();
        hideKeyboard();
        if (pollRunnable != null) {
            pollRunnable.stop();
        }
        pollRunnable = null;
        pollHandler = null;
        showAppMsgOnLoad = true;
        if (matchedUser != null) {
            resendUnsentMessages();
            new BackendCalls().getChatHistory(UserChatActivity.this, matchedUser, "", false, true);
            UserProfileManager.getInstance().setSelectedUserId(0);
            updateMatchedUserLastMessage();
            UserProfileManager.getInstance().setChatHistory(chatHistory, matchedUser.getUserId(), true);
        }


        super.finish();
    }

    /**
     * Each receiver is removed in its own try, so an IllegalArgumentException from one does not
     * leave the others registered.
     */
    public void unregisterReceivers() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(profileReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageFailedReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageSentReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(chatHistoryReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        System.gc();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // finish() has already unregistered them; a screen the system destroys has not.
        if (!isFinishing()) {
            unregisterReceivers();
        }
        // The loop lives in static fields, so it is stopped here only when this instance created
        // the runnable; another chat screen's loop keeps running.
        if (pollRunnable != null && pollRunnable.activityRef.get() == this) {
            pollRunnable.stop();
            pollHandler.removeCallbacks(pollRunnable);
            pollRunnable = null;
            pollHandler = null;
        }
        // The message lists are emptied once the activity is being destroyed.
        resetChatData();
    }

    /**
     * The pull-to-refresh view reports the total vertical distance, handled like any other pull
     * amount.
     */
    @Override
    public void onPulled(int totalDY) { // on pull to refresh pull
        onPullAmount((float) totalDY);
    }

    /**
     * A back press from the input box first closes the keyboard when keyboardOpen is set; only a
     * press without it leaves the screen.
     */
    @Override
    public void onBackPressed2() {
        if (keyboardOpen) {
            hideKeyboard();
        } else {
            onBackPressed();
        }
    }


    /**
     * Touches on a message are passed to the activity's own onTouchEvent.
     */
    @Override
    public void onMessageTouch(View view, MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
    }

    /**
     * LinearLayoutManager without predictive item animations
     */
    private static class NpaLinearLayoutManager extends LinearLayoutManager {

        public NpaLinearLayoutManager(Context context) {
            super(context);

        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    /**
     * Periodically updates the chat
     */
    private static final class WeakRunnable extends StoppableRun {

        /**
         * Makes the first run only schedule the next one, so the first poll comes after one full
         * interval.
         */
        private boolean firstRun = true;
        /**
         * A weak reference lets the activity be collected while the static handler still holds
         * this runnable. Once the activity is gone, run does nothing and does not reschedule.
         */
        private final WeakReference<UserChatActivity> activityRef;

        protected WeakRunnable(UserChatActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Each run polls through the activity and posts itself again after the refresh interval in
         * seconds, 5000 ms for an interval of 5. This continues while isStopped is false; finish
         * and onDestroy call stop.
         */
        @Override
        public void run() {
            if (activityRef.get() != null) {
                if (!firstRun) {
                    activityRef.get().pollChat();
                }
                if (!isStopped()) {
                    pollHandler.postDelayed(this, 1000 * UserProfileManager.getInstance().getChatRefreshInterval());
                }
                firstRun = false;
            }
        }

    }


}
