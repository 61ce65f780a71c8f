/*
 * Wraps a chat history list parsed from the chatHistory key and offers size and last-message
 * helpers. As a Parcelable it carries only that list.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ChatHistoryResponse extends BaseModel implements Parcelable, Serializable {

    @SerializedName("chatHistory")
    private List<MessageModel> chatHistory;

    /**
     * Starting with an empty LinkedList keeps the helpers from failing when Gson uses this
     * constructor and the key is missing.
     */
    public ChatHistoryResponse() {
        this.chatHistory = new LinkedList<>();
    }

    public List<MessageModel> getMessages() {
        return this.chatHistory;
    }

    public int getSize() {
        return getMessages().size();
    }

    public MessageModel getLastMessage() {
        if (getSize() > 0) {
            return getMessages().get(getSize() - 1);
        } else {
            return null;
        }
    }

    /**
     * Returns the last message's sender id, or 0 when the list is empty.
     */
    public long getLastMessageId() {
        long messageId = 0;
        if (getSize() > 0) {
            messageId = getLastMessage().getSenderId();
        }
        return messageId;
    }

    /**
     * Returns the last message's recipient id, or 0 when the list is empty.
     */
    public long getLastMessageTime() {
        long messageTime = 0;
        if (getSize() > 0) {
            messageTime = getLastMessage().getRecipientId();
        }
        return messageTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.chatHistory);
    }

    /**
     * The rebuilt list is an ArrayList. It is null if a null list was written, and getSize then
     * throws NullPointerException.
     */
    protected ChatHistoryResponse(Parcel in) {
        this.chatHistory = in.createTypedArrayList(MessageModel.CREATOR);
    }

    public static final Parcelable.Creator<ChatHistoryResponse> CREATOR =
        new Parcelable.Creator<ChatHistoryResponse>() {
            @Override
            public ChatHistoryResponse createFromParcel(Parcel source) {
                return new ChatHistoryResponse(source);
            }

            @Override
            public ChatHistoryResponse[] newArray(int size) {
                return new ChatHistoryResponse[size];
            }
        };
}
