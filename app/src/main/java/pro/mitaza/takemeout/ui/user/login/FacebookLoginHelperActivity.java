/*
 * Runs a Facebook login with no visible screen and turns its outcome into an activity result code
 * for the caller. startLogin checks the network and the current token's permissions, shows the
 * Facebook login dialog when needed, and on success requestGraphData reads the Graph profile,
 * collects portrait profile-picture URLs and posts a sign-in map to the backend. Replies come back
 * as local broadcasts: the sign-in receiver either ends with a subscription result, or runs
 * AddDefaultUserPictureInProfile on a first login with more than one photo before
 * fetchFullProfile, or goes straight to fetchFullProfile, whose receiver sets account defaults and
 * finishes. State is shared through UserProfileManager and this activity's flags and photoUrls,
 * and the overridden finish unregisters the receivers on every exit path.
 */
package pro.mitaza.takemeout.ui.user.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.amplitude.api.Amplitude;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.splunk.mint.Mint;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.LoginModel;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.enumerations.UserRestricted;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class FacebookLoginHelperActivity extends Activity
{
    /**
     * Recreated on each startLogin call; onActivityResult must forward to it, or the Facebook
     * callback registered with it never fires.
     */
    private CallbackManager callbackManager;
    /**
     * Success receivers are registered just before their request is sent; the three failure
     * receivers are registered once in onCreate. All are unregistered in finish.
     */
    private BroadcastReceiver facebookSigninReceiver, getProfileReceiver, addPhotoReceiver, signinFailedReceiver,
            addPhotoFailedReceiver, getProfileFailedReceiver;
    /**
     * Extra keys under which the subscription branch returns the user id and the day count to the
     * caller, so callers must read the result with these same names.
     */
    public static String userNumberKey = "numberUser";
    public static String dayBeforeCheckKey = "dayBeforeCheck";
    /**
     * Profile picture URL from the Graph response, or a fixed default URL when the response has
     * none; it is sent as the sign-in photo and loaded for face detection.
     */
    String pictureUrl;
    /**
     * Filled from the "Profile Pictures" album during the Graph callback, pruned by size in the
     * background task, then uploaded from onPostExecute.
     */
    public ArrayList<String> photoUrls = new ArrayList<>();
    /**
     * Only used as a background: white while the Facebook dialog is pending, transparent
     * otherwise.
     */
    View rootView;

    /**
     * Starts true and is overwritten by the backend sign-in reply; getProfileReceiver reads it to
     * decide between results 12 and 11 and whether to apply first-login defaults.
     */
    boolean firstLogin = true;
    /**
     * Set after the first failed attempt so startLogin is retried at most once, by onError or by
     * onActivityResult.
     */
    boolean loginRetried = false;
    boolean permissionRequested = false;
    /**
     * Guards addPhotoReceiver so only the first add_photo reply moves on to the profile fetch.
     */
    boolean addPhotoHandled = false;
    /**
     * Guards fetchFullProfile against a second request; reset only by the profile-failure
     * receiver.
     */
    boolean profileRequested = false;
    boolean activityReturned = false;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The profile manager must be initialised before any receiver or request below reads or
        // writes it.
        UserProfileManager.getInstance().initManagers(FacebookLoginHelperActivity.this.getApplicationContext());

        facebookSigninReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                try {
                    // The receiver removes itself first so that a repeated sign-in broadcast does
                    // not run the flow twice.
                    LocalBroadcastManager.getInstance(FacebookLoginHelperActivity.this.getParent()).unregisterReceiver(facebookSigninReceiver);
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                try {
                    UserProfileManager.getInstance().setStatusText(getString(2131558689));
                    // A subscriptionClose reply ends the activity at once with result 15 instead
                    // of continuing to the photo and profile steps.
                    if (intent.hasExtra("subscriptionClose")) {
                        LoginModel subscriptionManager = (LoginModel)intent.getSerializableExtra("subscriptionClose");
                        long userNumber = subscriptionManager.getUserId();
                        Date subscriptionExpireDate = UtilityClass.parseDate(subscriptionManager.getSubscriptionEndDate());
                        Date currentDate = new Date();
                        // Whole days from now until the subscription end, truncated toward zero:
                        // an end date 36 hours ahead gives 1, and a date already past gives zero
                        // or a negative number.
                        int dayBeforeCheck = (int)((subscriptionExpireDate.getTime() - currentDate.getTime()) / (1000 * 60 * 60 * 24));
                        Bundle bundle = new Bundle();
                        bundle.putInt(dayBeforeCheckKey,dayBeforeCheck);
                        bundle.putLong(userNumberKey, userNumber);
                        Intent resultData = new Intent();
                        resultData.putExtras(bundle);
                        FacebookLoginHelperActivity.this.setResult(15, resultData);
                        FacebookLoginHelperActivity.this.overridePendingTransition(2130771989, 2130771990);
                        FacebookLoginHelperActivity.this.finish();
                    }
                    else {
                        // The normal reply carries the first-login flag and the keys and user id
                        // that later backend calls rely on, so they are stored before any further
                        // request.
                        LoginModel patternProcessor = (LoginModel)intent.getSerializableExtra("facebookLoginMsg");
                        firstLogin = patternProcessor.isFirstLogin();
                        long userNumber = patternProcessor.getUserId();
                        UserProfileManager.getInstance().setSecurityKey(patternProcessor.getSecurityKey());
                        UserProfileManager.getInstance().setKey(patternProcessor.getKey());
                        UserProfileManager.getInstance().setUserId(userNumber);

                        // Photos are only uploaded for a new account with at least two collected
                        // URLs; index 0 is never uploaded, so a single URL leaves nothing to send.
                        if (firstLogin && photoUrls.size() > 1) {
                            // Loads the profile picture into pictureTarget to run face detection;
                            // this runs alongside the upload task and does not change the flow.
                            Picasso.with(getApplicationContext()).load(pictureUrl).into(pictureTarget);
                            UserProfileManager.getInstance().setStatusText(String.format(getString(2131558692), "0%"));
                            UtilityClass.trackUserAction(getApplicationContext(), Constant.ADD_PICTURES_START);
                            new AddDefaultUserPictureInProfile().execute();
                        }
                        else {
                            fetchFullProfile();
                        }
                    }
                }
                catch (Exception e) {
                    // Any failure here, including a missing or malformed extra in the intent, ends
                    // the flow with result 13.
                    FacebookLoginHelperActivity.this.finishWithResult(13);
                    FacebookLoginHelperActivity.this.overridePendingTransition(2130771989, 2130771990);
                    FacebookLoginHelperActivity.this.finish();
                }
            }
        };

        addPhotoReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Several addPhoto calls can each broadcast a reply; the flag lets only the first
                // one unregister the receiver and request the profile.
                if(!addPhotoHandled) {
                    addPhotoHandled = true;
                    try {
                        LocalBroadcastManager.getInstance(FacebookLoginHelperActivity.this.getParent()).unregisterReceiver(addPhotoReceiver);
                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    UtilityClass.trackUserAction(getApplicationContext(), Constant.ADD_PHOTO_SUCCESS);
                    UserProfileManager.getInstance().setStatusText(getString(2131558688));
                    fetchFullProfile();
                }
            }
        };

        getProfileReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                try {
                    LocalBroadcastManager.getInstance(FacebookLoginHelperActivity.this.getParent()).unregisterReceiver(getProfileReceiver);
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                UtilityClass.trackUserAction(getApplicationContext(), Constant.GET_PROFILE_SUCCESS);
                try {
                    // The manager is initialised again before the profile fields written by the
                    // backend reply are read.
                    UserProfileManager.getInstance().initManagers(FacebookLoginHelperActivity.this.getApplicationContext());
                    UserProfileManager.getInstance().setLoggedInWithFacebook(true);
                    // A new account gets defaults from its sex: FEMALE searches for MALE and is
                    // set to GOLD, anything else searches for FEMALE and is set to SILVER; the
                    // result is then 12, while a returning user gets 11.
                    if(firstLogin) {
                        UserProfileManager.getInstance().setRestricted(UserRestricted.NOTRESTRICTED.getUserRestrictedInt());
                        if(UserProfileManager.getInstance().getSex() == Sex.FEMALE){
                            UserProfileManager.getInstance().setSearchSex(Sex.MALE);
                            UserProfileManager.getInstance().setUserType(UserType.GOLD);
                        }
                        else{
                            UserProfileManager.getInstance().setSearchSex(Sex.FEMALE);
                            UserProfileManager.getInstance().setUserType(UserType.SILVER);
                        }
                        FacebookLoginHelperActivity.this.finishWithResult(12);
                    }
                    else {
                        FacebookLoginHelperActivity.this.finishWithResult(11);
                    }
                }
                catch (Exception e) {
                    UtilityClass.trackUserAction(getApplicationContext(), Constant.GET_PROFILE_ERROR);
                    FacebookLoginHelperActivity.this.finishWithResult(13);
                }
            }
        };

        signinFailedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                UtilityClass.trackUserAction(getApplicationContext(), Constant.REQUEST_FAILED);
                FacebookLoginHelperActivity.this.finishWithResult(13);
            }
        };

        addPhotoFailedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Clears the guard so a later add_photo reply would be handled again, though the
                // activity is finishing with 13.
                addPhotoHandled = false;
                UtilityClass.trackUserAction(getApplicationContext(), Constant.REQUEST_FAILED);
                FacebookLoginHelperActivity.this.finishWithResult(13);
            }
        };

        getProfileFailedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Clearing the guard allows fetchFullProfile to send a new request if it is called
                // again.
                profileRequested = false;
                UtilityClass.trackUserAction(getApplicationContext(), Constant.REQUEST_FAILED);
                FacebookLoginHelperActivity.this.finishWithResult(13);
            }
        };


        // The activity shows only an empty view sized to the screen, so the Facebook dialog
        // appears over whatever lies beneath.
        rootView = new View(getApplicationContext());
        rootView.setBackgroundColor(Color.TRANSPARENT);
        setContentView(rootView);
        UtilityClass.setLayoutSize(rootView, UtilityClass.getScreenWidth(getApplicationContext()), UtilityClass.getContentHeight(getApplicationContext()));
        // Failure receivers are registered before any request starts so that an early failure
        // broadcast is not missed.
        UtilityClass.registerLocalReceiver(this, signinFailedReceiver, "/facebook_signinfailed");
        UtilityClass.registerLocalReceiver(this, addPhotoFailedReceiver, "/add_photofailed");
        UtilityClass.registerLocalReceiver(this, getProfileFailedReceiver, "/get_profilefailed");

        // Login starts straight from onCreate; there is no user action in between.
        startLogin();
    }


    /**
     * Each call re-registers a callback on a fresh CallbackManager, so a retry replaces the
     * previous callback.
     */
    public void startLogin(){
        // With no network the flow ends immediately with result 16 and no login is attempted.
        if(!new BackendCalls().isNetworkAvailable(this)){
            UtilityClass.trackUserAction(getApplicationContext(), Constant.NO_NETWORK);
            FacebookLoginHelperActivity.this.finishWithResult(16);
        }
        else {
            // The backend log is sent only on the first attempt, not on the retry.
            if (!loginRetried) {
                new BackendCalls().sendLog(FacebookLoginHelperActivity.this, "");
            }

            final LoginManager loginManager = LoginManager.getInstance();
            callbackManager = CallbackManager.Factory.create();
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    handleLoginSuccess(loginResult);
                }

                // Checks birthday before email, so a login that grants neither returns 17; only a
                // login granting both goes on to the Graph request.
                private void handleLoginSuccess(LoginResult loginResult) {

                    rootView.setBackgroundColor(Color.TRANSPARENT);
                    // Analytics is initialised here before the tracking call, on each path through
                    // the callback.
                    Amplitude.getInstance().initialize(getApplicationContext(), Constant.opaqueTokenThree).enableForegroundTracking(getApplication());
                    UtilityClass.trackUserAction(getApplicationContext(), Constant.FACEBOOK_LOGIN_SUCCESS);
                    Set<String> acceptedPermissions = loginResult.getAccessToken().getPermissions();
                    if (!acceptedPermissions.contains("user_birthday")) {
                        finishWithResult(17);
                    }
                    else if (!acceptedPermissions.contains("email")) {
                        finishWithResult(18);
                    }
                    else {
                        requestGraphData(loginResult.getAccessToken());
                    }
                }

                @Override
                public void onCancel() {
                    rootView.setBackgroundColor(Color.TRANSPARENT);
                    Amplitude.getInstance().initialize(getApplicationContext(), Constant.opaqueTokenThree).enableForegroundTracking(getApplication());
                    // Logging out on cancel clears the token, so a later attempt starts again from
                    // state 25 with the full permission list.
                    LoginManager.getInstance().logOut();
                    UtilityClass.trackUserAction(getApplicationContext(), Constant.FACEBOOK_LOGIN_CANCEL);
                    Mint.logExceptionMessage("onCancelFacebookLogin", null, new Exception("onCancelFacebookLogin"));
                    new BackendCalls().sendLog(FacebookLoginHelperActivity.this, "cancelFbLogin");
                    FacebookLoginHelperActivity.this.finishWithResult(14);
                }


                @Override
                public void onError(FacebookException error) {
                    rootView.setBackgroundColor(Color.TRANSPARENT);
                    error.printStackTrace();
                    Amplitude.getInstance().initialize(getApplicationContext(), Constant.opaqueTokenThree).enableForegroundTracking(getApplication());
                    // The first error logs out, switches to the web-only login and calls
                    // startLogin again; a second error ends with 13.
                    if (loginRetried) {
                        UtilityClass.trackUserAction(getApplicationContext(), Constant.FACEBOOK_LOGIN_ERROR);
                        new BackendCalls().sendLog(FacebookLoginHelperActivity.this, error.toString());
                        Mint.logExceptionMessage("onFacebookFailLogin", null, error);
                        FacebookLoginHelperActivity.this.finishWithResult(13);
                    } else {
                        UtilityClass.trackUserAction(getApplicationContext(), Constant.FACEBOOK_LOGIN_RETRY);
                        LoginManager.getInstance().logOut();
                        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
                        loginRetried = true;
                        startLogin();
                    }
                }
            });

            // Codes from getPermissionState decide whether a dialog is needed and which
            // permissions it asks for.
            int loginPermission = getPermissionState();

            // When the current token already grants birthday and email, the dialog is skipped and
            // the Graph request uses that token.
            if (loginPermission == 26) {
                requestGraphData(AccessToken.getCurrentAccessToken());
            } else {
                rootView.setBackgroundColor(Color.WHITE);
                if(loginPermission == 25) {
                    // With no token at all, the dialog also asks for user_photos and
                    // public_profile, which the album read in the Graph request needs.
                    loginManager.logInWithReadPermissions(this, Arrays.asList("user_birthday", "email", "user_photos", "public_profile"));
                }
                else if(loginPermission == 27) {
                    loginManager.logInWithReadPermissions(this, Arrays.asList("user_birthday"));
                }
                else if(loginPermission == 28) {
                    loginManager.logInWithReadPermissions(this, Arrays.asList("email"));
                }
                else {
                    // Remaining case, 29, asks for both missing permissions again.
                    loginManager.logInWithReadPermissions(this, Arrays.asList("user_birthday", "email"));
                }
                UtilityClass.trackUserAction(getApplicationContext(), Constant.FACEBOOK_PERMISSIONS_REQUESTED);
                permissionRequested = true;
            }
        }
    }


    /**
     * Sets an empty intent as result data, so callers get only the code; the pending transition is
     * applied after finish.
     */
    public void finishWithResult(int result){
        Intent data = new Intent();
        this.setResult(result, data);
        this.finish();
        this.overridePendingTransition(2130771989, 2130771990);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        activityReturned = true;
        // Without a callback manager or returned data, the first time restarts the login and any
        // later time only sets result 13; loginRetried is set in both cases so the restart happens
        // at most once.
        if(callbackManager == null || data == null) {
            if (!loginRetried) {
                startLogin();
            }
            else {
                this.setResult(13);
            }
            loginRetried = true;
        }
        else {
            // Hands the result to the Facebook SDK, which then calls onSuccess, onCancel or
            // onError on the callback registered in startLogin.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Runs the Graph "me" request asynchronously; all profile parsing and the backend sign-in
     * happen in its completion callback on the main thread.
     */
    private void requestGraphData(AccessToken accessToken) {
        UtilityClass.trackUserAction(getApplicationContext(), Constant.GRAPH_REQUEST_START);
        UserProfileManager.getInstance().setStatusText(getString(2131558694));
        new BackendCalls().sendLog(this, "GRAPH REQUEST");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback()
        {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response)
            {
                JSONArray photos;
                // Stays 0 unless the albums block parses completely, since a JSONException there
                // is caught before the assignment.
                int picturesDaysFromLastUpdate = 0;
                try {
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    JSONArray albums;
                    JSONObject obj;
                    int tempFaces = 0;
                    int betterFaces = 0;
                    double ratio = 0;

                    UserProfileManager.getInstance().setStatusText(getString(2131558691));
                    UtilityClass.trackUserAction(getApplicationContext(), Constant.GRAPH_REQUEST_COMPLETED);

                    // Starts at the current time and only moves earlier, so after the loop it
                    // holds the oldest profile-picture date found.
                    Calendar lastDate = Calendar.getInstance();
                    try {
                        // getJSONObject throws JSONException when albums is absent, which the
                        // inner catch handles, leaving the day count at 0 and the URL list empty.
                        if(object.getJSONObject("albums") != null) {
                            albums = object.getJSONObject("albums").getJSONArray("data");
                            for (int i = 0; i < albums.length(); i++) {
                                obj = (JSONObject) albums.get(i);
                                // Only the album whose name equals "Profile Pictures" is read;
                                // every other album is ignored.
                                if (obj.getString("name") != null && obj.getString("name").length() > 0 && obj.getString("name").equals("Profile Pictures")) {
                                    if (obj.getJSONObject("photos") != null) {
                                        photos = obj.getJSONObject("photos").getJSONArray("data");
                                        for (int j = 0; j < photos.length(); j++) {
                                            // created_time begins with a yyyy-MM-dd date, so the
                                            // first ten characters are parsed with the matching
                                            // format.
                                            String datePhoto = photos.getJSONObject(j).getString("created_time").substring(0, 10);
                                            Calendar c = Calendar.getInstance();
                                            try {
                                                c.setTime(dateFormat.parse(datePhoto));
                                                if (lastDate.getTimeInMillis() > c.getTimeInMillis()) {
                                                    lastDate = c;
                                                }
                                                // Only the first entry of the images array is
                                                // examined, both for its size and for its source
                                                // URL.
                                                tempFaces = Integer.parseInt(photos.getJSONObject(j).getJSONArray("images").getJSONObject(0).getString("width"));
                                                betterFaces = Integer.parseInt(photos.getJSONObject(j).getJSONArray("images").getJSONObject(0).getString("height"));
                                                // The ratio is width over height, so square or
                                                // portrait images are kept: 720 by 960 gives 0.75
                                                // and is added, 960 by 720 gives 1.33 and is
                                                // skipped.
                                                ratio = (1.0 * tempFaces) / betterFaces * 1.0;
                                                if (ratio <= 1) {
                                                    String largestPhoto = photos.getJSONObject(j).getJSONArray("images").getJSONObject(0).getString("source");
                                                    photoUrls.add(largestPhoto);
                                                }
                                            } catch (ParseException e) {
                                                UtilityClass.trackUserAction(getApplicationContext(), Constant.PICTURE_PARSE_ERROR);
                                                Mint.logExceptionMessage("onParsePictureDateExcept-ion", null, e);
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                            // Whole days between now and the oldest profile-picture date: an
                            // oldest photo 10.5 days old gives 10.
                            picturesDaysFromLastUpdate = (int) ((Calendar.getInstance().getTimeInMillis() - lastDate.getTimeInMillis()) / (24 * 60 * 60 * 1000));
                        }
                    }
                    catch(JSONException e) {
                        UtilityClass.trackUserAction(getApplicationContext(), Constant.PICTURE_PARSE_ERROR);
                        Mint.logExceptionMessage("onParsePictureLoopException", null, e);
                        e.printStackTrace();
                    }

                    try {
                        // A missing gender defaults to MALE, and any value other than "male" is
                        // stored as FEMALE.
                        String sex = object.getString("gender");
                        if(sex.equals("male")){
                            UserProfileManager.getInstance().setSex(Sex.MALE);
                        }
                        else{
                            UserProfileManager.getInstance().setSex(Sex.FEMALE);
                        }
                    }
                    catch (JSONException e) {
                        UserProfileManager.getInstance().setSex(Sex.MALE);
                    }
                    // first_name and id are required: a JSONException from either goes to the
                    // outer catch, which logs out and ends with 13.
                    UserProfileManager.getInstance().setFirstName(object.getString("first_name"));
                    try {
                        UserProfileManager.getInstance().setLastName(object.getString("last_name"));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    UserProfileManager.getInstance().setFacebookId(object.getString("id"));
                    try {
                        // Reads the picture URL requested at width 720; without it the fixed
                        // default URL is used.
                        pictureUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
                    }
                    catch (JSONException e) {
                        pictureUrl = "http://photos.example/ProfilePicture/DEFAULT.jpg";
                    }
                    // Read before registration so the point fields below match the stored user
                    // type.
                    UserType userType = UserProfileManager.getInstance().getUserType();
                    HashMap<String, Object> registerData = new HashMap<>();
                    // Age starts from the stored profile. A Graph birthday (MM/dd/yyyy) replaces
                    // it and is also sent as dd-MM-yyyy. Results outside 10..120, or a missing
                    // birthday or one without its year, become 30.
                    int age = UserProfileManager.getInstance().getAge();
                    try {
                        String birthday = object.getString("birthday");
                        if(birthday != null) {
                            SimpleDateFormat sdfSource = new SimpleDateFormat("MM/dd/yyyy");
                            registerData.put("birthday", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(sdfSource.parse(birthday)));
                            age = UtilityClass.calculateAge(birthday, sdfSource);
                            if(age > 120 || age < 10){
                                age = 30;
                            }
                        }
                    } catch (JSONException | ParseException e) {
                        age = 30;
                    }
                    UserProfileManager.getInstance().setAge(age);
                    registerData.put("age", age);
                    registerData.put("facebookid", object.getString("id"));
                    registerData.put("type", userType.getUserTypeInt());
                    registerData.put("latitude", UserProfileManager.getInstance().getDisplayLatitude(FacebookLoginHelperActivity.this));
                    registerData.put("longitude", UserProfileManager.getInstance().getDisplayLongitude(FacebookLoginHelperActivity.this));
                    // GOLD users send a single point value of 60, all other types a 20 to 100
                    // range.
                    if (userType == UserType.GOLD) {
                        registerData.put("point", 60);
                    }
                    else {
                        registerData.put("minpoint", 20);
                        registerData.put("maxpoint", 100);
                    }
                    registerData.put("firstname", object.getString("first_name"));
                    try {
                        registerData.put("lastname", object.getString("last_name"));
                    }
                    catch (JSONException e) {
                        // Optional fields without a value are sent as the literal NOTAVAILABLE
                        // rather than being left out.
                        registerData.put("lastname", "NOTAVAILABLE");
                    }

                    try{
                        registerData.put("email", object.getString("email"));
                    }
                    catch (JSONException e) {
                        registerData.put("email", "NOTAVAILABLE");
                    }
                    registerData.put("devicetype", 2);
                    registerData.put("photo", pictureUrl);
                    registerData.put("pushtoken", UserProfileManager.getInstance().getPushToken());
                    registerData.put("sex", UserProfileManager.getInstance().getSex().getIntSex());
                    try{
                        // Only the exact string "true" maps to 1; any other value or a missing
                        // field gives 0.
                        registerData.put("fbVerifiedStatus", object.getString("verified").equals("true") ? 1 : 0);
                    }
                    catch (JSONException e) {
                        registerData.put("fbVerifiedStatus", 0);
                    }
                    // The day count derived from the oldest profile picture is sent under this
                    // key.
                    registerData.put("facebookDayJoinCount", picturesDaysFromLastUpdate);
                    UtilityClass.trackUserAction(getApplicationContext(), Constant.FACEBOOK_SIGNIN_START);
                    UserProfileManager.getInstance().setStatusText(getString(2131558690));
                    // Both sign-in receivers are registered before the request is sent, so a quick
                    // reply cannot arrive before its listener.
                    UtilityClass.registerLocalReceiver(FacebookLoginHelperActivity.this, signinFailedReceiver, "/facebook_signinfailed");
                    UtilityClass.registerLocalReceiver(FacebookLoginHelperActivity.this, facebookSigninReceiver, "/facebook_signin");
                    new BackendCalls().facebookSignIn(FacebookLoginHelperActivity.this, registerData);
                }
                catch (JSONException e) {
                    UtilityClass.trackUserAction(getApplicationContext(), Constant.GRAPH_REQUEST_ERROR);
                    e.printStackTrace();
                    new BackendCalls().sendLog(FacebookLoginHelperActivity.this, e.toString());
                    // Logging out after a parse failure clears the token so a later attempt asks
                    // for permissions again.
                    LoginManager.getInstance().logOut();
                    FacebookLoginHelperActivity.this.finishWithResult(13);
                }
                catch (Exception e) {
                    UtilityClass.trackUserAction(getApplicationContext(), Constant.GRAPH_REQUEST_ERROR);
                    e.printStackTrace();
                    FacebookLoginHelperActivity.this.finishWithResult(13);
                }
            }
        });
        Bundle parameters = new Bundle();
        // Requests the profile picture at width 720 and, through field expansion, each album's
        // name and its photos' creation times and image lists, which the callback reads.
        parameters.putString("fields", "id,first_name,last_name,picture.width(720),email,gender,birthday,verified,albums.fields(name,photos.fields(created_time,images))");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Kept in a field because Picasso holds targets only weakly, so a local target could be
     * collected before the bitmap arrives.
     */
    Target pictureTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            int numTestFace;
            // Android's FaceDetector works only on RGB_565 bitmaps, so the loaded image is copied
            // into that format first.
            Bitmap temporaryBitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
            // Looks for at most one face; when none is found the backend is told, and the login
            // flow continues either way.
            FaceDetector faceDetector = new FaceDetector(temporaryBitmap.getWidth(), temporaryBitmap.getHeight(), 1);
            FaceDetector.Face[] faces = new FaceDetector.Face[1];
            numTestFace = faceDetector.findFaces(temporaryBitmap, faces);
            if(numTestFace < 1){
                new BackendCalls().reportNoFaceDetected(FacebookLoginHelperActivity.this.getApplicationContext());
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }
    };


    // 25: no token, 26: birthday and email granted, 27: birthday missing, 28: email missing, 29: both missing
    public static int getPermissionState() {
        // A null current token means no login has happened yet, which maps to code 25.
        if (AccessToken.getCurrentAccessToken() == null) {
            return 25;
        }
        else {
            Set<String> permAllGrant = AccessToken.getCurrentAccessToken().getPermissions();
            if (permAllGrant.contains("user_birthday") && permAllGrant.contains("email")) {
                return 26;
            }
            else if (!permAllGrant.contains("user_birthday") && !permAllGrant.contains("email")) {
                return 29;
            }
            else if (!permAllGrant.contains("user_birthday")) {
                return 27;
            }
            else{
                return 28;
            }
        }
    }

    /**
     * Registers the profile receiver before sending the request so its reply is caught; a call
     * while a request is still pending does nothing.
     */
    public void fetchFullProfile(){
        if(!profileRequested) {
            try {
                profileRequested = true;
                UtilityClass.trackUserAction(getApplicationContext(), Constant.GET_PROFILE_START + " ID:" + UserProfileManager.getInstance().getUserId());
                UtilityClass.registerLocalReceiver(FacebookLoginHelperActivity.this, getProfileReceiver, "/get_profile");
                UserProfileManager.getInstance().setStatusText(getString(2131558695));
                // Any exception while starting the request ends the flow with 13 instead of
                // leaving the activity open.
                new BackendCalls().getProfile(this, null, UserProfileManager.getInstance().getUserId(), 1, false, false, null);
            }
            catch(Exception e) {
                UtilityClass.trackUserAction(getApplicationContext(), Constant.GET_PROFILE_REQUEST_ERROR);
                FacebookLoginHelperActivity.this.finishWithResult(13);
            }
        }
    }




    /**
     * Every exit path passes through here, so all six receivers are unregistered before the
     * activity closes.
     */
    @Override
    public void finish() {
        // Each receiver is removed in its own try block, so a failure on one still lets the rest
        // be unregistered.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(facebookSigninReceiver);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(getProfileReceiver);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(addPhotoReceiver);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(signinFailedReceiver);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(addPhotoFailedReceiver);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(getProfileFailedReceiver);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // References are dropped after unregistering, so the broadcast objects no longer hold this
        // activity.
        facebookSigninReceiver = null;
        getProfileReceiver = null;
        addPhotoReceiver = null;
        addPhotoFailedReceiver = null;
        getProfileFailedReceiver = null;
        callbackManager = null;
        // The parent finish runs last, after the cleanup above.
        super.finish();
    }


    /**
     * Runs the size check off the main thread; onPostExecute then sends the upload calls and hands
     * over to the profile fetch through addPhotoReceiver or directly.
     */
    public class AddDefaultUserPictureInProfile extends AsyncTask<Void, Void, Void> {

        //background thread
        @Override
        protected Void doInBackground(Void... params) {
            UtilityClass.trackUserAction(getApplicationContext(), Constant.PICTURE_CHECK_START);
            // An empty list skips all checks, and onPostExecute then goes straight to the profile
            // fetch.
            if(photoUrls.size() > 0) {
                int createdUser = 0;
                // Walks from the last URL down to index 1, so the first URL is never checked;
                // counting downward keeps lower indexes valid after a removal.
                for(int i=photoUrls.size()-1; i >= 1; i--) {
                    try {
                        String url = photoUrls.get(i);
                        URL u = new URL(url);
                        URLConnection conn = u.openConnection();
                        int contentLength;
                        // Two-second connect and read limits keep one slow image from stalling the
                        // whole check.
                        conn.setConnectTimeout(2000);
                        conn.setReadTimeout(2000);
                        conn.connect();
                        contentLength = conn.getContentLength();
                        if (conn instanceof HttpURLConnection) {
                            ((HttpURLConnection) conn).disconnect();
                        }
                        // Images over 400 KB, that is 409600 bytes, are dropped from the list; an
                        // unknown length of -1 counts as acceptable.
                        if(contentLength > 400 * 1024) {
                            photoUrls.remove(url);
                        }
                        else {
                            createdUser++;
                        }
                        // Stops once seven acceptable images are counted, leaving the remaining
                        // lower indexes unchecked.
                        if(createdUser >= 7) {
                            return null;
                        }
                        // The shown progress is count times 70 divided by 7, that is count times
                        // 10, so seven images reach the 70 percent that onPostExecute shows.
                        final int progress = createdUser;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                UserProfileManager.getInstance().setStatusText(String.format(getString(2131558692), "" + (progress*70)/7) + "%");
                            }
                        });
                    }
                    catch (Exception e) {
                        UtilityClass.trackUserAction(getApplicationContext(), Constant.PICTURE_CHECK_ERROR);
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            UserProfileManager.getInstance().setStatusText(String.format(getString(2131558692), "70%"));
            UtilityClass.trackUserAction(getApplicationContext(), Constant.ADD_PICTURES_UPLOAD);

            try
            {
                // If the background step emptied the list, nothing is uploaded and the profile is
                // fetched right away.
                if(photoUrls != null && photoUrls.size() != 0) {
                    if (photoUrls.size() >= 6) {
                        // With eight URLs the bound is min(6, 5), so indexes 1 to 4 are sent here
                        // and index 5 is sent below.
                        for (int i = 1; i < Math.min(photoUrls.size() - 2, 5); i++) {
                            new BackendCalls().addPhoto(FacebookLoginHelperActivity.this, "", "" + i, "1", false, photoUrls.get(i), false);
                        }
                        // The receiver is registered just before the last addPhoto call, so its
                        // reply moves the flow on to fetchFullProfile.
                        UtilityClass.registerLocalReceiver(FacebookLoginHelperActivity.this, addPhotoReceiver, "/add_photo");
                        new BackendCalls().addPhoto(FacebookLoginHelperActivity.this, "", "" + 5, "1", false, photoUrls.get(5), false);
                    }
                    else {
                        // With four URLs the loop sends only index 1, and the last index, 3, is
                        // sent below with the receiver in place.
                        for (int i = 1; i < photoUrls.size() - 2; i++) {
                            new BackendCalls().addPhoto(FacebookLoginHelperActivity.this, "", "" + i, "1", false, photoUrls.get(i), false);
                        }
                        UtilityClass.registerLocalReceiver(FacebookLoginHelperActivity.this, addPhotoReceiver, "/add_photo");
                        new BackendCalls().addPhoto(FacebookLoginHelperActivity.this, "", "" + (photoUrls.size() - 1), "1", false, photoUrls.get(photoUrls.size() - 1), false);
                    }
                }
                else {
                    UtilityClass.trackUserAction(getApplicationContext(), Constant.NO_PICTURES);
                    fetchFullProfile();
                }
            }
            catch (Exception e)
            {
                UtilityClass.trackUserAction(getApplicationContext(), Constant.ADD_PICTURES_ERROR);
                e.printStackTrace();
                fetchFullProfile();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                UtilityClass.trackUserAction(getApplicationContext(), Constant.ADD_PICTURES_CANCELLED);
                UtilityClass.registerLocalReceiver(FacebookLoginHelperActivity.this, addPhotoReceiver, "/add_photo");
                new BackendCalls().addPhoto(FacebookLoginHelperActivity.this, "", "" + (photoUrls.size() - 1), "1", false, photoUrls.get(photoUrls.size() - 1), false);

            } catch (Exception e) {
                UtilityClass.trackUserAction(getApplicationContext(), Constant.ADD_PICTURES_ERROR);
                e.printStackTrace();
                fetchFullProfile();
            }
        }
    }
}
