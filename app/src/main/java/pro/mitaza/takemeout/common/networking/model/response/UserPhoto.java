/*
 * Describes one photo of a user as Gson reads it, and travels inside User through both Parcel and
 * Java serialization. Getters turn the raw codes into answers. getIndex gives "0" for a missing
 * index, isPrivate is true only for privacy code 2, and isFullPicture is true only when crush is
 * 1. The parcel layout is five values, written and read in the same order.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserPhoto implements Parcelable, Serializable {

    @SerializedName(value = "pno")
    private String personNumber;

    @SerializedName(value = "photourl")
    private String photoUrl;

    @SerializedName(value = "index")
    private String index;

    @SerializedName(value = "private")
    private int privacy;

    /**
     * 0 means not a crush. markAsFullPicture sets 1 on the marker page appended after the photos,
     * and nothing here sets it back.
     */
    @SerializedName(value = "crush")
    private int crush = 0;

    public String getPersonNumber() {
        return personNumber;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getIndex() {
        if (index == null) return "0";
        return index;
    }

    public boolean isPrivate() {
        return privacy == 2;
    }

    public boolean isFullPicture() {
        return crush == 1;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * A null index set here still reads back as "0" from getIndex.
     */
    public void setIndex(String index) {
        this.index = index;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public void markAsFullPicture() {
        this.crush = 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the private Parcel constructor; a mismatch shifts every
     * later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.personNumber);
        dest.writeString(this.photoUrl);
        dest.writeString(this.index);
        dest.writeInt(this.privacy);
        dest.writeInt(this.crush);
    }

    public UserPhoto() {
    }

    private UserPhoto(Parcel in) {
        this.personNumber = in.readString();
        this.photoUrl = in.readString();
        this.index = in.readString();
        this.privacy = in.readInt();
        this.crush = in.readInt();
    }

    /**
     * Used by User's Parcel constructor, through createTypedArrayList, to rebuild each photo in
     * the list.
     */
    public static final Parcelable.Creator<UserPhoto> CREATOR = new Parcelable.Creator<UserPhoto>() {
        @Override
        public UserPhoto createFromParcel(Parcel source) {
            return new UserPhoto(source);
        }

        @Override
        public UserPhoto[] newArray(int size) {
            return new UserPhoto[size];
        }
    };
}
