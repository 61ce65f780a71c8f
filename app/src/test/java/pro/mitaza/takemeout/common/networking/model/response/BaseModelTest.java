/*
 * Checks with Gson that reply models parse whether they map the "message" key to a field of their
 * own or leave it to the inherited field. Each test builds a model straight from a JSON string and
 * asserts on its getters or fields, sharing only the Gson instance.
 */
package pro.mitaza.takemeout.common.networking.model.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * BaseModel carries a message of its own; replies whose model maps "message" to its own field
 * (an object for the constants, text for a user) must still parse.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseModelTest {

    private final Gson gson = new Gson();

    @Test
    public void repliesWhoseModelDeclaresMessageParse() {
        ConstantVariablesModel constants = gson.fromJson(
                "{\"status\":\"200\",\"message\":{\"SERVER_DEFAULT_MAX_DRINKS\":25}}", ConstantVariablesModel.class);
        // The status arrives as the JSON string "200" yet reads back as the int 200 through
        // getStatusCode.
        assertEquals(200, constants.getStatusCode());
        assertEquals(25f, constants.getConstants().getMaxDrinks(), 0f);

        LoginFullDetailModel login = gson.fromJson(
                "{\"status\":\"201\",\"message\":\"welcome\",\"userinfo\":{\"userid\":5,\"point\":40,"
                        + "\"score_Facebook\":3,\"TMOpaid_DaysInaRow\":2}}", LoginFullDetailModel.class);
        assertEquals("welcome", login.getMessage());
        assertEquals(40, login.getUserInfo().point);
        assertEquals(3, login.getUserInfo().facebookScore);
        assertEquals(2, login.getUserInfo().daysInARow);

        // This chat reply has no status key, and its message is read through getMessageText.
        MessageModel chat = gson.fromJson("{\"message\":\"hi\",\"senduserid\":9,\"DATE_FULL\":12.5}", MessageModel.class);
        assertEquals("hi", chat.getMessageText());
        assertEquals(9, chat.getSenderId());
        assertEquals(12.5, chat.getDateFull(), 0);
    }

    @Test
    public void repliesThatInheritTheMessageParseWithoutIt() {
        FilterModel filter = gson.fromJson(
                "{\"status\":\"200\",\"message\":\"ok\",\"userlist\":[{\"userid\":3}],\"countUsersInRegion\":4}",
                FilterModel.class);
        assertEquals(3, filter.getUserList().get(0).getUserId());
        // A countUsersInRegion of 4 is expected to make isSingleRegion false.
        assertFalse(filter.isSingleRegion());

        LoginModel closed = gson.fromJson(
                "{\"status\":\"205\",\"userid\":8,\"subscription_enddate\":\"2030-01-31\"}", LoginModel.class);
        assertEquals("2030-01-31", closed.getSubscriptionEndDate());
        // With no "message" key in the reply, the inherited field stays null.
        assertNull(closed.message);
    }
}
