package pro.mitaza.takemeout.common.networking.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Modello Lista dei filtri /
 * List user for find new couple
 */
public class FilterModel extends BaseModel implements Parcelable
{

    /**
     * Filled by Gson from the server response; it stays null when the JSON has no "userlist".
     */
    @SerializedName ("userlist")
    private List<User> userList;

    /**
     * Se la variabile è 1 mostro un profilo
     * if it is 1 display one profile
     * altrimenti un pò di persone
     * otherwise display people
     */
    @SerializedName ("countUsersInRegion")
    private int usersInRegionCount = 1;

    public List<User> getUserList ()
    {
        return userList;
    }
    public FilterModel(){

    }
    /**
     * True only when the server reports exactly one user in the region. A response without the
     * field keeps the default of 1.
     */
    public boolean isSingleRegion()
    {
        return usersInRegionCount == 1;
    }

    public static final Creator<FilterModel> CREATOR = new Creator<FilterModel>()
    {
        @Override
        public FilterModel createFromParcel (Parcel source)
        {
            return new FilterModel(source);
        }

        @Override
        public FilterModel[] newArray (int size)
        {
            return new FilterModel[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: user list, message, region count. Change both
     * sides together.
     */
    private FilterModel(Parcel in){
        this.userList = in.createTypedArrayList(User.CREATOR);
        this.message = in.readString();
        this.usersInRegionCount = in.readInt();
    }

    @Override
    public int describeContents ()
    {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags)
    {
        dest.writeTypedList(userList);
        dest.writeString(message);
        dest.writeInt(usersInRegionCount);
    }
}
