/*
 * Carries an album's id and name across Android parcels: writeToParcel writes both strings, and
 * CREATOR rebuilds the object through the protected constructor, which reads them back.
 */
package pro.mitaza.takemeout.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable Facebook album record. The parcel layout is id, then name.
 */
public class FacebookAlbum implements Parcelable {

    private String id;
    private String name;

    protected FacebookAlbum(Parcel in) {
        // Reads must follow the write order in writeToParcel, id then name; swapping either side
        // would put each value in the other field.
        id = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<FacebookAlbum> CREATOR = new Creator<FacebookAlbum>() {
        @Override
        public FacebookAlbum createFromParcel(Parcel parcel) {
            return new FacebookAlbum(parcel);
        }

        @Override
        public FacebookAlbum[] newArray(int size) {
            return new FacebookAlbum[size];
        }
    };
}
