/*
 * Backs a RecyclerView of matched-user chat rows, each row a SwipeLayout, and routes taps to
 * opening a chat, an unlock dialog or an unmatch dialog. refreshMatches rebuilds the row data from
 * the server list, bindRow hands each row to a ViewHolder that sizes its views once and then
 * reloads only what changed. The adapter and all holders share selectedItem, the item the next
 * dialog or broadcast result acts on, so it has to be set before the matching receiver fires.
 * Results come back as local broadcasts on "/get_profile", "/unlock_chat" and "/set_unmatch"; each
 * receiver is registered just before its request and unregisters itself on the first delivery.
 * release drops every reference and receiver when the screen goes away.
 */
package pro.mitaza.takemeout.ui.user.chat.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.model.MatchedUserChatItem;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.asyncloading.BitmapWorkerTask;
import pro.mitaza.takemeout.common.utils.enumerations.ChatOpen;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.enumerations.VIPStatus;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.popups.UnlockChatDialog;
import pro.mitaza.takemeout.ui.popups.UnmatchUserDialog;
import pro.mitaza.takemeout.ui.user.chat.activity.MatchListFragment;
import pro.mitaza.takemeout.ui.user.chat.activity.UserChatActivity;
import pro.mitaza.takemeout.ui.user.detailedProfileView.DetailedProfileActivity;

/**
 * Besides the RecyclerView adapter role, it serves the swipe library's adapter and item manager
 * interfaces; every row's SwipeLayout is bound through swipeItemManager at its adapter position.
 */
public class AllChatsAdapter extends RecyclerView.Adapter implements
        SwipeAdapterInterface, SwipeItemMangerInterface {

    /**
     * Held weakly so the adapter does not keep the activity reachable; get() returns null once the
     * activity is collected, and release sets the reference itself to null.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Adapter position to the holder last bound there; bindRow replaces the entry, refreshMatches
     * reads it to find which visible rows have holders, and release walks it to unregister
     * receivers.
     */
    private Hashtable<Integer, ViewHolder> viewHolders = new Hashtable<>();
    /**
     * Current items keyed by matched user id, rebuilt together with items; refreshMatches reads it
     * to carry each user's read flag into the new list and removeUserAt uses it to find a row by
     * id. With duplicate ids the later item wins.
     */
    private Hashtable<Long, MatchedUserChatItem> itemsByUserId = new Hashtable<Long, MatchedUserChatItem>();
    /**
     * Row data in display order. It becomes null only in release, which getItemCount, removeUser
     * and removeUserAt check.
     */
    private List<MatchedUserChatItem> items = new ArrayList<MatchedUserChatItem>();
    /**
     * User ids whose rows should keep their swipe state on the next bind: added when a row swipes
     * open and for visible rows during an in-place refresh, removed when a row closes. bindRow
     * closes the swipe of any row whose id is absent.
     */
    private List<Long> swipedUserIds = new ArrayList<>();
    /**
     * Photo URL to the load target still in flight for it. A target is put when its load is
     * prepared and removed when the bitmap arrives, so another row binding the same URL in the
     * meantime shares that target through showImage instead of starting a second load.
     */
    private HashMap<String, ViewHolder.CircleImageViewTarget> pendingTargets = new HashMap<>();
    /**
     * Two density-independent pixels converted to pixels in the constructor, used as the
     * placeholder border; on a 3.0 density screen this is 6.
     */
    public int borderWidthPx;

    private WeakReference<MatchListFragment> fragmentRef;
    private WeakReference<FragmentManager> fragmentManagerRef;

    /**
     * Row highlighted by the current touch; openChat turns it into the row number sent to the chat
     * screen, and swipes, cancelled touches, refresh and resetSelectedRow set it back to
     * NO_POSITION.
     */
    private int selectedRow = NO_POSITION;
    /**
     * Item the dialogs and receivers act on. Touch-down, the menu and action clicks, selectChat,
     * openProfile, removeUser and onUnmatchedUser set it; the receivers dereference it without a
     * null check.
     */
    public MatchedUserChatItem selectedItem;
    /**
     * Shared "nothing selected" marker, used both for selectedRow and for chatUserId.
     */
    public static int NO_POSITION = -1;
    /**
     * User id of the chat last opened by openChat; refresh sets it back to -1.
     */
    public long chatUserId = -1;

    /**
     * These three fields track one touch gesture for the whole list, not per row: a second
     * ACTION_DOWN is ignored while touchInProgress is set, and actionConsumed makes sure a gesture
     * triggers at most one dialog or chat.
     */
    public boolean actionConsumed = false;
    public boolean touchInProgress = false;
    private long touchDownTime = 0;


    /**
     * The last dialogs shown are kept so showUnmatchDialog and showUnlockDialog can skip opening a
     * second one while one is on screen.
     */
    private UnmatchUserDialog unmatchUserDialog;
    private UnlockChatDialog unlockChatDialog;

    /**
     * Created anew by registerRefreshReceiver on every photo click; null until the first click.
     */
    private BroadcastReceiver profileRefreshReceiver;

    /**
     * Registered by showUnmatchDialog. The int extra "unmatchedUser" is passed on as the cost, 0
     * when absent, and decides in handleUnmatch which follow-up runs.
     */
    private BroadcastReceiver unmatchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                // Unregistering first makes the receiver react once per registration;
                // showUnmatchDialog registers it again for the next dialog.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(unmatchReceiver);
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            }
            final int budget = intent.getIntExtra("unmatchedUser", 0);
            // The id is read now because selectedItem can change before the delayed runnable runs;
            // onUnmatchedUser then finds the row again by this id.
            final long matchedUserId = selectedItem.getMatchedUser().getUserId();
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    onUnmatchedUser(matchedUserId, budget);
                }
            };
            // Delayed by the unmatch_delay resource; the Handler posts to the looper of the thread
            // delivering the broadcast, which for local broadcasts is the main thread.
            new Handler().postDelayed(run, context.getResources().getInteger(R.integer.unmatch_delay));
        }
    };

    /**
     * Registered on "/get_profile" when a locked silver chat is tapped and no full profile is
     * stored. It builds the profile from the current user and the selected match, shows the unlock
     * dialog, and saves the profile so the next tap on the row finds it through loadFullProfile
     * without a request.
     */
    private BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(profileReceiver);
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            }
            User fullUser = User.ofMatchedUser(UserProfileManager.getInstance().getCurrentUser(), selectedItem.getMatchedUser());
            showUnlockDialog(fullUser);
            InternalStorageOperations.getInstance().saveFullProfile(fullUser);
        }
    };

    /**
     * Registered by showUnlockDialog. On a successful unlock it marks the selected chat as open,
     * records the cost from "unlockchatTMOcost" (0 when absent) as paid and opens the chat with
     * the new open status.
     */
    private BroadcastReceiver unlockChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(unlockChatReceiver);
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            }
            selectedItem.getMatchedUser().setChatFlag(ChatOpen.CHAT_OPEN_YES.getChatOpenInt());
            int chatLockTmoCost = intent.getIntExtra("unlockchatTMOcost", 0);
            selectedItem.getMatchedUser().setTmoPaid(chatLockTmoCost);
            selectedItem.getMatchedUser().setChatFlag(ChatOpen.CHAT_OPEN_YES.getChatOpenInt());
            openChat(true);
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((ViewHolder) holder, position);
    }

    /**
     * Creates a new swipe item manager on each inflation, replacing the one bindRow uses for all
     * rows. The ViewHolder constructor reads activityRef, so this only works before release.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_flow_item, parent, false);
        swipeItemManager = new SwipeItemRecyclerMangerImpl(this);
        return new ViewHolder(view);
    }

    /**
     * Binds the item at position to holder. A different holder previously recorded at this
     * position gets onRecycle and is replaced, so viewHolders always names the holder shown at
     * each position. Rows whose user id is not in swipedUserIds lose their read flag and snap shut
     * without animation, which keeps a reused holder from showing another user's open swipe.
     */
    public void bindRow(final ViewHolder holder, int position) {
        final MatchedUserChatItem item = items.get(position);
        final MatchedUserModel matchedUser = item.getMatchedUser();
        if (viewHolders.containsKey(position)) {
            ViewHolder oldHolder = viewHolders.get(position);
            oldHolder.onRecycle();
            viewHolders.remove(position);
        }
        viewHolders.put(position, holder);
        if (!swipedUserIds.contains(matchedUser.getUserId())) {
            item.setRead(false);
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            holder.swipeLayout.close(false, true);
        }
        // The holder is bound before the swipe manager so the SwipeLayout already belongs to the
        // new item when its open state is restored.
        holder.bind(item, position);
        swipeItemManager.bindView(holder.swipeLayout, position);
        // The selected row keeps its highlight colour for the user type; every other row gets its
        // normal colours back through refreshInfo.
        if (position == selectedRow) {
            holder.itemContainer.setBackgroundColor(UtilityClass.getUserTypeDefaultColor(matchedUser.getInvitedUserType()));
        } else {
            holder.refreshInfo();
        }
    }

    /**
     * Holds the activity, fragment manager and fragment weakly; borderWidthPx is worked out here
     * once from the display metrics.
     */
    public AllChatsAdapter(Activity activity, FragmentManager fragmentManager, MatchListFragment fragment) {
        this.activityRef = new WeakReference<>(activity);
        this.fragmentManagerRef = new WeakReference<>(fragmentManager);
        this.fragmentRef = new WeakReference<>(fragment);
        borderWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, activity.getResources().getDisplayMetrics());
    }

    /**
     * Replaces the rows with matchedUsers in the given order and returns the model whose id equals
     * selectedId when selectUser is set, else null. counter counts indexes where the old and new
     * lists have the same length and the same user; for old [A,B,C] and new [A,B,C] it reaches 3
     * and only visible rows are refreshed, while new [B,A,C] gives 1 and the whole list is
     * redrawn. An empty input yields an empty list and a full redraw.
     */
    public final MatchedUserModel refreshMatches(final List<MatchedUserModel> matchedUsers, boolean selectUser, long selectedId) {
        MatchedUserModel selectedByClick = null;
        final List<MatchedUserChatItem> temp = new ArrayList<>();
        final Hashtable<Long, MatchedUserChatItem> temptable = new Hashtable<Long, MatchedUserChatItem>();
        int counter = 0;
        if (matchedUsers.size() > 0) {
            for (int i = 0; i < matchedUsers.size(); i++) {
                MatchedUserChatItem item = new MatchedUserChatItem();
                item.setRead(false);
                // A new item keeps the read flag of the previous item for the same user; users not
                // seen before start unread.
                if (itemsByUserId.containsKey(matchedUsers.get(i).getUserId())) {
                    if (itemsByUserId.get(matchedUsers.get(i).getUserId()).isRead()) {
                        item.setRead(true);
                    }
                    // Reading items.get(i) is only done when both lists have equal length, so i
                    // stays inside the old list.
                    if (items.size() == matchedUsers.size()
                            && items.get(i).getMatchedUser().getUserId() == matchedUsers.get(i).getUserId()) {
                        counter++;
                    }
                }
                item.setMatchedUser(matchedUsers.get(i));
                temp.add(item);
                temptable.put(matchedUsers.get(i).getUserId(), item);
                if (selectUser) {
                    if (matchedUsers.get(i).getUserId() == selectedId) {
                        selectedByClick = matchedUsers.get(i);
                    }
                }
            }
        }

        // The old collections are emptied before the new ones take their place; from here on items
        // and itemsByUserId hold only the new rows.
        items.clear();
        itemsByUserId.clear();
        items = temp;
        itemsByUserId = temptable;

        // Ids are re-added below for visible rows during an in-place refresh, so bindRow keeps
        // those rows' swipe state; every other row is closed when it is bound next.
        swipedUserIds.clear();
        // When the order of matches is unchanged only the visible rows are refreshed
        if (counter > 0 && counter == items.size() && viewHolders.get(0) != null) {
            if (fragmentRef.get() != null && fragmentRef.get().chatsRecycler != null) {
                LinearLayoutManager llm = (LinearLayoutManager) fragmentRef.get().chatsRecycler.getLayoutManager();
                // findFirstVisibleItemPosition returns -1 when no row is visible, so the i >= 0
                // check skips that value and an empty screen notifies nothing.
                for (int i = llm.findFirstVisibleItemPosition(); i <= llm.findLastVisibleItemPosition(); i++) {
                    if (i >= 0) {
                        if (viewHolders.get(i) != null) {
                            final MatchedUserModel model = viewHolders.get(i).matchedUser;
                            swipedUserIds.add(model.getUserId());
                            if (viewHolders.get(i) != null) {
                                notifyItemChanged(i);
                            } else {
                                notifyDataSetChanged();
                                return selectedByClick;
                            }
                        }
                    }
                }
            }
        } else {
            notifyDataSetChanged();
        }

        return selectedByClick;
    }

    /**
     * Opens the chat at once when it is already open or the match's date user type is not SILVER.
     * A locked silver chat shows the unlock dialog from the stored full profile or, when none is
     * stored, waits for profileReceiver after requesting the profile. selectedItem is a new item
     * wrapping the model, not an element of items.
     */
    public void selectChat(MatchedUserModel matchedUserModel) {
        selectedItem = new MatchedUserChatItem();
        selectedItem.setMatchedUser(matchedUserModel);
        if (matchedUserModel.getChatOpen() == ChatOpen.CHAT_OPEN_YES ||
                matchedUserModel.getDateUserType() != UserType.SILVER) {
            openChat(false);
        } else {
            User fullUser = InternalStorageOperations.getInstance().loadFullProfile(matchedUserModel.getUserId());
            if (fullUser != null) {
                showUnlockDialog(fullUser);
            } else {
                UtilityClass.registerLocalReceiver(activityRef.get(), profileReceiver, "/get_profile");
                new BackendCalls().getProfile(activityRef.get(), null, matchedUserModel.getUserId(), 0, true, false, matchedUserModel.getInvitedUserType());
            }
        }
    }

    /**
     * Only acts when selectedItem is set. It removes selectedItem from items, not the passed
     * model, and hands the model to the fragment; itemsByUserId and the adapter's notifications
     * are left to later calls.
     */
    public void removeMatch(final MatchedUserModel matchedUserModel) {
        if (selectedItem != null) {
            items.remove(selectedItem);
            fragmentRef.get().removeMatchedUser(matchedUserModel);
        }
    }

    /**
     * The new cost goes into the selected match's budget, and the full redraw lets each row's star
     * icon, chosen from the budget in layoutRow, pick it up.
     */
    public void updateUnlockCost(int newUnlockCost) {
        if (selectedItem != null) {
            selectedItem.getMatchedUser().setBudget(newUnlockCost);
        }
        notifyDataSetChanged();
    }

    /**
     * Requires selectedItem; onUnmatchedUser only calls this after finding one. After the
     * unmatch_dialog_delay a positive cost shows the balance dialog and reloads the match list,
     * while a zero or negative cost shows the empty state if no rows are left and reloads
     * otherwise. items.size() is read when the runnable runs, after the removal above.
     */
    public void handleUnmatch(final long newCost) {
        final MatchedUserModel matchedUserModel = selectedItem.getMatchedUser();
        removeMatch(matchedUserModel);

        if (newCost > 0) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    UnmatchUserDialog.TMOBalanceAfterUnmatchDialog.newInstance(matchedUserModel.getFirstName(), newCost)
                            .show(fragmentManagerRef.get(), UnmatchUserDialog.class.getName());
                    new BackendCalls().getMatchUserList(activityRef.get(), false, false, "");
                }
            };
            new Handler().postDelayed(run, activityRef.get().getResources().getInteger(R.integer.unmatch_dialog_delay));
        } else {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    if (items.size() == 0) {
                        fragmentRef.get().showNoChats();
                    } else {
                        new BackendCalls().getMatchUserList(activityRef.get(), false, false, "");
                    }
                }
            };
            new Handler().postDelayed(run, activityRef.get().getResources().getInteger(R.integer.unmatch_dialog_delay));
        }
    }

    /**
     * Looks the row up by id because items can have been rebuilt since the dialog opened; the
     * first match wins. When the user is no longer listed selectedItem stays null and nothing
     * happens.
     */
    public void onUnmatchedUser(long matchedUserId, long cost) {
        selectedItem = null;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getMatchedUser().getUserId() == matchedUserId) {
                selectedItem = items.get(i);
                break;
            }
        }
        if (selectedItem != null) {
            handleUnmatch(cost);
        }
    }


    /**
     * Removes the row at position and its match. A position outside the list does nothing.
     */
    public void removeUser(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            selectedItem = items.get(position);
            removeMatch(selectedItem.getMatchedUser());
        }
    }

    /**
     * Removes the row of userId. position is where the row is expected; when another user is there
     * the row is looked up by id.
     */
    public void removeUserAt(long userId, int position) {
        if (items == null) {
            return;
        }
        if (position < 0 || position >= items.size() || items.get(position).getMatchedUser().getUserId() != userId) {
            // An id absent from the table gives indexOf(null), which is -1 because items never
            // holds null, and removeUser then does nothing.
            position = items.indexOf(itemsByUserId.get(userId));
        }
        removeUser(position);
    }

    /**
     * Clears only the highlight; refresh below also forgets chatUserId.
     */
    public void resetSelectedRow() {
        selectedRow = NO_POSITION;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public void refresh() {
        this.chatUserId = NO_POSITION;
        this.selectedRow = NO_POSITION;
        notifyDataSetChanged();
    }

    /**
     * Returns the match credit total kept by UserProfileManager, not a count taken over the rows.
     */
    public int getUnreadCount() {
        return UserProfileManager.getInstance().getMatchCreditTotal();
    }

    /**
     * Shows nothing while an unlock dialog is still on screen. The receiver is registered before
     * the dialog opens so the unlock result is caught, and the dialog gets the match photo from
     * the bitmap cache keyed by the photo URL.
     */
    private void showUnlockDialog(User user) {
        if (unlockChatDialog == null || !unlockChatDialog.isShown ||
                unlockChatDialog.getDialog() == null || !unlockChatDialog.getDialog().isShowing()) {
            UtilityClass.registerLocalReceiver(activityRef.get(), unlockChatReceiver, "/unlock_chat");
            User userChat = User.ofMatchedUser(user, selectedItem.getMatchedUser());
            Bitmap bitmap =
                    InternalStorageOperations.getInstance().getCachedBitmap(selectedItem.getMatchedUser().getPhoto());
            unlockChatDialog = UnlockChatDialog.newInstance(userChat, selectedItem.getMatchedUser().getMatchDate(),
                    bitmap, DetailedProfileWorkflow.WORKFLOW_MATCH_AND_LOCK, selectedItem.getMatchedUser().getDateUserType());

            unlockChatDialog.show(fragmentManagerRef.get(), UnlockChatDialog.class.getName());
        }
    }

    /**
     * Needs selectedItem to be set. Like showUnlockDialog, it skips a second dialog while one is
     * showing and registers unmatchReceiver before showing.
     */
    public void showUnmatchDialog() {
        if (unmatchUserDialog == null || !unmatchUserDialog.isShown ||
                unmatchUserDialog.getDialog() == null || !unmatchUserDialog.getDialog().isShowing()) {
            UtilityClass.registerLocalReceiver(activityRef.get(), unmatchReceiver, "/set_unmatch");
            unmatchUserDialog = UnmatchUserDialog.newInstance(selectedItem.getMatchedUser(), false);
            unmatchUserDialog.show(fragmentManagerRef.get(), UnmatchUserDialog.class.getName());
        }
    }

    /**
     * Does nothing unless the fragment is attached. It works out the row number sent to the chat
     * screen: NO_POSITION becomes 0 and a row past the end is clamped, so with 3 rows a
     * selectedRow of 5 becomes 2. If that row holds chatUserId it is sent; otherwise row 0 is
     * checked, then selectedItem's index. With no rows selectedRow ends at -1 and no chat is
     * started.
     */
    private void openChat(boolean newChatOpenStatus) {
        if (fragmentRef.get().isAdded()) {
            selectedItem.getMatchedUser().getChatOpen();
            if (newChatOpenStatus) {
                selectedItem.getMatchedUser().setChatFlag(ChatOpen.CHAT_OPEN_YES.getChatOpenInt());
            }

            // The redraw runs before the chat screen starts, so the row already shows the new open
            // state when the user comes back.
            notifyDataSetChanged();
            if (activityRef != null)
                UtilityClass.trackUserAction(activityRef.get(), Constant.manOpenChat);
            chatUserId = selectedItem.getMatchedUser().getUserId();
            Intent i = new Intent(activityRef.get(), UserChatActivity.class);
            i.putExtra("received_user_id", chatUserId);
            if (selectedRow == NO_POSITION) {
                selectedRow = 0;
            }
            if (items != null) {
                if (selectedRow >= items.size()) {
                    selectedRow = items.size() - 1;
                }
                if (selectedRow >= 0) {
                    if (items.get(selectedRow).getMatchedUser().getUserId() == chatUserId) {
                        i.putExtra("matchlist_rownumber", selectedRow);
                        if (newChatOpenStatus) {
                            items.get(selectedRow).getMatchedUser().setChatFlag(ChatOpen.CHAT_OPEN_YES.getChatOpenInt());
                        }
                    } else if (selectedRow != 0 && items.get(0).getMatchedUser().getUserId() == chatUserId) {
                        i.putExtra("matchlist_rownumber", 0);
                        if (newChatOpenStatus) {
                            items.get(0).getMatchedUser().setChatFlag(ChatOpen.CHAT_OPEN_YES.getChatOpenInt());
                        }
                        selectedRow = 0;
                    } else {
                        selectedRow = items.indexOf(selectedItem);
                        i.putExtra("matchlist_rownumber", selectedRow);
                    }
                    i.putExtra("comingFromChatList", 1);
                    // Started through the fragment with request code 0, so the fragment receives
                    // the result; openingDetail lets the fragment know a detail screen is being
                    // opened.
                    fragmentRef.get().startActivityForResult(i, 0);
                    activityRef.get().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    fragmentRef.get().openingDetail = true;
                }
            }
        }
    }

    /**
     * Receivers are unregistered first because LocalBroadcastManager needs the activity as
     * context, which is cleared below. Each holder unregisters the shared unlockChatReceiver.
     * Afterwards items and viewHolders are null, getItemCount reports 0, and System.gc only asks
     * for a collection.
     */
    public void release() {
        try {
            LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(unmatchReceiver);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(profileRefreshReceiver);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(profileReceiver);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        if (viewHolders != null) {
            for (ViewHolder viewHolder : viewHolders.values()) {
                if (viewHolder != null) {
                    viewHolder.unregisterUnlockReceiver();
                }
            }
            viewHolders.clear();
        }
        if (items != null) {
            items.clear();
        }
        items = null;
        viewHolders = null;
        fragmentRef = null;
        activityRef = null;
        unlockChatDialog = null;
        unmatchUserDialog = null;
        fragmentManagerRef = null;
        System.gc();
    }

    /**
     * Every row uses the same SwipeLayout id from chat_flow_item.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Set in inflateViewHolder, so it is null until the first holder is created.
     */
    private SwipeItemRecyclerMangerImpl swipeItemManager;

    /**
     * Inner class, so each holder reads and writes adapter state directly: activityRef,
     * pendingTargets, swipedUserIds, selectedItem, selectedRow and the touch fields.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout photoContainer;
        /**
         * Width for the name and job, computed once in layoutRow on the first bind and reused
         * afterwards.
         */
        private int textAreaWidth;
        /**
         * Width of the last-message text, also computed once on the first bind; it is narrower by
         * one icon when a locked chat already has a message.
         */
        private int messageWidth;
        private CircleImageView photoView;
        private ImageView statusIcon;
        private ImageView lockIcon;
        private ImageView menuIcon;
        private TextView nameView;
        private TextView jobView;
        private TextView messageView;

        private LinearLayout avatarLayout;
        private ImageView badgeIcon;
        private LinearLayout unreadLayout;
        private TextView unreadCountView;
        private TextView subtitleView;

        /**
         * Measured height in pixels of a line in the regular font at the name view's text size;
         * every row size is derived from it through getAvatarSize.
         */
        protected int nameTextSize;
        private LinearLayout textLayout;

        private FrameLayout lockContainer;
        private FrameLayout overlayFrame;
        private FrameLayout dimFrame;

        private LinearLayout counterLayout;
        private LinearLayout actionLayout;


        private LinearLayout vipLayout;
        private TextView statusView;
        private ImageView silverIcon;
        private TextView infoView;
        /**
         * Top margin of the row in raw pixels, not density-independent pixels.
         */
        private int topMargin = 7;
        /**
         * One seventh of the row height becomes the large margin in layoutRow.
         */
        private double heightRatio = 1d / (double) 7;
        private int maxTextWidth = 120;
        private int maxDetailWidth = 90;

        private CircleImageView secondPhotoView;
        private SwipeLayout swipeLayout;
        private View itemContainer;

        private double photoSizeRatio = 0.65;

        public MatchedUserModel matchedUser;
        public MatchedUserChatItem chatItem;
        private double textScale = 0.9;
        private int maxBadgeSize = 100;
        SimpleDateFormat dateFormat;
        /**
         * Key of the photo last loaded into this holder; loadPhoto returns early while it still
         * names the same user, so rebinding the same user does not reload the picture.
         */
        String cacheKey = "";

        private int position = -1;
        private boolean chatOpen;
        private boolean hasProfile = false;
        private boolean userFlagged = false;
        /**
         * False until the first bind. Sizing, fonts and margins run only while it is false, so
         * each holder lays itself out once and later binds only refresh content.
         */
        private boolean bound = false;

        /**
         * Length of the first name the fonts were last fitted to.
         */
        private int lastTextLength = 0;
        private int nameWidth = 0;

        /**
         * matchedUser is still null here, so updateUnreadCount hides the unread badge until the
         * first bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);

            updateUnreadCount();
        }

        /**
         * The root of chat_flow_item has to be a SwipeLayout for the cast. nameTextSize is
         * measured on the sample text "ACTIVITY" in the regular font at the name view's size, and
         * reading the font needs activityRef, so holders can only be built before release.
         */
        private void initViews(View itemView) {
            swipeLayout = (SwipeLayout) itemView;
            itemContainer = swipeLayout.findViewById(R.id.item);

            photoView = (CircleImageView) itemView.findViewById(R.id.photo);
            secondPhotoView = (CircleImageView) itemView.findViewById(R.id.mon_photo);

            nameView = (TextView) itemView.findViewById(R.id.name);
            jobView = (TextView) itemView.findViewById(R.id.custom_date_view);
            messageView = (TextView) itemView.findViewById(R.id.lastmessage);
            subtitleView = (TextView) itemView.findViewById(R.id.bundlenr);
            unreadCountView = (TextView) itemView.findViewById(R.id.lastchatreadcounte);
            statusIcon = (ImageView) itemView.findViewById(R.id.status_view);
            lockIcon = (ImageView) itemView.findViewById(R.id.lock_view);
            menuIcon = (ImageView) itemView.findViewById(R.id.menuIcon);

            badgeIcon = (ImageView) itemView.findViewById(R.id.badge_view);
            avatarLayout = (LinearLayout) itemView.findViewById(R.id.avatar_layout);
            unreadLayout = (LinearLayout) itemView.findViewById(R.id.lastchatreadcounte_back);
            photoContainer = (FrameLayout) itemView.findViewById(R.id.photoContainer);
            lockContainer = (FrameLayout) itemView.findViewById(R.id.lockContainer);
            overlayFrame = (FrameLayout) itemView.findViewById(R.id.overlay);
            dimFrame = (FrameLayout) itemView.findViewById(R.id.image_dim_frame);
            textLayout = (LinearLayout) itemView.findViewById(R.id.text_layout);
            counterLayout = (LinearLayout) itemView.findViewById(R.id.counter_layout);

            actionLayout = (LinearLayout) itemView.findViewById(R.id.action);

            vipLayout = (LinearLayout) itemView.findViewById(R.id.text_subtitle_area);
            statusView = (TextView) itemView.findViewById(R.id.status);
            silverIcon = (ImageView) itemView.findViewById(R.id.silver_view);
            infoView = (TextView) itemView.findViewById(R.id.info);

            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            secondPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Typeface typeface = Typeface.createFromAsset(activityRef.get().getResources().getAssets(),
                    activityRef.get().getResources().getString(R.string.text_font_regular));
            nameTextSize = (int) UtilityClass.measureTextBlockHeight("ACTIVITY",
                    (long) nameView.getTextSize(), typeface);

            setListeners();
        }

        /**
         * Row height in pixels, 7.5 text lines tall; a measured line of 40 px gives a 300 px row.
         */
        private int getAvatarSize() {
            return (int) (nameTextSize * 7.5);
        }

        /**
         * Resets the row's colours through updateOpenState, then chooses the middle line: VIP
         * users show the VIP area and the job is hidden; others show the job when it is non-empty.
         * The message gets 2 lines next to a VIP area or job and 3 when neither is shown, using
         * the freed space.
         */
        private void refreshInfo() {
            updateOpenState();

            if (matchedUser.getUserLevel() == VIPStatus.VIP_YES.getVIPStatusInt()) {
                vipLayout.setVisibility(View.VISIBLE);
                jobView.setVisibility(View.GONE);
                messageView.setMaxLines(2);
            } else {
                vipLayout.setVisibility(View.GONE);
                if (matchedUser.getJob() != null && matchedUser.getJob().length() > 0) {
                    jobView.setVisibility(View.VISIBLE);
                    jobView.setText(matchedUser.getJob());
                    messageView.setMaxLines(2);
                } else {
                    jobView.setVisibility(View.GONE);
                    messageView.setMaxLines(3);
                }
            }
            actionLayout.setBackgroundResource(UtilityClass.getUserTypeAvatarRes(matchedUser.getInvitedUserType()));
        }

        /**
         * The badge corner uses the invited user's type; a forced chat replaces the type icon with
         * its own badge.
         */
        private void bindBadge() {
            avatarLayout.setBackgroundResource(UtilityClass.getUserTypeCornerRes(matchedUser.getInvitedUserType()));
            counterLayout.setVisibility(View.INVISIBLE);
            if (matchedUser.isForcedChat()) {
                badgeIcon.setImageResource(R.drawable.forced_chat_badge);
            } else {
                badgeIcon.setImageResource(UtilityClass.getUserTypeIconDrawable(matchedUser.getInvitedUserType()));
            }
        }

        /**
         * The first argument is the width available for the name. Fonts are fitted only on the
         * first bind with a non-empty first name; the longer of the name line and a 17-character
         * sample sets the fitted size, so short names such as "Anna, 25" still get the size of the
         * sample. The unread badge becomes a square as tall as the measured name line.
         */
        private void layoutText(int largeMargin, int smallMargin, int mediumMargin) {
            nameView.setText(UtilityClass.capitalize((matchedUser.getFirstName().toUpperCase()))
                    + ", " + matchedUser.getAge());
            if (!bound && lastTextLength < matchedUser.getFirstName().length()) {
                Typeface typeface =
                        Typeface.createFromAsset(activityRef.get().getAssets(),
                                activityRef.get().getResources().getString(R.string.text_font_regular));
                Typeface typefaceBold = Typeface.createFromAsset(activityRef.get().getAssets(),
                        activityRef.get().getResources().getString(R.string.text_font_bold));
                String text = nameView.getText().toString().length() > "Aaaaaaaa aaaaaaaa".length() ? nameView.getText().toString() : "Aaaaaaaa aaaaaaaa";
                nameWidth = UtilityClass.fitTextSizeWithPaint(text,
                        largeMargin, maxTextWidth, typeface);
                int subtitleTextSize = UtilityClass.fitTextSizeWithPaint(subtitleView.getText().toString(),
                        getAvatarSize() / 2, maxTextWidth, typeface);
                nameView.setTypeface(typeface);
                jobView.setTypeface(typefaceBold);
                UtilityClass.applyFontToTextView(statusView, typeface, nameWidth);
                UtilityClass.applyFontToTextView(subtitleView, typeface, subtitleTextSize);
                UtilityClass.applyFontToTextView(infoView, typeface, subtitleTextSize);
                nameView.getLayoutParams().width = largeMargin - smallMargin;
                jobView.getLayoutParams().width = largeMargin;
                lastTextLength = matchedUser.getFirstName().length();
                // measure(0, 0) measures with both sides unspecified, giving the natural height of
                // the name line used for the badge.
                nameView.measure(0, 0);
                int unreadHeight = nameView.getMeasuredHeight();
                UtilityClass.setLayoutSize(unreadLayout, unreadHeight, unreadHeight);
                UtilityClass.setMargins(unreadLayout, smallMargin, 0, smallMargin, 0);
                layoutUnreadBadge(unreadHeight / 2);
            } else {
                layoutUnreadBadge(0);
            }
            // Margins go on only on the first bind, since later binds reuse the same holder
            // layout.
            if (!bound) {
                UtilityClass.setMargins(textLayout, smallMargin, mediumMargin, 0, 0);
                UtilityClass.setMargins(jobView, smallMargin, mediumMargin / 2, 0, 0);
                nameView.setPadding(0, 0, 0, 0);
            }
        }

        /**
         * A null or empty last chat shows the no-messages text with the last update time formatted
         * as "EEE dd MMM, HH:mm" in the default locale; otherwise the last chat text is shown. The
         * formatter is created once per holder.
         */
        private void layoutMessage(int smallMargin) {
            Date comingDate = UtilityClass.parseDate(matchedUser.getLastUpdate());
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("EEE dd MMM, HH:mm");
            }
            String formattedDate = dateFormat.format(comingDate);
            if (matchedUser.getLastChat() == null) {
                messageView.setText(String.format(activityRef.get().getString(R.string.no_messages_txt), formattedDate));
            } else if (matchedUser.getLastChat().length() == 0) {
                messageView.setText(String.format(activityRef.get().getString(R.string.no_messages_txt), formattedDate));
            } else {
                messageView.setText(matchedUser.getLastChatText());
            }


            if (!bound) {
                Typeface typeface =
                        Typeface.createFromAsset(activityRef.get().getAssets(),
                                activityRef.get().getString(R.string.text_font_light));
                messageView.setTypeface(typeface);
                UtilityClass.setMargins(vipLayout, smallMargin, 0, 0, 0);
                messageView.setIncludeFontPadding(true);
                // Screen density in whole multiples of 160 dpi: 480 dpi gives 3, so lines get 3 px
                // extra spacing and the bottom padding is -1 by integer division; at 160 dpi
                // spacing is 1 and padding 0.
                int dpi = (int) (activityRef.get().getResources().getDisplayMetrics().densityDpi / 160f);
                messageView.setLineSpacing(dpi, 1);
                messageView.setPadding(0, 0, 0, -dpi / 2);
                messageView.getLayoutParams().width = messageWidth;
            }
            UtilityClass.setMargins(messageView, smallMargin, smallMargin / 2, 0, 0);
        }

        /**
         * Skips everything while cacheKey already names this user. A stored picture is shown
         * without border; otherwise a placeholder for the user type is shown with a coloured
         * border. The view is tagged with userId so a late load only lands while the view still
         * shows that user. A new load starts only for the main photo and while the model has fewer
         * than 3 loads in flight; when a load for the URL is pending, its target is shared
         * instead.
         */
        private void loadPhoto(int photoAreaSize, long userId, String photoUrl, CircleImageView photoView, boolean loadInvite) {
            if (!cacheKey.equals("matchedUserCacheKey" + userId)) {
                cacheKey = "matchedUserCacheKey" + userId;
                String keyPhoto = "mainUserPhoto" + userId;
                final WeakReference<Bitmap> matchedUserPhotoRef = new WeakReference<>(InternalStorageOperations.getInstance().loadMatchedUserPicture(cacheKey, photoUrl));
                if (matchedUserPhotoRef.get() != null) {
                    photoView.setImageBitmap(matchedUserPhotoRef.get());
                    photoView.setBorderWidth(0);
                } else {
                    Drawable drawable = loadInvite ?
                            UtilityClass.createPlaceholderDrawable(activityRef.get(), matchedUser.getInvitedUserType(), matchedUser.getSex(), photoAreaSize, photoAreaSize) :
                            UtilityClass.createPlaceholderDrawable(activityRef.get(), matchedUser.getDateUserType(), matchedUser.getSex(), photoAreaSize, photoAreaSize);
                    photoView.setTag(userId);
                    if (!pendingTargets.containsKey(photoUrl)) {
                        photoView.setImageDrawable(drawable);
                        if (loadInvite) {
                            photoView.setBorderColor(UtilityClass.getUserTypeDefaultColor(matchedUser.getInvitedUserType()));
                        } else {
                            photoView.setBorderColor(UtilityClass.getUserTypeDefaultColor(matchedUser.getDateUserType()));
                        }
                        photoView.setBorderWidth(borderWidthPx);

                        // The model's position field counts loads in flight for this user: raised
                        // here, lowered in onBitmapLoaded, so at most 3 start at once.
                        if (matchedUser.position < 3 && loadInvite) {
                            matchedUser.position += 1;

                            CircleImageViewTarget target = new CircleImageViewTarget(photoView,
                                    cacheKey, keyPhoto, photoUrl, photoAreaSize, position, userId);
                            Bitmap targetBitmap = UtilityClass.drawableToBitmap(drawable, 0, 0);
                            BitmapWorkerTask.loadCircleImage(cacheKey, photoUrl, target, photoView, targetBitmap, activityRef.get(), userId);
                        }
                    } else {
                        ViewHolder.CircleImageViewTarget target = pendingTargets.get(photoUrl);
                        target.showImage(photoView, drawable);
                    }
                }

            }

        }

        /**
         * Shows the badge with the unread count when there are unread chats and hides it
         * otherwise, including before any item is bound.
         */
        private void updateUnreadCount() {
            unreadCountView.setText("1");
            if (matchedUser != null) {
                if (matchedUser.getUnreadChats() > 0) {
                    unreadLayout.setVisibility(View.VISIBLE);
                    unreadCountView.setVisibility(View.VISIBLE);
                    unreadCountView.setTextColor(Color.WHITE);
                    unreadCountView.setText("" + matchedUser.getUnreadChats());
                } else {
                    unreadLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                unreadLayout.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * The badge font is fitted only on the first bind: it starts at 0.9 times the given size,
         * so 20 gives 18, and is fitted to the height of "8" with 100 as the limit. rebind passes
         * 0, but by then bound is set and only the count is updated.
         */
        private void layoutUnreadBadge(int largeMargin) {
            updateUnreadCount();
            if (!bound) {
                Typeface typeface =
                        Typeface.createFromAsset(activityRef.get().getAssets(),
                                activityRef.get().getString(R.string.text_font_regular));
                int textSize = (int) (largeMargin * textScale);
                textSize = UtilityClass.fitTextSizeToHeight("8", textSize, maxBadgeSize, typeface);
                UtilityClass.applyFontToTextView(unreadCountView, typeface, textSize);
            }
        }

        /**
         * Derives every size from the row height. With a 40 px text line on a 1080 px screen: row
         * 300, large margin 42, medium 63, photo min(237, 216) = 216, small margin 72, icon 75;
         * text width 1080 - 216 - 150 - 189 = 525 and message width 1080 - 216 - 126 = 738, or 663
         * for a locked chat that already has a message.
         */
        private void layoutRow() {
            int screenWidth = UtilityClass.getScreenWidth(activityRef.get());
            int tableSize = getAvatarSize();
            int largeMarginsize = (int) (heightRatio * tableSize);
            int mediumMarginsize = (int) (1.5 * largeMarginsize);
            int photoSize = (int) Math.min(tableSize - 1.5 * largeMarginsize, screenWidth * 0.2);
            int smallMarginsize = photoSize / 3;
            int iconSize = (int) (tableSize / 4.0);
            if (!bound) {
                swipeLayout.getLayoutParams().height = tableSize;
                UtilityClass.setLayoutSize(statusIcon, iconSize, iconSize);
                UtilityClass.setLayoutSize(lockIcon, iconSize, iconSize / 3 * 2);
                UtilityClass.setLayoutSize(silverIcon, iconSize, iconSize);
                UtilityClass.setLayoutSize(menuIcon, iconSize, iconSize);
                UtilityClass.setLayoutSize(photoView, photoSize, photoSize);
                UtilityClass.setLayoutSize(secondPhotoView, photoSize, photoSize);
                UtilityClass.setLayoutSize(badgeIcon, iconSize / 2, iconSize / 2);
                UtilityClass.setLayoutSize(avatarLayout, iconSize, iconSize);
                UtilityClass.setLayoutSize(actionLayout, tableSize, tableSize);
                vipLayout.getLayoutParams().width = (int) (photoSize * 1.25);
                UtilityClass.setMargins(swipeLayout, 0,
                        topMargin, 0, 0);
                UtilityClass.setMargins(photoContainer,
                        largeMarginsize, 0, 0, 0);
                UtilityClass.setMargins(lockContainer, 0, 0, largeMarginsize / 2, 0);
                UtilityClass.setFrameMargins(lockIcon, 0, 0, largeMarginsize / 2, largeMarginsize);
                // For admins the chat owner's photo is shown as well and the match photo is pulled
                // left by a third of its size so the two overlap.
                if (UserProfileManager.getInstance().isAdmin()) {
                    secondPhotoView.setVisibility(View.VISIBLE);
                    UtilityClass.setMargins(secondPhotoView,
                            largeMarginsize, 0, 0, 0);
                    UtilityClass.setMargins(photoContainer,
                            -photoSize / 3, 0, 0, 0);
                }
                UtilityClass.setMargins(menuIcon,
                        mediumMarginsize, 0, mediumMarginsize, 0);

                textAreaWidth =
                        UtilityClass.getScreenWidth(activityRef.get()) - photoSize - 2 * iconSize - (int) (4.5 *
                                largeMarginsize);
                if (matchedUser.getLastChatText() != null &&
                        matchedUser.getLastChatText().length() > 0 &&
                        matchedUser.getChatOpen() == ChatOpen.CHAT_OPEN_NO) {
                    messageWidth =
                            UtilityClass.getScreenWidth(activityRef.get()) - photoSize - 3 * largeMarginsize - iconSize;
                } else {
                    messageWidth =
                            UtilityClass.getScreenWidth(activityRef.get()) - photoSize - 3 * largeMarginsize;
                }
            }
            // The following steps run on every full bind and on rebinds of the same photo; on
            // those rebinds loadPhoto returns early because cacheKey is unchanged.
            unreadLayout.setBackgroundResource(UtilityClass.getUserTypeBackgroundDrawable(matchedUser.getInvitedUserType()));
            layoutText(textAreaWidth, smallMarginsize / 2, largeMarginsize / 2);
            layoutMessage(smallMarginsize / 2);

            loadPhoto(photoSize, matchedUser.getUserId(), matchedUser.getPhoto(), photoView, true);

            if (UserProfileManager.getInstance().isAdmin()) {
                loadPhoto(photoSize, UserProfileManager.getInstance().getUserId(),
                        UserProfileManager.getInstance().getPhotoUrl(), secondPhotoView, false);
            }
            statusIcon.setImageBitmap(UtilityClass.decodeSampledResource(activityRef.get().getResources(),
                    UtilityClass.getStarIconForWorkflow(matchedUser.getBudget(),
                            DetailedProfileWorkflow.WORKFLOW_MATCH_LIST), iconSize, iconSize));
            lockIcon.setImageBitmap(UtilityClass.decodeSampledResource(activityRef.get().getResources(),
                    R.drawable.ic_lock, iconSize, iconSize));
            lockIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

            menuIcon.setImageBitmap(UtilityClass.decodeSampledResource(activityRef.get().getResources(),
                    R.drawable.ic_action_menu, iconSize, iconSize));
        }

        /**
         * The previous user id and photo URL are read before the fields are replaced. A holder
         * already bound to the same user only refreshes content through rebind; a new user or the
         * first bind gets the full layout.
         */
        public void bind(MatchedUserChatItem matchedUserChatItem, int position) {
            String photoKey = null;
            long userId = -1;
            if (matchedUser != null) {
                userId = matchedUser.getUserId();
                photoKey = matchedUser.getPhoto();
            }
            chatItem = matchedUserChatItem;
            matchedUser = matchedUserChatItem.getMatchedUser();
            this.position = position;
            boolean same = matchedUser.getUserId() == userId;
            if (same && bound) {
                rebind(matchedUserChatItem, photoKey.equals(matchedUser.getPhoto()));
            } else {
                fullBind();
            }
            bound = true;
        }

        /**
         * Refreshes open state, message text and unread badge; layoutRow, which redraws icons and
         * checks the photo, runs only when the photo URL is unchanged.
         */
        public void rebind(MatchedUserChatItem matchedUserChatItem, boolean samePhoto) {
            chatItem = matchedUserChatItem;
            matchedUser = matchedUserChatItem.getMatchedUser();
            updateOpenState();
            layoutMessage(0);
            layoutUnreadBadge(0);
            if (samePhoto) {
                layoutRow();
            }
            updateUnreadCount();
        }

        /**
         * updateOpenState runs before refreshInfo and bindBadge, and layoutRow comes last because
         * it needs the sizes and the bound flag as they are before the first bind finishes.
         */
        private void fullBind() {
            updateOpenState();

            refreshInfo();
            bindBadge();
            layoutRow();
        }

        /**
         * Starts from the darker card colour with overlay and lock hidden. An open chat with no
         * unread messages turns white; a locked non-silver chat with no unread messages turns
         * white and shows the lock; a locked silver chat shows the "tap to chat" overlay. Any
         * other combination, such as unread messages, keeps the darker card.
         */
        private void updateOpenState() {
            chatOpen = matchedUser.getChatOpen() == ChatOpen.CHAT_OPEN_YES;
            updateUnreadCount();

            overlayFrame.setVisibility(View.INVISIBLE);
            lockIcon.setVisibility(View.GONE);
            itemContainer.setBackgroundColor(ContextCompat.getColor(activityRef.get(),
                    R.color.card_chat_background_opposite));

            if (chatOpen && matchedUser.getUnreadChats() == 0) {
                unreadLayout.setVisibility(View.INVISIBLE);
                itemContainer.setBackgroundColor(Color.WHITE);
            } else if (!chatOpen && matchedUser.getDateUserType() != UserType.SILVER && matchedUser.getUnreadChats() == 0) {
                lockIcon.setVisibility(View.VISIBLE);
                unreadLayout.setVisibility(View.INVISIBLE);
                itemContainer.setBackgroundColor(Color.WHITE);
            } else if (!chatOpen && matchedUser.getDateUserType() == UserType.SILVER) {
                statusView.setText(activityRef.get().getString(R.string.tap_to_chat));
                silverIcon.setVisibility(View.VISIBLE);
                dimFrame.setAlpha(0.85f);
                overlayFrame.setVisibility(View.VISIBLE);
            }
        }

        private void setListeners() {
            // A short tap opens the chat (or the unlock dialog), holding longer than a second opens the unmatch dialog
            itemContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (items != null && items.size() > 0) {
                        // On touch-down the row becomes selectedItem and selectedRow, the time is
                        // stored and the row is highlighted in the user type colour.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            if (!touchInProgress) {
                                selectedItem = chatItem;
                                touchDownTime = System.currentTimeMillis();
                                touchInProgress = true;
                                actionConsumed = false;
                                selectedRow = position;
                                itemContainer.setBackgroundColor(UtilityClass.getUserTypeDefaultColor(matchedUser.getInvitedUserType()));
                            }
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            // On release after more than 1000 ms the unmatch dialog opens; a
                            // shorter tap on a locked silver chat goes through the unlock flow,
                            // and any other tap opens the chat. A press of 1200 ms therefore opens
                            // the unmatch dialog.
                            if (!actionConsumed) {
                                actionConsumed = true;
                                if (System.currentTimeMillis() - touchDownTime > 1000) {
                                    showUnmatchDialog();
                                } else {
                                    if (!chatOpen && matchedUser.getDateUserType() == UserType.SILVER) {
                                        User fullUser = InternalStorageOperations.getInstance().loadFullProfile(matchedUser.getUserId());
                                        if (fullUser != null) {
                                            showUnlockDialog(fullUser);
                                        } else {
                                            UtilityClass.registerLocalReceiver(activityRef.get(), profileReceiver, "/get_profile");
                                            new BackendCalls().getProfile(activityRef.get(), null, matchedUser.getUserId(), 0, true, false, matchedUser.getInvitedUserType());
                                        }
                                    } else {
                                        openChat(false);
                                    }
                                }
                            } else {
                                refreshInfo();
                            }
                            touchInProgress = false;
                        } else {
                            // Any other event, such as a move, arriving more than a second after
                            // touch-down opens the unmatch dialog during the gesture; without such
                            // an event it opens on release instead.
                            if (System.currentTimeMillis() - touchDownTime > 1000) {
                                if (!actionConsumed) {
                                    actionConsumed = true;
                                    showUnmatchDialog();
                                    touchInProgress = false;
                                } else {
                                    refreshInfo();
                                }
                            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                                refreshInfo();
                                selectedRow = NO_POSITION;
                                touchInProgress = false;
                            }
                        }
                    }
                    // Every event is consumed, so the container gets no click callbacks and this
                    // listener alone decides what a touch does.
                    return true;
                }
            });

            // With a stored profile the profile opens at once and its reported flag is remembered;
            // either way a fresh profile is requested, and the refresh receiver saves it when it
            // arrives through persistUser, opening the profile only if it was not opened here.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User fullUser = InternalStorageOperations.getInstance().loadFullProfile(matchedUser.getUserId());
                    if (fullUser != null) {
                        User userChat = User.ofMatchedUser(fullUser, matchedUser);
                        userFlagged = fullUser.isReported();
                        hasProfile = true;
                        openProfile(userChat);
                    } else {
                        hasProfile = false;
                    }
                    registerRefreshReceiver();
                    UtilityClass.registerLocalReceiver(activityRef.get(), profileRefreshReceiver, "/get_profile");
                    new BackendCalls().getProfile(activityRef.get(), null, matchedUser.getUserId(), 0, !hasProfile, hasProfile, matchedUser.getInvitedUserType());
                }
            });

            // Only admins react; the same flow runs for the chat owner's profile, with the match's
            // date user type passed instead of the invited type.
            secondPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserProfileManager.getInstance().isAdmin()) {
                        User fullUser = InternalStorageOperations.getInstance().loadFullProfile(matchedUser.getChatOwnerId());
                        if (fullUser != null) {
                            User userChat = User.ofMatchedUser(fullUser, matchedUser);
                            userFlagged = fullUser.isReported();
                            hasProfile = true;
                            openProfile(userChat);
                        } else {
                            hasProfile = false;
                        }
                        registerRefreshReceiver();
                        UtilityClass.registerLocalReceiver(activityRef.get(), profileRefreshReceiver, "/get_profile");
                        new BackendCalls().getProfile(activityRef.get(), null, matchedUser.getChatOwnerId(), 0, !hasProfile, hasProfile, matchedUser.getDateUserType());
                    }
                }
            });

            // An open swipe marks the item read and adds its user id once, so bindRow keeps the
            // swipe open when the row is bound again; closing undoes both. Either way the
            // highlight is cleared.
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    if (chatItem != null) {
                        chatItem.setRead(true);
                    }
                    selectedRow = NO_POSITION;
                    if (matchedUser != null && swipedUserIds != null && !swipedUserIds.contains(matchedUser.getUserId())) {
                        swipedUserIds.add(matchedUser.getUserId());
                    }
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    if (chatItem != null) {
                        chatItem.setRead(false);
                    }
                    selectedRow = NO_POSITION;
                    if (matchedUser != null && swipedUserIds != null) {
                        // getUserId is boxed to an object here, so the id is removed by value
                        // rather than treated as an index.
                        swipedUserIds.remove(matchedUser.getUserId());
                    }
                }
            });
            // Both the menu icon and the swiped-out action area make this row the selected item
            // before opening the unmatch dialog.
            menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedItem = chatItem;
                    showUnmatchDialog();
                }
            });
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedItem = chatItem;
                    showUnmatchDialog();
                }
            });
        }

        /**
         * Receives one photo load for one user. The model is captured at construction, so the
         * callback updates the right model and its load counter even if the holder has been bound
         * to another user since.
         */
        public class CircleImageViewTarget implements Target {
            private CircleImageView imageView;
            private Bitmap resultBitmap;
            private String cacheKey;
            private String photoKey;
            private int size;
            private String mapKey;
            private int position;
            private long userId;
            private MatchedUserModel model;

            public CircleImageViewTarget(CircleImageView imageView, String cacheKey, String photoKey, String mapKey, int size, int position, long userId) {
                this.imageView = imageView;
                this.cacheKey = cacheKey;
                this.size = size;
                this.photoKey = photoKey;
                this.mapKey = mapKey;
                this.position = position;
                this.userId = userId;
                this.model = matchedUser;
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Scale so that the shorter side matches the requested size
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    // A 600x900 photo with size 216 becomes 216 wide and 900 / 600 * 216 = 324
                    // high; a 800x400 photo becomes 432x216.
                    double height = bitmap.getHeight() * 1D / (bitmap.getWidth() * 1D) * size;
                    resultBitmap = UtilityClass.scaleBitmapToFit(bitmap, size, (int) height);
                } else {
                    int width = (int) (bitmap.getWidth() * 1D / (bitmap.getHeight() * 1D) * size);
                    resultBitmap = UtilityClass.scaleBitmapToFit(bitmap, width, size);
                }
                if (resultBitmap != null) {
                    try {
                        // Only set while the view's tag is still this user's id, so a holder
                        // rebound to another user keeps that user's picture.
                        if (((Long) imageView.getTag()) == userId) {
                            imageView.setImageBitmap(resultBitmap);
                            imageView.setBorderWidth(0);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // Rows before position 50, or photos already in the memory cache, are also
                    // written to storage, both scaled under cacheKey and full-size under photoKey;
                    // others go only to the memory cache.
                    if (position < 50 || InternalStorageOperations.getInstance().getCachedBitmap(cacheKey) != null) {
                        InternalStorageOperations.getInstance().putBitmap(cacheKey, resultBitmap);
                        InternalStorageOperations.getInstance().saveMatchedUserPicture(resultBitmap,
                                cacheKey, model.getPhoto());
                        InternalStorageOperations.getInstance().saveMatchedUserPicture(bitmap,
                                photoKey, model.getPhoto());
                    } else {
                        InternalStorageOperations.getInstance().putBitmap(cacheKey, resultBitmap);
                    }

                }
                pendingTargets.remove(this);
                // Removing the URL entry ends sharing, so the next row with this URL starts from
                // the stored picture or a new load, and the load slot on the model is freed.
                pendingTargets.remove(mapKey);
                model.position -= 1;
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
                // Registers this target under its URL so rows bound to the same photo before the
                // bitmap arrives can share it.
                pendingTargets.put(mapKey, this);
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
            }

            /**
             * Points the target at another row's view and shows the scaled bitmap if it has
             * arrived, otherwise the placeholder with the type-coloured border.
             */
            public void showImage(CircleImageView holder, Drawable targetDrawable) {
                imageView = holder;
                if (resultBitmap != null) {
                    imageView.setImageBitmap(resultBitmap);
                    imageView.setBorderWidth(0);
                } else {
                    imageView.setImageDrawable(targetDrawable);
                    imageView.setBorderColor(UtilityClass.getUserTypeDefaultColor(matchedUser.getInvitedUserType()));
                    imageView.setBorderWidth(borderWidthPx);
                }
            }
        }

        /**
         * Runs when the refreshed profile arrives. It merges UserProfileManager's current user
         * with this row's match; when no stored profile existed at the click, the profile opens
         * now, otherwise the reported flag remembered at the click is kept. The result is saved
         * either way, and nothing happens without a current user.
         */
        public void persistUser() {
            if (UserProfileManager.getInstance().getCurrentUser() != null) {
                User fullUser = User.ofMatchedUser(UserProfileManager.getInstance().getCurrentUser(), matchedUser);
                if (!hasProfile) {
                    openProfile(fullUser);
                } else {
                    if (userFlagged) {
                        fullUser.markReported();
                    }
                }
                InternalStorageOperations.getInstance().saveFullProfile(fullUser);
            }
        }

        /**
         * Picks the profile screen's workflow: open silver chat gives MATCH_DATE, locked silver
         * gives MATCH_AND_LOCK, a GOLD date user gives MATCH_INVITED, anything else MATCH_DATE.
         * The current user is set before the screen opens, through the fragment while it is
         * referenced and directly otherwise, and this row becomes selectedItem.
         */
        public void openProfile(User fullUser) {
            DetailedProfileWorkflow workflowStep;
            if (matchedUser.getChatOpen() == ChatOpen.CHAT_OPEN_YES && matchedUser.getDateUserType() == UserType.SILVER)
                workflowStep = DetailedProfileWorkflow.WORKFLOW_MATCH_DATE;
            else if (matchedUser.getChatOpen() == ChatOpen.CHAT_OPEN_NO && matchedUser.getDateUserType() == UserType.SILVER)
                workflowStep = DetailedProfileWorkflow.WORKFLOW_MATCH_AND_LOCK;
            else if (matchedUser.getDateUserType() == UserType.GOLD)
                workflowStep = DetailedProfileWorkflow.WORKFLOW_MATCH_INVITED;
            else
                workflowStep = DetailedProfileWorkflow.WORKFLOW_MATCH_DATE;
            UserProfileManager.getInstance().setCurrentUser(fullUser);
            if (fragmentRef != null)
                fragmentRef.get().openDetailedProfile(workflowStep, fullUser.getUserId());
            else
                startDetailedProfile(workflowStep, fullUser.getUserId());
            selectedItem = chatItem;
        }

        /**
         * Starts the profile screen with the workflow number and the user id as extras and request
         * code 0.
         */
        public void startDetailedProfile(DetailedProfileWorkflow workflowStep, long userId) {
            Intent i = new Intent(activityRef.get(), DetailedProfileActivity.class);
            i.putExtra("workflowStep", workflowStep.getDetailedProfileWorkflowInt());
            i.putExtra("matchlist_userID", userId);
            activityRef.get().startActivityForResult(i, 0);
            activityRef.get().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        }

        /**
         * The receiver field belongs to the adapter, so a click on any row drops the receiver left
         * by the previous click and only the latest click's row saves the arriving profile.
         */
        private void registerRefreshReceiver() {
            if (profileRefreshReceiver != null) {
                try {
                    LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(profileRefreshReceiver);
                } catch (IllegalArgumentException exception) {
                    exception.printStackTrace();
                }
            }

            // The new receiver unregisters itself on the first delivery and then runs persistUser
            // on the holder that created it.
            profileRefreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    } catch (IllegalArgumentException exception) {
                        exception.printStackTrace();
                    }
                    persistUser();
                }
            };
        }

        /**
         * unlockChatReceiver belongs to the adapter, so every holder unregisters the same
         * receiver; onRecycle follows.
         */
        public void unregisterUnlockReceiver() {
            try {
                LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(unlockChatReceiver);
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            }
            onRecycle();
        }

        /**
         * Does nothing; bindRow calls it on a holder replaced at a position, and release reaches
         * it through unregisterUnlockReceiver.
         */
        public void onRecycle() {
        }
    }
}
