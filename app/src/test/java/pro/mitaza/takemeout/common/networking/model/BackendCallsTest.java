package pro.mitaza.takemeout.common.networking.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import pro.mitaza.takemeout.common.networking.NetworkInterface;
import pro.mitaza.takemeout.common.networking.YELPRetrofitSingleton;
import pro.mitaza.takemeout.common.networking.model.response.ChatHistoryResponse;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.networking.model.response.MessageModel;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPBusiness;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPSearchResponseModel;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.CurrentLocation;
import pro.mitaza.takemeout.AppDriver;
import pro.mitaza.takemeout.standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BackendCalls against the stand-in servers (stubs/server), as the screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {

    private StandInServer server;
    private Context context;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.freshProcess().server;
        context = RuntimeEnvironment.getApplication();
        // The profile manager's stores are set up here before any call writes replies into them.
        UserProfileManager.getInstance().initManagers(context);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * User 201 comes from the deck loaded for the signed-in user, and is already flagged as a
     * possible match, so the like completes a match.
     */
    @Test
    public void mutualLikeMakesAMatch() {
        signIn("1000101");
        User tom = deckUser(201);
        assertTrue(tom.isPossibleMatch());

        // The listener is registered before the call, so a reply that is broadcast while the call
        // is being made cannot be missed.
        Waiter like = listen("/add_like");
        new BackendCalls().addLike(activity, tom, false, 0, true);
        Intent reply = like.await();
        assertEquals(1, reply.getIntExtra("ThisIsAMatch", 0));
        assertEquals(201, reply.getIntExtra("userid", 0));
        // The reply carries a match flag of 1, the id of the liked user, and a positive date
        // number.
        assertTrue(reply.getLongExtra("ThisIsTheDateLno", 0) > 0);

        // After the like, the new match must be present in the refreshed match list.
        assertNotNull(matchWith(201));
    }

    @Test
    public void sentMessageComesBackInTheChatHistory() {
        // The first sign-in creates the match with user 102, so that user can read the message in
        // the second half of the test.
        signIn("1000202");
        Waiter like = listen("/add_like");
        new BackendCalls().addLike(activity, deckUser(102), false, 0, true);
        like.await();

        Waiter sent = listen("/send_chat102");
        // In Java source, "\\n" is a backslash followed by n, so the raw text checked below must
        // keep those two characters unchanged.
        new BackendCalls().sendChatMessage(activity, matchWith(102), "See you at eight\\n", 42L);
        Intent reply = sent.await();
        // CHAT_IDENTIFICATOR echoes the caller's number 42, which lets the sender tell which
        // message has been confirmed.
        assertEquals(42L, reply.getLongExtra("CHAT_IDENTIFICATOR", 0));
        assertTrue(reply.getLongExtra("CHAT_ID", 0) > 0);

        // The other side of the match reads it.
        signIn("1000102");
        Waiter history = listen("/get_chat_history202");
        new BackendCalls().getChatHistory(activity, matchWith(202), "", false, false);
        history.await();
        ChatHistoryResponse chat = UserProfileManager.getInstance().getChatHistory(202, false);
        MessageModel message = chat.getMessages().get(0);
        // The sender id 202 shows the message is attributed to the account that signed in with
        // 1000202.
        assertEquals("See you at eight\\n", message.getRawMessage());
        assertEquals(202L, message.getSenderId());
    }

    @Test
    public void refusedMessageEndsInTheFailureBroadcast() {
        // Tom is SILVER, so the match's chat stays locked until unlocked.
        signIn("1000101");
        Waiter like = listen("/add_like");
        new BackendCalls().addLike(activity, deckUser(201), false, 0, true);
        like.await();

        Waiter sent = listen("/send_chat201");
        // Both outcomes are watched; the failure action is the success action with "failed"
        // appended.
        Waiter failed = listen("/send_chat201failed");
        new BackendCalls().sendChatMessage(activity, matchWith(201), "Hello", 7L);
        assertEquals(7L, failed.await().getLongExtra("CHAT_IDENTIFICATOR", 0));
        // Only the failure broadcast may arrive for a refused message.
        assertFalse(sent.received());
    }

    @Test
    public void constantsReplyFillsDatabaseConstantVariable() {
        server.getBackend().setConstant("SERVER_DEFAULT_TMO_STARTINGDATE", "2031-05-17");
        server.getBackend().setConstant("SERVER_DEFAULT_CHANGE_USERTYPE", 42);
        new BackendCalls().retrieveConstantVariables(context);
        // Polls until the stored date changes, for up to 500 idle steps of 10 ms each, because the
        // reply is handled asynchronously and has no broadcast to wait on.
        for (int i = 0; i < 500 && !"2031-05-17".equals(DatabaseConstantVariable.getInstance().getExpiryDate()); i++) {
            idle();
        }
        assertEquals("2031-05-17", DatabaseConstantVariable.getInstance().getExpiryDate());
        // The integer constant set on the server must arrive unchanged, as 42.
        assertEquals(42, (int) DatabaseConstantVariable.getInstance().getChangeUserType());
    }

    @Test
    public void yelpSearchByLocationAndPriceReturnsOnlyMatchingPlaces() throws Exception {
        new BackendCalls().retrieveConstantVariables(context);
        for (int i = 0; i < 500 && !"standin-yelp-token".equals(DatabaseConstantVariable.getInstance().getYelpToken()); i++) {
            idle();
        }
        NetworkInterface yelp = YELPRetrofitSingleton.getInstance().getRetrofit().create(NetworkInterface.class);
        YELPSearchResponseModel reply = yelp.searchBusinessesByLocationAndPrice("restaurants", "London", "3,4", 50).execute().body();
        assertEquals(2, reply.getBusinesses().size());
        for (YELPBusiness business : reply.getBusinesses()) {
            assertTrue(business.getPrice().length() >= 3);
            assertEquals("London", business.getLocation().getCity());
        }
    }

    /**
     * Signs in with a Facebook id and loads the own profile, as FacebookLoginHelperActivity does.
     */
    private void signIn(String facebookId) {
        HashMap<String, Object> registerData = new HashMap<>();
        registerData.put("facebookid", facebookId);
        Waiter signIn = listen("/facebook_signin");
        new BackendCalls().facebookSignIn(activity, registerData);
        Intent reply = signIn.await();
        // The sign-in reply carries the login model as a Serializable extra, and that model holds
        // the account's user id.
        long userId = ((pro.mitaza.takemeout.common.networking.model.response.LoginModel) reply.getSerializableExtra("facebookLoginMsg")).getUserId();
        UserProfileManager.getInstance().setUserId(userId);
        Waiter profile = listen("/get_profile");
        // The profile is loaded for the id just returned, so the profile manager holds the
        // signed-in user before the deck or matches are requested.
        new BackendCalls().getProfile(activity, null, userId, 1, false, false, null);
        profile.await();
        // Fixes the location to London, which determines the city used when the deck is filtered.
        UserProfileManager.getInstance().setCurrentLocation(CurrentLocation.LONDON);
    }

    /**
     * Loads the swipe deck and returns the user with that id from it.
     */
    private User deckUser(long userId) {
        UserProfileManager manager = UserProfileManager.getInstance();
        // The action is built from the current user type and city, so it matches the broadcast the
        // filter call sends for this user.
        Waiter deck = listen("/get_filter" + manager.getUserType().toString() + manager.getCity());
        new BackendCalls().getFilteredProfile(activity, true, false, manager.getUserType(), true);
        deck.await();
        // Returns the first user in the deck with that id, and fails the test if the deck does not
        // contain it.
        for (User user : manager.getUsers()) {
            if (user.getUserId() == userId) return user;
        }
        throw new AssertionError("user " + userId + " is not in the deck");
    }

    private MatchedUserModel matchWith(long userId) {
        Waiter list = listen("/get_match_userlist");
        new BackendCalls().getMatchUserList(activity, false, false, "");
        list.await();
        // findUser's result is returned as it is; callers such as mutualLikeMakesAMatch assert
        // that it is not null.
        return UserProfileManager.getInstance().getMatchedUsers().findUser(userId);
    }

    private Waiter listen(String action) {
        Waiter waiter = new Waiter();
        // Receivers are registered with the local broadcast manager, the same one the replies are
        // sent through.
        LocalBroadcastManager.getInstance(context).registerReceiver(waiter, new IntentFilter(action));
        return waiter;
    }

    private static void idle() {
        // Advances the main looper by 10 ms of simulated time so posted reply callbacks run, then
        // sleeps 10 ms of real time so that work on other threads can make progress.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Catches one broadcast; await runs the main looper until it came (the replies arrive there).
     */
    private static class Waiter extends BroadcastReceiver {
        /**
         * Holds the most recent matching broadcast; if several arrive, the last one replaces the
         * earlier ones.
         */
        private Intent intent;

        @Override
        public void onReceive(Context context, Intent intent) {
            this.intent = intent;
        }

        boolean received() {
            return intent != null;
        }

        Intent await() {
            // Gives up after 1000 idle steps, which is at least ten seconds of real time, and then
            // the assertion fails with "no broadcast".
            for (int i = 0; i < 1000 && intent == null; i++) {
                idle();
            }
            assertNotNull("no broadcast", intent);
            return intent;
        }
    }
}
