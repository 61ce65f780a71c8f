/*
 * Checks that constants parsed from a server reply are stored in the DatabaseConstantVariable
 * singleton, read back through getters named after how the screens use them, kept across a
 * simulated process restart, and left alone by a reply that carries none. Each test starts from
 * Restart.managers, which drops the manager singletons and initialises them again on the
 * Robolectric application, so state from an earlier test does not carry over into the singletons.
 */
package pro.mitaza.takemeout.common.user_profile_manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.mitaza.takemeout.common.networking.model.response.ConstantVariablesModel;

@RunWith(RobolectricTestRunner.class)
public class DatabaseConstantVariableTest {

    /**
     * Holds every constant key the tests read, with mostly distinct values so a getter can be
     * matched to its key. UserProfileManagerTest reuses it for its like limits.
     */
    static final String REPLY = "{\"status\":\"200\",\"message\":{"
            + "\"SERVER_DEFAULT_MIN_DRINKS\":10,\"SERVER_DEFAULT_MAX_DRINKS\":30,"
            + "\"SERVER_DEFAULT_MAX_RESTAURANT\":60,\"SERVER_DEFAULT_MAX_HIGHDINING\":100,"
            + "\"SERVER_DEFAULT_MAX_TRAVEL\":300,\"SERVER_DEFAULT_UNLOCK_DRINKS\":1,"
            + "\"SERVER_DEFAULT_UNLOCK_TRAVEL\":4,\"SERVER_DEFAULT_WORKFLOWMESSAGE_SEPARATOR\":\"|\","
            + "\"SERVER_DEFAULT_TMO_STARTINGDATE\":\"2020-05-01\",\"SERVER_DEFAULT_MAXLIKESBYDAY_DATE\":3,"
            + "\"SERVER_DEFAULT_MAXLIKESBYDAY_DATESUP\":5,\"SERVER_DEFAULT_MAXLIKESBYDAY_INVITED\":4,"
            + "\"SERVER_DEFAULT_MAXLIKESBYDAY_INVITEDSUP\":6,\"SERVER_DEFAULT_NUMBEROFFRIENDS_1STLEVEL\":2,"
            + "\"SERVER_DEFAULT_NUMBEROFFRIENDS_2NDLEVEL\":5,\"INVITEOTHERUSER_LIMITBYDAY_VIP\":9,"
            + "\"SERVER_DEFAULT_TMO_SWIPEREWARD_BONUS\":4,\"SERVER_DEFAULT_DAYS_SWIPEREWARD_BONUS\":7,"
            + "\"SERVER_YELP_TOKEN\":\"token\"}}";

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Restart.managers(context);
    }

    private static ConstantVariablesModel parse(String json) {
        return new Gson().fromJson(json, ConstantVariablesModel.class);
    }

    @Test
    public void repliedConstantsAreServedUnderTheNamesTheScreensUse() {
        DatabaseConstantVariable constants = DatabaseConstantVariable.getInstance();
        constants.setConstants(parse(REPLY));

        // The asserts pair getters with keys: MIN_DRINKS 10 is budget level 1, MAX_TRAVEL 300 is
        // level 5, MAX_HIGHDINING 100 is the top rating threshold, MAXLIKESBYDAY_DATE 3 is the
        // likes limit and MAXLIKESBYDAY_INVITEDSUP 6 is the gold limit with friends.
        assertEquals(10f, constants.getBudgetLevel1(), 0f);
        assertEquals(300f, constants.getBudgetLevel5(), 0f);
        assertEquals(100f, constants.getTopRatingThreshold(), 0f);
        assertEquals(4f, constants.getTopRatingDimension(), 0f);
        assertEquals(1f, constants.getBaseRatingDimension(), 0f);
        assertEquals("|", constants.getPlacesSeparator());
        assertEquals("2020-05-01", constants.getExpiryDate());
        assertEquals(3, constants.getLikesLimit());
        assertEquals(6, constants.getGoldLikesLimitWithFriends());
        assertEquals(2, constants.getFriendsForExtraLikes());
        assertEquals(5, constants.getFriendsInviteThreshold());
        assertEquals(9, constants.getVipInvitesPerDay());
        assertEquals(7f, constants.getDaysSwipeRewardBonus(), 0f);
        assertEquals("token", constants.getYelpToken());
    }

    @Test
    public void storedConstantsSurviveARestartAndAReplyWithoutThemKeepsThem() throws Exception {
        DatabaseConstantVariable.getInstance().setConstants(parse(REPLY));

        Restart.managers(context);
        // A status 500 reply with no message must not wipe what was stored before the restart, so
        // the likes limit stays 3.
        DatabaseConstantVariable.getInstance().setConstants(parse("{\"status\":\"500\"}"));
        assertEquals(3, DatabaseConstantVariable.getInstance().getLikesLimit());

        // After a second restart the singleton is new, so these values can only come back from
        // what was stored.
        Restart.managers(context);
        assertEquals("2020-05-01", DatabaseConstantVariable.getInstance().getTmoStartingDate());
        assertEquals(30f, DatabaseConstantVariable.getInstance().getMaxDrinks(), 0f);
    }

    @Test
    public void beforeAnyReplyTheTextsFallBackToUsableDefaults() {
        DatabaseConstantVariable constants = DatabaseConstantVariable.getInstance();

        // No setConstants call is made here, so these are the values a fresh install sees: a "#"
        // separator, an empty token and a likes limit of zero.
        assertEquals("#", constants.getWorkflowMessageSeparator());
        assertEquals("2010-01-01", constants.getExpiryDate());
        assertEquals("", constants.getYelpToken());
        assertEquals(0, constants.getLikesLimit());
    }
}
