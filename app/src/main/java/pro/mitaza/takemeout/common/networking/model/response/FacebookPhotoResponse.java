/*
 * Parcelable wrapper around a list of FacebookPhoto objects. Its only state is that list, written
 * with writeTypedList and rebuilt with FacebookPhoto.CREATOR.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import pro.mitaza.takemeout.common.model.FacebookPhoto;

public class FacebookPhotoResponse implements Parcelable {

    /**
     * Null after the no-arg constructor, so getPhotos then returns null. Parceling it writes -1,
     * which reads back as null.
     */
    private List<FacebookPhoto> photos;

    public FacebookPhotoResponse() {
    }

    protected FacebookPhotoResponse(Parcel in) {
        this.photos = in.createTypedArrayList(FacebookPhoto.CREATOR);
    }

    public List<FacebookPhoto> getPhotos() {
        return photos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list size, then each photo through its own writeToParcel, matching
        // createTypedArrayList in the Parcel constructor.
        dest.writeTypedList(photos);
    }

    public static final Parcelable.Creator<FacebookPhotoResponse> CREATOR =
        new Parcelable.Creator<FacebookPhotoResponse>() {
            @Override
            public FacebookPhotoResponse createFromParcel(Parcel source) {
                return new FacebookPhotoResponse(source);
            }

            @Override
            public FacebookPhotoResponse[] newArray(int size) {
                return new FacebookPhotoResponse[size];
            }
        };
}
