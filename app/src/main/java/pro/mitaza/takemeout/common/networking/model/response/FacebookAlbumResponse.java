/*
 * Parcelable wrapper around a list of FacebookAlbum objects, written as a typed list and read back
 * through FacebookAlbum.CREATOR.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import pro.mitaza.takemeout.common.model.FacebookAlbum;

public class FacebookAlbumResponse implements Parcelable {

    /**
     * Null after the no-arg constructor, and there is no setter here. A null list is parceled as
     * -1 and restored as null.
     */
    private List<FacebookAlbum> albums;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.albums);
    }

    public FacebookAlbumResponse() {
    }

    /**
     * Restores the list as an ArrayList using FacebookAlbum.CREATOR; it must mirror the
     * writeTypedList call in writeToParcel.
     */
    protected FacebookAlbumResponse(Parcel in) {
        this.albums = in.createTypedArrayList(FacebookAlbum.CREATOR);
    }

    public static final Parcelable.Creator<FacebookAlbumResponse> CREATOR =
        new Parcelable.Creator<FacebookAlbumResponse>() {
            @Override
            public FacebookAlbumResponse createFromParcel(Parcel source) {
                return new FacebookAlbumResponse(source);
            }

            @Override
            public FacebookAlbumResponse[] newArray(int size) {
                return new FacebookAlbumResponse[size];
            }
        };

    public List<FacebookAlbum> getAlbums() {
        return albums;
    }
}
