/*
 * Holds one message entry from a server reply, with fields read by Gson from their SerializedName
 * keys and exposed through getters. It can pass through a Parcel, but only the message text and
 * the inherited status travel that way.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RawMessageModel extends BaseModel implements Parcelable {

    @SerializedName(value = "pno")
    private String personNumber;

    @SerializedName(value = "message")
    private String message;

    @SerializedName(value = "photourl")
    private String photoUrl;

    @SerializedName(value = "TMORewardPaid")
    private double rewardPaid;

    @SerializedName(value = "TMOpaid_DaysInaRow")
    private double paidDaysInARow;

    @SerializedName(value = "lno")
    private long rowNumber;

    @SerializedName(value = "tmo_money")
    private int tmoMoney;

    public String getMessage() {
        return message;
    }

    public int getTmoMoney() {
        return tmoMoney;
    }

    public String getPhotoUrl() { return photoUrl; }

    public String getPersonNumber() {
        return personNumber;
    }

    public double getPaidDaysInARow() { return paidDaysInARow; }

    public double getRewardPaid() { return rewardPaid; }

    public long getRowNumber() {
        return rowNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only message and then the inherited status, and the private Parcel constructor reads
     * them back in that same order. Person number, photo URL, reward, days in a row, row number
     * and money are not written, so a copy rebuilt from a Parcel has them null or zero.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeString(this.status);
    }

    public RawMessageModel() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; every field it does not read keeps its
     * default.
     */
    private RawMessageModel(Parcel in) {
        super();
        this.message = in.readString();
        this.status = in.readString();
    }

    /**
     * Lets Android rebuild a RawMessageModel from a Parcel through the private constructor.
     */
    public static final Creator<RawMessageModel> CREATOR = new Creator<RawMessageModel>() {
        @Override
        public RawMessageModel createFromParcel(Parcel source) {
            return new RawMessageModel(source);
        }

        @Override
        public RawMessageModel[] newArray(int size) {
            return new RawMessageModel[size];
        }
    };

}
