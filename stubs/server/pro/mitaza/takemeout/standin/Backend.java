package pro.mitaza.takemeout.standin;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the app's backend, its "mainandroid" endpoint. The request scheme (as
 * common.networking.model.BackendCalls writes it): ABCDE = the operation name, GHIJK = the
 * operation's parameters as one JSON object, LMNOP = the calling user's id ("0" when logged out).
 * Every operation does its work on the state kept here (seeded from standin/backend.json) and
 * answers JSON with "status" ("200"/"201"/"205" success, anything else failure) and the keys of
 * the reply model the app parses. Credits and VIP are bookkept by the costs in the constants;
 * money paid in the store (top-up, VIP or unlimited swipes) is taken only when the billing
 * stand-in holds the purchase, which only a test's own call sets.
 */
public class Backend {

    static class Photo {
        String pno;
        String url;
        String index;
        int privacy;
    }

    static class U {
        long id;
        String facebookId = "", username = "", firstName = "", lastName = "", about = "", job = "", email = "";
        String photo = "", pushToken = "0", places = "", promoCode = "", loginTime, lastTypeUpdate;
        String askReviewLastAsked = "2000-01-01 00:00:00", inviteSendDate = "2000-01-01", lastCreditPaid = "2000-01-01 00:00:00";
        int sex, age, type, point, minPoint, maxPoint, sexSearch, tmoMoney, userLevel = 1;
        int seeMyPoints = 1, canForceChat = 1, friendInvited, restricted, registeredInterest, profileToReview;
        int gaveScore, invitesSentToday, feedbackForVip, profileSetup, daysInARow, deviceType = 2, appVersion = 1;
        int reportScore, messageScore, priority;
        double reviewScore, latitude, longitude;
        boolean typeChosen = true;
        int isAdmin;
        final List<Photo> photos = new ArrayList<>();
        final Set<Long> likes = new HashSet<>();
        final Set<Long> passes = new HashSet<>();
        final Set<Long> reported = new HashSet<>();
        final Set<String> redeemedCodes = new HashSet<>();
        final List<Integer> ratings = new ArrayList<>();
    }

    static class Match {
        long lno;
        long dateId, invitedId;
        String matchDate, lastUpdate, confirmedDay = "";
        int chatFlag, forced, tmoPaid;
        long unlockedBy;
        boolean askedByDate, askedByInvited, reviewedByDate, reviewedByInvited, chatByDate, chatByInvited;
    }

    static class Chat {
        long chatId, lno, sender, recipient, chatNumber, identifier;
        String message, createDate;
        int readFlag;
        double dateFull;
    }

    static class Invite {
        long ino, requester, invitee;
        String message, place;
        int seen, rejected;
        boolean cancelled, accepted;
    }

    private final JsonObject constants;
    private final JsonObject settings;
    private final Map<String, Integer> promoCodes = new HashMap<>();
    private final Set<String> storeOrders = new HashSet<>();
    private final StandInServer server;
    final Map<Long, U> users = new LinkedHashMap<>();
    final List<Match> matches = new ArrayList<>();
    final List<Chat> chats = new ArrayList<>();
    final List<Invite> invites = new ArrayList<>();
    final List<String> logs = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>();
    final List<JsonObject> appRatings = new ArrayList<>();
    final Map<Long, JsonObject> lastFilters = new HashMap<>();
    final Map<String, Integer> screenViews = new HashMap<>();
    private String failNext;
    private long nextUserId = 1001, nextPhoto = 1, nextLno = 5001, nextChatId = 1, nextIno = 701;

    Backend(JsonObject seed, StandInServer server) {
        this.server = server;
        constants = seed.getAsJsonObject("constants");
        settings = seed.getAsJsonObject("settings");
        for (JsonElement e : seed.getAsJsonArray("promocodes")) {
            promoCodes.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject().get("credits").getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            U u = new U();
            u.id = o.get("userid").getAsLong();
            u.facebookId = o.get("facebookid").getAsString();
            u.username = o.get("username").getAsString();
            u.firstName = o.get("firstname").getAsString();
            u.lastName = o.get("lastname").getAsString();
            u.sex = o.get("sex").getAsInt();
            u.age = o.get("age").getAsInt();
            u.type = o.get("type").getAsInt();
            u.point = o.get("point").getAsInt();
            u.minPoint = o.get("minpoint").getAsInt();
            u.maxPoint = o.get("maxpoint").getAsInt();
            u.sexSearch = o.get("sex_search").getAsInt();
            u.tmoMoney = o.get("tmo_money").getAsInt();
            u.userLevel = o.get("userlevel").getAsInt();
            u.about = o.get("about").getAsString();
            u.job = o.get("job").getAsString();
            u.places = o.get("places").getAsString();
            u.latitude = o.get("latitude").getAsDouble();
            u.longitude = o.get("longitude").getAsDouble();
            u.promoCode = o.get("promocode").getAsString();
            u.loginTime = now();
            u.lastTypeUpdate = "2024-01-01 12:00:00";
            // The profile setup bonus counts as paid unless the seed says otherwise.
            u.profileSetup = o.has("profile_setup") ? o.get("profile_setup").getAsInt() : 1;
            int index = 0;
            for (JsonElement p : o.getAsJsonArray("photos")) {
                addPhoto(u, p.getAsString(), "" + index++, 1);
            }
            u.photo = u.photos.get(0).url;
            for (JsonElement l : o.getAsJsonArray("likes")) u.likes.add(l.getAsLong());
            u.isAdmin = o.has("isadmin") ? o.get("isadmin").getAsInt() : 0;
            users.put(u.id, u);
        }
        seedMatches(seed);
    }

    /** Matches, their messages and open invitations of the seed; times are given as hours ago. */
    private void seedMatches(JsonObject seed) {
        if (!seed.has("matches")) return;
        for (JsonElement e : seed.getAsJsonArray("matches")) {
            JsonObject o = e.getAsJsonObject();
            Match m = new Match();
            m.lno = l(o, "lno");
            m.dateId = l(o, "dateid");
            m.invitedId = l(o, "invitedid");
            m.matchDate = hoursAgo(d(o, "hoursago"));
            m.lastUpdate = m.matchDate;
            m.chatFlag = i(o, "chatflag");
            m.tmoPaid = i(o, "tmopaid");
            m.unlockedBy = l(o, "unlockedby");
            m.askedByDate = m.askedByInvited = o.has("datehoursago");
            if (o.has("datehoursago")) m.confirmedDay = hoursAgo(d(o, "datehoursago"));
            matches.add(m);
        }
        for (JsonElement e : seed.getAsJsonArray("chats")) {
            JsonObject o = e.getAsJsonObject();
            Match m = findMatch(l(o, "from"), l(o, "to"));
            Chat c = new Chat();
            c.chatId = nextChatId++;
            c.lno = m.lno;
            c.sender = l(o, "from");
            c.recipient = l(o, "to");
            c.chatNumber = c.chatId;
            c.message = s(o, "message");
            c.createDate = hoursAgo(d(o, "hoursago"));
            c.dateFull = System.currentTimeMillis() / 1000.0 - d(o, "hoursago") * 3600;
            c.readFlag = i(o, "read");
            chats.add(c);
            m.lastUpdate = c.createDate;
            if (m.dateId == c.sender) m.chatByDate = true;
            else m.chatByInvited = true;
        }
        for (JsonElement e : seed.getAsJsonArray("invitations")) {
            JsonObject o = e.getAsJsonObject();
            Invite v = new Invite();
            v.ino = l(o, "ino");
            v.requester = l(o, "from");
            v.invitee = l(o, "to");
            v.message = s(o, "message");
            v.place = s(o, "place");
            v.seen = i(o, "seen");
            invites.add(v);
        }
    }

    private static String hoursAgo(double hours) {
        return utc("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - (long) (hours * 3600000)));
    }

    /** Changes one of the constants the server hands out, e.g. the go-live date. */
    public synchronized void setConstant(String key, String value) {
        constants.addProperty(key, value);
    }

    public synchronized void setConstant(String key, Number value) {
        constants.addProperty(key, value);
    }

    /** Changes one of the server's settings, e.g. "registration_closed_until" (yyyy-MM-dd). */
    public synchronized void setSetting(String key, String value) {
        settings.addProperty(key, value);
    }

    /** Sets what the server holds of the user's last type change and restriction (UserRestricted code). */
    public synchronized void setAccountState(long userId, String lastTypeUpdate, int restricted) {
        users.get(userId).lastTypeUpdate = lastTypeUpdate;
        users.get(userId).restricted = restricted;
    }

    // ---------------------------------------------------------------- matches, for the tests

    /** The next request of that operation fails (as a request the server could not serve). */
    public synchronized void failNext(String op) {
        failNext = op;
    }

    /** Runs an operation as that user, e.g. a partner sending a message. */
    public synchronized JsonObject actAs(long userId, String op, String params) {
        return handle(op, params, String.valueOf(userId), server.getBaseUrl());
    }

    public synchronized int credits(long userId) {
        return users.get(userId).tmoMoney;
    }

    /** How the server ranks the user's profile, from -2 (very bad: the app asks to update it) to 2. */
    public synchronized void setPriority(long userId, int priority) {
        users.get(userId).priority = priority;
    }

    /** Sets the user's own promo code; "" for an account made before codes were given. */
    public synchronized void setPromoCode(long userId, String code) {
        users.get(userId).promoCode = code;
    }

    /** The user's own promo code as stored. */
    public synchronized String promoCode(long userId) {
        return users.get(userId).promoCode;
    }

    /** The user's level as stored: 1, or 2 for VIP. */
    public synchronized int userLevel(long userId) {
        return users.get(userId).userLevel;
    }

    /** The store payments taken, as "product/order id". */
    public synchronized Set<String> storeOrders() {
        return new HashSet<>(storeOrders);
    }

    /** The push token the user's device last signed in with. */
    public synchronized String pushToken(long userId) {
        return users.get(userId).pushToken;
    }

    /** Where the user's last profile search looked, as {latitude, longitude}. */
    public synchronized double[] position(long userId) {
        return new double[]{users.get(userId).latitude, users.get(userId).longitude};
    }

    /** The chat flag of the two users' match, or -1 without a match. */
    public synchronized int chatFlag(long a, long b) {
        Match m = findMatch(a, b);
        return m == null ? -1 : m.chatFlag;
    }

    /** The match's messages in order, as "sender id: text". */
    public synchronized List<String> messages(long a, long b) {
        List<String> list = new ArrayList<>();
        Match m = findMatch(a, b);
        for (Chat c : chats) {
            if (m != null && c.lno == m.lno) list.add(c.sender + ": " + c.message);
        }
        return list;
    }

    /** Whether the user asked (or confirmed) the date of the match, and reviewed it. */
    public synchronized boolean askedForDate(long userId, long partnerId) {
        Match m = findMatch(userId, partnerId);
        return m != null && (m.dateId == userId ? m.askedByDate : m.askedByInvited);
    }

    public synchronized boolean reviewedDate(long userId, long partnerId) {
        Match m = findMatch(userId, partnerId);
        return m != null && (m.dateId == userId ? m.reviewedByDate : m.reviewedByInvited);
    }

    /** "new", "seen", "rejected", "cancelled" or "accepted"; null for no such invitation. */
    public synchronized String invitation(long ino) {
        Invite v = findInvite(ino);
        if (v == null) return null;
        return v.cancelled ? "cancelled" : v.accepted ? "accepted" : v.rejected == 1 ? "rejected" : v.seen == 1 ? "seen" : "new";
    }

    /** The user's "about", "job" or "username" as stored. */
    public synchronized String text(long userId, String field) {
        U u = users.get(userId);
        return field.equals("about") ? u.about : field.equals("job") ? u.job : u.username;
    }

    /** The user's photos by privacy, then slot, as "slot:privacy:url", e.g. "0:1:/backend/upload/u101_0.png". */
    public synchronized List<String> photos(long userId) {
        List<String> list = new ArrayList<>();
        for (Photo photo : users.get(userId).photos) {
            list.add(photo.index + ":" + photo.privacy + ":" + photo.url);
        }
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                String[] x = a.split(":", 3);
                String[] y = b.split(":", 3);
                int byPrivacy = x[1].compareTo(y[1]);
                return byPrivacy != 0 ? byPrivacy : Integer.compare(Integer.parseInt(x[0]), Integer.parseInt(y[0]));
            }
        });
        return list;
    }

    /** The URL of the user's main picture as stored. */
    public synchronized String mainPhoto(long userId) {
        return users.get(userId).photo;
    }

    /** The reports made about that user, as the parameters sent. */
    public synchronized List<JsonObject> reportsAbout(long userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : reports) {
            if (l(r, "userid") == userId) list.add(r);
        }
        return list;
    }

    // ---------------------------------------------------------------- settings, for the tests

    public synchronized boolean hasUser(long userId) {
        return users.containsKey(userId);
    }

    /** The user's "type", "canforcechat", "seemypoints" or "registered_interest" as stored. */
    public synchronized int setting(long userId, String field) {
        U u = users.get(userId);
        return field.equals("type") ? u.type : field.equals("canforcechat") ? u.canForceChat
                : field.equals("seemypoints") ? u.seeMyPoints : u.registeredInterest;
    }

    public synchronized String places(long userId) {
        return users.get(userId).places;
    }

    /** The parameters of the user's last deck request (get_filter), or null. */
    public synchronized JsonObject lastFilter(long userId) {
        return lastFilters.get(userId);
    }

    /** The ratings and feedback texts sent with rate_the_app, as the parameters sent. */
    public synchronized List<JsonObject> appRatings() {
        return new ArrayList<>(appRatings);
    }

    // ---------------------------------------------------------------- discovery, for the tests

    /** Whom the user liked. */
    public synchronized Set<Long> likes(long userId) {
        return new HashSet<>(users.get(userId).likes);
    }

    /** Whom the user passed on. */
    public synchronized Set<Long> passes(long userId) {
        return new HashSet<>(users.get(userId).passes);
    }

    /** The open invitations the user sent, as "invitee id: place". */
    public synchronized List<String> invitesSent(long userId) {
        List<String> list = new ArrayList<>();
        for (Invite v : invites) {
            if (v.requester == userId && !v.cancelled) list.add(v.invitee + ": " + v.place);
        }
        return list;
    }

    String yelpToken() {
        return constants.get("SERVER_YELP_TOKEN").getAsString();
    }

    private double c(String key) {
        return constants.get(key).getAsDouble();
    }

    // ---------------------------------------------------------------- dispatch

    JsonObject handle(String op, String params, String caller, String base) {
        JsonObject p = params == null || params.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(params).getAsJsonObject();
        long uid;
        try {
            uid = caller == null ? 0 : Long.parseLong(caller);
        } catch (NumberFormatException e) {
            uid = 0;
        }
        U me = users.get(uid);
        if (op == null) return status("400");
        if (op.equals(failNext)) {
            failNext = null;
            return status("503");
        }
        // Operations open to a visitor without an account.
        switch (op) {
            case "get_constants": {
                JsonObject reply = status("200");
                reply.add("message", constants.deepCopy());
                return reply;
            }
            case "facebook_signin":
                return facebookSignIn(p);
            case "send_log":
                logs.add(uid + ": " + s(p, "text"));
                return status("200");
            case "track_screen":
                String screen = s(p, "screen");
                screenViews.put(screen, screenViews.containsKey(screen) ? screenViews.get(screen) + 1 : 1);
                return status("200");
            case "get_filter":
                lastFilters.put(uid, p);
                return filter(me, p, base);
            case "count_users_inregion": {
                JsonObject reply = status("200");
                reply.addProperty("countUsersInRegion", regionServed(me, d(p, "latitude"), d(p, "longitude")) ? 1 : 0);
                return reply;
            }
            default:
                break;
        }
        if (me == null) return status("401");
        switch (op) {
            case "get_profile":
                return profile(me, p, base);
            case "search_by_tmoid":
                return searchByTmoId(me, p, base);
            case "delete_user":
                deleteUser(me);
                return status("200");
            case "report_no_face":
                me.profileToReview = 1;
                return status("200");
            case "edit_about": {
                me.about = s(p, "about");
                return reward(me, p, status("200"));
            }
            case "change_job": {
                me.job = s(p, "job");
                return reward(me, p, status("200"));
            }
            case "change_username":
                for (U other : users.values()) {
                    if (other != me && other.username.equalsIgnoreCase(s(p, "username"))) return message("409", "This username is taken");
                }
                me.username = s(p, "username");
                return status("200");
            case "add_photo":
                return savePhoto(me, p, base, p.has("slot") && !s(p, "slot").equals("-1") ? s(p, "slot") : "0");
            case "update_mainProfile_Picture":
                return savePhoto(me, p, base, "0");
            case "delete_photo":
                return deletePhoto(me, s(p, "pno"));
            case "swap_photo":
                return swapPhoto(me, p);
            case "change_user_places":
                me.places = s(p, "places");
                return status("200");
            case "save_privacy_parameters":
                me.canForceChat = i(p, "canforcechat");
                me.seeMyPoints = i(p, "seemypoints");
                return status("200");
            case "update_user_type":
                // Free only while the type has not been chosen yet (first-time setup).
                if (me.typeChosen) return status("403");
                me.type = i(p, "type");
                me.typeChosen = true;
                me.lastTypeUpdate = now();
                return status("200");
            case "change_user_Type":
                return changeUserType(me, i(p, "type"), i(p, "force"));
            case "add_like":
            case "remove_like":
                return swipe(me, op.equals("add_like"), p);
            case "register_user_interest":
                me.registeredInterest = 2;
                return status("200");
            case "get_match_userlist":
                return matchList(me, base);
            case "get_invitelist":
                return inviteList(me, base);
            case "get_chat_history":
                return chatHistory(me, l(p, "userid"), s(p, "since"));
            case "send_chat":
                return sendChat(me, l(p, "userid"), s(p, "message"), l(p, "chatidentifiant"));
            case "unlock_chat":
                return unlockChat(me, l(p, "userid"));
            case "set_unmatch":
                return unmatch(me, l(p, "userid"), b(p, "refund"));
            case "force_chat":
                return forceChat(me, l(p, "userid"));
            case "ask_ForDate":
                return askForDate(me, l(p, "userid"));
            case "give_review":
                return review(me, p);
            case "send_report":
                return report(me, p);
            case "send_invite":
                return sendInvite(me, p);
            case "accept_invitation":
                return acceptInvitation(me, l(p, "ino"));
            case "reject_invitation":
            case "cancel_invitation_sent":
            case "mark_invitation_seen":
                return answerInvitation(me, op, l(p, "ino"));
            case "top_up":
                return topUp(me, i(p, "amount"), s(p, "orderid"));
            case "record_unlimited_swipes":
                return paidInStore("unlimited_swipes", s(p, "orderid")) ? status("200") : message("402", "The payment was not found");
            case "set_VIP_membership":
                return becomeVip(me, s(p, "currency"), s(p, "product"));
            case "check_vip_status":
                return me.userLevel == 2 ? message("409", "You are already VIP") : status("200");
            case "getPromotion_code":
                // an account made before codes were given gets its code when it first asks
                if (me.promoCode.isEmpty()) me.promoCode = (me.firstName.replaceAll("[^A-Za-z]", "") + me.id).toUpperCase(Locale.US);
                return message("200", me.promoCode);
            case "redeem_promo_code":
                return redeemPromoCode(me, s(p, "code").trim().toUpperCase(Locale.US));
            case "feedback_for_vip":
                return feedbackForVip(me, b(p, "gave"), s(p, "text"));
            case "rate_the_app": {
                JsonObject rating = p.deepCopy();
                rating.addProperty("userid", me.id);
                appRatings.add(rating);
                if (i(p, "rating") > 0) me.gaveScore = i(p, "rating");
                me.askReviewLastAsked = now();
                return message("200", me.askReviewLastAsked);
            }
            default:
                return message("404", "Unknown operation " + op);
        }
    }

    // ---------------------------------------------------------------- session and profile

    private JsonObject facebookSignIn(JsonObject p) {
        String facebookId = s(p, "facebookid");
        U u = null;
        for (U candidate : users.values()) {
            if (candidate.facebookId.equals(facebookId)) u = candidate;
        }
        boolean first = u == null;
        if (first) {
            u = new U();
            u.id = nextUserId++;
            u.facebookId = facebookId;
            u.firstName = s(p, "firstname");
            u.lastName = s(p, "lastname");
            u.username = (u.firstName + u.id).toLowerCase(Locale.US).replace(" ", "");
            u.email = s(p, "email");
            u.sex = i(p, "sex");
            u.sexSearch = u.sex == 1 ? 2 : 1;
            u.age = i(p, "age");
            u.type = i(p, "type");
            u.point = i(p, "point");
            u.minPoint = p.has("minpoint") ? i(p, "minpoint") : 20;
            u.maxPoint = p.has("maxpoint") ? i(p, "maxpoint") : 100;
            u.tmoMoney = (int) c("SERVER_DEFAULT_TMO_NEWUSER");
            u.promoCode = (u.firstName.replaceAll("[^A-Za-z]", "") + u.id).toUpperCase(Locale.US);
            u.lastTypeUpdate = now();
            u.typeChosen = false;
            u.profileSetup = 0;
            String photo = s(p, "photo");
            if (!photo.isEmpty()) {
                addPhoto(u, photo, "0", 1);
                u.photo = photo;
            }
            users.put(u.id, u);
        }
        u.pushToken = s(p, "pushtoken");
        if (p.has("latitude")) {
            u.latitude = d(p, "latitude");
            u.longitude = d(p, "longitude");
        }
        u.deviceType = p.has("devicetype") ? i(p, "devicetype") : 2;
        u.loginTime = now();
        // A new account made while registration is closed is kept, and told until when.
        String closedUntil = settings.get("registration_closed_until").getAsString();
        boolean closed = first && !closedUntil.isEmpty() && today().compareTo(closedUntil) < 0;
        JsonObject reply = status(closed ? "205" : first ? "201" : "200");
        reply.addProperty("userid", u.id);
        reply.addProperty("firstlogin", first ? "1" : "0");
        reply.addProperty("SecurityKey", UUID.randomUUID().toString());
        reply.addProperty("key", UUID.randomUUID().toString());
        if (closed) reply.addProperty("subscription_enddate", closedUntil);
        return reply;
    }

    private JsonObject profile(U me, JsonObject p, String base) {
        U u = users.get(l(p, "userid"));
        if (u == null) return status("404");
        if (u == me) {
            me.loginTime = now();
            // the version whose news the phone has shown
            if (p.has("appversion")) me.appVersion = i(p, "appversion");
        }
        JsonObject reply = appUser(u, base);
        reply.addProperty("facebookid", u.facebookId.matches("\\d{1,18}") ? Long.parseLong(u.facebookId) : 0);
        reply.addProperty("firstlogin", "0");
        reply.addProperty("login_status", 1);
        return reply;
    }

    private JsonObject searchByTmoId(U me, JsonObject p, String base) {
        String id = s(p, "tmoid").trim();
        for (U u : users.values()) {
            if (u != me && (u.username.equalsIgnoreCase(id) || String.valueOf(u.id).equals(id) || u.promoCode.equalsIgnoreCase(id))) {
                return appUser(u, base);
            }
        }
        return message("404", "Nobody has this id");
    }

    private void deleteUser(U me) {
        users.remove(me.id);
        for (U u : users.values()) {
            u.likes.remove(me.id);
            u.passes.remove(me.id);
        }
        for (Iterator<Match> it = matches.iterator(); it.hasNext(); ) {
            Match m = it.next();
            if (m.dateId == me.id || m.invitedId == me.id) it.remove();
        }
        for (Iterator<Chat> it = chats.iterator(); it.hasNext(); ) {
            Chat c = it.next();
            if (c.sender == me.id || c.recipient == me.id) it.remove();
        }
        for (Iterator<Invite> it = invites.iterator(); it.hasNext(); ) {
            Invite v = it.next();
            if (v.requester == me.id || v.invitee == me.id) it.remove();
        }
    }

    /** Pays the profile setup bonus once, when asked for and the profile has 4 photos, a job and an about text. */
    private JsonObject reward(U me, JsonObject p, JsonObject reply) {
        int paid = 0;
        if (b(p, "reward") && me.profileSetup == 0 && me.photos.size() >= 4 && !me.job.isEmpty() && !me.about.isEmpty()) {
            paid = (int) c("SERVER_DEFAULT_TMO_PROFILESETUP_BONUS");
            me.tmoMoney += paid;
            me.profileSetup = 1;
        }
        reply.addProperty("TMORewardPaid", paid);
        reply.addProperty("tmo_money", me.tmoMoney);
        return reply;
    }

    // ---------------------------------------------------------------- photos

    private Photo addPhoto(U u, String url, String index, int privacy) {
        Photo photo = new Photo();
        photo.pno = String.valueOf(nextPhoto++);
        photo.url = url;
        photo.index = index;
        photo.privacy = privacy;
        u.photos.add(photo);
        return photo;
    }

    private Photo photoAt(U u, String index, int privacy) {
        for (Photo photo : u.photos) {
            if (photo.index.equals(index) && photo.privacy == privacy) return photo;
        }
        return null;
    }

    private JsonObject savePhoto(U me, JsonObject p, String base, String index) {
        int privacy = p.has("privacy") && i(p, "privacy") == 2 ? 2 : 1;
        Photo old = photoAt(me, index, privacy);
        if (old != null) me.photos.remove(old);
        String url;
        String pno = String.valueOf(nextPhoto);
        if (b(p, "upload") || (s(p, "url").isEmpty() && !s(p, "data").isEmpty())) {
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(s(p, "data"));
            } catch (IllegalArgumentException e) {
                return status("400");
            }
            if (image.length == 0) return status("400");
            url = "/backend/upload/u" + me.id + "_" + pno + ".jpg";
            server.uploads.put(url, image);
        } else {
            url = s(p, "url");
            if (url.isEmpty()) return status("400");
        }
        Photo photo = addPhoto(me, url, index, privacy);
        if (index.equals("0") && privacy == 1) me.photo = url;
        JsonObject reply = status("200");
        reply.addProperty("pno", photo.pno);
        reply.addProperty("photourl", abs(url, base));
        return reward(me, p, reply);
    }

    /** Removes the photo with that number, or else the one in that slot. */
    private JsonObject deletePhoto(U me, String pno) {
        Photo found = null;
        for (Photo photo : me.photos) {
            if (photo.pno.equals(pno)) found = photo;
        }
        if (found == null) found = photoAt(me, pno, 1);
        if (found == null) return status("404");
        me.photos.remove(found);
        if (found.index.equals("0") && found.privacy == 1) me.photo = "";
        return status("200");
    }

    /** Exchanges the slots of two profile photos ("-1" is the main slot) and answers the number of the photo that moved from the first. */
    private JsonObject swapPhoto(U me, JsonObject p) {
        String from = s(p, "from").equals("-1") ? "0" : s(p, "from");
        String to = s(p, "to").equals("-1") ? "0" : s(p, "to");
        Photo a = photoAt(me, from, 1);
        Photo b = photoAt(me, to, 1);
        if (a == null && b == null) return status("404");
        if (a != null) a.index = to;
        if (b != null) b.index = from;
        Photo main = photoAt(me, "0", 1);
        me.photo = main == null ? "" : main.url;
        JsonObject reply = status("200");
        reply.addProperty("pno", a == null ? "" : a.pno);
        return reply;
    }

    // ---------------------------------------------------------------- type, credits, VIP

    /**
     * A change of type is free once the waiting period since the last change (7 days, 1 for a VIP)
     * has passed; inside it the change costs credits.
     */
    private JsonObject changeUserType(U me, int type, int force) {
        int cost = 0;
        if (type != me.type) {
            if (me.typeChosen && insideTypeWaitingPeriod(me)) {
                if (force != 1) {
                    // The change costs credits: the app asks before sending it again forced.
                    JsonObject reply = message("200", "CONFIRM");
                    reply.addProperty("tmo_money", me.tmoMoney);
                    reply.addProperty("TMOpaid", (int) c("SERVER_DEFAULT_CHANGE_USERTYPE"));
                    return reply;
                }
                cost = (int) c("SERVER_DEFAULT_CHANGE_USERTYPE");
                if (me.tmoMoney < cost) return balance(me, message("402", "Not enough credits"));
                me.tmoMoney -= cost;
            }
            me.type = type;
            me.typeChosen = true;
            me.lastTypeUpdate = now();
        }
        JsonObject reply = message("200", String.valueOf(me.type));
        reply.addProperty("TMOpaid", cost);
        return balance(me, reply);
    }

    private static boolean insideTypeWaitingPeriod(U me) {
        try {
            long since = System.currentTimeMillis() - utc("yyyy-MM-dd HH:mm:ss").parse(me.lastTypeUpdate).getTime();
            return since < (me.userLevel == 2 ? 1 : 7) * 86400000L;
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    /**
     * A payment taken in the store, checked as a backend asks the store: the billing stand-in holds
     * the product as bought (under orderId when one is given); each order is taken once.
     */
    private boolean paidInStore(String productId, String orderId) {
        String owned = BillingProcessor.orderOf(productId);
        return owned != null && (orderId.isEmpty() || owned.equals(orderId)) && storeOrders.add(productId + "/" + owned);
    }

    private JsonObject topUp(U me, int amount, String orderId) {
        if (!paidInStore(amount + "_top_up", orderId)) return balance(me, message("402", "The payment was not found"));
        me.tmoMoney += amount;
        return balance(me, message("200", "You received " + amount + " credits"));
    }

    private JsonObject becomeVip(U me, String currency, String product) {
        if (me.userLevel == 2) return balance(me, message("409", "You are already VIP"));
        if (!"TMO".equals(currency)) {
            if (!"normalvip1month".equals(product) || !paidInStore(product, "")) return balance(me, message("402", "The payment was not found"));
            me.userLevel = 2;
            return balance(me, message("200", "VIP"));
        }
        int cost = (int) c("SERVER_DEFAULT_VIP_TMOCOST");
        if (me.tmoMoney < cost) return balance(me, message("402", "Not enough credits"));
        me.tmoMoney -= cost;
        me.userLevel = 2;
        JsonObject reply = message("200", "VIP");
        reply.addProperty("TMOpaid", cost);
        return balance(me, reply);
    }

    private JsonObject redeemPromoCode(U me, String code) {
        if (me.redeemedCodes.contains(code)) return balance(me, message("409", "You have already used this code"));
        int credits;
        if (promoCodes.containsKey(code)) {
            credits = promoCodes.get(code);
        } else {
            U owner = null;
            for (U u : users.values()) {
                if (u.promoCode.equalsIgnoreCase(code)) owner = u;
            }
            if (owner == null) return balance(me, message("404", "This code does not exist"));
            if (owner == me) return balance(me, message("400", "This is your own code"));
            credits = (int) c("SERVER_DEFAULT_FRIENDS_REFERALS_TMO");
            owner.tmoMoney += credits;
            owner.friendInvited++;
        }
        me.redeemedCodes.add(code);
        me.tmoMoney += credits;
        return balance(me, message("200", "You received " + credits + " credits"));
    }

    private JsonObject feedbackForVip(U me, boolean gave, String text) {
        if (me.feedbackForVip != 0) return status("409");
        me.feedbackForVip = 1;
        logs.add(me.id + " VIP feedback: " + text);
        // The feedback is rewarded with VIP when the server offers it.
        if (gave && c("SERVER_DEFAULT_FEEDBACKFORVIP") == 1) me.userLevel = 2;
        return status("200");
    }

    private JsonObject balance(U me, JsonObject reply) {
        reply.addProperty("tmo_money", me.tmoMoney);
        return reply;
    }

    // ---------------------------------------------------------------- discovery and likes

    private boolean regionServed(U me, double latitude, double longitude) {
        double radius = settings.get("region_radius_km").getAsDouble();
        int count = 0;
        for (U u : users.values()) {
            if (u != me && distanceKm(latitude, longitude, u.latitude, u.longitude) <= radius) count++;
        }
        return count >= settings.get("region_min_users").getAsInt();
    }

    private JsonObject filter(final U me, JsonObject p, String base) {
        final double latitude = d(p, "latitude");
        final double longitude = d(p, "longitude");
        if (me != null) {
            me.latitude = latitude;
            me.longitude = longitude;
            if (p.has("point")) {
                me.point = i(p, "point");
                me.minPoint = i(p, "minpoint");
                me.maxPoint = i(p, "maxpoint");
            }
        }
        double radius = p.has("distance") && d(p, "distance") > 0 ? d(p, "distance") : settings.get("region_radius_km").getAsDouble();
        int sexSearch = p.has("sexsearch") ? i(p, "sexsearch") : me != null ? me.sexSearch : 3;
        int minAge = p.has("minage") ? i(p, "minage") : 0;
        int maxAge = p.has("maxage") && i(p, "maxage") > 0 ? i(p, "maxage") : 200;
        List<U> found = new ArrayList<>();
        for (U u : users.values()) {
            if (u == me) continue;
            if (me != null && (me.likes.contains(u.id) || me.passes.contains(u.id) || findMatch(me.id, u.id) != null)) continue;
            if ((sexSearch == 1 || sexSearch == 2) && u.sex != sexSearch) continue;
            if (me != null && u.sexSearch != 3 && u.sexSearch != me.sex) continue;
            if (u.age < minAge || u.age > maxAge) continue;
            // a GOLD member's budget within the searcher's range
            if (me != null && u.type == 2 && (u.point < me.minPoint || u.point > me.maxPoint)) continue;
            if (distanceKm(latitude, longitude, u.latitude, u.longitude) > radius) continue;
            found.add(u);
        }
        Collections.sort(found, new Comparator<U>() {
            @Override
            public int compare(U a, U b) {
                return Double.compare(distanceKm(latitude, longitude, a.latitude, a.longitude), distanceKm(latitude, longitude, b.latitude, b.longitude));
            }
        });
        JsonArray list = new JsonArray();
        int limit = constants.get("SERVER_DEFAULT_OFFSET").getAsInt();
        for (int n = 0; n < found.size() && n < limit; n++) {
            list.add(userJson(found.get(n), me, base));
        }
        JsonObject reply = status("200");
        reply.add("userlist", list);
        reply.addProperty("countUsersInRegion", regionServed(me, latitude, longitude) ? 1 : 0);
        return reply;
    }

    /** A like on someone who already liked you makes a match. Either swipe may carry the day's swipe reward. */
    private JsonObject swipe(U me, boolean like, JsonObject p) {
        U other = users.get(l(p, "userid"));
        if (other == null || other == me) return status("404");
        Match match = null;
        if (like) {
            me.likes.add(other.id);
            me.passes.remove(other.id);
            if (other.likes.contains(me.id)) {
                match = findMatch(me.id, other.id);
                if (match == null) match = newMatch(me, other);
            }
        } else {
            me.passes.add(other.id);
            me.likes.remove(other.id);
        }
        JsonObject reply = message("200", match != null ? "1" : "0");
        reply.addProperty("lno", match != null ? match.lno : 0);
        if (b(p, "reward")) swipeReward(me, reply);
        return balance(me, reply);
    }

    /** Once a day: credits by the number of days in a row a reward was taken. */
    private void swipeReward(U me, JsonObject reply) {
        String today = today();
        if (me.lastCreditPaid.startsWith(today)) return;
        me.daysInARow = me.lastCreditPaid.startsWith(day(-1)) ? me.daysInARow + 1 : 1;
        int credits;
        if (me.daysInARow >= c("SERVER_DEFAULT_DAYS_SWIPEREWARD_BONUS")) credits = (int) c("SERVER_DEFAULT_TMO_SWIPEREWARD_BONUS");
        else if (me.daysInARow >= c("SERVER_DEFAULT_DAYS_SWIPEREWARD_LARGE")) credits = (int) c("SERVER_DEFAULT_TMO_SWIPEREWARD_LARGE");
        else if (me.daysInARow >= c("SERVER_DEFAULT_DAYS_SWIPEREWARD_MEDIUM")) credits = (int) c("SERVER_DEFAULT_TMO_SWIPEREWARD_MEDIUM");
        else credits = (int) c("SERVER_DEFAULT_TMO_SWIPEREWARD_SMALL");
        me.tmoMoney += credits;
        me.lastCreditPaid = now();
        reply.addProperty("TMOpaid_DaysInaRow", me.daysInARow);
        reply.addProperty("TMORewardPaid", credits);
    }

    // ---------------------------------------------------------------- matches and chat

    private Match findMatch(long a, long b) {
        for (Match m : matches) {
            if ((m.dateId == a && m.invitedId == b) || (m.dateId == b && m.invitedId == a)) return m;
        }
        return null;
    }

    /** dateId is the one who made the match, invitedId the other. A SILVER side keeps the chat locked until unlocked. */
    private Match newMatch(U date, U invited) {
        Match m = new Match();
        m.lno = nextLno++;
        m.dateId = date.id;
        m.invitedId = invited.id;
        m.matchDate = now();
        m.lastUpdate = m.matchDate;
        m.chatFlag = date.type == 1 || invited.type == 1 ? 0 : 1;
        matches.add(m);
        return m;
    }

    private int unlockCost(U partner) {
        if (partner.point <= c("SERVER_DEFAULT_MAX_DRINKS")) return (int) c("SERVER_DEFAULT_UNLOCK_DRINKS");
        if (partner.point <= c("SERVER_DEFAULT_MAX_RESTAURANT")) return (int) c("SERVER_DEFAULT_UNLOCK_RESTAURANT");
        if (partner.point <= c("SERVER_DEFAULT_MAX_HIGHDINING")) return (int) c("SERVER_DEFAULT_UNLOCK_HIGHDINING");
        return (int) c("SERVER_DEFAULT_UNLOCK_TRAVEL");
    }

    private JsonObject matchList(U me, String base) {
        List<Match> mine = new ArrayList<>();
        for (Match m : matches) {
            if ((m.dateId == me.id || m.invitedId == me.id) && users.containsKey(m.dateId) && users.containsKey(m.invitedId)) mine.add(m);
        }
        Collections.sort(mine, new Comparator<Match>() {
            @Override
            public int compare(Match a, Match b) {
                return b.lastUpdate.compareTo(a.lastUpdate);
            }
        });
        JsonArray list = new JsonArray();
        for (Match m : mine) {
            boolean iAmDate = m.dateId == me.id;
            U partner = users.get(iAmDate ? m.invitedId : m.dateId);
            JsonObject o = new JsonObject();
            o.addProperty("chatowner", m.dateId);
            o.addProperty("userid", partner.id);
            o.addProperty("lno", m.lno);
            o.addProperty("chatflag", m.chatFlag);
            o.addProperty("firstname", partner.firstName);
            o.addProperty("lastname", partner.lastName);
            o.addProperty("job", partner.job);
            // The date's budget is the one of its GOLD side.
            o.addProperty("budget", me.type == 2 ? me.point : partner.point);
            o.addProperty("age", partner.age);
            o.addProperty("photo", abs(partner.photo, base));
            Chat last = null;
            int unread = 0;
            for (Chat c : chats) {
                if (c.lno != m.lno) continue;
                last = c;
                if (c.recipient == me.id && c.readFlag == 0) unread++;
            }
            o.addProperty("lastchat", last == null ? "" : last.message);
            o.addProperty("seemypoints", partner.seeMyPoints);
            o.addProperty("userlevel", partner.userLevel);
            o.addProperty("sex", partner.sex);
            o.addProperty("last_update", m.lastUpdate);
            o.addProperty("match_date", m.matchDate);
            o.addProperty("dateconfirmed_day", m.confirmedDay);
            o.addProperty("unreadchats", unread);
            o.addProperty("TMOpaid", m.tmoPaid);
            o.addProperty("FORCED_CHAT", m.forced);
            o.addProperty("whoIsDateId", iAmDate ? 2 : 1);
            o.addProperty("dateid_type", users.get(m.dateId).type);
            o.addProperty("invitedid_type", users.get(m.invitedId).type);
            o.addProperty("hasConfirmedTheDate", m.askedByDate ? 1 : 0);
            o.addProperty("hasBeenAskedForDate", m.askedByInvited ? 1 : 0);
            o.addProperty("invitedid_hasreviewed", m.reviewedByInvited ? 1 : 0);
            o.addProperty("dateid_hasreviewed", m.reviewedByDate ? 1 : 0);
            o.addProperty("invitedid_sendchat", m.chatByInvited ? 1 : 0);
            o.addProperty("dateid_sendchat", m.chatByDate ? 1 : 0);
            o.addProperty("ISREPORTED", me.reported.contains(partner.id) ? 1 : 0);
            list.add(o);
        }
        JsonObject reply = status("200");
        reply.add("matchedUserlist", list);
        return reply;
    }

    /** Messages of the match with that user created at or after since ("" = all); the partner's messages become read. */
    private JsonObject chatHistory(U me, long partnerId, String since) {
        Match m = findMatch(me.id, partnerId);
        if (m == null) return status("404");
        JsonArray list = new JsonArray();
        for (Chat c : chats) {
            if (c.lno != m.lno) continue;
            if (c.recipient == me.id) c.readFlag = 1;
            if (since.isEmpty() || c.createDate.compareTo(since) >= 0) list.add(chatJson(c));
        }
        JsonObject reply = status("200");
        reply.add("chatHistory", list);
        return reply;
    }

    private JsonObject sendChat(U me, long partnerId, String text, long identifier) {
        Match m = findMatch(me.id, partnerId);
        if (m == null || !users.containsKey(partnerId)) return status("404");
        if (m.chatFlag != 1) return status("403");
        Chat c = new Chat();
        c.chatId = nextChatId++;
        c.lno = m.lno;
        c.sender = me.id;
        c.recipient = partnerId;
        long count = 0;
        for (Chat other : chats) {
            if (other.lno == m.lno) count++;
        }
        c.chatNumber = count + 1;
        c.message = text;
        c.createDate = now();
        c.dateFull = System.currentTimeMillis() / 1000.0;
        c.identifier = identifier;
        chats.add(c);
        m.lastUpdate = c.createDate;
        if (m.dateId == me.id) m.chatByDate = true;
        else m.chatByInvited = true;
        me.messageScore++;
        JsonObject reply = chatJson(c);
        reply.addProperty("status", "200");
        return reply;
    }

    private JsonObject unlockChat(U me, long partnerId) {
        Match m = findMatch(me.id, partnerId);
        U partner = users.get(partnerId);
        if (m == null || partner == null) return status("404");
        int cost = 0;
        if (m.chatFlag != 1) {
            cost = unlockCost(partner);
            if (me.tmoMoney < cost) return balance(me, message("402", "Not enough credits"));
            me.tmoMoney -= cost;
            m.chatFlag = 1;
            m.tmoPaid = cost;
            m.unlockedBy = me.id;
        }
        JsonObject reply = message("200", "");
        reply.addProperty("TMOpaid", cost);
        return balance(me, reply);
    }

    /** Ends the match; what was paid to unlock it comes back when asked and the partner never wrote. */
    private JsonObject unmatch(U me, long partnerId, boolean refundAsked) {
        Match m = findMatch(me.id, partnerId);
        if (m == null) return status("404");
        boolean partnerWrote = m.dateId == partnerId ? m.chatByDate : m.chatByInvited;
        int refund = refundAsked && m.unlockedBy == me.id && !partnerWrote ? m.tmoPaid : 0;
        me.tmoMoney += refund;
        matches.remove(m);
        me.likes.remove(partnerId);
        me.passes.add(partnerId);
        JsonObject reply = message("200", "");
        reply.addProperty("TMOpaid", refund);
        return balance(me, reply);
    }

    private JsonObject forceChat(U me, long partnerId) {
        U partner = users.get(partnerId);
        if (partner == null) return status("404");
        if (partner.canForceChat != 1) return message("403", "This user cannot be contacted directly");
        int cost = (int) c("SERVER_DEFAULT_FORCECHAT_TMO");
        if (me.tmoMoney < cost) return balance(me, message("402", "Not enough credits"));
        me.tmoMoney -= cost;
        Match m = findMatch(me.id, partnerId);
        if (m == null) m = newMatch(me, partner);
        m.chatFlag = 1;
        m.forced = 1;
        m.tmoPaid = cost;
        m.unlockedBy = me.id;
        JsonObject reply = message("200", "");
        reply.addProperty("TMOpaid", cost);
        return balance(me, reply);
    }

    private JsonObject askForDate(U me, long partnerId) {
        Match m = findMatch(me.id, partnerId);
        if (m == null) return status("404");
        if (m.dateId == me.id) m.askedByDate = true;
        else m.askedByInvited = true;
        if (m.askedByDate && m.askedByInvited && m.confirmedDay.isEmpty()) m.confirmedDay = now();
        m.lastUpdate = now();
        return status("200");
    }

    private JsonObject review(U me, JsonObject p) {
        long partnerId = l(p, "userid");
        Match m = findMatch(me.id, partnerId);
        U partner = users.get(partnerId);
        if (m == null || partner == null) return status("404");
        if (m.dateId == me.id) m.reviewedByDate = true;
        else m.reviewedByInvited = true;
        partner.ratings.add(i(p, "rating"));
        double sum = 0;
        for (int r : partner.ratings) sum += r;
        partner.reviewScore = sum / partner.ratings.size();
        return status("200");
    }

    private JsonObject report(U me, JsonObject p) {
        U partner = users.get(l(p, "userid"));
        if (partner == null) return status("404");
        JsonObject r = p.deepCopy();
        r.addProperty("from", me.id);
        reports.add(r);
        if (me.reported.add(partner.id)) partner.reportScore++;
        return status("200");
    }

    // ---------------------------------------------------------------- invitations

    private JsonObject sendInvite(U me, JsonObject p) {
        U invitee = users.get(l(p, "userid"));
        if (invitee == null || invitee == me) return status("404");
        if (!me.inviteSendDate.equals(today())) {
            me.inviteSendDate = today();
            me.invitesSentToday = 0;
        }
        double limit = me.userLevel == 2 ? c("INVITEOTHERUSER_LIMITBYDAY_VIP") : c("INVITEOTHERUSER_LIMITBYDAY_NONVIP");
        // a rewarded video in the app gives one back; the server isn't told of the videos
        limit += c("INVITE_MAXNUMBEROFADDS_BYDAY");
        if (me.invitesSentToday >= limit) return status("429");
        Invite v = new Invite();
        v.ino = nextIno++;
        v.requester = me.id;
        v.invitee = invitee.id;
        v.message = s(p, "comment");
        v.place = s(p, "place");
        invites.add(v);
        me.invitesSentToday++;
        JsonObject reply = status("200");
        reply.addProperty("ino", v.ino);
        reply.addProperty("invitesendtoday", me.invitesSentToday);
        return reply;
    }

    private Invite findInvite(long ino) {
        for (Invite v : invites) {
            if (v.ino == ino) return v;
        }
        return null;
    }

    private JsonObject acceptInvitation(U me, long ino) {
        Invite v = findInvite(ino);
        if (v == null || v.invitee != me.id || v.cancelled || v.rejected == 1 || v.accepted || !users.containsKey(v.requester)) return status("404");
        v.accepted = true;
        v.seen = 1;
        Match m = findMatch(v.requester, me.id);
        if (m == null) m = newMatch(me, users.get(v.requester));
        JsonObject reply = status("200");
        reply.addProperty("lno", m.lno);
        reply.addProperty("chatflag", m.chatFlag);
        return reply;
    }

    private JsonObject answerInvitation(U me, String op, long ino) {
        Invite v = findInvite(ino);
        if (v == null) return status("404");
        if (op.equals("cancel_invitation_sent")) {
            if (v.requester != me.id) return status("404");
            v.cancelled = true;
        } else {
            if (v.invitee != me.id) return status("404");
            if (op.equals("reject_invitation")) v.rejected = 1;
            v.seen = 1;
        }
        return status("200");
    }

    /** Open invitations sent and received; a rejected one stays only in its sender's list. */
    private JsonObject inviteList(U me, String base) {
        JsonArray list = new JsonArray();
        for (Invite v : invites) {
            if (v.cancelled || v.accepted) continue;
            boolean sent = v.requester == me.id;
            if (!sent && (v.invitee != me.id || v.rejected == 1)) continue;
            U requester = users.get(v.requester);
            U invitee = users.get(v.invitee);
            if (requester == null || invitee == null) continue;
            U other = sent ? invitee : requester;
            JsonObject o = new JsonObject();
            o.addProperty("ino", v.ino);
            o.addProperty("requester_id", requester.id);
            o.addProperty("requester_type", requester.type);
            o.addProperty("invitee_id", invitee.id);
            o.addProperty("invitee_type", invitee.type);
            o.addProperty("budget", other.point);
            o.addProperty("message", v.message);
            o.addProperty("invitation_seen", v.seen);
            o.addProperty("invitation_rejected", v.rejected);
            o.addProperty("requester_age", requester.age);
            o.addProperty("yelp_business", v.place);
            o.addProperty("age", other.age);
            o.addProperty("sex", other.sex);
            o.addProperty("firstname", other.firstName);
            o.addProperty("photo", abs(other.photo, base));
            o.addProperty("ISREPORTED", me.reported.contains(other.id) ? 1 : 0);
            o.addProperty("job", other.job);
            o.addProperty("userlevel", other.userLevel);
            list.add(o);
        }
        JsonObject reply = status("200");
        reply.add("matchedUserlist", list);
        return reply;
    }

    // ---------------------------------------------------------------- JSON of the reply models

    private JsonObject appUser(U u, String base) {
        JsonObject info = new JsonObject();
        info.addProperty("userid", u.id);
        info.addProperty("username", u.username);
        info.addProperty("firstname", u.firstName);
        info.addProperty("lastname", u.lastName);
        info.addProperty("sex", u.sex);
        info.addProperty("age", u.age);
        info.addProperty("photo", abs(u.photo, base));
        info.addProperty("about", u.about);
        info.addProperty("minpoint", u.minPoint);
        info.addProperty("maxpoint", u.maxPoint);
        info.addProperty("point", u.point);
        info.addProperty("type", u.type);
        info.addProperty("logintime", u.loginTime);
        info.addProperty("pushtoken", u.pushToken);
        info.addProperty("job", u.job);
        info.addProperty("seemypoints", u.seeMyPoints);
        info.addProperty("canforcechat", u.canForceChat);
        info.addProperty("tmo_money", u.tmoMoney);
        info.addProperty("userlevel", u.userLevel);
        info.addProperty("lastTypeUpdate", u.lastTypeUpdate);
        info.addProperty("sex_search", u.sexSearch);
        info.addProperty("facebookid", u.facebookId);
        info.addProperty("promocode", u.promoCode);
        addScores(info, u);
        info.addProperty("friendinvited", u.friendInvited);
        info.addProperty("pwd_reset", 0);
        info.addProperty("restricted", u.restricted);
        info.addProperty("registered_interest", u.registeredInterest);
        info.addProperty("age_and_sex_checked", 1);
        info.addProperty("email", u.email);
        info.addProperty("ask_review_lastasked", u.askReviewLastAsked);
        info.addProperty("gavescore", u.gaveScore);
        info.addProperty("places", u.places);
        info.addProperty("appversion", u.appVersion);
        info.addProperty("invitesenddate", u.inviteSendDate);
        info.addProperty("invitesendtoday", u.invitesSentToday);
        info.addProperty("PRIORITY", u.priority);
        info.addProperty("feedbackforvip", u.feedbackForVip);
        info.addProperty("profiletoreview", u.profileToReview);
        info.addProperty("isadmin", u.isAdmin);
        info.addProperty("lastdate_TMO_creditpaid", u.lastCreditPaid);
        info.addProperty("TMOpaid_DaysInaRow", u.daysInARow);
        info.addProperty("profile_setup", u.profileSetup);
        info.addProperty("force_logout", 0);
        JsonObject reply = status("200");
        reply.addProperty("message", "");
        reply.add("userinfo", info);
        reply.add("photolist", photoList(u, base));
        return reply;
    }

    private JsonObject userJson(U u, U viewer, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", u.id);
        o.addProperty("username", u.username);
        o.addProperty("firstname", u.firstName);
        o.addProperty("lastname", u.lastName);
        o.addProperty("sex", u.sex);
        o.addProperty("age", u.age);
        o.addProperty("photo", abs(u.photo, base));
        o.addProperty("about", u.about);
        o.addProperty("point", u.point);
        o.addProperty("type", u.type);
        o.addProperty("logintime", u.loginTime);
        o.addProperty("last_notification", u.loginTime);
        o.addProperty("job", u.job);
        o.addProperty("seemypoints", u.seeMyPoints);
        o.addProperty("canforcechat", u.canForceChat);
        o.addProperty("minpoint", u.minPoint);
        o.addProperty("maxpoint", u.maxPoint);
        o.addProperty("userlevel", u.userLevel);
        addScores(o, u);
        o.addProperty("lno", 0);
        o.addProperty("devicetype", u.deviceType);
        o.add("photolist", photoList(u, base));
        o.addProperty("isUserReported", viewer != null && viewer.reported.contains(u.id) ? 1 : 0);
        o.addProperty("isUserAMatch", false);
        o.addProperty("places", u.places);
        o.addProperty("appversion", u.appVersion);
        o.addProperty("possiblematch", viewer != null && u.likes.contains(viewer.id) ? 1 : 0);
        return o;
    }

    private static void addScores(JsonObject o, U u) {
        o.addProperty("score_Facebook", 1);
        o.addProperty("score_Report", u.reportScore);
        o.addProperty("score_Message", u.messageScore);
        o.addProperty("score_Review", u.reviewScore);
        o.addProperty("score_Spending", 0);
        o.addProperty("score_Swipes", u.likes.size() + u.passes.size());
        o.addProperty("score_Global", u.reviewScore - u.reportScore);
    }

    private JsonArray photoList(U u, String base) {
        JsonArray list = new JsonArray();
        for (Photo photo : u.photos) {
            JsonObject o = new JsonObject();
            o.addProperty("pno", photo.pno);
            o.addProperty("photourl", abs(photo.url, base));
            o.addProperty("index", photo.index);
            o.addProperty("private", photo.privacy);
            o.addProperty("crush", 0);
            list.add(o);
        }
        return list;
    }

    private static JsonObject chatJson(Chat c) {
        JsonObject o = new JsonObject();
        o.addProperty("chatid", c.chatId);
        o.addProperty("lno", c.lno);
        o.addProperty("senduserid", c.sender);
        o.addProperty("recevieduserid", c.recipient);
        o.addProperty("chatNumber", c.chatNumber);
        o.addProperty("message", c.message);
        o.addProperty("createdate", c.createDate);
        o.addProperty("readflag", c.readFlag);
        o.addProperty("DATE_FULL", c.dateFull);
        o.addProperty("chatidentifiant", c.identifier);
        return o;
    }

    // ---------------------------------------------------------------- small helpers

    /** Paths of this server's own photos become URLs on the address the request came to. */
    private static String abs(String url, String base) {
        return url != null && url.startsWith("/") ? base + url : url == null ? "" : url;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject message(String status, String message) {
        JsonObject o = status(status);
        o.addProperty("message", message);
        return o;
    }

    private static String s(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : "";
    }

    private static int i(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsInt() : 0;
    }

    private static long l(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsLong() : 0;
    }

    private static double d(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsDouble() : 0;
    }

    private static boolean b(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() && p.get(key).getAsBoolean();
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String now() {
        return utc("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return day(0);
    }

    static String day(int offset) {
        return utc("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
