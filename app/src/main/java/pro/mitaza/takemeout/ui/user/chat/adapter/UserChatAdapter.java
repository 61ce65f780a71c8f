/*
 * Feeds a chat screen's outer list, where each row holds one message frame from a single sender. A
 * row shows an avatar beside a nested list of that frame's messages, which its own MessageAdapter
 * runs. getItemViewType sorts rows by whether the frame's user id equals the id captured at
 * construction, and that choice picks one of two layouts and the avatar's side. Avatar bitmaps for
 * the two participants are kept in two fields and in internal storage, and
 * RetrieveUserProfilePicture fills both when a download arrives. setMessageFrames must supply the
 * list and the matched user before rows bind, because binding reads matchedUser.
 */
package pro.mitaza.takemeout.ui.user.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.networking.model.response.ChatUserMessagesFrame;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.asyncloading.BitmapWorkerTask;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * Adapter for the conversation thread.
 */
public class UserChatAdapter extends RecyclerView.Adapter {
    /**
     * Read once from UserProfileManager at construction; getItemViewType, bindMessageHolder and
     * isOwnMessage all compare against this snapshot.
     */
    private final long currentUserId;
    private Context context;
    /**
     * Held weakly so the adapter does not keep the Activity alive; get() may return null once the
     * Activity is gone, and that value is passed on as it is to the image loader.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Starts empty so getItemCount() is 0 until setMessageFrames supplies a list.
     */
    private List<ChatUserMessagesFrame> messageFrames = new ArrayList<>();
    /**
     * Set only by setMessageFrames; binding reads its user types, sex, id and photo, so it must be
     * non-null whenever any frame is shown.
     */
    private MatchedUserModel matchedUser;
    private OnMessageTouch messageTouchListener;
    private OnMatchedUserSelectedListener selectionListener;

    //contains cashed ref;
    private Bitmap matchedUserBitmap;

    //contains cashed ref;
    private Bitmap currentUserBitmap;

    public UserChatAdapter(Context cxt, Activity activity,
                           OnMatchedUserSelectedListener selectionListener,
                           OnMessageTouch messageTouchListener) {

        this.context = cxt;
        this.activityRef = new WeakReference<Activity>(activity);
        this.selectionListener = selectionListener;
        this.messageTouchListener = messageTouchListener;
        this.currentUserId = UserProfileManager.getInstance().getUserId();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder holder = inflateHolder(parent, viewType);
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindMessageHolder((ViewHolder) holder, position);
    }


    public ViewHolder inflateHolder(ViewGroup parent, int viewType) {

        View view = null;
        // viewType comes only from getItemViewType, so it is always 0 (the other user's frame) or
        // 1 (the current user's frame); each value picks its own layout, and the same value
        // becomes the holder's side.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(2131361893, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(2131361894, parent, false);
                break;
        }

        ViewHolder holder = new ViewHolder(view, viewType);

        return holder;
    }


    @Override
    public int getItemViewType(int position) {

        // Example: with currentUserId 7, a frame whose getUserId() is 7 gives type 1 and a frame
        // with 12 gives type 0.
        long userId = messageFrames.get(position).getUserId();
        return isCurrentUser(userId) ? 1 : 0;
    }


    private boolean isCurrentUser(long userId) {
        return userId == currentUserId;
    }


    public void bindMessageHolder(ViewHolder holder, int position) {

        UserType userType;

        //the image width
        int size = holder.imageSize;

        // The avatar is loaded only while the view has no drawable. Each holder is built for one
        // view type, and each type belongs to one participant, so an avatar set earlier stays
        // correct when RecyclerView rebinds the holder to another frame of that type.
        if (holder.avatarView.getDrawable() == null) {

            // For the current user's own frame, the border colour comes from matchedUser's date
            // user type and the placeholder's sex comes from the profile manager.
            if (currentUserId == messageFrames.get(position).getUserId()) {

                userType = this.matchedUser.getDateUserType();
                Sex sex = UserProfileManager.getInstance().getSex();


                // The lookup tries the in-memory field first, then internal storage under
                // "matchedUserCacheKey" plus the user id. Only when both miss does it build a
                // placeholder and start a network load through a new target.
                if (currentUserBitmap == null) {

                    String key = "matchedUserCacheKey" + UserProfileManager.getInstance().getUserId();
                    currentUserBitmap = InternalStorageOperations.getInstance().getCachedBitmap(key);


                    if (currentUserBitmap == null) {

                        //user doesnt have bitmap so we create a new one

                        Drawable d = UtilityClass.createPlaceholderDrawable(context, userType, sex, size, size);
                        // Keeping the target on the holder gives it a strong reference for as long
                        // as the holder lives, instead of only passing it along to the loader.
                        holder.pictureTarget = new RetrieveUserProfilePicture(holder.avatarView, UserProfileManager.getInstance().getUserId());
                        holder.avatarView.setTag(UserProfileManager.getInstance().getUserId());

                        BitmapWorkerTask.loadProfileImage(key, UserProfileManager.getInstance().getPhotoUrl(), holder.pictureTarget,
                                holder.avatarView, UtilityClass.drawableToBitmap(d, 0, 0), activityRef.get(), UserProfileManager.getInstance().getUserId());

                    } else {

                        holder.avatarView.setImageBitmap(currentUserBitmap);
                    }
                } else {

                    holder.avatarView.setImageBitmap(currentUserBitmap);
                }
            } else {

                // For the other user's frame, the border colour comes from matchedUser's invited
                // user type and the placeholder from matchedUser's sex; it uses the same
                // three-step lookup, keyed by the matched user's id.
                userType = this.matchedUser.getInvitedUserType();
                Sex sex = this.matchedUser.getSex();

                if (matchedUserBitmap == null) {

                    String key = "matchedUserCacheKey" + this.matchedUser.getUserId();
                    matchedUserBitmap = InternalStorageOperations.getInstance().getCachedBitmap(key);

                    if (matchedUserBitmap == null) {

                        Drawable d = UtilityClass.createPlaceholderDrawable(context, userType, sex, size, size);
                        holder.pictureTarget = new RetrieveUserProfilePicture(holder.avatarView, this.matchedUser.getUserId());
                        holder.avatarView.setTag(this.matchedUser.getUserId());

                        BitmapWorkerTask.loadProfileImage(key, this.matchedUser.getPhoto(), holder.pictureTarget,
                                holder.avatarView, UtilityClass.drawableToBitmap(d, 0, 0), activityRef.get(),
                                this.matchedUser.getUserId());

                    } else {

                        holder.avatarView.setImageBitmap(matchedUserBitmap);
                    }
                } else {

                    holder.avatarView.setImageBitmap(matchedUserBitmap);
                }
            }

            // This runs only on a first avatar load, so the border colour also stays as it was set
            // on that first bind.
            holder.avatarView.setBorderColor(UtilityClass.getUserTypeDefaultColor(userType));
        }

        // This runs on every bind: it hands the frame, the matched user, the view type and the
        // message width computed in layoutSizes to the holder's own MessageAdapter.
        holder.messageAdapter.setData(messageFrames.get(position), this.matchedUser
                , getItemViewType(position), holder.messageWidth);
    }


    /**
     * Returns whatever the field holds, which is null until the other user's avatar has been read
     * from storage or downloaded.
     */
    public Bitmap getMatchedUserBitmap() {
        return matchedUserBitmap;
    }


    /**
     * The avatar drawable of the other user's type, for notices about this chat.
     */
    public int getOtherUserAvatar() {
        return UtilityClass.getUserTypeAvatarRes(matchedUser.getInvitedUserType());
    }


    @Override
    public int getItemCount() {
        return messageFrames.size();
    }


    /**
     * Stores the given list itself, not a copy. Later changes by the caller show up on the next
     * bind, but the adapter does not watch the list, so those changes need their own notify call;
     * notifyDataSetChanged here rebinds every visible row.
     */
    public final void setMessageFrames(List<ChatUserMessagesFrame> messageFrames, MatchedUserModel matchedUser) {

        this.messageFrames = messageFrames;
        this.matchedUser = matchedUser;
        notifyDataSetChanged();
    }


    /**
     * Receives every touch event on a row's nested message list; the adapter's listener consumes
     * those events, so the nested list's own touch handling does not run for them.
     */
    public interface OnMessageTouch {
        void onMessageTouch(View view, MotionEvent motionEvent);
    }


    /**
     * Row holder that sizes its containers from the screen width once, at creation. It owns one
     * nested MessageAdapter and receives that adapter's first-message layout and tap callbacks.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder implements MessageAdapter.OnFirstMessageBindListener {

        /**
         * These are fractions of screen width: 0.2 for the avatar's width and height, and 0.05 for
         * the padding around it.
         */
        protected double avatarRatio = 0.2;
        protected double paddingRatio = 0.05;
        private FrameLayout leftContainer;
        private LinearLayout rightContainer;
        private CircleImageView avatarView;
        private RecyclerView messagesRecycler;
        private MessageAdapter messageAdapter;
        private int gapWidth;
        public int imageSize;
        private int messageWidth;
        /**
         * The view type the holder was built for: 0 puts the avatar on the left, any other value
         * on the right.
         */
        int side;

        RetrieveUserProfilePicture pictureTarget;


        public ViewHolder(View itemView, int side) {

            super(itemView);

            this.side = side;
            findViews(itemView);
        }


        private void findViews(View view) {

            this.avatarView = (CircleImageView) view.findViewById(R.id.item_chat_in_message_RV_avatar);
            this.messagesRecycler = (RecyclerView) view.findViewById(R.id.item_chat_in_messages_RV);
            this.leftContainer = (FrameLayout) view.findViewById(R.id.item_chat_in_message_FL_left_container);
            this.rightContainer = (LinearLayout) view.findViewById(R.id.item_chat_in_message_LL_right_container);
            this.messageAdapter = new MessageAdapter(context, currentUserId, this);

            this.messagesRecycler.setLayoutManager(new WrapContentLinearLayoutManager(context));
            this.messagesRecycler.setHasFixedSize(true);
            this.messagesRecycler.setAdapter(messageAdapter);

            avatarView.setOnTouchListener(new View.OnTouchListener() {

                // Per-holder lock against repeat handling. A touch sends down, move and up events,
                // and only the first event within each 500 ms window animates the avatar and
                // reports.
                boolean handling = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (!handling) {
                        // prevent double tap
                        handling = true;
                        // Animate the avatar to show that it was selected
                        avatarView.startAnimation(UtilityClass.createFadeInAnimation());

                        // Send the user selection back to the listener
                        if (selectionListener != null && !isOwnMessage()) {
                            // Tapping the current user's own avatar reports nothing; otherwise the
                            // sender id of the frame at the holder's current adapter position is
                            // sent.
                            selectionListener.onUserSelected(messageFrames.get(getAdapterPosition()).getUserId());
                        }

                        Runnable r = new Runnable() {
                            public void run() {
                                handling = false;
                            }
                        };

                        // Handler() binds to the calling thread's looper, here the UI thread that
                        // delivers the touch, so the reset runs there after 500 ms.
                        new Handler().postDelayed(r, 500);
                    }

                    // Returning true consumes every event, including those ignored while handling
                    // is set.
                    return true;
                }
            });

            layoutSizes();

        }


        @Override
        public void onFirstMessageLayout(int height, TextView firstTextView) {

            //This allows us to center the avatar on the first message
            adjustAvatarTop(height, firstTextView);
        }


        /**
         * Top margin = frame top + (text height - avatar size) / 2, clamped at 0. With
         * frameTopMargin 40, a 300 px text and a 216 px avatar, this gives 40 + 42 = 82. With a
         * 100 px text it gives 40 - 58 = -18, which clamps to 0.
         */
        private void adjustAvatarTop(int frameTopMargin, TextView textView) {

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) avatarView.getLayoutParams();

            //Align the avatar's center with the center of the first message text
            params.topMargin = Math.max(0, frameTopMargin + (textView.getMeasuredHeight() - this.imageSize) / 2);
            avatarView.setLayoutParams(params);
        }


        @Override
        public void onMessageTapped(long messageId) {

            // A tap on a message inside the nested list is reported as a deselection, passing the
            // message id rather than a user id.
            selectionListener.onUserDeselected(messageId);
        }


        private boolean isOwnMessage() {
            // Same test as isCurrentUser, applied to the frame at this holder's current adapter
            // position.
            return (messageFrames.get(getAdapterPosition()).getUserId() == currentUserId) ? true : false;
        }


        /**
         * Splits the screen width between a left container sized from the avatar and a right
         * container holding the messages. On a 1080 px screen, padding is 54 and the image is 216.
         * If gapWidth were 30, the left container is 216 + 108 - 30 = 294, the right 786, and the
         * message width 786 - 54 = 732.
         */
        private void layoutSizes() {

            //Getting the width of the screen for distribution of width between left and right containers
            int screenWidth = UtilityClass.getScreenWidth(context);
            int padding = (int) (paddingRatio * screenWidth);
            this.gapWidth = (int) (MessageAdapter.tailRatio * UtilityClass.getScreenWidth(context));
            int imageWidth = (int) (avatarRatio * screenWidth);
            int leftContainerWidth = imageWidth + padding * 2 - this.gapWidth;
            int rightContainerWidth = screenWidth - leftContainerWidth;
            this.messageWidth = rightContainerWidth - padding;

            this.imageSize = imageWidth;
            // Layout params are edited in place. This runs from the holder's constructor, before
            // the row is attached and laid out.
            this.avatarView.getLayoutParams().height = imageWidth;
            this.avatarView.getLayoutParams().width = imageWidth;
            this.leftContainer.getLayoutParams().width = leftContainerWidth;
            this.rightContainer.getLayoutParams().width = rightContainerWidth;
            this.messagesRecycler.getLayoutParams().width = messageWidth;
            this.messagesRecycler.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    messageTouchListener.onMessageTouch(v, event);
                    return true;
                }
            });

            if (side == 0) {
                // Show the avatar on the left for message recieved
                UtilityClass.setFrameMargins(this.avatarView, padding, 0, 0, 0);
            } else {
                // Show the avatar on the right for message sent
                UtilityClass.setFrameMargins(this.avatarView, 0, 0, padding, 0);
            }
        }

    }


    /**
     * Target for one user's avatar. On success it shows the bitmap, keeps it in the matching
     * in-memory field, and writes it to internal storage under the key bindMessageHolder reads, so
     * later binds and later adapters skip the download. The prepare and failure callbacks do
     * nothing and leave the view as it was.
     */
    public class RetrieveUserProfilePicture implements Target {

        CircleImageView imageView;
        long userId;


        public RetrieveUserProfilePicture(CircleImageView v, long id) {
            this.imageView = v;
            this.userId = id;
        }


        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }


        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            //set bitmap
            imageView.setImageBitmap(bitmap);

            //cache bitmap
            if (userId == UserProfileManager.getInstance().getUserId()) {
                currentUserBitmap = bitmap;
            } else {
                matchedUserBitmap = bitmap;
            }

            // The same key format bindMessageHolder reads, "matchedUserCacheKey" plus the user id,
            // is used for both participants.
            String chachedKey = "matchedUserCacheKey" + this.userId;
            InternalStorageOperations.getInstance().cacheBitmap(chachedKey, bitmap);

            if (currentUserId == this.userId) {
                currentUserBitmap = bitmap;
            } else {
                matchedUserBitmap = bitmap;
            }
        }


        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

    }
}
