/*
 * Exercises UserProfileManager's daily like limit, its VIP and restriction flags, the subscription
 * start check and its stored profile and match list. setUp restarts the managers, loads
 * DatabaseConstantVariableTest.REPLY as the server constants and makes the current user 7, SILVER,
 * with VIP status 1. Tests that check persistence call Restart.managers again and must then fetch
 * the new instance, because the old reference points at the dropped singleton.
 */
package pro.mitaza.takemeout.common.user_profile_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import pro.mitaza.takemeout.common.networking.model.response.ConstantVariablesModel;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserList;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.utils.enumerations.ProfileToReview;
import pro.mitaza.takemeout.common.utils.enumerations.UserRestricted;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

@RunWith(RobolectricTestRunner.class)
public class UserProfileManagerTest {

    /**
     * One day in milliseconds, used to place counter dates half a day or two days in the past.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Context context;
    private UserProfileManager manager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Restart.managers(context);
        // Date limit 3 (5 with two invited friends), no limit from five invited friends on.
        DatabaseConstantVariable.getInstance().setConstants(new Gson().fromJson(
                DatabaseConstantVariableTest.REPLY, ConstantVariablesModel.class));
        manager = UserProfileManager.getInstance();
        manager.setUserId(7);
        manager.setUserType(UserType.SILVER);
        manager.setVipStatus(1);
    }

    /**
     * Writes a like count and a counter date for user 7 straight into the userInformation
     * preferences, as an earlier session would have left them. It then calls markLikeCounterDate
     * before the test checks the limit.
     */
    private void startLimitedDay(int likes, Date counterDate) {
        context.getSharedPreferences("userInformation", Context.MODE_PRIVATE).edit()
                .putLong("lastuserid_swipinglikes", 7)
                .putInt("number_oflikes", likes)
                .putString("swipeLikeCounterDate", UtilityClass.formatDateTime(counterDate))
                .commit();
        manager.markLikeCounterDate();
    }

    @Test
    public void likesAreLimitedPerDayAndInvitedFriendsVipOrUnlimitedSwipesLiftTheLimit() {
        // With a limit of 3, the first three likes pass and the fourth asks for the prompt.
        assertFalse(manager.shouldShowLimitPrompt(true));
        assertFalse(manager.shouldShowLimitPrompt(true));
        assertFalse(manager.shouldShowLimitPrompt(true));
        assertTrue(manager.shouldShowLimitPrompt(true));

        // Two invited friends raise the limit to 5, the MAXLIKESBYDAY_DATESUP value, so the fourth
        // like passes again.
        manager.setFriendInvited(2);
        assertEquals(5, manager.getLikesLimit());
        assertFalse(manager.shouldShowLimitPrompt(true));
        manager.setFriendInvited(0);

        // Each lifting condition is switched on alone and then reset, so the next check starts
        // from the plain limit.
        manager.setVipStatus(2);
        assertFalse(manager.shouldShowLimitPrompt(true));
        manager.setVipStatus(1);

        manager.setUnlimitedSwipeStatus(true);
        assertFalse(manager.shouldShowLimitPrompt(true));
        manager.setUnlimitedSwipeStatus(false);

        manager.setFriendInvited(5);
        assertFalse(manager.shouldShowLimitPrompt(true));
    }

    @Test
    public void aReachedLimitHoldsWithinTheDayAndIsLiftedADayLater() throws Exception {
        // Four likes from half a day ago are past the limit of 3 on the same day, so the prompt
        // shows and the count stays at 4.
        startLimitedDay(4, new Date(System.currentTimeMillis() - DAY / 2));
        assertTrue(manager.shouldShowLimitPrompt(true));
        assertEquals(4, manager.updateLikesCount(false));

        // A fresh instance is needed so the counter is read from the preferences written below.
        Restart.managers(context);
        manager = UserProfileManager.getInstance();
        // With a counter two days old the limit is lifted, and after this check the count reads 1
        // instead of 5.
        startLimitedDay(4, new Date(System.currentTimeMillis() - 2 * DAY));
        assertFalse(manager.shouldShowLimitPrompt(true));
        assertEquals(1, manager.updateLikesCount(false));
    }

    @Test
    public void vipAndRestrictionStatesAreKeptAcrossARestart() throws Exception {
        manager.setVipStatus(2);
        manager.setRestricted(UserRestricted.REDOPICTURE.getUserRestrictedInt());
        manager.setProfileToReview(ProfileToReview.BADPICTURES.getProfileToReviewInt());
        manager.setSwipesFromCreation(11);

        Restart.managers(context);
        manager = UserProfileManager.getInstance();
        manager.loadSwipeCounters();
        assertTrue(manager.isVip());
        assertEquals(UserRestricted.REDOPICTURE, manager.getRestricted());
        // A profile sent back for its pictures may not swipe once past the first ten swipes.
        assertFalse(manager.needsReview());

        // Both answers follow the values just set: an ALLGOOD review makes needsReview true, and
        // VIP status 1 is not VIP.
        manager.setProfileToReview(ProfileToReview.ALLGOOD.getProfileToReviewInt());
        manager.setVipStatus(1);
        assertTrue(manager.needsReview());
        assertFalse(manager.isVip());
    }

    @Test
    public void theAppIsLiveOnceTheServerStartingDateHasPassed() {
        // Dates a full day either side of now keep the check clear of the time of day the test
        // runs.
        String tomorrow = UtilityClass.formatDate(new Date(System.currentTimeMillis() + DAY));
        String yesterday = UtilityClass.formatDate(new Date(System.currentTimeMillis() - DAY));

        DatabaseConstantVariable.getInstance().setConstants(new Gson().fromJson(
                "{\"status\":\"200\",\"message\":{\"SERVER_DEFAULT_TMO_STARTINGDATE\":\"" + tomorrow + "\"}}",
                ConstantVariablesModel.class));
        // A starting date still ahead is not expired, and one already past is.
        assertFalse(manager.isSubscriptionExpired());

        DatabaseConstantVariable.getInstance().setConstants(new Gson().fromJson(
                "{\"status\":\"200\",\"message\":{\"SERVER_DEFAULT_TMO_STARTINGDATE\":\"" + yesterday + "\"}}",
                ConstantVariablesModel.class));
        assertTrue(manager.isSubscriptionExpired());
    }

    @Test
    public void theProfileAndTheMatchListAreReloadedAfterARestart() throws Exception {
        User profile = new Gson().fromJson("{\"userid\":7,\"firstname\":\"Ann\",\"type\":1,\"userlevel\":1,\"sex\":2}", User.class);
        manager.setProfileUser(profile);
        MatchedUserList matches = new Gson().fromJson(
                "{\"status\":\"200\",\"matchedUserlist\":[{\"userid\":21,\"firstname\":\"Bob\"},{\"userid\":22}]}",
                MatchedUserList.class);
        manager.setMatchedUsers(matches);
        manager.save();

        // The loop allows the save to finish later. It restarts the managers up to 100 times, 50
        // ms apart (about five seconds in all), until the match list reads back.
        MatchedUserList reloaded = null;
        for (int i = 0; i < 100 && reloaded == null; i++) {
            Restart.managers(context);
            reloaded = UserProfileManager.getInstance().getMatchedUsers();
            if (reloaded == null) Thread.sleep(50);
        }
        // The last restart replaced the singleton, so the field is refreshed before the profile
        // and matches are read.
        manager = UserProfileManager.getInstance();

        assertNotNull(reloaded);
        assertEquals(2, reloaded.getMatchedUserList().size());
        // getMatchedUser looks a match up by user id. Id 21 is the first entry of the saved list.
        assertEquals("Bob", manager.getMatchedUser(21).getFirstName());
        assertEquals("Ann", manager.getProfileUser().getFirstName());
    }
}
