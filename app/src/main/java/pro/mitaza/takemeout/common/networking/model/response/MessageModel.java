/*
 * MessageModel holds one chat message, which Gson fills from the annotated JSON keys or the
 * setters fill when a message is built locally. It travels between Android components as a Parcel.
 * writeToParcel and the Parcel constructor share one fixed field order. parsedDate and isSelected
 * are not parcelled, so after unparcelling parsedDate is null and is parsed again on demand, and
 * isSelected is false.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;

import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * Message text is stored Java-escaped. setMessage writes the escaped form, getMessageText
 * unescapes it, and getRawMessage returns it as stored.
 */
public class MessageModel extends BaseModel implements Parcelable, Serializable {

    @SerializedName(value = "chatid")
    private long chatId;

    @SerializedName(value = "lno")
    private long rowNumber;

    @SerializedName(value = "senduserid")
    private long senderId;

    @SerializedName(value = "recevieduserid")
    private long recipientId;

    @SerializedName(value = "chatNumber")
    private long chatNumber;

    @SerializedName(value = "message")
    private String message;

    @SerializedName(value = "createdate")
    private String createDate;

    @SerializedName(value = "readflag")
    private int readFlag;

    /**
     * The JSON key DATE_FULL is read into the double named amount, which getDateFull and
     * setDateFull read and write.
     */
    @SerializedName(value = "DATE_FULL")
    private double amount;

    @SerializedName(value = "chatidentifiant")
    private long chatIdentifier;

    /**
     * Cache for getParsedDate, which fills it from createDate, or set directly through setDate. It
     * is left out of the Parcel.
     */
    private Date parsedDate;

    /**
     * Set through setLocalId and kept across parcelling, unlike parsedDate.
     */
    private long timestamp;

    /* Custom fields */
    private boolean isOwn = true;
    /**
     * Public and mutable from outside. Only this object sees it, because it is not parcelled.
     */
    public boolean isSelected = false;

    public long getChatId() {
        return chatId;
    }

    public long getSenderId() {
        return senderId;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public long getChatNumber() {
        return chatNumber;
    }

    public String getMessageText() {
        // Reverses the escaping that setMessage applies. For example, a stored backslash-n becomes
        // a real newline.
        return StringEscapeUtils.unescapeJava(message);
    }

    public String getRawMessage() {
        return message;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * Only a readFlag of 1 counts as read. Any other value is unread.
     */
    public boolean isRead() {
        return readFlag == 1;
    }

    public double getDateFull() {
        return amount;
    }

    /**
     * Parsed once and kept. A null result is not cached, so parsing is tried again on the next
     * call.
     */
    public Date getParsedDate() {
        if (parsedDate == null) parsedDate = UtilityClass.parseUtcDateTime(createDate);
        return parsedDate;
    }

    public boolean isOwn() {
        return isOwn;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getChatIdentifier() {
        return chatIdentifier;
    }

    /**
     * chatId and ownership are always set together. The two setters differ only in the isOwn
     * value.
     */
    public void setChatIdOwn(long chatId) {
        this.chatId = chatId;
        isOwn = true;
    }

    public void setChatIdOther(long chatId) {
        this.chatId = chatId;
        isOwn = false;
    }

    public void setChatIdentifier(long chatIdentifier) {
        this.chatIdentifier = chatIdentifier;
    }

    public void setUserId(long senderId) {
        this.senderId = senderId;
    }

    public void setSequenceNumber(long chatNumber) {
        this.chatNumber = chatNumber;
    }

    /**
     * Unescaping first stores the same text whichever form arrives. A real newline and the two
     * characters backslash-n both end up stored as backslash-n, so nothing is escaped twice.
     */
    public void setMessage(String message) {
        this.message = StringEscapeUtils.escapeJava(StringEscapeUtils.unescapeJava(message));
    }

    public void setServerTime(String createDate) {
        this.createDate = createDate;
    }

    public void setRead(boolean isRead) {
        // Writes 1 or 0, the only codes isRead tells apart.
        this.readFlag = isRead ? 1 : 0;
    }

    public void setDateFull(double amount) {
        this.amount = amount;
    }

    public void setDate(Date parsedDate) {
        this.parsedDate = parsedDate;
    }

    public void setLocalId(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor exactly. Adding a field
        // means adding it at the same position in both.
        dest.writeLong(this.chatId);
        dest.writeLong(this.rowNumber);
        dest.writeLong(this.senderId);
        dest.writeLong(this.recipientId);
        dest.writeLong(this.chatNumber);
        dest.writeString(this.message);
        dest.writeString(this.createDate);
        dest.writeInt(this.readFlag);
        dest.writeDouble(this.amount);
        dest.writeLong(this.chatIdentifier);
        dest.writeLong(this.timestamp);
        // The boolean is written as a byte, 1 or 0.
        dest.writeByte(this.isOwn ? (byte) 1 : (byte) 0);
    }

    public MessageModel() {
        super();
        isOwn = true;
    }

    /**
     * Lets the caller fix ownership at creation instead of going through setChatIdOwn or
     * setChatIdOther.
     */
    public MessageModel(boolean isOwn) {
        super();
        this.isOwn = isOwn;
    }

    /**
     * Reads fields in the same order and with the same types that writeToParcel writes them. A
     * mismatch shifts every later value.
     */
    protected MessageModel(Parcel in) {
        super();
        this.chatId = in.readLong();
        this.rowNumber = in.readLong();
        this.senderId = in.readLong();
        this.recipientId = in.readLong();
        this.chatNumber = in.readLong();
        this.message = in.readString();
        this.createDate = in.readString();
        this.readFlag = in.readInt();
        this.amount = in.readDouble();
        this.chatIdentifier = in.readLong();
        this.timestamp = in.readLong();
        // Any non-zero byte reads as true.
        this.isOwn = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android builds MessageModel instances from a Parcel through this static CREATOR, which calls
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<MessageModel> CREATOR = new Parcelable.Creator<MessageModel>() {
        @Override
        public MessageModel createFromParcel(Parcel source) {
            return new MessageModel(source);
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };

}
