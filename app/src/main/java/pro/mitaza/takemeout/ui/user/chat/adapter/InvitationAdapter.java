/*
 * Shows a list of sent or received invitations as cards in a RecyclerView and carries out the
 * actions on them. setInvitations supplies the list and whether it is the received side. Each
 * InvitationViewHolder sizes its views once from a measured text height, then bind fills in the
 * name, message, avatar and place image, with Picasso targets held in imageTargets and Yelp
 * lookups matched back by position. Card, avatar and action clicks store the chosen invitation in
 * adapter fields, register a local broadcast receiver that unregisters itself on receipt, and then
 * fire a BackendCalls request. The receiver then refreshes the fragment's lists after a delay and,
 * on an accepted match, stores the new matched user; release drops the profile receiver and
 * pending image targets.
 */
package pro.mitaza.takemeout.ui.user.chat.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.InvitedUserList;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPBusiness;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.user_profile_manager.YelpAPIManager;
import pro.mitaza.takemeout.common.utils.enumerations.ChatOpen;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.InviteWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.BaseActivity;
import pro.mitaza.takemeout.ui.popups.SendInviteDialog;
import pro.mitaza.takemeout.ui.popups.place_information_dialog.PlaceInformationDialog;
import pro.mitaza.takemeout.ui.user.chat.activity.MatchListFragment;
import pro.mitaza.takemeout.ui.user.detailedProfileView.DetailedProfileActivity;

/**
 * Adapter to display a list of invitations
 */
public class InvitationAdapter extends RecyclerView.Adapter {
    /**
     * Held strongly for resources, strings and Picasso, unlike the activity, fragment and fragment
     * manager below.
     */
    private Context context;
    /**
     * Weak references keep the adapter from holding these objects alive, but the code calls get()
     * on them directly, so they must still exist whenever a click or broadcast arrives.
     */
    private WeakReference<MatchListFragment> fragmentRef;
    private WeakReference<FragmentManager> fragmentManagerRef;
    private WeakReference<Activity> activityRef;
    /**
     * Shared by every holder: registerProfileReceiver replaces it on each avatar click, and
     * release unregisters it.
     */
    private BroadcastReceiver profileReceiver;

    /**
     * Handles the response to both a reject and a cancel of a sent invitation; it is registered
     * again before each such request under "/reject_invitation" or "/cancel_invitation_sent".
     */
    private BroadcastReceiver rejectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first makes each registration handle exactly one response; the catch
            // covers a receiver that is already unregistered.
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            // Passing false makes the delayed refresh also show the rejected or cancelled message
            // for selectedInvitedUser.
            refreshAfterDelay(false);
            // Only cancelInvitationWithPendingMatch sets awaitingMatch; once that cancel
            // completes, the fragment shows the matched user whose id is the cancelled
            // invitation's invitee, and the flag is cleared so later cancels do not repeat it.
            if (awaitingMatch) {
                fragmentRef.get().showMatch(UserProfileManager.getInstance().getMatchedUsers().findUser(selectedInvitedUser.getInviteeId()));
                awaitingMatch = false;
            }
        }
    };

    /**
     * Handles the response to an accept request, registered under "/accept_invitation" by
     * acceptInvitation or the reply dialog.
     */
    private BroadcastReceiver acceptReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            // Passing true removes the invitation and reloads the lists without showing a message.
            refreshAfterDelay(true);
            // Missing extras fall back to defaults: no "ThisIsAMatch" means 0 and no match
            // handling, and no "chatisopenstatus" selects index 0, the first ChatOpen constant.
            int matchFlag = intent.getIntExtra("ThisIsAMatch", 0);
            long dateLno = intent.getLongExtra("ThisIsTheDateLno", 0);
            ChatOpen chatOpen = ChatOpen.values()[intent.getIntExtra("chatisopenstatus", 0)];

            // If there's a match, create chat and add to match list
            if (matchFlag == 1) {
                // Accept happens only on the received side, so the user is built with received set
                // to true, and its row number comes from "ThisIsTheDateLno".
                User newUser = User.fromInvitedUser(selectedInvitedUser, true);
                newUser.setRowNumber(dateLno);
                // addMatchedUser returns the stored model, which is then filled with the
                // invitation message as its last chat, the chat flag and both user types before
                // the fragment shows it.
                MatchedUserModel model = UserProfileManager.getInstance().addMatchedUser(newUser);
                model.setLastChat(selectedInvitedUser.getMessage());
                model.setChatFlag(chatOpen.getChatOpenInt());
                model.setInvitedUserType(selectedInvitedUser.getRequesterType());
                model.setDateUserType(selectedInvitedUser.getInviteeType());
                fragmentRef.get().showMatch(model);

                // Any failure refreshing the BaseActivity match list, such as the activity being
                // another type, is printed and ignored so the caching below still runs.
                try {
                    ((BaseActivity)activityRef.get()).matchListFragment.refresh();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // selectedImageView is the avatar of the chosen card, set by the avatar click or
                // the accept callback; its bitmap is cached under the match's photo value.
                if (selectedImageView != null) {
                    Bitmap mBitmap = ((BitmapDrawable) selectedImageView.getDrawable()).getBitmap();
                    InternalStorageOperations.getInstance().cacheBitmap(model.getPhoto(), mBitmap);
                }
                // Saving the full profile lets a later avatar click load it through
                // loadFullProfile instead of waiting on the backend.
                InternalStorageOperations.getInstance().saveFullProfile(newUser);
            }
        }
    };

    /**
     * Last dialog opened by a card click; the card click checks it so a second dialog is not
     * opened while this one is showing.
     */
    private SendInviteDialog inviteDialog;
    /**
     * Null until setInvitations is called, which getItemCount reports as zero items.
     */
    private InvitedUserList invitedUserList;
    /**
     * Avatar view whose bitmap acceptReceiver caches for a new match; cleared by release.
     */
    private ImageView selectedImageView;
    /**
     * Invitation most recently touched; the public request methods and both receivers act on it,
     * so a click must have set it before cancelInvitation, rejectInvitation or acceptInvitation
     * are called.
     */
    private InvitedUserList.InvitedUserModel selectedInvitedUser;
    /**
     * True for received invitations; it decides whether requester or invitee fields are shown,
     * which backend call an action sends and which dialog workflow opens.
     */
    private boolean isReceived = false;
    /**
     * Tells rejectReceiver to open the match after a cancel completes.
     */
    private boolean awaitingMatch = false;

    public InvitationAdapter(Context ctx, Activity activity, MatchListFragment fragment, FragmentManager fragmentManager) {
        context = ctx;
        activityRef = new WeakReference<>(activity);
        fragmentRef = new WeakReference<>(fragment);
        fragmentManagerRef = new WeakReference<>(fragmentManager);
    }

    /**
     * Replaces the list and its side together and redraws every row; the side must match the list,
     * since binding and clicks read isReceived.
     */
    public void setInvitations(InvitedUserList invitedUsers, boolean received) {
        invitedUserList = invitedUsers;
        isReceived = received;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before setInvitations there is no list, so the RecyclerView draws nothing.
        if (invitedUserList == null) {
            return 0;
        }

        return invitedUserList.getMatchedUserList().size();
    }

    /**
     * Only the received side has unseen invitations, counted by UserProfileManager; the sent side
     * always reports 0.
     */
    public int getPendingCount() {
        if (isReceived) {
            return UserProfileManager.getInstance().getUnseenInviteCount();
        } else {
            return 0;
        }
    }

    /**
     * Binds the model at this position; the list must still hold at least position + 1 entries.
     */
    public void onBindViewHolder(InvitationViewHolder holder, int position) {
        holder.bind(invitedUserList.getMatchedUserList().get(position), position);
    }

    /**
     * Inflated against the parent without attaching, so the RecyclerView adds the view itself and
     * the layout params come from the parent.
     */
    public InvitationViewHolder createInvitationViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.invitation_card_item, parent, false);
        InvitationViewHolder holder = new InvitationViewHolder(itemView);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInvitationViewHolder(parent, viewType);
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates InvitationViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((InvitationViewHolder)holder, position);
    }

    /**
     * Runs the list update after a delay instead of at once, and in that order: remove the
     * selected invitation, show a message on reject or cancel, then reload the fragment's lists.
     */
    public void refreshAfterDelay(final boolean accepted) {
        Runnable runMe = new Runnable() {
            public void run() {
                // Removes the selected invitation from the fragment's list for the current side
                // before the lists are reloaded.
                if (selectedInvitedUser != null)
                    fragmentRef.get().removeInvitation(selectedInvitedUser, isReceived);

                if (!accepted) {
                    if (isReceived) {
                        UtilityClass.showMessageAndGetDuration(context, String.format(context.getString(R.string.invite_rejected_message), selectedInvitedUser.getFirstName()));
                    } else {
                        UtilityClass.showMessageAndGetDuration(context, String.format(context.getString(R.string.invite_cancelled_message), selectedInvitedUser.getFirstName()));
                    }
                }

                // Reloading runs on both the accept and the reject path.
                fragmentRef.get().refreshInvitationLists(true);
            }
        };

        // A Handler made here posts to the calling thread's looper; the receivers calling this run
        // on the main thread.
        Handler mHandler = new Handler();
        // The delay is half the time_between_calls resource in milliseconds with integer division,
        // so a value of 2001 gives 1000.
        mHandler.postDelayed(runMe, context.getResources().getInteger(R.integer.time_between_calls) / 2);
    }

    /**
     * Only the sent side can cancel; registering the receiver before the request means the
     * response cannot arrive unheard.
     */
    public void cancelInvitation() {
        awaitingMatch = false;
        if (!isReceived) {
            UtilityClass.registerLocalReceiver(activityRef.get(), rejectReceiver, "/cancel_invitation_sent");
            new BackendCalls().cancelInvitationSent(activityRef.get(), selectedInvitedUser.getInvitationNumber());
        }
    }

    /**
     * Only the received side can reject; the response reaches rejectReceiver and shows the
     * rejected message.
     */
    public void rejectInvitation() {
        awaitingMatch = false;
        if (isReceived) {
            UtilityClass.registerLocalReceiver(activityRef.get(), rejectReceiver, "/reject_invitation");
            new BackendCalls().rejectInvitation(activityRef.get(), selectedInvitedUser.getInvitationNumber());
        }
    }

    /**
     * Only the received side can accept; unlike the other requests it leaves awaitingMatch
     * unchanged.
     */
    public void acceptInvitation() {
        if (isReceived) {
            UtilityClass.registerLocalReceiver(activityRef.get(), acceptReceiver, "/accept_invitation");
            new BackendCalls().acceptInvitation(activityRef.get(), selectedInvitedUser.getInvitationNumber());
        }
    }

    /**
     * Works like cancelInvitation but leaves awaitingMatch true, so rejectReceiver opens the match
     * after the cancel; on the received side it only clears the flag.
     */
    public void cancelInvitationWithPendingMatch() {
        awaitingMatch = false;
        if (!isReceived) {
            awaitingMatch = true;
            UtilityClass.registerLocalReceiver(activityRef.get(), rejectReceiver, "/cancel_invitation_sent");
            new BackendCalls().cancelInvitationSent(activityRef.get(), selectedInvitedUser.getInvitationNumber());
        }
    }

    /**
     * One invitation card; its sizes are fixed at construction, and bind refills its content each
     * time the RecyclerView reuses it.
     */
    public class InvitationViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout actionLayout;
        protected TextView titleText;
        protected TextView scoreText;
        protected TextView statusText;
        protected ImageView iconImage;
        protected LinearLayout cardLayout;
        protected LinearLayout newBadgeLayout;
        protected FrameLayout photoFrame;
        protected ImageView gifImage;
        protected CircleImageView avatarImage;
        protected CircleImageView primaryAvatar;
        protected ImageView typeIcon;
        protected LinearLayout genderBadge;
        protected TextView nameText;
        protected TextView descriptionText;
        protected FrameLayout newMatchFrame;
        protected FrameLayout imageFrame;
        protected LinearLayout bottomLayout;
        protected FrameLayout overlayFrame;
        /**
         * Pixel height of the word "ACTIVITY" in the name font; card height and every derived size
         * scale from it.
         */
        protected int unitSize;
        /**
         * Fraction of the card height used as photoWidth, the base unit for margins.
         */
        private double heightRatio = 1d / 7d;
        /**
         * Top margin between cards, passed to setRecyclerMargins.
         */
        private int spacing = 7;
        /**
         * Share of the badge's half height that the score digit fills.
         */
        private double cornerScaleFactor = .9d;
        /**
         * Place for the bound invitation, cleared on each bind and set by loadBusinessImage or,
         * for category ids, by the card click; the card click opens no dialog while it is null.
         */
        private YELPBusiness business;
        /**
         * Set by the avatar click from the stored profile and read by refreshUser when the profile
         * response arrives.
         */
        private boolean userFound = false;
        private boolean userFlagged = false;
        /**
         * Model currently bound; listeners read it at click time, so a reused holder acts on the
         * row it now shows.
         */
        private InvitedUserList.InvitedUserModel invitedUser;

        /**
         * findViews must run before applyLayout because it measures unitSize, which applyLayout
         * sizes everything from.
         */
        public InvitationViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
            applyLayout();
            setClickListeners();
        }

        // Find views
        private void findViews(View rootView) {
            cardLayout = (LinearLayout)rootView.findViewById(R.id.layout_invitationitem);
            imageFrame = (FrameLayout)rootView.findViewById(R.id.frame_imagemain);
            primaryAvatar = (CircleImageView)rootView.findViewById(R.id.img_userprimary);
            photoFrame = (FrameLayout)rootView.findViewById(R.id.frame_image);
            gifImage = (ImageView)rootView.findViewById(R.id.img_loader);
            avatarImage = (CircleImageView)rootView.findViewById(R.id.img_invitationavatar);
            genderBadge = (LinearLayout)rootView.findViewById(R.id.layout_usertypecorner);
            typeIcon = (ImageView)rootView.findViewById(R.id.img_usertypeavatar);
            nameText = (TextView)rootView.findViewById(R.id.txt_nameage);
            descriptionText = (TextView)rootView.findViewById(R.id.txt_invitationdescription);
            newMatchFrame = (FrameLayout)rootView.findViewById(R.id.frame_cornermatch);
            overlayFrame = (FrameLayout)rootView.findViewById(R.id.frame_blueoverlay);
            titleText = (TextView)rootView.findViewById(R.id.txt_invitemessage);
            actionLayout = (LinearLayout)rootView.findViewById(R.id.layout_invitationaction);
            iconImage = (ImageView)rootView.findViewById(R.id.img_actionicon);
            statusText = (TextView)rootView.findViewById(R.id.txt_actiontext);
            scoreText = (TextView)rootView.findViewById(R.id.txt_newscore);
            newBadgeLayout = (LinearLayout)rootView.findViewById(R.id.layout_newbadge);
            bottomLayout = (LinearLayout)rootView.findViewById(R.id.layout_nameagedescription);

            // The font is loaded from the asset named in the font_name_oswald_medium string
            // resource.
            Typeface fontFace = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(R.string.font_name_oswald_medium));
            // Measured with the name text's pixel size so card size follows the font scale in use.
            unitSize = (int)UtilityClass.measureTextBlockHeight("ACTIVITY", (long)nameText.getTextSize(), fontFace);
        }

        /**
         * Card height is 7.5 text heights, for example a unitSize of 40 gives 300 pixels.
         */
        private int getCardHeight() {
            return (int)(unitSize * 7.5);
        }

        // Apply layout to views
        private void applyLayout() {
            // With a 300 pixel card: photoWidth is (int)(300/7) = 42, primarySize is (int)(300 -
            // 63) = 237, and iconSize is 75.
            int screenWidth = UtilityClass.getScreenWidth(context);
            int cardHeight = getCardHeight();
            int photoWidth = (int)(heightRatio * cardHeight);
            int primarySize = (int)(cardHeight - 1.5 * photoWidth);

            // The avatar is capped at 20% of the screen width, so on a 1080 pixel screen 237
            // becomes 216.
            if (primarySize > screenWidth * .20) {
                primarySize = (int)(screenWidth * .20);
            }

            int iconSize = (int)(cardHeight / 4);

            // Set layout sizes
            cardLayout.getLayoutParams().height = cardHeight;
            UtilityClass.setLayoutSize(iconImage, iconSize, iconSize);
            // The image frame is one and a half avatars wide, 324 pixels for a 216 pixel avatar.
            UtilityClass.setLayoutSize(imageFrame, primarySize * 6 / 4, primarySize);
            UtilityClass.setLayoutSize(primaryAvatar, primarySize, primarySize);
            UtilityClass.setLayoutSize(avatarImage, primarySize, primarySize);
            UtilityClass.setLayoutSize(typeIcon, iconSize / 2, iconSize / 2);
            UtilityClass.setLayoutSize(genderBadge, iconSize, iconSize);

            int itemSize;

            cardLayout.setBackgroundColor(Color.WHITE);

            // Set layout margins
            UtilityClass.setRecyclerMargins(itemView, 0, spacing, 0, 0);
            UtilityClass.setLinearMargins(imageFrame, photoWidth, 0, 0, 0);
            UtilityClass.setLinearMargins(iconImage, (int)(1.5 * photoWidth), 0, (int)(1.5 * photoWidth), 0);
            // Description width is the screen minus the image frame and three photoWidth margins,
            // for example 1080 - 324 - 126 = 630.
            descriptionText.getLayoutParams().width = UtilityClass.getScreenWidth(context) - primarySize * 6 / 4 - 3 * photoWidth;
            descriptionText.setMaxLines(3);

            // Fit the font size to the description width
            Typeface fontFace = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_name_oswald_medium));
            // Fits a sample string to the description width with a ceiling of 100; the result
            // scales the title by 1.1 and caps the status label size.
            itemSize = UtilityClass.fitTextSizeWithPaint("Aaaaaaaa aaaaaaaa, aa", descriptionText.getLayoutParams().width, 100, fontFace);
            nameText.setTypeface(fontFace);

            UtilityClass.setLinearMargins(bottomLayout, 0, photoWidth / 2, 0, 0);
            UtilityClass.setLinearMargins(nameText, photoWidth, 0, 0, 0);
            nameText.setPadding(0, 0, 0, 0);
            // Measuring with 0, 0 uses UNSPECIFIED in both directions, giving the name line's
            // natural height for sizing the new badge.
            nameText.measure(0, 0);
            int nameHeight = nameText.getMeasuredHeight();

            UtilityClass.setLayoutSize(newBadgeLayout, nameHeight, nameHeight);
            UtilityClass.setLinearMargins(newBadgeLayout, photoWidth, 0, photoWidth, 0);
            // The score text is fitted into half the name height.
            fitScoreText(nameHeight / 2);
            UtilityClass.applyFontToTextView(titleText, fontFace, (int)(itemSize * 1.1));
            Typeface italicFace = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_name_kievit_italic));
            descriptionText.setTypeface(italicFace);

            UtilityClass.setLinearMargins(descriptionText, photoWidth, photoWidth / 2, 0, 0);

            // The action label is chosen from isReceived when the holder is built, not on each
            // bind.
            if (isReceived)
                statusText.setText(context.getString(R.string.double_ex));
            else
                statusText.setText(context.getString(R.string.undo_ex));

            // Apply invitation action sizing
            UtilityClass.setLayoutSize(actionLayout, cardHeight, cardHeight);
            // The status label is fitted to half the card height, no larger than the description
            // size found above.
            itemSize = UtilityClass.fitTextSizeWithPaint(statusText.getText().toString(), cardHeight / 2, itemSize, fontFace);
            UtilityClass.applyFontToTextView(statusText, fontFace, itemSize);

            // The action icon shows a loading circle decoded at the icon size.
            iconImage.setImageBitmap(UtilityClass.decodeSampledResource(activityRef.get().getResources(), R.drawable.loading_circle_drawable, iconSize, iconSize));
        }

        // Configure listeners
        public void setClickListeners() {
            // User avatar click listener
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing the avatar lets acceptReceiver cache its bitmap if this invitation
                    // is later accepted as a match.
                    selectedInvitedUser = invitedUser;
                    selectedImageView = avatarImage;
                    long sourceId;
                    UserType type;

                    // Load or request user profile
                    if (isReceived) {
                        // The received side opens the requester's profile and the sent side the
                        // invitee's, with that user's type.
                        sourceId = invitedUser.getRequesterId();
                        type = invitedUser.getRequesterType();
                    } else {
                        sourceId = invitedUser.getInviteeId();
                        type = invitedUser.getInviteeType();
                    }

                    // A cached profile is merged with the invitation and shown at once, and its
                    // reported flag is remembered so refreshUser can restore it.
                    User storedUser = InternalStorageOperations.getInstance().loadFullProfile(sourceId);
                    if (storedUser != null) {
                        User newUser = User.ofInvitedUser(storedUser, invitedUser, isReceived);
                        userFlagged = storedUser.isReported();
                        userFound = true;
                        showProfile(newUser);
                    } else {
                        userFound = false;
                    }

                    // A new receiver is created for this click before it is registered; its
                    // response calls refreshUser on this holder.
                    registerProfileReceiver();
                    // Get full user data
                    UtilityClass.registerLocalReceiver(activityRef.get(), profileReceiver, "/get_profile");
                    // The profile is requested whether or not a cached copy was shown, so
                    // refreshUser can save the latest copy.
                    new BackendCalls().getProfile(activityRef.get(), null, sourceId, 0, !userFound, userFound, type);
                }
            });

            // Opens the invitation dialog for the place of this card, with reply actions on the
            // received side and cancel on the sent side.
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedInvitedUser = invitedUser;
                    User newUser = User.fromInvitedUser(invitedUser, isReceived);
                    String businessId = invitedUser.getYelpBusinessId();

                    // These category ids are not looked up through Yelp, so a YELPBusiness is
                    // built from the id; bind skips the lookup for the same ten ids.
                    if (businessId.equals(context.getString(R.string.bowling))
                        || businessId.equals(context.getString(R.string.badminton))
                        || businessId.equals(context.getString(R.string.barcrawl))
                        || businessId.equals(context.getString(R.string.gaming))
                        || businessId.equals(context.getString(R.string.golf))
                        || businessId.equals(context.getString(R.string.rockclimbing))
                        || businessId.equals(context.getString(R.string.tennis))
                        || businessId.equals(context.getString(R.string.coffeeshops))
                        || businessId.equals(context.getString(R.string.palmreading))
                            || businessId.equals(context.getString(R.string.choosedestination_myplace))) {
                        business = new YELPBusiness(businessId);
                    }

                    if (business != null) {
                        // A dialog that is already active and showing blocks a second one.
                        if (inviteDialog != null && inviteDialog.dialogActive && inviteDialog.getDialog() != null && inviteDialog.getDialog().isShowing()) {
                            return;
                        }

                        PlaceInformationDialog.SendInviteListener listener;
                        if (isReceived) {
                            // Received invitation: reply by rejecting or accepting
                            listener = new PlaceInformationDialog.SendInviteListener() {
                                @Override
                                public void onInviteSent() {
                                }

                                @Override
                                public void onInviteRejected() {
                                    awaitingMatch = false;
                                    UtilityClass.registerLocalReceiver(activityRef.get(), rejectReceiver, "/reject_invitation");
                                    new BackendCalls().rejectInvitation(activityRef.get(), invitedUser.getInvitationNumber());
                                }

                                @Override
                                public void onInviteCancelled() {
                                    UtilityClass.registerLocalReceiver(activityRef.get(), acceptReceiver, "/accept_invitation");
                                    new BackendCalls().acceptInvitation(activityRef.get(), invitedUser.getInvitationNumber());
                                    selectedImageView = avatarImage;
                                }
                            };

                            // Opening an unseen invitation marks it seen locally, updates the
                            // badge, saves the list, tells the backend and reloads the lists;
                            // later openings skip all of this.
                            if (invitedUser.getInvitationSeen() == 0) {
                                invitedUser.markInvitationSeen();
                                updateNewBadge();
                                InternalStorageOperations.getInstance().saveInvitedUserList(invitedUserList, true);
                                new BackendCalls().markInvitationSeen(activityRef.get(), invitedUser.getInvitationNumber());
                                fragmentRef.get().refreshInvitationLists(true);
                            }

                            // Opens the reply workflow with the invitation message and the type of
                            // the user built from it.
                            inviteDialog = SendInviteDialog.newInstance(business, newUser, listener, InviteWorkflow.INVITE_REPLYTOINVITE, invitedUser.getMessage(), newUser.getUserType());
                        } else {
                            // Sent invitation: only cancelling is handled
                            listener = new PlaceInformationDialog.SendInviteListener() {
                                @Override
                                public void onInviteSent() {
                                }

                                @Override
                                public void onInviteRejected() {
                                    awaitingMatch = false;
                                    UtilityClass.registerLocalReceiver(activityRef.get(), rejectReceiver, "/cancel_invitation_sent");
                                    new BackendCalls().cancelInvitationSent(activityRef.get(), invitedUser.getInvitationNumber());
                                }

                                @Override
                                public void onInviteCancelled() {
                                }
                            };

                            // Opens the sent-invitation workflow, passing the requester's type.
                            inviteDialog = SendInviteDialog.newInstance(business, newUser, listener, InviteWorkflow.INVITE_SEEINVITESENT, invitedUser.getMessage(), invitedUser.getRequesterType());
                        }

                        inviteDialog.show(fragmentManagerRef.get(), SendInviteDialog.class.getName());

                    } else {
                        // business stays null while a Yelp lookup is pending or after it failed,
                        // so the invitation cannot open yet.
                        UtilityClass.showMessageAndGetDuration(activityRef.get(), context.getString(R.string.error_loading_invitation));
                    }
                }
            });

            // Action layout click listener
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Direct reject or cancel from the card's action area, chosen by side; it
                    // clears awaitingMatch so no match opens afterwards.
                    awaitingMatch = false;
                    if (isReceived) {
                        selectedInvitedUser = invitedUser;
                        UtilityClass.registerLocalReceiver(activityRef.get(), rejectReceiver, "/reject_invitation");
                        new BackendCalls().rejectInvitation(activityRef.get(), invitedUser.getInvitationNumber());
                    } else {
                        selectedInvitedUser = invitedUser;
                        UtilityClass.registerLocalReceiver(activityRef.get(), rejectReceiver, "/cancel_invitation_sent");
                        new BackendCalls().cancelInvitationSent(activityRef.get(), invitedUser.getInvitationNumber());

                    }
                }
            });
        }

        /**
         * position is used as the load id: it tags the image views and filters Yelp results so
         * late responses for an older row are dropped.
         */
        public void bind(InvitedUserList.InvitedUserModel model, long position) {
            invitedUser = model;

            // The corner frame is shown only when the rejected flag is exactly 1.
            if (model.getInvitationRejected() == 1) {
                newMatchFrame.setVisibility(View.VISIBLE);
            } else {
                newMatchFrame.setVisibility(View.GONE);
            }

            // Set user type icons
            genderBadge.setBackgroundResource(UtilityClass.getUserTypeCornerRes(isReceived ? model.getRequesterType() : model.getInviteeType()));
            // Icons and colours throughout use the other party's type: the requester on the
            // received side, the invitee on the sent side.
            typeIcon.setImageResource(UtilityClass.getUserTypeIconDrawable(isReceived ? model.getRequesterType() : model.getInviteeType()));
            nameText.setText(UtilityClass.capitalize(model.getFirstName().toUpperCase()) + ", " + model.getAge());
            descriptionText.setText(model.getMessage());

            // The loader is half the avatar height, for example 108 pixels for a 216 pixel avatar.
            int imageSize = primaryAvatar.getLayoutParams().height / 2;
            UtilityClass.setLayoutSize(gifImage, imageSize, imageSize);
            gifImage.setAlpha(.6f);
            gifImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // Set the loading gif!
            try {
                // Any failure decoding the animated GIF falls back to a static loading circle of
                // the same size.
                gifImage.setImageDrawable(new GifDrawable(context.getResources(), R.drawable.loadgif));
            } catch (Exception ex) {
                gifImage.setImageBitmap(UtilityClass.decodeSampledResource(context.getResources(), R.drawable.loading_circle, imageSize, imageSize));
            }

            gifImage.setVisibility(View.VISIBLE);

            // Set default color and image
            primaryAvatar.setBorderColor(UtilityClass.getUserTypeDefaultColor(isReceived ? model.getRequesterType() : model.getInviteeType()));
            // A transparent colour clears the image a reused holder may still show.
            primaryAvatar.setImageDrawable(new ColorDrawable(0));
            // Adding 0.5 before truncating rounds density to whole pixels: 1.5 gives 2 and 3.0
            // gives 3.
            primaryAvatar.setBorderWidth((int)(context.getResources().getDisplayMetrics().density + 0.5f));

            // Cleared so a reused holder cannot open the dialog with the previous row's place.
            business = null;

            // Use the Yelp business already attached to the model, if any
            if (model.yelpBusiness != null) {
                // A business already attached to the model is drawn at once, without waiting for a
                // lookup.
                loadBusinessImage(model.yelpBusiness, imageSize, position);
            }

            // Callback for the Yelp business lookup
            YelpAPIManager.YelpAPIListener listener = new YelpAPIManager.YelpAPIListener() {
                // The result is used only if it was requested for this position and the holder
                // still holds the same model.
                @Override
                public void onSuccess(int listId, YELPBusiness mBusiness) {
                    if (listId == position && invitedUser == model) {
                        loadBusinessImage(mBusiness, imageSize, position);
                    }
                }

                @Override
                public void onFailure(int position) {
                    // A failed lookup replaces the animated loader with the static loading circle.
                    gifImage.setImageBitmap(UtilityClass.decodeSampledResource(context.getResources(), R.drawable.loading_circle, imageSize, imageSize));
                }
            };

            // Ids outside the ten categories are fetched from Yelp asynchronously, using the
            // position as the list id.
            if (!model.getYelpBusinessId().equals(context.getString(R.string.bowling))
                    && !model.getYelpBusinessId().equals(context.getString(R.string.badminton))
                    && !model.getYelpBusinessId().equals(context.getString(R.string.barcrawl))
                    && !model.getYelpBusinessId().equals(context.getString(R.string.gaming))
                    && !model.getYelpBusinessId().equals(context.getString(R.string.golf))
                    && !model.getYelpBusinessId().equals(context.getString(R.string.rockclimbing))
                    && !model.getYelpBusinessId().equals(context.getString(R.string.tennis))
                    && !model.getYelpBusinessId().equals(context.getString(R.string.coffeeshops))
                    && !model.getYelpBusinessId().equals(context.getString(R.string.palmreading))
                    && !model.getYelpBusinessId().equals(context.getString(R.string.choosedestination_myplace))) {
                YelpAPIManager.getInstance().fetchBusiness(model.getYelpBusinessId(), (int)position, listener);
            } else {
                // Category ids show a bundled icon with a white border, and the loader is hidden
                // because nothing is loading.
                primaryAvatar.setImageResource(UtilityClass.getCategoryIconRes(model.getYelpBusinessId(), context));
                primaryAvatar.setBorderColor(Color.WHITE);
                primaryAvatar.setBorderWidth((int)(context.getResources().getDisplayMetrics().density + 0.5f));
                resetImage(gifImage);
            }

            // Populate user icon
            Drawable defaultPicture = UtilityClass.createPlaceholderDrawable(context,
                    isReceived ? model.getRequesterType() : model.getInviteeType(), model.getSex(),
                    primaryAvatar.getLayoutParams().height, primaryAvatar.getLayoutParams().height);
            // The placeholder, built from the other party's type and sex at avatar size, stays
            // until a photo loads.
            avatarImage.setImageDrawable(defaultPicture);

            // An empty photo value keeps the placeholder and starts no load.
            if (model.getPhoto().length() > 0) {
                avatarImage.setBorderColor(UtilityClass.getUserTypeDefaultColor(isReceived ? model.getRequesterType() : model.getInviteeType()));
                PlaceToGoOutImageViewTarget mTarget = new PlaceToGoOutImageViewTarget(avatarImage, null, position);
                // The tag lets the target check that the view still shows this position when the
                // bitmap arrives.
                avatarImage.setTag(position);
                // Picasso holds targets only weakly, so this list keeps each target reachable
                // until its bitmap is delivered.
                imageTargets.add(mTarget);
                Picasso.with(context).load(model.getPhoto()).into(mTarget);
            }

            // The badge background follows the requester's type on both sides.
            newBadgeLayout.setBackgroundResource(UtilityClass.getUserTypeBackgroundDrawable(invitedUser.getRequesterType()));
            updateNewBadge();

            if (isReceived) {
                // The received side colours the action by the requester's type; the sent side uses
                // the current user's own type.
                actionLayout.setBackgroundResource(UtilityClass.getUserTypeAvatarRes(invitedUser.getRequesterType()));
            } else {
                actionLayout.setBackgroundResource(UtilityClass.getUserTypeAvatarRes(UserProfileManager.getInstance().getUserType()));
            }
        }

        /**
         * Also runs updateNewBadge, which at construction has no model yet and so hides the badge.
         */
        private void fitScoreText(int buttonHeight) {
            updateNewBadge();
            Typeface fontFace = Typeface.createFromAsset(activityRef.get().getAssets(), activityRef.get().getString(R.string.font_name_oswald_medium));

            // Fits the digit "8" to 90% of the given height, for example 27 pixels for a height of
            // 30.
            int itemSize = UtilityClass.fitTextSizeToHeight("8", (int)(buttonHeight * cornerScaleFactor), 100, fontFace);
            UtilityClass.applyFontToTextView(scoreText, fontFace, itemSize);
        }

        /**
         * An unseen invitation on the received side gets a light blue card and a visible badge;
         * any other gets a white card and a hidden badge.
         */
        private void updateNewBadge() {
            if (invitedUser != null) {
                if (invitedUser.getInvitationSeen() == 0 && isReceived) {
                    cardLayout.setBackgroundColor(ContextCompat.getColor((Context) activityRef.get(), R.color.lightBlueColor));
                } else {
                    cardLayout.setBackgroundColor(Color.WHITE);
                }

                if (invitedUser.getInvitationSeen() == 0 && isReceived) {
                    newBadgeLayout.setVisibility(View.VISIBLE);
                } else {
                    newBadgeLayout.setVisibility(View.GONE);
                }
            } else {
                // With no model bound only the badge is hidden and the card colour is left as it
                // is.
                newBadgeLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Stores the place so the card click can open the dialog, then loads its image into the
         * primary avatar with the loader as the view to hide.
         */
        private void loadBusinessImage(YELPBusiness yelpBusiness, int imageSize, long position) {
            business = yelpBusiness;
            if (yelpBusiness.getLargeImageUrl() != null && yelpBusiness.getLargeImageUrl().length() > 0) {
                PlaceToGoOutImageViewTarget mTarget2 = new PlaceToGoOutImageViewTarget(primaryAvatar, gifImage, position);
                primaryAvatar.setTag(position);
                imageTargets.add(mTarget2);

                String photoUrl = yelpBusiness.getLargeImageUrl();
                // Rewrites the image file suffix, so a URL ending in "o.jpg" or "ms.jpg" ends in
                // "l.jpg" instead.
                photoUrl = photoUrl.replace("ms.jpg", "l.jpg");
                photoUrl = photoUrl.replace("o.jpg", "l.jpg");
                Picasso.with(context).load(photoUrl).into(mTarget2);
            } else {
                // A place without an image URL shows the static loading circle.
                gifImage.setImageBitmap(UtilityClass.decodeSampledResource(context.getResources(), R.drawable.loading_circle, imageSize, imageSize));
            }
        }

        /**
         * Accepts null because the user avatar target has no loader view to hide.
         */
        private void resetImage(ImageView imgView) {
            if (imgView != null) {
                imgView.setVisibility(View.INVISIBLE);
                imgView.setImageResource(0);
                imgView.setBackgroundColor(0);
                imgView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Delivers a Picasso bitmap to one avatar only if that avatar still shows the position the
         * load was started for.
         */
        public class PlaceToGoOutImageViewTarget implements Target {
            private CircleImageView targetAvatar;
            private ImageView placeholderView;
            private long targetId;

            public PlaceToGoOutImageViewTarget(CircleImageView avatarImage, ImageView imgView, long position) {
                placeholderView = imgView;
                targetAvatar = avatarImage;
                targetId = position;
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                try {
                    // The tag set at load time is compared with this target's position; a mismatch
                    // means the view was rebound, so the bitmap is skipped.
                    if ((long) targetAvatar.getTag() == targetId && bitmap != null) {
                        targetAvatar.setImageBitmap(bitmap);
                        targetAvatar.setBackgroundResource(0);
                        resetImage(placeholderView);
                        targetAvatar.setBorderColor(Color.WHITE);

                        // Only place images are cached, keyed by the business name.
                        if (business != null && targetAvatar == primaryAvatar) {
                            InternalStorageOperations.getInstance().cacheBitmap(business.getName(), bitmap);
                        }
                    }
                    // The border doubles the rounded density, for example (int)(2 * 2.5) = 5
                    // pixels at density 2; it is applied even when the bitmap was skipped.
                    targetAvatar.setBorderWidth((int)(2.0f * (context.getResources().getDisplayMetrics().density + 0.5f)));
                    // Once a bitmap arrives the target is dropped from the list, and any exception
                    // is printed and ignored.
                    imageTargets.remove(PlaceToGoOutImageViewTarget.this);
                } catch (Exception ex0) {
                    ex0.printStackTrace();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        }

        /**
         * Hands the merged user to the profile screen through UserProfileManager and opens it in
         * the sent or received workflow.
         */
        public void showProfile(User user) {
            // Store the user profile for display
            UserProfileManager.getInstance().setCurrentUser(user);

            // Pass the user id to the Detailed Profile activity for viewing the profile
            DetailedProfileWorkflow workflow;
            if (isReceived) {
                workflow = DetailedProfileWorkflow.WORKFLOW_INVITATION_RECEIVED;
            } else {
                workflow = DetailedProfileWorkflow.WORKFLOW_INVITATION_SENT;
            }

            // The fragment opens the profile when it is referenced; otherwise the activity starts
            // DetailedProfileActivity directly.
            if (fragmentRef != null) {
                fragmentRef.get().openDetailedProfile(workflow, user.getUserId());
            } else {
                startProfileActivity(workflow, user.getUserId());
            }
        }

        /**
         * position carries the user id, passed as "matchlist_userID" with the workflow as an int,
         * using request code 0 and fade transitions.
         */
        public void startProfileActivity(DetailedProfileWorkflow workflow, long position) {
            Intent intent = new Intent(activityRef.get(), DetailedProfileActivity.class);
            intent.putExtra("workflowStep", workflow.getDetailedProfileWorkflowInt());
            intent.putExtra("matchlist_userID", position);
            activityRef.get().startActivityForResult(intent, 0);
            activityRef.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        /**
         * Unregisters the previous receiver, if any, so only the latest avatar click handles the
         * next profile response.
         */
        private void registerProfileReceiver() {
            if (profileReceiver != null) {
                try {
                    LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(profileReceiver);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }

            profileReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }

                    refreshUser();
                }
            };
        }

        /**
         * Merges the current user from UserProfileManager with this invitation; if no cached copy
         * was shown it opens the profile now, otherwise it reapplies the reported mark, then saves
         * it.
         */
        public void refreshUser() {
            if (UserProfileManager.getInstance().getCurrentUser() != null) {
                User newUser = User.ofInvitedUser(UserProfileManager.getInstance().getCurrentUser(), invitedUser, isReceived);

                if (!userFound) {
                    showProfile(newUser);
                } else if (userFlagged) {
                    newUser.markReported();
                }

                InternalStorageOperations.getInstance().saveFullProfile(newUser);
            }
        }
    }

    /**
     * Strong references to pending Picasso targets; each target removes itself once loaded, and
     * release clears the rest.
     */
    protected List<InvitationViewHolder.PlaceToGoOutImageViewTarget> imageTargets = new ArrayList<>();

    /**
     * Call this when the list goes away: it unregisters the profile receiver, drops pending image
     * targets and forgets the selected avatar.
     */
    public void release() {
        try {
            LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(profileReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        imageTargets.clear();
        selectedImageView = null;
    }
}
