package pro.mitaza.takemeout.common.networking.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import pro.mitaza.takemeout.common.model.TMOProduct;
import pro.mitaza.takemeout.common.networking.NetworkInterface;
import pro.mitaza.takemeout.common.networking.RetrofitSingleton;
import pro.mitaza.takemeout.common.networking.RetrofitSingletonLongTimeout;
import pro.mitaza.takemeout.common.networking.model.response.AcceptInvitationModel;
import pro.mitaza.takemeout.common.networking.model.response.AppUserModel;
import pro.mitaza.takemeout.common.networking.model.response.BaseModel;
import pro.mitaza.takemeout.common.networking.model.response.ChatHistoryResponse;
import pro.mitaza.takemeout.common.networking.model.response.ConstantVariablesModel;
import pro.mitaza.takemeout.common.networking.model.response.FilterModel;
import pro.mitaza.takemeout.common.networking.model.response.InvitedUserList;
import pro.mitaza.takemeout.common.networking.model.response.LoginFullDetailModel;
import pro.mitaza.takemeout.common.networking.model.response.LoginModel;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserList;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.networking.model.response.MessageAndTMOBalanceModel;
import pro.mitaza.takemeout.common.networking.model.response.MessageModel;
import pro.mitaza.takemeout.common.networking.model.response.RawMessageModel;
import pro.mitaza.takemeout.common.networking.model.response.SendInviteModel;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.billing.BillingHelper;
import pro.mitaza.takemeout.common.utils.enumerations.RegisteredInterest;
import pro.mitaza.takemeout.common.utils.enumerations.ReportUserType;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.popups.BecomeTMOVIPDialog;
import pro.mitaza.takemeout.ui.popups.ChangeUserTypeDialog;
import pro.mitaza.takemeout.ui.popups.PromotionsDialog;
import pro.mitaza.takemeout.ui.popups.SearchByTMOIDDialog;
import pro.mitaza.takemeout.ui.popups.TopUpTMOMoneyDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's requests to its backend. Every request is the form POST "mainandroid" of
 * NetworkInterface with the same three fields:
 * <ul>
 * <li>ABCDE: the operation name, e.g. "add_like" (for most operations the action of the local
 * broadcast that announces the reply, without the leading "/");</li>
 * <li>GHIJK: the operation's parameters as one JSON object, e.g. {"userid":201,"reward":false};</li>
 * <li>LMNOP: the id of the logged-in user (UserProfileManager.getUserId(), 0 when logged out).</li>
 * </ul>
 * The Java method of NetworkInterface only picks the model the reply is parsed into; a reply is a
 * success when BaseModel.isSuccess(). Photo uploads go through RetrofitSingletonLongTimeout.
 * Replies come back asynchronously on the main thread; their results are stored in
 * UserProfileManager / DatabaseConstantVariable and announced by the local broadcasts the screens
 * listen to, or through the dialog passed in.
 */
public class BackendCalls {

    /** Extra that marks a failed profile list (read by SwipeViewFragment as reloadFailedExtra). */
    private static final String RELOAD_FAILED_EXTRA = "FILTERED_PROFILE_BACKENDRELOAD_FAILED";

    private static final Gson gson = new Gson();

    /**
     * What to do with a reply. failure gets null when no reply could be read.
     */
    private abstract static class Reply<T extends BaseModel> {

        abstract void success(T model);

        void failure(T model) {
        }
    }

    //////////////////////////////////////////////////////
    // Session and profile
    //////////////////////////////////////////////////////

    /**
     * Fetches the server constants into DatabaseConstantVariable. On failure the stored ones stay.
     */
    public void retrieveConstantVariables(Context context) {
        enqueue(api().getConstantVariables("get_constants", "{}", userId()), new Reply<ConstantVariablesModel>() {
            @Override
            void success(ConstantVariablesModel model) {
                DatabaseConstantVariable.getInstance().setConstants(model);
            }
        });
    }

    /**
     * Signs in (or registers) with the Facebook data. Status 205 means the subscription is closed:
     * the reply goes out as "subscriptionClose" instead of "facebookLoginMsg".
     */
    public void facebookSignIn(final Context context, HashMap<String, Object> registerData) {
        enqueue(api().login("facebook_signin", gson.toJson(registerData), userId()), new Reply<LoginModel>() {
            @Override
            void success(LoginModel model) {
                Intent intent = new Intent("/facebook_signin");
                intent.putExtra(model.getStatusCode() == 205 ? "subscriptionClose" : "facebookLoginMsg", (Serializable) model);
                broadcast(context, intent);
            }

            @Override
            void failure(LoginModel model) {
                broadcast(context, new Intent("/facebook_signinfailed"));
            }
        });
    }

    /**
     * Fetches a profile: own (ownProfile 1) into the stored profile, another user's as the
     * current user of UserProfileManager.
     */
    public void getProfile(final Context context, Object unused, long userId, final int ownProfile, boolean showLoading, boolean silentRefresh, UserType userType) {
        JsonObject params = new JsonObject();
        params.addProperty("userid", userId);
        params.addProperty("own", ownProfile);
        params.addProperty("appversion", UserProfileManager.getInstance().getAppVersion());
        enqueue(api().loginFullDetail("get_profile", params.toString(), userId()), new Reply<LoginFullDetailModel>() {
            @Override
            void success(LoginFullDetailModel model) {
                if (ownProfile == 1) {
                    UserProfileManager.getInstance().updateFromModel(model, false, false);
                } else {
                    UserProfileManager.getInstance().setCurrentUser(User.ofAppUser(model));
                }
                broadcast(context, new Intent("/get_profile"));
            }

            @Override
            void failure(LoginFullDetailModel model) {
                broadcast(context, new Intent("/get_profilefailed"));
            }
        });
    }

    /**
     * Looks a user up by the id typed in the dialog and hands the profile to it.
     */
    public void searchByTmoId(final Activity activity, String tmoId, final SearchByTMOIDDialog dialog) {
        JsonObject params = new JsonObject();
        params.addProperty("tmoid", tmoId);
        enqueue(api().getAppUser("search_by_tmoid", params.toString(), userId()), new Reply<AppUserModel>() {
            @Override
            void success(AppUserModel model) {
                if (isOpen(dialog)) {
                    dialog.showResult(model);
                }
            }

            @Override
            void failure(AppUserModel model) {
                showMessage(activity, model == null ? null : model.getMessage());
            }
        });
    }

    public void deleteUser(final Context context) {
        enqueue(api().getRawMessage("delete_user", "{}", userId()), new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                broadcast(context, new Intent("/delete_user"));
            }
        });
    }

    /**
     * Sends a line for the server's log.
     */
    public void sendLog(Context context, String text) {
        JsonObject params = new JsonObject();
        params.addProperty("text", text);
        enqueue(api().getRawMessage("send_log", params.toString(), userId()), null);
    }

    /**
     * Tells the server that no face was found on the profile picture, so it is reviewed.
     */
    public void reportNoFaceDetected(Context context) {
        enqueue(api().getRawMessage("report_no_face", "{}", userId()), null);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    //////////////////////////////////////////////////////
    // Own profile editing
    //////////////////////////////////////////////////////

    /**
     * reward asks for the profile setup bonus, which the server pays once when the profile is
     * complete; the amount paid goes out as "profilesetupreward" (the screen adds it to the
     * balance).
     */
    public void editAbout(Context context, String about, boolean checkAbout, boolean reward) {
        JsonObject params = new JsonObject();
        params.addProperty("about", about);
        params.addProperty("checkabout", checkAbout);
        params.addProperty("reward", reward);
        enqueue(api().getRawMessage("edit_about", params.toString(), userId()), rewardReply(context, "/edit_about"));
    }

    public void changeJob(Context context, String job, boolean checkAbout, boolean reward) {
        JsonObject params = new JsonObject();
        params.addProperty("job", job);
        params.addProperty("checkabout", checkAbout);
        params.addProperty("reward", reward);
        enqueue(api().getRawMessage("change_job", params.toString(), userId()), rewardReply(context, "/change_job"));
    }

    public void changeUsername(final Context context, String username, boolean checkAbout) {
        JsonObject params = new JsonObject();
        params.addProperty("username", username);
        params.addProperty("checkabout", checkAbout);
        enqueue(api().getRawMessage("change_username", params.toString(), userId()), new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                broadcast(context, new Intent("/change_username"));
            }

            @Override
            void failure(RawMessageModel model) {
                showMessage(context, model == null ? null : model.getMessage());
            }
        });
    }

    /**
     * Adds a photo in a slot: the Base64 JPEG in data when upload, otherwise the photo at url.
     * privacy is "1" public, "2" private.
     */
    public void addPhoto(final Context context, String data, String slot, String privacy, boolean reward, String url, boolean upload) {
        JsonObject params = new JsonObject();
        params.addProperty("data", data);
        params.addProperty("slot", slot);
        params.addProperty("privacy", Integer.parseInt(privacy));
        params.addProperty("reward", reward);
        params.addProperty("url", url);
        params.addProperty("upload", upload);
        enqueue(uploadApi().getRawMessage("add_photo", params.toString(), userId()), new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                Intent intent = new Intent("/add_photo");
                intent.putExtra("pnopicture", model.getPersonNumber());
                intent.putExtra("urlpicture", model.getPhotoUrl());
                intent.putExtra("profilesetupreward", (int) model.getRewardPaid());
                broadcast(context, intent);
            }

            @Override
            void failure(RawMessageModel model) {
                broadcast(context, new Intent("/add_photofailed"));
            }
        });
    }

    /**
     * Uploads a new main photo (Base64 JPEG).
     */
    public void updateMainProfilePicture(Context context, String data, String slot, String privacy, boolean reward) {
        JsonObject params = new JsonObject();
        params.addProperty("data", data);
        params.addProperty("slot", slot);
        params.addProperty("privacy", Integer.parseInt(privacy));
        params.addProperty("reward", reward);
        params.addProperty("upload", true);
        enqueue(uploadApi().getRawMessage("update_mainProfile_Picture", params.toString(), userId()), mainPictureReply(context));
    }

    /**
     * Makes the picture at url the main photo.
     */
    public void setMainProfilePicture(Context context, String url) {
        JsonObject params = new JsonObject();
        params.addProperty("url", url);
        params.addProperty("upload", false);
        enqueue(api().getRawMessage("update_mainProfile_Picture", params.toString(), userId()), mainPictureReply(context));
    }

    /**
     * Deletes the photo with that person number (or, when none has it, the photo in that slot).
     */
    public void deletePhoto(final Context context, String personNumber) {
        JsonObject params = new JsonObject();
        params.addProperty("pno", personNumber);
        enqueue(api().getRawMessage("delete_photo", params.toString(), userId()), new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                broadcast(context, new Intent("/delete_photo"));
            }
        });
    }

    /**
     * Exchanges the photos of the slots from and to ("-1" is the main slot).
     */
    public void swapPhotos(final Context context, String personNumber, String personNumberOld, String from, String to, String fromPerson, String toPerson) {
        JsonObject params = new JsonObject();
        params.addProperty("pno", personNumber);
        params.addProperty("pnoold", personNumberOld);
        params.addProperty("from", from);
        params.addProperty("to", to);
        params.addProperty("fromperson", fromPerson);
        params.addProperty("toperson", toPerson);
        enqueue(api().getRawMessage("swap_photo", params.toString(), userId()), new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                Intent intent = new Intent("/swap_photo");
                intent.putExtra("pnomainpicture", model.getPersonNumber());
                broadcast(context, intent);
            }
        });
    }

    /**
     * Saves the six chosen places, joined by the places separator.
     */
    public void changeUserPlaces(Context context, String places) {
        JsonObject params = new JsonObject();
        params.addProperty("places", places);
        enqueue(api().getRawMessage("change_user_places", params.toString(), userId()), null);
    }

    public void savePrivacySettings(final Activity activity, Object unused, int canForceChat, int seeMyPoints) {
        JsonObject params = new JsonObject();
        params.addProperty("canforcechat", canForceChat);
        params.addProperty("seemypoints", seeMyPoints);
        enqueue(api().getRawMessage("save_privacy_parameters", params.toString(), userId()), new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                broadcast(activity, new Intent("/save_privacy_parameters"));
            }
        });
    }

    /**
     * Sets the account type chosen in the first-time setup (free only then).
     */
    public void updateUserType(Context context, UserType userType, int force) {
        JsonObject params = new JsonObject();
        params.addProperty("type", userType.getUserTypeInt());
        params.addProperty("force", force);
        enqueue(api().getRawMessage("update_user_type", params.toString(), userId()), null);
    }

    /**
     * Changes the account type. Unforced (0), a change that costs credits is answered with the
     * message "CONFIRM" and the cost, and the confirmation dialog is shown; it sends the change
     * forced (1). Done, the message starts with the new type.
     */
    public void changeUserType(final FragmentActivity activity, final UserType userType, int force, final DialogFragment dialog) {
        JsonObject params = new JsonObject();
        params.addProperty("type", userType.getUserTypeInt());
        params.addProperty("force", force);
        enqueue(api().getMessageAndTmoBalance("change_user_Type", params.toString(), userId()), new Reply<MessageAndTMOBalanceModel>() {
            @Override
            void success(MessageAndTMOBalanceModel model) {
                dismissIfOpen(dialog);
                UserProfileManager.getInstance().setTmoMoneyAndRefresh(model.getTmoMoney());
                if (!model.isMessageMissing() && model.getMessage().length() > 0 && model.startsWithDigit()) {
                    UserProfileManager.getInstance().setUserType(model.getMessageDigit());
                    UserProfileManager.getInstance().setLastTypeUpdate(new Date());
                    broadcast(activity, new Intent("/change_user_Type"));
                } else {
                    ChangeUserTypeDialog.ChangeUserTypeConfirmation.newInstance(userType, model.getTmoPaid())
                            .show(activity.getSupportFragmentManager(), ChangeUserTypeDialog.ChangeUserTypeConfirmation.class.getName());
                }
            }

            @Override
            void failure(MessageAndTMOBalanceModel model) {
                dismissIfOpen(dialog);
                showMessage(activity, model == null ? null : model.getMessage());
            }
        });
    }

    //////////////////////////////////////////////////////
    // Discovery and likes
    //////////////////////////////////////////////////////

    /**
     * Fetches the profiles for the swipe deck near the shown position, with the user's search
     * settings, into UserProfileManager.getUsers(). The reply goes out as "/get_filter" (first
     * load) or "/get_filter1" (more) followed by the user type and city; a failure is the same
     * action with the reload-failed extra.
     */
    public void getFilteredProfile(final Activity activity, boolean firstLoad, final boolean more, UserType userType, boolean withRegion) {
        UserProfileManager manager = UserProfileManager.getInstance();
        JsonObject params = new JsonObject();
        params.addProperty("latitude", activity != null ? manager.getDisplayLatitude(activity) : manager.getDisplayLatitude());
        params.addProperty("longitude", activity != null ? manager.getDisplayLongitude(activity) : manager.getDisplayLongitude());
        params.addProperty("distance", manager.getDistances());
        params.addProperty("minage", manager.getMinAges());
        params.addProperty("maxage", manager.getMaxAges());
        params.addProperty("sexsearch", manager.getSearchSex().getIntSex());
        params.addProperty("point", manager.getPoints());
        params.addProperty("minpoint", manager.getMinPoints());
        params.addProperty("maxpoint", manager.getMaxPoints());
        params.addProperty("type", userType.getUserTypeInt());
        params.addProperty("first", firstLoad);
        params.addProperty("more", more);
        final String action = (more ? "/get_filter1" : "/get_filter") + userType.toString() + manager.getCity();
        enqueue(api().getFilter("get_filter", params.toString(), userId()), new Reply<FilterModel>() {
            @Override
            void success(FilterModel model) {
                UserProfileManager manager = UserProfileManager.getInstance();
                manager.setUsers(model.getUserList());
                // A region with too few users shows its panel, unless the user already registered
                // interest in it.
                if (!model.isSingleRegion() && manager.getRegisteredInterest() != RegisteredInterest.REGISTERED_INTEREST_NOT_ENOUGH_USER) {
                    manager.setRegisteredInterest(RegisteredInterest.DID_NOT_REGISTERED_INTEREST_NOT_ENOUGH_USER.getRegisteredInterestInt());
                }
                broadcast(activity, new Intent(action));
            }

            @Override
            void failure(FilterModel model) {
                Intent intent = new Intent(action);
                intent.putExtra(RELOAD_FAILED_EXTRA, true);
                broadcast(activity, intent);
            }
        });
    }

    /**
     * Likes the user. reward asks for the day's swipe reward. The reply goes out as "/add_like"
     * with "ThisIsAMatch" 1 when the user had liked back, the user's id and the match's lno, and,
     * when a reward was paid, "daysinarow".
     */
    public void addLike(final Activity activity, final User user, boolean reward, int interest, boolean possibleMatch) {
        JsonObject params = new JsonObject();
        params.addProperty("userid", user.getUserId());
        params.addProperty("reward", reward);
        params.addProperty("interest", interest);
        params.addProperty("possiblematch", possibleMatch);
        enqueue(api().getRawMessage("add_like", params.toString(), userId()), new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                Intent intent = swipeReply("/add_like", model);
                intent.putExtra("ThisIsAMatch", "1".equals(model.getMessage()) ? 1 : 0);
                intent.putExtra("userid", (int) user.getUserId());
                intent.putExtra("ThisIsTheDateLno", model.getRowNumber());
                broadcast(activity, intent);
            }
        });
    }

    /**
     * Passes on the user; the reply goes out as "/remove_like", with "daysinarow" when a reward
     * was paid.
     */
    public void removeLike(final Activity activity, User user, boolean reward, int interest) {
        JsonObject params = new JsonObject();
        params.addProperty("userid", user.getUserId());
        params.addProperty("reward", reward);
        params.addProperty("interest", interest);
        enqueue(api().getRawMessage("remove_like", params.toString(), userId()), new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                broadcast(activity, swipeReply("/remove_like", model));
            }
        });
    }

    public void registerUserInterest(final Activity activity) {
        enqueue(api().getRawMessage("register_user_interest", "{}", userId()), new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                UserProfileManager.getInstance().setRegisteredInterest(RegisteredInterest.REGISTERED_INTEREST_NOT_ENOUGH_USER.getRegisteredInterestInt());
                broadcast(activity, new Intent("/register_user_interest"));
            }
        });
    }

    /**
     * Asks whether the user's region now has enough users ("enoughUserInTMO").
     */
    public void countUsersInRegion(final Activity activity) {
        JsonObject params = new JsonObject();
        params.addProperty("latitude", UserProfileManager.getInstance().getDisplayLatitude(activity));
        params.addProperty("longitude", UserProfileManager.getInstance().getDisplayLongitude(activity));
        enqueue(api().getFilter("count_users_inregion", params.toString(), userId()), new Reply<FilterModel>() {
            @Override
            void success(FilterModel model) {
                Intent intent = new Intent("/count_users_inregion");
                intent.putExtra("enoughUserInTMO", model.isSingleRegion());
                broadcast(activity, intent);
            }
        });
    }

    //////////////////////////////////////////////////////
    // Matches, invitations and chat
    //////////////////////////////////////////////////////

    /**
     * Fetches the match list and merges it into UserProfileManager; announced as
     * "/get_match_userlist".
     */
    public void getMatchUserList(final Activity activity, boolean notifyWhenHidden, boolean fromPush, String pushMessage) {
        enqueue(api().getMatchedUsers("get_match_userlist", "{}", userId()), new Reply<MatchedUserList>() {
            @Override
            void success(MatchedUserList model) {
                UserProfileManager.getInstance().mergeMatchedUsers(model);
                broadcast(activity, new Intent("/get_match_userlist"));
            }
        });
    }

    /**
     * Fetches the invitations sent and received into UserProfileManager; announced as
     * "/get_invitelist".
     */
    public void fetchInvitedUsers(final Activity activity, boolean showLoading, boolean silent) {
        enqueue(api().getInvitedUsers("get_invitelist", "{}", userId()), new Reply<InvitedUserList>() {
            @Override
            void success(InvitedUserList model) {
                UserProfileManager.getInstance().setInvitedUsers(model);
                broadcast(activity, new Intent("/get_invitelist"));
            }
        });
    }

    /**
     * Fetches the messages with the matched user created since the server time given ("" for
     * all); announced as "/get_chat_history" + the user's id.
     */
    public void getChatHistory(final Context context, MatchedUserModel matchedUser, String since, boolean showLoading, boolean background) {
        final long partnerId = matchedUser.getUserId();
        JsonObject params = new JsonObject();
        params.addProperty("userid", partnerId);
        params.addProperty("since", since == null ? "" : since);
        enqueue(api().getChatHistory("get_chat_history", params.toString(), userId()), new Reply<ChatHistoryResponse>() {
            @Override
            void success(ChatHistoryResponse model) {
                UserProfileManager.getInstance().setChatHistory(model, partnerId, false);
                broadcast(context, new Intent("/get_chat_history" + partnerId));
            }
        });
    }

    /**
     * Sends a message (Java-escaped text) with the local id it has on screen. Announced as
     * "/send_chat" + the user's id with the server's time, id and DATE_FULL, or as that action +
     * "failed". Returns the text sent.
     */
    public String sendChatMessage(final Context context, MatchedUserModel matchedUser, String message, final long localId) {
        final long partnerId = matchedUser.getUserId();
        JsonObject params = new JsonObject();
        params.addProperty("userid", partnerId);
        params.addProperty("message", message);
        params.addProperty("chatidentifiant", localId);
        enqueue(api().getMessage("send_chat", params.toString(), userId()), new Reply<MessageModel>() {
            @Override
            void success(MessageModel model) {
                Intent intent = new Intent("/send_chat" + partnerId);
                intent.putExtra("SERVER_TIME", model.getCreateDate());
                intent.putExtra("CHAT_IDENTIFICATOR", model.getChatIdentifier());
                intent.putExtra("CHAT_ID", model.getChatId());
                intent.putExtra("DATE_FULL", model.getDateFull());
                broadcast(context, intent);
            }

            @Override
            void failure(MessageModel model) {
                Intent intent = new Intent("/send_chat" + partnerId + "failed");
                intent.putExtra("CHAT_IDENTIFICATOR", localId);
                broadcast(context, intent);
            }
        });
        return message;
    }

    /**
     * Opens a locked chat for its cost in credits ("unlockchatTMOcost").
     */
    public void unlockChat(final FragmentActivity activity, long userId, final DialogFragment dialog) {
        JsonObject params = new JsonObject();
        params.addProperty("userid", userId);
        enqueue(api().getMessageAndTmoBalance("unlock_chat", params.toString(), userId()), new Reply<MessageAndTMOBalanceModel>() {
            @Override
            void success(MessageAndTMOBalanceModel model) {
                UserProfileManager.getInstance().setTmoMoneyAndRefresh(model.getTmoMoney());
                dismissIfOpen(dialog);
                Intent intent = new Intent("/unlock_chat");
                intent.putExtra("unlockchatTMOcost", model.getTmoPaid());
                broadcast(activity, intent);
            }

            @Override
            void failure(MessageAndTMOBalanceModel model) {
                dismissWithMessage(activity, dialog, model);
            }
        });
    }

    /**
     * Ends the match. refund asks for the unlock cost back; the amount refunded goes out as
     * "unmatchedUser".
     */
    public void unmatchUser(final FragmentActivity activity, long userId, final DialogFragment dialog, boolean refund) {
        JsonObject params = new JsonObject();
        params.addProperty("userid", userId);
        params.addProperty("refund", refund);
        enqueue(api().getMessageAndTmoBalance("set_unmatch", params.toString(), userId()), new Reply<MessageAndTMOBalanceModel>() {
            @Override
            void success(MessageAndTMOBalanceModel model) {
                UserProfileManager.getInstance().setTmoMoneyAndRefresh(model.getTmoMoney());
                dismissIfOpen(dialog);
                Intent intent = new Intent("/set_unmatch");
                intent.putExtra("unmatchedUser", model.getTmoPaid());
                broadcast(activity, intent);
            }

            @Override
            void failure(MessageAndTMOBalanceModel model) {
                dismissWithMessage(activity, dialog, model);
            }
        });
    }

    /**
     * Opens a chat with a user who has not matched, for credits; the match joins the match list
     * (the "/force_chat" receivers look it up there).
     */
    public void forceChat(final FragmentActivity activity, final User user, final DialogFragment dialog) {
        JsonObject params = new JsonObject();
        params.addProperty("userid", user.getUserId());
        enqueue(api().getMessageAndTmoBalance("force_chat", params.toString(), userId()), new Reply<MessageAndTMOBalanceModel>() {
            @Override
            void success(MessageAndTMOBalanceModel model) {
                UserProfileManager.getInstance().setTmoMoneyAndRefresh(model.getTmoMoney());
                if (UserProfileManager.getInstance().getMatchedUser(user.getUserId()) == null) {
                    UserProfileManager.getInstance().addMatchedUser(user).setForcedChat();
                }
                dismissIfOpen(dialog);
                broadcast(activity, new Intent("/force_chat"));
            }

            @Override
            void failure(MessageAndTMOBalanceModel model) {
                dismissWithMessage(activity, dialog, model);
            }
        });
    }

    /**
     * Asks the matched user for the date (or confirms it when they asked); announced as
     * "/ask_ForDate". The dialog closes then, unless a receiver closed it already.
     */
    public void confirmDate(final FragmentActivity activity, MatchedUserModel matchedUser, final DialogFragment dialog) {
        JsonObject params = new JsonObject();
        params.addProperty("userid", matchedUser.getUserId());
        enqueue(api().getRawMessage("ask_ForDate", params.toString(), userId()), new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                broadcast(activity, new Intent("/ask_ForDate"));
                dismissIfOpen(dialog);
            }

            @Override
            void failure(RawMessageModel model) {
                dismissIfOpen(dialog);
            }
        });
    }

    /**
     * Reviews the date (-1 = unanswered); announced as "/give_review", whose receiver closes the
     * dialog.
     */
    public void sendReview(final FragmentActivity activity, MatchedUserModel matchedUser, int answer1, int answer2, int answer3, int rating, final DialogFragment dialog) {
        JsonObject params = new JsonObject();
        params.addProperty("userid", matchedUser.getUserId());
        params.addProperty("answer1", answer1);
        params.addProperty("answer2", answer2);
        params.addProperty("answer3", answer3);
        params.addProperty("rating", rating);
        enqueue(api().getRawMessage("give_review", params.toString(), userId()), new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                broadcast(activity, new Intent("/give_review"));
            }

            @Override
            void failure(RawMessageModel model) {
                dismissIfOpen(dialog);
            }
        });
    }

    public void reportUser(final FragmentActivity activity, User user, ReportUserType reportType, final DialogFragment dialog, boolean matchWorkflow) {
        JsonObject params = new JsonObject();
        params.addProperty("userid", user.getUserId());
        params.addProperty("reporttype", reportType.getReportUserInt());
        params.addProperty("matchworkflow", matchWorkflow);
        enqueue(api().getRawMessage("send_report", params.toString(), userId()), new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                dismissIfOpen(dialog);
                broadcast(activity, new Intent("/send_report"));
            }

            @Override
            void failure(RawMessageModel model) {
                dismissIfOpen(dialog);
                broadcast(activity, new Intent("/send_reportfailed"));
            }
        });
    }

    /**
     * Invites the user to the place (a Yelp id or a place's name). The server keeps the daily cap.
     */
    public void sendInvite(final FragmentActivity activity, final User user, final String comment, final String place) {
        JsonObject params = new JsonObject();
        params.addProperty("userid", user.getUserId());
        params.addProperty("comment", comment);
        params.addProperty("place", place);
        enqueue(api().sendInvite("send_invite", params.toString(), userId()), new Reply<SendInviteModel>() {
            @Override
            void success(SendInviteModel model) {
                UserProfileManager manager = UserProfileManager.getInstance();
                manager.addInvite(user, model.getInviteNumber(), comment, place);
                manager.setInvitesSentToday(model.getInvitesSentToday());
                manager.setInviteSendDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                broadcast(activity, new Intent("/send_invite"));
            }
        });
    }

    /**
     * Accepts an invitation received; it becomes a match ("ThisIsAMatch", "ThisIsTheDateLno",
     * "chatisopenstatus").
     */
    public void acceptInvitation(final Context context, final long invitationNumber) {
        JsonObject params = new JsonObject();
        params.addProperty("ino", invitationNumber);
        enqueue(api().acceptInvitation("accept_invitation", params.toString(), userId()), new Reply<AcceptInvitationModel>() {
            @Override
            void success(AcceptInvitationModel model) {
                UserProfileManager.getInstance().removeInvite(invitationNumber, true);
                Intent intent = new Intent("/accept_invitation");
                intent.putExtra("ThisIsAMatch", 1);
                intent.putExtra("ThisIsTheDateLno", model.lno);
                intent.putExtra("chatisopenstatus", model.chatFlag);
                broadcast(context, intent);
            }
        });
    }

    public void rejectInvitation(Context context, long invitationNumber) {
        answerInvitation(context, "reject_invitation", invitationNumber, true);
    }

    public void cancelInvitationSent(Context context, long invitationNumber) {
        answerInvitation(context, "cancel_invitation_sent", invitationNumber, false);
    }

    public void markInvitationSeen(Context context, long invitationNumber) {
        JsonObject params = new JsonObject();
        params.addProperty("ino", invitationNumber);
        enqueue(api().getRawMessage("mark_invitation_seen", params.toString(), userId()), null);
    }

    //////////////////////////////////////////////////////
    // Money, VIP, promotions, feedback
    //////////////////////////////////////////////////////

    /**
     * Credits the top-up bought in the store (order id); the server checks the payment.
     */
    public void topUpBalance(final FragmentActivity activity, final TopUpTMOMoneyDialog dialog, String price, String amount, String orderId, String currency) {
        JsonObject params = new JsonObject();
        params.addProperty("price", price);
        params.addProperty("amount", amount);
        params.addProperty("orderid", orderId);
        params.addProperty("currency", currency);
        final String productId = TMOProduct.topUp(price, amount).getProductId();
        enqueue(api().getMessageAndTmoBalance("top_up", params.toString(), userId()), new Reply<MessageAndTMOBalanceModel>() {
            @Override
            void success(MessageAndTMOBalanceModel model) {
                UserProfileManager.getInstance().setTmoMoneyAndRefresh(model.getTmoMoney());
                if (isOpen(dialog)) {
                    dialog.resetPurchase();
                } else {
                    consumeWithoutDialog(productId);
                }
            }

            @Override
            void failure(MessageAndTMOBalanceModel model) {
                showMessage(activity, model == null ? null : model.getMessage());
            }
        });
    }

    /**
     * Becomes VIP: bought in the store (product id, "GBP") or paid in credits ("0", "TMO").
     */
    public void becomeVip(final FragmentActivity activity, final DialogFragment dialog, final String productId, final String currency) {
        JsonObject params = new JsonObject();
        params.addProperty("product", productId);
        params.addProperty("currency", currency);
        enqueue(api().getMessageAndTmoBalance("set_VIP_membership", params.toString(), userId()), new Reply<MessageAndTMOBalanceModel>() {
            @Override
            void success(MessageAndTMOBalanceModel model) {
                UserProfileManager.getInstance().setTmoMoneyAndRefresh(model.getTmoMoney());
                UserProfileManager.getInstance().setVipStatus(2);
                // told at once, while the dialog still holds the store purchase its receiver consumes
                localBroadcasts(activity).sendBroadcastSync(new Intent("/set_VIP_membership"));
                if (isOpen(dialog)) {
                    dialog.dismiss();
                } else if (!"TMO".equals(currency)) {
                    consumeWithoutDialog(productId);
                }
            }

            @Override
            void failure(MessageAndTMOBalanceModel model) {
                dismissWithMessage(activity, dialog, model);
            }
        });
    }

    /**
     * Checks that the user can become VIP, then goes on with the store purchase (primary) or the
     * payment in credits.
     */
    public void checkVipStatus(final FragmentActivity activity, final BecomeTMOVIPDialog dialog, final boolean primary) {
        enqueue(api().getMessageAndTmoBalance("check_vip_status", "{}", userId()), new Reply<MessageAndTMOBalanceModel>() {
            @Override
            void success(MessageAndTMOBalanceModel model) {
                if (!isOpen(dialog)) {
                    return;
                }
                if (primary) {
                    dialog.clearViews();
                } else {
                    dialog.showConfirmation();
                }
            }

            @Override
            void failure(MessageAndTMOBalanceModel model) {
                dismissWithMessage(activity, dialog, model);
            }
        });
    }

    /**
     * Records the unlimited swipes bought in the store (order id).
     */
    public void recordUnlimitedSwipes(Context context, String orderId) {
        JsonObject params = new JsonObject();
        params.addProperty("orderid", orderId);
        enqueue(api().getMessageAndTmoBalance("record_unlimited_swipes", params.toString(), userId()), null);
    }

    /**
     * Fetches the user's own promo code (the reply's message); announced as "/getPromotion_code".
     */
    public void getUserPromoCode(final Context context) {
        enqueue(api().getRawMessage("getPromotion_code", "{}", userId()), new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                UserProfileManager.getInstance().setPromoCode(model.getMessage());
                broadcast(context, new Intent("/getPromotion_code"));
            }
        });
    }

    /**
     * Redeems a promo code; the dialog shows the server's message.
     */
    public void redeemPromoCode(FragmentActivity activity, String code, final PromotionsDialog dialog) {
        JsonObject params = new JsonObject();
        params.addProperty("code", code);
        enqueue(api().getMessageAndTmoBalance("redeem_promo_code", params.toString(), userId()), new Reply<MessageAndTMOBalanceModel>() {
            @Override
            void success(MessageAndTMOBalanceModel model) {
                UserProfileManager.getInstance().setTmoMoneyAndRefresh(model.getTmoMoney());
                if (isOpen(dialog)) {
                    dialog.showMessage(model.getMessage(), true);
                }
            }

            @Override
            void failure(MessageAndTMOBalanceModel model) {
                if (model != null && !model.isMessageMissing() && isOpen(dialog)) {
                    dialog.showMessage(model.getMessage(), false);
                }
            }
        });
    }

    /**
     * The answer to the VIP feedback question: gave with the text, or declined.
     */
    public void feedbackForVip(Context context, boolean gave, String text) {
        JsonObject params = new JsonObject();
        params.addProperty("gave", gave);
        params.addProperty("text", text);
        enqueue(api().getRawMessage("feedback_for_vip", params.toString(), userId()), null);
    }

    /**
     * The user's rating of the app (-1 with the reason when deleting the account); later: asked to
     * be asked again ("maybe later"), wentToStore: went on to rate it in the store.
     */
    public void rateTheApp(Context context, String feedback, int rating, boolean later, boolean wentToStore) {
        JsonObject params = new JsonObject();
        params.addProperty("text", feedback);
        params.addProperty("rating", rating);
        params.addProperty("later", later);
        params.addProperty("store", wentToStore);
        enqueue(api().getRawMessage("rate_the_app", params.toString(), userId()), new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                // the server's new date of the last ask, as a profile refresh would bring it
                UserProfileManager.getInstance().setAskReviewLastAsked(model.getMessage());
            }
        });
    }

    /**
     * Records that a screen or popup was shown: after delayMs, if the view (when given) is still
     * shown.
     */
    public void trackScreen(Context context, final View view, final String screen, int delayMs) {
        mainThread().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view == null || view.isShown()) {
                    JsonObject params = new JsonObject();
                    params.addProperty("screen", screen);
                    enqueue(api().getRawMessage("track_screen", params.toString(), userId()), null);
                }
            }
        }, delayMs);
    }

    //////////////////////////////////////////////////////
    // Helpers
    //////////////////////////////////////////////////////

    private void answerInvitation(final Context context, final String operation, final long invitationNumber, final boolean received) {
        JsonObject params = new JsonObject();
        params.addProperty("ino", invitationNumber);
        enqueue(api().getRawMessage(operation, params.toString(), userId()), new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                UserProfileManager.getInstance().removeInvite(invitationNumber, received);
                broadcast(context, new Intent("/" + operation));
            }
        });
    }

    private Reply<RawMessageModel> rewardReply(final Context context, final String action) {
        return new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                Intent intent = new Intent(action);
                intent.putExtra("profilesetupreward", (int) model.getRewardPaid());
                broadcast(context, intent);
            }
        };
    }

    private Reply<RawMessageModel> mainPictureReply(final Context context) {
        return new Reply<RawMessageModel>() {
            @Override
            void success(RawMessageModel model) {
                Intent intent = new Intent("/update_mainProfile_Picture");
                intent.putExtra("mainprofilepicupdated", model.getPhotoUrl());
                intent.putExtra("profilesetupreward", (int) model.getRewardPaid());
                broadcast(context, intent);
            }
        };
    }

    /**
     * The reply of a like or a pass; the swipe reward's days in a row only when one was paid.
     */
    private static Intent swipeReply(String action, RawMessageModel model) {
        UserProfileManager.getInstance().setTmoMoneyAndRefresh(model.getTmoMoney());
        Intent intent = new Intent(action);
        if (model.getRewardPaid() > 0) {
            intent.putExtra("daysinarow", model.getPaidDaysInARow());
        }
        return intent;
    }

    private static void dismissWithMessage(Context context, DialogFragment dialog, MessageAndTMOBalanceModel model) {
        dismissIfOpen(dialog);
        showMessage(context, model == null ? null : model.getMessage());
    }

    /**
     * Whether the dialog that asked is still open. A reply does all it does for the user whatever
     * the dialog's state, but calls the dialog only while it is open.
     */
    private static boolean isOpen(DialogFragment dialog) {
        return dialog.isAdded() && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    private static void dismissIfOpen(DialogFragment dialog) {
        if (isOpen(dialog)) {
            dialog.dismiss();
        }
    }

    /** Consumes the store purchase that the dialog, closed before the reply, can no longer consume. */
    private static void consumeWithoutDialog(String productId) {
        BillingHelper billing = BillingHelper.getInstance();
        if (billing != null) {
            billing.consumePurchase(productId);
        }
    }

    private static void showMessage(Context context, String message) {
        if (context != null && message != null && message.length() > 0) {
            UtilityClass.showMessageAndGetDuration(context, message);
        }
    }

    private static void broadcast(Context context, Intent intent) {
        LocalBroadcastManager broadcasts = localBroadcasts(context);
        if (broadcasts != null) {
            broadcasts.sendBroadcast(intent);
        }
    }

    /** The app's local broadcasts, through the given context or, without one, the app's (null if none). */
    private static LocalBroadcastManager localBroadcasts(Context context) {
        Context target = context != null ? context : UserProfileManager.getInstance().getContext();
        return target == null ? null : LocalBroadcastManager.getInstance(target);
    }

    private static Handler mainThread() {
        return new Handler(Looper.getMainLooper());
    }

    private static String userId() {
        return String.valueOf(UserProfileManager.getInstance().getUserId());
    }

    private static NetworkInterface api() {
        return RetrofitSingleton.getInstance().getRetrofit().create(NetworkInterface.class);
    }

    private static NetworkInterface uploadApi() {
        return RetrofitSingletonLongTimeout.getInstance().getRetrofit().create(NetworkInterface.class);
    }

    /**
     * Sends the request; its reply is handled on the main thread (reply may be null when nothing
     * waits for it).
     */
    private static <T extends BaseModel> void enqueue(Call<T> call, final Reply<T> reply) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, final Response<T> response) {
                mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        T model = response.body();
                        boolean success = model != null && model.isSuccess();
                        if (reply == null) {
                            return;
                        }
                        if (success) {
                            reply.success(model);
                        } else {
                            reply.failure(model);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply != null) {
                            reply.failure(null);
                        }
                    }
                });
            }
        });
    }
}
