/*
 * Shows three tabs: chats with matched users, received invitations and sent invitations. Each tab
 * has its own RecyclerView and adapter, an empty-state panel and a loading GIF. The data comes
 * from the lists held by UserProfileManager. onCreateView builds the views, fills them from those
 * lists, registers refreshReceiver for the "/get_invitelist" broadcast and starts backend fetches;
 * the receiver then refills both invitation tabs. selectTab is the one place that shows a section
 * and restyles all three headings and counters, and refreshView and the receiver both go through
 * it. releaseResources unregisters the receiver and drops the adapters and recyclers, and the next
 * onCreateView rebuilds them through initViews.
 */
package pro.mitaza.takemeout.ui.user.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.splunk.mint.Mint;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.InvitedUserList;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserList;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.helper.MyLifecycleHandler;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.user.chat.adapter.AllChatsAdapter;
import pro.mitaza.takemeout.ui.user.chat.adapter.DividerItemDecoration;
import pro.mitaza.takemeout.ui.user.chat.adapter.InvitationAdapter;
import pro.mitaza.takemeout.ui.user.chat.adapter.WrapContentLinearLayoutManager;
import pro.mitaza.takemeout.ui.user.chat.animator.SlideInLeftAnimator;
import pro.mitaza.takemeout.ui.user.detailedProfileView.DetailedProfileActivity;

public class MatchListFragment extends Fragment {


    @Bind(R.id.ll_TabContainer)
    public LinearLayout ll_TabContainer;
    @Bind(R.id.tabSendInvitations)
    public FrameLayout tabSendInvitations;
    @Bind(R.id.tabChats)
    public FrameLayout tabChats;
    @Bind(R.id.tabReceivedInvitations)
    public FrameLayout tabReceivedInvitations;


    @Bind(R.id.tvNoChat)
    public TextView tvNoChat;
    @Bind(R.id.tvNoReceivedInvitation)
    public TextView tvNoReceivedInvitation;
    @Bind(R.id.tvNoSendInvitation)
    public TextView tvNoSendInvitation;


    @Bind(R.id.flNoChat)
    public FrameLayout flNoChat;
    @Bind(R.id.flNoReceivedInvitation)
    public FrameLayout flNoReceivedInvitation;
    @Bind(R.id.flNoSendInvitation)
    public FrameLayout flNoSendInvitation;


    @Bind(R.id.flChatsLoadingView)
    public FrameLayout flChatsLoadingView;
    @Bind(R.id.flReceivedInvitationLoadingView)
    public FrameLayout flReceivedInvitationLoadingView;
    @Bind(R.id.flSendInvitationLoadingView)
    public FrameLayout flSendInvitationLoadingView;

    @Bind(R.id.gifChatsImageView)
    public GifImageView gifChatsImageView;
    @Bind(R.id.gifReceivedInvitationImageView)
    public GifImageView gifReceivedInvitationImageView;
    @Bind(R.id.gifSendInvitationImageView)
    public GifImageView gifSendInvitationImageView;



    /**
     * These are found with findViewById rather than bound. Once one is set, initViews keeps that
     * instance and only reattaches its adapter and animator.
     */
    public RecyclerView chatsRecycler;
    public RecyclerView receivedRecycler;
    public RecyclerView sentRecycler;

    /**
     * Holds the animator that createItemAnimator built most recently. Each recycler gets its own
     * instance.
     */
    SlideInLeftAnimator itemAnimator;

    public AllChatsAdapter chatsAdapter;
    public InvitationAdapter receivedAdapter;
    public InvitationAdapter sentAdapter;


    /**
     * Picasso keeps only a weak reference to a Target, so this field keeps the pending target
     * reachable until its bitmap arrives.
     */
    NotificationAfterInvitationListRefresh pendingNotification;


    /**
     * Stays null until onCreateView sets it. refreshData checks for null, but refreshIfStale reads
     * it directly.
     */
    Date lastRefreshDate;
    /**
     * Static, so it is shared by every instance. With 60, a refresh is due once more than 60000 ms
     * have passed since lastRefreshDate.
     */
    public static int refreshIntervalSeconds = 60;


    @Bind(R.id.tv_TabChats)
    public TextView tv_TabChats;

    @Bind(R.id.tv_TabReceivedInvitations)
    public TextView tv_TabReceivedInvitations;

    @Bind(R.id.tv_TabSendInvitation)
    public TextView tv_TabSendInvitation;

    @Bind(R.id.selectedView_TabChats)
    public View selectedView_TabChats;

    @Bind(R.id.selectedView_TabReceivedInvitations)
    public View selectedView_TabReceivedInvitations;

    @Bind(R.id.selectedView_TabSendInvitations)
    public View selectedView_TabSendInvitations;


    @Bind(R.id.tvActivityCounter_TabChats)
    public TextView tvActivityCounter_TabChats;

    @Bind(R.id.tvActivityCounter_TabInvitations)
    public TextView tvActivityCounter_TabInvitations;


    @Bind(R.id.tvActivityCounter_TabYourInvites)
    public TextView tvActivityCounter_TabYourInvites;

    @Bind(R.id.ll_TabMatchTitleTvContainer)
    public LinearLayout ll_TabMatchTitleTvContainer;

    @Bind(R.id.ll_TabInvitationTitleTvContainer)
    public LinearLayout ll_TabInvitationTitleTvContainer;

    @Bind(R.id.ll_TabYourInvitesTitleTvContainer)
    public LinearLayout ll_TabYourInvitesTitleTvContainer;


    /**
     * The font asset name that setEmptyText applies to the empty-state labels.
     */
    public int fontRes = R.string.activity_main_font_text;
    public double tabWidthRatio = 0.7;


    /**
     * setEmptyText sets this to true after it writes a label while the fragment is attached.
     */
    public boolean labelSet = false;

    /**
     * The next three fields are set by updateUserState and read by refreshReceiver. The receiver
     * resets notifyPending and notifyWithImage after use but leaves notifyUserId as it was.
     */
    public boolean notifyWithImage = false;
    public boolean notifyPending = false;
    /**
     * Compared against an invitation's requester ID, not against a matched user's ID.
     */
    public long notifyUserId = 0;

    /**
     * openDetailedProfile sets this to true, and onCreateView clears it.
     */
    public boolean openingDetail = false;

    /**
     * 0 is chats, 1 is received invitations and 2 is sent invitations. It is remembered so
     * refreshView and refreshReceiver can re-apply the same tab.
     */
    private int selectedTab = 0;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Requests a collection and then trims the internal storage cache.
        System.gc();
        InternalStorageOperations.getInstance().trimCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_match_list, null,false);
        ButterKnife.bind(this,v);


        // Must run first, because the adapters used below are created inside initViews.
        initViews(v);



        MatchedUserList mul = UserProfileManager.getInstance().getMatchedUsers();


        boolean noChats = true;
        // noChats stays true when no list is stored or the list is empty. It is later passed as
        // showLoader, so the loaders appear only when there is nothing cached to show.
        if (mul != null && mul.getMatchedUserList().size() > 0) {


            chatsAdapter.refreshMatches(mul.getMatchedUserList(), false, 0);
            noChats = false;
        }

        // Set before refreshIfStale, which reads it. forceFetch is true there, so the fetch runs
        // anyway and this call only resets the timestamp.
        lastRefreshDate = new Date();
        // onscreen is false here, so any empty invitation tab gets the offline wording from
        // showNoInvitations.
        refreshInvitationLists(false);

        // The matching unregister is in releaseResources. A second onCreateView without releaseResources
        // in between registers the receiver again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("/get_invitelist"));

        // When offline, no fetch starts. setEmptyText picks the internet-required text because
        // isOnline is false, but flNoChat's visibility is not changed here.
        if (UserProfileManager.getInstance().isOnline())
            refreshIfStale(noChats,true);
        else
            setEmptyText(tvNoChat, getString(R.string.no_user_found), getString(R.string.internet_required_message));


        openingDetail = false;



        // Always opens on chats. selectTab reads all three adapters, which initViews has just
        // created.
        selectTab(0);

        return  v;
    }





    @Override public void onDetach() {
        super.onDetach();
        // Reset the support library's private child fragment manager field
        try {
            // Any failure to find or write this field is rethrown as a RuntimeException, so if the
            // field is missing, every detach throws.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Adapters are built only when null. After releaseResources nulls them, the next call builds
     * fresh ones. Both invitation adapters share one class; which list each shows depends on the
     * flag later passed to setInvitations.
     */
    private void initViews(final View root) {
        if (chatsAdapter == null)
            chatsAdapter = new AllChatsAdapter(getActivity(), getActivity().getSupportFragmentManager(), this);

        if (receivedAdapter == null)
            receivedAdapter = new InvitationAdapter(getContext(), getActivity(), this, getActivity().getSupportFragmentManager());

        if (sentAdapter == null)
            sentAdapter = new InvitationAdapter(getContext(), getActivity(), this, getActivity().getSupportFragmentManager());



        if (chatsRecycler == null) {
            chatsRecycler = (RecyclerView) root.findViewById(R.id.chatsRecycler);
            setupRecycler(root, chatsRecycler, chatsAdapter, true);
        }
        else
            setupRecycler(root, chatsRecycler, chatsAdapter,false);

        if (receivedRecycler == null) {
            receivedRecycler = (RecyclerView) root.findViewById(R.id.receivedinvitesRecycler);
            setupRecycler(root, receivedRecycler, receivedAdapter, true);
        }
        else
            setupRecycler(root, receivedRecycler, receivedAdapter, false);

        if (sentRecycler == null) {
            sentRecycler = (RecyclerView) root.findViewById(R.id.sentinvitesRecycler);
            setupRecycler(root, sentRecycler, sentAdapter, true);
        }
        else
            setupRecycler(root, sentRecycler, sentAdapter, false);



        Typeface plain = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.activity_main_font_text));
        // The integer division happens first. For a 1080 px screen, 1080 / 3 = 360, and 360 * 0.7
        // gives 252 px. For a 1000 px screen, 333 * 0.7 = 233.1, which truncates to 233. The
        // literal 0.7 is used, not tabWidthRatio.
        int tabWidth = (int)( (UtilityClass.getScreenWidth(getContext()) / 3) * 0.7);
        // One size is computed for a single reference string and applied to all three headings, so
        // the tabs share a text size.
        long maxSize = UtilityClass.fitTextSizeWithPaint(getString(R.string.activity_games_name_text), tabWidth, 100, plain);

        TextView[] tabsToUpdate = new TextView[]{tv_TabChats, tv_TabReceivedInvitations, tv_TabSendInvitation};

        UtilityClass.applyFontToTextViews(tabsToUpdate, plain, maxSize);

        // Measuring with 0,0 uses an unspecified spec for both dimensions, which gives the
        // heading's natural height after the font above is applied.
        tv_TabChats.measure(0,0);

        // For example, a 40 px heading gives a 50 px counter. Each counter is then sized 50 by 50
        // with a left margin of (int) 12.5 = 12.
        int tabCounterHeight = (int)(tv_TabChats.getMeasuredHeight() * 1.25);

        // Loads the same font resource as plain a second time.
        Typeface clubCard = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.activity_main_font_text));

        double counterTitleSizeModifer = 1.05;


        TextView[] tabCounters = new TextView[]{tvActivityCounter_TabChats, tvActivityCounter_TabInvitations, tvActivityCounter_TabYourInvites};


        for (TextView counter : tabCounters)
        {

            UtilityClass.setLayoutSize(counter, tabCounterHeight, tabCounterHeight);

            UtilityClass.setMargins(counter, (int)(0.25*tabCounterHeight), 0 , 0 , 0);

            // Counter text is 5% larger than the headings; a maxSize of 20 gives 21.
            UtilityClass.applyFontToTextView(counter, clubCard, (int) ( (double)maxSize * counterTitleSizeModifer  ));

            counter.setTextColor(Color.WHITE);

        }




    }

    /**
     * A new one on every call: an animator tells the end of its animations to the last recycler it
     * was set on, so each recycler owns its own. All three durations come from the same
     * animation_duration resource.
     */
    private SlideInLeftAnimator createItemAnimator() {
        // Also overwrites the itemAnimator field, so the field always refers to the animator
        // created last.
        itemAnimator = new SlideInLeftAnimator(new DecelerateInterpolator());
        itemAnimator.setAddDuration(getResources().getInteger(R.integer.animation_duration));
        itemAnimator.setMoveDuration(getResources().getInteger(R.integer.animation_duration));
        itemAnimator.setRemoveDuration(getResources().getInteger(R.integer.animation_duration));
        return itemAnimator;
    }


    /**
     * Screen transitions and UI logic
     */

    public void openDetailedProfile(DetailedProfileWorkflow opener, long userID) {

        // Set before the activity starts; onCreateView clears it again.
        this.openingDetail = true;

        UtilityClass.trackUserAction(getContext(), Constant.OPEN_PROFILE_ACTION);

        Intent i = new Intent(getActivity(), DetailedProfileActivity.class);

        // The workflow step is sent as its int form. The request code 0 sends the result back to
        // onActivityResult.
        i.putExtra("workflowStep", opener.getDetailedProfileWorkflowInt());

        i.putExtra("matchlist_userID",userID);

        startActivityForResult(i, 0);
        // Applied right after startActivityForResult, so the transition belongs to the profile
        // screen that was just opened.
        getActivity().overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Runs for every result, including results without data, so the rows redraw after
        // returning from the profile.
        if (chatsAdapter != null)
            chatsAdapter.notifyDataSetChanged();

        if (data != null) {

            if (data.hasExtra("unmatchedUser")) {

                // The removal runs after the animation duration plus 200 ms. A duration of 300
                // would delay it 500 ms. The Runnable reads chatsAdapter when it runs, not when it
                // is posted.
                Runnable deleteRunnable = new Runnable() {

                    public void run() {
                        int position = data.getIntExtra("unmatchedUser", 0);

                        chatsAdapter.removeUser(position);
                    }
                };
                // A Handler created this way posts to the looper of the calling thread.
                Handler handler = new Handler();
                handler.postDelayed(deleteRunnable, 200 + getResources().getInteger(R.integer.animation_duration));


            } else if (data.hasExtra("userChangedBudget")) {
                // This path acts at once, with no delay.
                int position = data.getIntExtra("userChangedBudget", 0);

                chatsAdapter.updateUnlockCost(position);
            }
        }
    }

    /**
     * Works like the unmatchedUser path in onActivityResult, but removes by user ID and position
     * together. Nothing is removed when the ID extra is missing or not positive, because its
     * default is 0.
     */
    public void processResult(final Intent data)
    {
        Runnable deleteRunnable = new Runnable() {

            public void run() {

                int position = data.getIntExtra("unmatchedUser", 0);

                long userID = data.getLongExtra("unmatchedUserID", 0);

                if (userID > 0)
                    chatsAdapter.removeUserAt(userID, position);
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(deleteRunnable, 200 + getResources().getInteger(R.integer.animation_duration));
    }

    public void showNoChats(){
        setEmptyText(tvNoChat, getString(R.string.no_user_found), getString(R.string.internet_required_message));
        flNoChat.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the recycler keeps its place in the layout.
        chatsRecycler.setVisibility(View.INVISIBLE);
    }

    /**
     * usesInternet picks which of the two first strings is passed; the second string is the same
     * in both branches. setEmptyText then chooses between the two based on the current online
     * state.
     */
    public void showNoInvitations(boolean received, boolean usesInternet)
    {
        if (received)
        {
            if (usesInternet)
                setEmptyText(tvNoReceivedInvitation, getString(R.string.no_user_invited_me), getString(2131558821));
            else
                setEmptyText(tvNoReceivedInvitation, getString(2131558819), getString(2131558821));

            flNoReceivedInvitation.setVisibility(View.VISIBLE);
            receivedRecycler.setVisibility(View.INVISIBLE);

        }
        else {
            if (usesInternet)
                setEmptyText(tvNoSendInvitation, getString(R.string.no_user_invited_send_invitation), getString(2131558821));
            else
                setEmptyText(tvNoSendInvitation, getString(2131558819), getString(2131558821));

            flNoSendInvitation.setVisibility(View.VISIBLE);
            sentRecycler.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When the adapter exists, the model comes from refreshMatches. Without an adapter, the stored
     * list is scanned only when matchNotify is true, and the last entry with that user ID wins.
     * Returns null when nothing matches or no list is stored.
     */
    public MatchedUserModel findMatch(boolean matchNotify, long notifyUser)
    {
        MatchedUserModel matchedUserModel =  null;

        if (chatsAdapter != null) {


            if (UserProfileManager.getInstance().getMatchedUsers() != null) {

                List<MatchedUserModel> chatsList = UserProfileManager.getInstance().getMatchedUsers().getMatchedUserList();

                if (chatsList.size() > 0) {

                    matchedUserModel = chatsAdapter.refreshMatches(chatsList, matchNotify, notifyUser);

                    flNoChat.setVisibility(View.INVISIBLE);
                    chatsRecycler.setVisibility(View.VISIBLE);

                    // Caps the pool for view type 0 at 20 fewer than the row count, floored at 0.
                    // For example, 25 rows allow 5 recycled views and 12 rows allow 0.
                    chatsRecycler.getRecycledViewPool().setMaxRecycledViews(0, Math.max(0, chatsList.size() - 20));
                }
                else
                    showNoChats();
            }

        }
        else if (matchNotify)
        {
            if (UserProfileManager.getInstance().getMatchedUsers() != null) {

                List<MatchedUserModel> chatsList = UserProfileManager.getInstance().getMatchedUsers().getMatchedUserList();

                if (chatsList != null)
                {
                    for (MatchedUserModel mum : chatsList)
                    {
                        if (mum.getUserId() == notifyUser)
                            matchedUserModel = mum;
                    }
                }


            }

        }

        // Runs on every path, so the chats loader is hidden even when no adapter exists.
        // refreshView does nothing while any adapter is null.
        hideChatsLoading();
        refreshView();



        return matchedUserModel;
    }


    public void refreshIfStale(boolean showLoader, boolean forceFetch)
    {

        Date currentDate = new Date();
        // For example, a refresh 75 s ago gives 75000 ms, which is more than 60000, so a fetch
        // starts. After 30 s, nothing happens unless forceFetch is true.
        long diff = currentDate.getTime() - this.lastRefreshDate.getTime();

        if (diff > (refreshIntervalSeconds*1000) || forceFetch)
        {
            // Reset before fetching, so calls that follow within the interval return without
            // fetching again.
            this.lastRefreshDate = new Date();

            // With showLoader, all three loaders are shown. Otherwise any visible loaders are
            // hidden before the fetch.
            if (showLoader)
            {
                flChatsLoadingView.setVisibility(View.VISIBLE);
                gifChatsImageView.setImageResource(R.drawable.loading);

                flReceivedInvitationLoadingView.setVisibility(View.VISIBLE);
                flSendInvitationLoadingView.setVisibility(View.VISIBLE);

                gifReceivedInvitationImageView.setImageResource(R.drawable.loading);
                gifSendInvitationImageView.setImageResource(R.drawable.loading);
            }
            else
            {
                hideChatsLoading();
                hideInvitationsLoading();
            }

            // Now fetch chats, and invitation list

            new BackendCalls().getMatchUserList(getActivity(), false, false, "");
            new BackendCalls().fetchInvitedUsers(getActivity(), true, false);

        }
    }

    /**
     * Fetches the lists again once they are older than refreshIntervalSeconds. Does nothing before
     * the view was first created.
     */
    public void refreshData()
    {
        if (lastRefreshDate != null)
            refreshIfStale(false, false);
    }

    /**
     * Re-applies the selected tab, which updates the counters. Does nothing while the adapters do
     * not exist.
     */
    public void refreshView()
    {
        if (chatsAdapter != null && receivedAdapter != null && sentAdapter != null)
            selectTab(selectedTab);
    }

    public void updateUserState (boolean showImage, long userID)
    {
        // These flags tell refreshReceiver, on its next broadcast, to look for an invitation from
        // userID and maybe show a notification for it.
        this.notifyWithImage = showImage;
        this.notifyPending = true;
        this.notifyUserId = userID;

        new BackendCalls().fetchInvitedUsers(getActivity(), true, false);

    }


    public void refreshInvitationLists(boolean onscreen)
    {
        // Does nothing until both invitation adapters exist. Nearby invites fill the received tab
        // and invitesForUser fills the sent tab.
        if (sentAdapter != null && receivedAdapter != null) {

            InvitedUserList receivedList = UserProfileManager.getInstance().getNearbyInvites();
            InvitedUserList sentList = UserProfileManager.getInstance().getInvitesForUser();


            if (sentList != null) {

                // The adapter is updated, and the loader hidden, only for a non-empty list. An
                // empty list leaves the adapter's old rows in place while
                // updateInvitationEmptyState shows the empty panel.
                if (sentList.getMatchedUserList().size() > 0) {
                    sentAdapter.setInvitations(sentList, false);
                    hideInvitationsLoading();
                }

                updateInvitationEmptyState(sentList, false, onscreen);

            } else {

                updateInvitationEmptyState(null, false, onscreen);

            }

            if (receivedList != null)
            {
                if (receivedList.getMatchedUserList().size() > 0) {
                    receivedAdapter.setInvitations(receivedList, true);
                    hideInvitationsLoading();
                }

                updateInvitationEmptyState(receivedList, true, onscreen);

            }
            else
            {
                updateInvitationEmptyState(null, true, onscreen);
            }
        }
    }

    /**
     * Clears the chats adapter's actionConsumed flag when the adapter exists.
     */
    public void resetActionConsumed(){
        if (chatsAdapter != null)
            chatsAdapter.actionConsumed = false;
    }





    /**
     * Re-sends the stored matches to the adapter without touching the empty panel, the loaders or
     * the tabs, unlike findMatch.
     */
    public void refresh()
    {
        if (chatsAdapter != null) {

            if (UserProfileManager.getInstance().getMatchedUsers() != null) {

                List<MatchedUserModel> chatsList = UserProfileManager.getInstance().getMatchedUsers().getMatchedUserList();
                chatsAdapter.refreshMatches(chatsList, false, 0);
            }
        }
    }

    /**
     * Returns false when there is no adapter or when its chatUserId equals NO_POSITION.
     */
    public boolean containsUser(long userID){

        if (chatsAdapter == null)
            return false;

        if (chatsAdapter.chatUserId == AllChatsAdapter.NO_POSITION)
            return false;

        return (chatsAdapter.chatUserId == userID);

    }


    /**
     * A new animator is set first so the removal animates. The index is read before the model
     * leaves the list, so notifyItemRemoved gets the row's position. If the model is absent, the
     * index is -1 and the list stays unchanged.
     */
    public void removeMatchedUser(MatchedUserModel userToRemove)
    {
        chatsRecycler.setItemAnimator(createItemAnimator());

        MatchedUserList matchedUserList = UserProfileManager.getInstance().getMatchedUsers();
        int index = matchedUserList.getMatchedUserList().indexOf(userToRemove);
        chatsAdapter.notifyItemRemoved(index);
        matchedUserList.getMatchedUserList().remove(userToRemove);

        // Saves the shortened list and then deletes that user's stored files.
        UserProfileManager.getInstance().save();

        InternalStorageOperations.getInstance().deleteUserFiles(userToRemove.getUserId());
    }

    /**
     * After the row is removed, an empty list switches that tab to its empty panel, using the
     * internet wording.
     */
    public void removeInvitation(InvitedUserList.InvitedUserModel userToRemove, boolean received)
    {
        if (received)
        {
            removeInvitationRow(userToRemove, receivedRecycler, receivedAdapter, UserProfileManager.getInstance().getNearbyInvites());

            if (UserProfileManager.getInstance().getNearbyInvites().getMatchedUserList().size() == 0) {
                showNoInvitations(true, true);
            }
        }
        else
        {
            removeInvitationRow(userToRemove, sentRecycler, sentAdapter, UserProfileManager.getInstance().getInvitesForUser());
            if (UserProfileManager.getInstance().getInvitesForUser().getMatchedUserList().size() == 0)
                showNoInvitations(false, true);
        }
    }

    /**
     * Uses the same order as removeMatchedUser: find the index, notify the adapter, then remove from the
     * backing list.
     */
    public void removeInvitationRow(InvitedUserList.InvitedUserModel userToRemove, RecyclerView targetRecycler, InvitationAdapter targetAdapter, InvitedUserList targetList)
    {
        targetRecycler.setItemAnimator(createItemAnimator());
        int index = targetList.getMatchedUserList().indexOf(userToRemove);
        targetAdapter.notifyItemRemoved(index);
        targetList.getMatchedUserList().remove(userToRemove);
    }




    /**
     * A Picasso target that turns the downloaded photo into a system notification with the stored
     * message. If the image fails to load, no notification is shown.
     */
    public class NotificationAfterInvitationListRefresh implements Target {

        private String message;

        public NotificationAfterInvitationListRefresh(String message)
        {
            this.message = message;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            UtilityClass.showNotification(getActivity(), this.message, bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }


    /**
     * Does nothing unless the fragment is added, because it needs getActivity() and resources.
     * Online state picks noUsers; otherwise lowConnection is used.
     */
    public void setEmptyText(TextView tv, String noUsers, String lowConnection) {

        if (isAdded()) {

            if (UserProfileManager.getInstance().isOnline())
                tv.setText(noUsers);
            else
                tv.setText(lowConnection);

            tv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(fontRes)));

            labelSet = true;
        }
    }


    /**
     * Each of the next four handlers forwards to one adapter action: swipe cancels a sent
     * invitation, chat rejects a received one, date accepts a received one, and profile cancels a
     * sent one with a pending match.
     */
    public void handleSwipeResult(){
        sentAdapter.cancelInvitation();
    }

    public void handleChatResult(){
        receivedAdapter.rejectInvitation();
    }

    public void handleDateResult(){
        receivedAdapter.acceptInvitation();
    }

    public void handleProfileResult(){
        sentAdapter.cancelInvitationWithPendingMatch();
    }


    /**
     * Returns invList unchanged, so the receiver can pass the result straight into setInvitations
     * in one expression. A null or empty list shows the empty panel. A non-empty list shows the
     * recycler and caps its pool at 20 fewer than the row count.
     */
    public InvitedUserList updateInvitationEmptyState(InvitedUserList invList, boolean received, boolean onScreen)
    {
        if (invList != null)
        {
            if (invList.getMatchedUserList().size() > 0)
            {
                if (received)
                {
                    flNoReceivedInvitation.setVisibility(View.INVISIBLE);
                    receivedRecycler.setVisibility(View.VISIBLE);

                    receivedRecycler.getRecycledViewPool().setMaxRecycledViews(0, Math.max(0, invList.getMatchedUserList().size() - 20));

                }
                else
                {
                    flNoSendInvitation.setVisibility(View.INVISIBLE);
                    sentRecycler.setVisibility(View.VISIBLE);

                    sentRecycler.getRecycledViewPool().setMaxRecycledViews(0, Math.max(0, invList.getMatchedUserList().size() - 20));


                }

            }
            else {
                showNoInvitations(received, onScreen);
            }
        }
        else {
            showNoInvitations(received, onScreen);
        }


        return invList;

    }


    public void hideChatsLoading()
    {
        hideLoader(flChatsLoadingView, gifChatsImageView);
    }

    public void hideInvitationsLoading()
    {
        hideLoader(flReceivedInvitationLoadingView, gifReceivedInvitationImageView);
        hideLoader(flSendInvitationLoadingView, gifSendInvitationImageView);
    }


    /**
     * Acts only while the layout is visible, so repeated calls cost nothing. It hides the loader,
     * releases the GIF's bitmap, clears the image and requests a collection. A null layout is
     * skipped.
     */
    public void hideLoader(FrameLayout targetLayout, GifImageView gifViewToClear)
    {
        if (targetLayout != null) {
            if (targetLayout.getVisibility() == View.VISIBLE) {
                targetLayout.setVisibility(View.GONE);
                UtilityClass.recycleImageBitmap(gifViewToClear);
                gifViewToClear.setImageResource(0);
                System.gc();
            }
        }
    }


    /**
     * Does nothing for premium users. For others, it refreshes both invitation tabs, saves the
     * profile and re-applies the selected tab, then handles any notification requested by
     * updateUserState. Any exception is printed and stops the remaining steps.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {



            try {


                if (!UserProfileManager.getInstance().isPremium) {

                    hideInvitationsLoading();

                    // Without an adapter, only the empty panel is shown.
                    if (receivedAdapter != null)
                        receivedAdapter.setInvitations(updateInvitationEmptyState(UserProfileManager.getInstance().getNearbyInvites(),true,true),true);
                    else
                        updateInvitationEmptyState(null, true, true);

                    if (sentAdapter != null)
                        sentAdapter.setInvitations(updateInvitationEmptyState(UserProfileManager.getInstance().getInvitesForUser(),false,true),false);
                    else
                        updateInvitationEmptyState(null, false, true);

                    UserProfileManager.getInstance().save();

                    selectTab(selectedTab);

                    if (notifyPending) {

                        InvitedUserList.InvitedUserModel targetModel = null;

                        if (UserProfileManager.getInstance().getNearbyInvites() != null)
                        {
                            List<InvitedUserList.InvitedUserModel> lmu = UserProfileManager.getInstance().getNearbyInvites().getMatchedUserList();
                            if (lmu != null)
                            {
                                // The loop has no break, so the last invitation from notifyUserId
                                // wins.
                                for (InvitedUserList.InvitedUserModel imum : lmu)
                                {
                                    if (imum.getRequesterId() == notifyUserId)
                                        targetModel = imum;
                                }
                            }
                        }


                        if (targetModel != null)
                        {
                            // Both bounds are inclusive. With a minimum of 18 and a maximum of 30,
                            // an age of 30 gets a notification and 31 does not.
                            if (targetModel.getAge() >= UserProfileManager.getInstance().getMinAges() && targetModel.getAge() <= UserProfileManager.getInstance().getMaxAges())
                            {
                                String message = String.format(getString(R.string.received_invite), targetModel.getFirstName());


                                Mint.logExceptionMessage("onInvitationNotificationReceived", "ALLGOOD", new Exception());

                                // In the foreground, the message is shown inside the app. In the
                                // background, a notification appears only when notifyWithImage is
                                // set and a photo URL exists, and it arrives once Picasso delivers
                                // the bitmap. Otherwise nothing is shown.
                                if (MyLifecycleHandler.inForeground)
                                    UtilityClass.showMessageAndGetDuration(getContext(), message);
                                else
                                {
                                    if (notifyWithImage)
                                    {

                                        if (targetModel.getPhoto() != null && targetModel.getPhoto().length() > 0)
                                        {
                                            pendingNotification = new NotificationAfterInvitationListRefresh(message);

                                            Picasso.with(getActivity()).load(targetModel.getPhoto()).into(pendingNotification);
                                        }
                                    }

                                }
                            }
                        }


                        // Cleared whether or not a notification was shown, so each updateUserState
                        // request is handled at most once.
                        notifyPending = false;
                        notifyWithImage = false;
                    }
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };



    private void setupRecycler(View root, RecyclerView target, RecyclerView.Adapter targetAdapter, boolean firstTime) {

        // Layout manager, fixed size, over-scroll and divider are set only the first time. Calling
        // addItemDecoration again would stack a second divider. The adapter and a fresh animator
        // are attached on every call.
        if (firstTime) {
            target.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
            target.setHasFixedSize(true);
            target.setOverScrollMode(View.OVER_SCROLL_NEVER);


            target.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_black));
        }

        target.setAdapter(targetAdapter);
        target.setItemAnimator(createItemAnimator());

    }


    @OnClick(R.id.ll_TabMatchTitleTvContainer)
    public void showMatchs()
    {
        selectTab(0);
    }

    /**
     * Shows the chats tab scrolled to the given match. A match not in the list leaves the scroll
     * position alone.
     */
    public void showMatch(MatchedUserModel match)
    {
        showMatchs();
        // A match not in the list gives -1 from indexOf.
        int index = UserProfileManager.getInstance().getMatchedUsers().getMatchedUserList().indexOf(match);
        if (index >= 0)
            chatsRecycler.scrollToPosition(index);
    }

    public void unmatchChat(MatchedUserModel chatToRemove)
    {
        // Switches to the chats tab before the adapter removes the match.
        showMatchs();
        chatsAdapter.removeMatch(chatToRemove);
    }


    @OnClick(R.id.ll_TabInvitationTitleTvContainer)
    public void showInvitations()
    {
        selectTab(1);
    }

    @OnClick(R.id.ll_TabYourInvitesTitleTvContainer)
    public void showInvites()
    {
        selectTab(2);
    }





    /**
     * Sets the chat counter from the unread count and the invitations counter from the pending
     * count, each shown only when above zero. The sent tab's counter text is set to "0" without
     * changing its visibility. Ends by saving the profile.
     */
    public void updateCounters()
    {
        int activeChats = chatsAdapter.getUnreadCount() ;

        int openInvitations = receivedAdapter.getPendingCount();

        if (activeChats > 0 ) {
            tvActivityCounter_TabChats.setText("" + activeChats);
            tvActivityCounter_TabChats.setVisibility(View.VISIBLE);
        }
        else
            tvActivityCounter_TabChats.setVisibility(View.GONE);

        if (openInvitations > 0 ) {
            tvActivityCounter_TabInvitations.setText("" + openInvitations);
            tvActivityCounter_TabInvitations.setVisibility(View.VISIBLE);
        }
        else
            tvActivityCounter_TabInvitations.setVisibility(View.GONE);

        tvActivityCounter_TabYourInvites.setText("0");

        UserProfileManager.getInstance().save();
    }

    /**
     * Every tab is first styled inactive, then only the chosen one is made active. A position
     * outside 0 to 2 leaves all sections GONE. It reads all three adapters, so they must exist;
     * refreshView checks this first.
     */
    public void selectTab(int position)
    {
        this.selectedTab = position;


        int activeChats;
        int openInvitationCount;
        int openSentCount;

        activeChats = chatsAdapter.getUnreadCount();
        openInvitationCount = receivedAdapter.getPendingCount();
        openSentCount = sentAdapter.getPendingCount();

        styleTabInactive(tv_TabChats, tabChats, selectedView_TabChats, ll_TabMatchTitleTvContainer, tvActivityCounter_TabChats, activeChats);
        styleTabInactive(tv_TabReceivedInvitations, tabReceivedInvitations, selectedView_TabReceivedInvitations, ll_TabInvitationTitleTvContainer, tvActivityCounter_TabInvitations, openInvitationCount);
        styleTabInactive(tv_TabSendInvitation, tabSendInvitations, selectedView_TabSendInvitations, ll_TabYourInvitesTitleTvContainer, tvActivityCounter_TabYourInvites, openSentCount);



        if (position == 0) {


            styleTabActive(tv_TabChats, tabChats, selectedView_TabChats, ll_TabMatchTitleTvContainer, tvActivityCounter_TabChats, activeChats);
        }
        else if (position == 1) {
            styleTabActive(tv_TabReceivedInvitations, tabReceivedInvitations, selectedView_TabReceivedInvitations, ll_TabInvitationTitleTvContainer, tvActivityCounter_TabInvitations, openInvitationCount);
        }
        else if (position == 2) {
            styleTabActive(tv_TabSendInvitation, tabSendInvitations, selectedView_TabSendInvitations, ll_TabYourInvitesTitleTvContainer, tvActivityCounter_TabYourInvites, openSentCount);


        }

    }

    public void styleTabInactive(TextView tabHeading, FrameLayout sectionContainer, View selectedViewTab, LinearLayout tabContainer, TextView counter, int count)
    {
        // Passing 0 to setBackgroundResource removes the background. The colour call that follows
        // leaves the container fully transparent.
        sectionContainer.setVisibility(View.GONE);
        selectedViewTab.setBackgroundColor(0x00000000);
        tabContainer.setBackgroundResource(0x00000000);

        tabContainer.setBackgroundColor(0x00000000);


        if (count > 0) {

            counter.setBackgroundResource(UtilityClass.getUserTypeBackgroundDrawable(UserProfileManager.getInstance().getUserType()));



            counter.setTextColor(Color.WHITE);

            counter.setText("" + count);
            counter.setVisibility(View.VISIBLE);
        }
        else
        {
            counter.setVisibility(View.GONE);
        }

        tabHeading.setTextColor(ContextCompat.getColor(getContext(), R.color.unselected_chats_tab));
    }

    /**
     * With a count above zero, this changes the counter's style but does not set it VISIBLE. It
     * relies on the inactive pass in selectTab having just done that for the same count.
     */
    public void styleTabActive(TextView tabHeading, FrameLayout sectionContainer, View selectedViewTab, LinearLayout tabContainer, TextView counter, int count)
    {
        sectionContainer.setVisibility(View.VISIBLE);

        selectedViewTab.setBackgroundColor(0xFFFFFFFF);
        tabContainer.setBackgroundResource(UtilityClass.getUserTypeCardDrawable(UserProfileManager.getInstance().getUserType()));


        if (count > 0) {

            counter.setBackgroundResource(R.drawable.match_list_activity_counter);

            counter.setTextColor(UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()));
            counter.setText("" + count);
        }
        else
        {
            counter.setVisibility(View.GONE);
        }

        tabHeading.setTextColor(0xFFFFFFFF);

    }


    /**
     * An IllegalArgumentException from unregistering is printed, not thrown, so the adapters and
     * recyclers are still released. Afterwards selectTab and updateCounters need a new
     * onCreateView before they can be used.
     */
    public void releaseResources(){

        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        }catch (IllegalArgumentException exc){
            exc.printStackTrace();
        }





        if (chatsAdapter != null)
            chatsAdapter.release();

        if (receivedAdapter != null)
            receivedAdapter.release();

        if (sentAdapter != null)
            sentAdapter.release();



        chatsAdapter = null;
        receivedAdapter = null;
        sentAdapter = null;

        if (chatsRecycler != null)
            detachRecycler(chatsRecycler);

        if (receivedRecycler != null)
            detachRecycler(receivedRecycler);

        if (sentRecycler != null)
            detachRecycler(sentRecycler);


        chatsRecycler = null;
        receivedRecycler = null;
        sentRecycler = null;

        itemAnimator = null;
        System.gc();

    }

    /**
     * Removing the adapter and animator leaves the recycler holding neither.
     */
    public void detachRecycler(RecyclerView recyclerView){
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.setItemAnimator(null);
        }
    }




}
