/*
 * Binds one chat frame's messages to a RecyclerView as bubbles styled by user type, with
 * long-press copy, tap reporting for selected messages and a time label on the first row. setData
 * must run before any bind, because the view type, colours and avatars read messagesFrame and
 * matchedUser. ViewHolder sets fonts, side padding and tail size when created. bindViewHolder then
 * applies colours and text, and for position 0 it positions the time label after layout and on
 * each scroll, reporting to OnFirstMessageBindListener. Holders write tailSize, screenWidth,
 * avatarSize and matchedUserBitmap into adapter fields that later binds reuse.
 */
package pro.mitaza.takemeout.ui.user.chat.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pro.mitaza.takemeout.common.networking.model.response.ChatUserMessagesFrame;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.networking.model.response.MessageModel;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.views.CircleBackgroundImageView;
import pro.mitaza.takemeout.ui.views.TightTextView;
import pro.mitaza.takemeout.ui.views.TriangleMessageView;

public class MessageAdapter extends RecyclerView.Adapter {


    /**
     * onFirstMessageLayout receives the time label's measured height and the first row's text view
     * after layout and on scroll. onMessageTapped receives the timestamp of a selected message
     * when it is tapped.
     */
    public interface OnFirstMessageBindListener {
        void onFirstMessageLayout(int timeHeight, TextView txtView);
        void onMessageTapped(long messageTimestamp);
    }

    /**
     * Tail side as a fraction of screen width. Example: 1080 px × 0.04 = 43.2, truncated to 43.
     */
    public static double tailRatio = 0.04;
    private List<MessageModel> mData = new ArrayList<>();
    private Context context;
    private long currentUserId;
    private ChatUserMessagesFrame messagesFrame;
    private MatchedUserModel matchedUser;
    private Bitmap matchedUserBitmap;
    /**
     * Side padding of the bubble container as a fraction of screen width. Example: 1080 × 0.06 =
     * 64.8, giving 64 px.
     */
    protected double paddingRatio = 0.06;
    protected double avatarRatio = 0.04;
    /**
     * Zero means not yet computed; bindMessage fills it once from avatarRatio and screenWidth.
     */
    protected int avatarSize = 0;
    /**
     * Set by setData; caps how far positionTimeLabel can push the time label.
     */
    protected int maxWidth;
    protected int screenWidth;
    /**
     * Written by every holder's bindViews from the same screen width, so all holders agree on the
     * value.
     */
    protected int tailSize;
    private OnFirstMessageBindListener firstMessageListener;
    /**
     * A string resource whose text is the asset path of the message font, loaded with
     * Typeface.createFromAsset.
     */
    protected int fontAssetResId = 2131558403;

    public MessageAdapter(Context context, long currentUserId,
                          OnFirstMessageBindListener listener) {
        super();
        this.currentUserId = currentUserId;
        this.context = context;
        firstMessageListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    /**
     * Type 0 is returned when the frame belongs to the current user and type 1 otherwise. The type
     * is also handed to the holder as its side.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(2131361896, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(2131361898, parent, false);
                break;
        }
        return new ViewHolder(view, viewType);
    }

    /**
     * Tests the frame's user id, not each message's sender, so every row of one frame gets the
     * same view type and side.
     */
    private boolean isFromCurrentUser() {
        return (messagesFrame.getUserId() == currentUserId);
    }

    @Override
    public int getItemViewType(int position) {
        if (isFromCurrentUser()) {
                return 0;
        }
        return 1;
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        final ViewHolder finalHolder = holder;
        MessageModel message = mData.get(position);

        // Only position 0 shows its tail; INVISIBLE keeps the tail's space on the other rows so
        // bubbles stay aligned.
        holder.tail.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);

        final UserType type = matchedUser.getInvitedUserType();
        // The current user's frames are styled by the date user type, and all others by the
        // invited user type.
        UserType userType = isFromCurrentUser() ? matchedUser.getDateUserType() : type;
        // BRONZE and SILVER set a black text colour; GOLD sets only the backgrounds. Any other
        // type leaves the previous backgrounds on a recycled view.
        switch (userType) {
            case BRONZE:
                holder.messageText.setBackground(ContextCompat.getDrawable(context, 2131165284));
                if (isFromCurrentUser()) {
                    holder.tail.setBackground(ContextCompat.getDrawable(context, 2131034256));
                } else {
                    holder.tail.setBackground(ContextCompat.getDrawable(context, 2131034257));
                }
                holder.messageText.setTextColor(Color.BLACK);
                break;
            case SILVER:
                holder.messageText.setBackground(ContextCompat.getDrawable(context, 2131165286));
                if (isFromCurrentUser()) {
                    holder.tail.setBackground(ContextCompat.getDrawable(context, 2131034272));
                } else {
                    holder.tail.setBackground(ContextCompat.getDrawable(context, 2131034273));
                }
                holder.messageText.setTextColor(Color.BLACK);
                break;
            case GOLD:
                holder.messageText.setBackground(ContextCompat.getDrawable(context, 2131165285));
                if (isFromCurrentUser()) {
                    holder.tail.setBackground(ContextCompat.getDrawable(context, 2131034264));
                } else {
                    holder.tail.setBackground(ContextCompat.getDrawable(context, 2131034265));
                }
                break;
            default:
                break;
        }
        // bindMessage does work only for side 0 rows; the text is set after it so the measure
        // below sees the new text.
        holder.bindMessage(message);
        holder.messageText.setText(message.getMessageText());

        // A spec of 0 is UNSPECIFIED, so the measured sizes are the natural text size that
        // positionTimeLabel later reads.
        holder.messageText.measure(0, 0);
        holder.bubbleContainer.measure(0, 0);

        // 8 dp converted to pixels; at density 2.0 this is 16 px on each side.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        holder.messageText.setPadding(padding, padding, padding, padding);

        // Holders are recycled, so a scroll listener from an earlier bind at position 0 is removed
        // first. Otherwise a holder reused for another row would keep moving its time label.
        if (holder.scrollListener != null) {
            holder.tail.getViewTreeObserver().removeOnScrollChangedListener(holder.scrollListener);
            holder.scrollListener = null;
        }
        if (position == 0) {
            holder.timeLabel.setVisibility(View.VISIBLE);
            holder.timeLabel.setText(formatDate(message.getParsedDate()));
            holder.timeLabel.measure(0, 0);
            // The listener compares itself with holder.scrollListener. If the holder has since
            // been rebound, this stale listener unregisters itself and does nothing.
            holder.scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (finalHolder.scrollListener != this) {
                        ViewTreeObserver observer = finalHolder.tail.getViewTreeObserver();
                        if (observer.isAlive()) {
                            observer.removeOnScrollChangedListener(this);
                        }
                        return;
                    }
                    firstMessageListener.onFirstMessageLayout(finalHolder.timeLabel.getMeasuredHeight(),
                            finalHolder.messageText);
                    // Orientation comes from the message's own sender id: true puts the label's
                    // margin on the right.
                    positionTimeLabel(message.getSenderId() == currentUserId, finalHolder);
                }
            };
            holder.tail.getViewTreeObserver().addOnScrollChangedListener(holder.scrollListener);
            final ViewHolder finalHolder1 = holder;
            // Runs the same report-and-position step on the first global layout, then unregisters.
            // laidOut stops a repeat if the observer was no longer alive and removal was skipped.
            holder.tail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public boolean laidOut = false;
                @Override
                public void onGlobalLayout() {
                    if (!laidOut) {
                        firstMessageListener.onFirstMessageLayout(finalHolder1.timeLabel.getMeasuredHeight(),
                                finalHolder1.messageText);
                        positionTimeLabel(message.getSenderId() == currentUserId, finalHolder1);
                        laidOut = true;
                    }
                    ViewTreeObserver observer = finalHolder1.tail.getViewTreeObserver();
                    if (observer.isAlive()) {
                        observer.removeGlobalOnLayoutListener(this);
                    }
                }
            });
        } else {
            // GONE removes the label's space entirely on rows other than the first.
            holder.timeLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Margin = tailSize + min(maxWidth − tailSize − labelWidth, max(textWidth − labelWidth, 0)).
     * Example: tail 43, maxWidth 800, label 200, text 500 gives 43 + min(557, 300) = 343, so the
     * label's far edge sits at 543, level with the text's far edge. Text shorter than the label
     * gives just 43.
     */
    private void positionTimeLabel(boolean isRightOriented, ViewHolder finalHolder) {
        int timeLabelWidth = finalHolder.timeLabel.getMeasuredWidth();
        int messageTextWidth = finalHolder.messageText.getMeasuredWidth();
        int horizontalMargin = tailSize + Math.min(maxWidth - tailSize - timeLabelWidth,
                Math.max(messageTextWidth - timeLabelWidth, 0));
        // An unmeasured label, width 0, falls back to the tail size alone.
        if (timeLabelWidth == 0) {
            horizontalMargin = tailSize;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                finalHolder.timeLabel.getLayoutParams();
        // Only the margin on the oriented side is written; the opposite margin keeps whatever
        // value the params already had.
        if (isRightOriented) {
            params.rightMargin = horizontalMargin;
            finalHolder.timeLabel.setLayoutParams(params);
        } else {
            params.leftMargin = horizontalMargin;
            finalHolder.timeLabel.setLayoutParams(params);
        }
    }

    /**
     * Gives the short day name, a two-digit day, the short month name, then the hour on a 1–24
     * clock and minutes, in the device locale.
     */
    private String formatDate(Date date) {
        return new SimpleDateFormat("EEE dd MMM, kk:mm", Locale.getDefault()).format(date);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The adapter list becomes the frame's message list, and notifyDataSetChanged rebinds all
     * rows. This must be called before the first bind, since binding reads messagesFrame and
     * matchedUser.
     */
    public final void setData(ChatUserMessagesFrame messagesFrame, MatchedUserModel matchedUser,
                              int currentPage, int maxWidth) {
        this.messagesFrame = messagesFrame;
        this.mData = this.messagesFrame.getMessages();

        this.matchedUser = matchedUser;
        this.maxWidth = maxWidth;
        notifyDataSetChanged();
    }


    /**
     * A non-static inner class, so it uses the adapter's context, listener and shared size fields.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        private TightTextView messageText;
        private TriangleMessageView tail;
        protected FrameLayout bubbleContainer;
        private View itemView;
        /**
         * The view type, 0 or 1, which selects padding side and whether bindMessage draws an
         * avatar.
         */
        private int side;
        private TextView timeLabel;
        /**
         * Non-null only while the holder is bound at position 0.
         */
        private ViewTreeObserver.OnScrollChangedListener scrollListener;
        /**
         * Set by bindMessage from message.isSelected(). selectedMessageId holds the message
         * timestamp, which is passed to onMessageTapped.
         */
        protected boolean selected;
        protected long selectedMessageId;
        /**
         * Time of the last ACTION_DOWN, used to measure how long the press has lasted.
         */
        private long pressTime;
        protected int fontResId = 2131558403;

        public ViewHolder(View itemView, int side) {
            super(itemView);
            this.side = side;
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            messageText = (TightTextView) itemView.findViewById(2131231935);
            tail = (TriangleMessageView) itemView.findViewById(2131231934);
            bubbleContainer = (FrameLayout) itemView.findViewById(2131231933);
            this.itemView = itemView;
            timeLabel = (TextView) itemView.findViewById(2131230849);
            // Both typefaces are loaded from asset paths stored in string resources, once per
            // holder.
            Typeface typeFace = Typeface.createFromAsset(
                    context.getAssets(), context.getResources().getString(fontResId));
            timeLabel.setTypeface(typeFace);

            typeFace = Typeface.createFromAsset(
                    context.getAssets(), context.getResources().getString(fontAssetResId));
            messageText.setTypeface(typeFace);
            //padding
            screenWidth = UtilityClass.getScreenWidth(context);
            int padding = (int) (screenWidth * paddingRatio);
            // Side 0 is padded on the right and side 1 on the left. For side 0, bindMessage later
            // replaces this with bottom-only padding.
            if (side == 0) {
                bubbleContainer.setPadding(0, 0, padding, 0);
            } else {
                bubbleContainer.setPadding(padding, 0, 0, 0);
            }
            //tail size
            tailSize = (int) (screenWidth * tailRatio);
            tail.getLayoutParams().width = tailSize;
            tail.getLayoutParams().height = tailSize;
            // Always returns true, so the text view consumes every touch event. handled marks a
            // gesture that has already been resolved so it acts only once.
            messageText.setOnTouchListener(new View.OnTouchListener() {
                boolean handled = false;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Dims the text and starts timing a possible long press.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        pressTime = System.currentTimeMillis();
                        messageText.setAlpha(0.7f);
                        handled = false;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (handled) {
                            //NOP, handled by long press
                        } else if (selected) {
                            messageText.setAlpha(1.0f);
                            tail.setAlpha(1.0f);
                            firstMessageListener.onMessageTapped(selectedMessageId);
                            selected = false;
                        } else {
                            messageText.setAlpha(1.0f);
                            handled = true;
                            long elapsed = System.currentTimeMillis() - pressTime;
                            if (elapsed >= 500) {
                                copyMessageToClipboard();
                            }
                        }
                    } else if ((System.currentTimeMillis() - pressTime) >= 500 && !handled) {
                        if (!selected) {
                            messageText.setAlpha(1.0f);
                        }
                        copyMessageToClipboard();
                        handled = true;
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (!selected) {
                            messageText.setAlpha(1.0f);
                        }
                        handled = true;
                    }
                    return true;
                }
            });
        }

        /**
         * Fades the text in, shows a confirmation string, and puts the text on the primary
         * clipboard as plain text.
         */
        private void copyMessageToClipboard() {
            messageText.startAnimation(UtilityClass.createFadeInAnimation());
            UtilityClass.showMessageAndGetDuration(context, context.getString(2131559327));
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", messageText.getText().toString());
            clipboard.setPrimaryClip(clip);
        }

        private void bindMessage(MessageModel message) {
            // Only side 0 rows get an avatar; side 1 rows are left untouched here.
            if (side == 0) {
                final CircleBackgroundImageView icon = (CircleBackgroundImageView) itemView.findViewById(2131231918);

                icon.setVisibility(View.VISIBLE);
                icon.setBackgroundColor(UtilityClass.getUserTypeDefaultColor(matchedUser.getInvitedUserType()));
                icon.setBorderColor(UtilityClass.getUserTypeDefaultColor(matchedUser.getInvitedUserType()));

                // Computed on the first side 0 bind. Example: 1080 px × 0.04 gives 43.
                if (avatarSize == 0) {
                    avatarSize = (int) (avatarRatio * screenWidth);
                }
                // A selected message is dimmed along with its tail, records its timestamp for the
                // tap callback, and hides the avatar.
                if (message.isSelected()) {
                    messageText.setAlpha(0.7f);
                    tail.setAlpha(0.7f);
                    selected = true;
                    selectedMessageId = message.getTimestamp();
                    icon.setVisibility(View.INVISIBLE);
                } else {
                    selected = false;
                    messageText.setAlpha(1.0f);
                    tail.setAlpha(1.0f);
                    icon.setPadding(0, 0, 0, 0);
                    // Read messages show the matched user's photo. The bitmap is looked up once,
                    // first by a cache key built from the recipient id and then as a scaled cached
                    // image of the photo URL. Once found, it is kept in the adapter and reused for
                    // every later row.
                    if (message.isRead()) {
                        String photoUrl = matchedUser.getPhoto();
                        icon.clearImageDrawable();
                        if (matchedUserBitmap == null) {
                            String cacheKey = "matchedUserCacheKey" + message.getRecipientId();
                            matchedUserBitmap = InternalStorageOperations.getInstance()
                                    .getCachedBitmap(cacheKey);
                            if (matchedUserBitmap == null) {
                                matchedUserBitmap = InternalStorageOperations.getInstance()
                                        .getScaledCachedBitmap(photoUrl, avatarSize, avatarSize);
                            }
                        }
                        if (matchedUserBitmap != null) {
                            icon.setImageBitmap(matchedUserBitmap);
                        } else {
                            UserType inviteType = matchedUser.getInvitedUserType();
                            Sex sex = matchedUser.getSex();
                            // With no cached bitmap, an empty URL gets a placeholder built from
                            // the invited type and sex. Any other URL is loaded by Picasso, with
                            // that placeholder shown until it arrives.
                            if (photoUrl.equals("")) {
                                icon.setImageDrawable(UtilityClass.createPlaceholderDrawable(context,
                                        inviteType, sex,
                                        avatarSize, avatarSize));
                            } else {
                                Picasso.with(context)
                                        .load(photoUrl)
                                        .fit().centerCrop().placeholder(UtilityClass.createPlaceholderDrawable(context,
                                        inviteType, sex,
                                        avatarSize, avatarSize)).into(icon);
                            }
                        }
                    } else {
                        // Unread own messages show a fixed image inset by 10 dp; unread messages
                        // from the other user hide the avatar.
                        if (message.isOwn()) {
                            icon.setImageResource(2131165281);
                            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                                    context.getResources().getDisplayMetrics());
                            icon.setPadding(padding, padding, padding, padding);
                        } else {
                            icon.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                icon.getLayoutParams().height = avatarSize;
                icon.getLayoutParams().width = avatarSize;
                messageText.measure(0, 0);
                // A quarter of the avatar size becomes the container's bottom padding. tailSize −
                // iconPadding is passed to setFrameMargins; with avatar 43 and tail 43 these
                // values are 10 and 33.
                int iconPadding = avatarSize / 4;
                bubbleContainer.setPadding(0,0,0, iconPadding);
                UtilityClass.setFrameMargins(icon, 0, iconPadding, tailSize - iconPadding, 0);
            }
        }
    }
}
