/*
 * Parcelable Gson model for a photo with its link, name and a list of PlatformImageSource entries;
 * only the sources are readable outside the class.
 */
package pro.mitaza.takemeout.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FacebookPhoto implements Parcelable {
    /**
     * Reads fields in the exact order writeToParcel writes them (link, name, sources); changing
     * one side without the other corrupts the parcel.
     */
    protected FacebookPhoto(Parcel in) {
        link = in.readString();
        name = in.readString();
        sources = in.createTypedArrayList(PlatformImageSource.CREATOR);
    }
    public List<PlatformImageSource> getSources() {
        return sources;
    }

    @SerializedName("link")
    private String link;
    private String name;

    private List<PlatformImageSource> sources;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(link);
        dest.writeString(name);
        // Written as a typed list so the constructor can rebuild it with
        // PlatformImageSource.CREATOR.
        dest.writeTypedList(sources);
    }

    public static final Creator<FacebookPhoto> CREATOR = new Creator<FacebookPhoto>() {
        public FacebookPhoto fromParcel(Parcel in) {
            return new FacebookPhoto(in);
        }

        public FacebookPhoto[] newFacebookPhotoArray(int size) {
            return new FacebookPhoto[size];
        }

        @Override
        public FacebookPhoto[] newArray(int i) {
            return newFacebookPhotoArray(i);
        }

        @Override
        public FacebookPhoto createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }
    };
}
