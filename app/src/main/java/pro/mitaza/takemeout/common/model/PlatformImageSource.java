/*
 * Parcelable holder for an image's id, size and URL, used as the element type of FacebookPhoto
 * sources. Only the URL has a getter, so id and size are only carried through parcels.
 */
package pro.mitaza.takemeout.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlatformImageSource implements Parcelable {

    private long sourceId;
    private long sourceSize;
    private String url;

    /**
     * Leaves both numbers at 0 and url null.
     */
    public PlatformImageSource() {

    }

    /**
     * Reads two longs then a string, matching writeToParcel; the order must stay the same on both
     * sides.
     */
    protected PlatformImageSource(Parcel in) {
        sourceId = in.readLong();
        sourceSize = in.readLong();
        url = in.readString();
    }

    public String getUrl() {
        return url;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sourceId);
        dest.writeLong(sourceSize);
        dest.writeString(url);
    }

    public static final Creator<PlatformImageSource> CREATOR = new Creator<PlatformImageSource>() {
        public PlatformImageSource fromParcel(Parcel in) {
            return new PlatformImageSource(in);
        }

        public PlatformImageSource[] newPlatformImageSourceArray(int size) {
            return new PlatformImageSource[size];
        }

        @Override
        public PlatformImageSource[] newArray(int i) {
            return newPlatformImageSourceArray(i);
        }

        @Override
        public PlatformImageSource createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }
    };
}
