/*
 * Keeps the current user's matches as a list of MatchedUserModel, filled by Gson or restored from
 * a Parcel, with lookups by user id. addSortedByDate places an entry before the first entry whose
 * last update is not newer and drops the earlier entry for the same user, so a list ordered newest
 * first stays ordered. hasExpiredMatch looks for a match where both sides have chatted and more
 * than one whole day has passed.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lista IDs del utente abbianto
 * This information is required when finding a Matched user. (Than you marked as "Like")
 */
public class MatchedUserList extends BaseModel implements Parcelable, Serializable
{
    @SerializedName("matchedUserlist")
    private List<MatchedUserModel> matchedUserList = new ArrayList<>();

    public MatchedUserList()
    {
        matchedUserList = new ArrayList<>();
    }

    /**
     * Only the list is read, matching writeToParcel.
     */
    protected MatchedUserList(Parcel in)
    {
        matchedUserList = in.createTypedArrayList(MatchedUserModel.CREATOR);
    }

    public static final Creator<MatchedUserList> CREATOR = new Creator<MatchedUserList>()
    {
        @Override
        public MatchedUserList createFromParcel(Parcel in)
        {
            return new MatchedUserList(in);
        }

        @Override
        public MatchedUserList[] newArray(int size)
        {
            return new MatchedUserList[size];
        }
    };

    public List<MatchedUserModel> getMatchedUserList()
    {
        return matchedUserList;
    }

    public boolean hasMatches()
    {
        return matchedUserList != null && matchedUserList.size() > 0;
    }

    /**
     * Linear scan that returns the first index whose user id matches, or -1 when none does;
     * setBudgetForUser relies on that -1.
     */
    public int indexOfUser(long userId)
    {
        for (int i = 0; i < getMatchedUserList().size(); i++)
        {
            if ((getMatchedUserList().get(i)).getUserId() == userId)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Same scan as indexOfUser but returns the entry, or null when absent.
     */
    public MatchedUserModel findUser(long userId)
    {
        for (int i = 0; i < getMatchedUserList().size(); i++)
        {
            if ((getMatchedUserList().get(i)).getUserId() == userId)
            {
                return getMatchedUserList().get(i);
            }
        }

        return null;
    }

    public void setBudgetForUser(long userId, int budget)
    {
        int index = indexOfUser(userId);
        if (index != -1)
        {
            getMatchedUserList().get(index).setBudget(budget);
        }
    }

    public void addSortedByDate(MatchedUserModel userModel)
    {
        // A null or empty list is left unchanged and userModel is not added.
        if (matchedUserList == null || !(matchedUserList.size() > 0))
        {
            return;
        }

        int insertPosition = -1;
        boolean flagFound = false;
        // One pass finds the insert point and removes the old entry for the same user. With dates
        // [10, 8, 5] for users A, B, C, a new B dated 9 sets insertPosition 1, B is removed at 1
        // and the loop stops, giving [A, B, C]; a new C dated 12 sets insertPosition 0, C is later
        // removed at 2, giving [C, A, B].
        for (int i = 0; i < matchedUserList.size(); i++)
        {
            if (userModel.getLastUpdateDate().getTime() >= matchedUserList.get(i).getLastUpdateDate().getTime() && insertPosition == -1)
            {
                if (flagFound == true)
                {
                    insertPosition = i;
                    break;
                }

                insertPosition = i;
            }
            if (flagFound == false && matchedUserList.get(i).getUserId() == userModel.getUserId())
            {
                matchedUserList.remove(i);
                if (insertPosition != -1)
                {
                    break;
                }
                flagFound = true;
                // Steps back because remove shifted the next entry into slot i, which must still
                // be checked.
                i--;
            }
        }

        if (insertPosition != -1)
        {
            matchedUserList.add(insertPosition, userModel);
        }
        else
        {
            // No entry was older or equal, so userModel goes to the end.
            matchedUserList.add(userModel);
        }
    }

    public boolean hasExpiredMatch()
    {
        for (MatchedUserModel userModel : matchedUserList)
        {
            try
            {

                // Whole days since the match, truncated: 50 hours gives 2 and counts, 47 hours
                // gives 1 and does not.
                long differenceDays = TimeUnit.DAYS.convert(new Date().getTime() - userModel.getMatchDate().getTime(), TimeUnit.MILLISECONDS);

                //check if both have sent a message
                if (userModel.hasSentChatByPartner() && userModel.hasSentChatByMe())
                {
                    // Entries whose user id is 1 never count.
                    if (userModel.getUserId() != 1 && differenceDays > 1)
                    {
                        return true;
                    }
                }
            }
            catch (Exception e)
            {
                // An entry that throws is skipped and the scan goes on.
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(matchedUserList);
    }
}
