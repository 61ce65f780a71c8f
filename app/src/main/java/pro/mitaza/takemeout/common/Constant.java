/*
 * Holds values shared across the whole process as public static fields, with no methods. Most are
 * String keys grouped by a prefix in the value, such as LOG-, STS-, MAN-, DTL-, EDT-, APP-, POPUP_
 * or SPLASH_. There are also six final enum defaults from the enumerations package, one int, and
 * two sentences. Callers read the fields directly. The strings and the int are not final, so a
 * write from any class is seen by every later reader. Keys are told apart only by their exact
 * text, so spelling, spacing and separators all count.
 */
package pro.mitaza.takemeout.common;

import pro.mitaza.takemeout.common.utils.enumerations.CanForceChat;
import pro.mitaza.takemeout.common.utils.enumerations.SeeMyPoints;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.enumerations.VIPStatus;

/**
 * holds some defaults, strings, numeric defaults
 */

public class Constant {
    /**
     * None of these String fields is final, so each is read at run time rather than copied into
     * callers when they compile, and any class can reassign one for the whole process. The text
     * before the first dash or underscore (MAN, STS, LOG, DTL, EDT, APP, API, CHT, LOC, POPUP,
     * SPLASH) groups the keys. Each value must stay distinct from every other, or two names become
     * the same key.
     */
    public static String manPossibleMatch                   = "MAN-POSSIBLEMATCH";
    /**
     * The field name and its value use different words: TRACK_LOCATION_PENDING holds
     * "MAN-WAITINGLOC". Renaming the field leaves the key unchanged, so search the code by field
     * name and search recorded keys by value.
     */
    public static String TRACK_LOCATION_PENDING             = "MAN-WAITINGLOC";
    public static String manGotLoc                          = "MAN-GOTLOC";
    /**
     * Naming styles mix within the STS group: TRACKING_USER_EVENT_…, CHANGE_USER_TYPE_PATH and
     * stsXxx. The prefix in the value, not the field name, decides which group a key belongs to.
     */
    public static String TRACKING_USER_EVENT_OPEN_USER_AGREEMENTS = "STS-USER_AGREEMENTS";
    public static String stsShowChangeTypePopup             = "STS-SHOW_CHANGE_TYPE_POPUP";
    /**
     * "STS-CHANGE_TYPE" is a leading part of "STS-CHANGE_TYPE_SUCCESS" two lines down. A
     * startsWith test on this value would therefore also catch the success key, so compare whole
     * strings.
     */
    public static String CHANGE_USER_TYPE_PATH              = "STS-CHANGE_TYPE";
    public static String stsChangeTypeSuccess               = "STS-CHANGE_TYPE_SUCCESS";
    public static String stsShowMatches                     = "STS-SHOW_MATCHES";
    public static String stsGetStarted                      = "STS-GET_STARTED";
    public static String stsChangePlaces                    = "STS-CHANGE_PLACES";
    public static String stsShowWorkflow                    = "STS-SHOW_WORKFLOW";
    /**
     * The same tail, SENDPROMOCODE, also appears in EVENT_PROMO_CODE_SUBMIT as
     * "MAN-SENDPROMOCODE". Only the prefix keeps the two keys apart, so dropping or changing a
     * prefix would merge them.
     */
    public static String stsSendPromoCode                   = "STS-SENDPROMOCODE";
    public static String stsSelectAccount                   = "STS-SELECTACCOUNT";

    /**
     * Log keys start here, and more of them follow after the splash and EDT/APP blocks. A new LOG-
     * value has to be checked against all of them to stay unique.
     */
    public static String logActivityResult                  = "LOG-ACTIVITYRESULT";
    public static String logCameraInUse                     = "LOG-CAMERAINUSE";
    public static String logChangeAge                       = "LOG-CHANGE_AGE";
    public static String logChangeSex                       = "LOG-CHANGE_SEX";
    /**
     * "LOG-CHECKENOUGH_USER" is a leading part of the failure key on the next line, so a prefix
     * match on it counts both the check and its failure.
     */
    public static String logCheckEnoughUser                 = "LOG-CHECKENOUGH_USER";
    public static String logCheckEnoughUserFailed           = "LOG-CHECKENOUGH_USERFAILED";
    public static String logConfirmAge                      = "LOG-CONFIRMAGE";
    public static String logCreateAccount                   = "LOG-CREATE_ACCOUNT";
    /**
     * EVENT_PICTURE_FILE_CREATED holds "EDT-CREATE_IMAGE_SUCCESS", which has the same tail under
     * the EDT- prefix. The two are separate keys, one per group.
     */
    public static String ADD_PHOTO_SUCCESS                  = "LOG-CREATE_IMAGE_SUCCESS";
    /**
     * Crop keys are spread out. logCropUseNotCropped comes later in this block, and
     * logCropActLaunch through logCropPressDoneCancel come after the APP keys.
     */
    public static String logCropFail                        = "LOG-CROP_FAIL";
    public static String logCropOk                          = "LOG-CROP_OK";
    public static String logCropPicShowing                  = "LOG-CROPPIC_SHOWING";
    public static String logCropNullPic                     = "LOG-CROP_NULLPIC";

    /**
     * This is a plain int among the strings and is not final, so a write from any class changes
     * what every later reader gets.
     */
    public static int numericDefault                        = 122;
    /**
     * These five keys start with LOG_ and an underscore, not LOG- like the keys around them. A
     * match on the text "LOG-" does not cover them.
     */
    public static String logRotateGivenNullPic              = "LOG_ROTATEGIVENULLPIC";
    public static String ERROR_LOADING_BITMAP               = "LOG_ROTATENULLBITMAP";
    public static String BITMAP_FILE_EXISTS                 = "LOG_ROTATE_FILEEXIST";
    public static String BITMAP_FILE_NOT_EXISTS             = "LOG_ROTATE_FILEDONOTEXIST";
    public static String ERROR_ROTATING_BITMAP              = "LOG_ROTATEOUTOFMEMORY";
    /**
     * From here the LOG group is back to the LOG- form with a dash, until ERROR_DECODING_BITMAP
     * near the end of the class.
     */
    public static String ADD_PICTURES_UPLOAD                = "LOG-SENDPIC";
    public static String logShowConfirmAge                  = "LOG-SHOW_CONFIRMAGE";
    public static String logShowMain                        = "LOG-SHOW_MAIN";
    public static String logTakePic                         = "LOG-TAKE_PIC";
    public static String logVerifyEmailWithServer           = "LOG-VERIFYEMAIL_WITHSERVER";
    /**
     * "LOG-VERIFYEMAIL_WITHSERVER" on the line above is a leading part of this value and of the
     * NOTVERIFIED value below. One prefix match on the base key counts all three.
     */
    public static String logVerifyEmailWithServerSuccess    = "LOG-VERIFYEMAIL_WITHSERVER_SUCCESS";
    public static String logVerifyEmailWithServerNotVerified = "LOG-VERIFYEMAIL_WITHSERVER_NOTVERIFIED";
    public static String logWantTakePic                     = "LOG-WANT_TAKE_PIC";
    /**
     * The field is named FACEBOOK_SIGNIN_START, but its value "LOG-WITH_FB_TRY" is built like
     * logWithoutFbTry, "LOG-WITHOUT_FB_TRY". The two values differ only by the "OUT" in the
     * middle.
     */
    public static String FACEBOOK_SIGNIN_START              = "LOG-WITH_FB_TRY";
    public static String logWithoutFbSuccess                = "LOG-WITHOUT_FB_SUCCESS";
    public static String logWithoutFbTry                    = "LOG-WITHOUT_FB_TRY";
    public static String logWhyFb                           = "LOG-WHY_FB";
    public static String logWrongPwd                        = "LOG-WRONGPWD";
    public static String logAskPic1                         = "LOG-ASK_PIC1";
    public static String logAskPic2                         = "LOG-ASK_PIC2";
    public static String logEmailVerif                      = "LOG-EMAIL_VERIF";
    public static String logWritePermissions                = "LOG-WRITE_PERMISSIONS";
    public static String logStoragePermissions              = "LOG-STORAGE_PERMISSIONS";
    public static String logGetStarted                      = "LOG-GETSTARTED";
    public static String logAcCloseWithUri                  = "LOG-ACCLOSE_WITHURI";
    /**
     * "LOG-RETRIEVEPIC_URI" is a leading part of logRetrievePicUriNotFound,
     * "LOG-RETRIEVEPIC_URINOTFOUND". There is no separator between the two parts, so even a test
     * on "LOG-RETRIEVEPIC_URI" plus an underscore would not tell them apart.
     */
    public static String logRetrievePicUri                  = "LOG-RETRIEVEPIC_URI";
    public static String logCropUseNotCropped               = "LOG-CROP_USENOTCROPPED";
    public static String logEmailChangeShow                 = "LOG-EMAILCHANGE_SHOW";
    public static String logEmailChangeTry                  = "LOG-EMAILCHANGE_TRY";
    public static String logEmailChangeFail                 = "LOG-EMAILCHANGE_FAIL";
    public static String logFailRetrieveWithPath   = "LOG-FAILRETRIEVEWITHPATH";
    /**
     * "LOG-FB_ACCTRETRIEVED" is a leading part of GET_PROFILE_ERROR on the next line.
     * GET_PROFILE_REQUEST_ERROR uses the APIREQUEST wording instead.
     */
    public static String GET_PROFILE_SUCCESS    = "LOG-FB_ACCTRETRIEVED";
    public static String GET_PROFILE_ERROR          = "LOG-FB_ACCTRETRIEVED_FAIL";
    public static String GET_PROFILE_REQUEST_ERROR  = "LOG-FB_APIREQUESTFAILED";
    public static String logFbDoneAcctExist         = "LOG-FB_DONE_ACCTEXIST";
    public static String REQUEST_FAILED             = "LOG-FB_FAILCONNEC";
    public static String logFbPicExtracted          = "LOG-FB_PICEXTRACTED";
    /**
     * "LOG-FB_SENDINGUSERPIC" is a leading part of the CANCELLED, FAIL and NOPIC values in the
     * next three lines. A prefix match on the start key counts all four.
     */
    public static String ADD_PICTURES_START         = "LOG-FB_SENDINGUSERPIC";
    public static String ADD_PICTURES_CANCELLED       = "LOG-FB_SENDINGUSERPIC_CANCELLED";
    public static String ADD_PICTURES_ERROR         = "LOG-FB_SENDINGUSERPIC_FAIL";
    public static String NO_PICTURES                = "LOG-FB_SENDINGUSERPIC_NOPIC";
    public static String logFbUserInfoUpdated       = "LOG-FB_USERINFO_UPDATED";
    public static String logFbUserInfoUpdatedFail   = "LOG-FB_USERINFO_UPDATED_FAIL";
    public static String logGallery                 = "LOG-GALLERY";
    public static String logPermResults             = "LOG-PERMRESULTS";
    public static String logPermResultsMsg          = "LOG-PERMRESULTS_MSG";
    public static String logPicCanceled             = "LOG-PIC_CANCELED";
    public static String logPicPermissions          = "LOG-PIC_PERMISSIONS";
    public static String logRequestPwd              = "LOG-REQUEST_PWD";
    public static String logResetPwd                = "LOG-RESET_PWD";
    public static String logRetrievePicData         = "LOG-RETRIEVEPIC_DATA";
    public static String logRetrievePicUriNotFound  = "LOG-RETRIEVEPIC_URINOTFOUND";

    /**
     * Splash keys hold spaces and a " - " separator rather than the PREFIX-NAME form. Only the
     * exact text counts, so reformatting one gives a new key. More splash keys appear further down
     * at splashLogoutUser, splashUserLoggedIn and splashInitSingletonError.
     */
    public static String splashAppnextUserNew       = "SPLASH_1.3 - APPNEXT_USER_NEW";
    public static String splashNewSession           = "SPLASH_1.3 - NEW SESSION";
    /**
     * NO_NETWORK holds a LOG- key even though it sits right after the splash keys. Its group comes
     * from the value, not from where it is placed.
     */
    public static String NO_NETWORK                 = "LOG-NOINTERNET";
    public static String GRAPH_REQUEST_ERROR        = "LOG-FB_GRAPHFAIL";
    public static String logFbAcctCreated           = "LOG-FB_ACCTCREATED";
    /**
     * The names PICTURE_CHECK_ERROR and PICTURE_CHECK_START do not match the value wording. The
     * error value says COMPUTEPHOTOSIZE and the start value says CHECKINGPICSIZE, so the two share
     * no common stem to match on.
     */
    public static String PICTURE_CHECK_ERROR            = "LOG-FB_COMPUTEPHOTOSIZE_FAILED";
    public static String PICTURE_CHECK_START            = "LOG-FB_CHECKINGPICSIZE";
    public static String logFbDoneUserCreated           = "LOG-FBDONE_USERCREATED";

    /**
     * The DTL press/done pairs (force chat, unlock chat) are separate keys, so the press and the
     * completion can be told apart.
     */
    public static String dtlSwipeOpen                       = "DTL-SWIPE_OPEN";
    /**
     * "DTL-GOCHAT" is separate from manOpenChat, "MAN-OPENCHAT", and from chtOpened, "CHT-OPENED".
     * Opening a chat from different places gives three keys that share no prefix.
     */
    public static String EVENT_CHAT_OPENED                  = "DTL-GOCHAT";
    public static String EVENT_UNLOCK_CHAT_DIALOG_OPENED    = "DTL-UNLOCKCHAT_PRESS";
    public static String EVENT_PROFILE_ACTIONS_SHOWN        = "DTL-MORE_INFO";
    public static String EVENT_FORCE_CHAT_DIALOG_OPENED     = "DTL-FORCECHAT_PRESS";
    public static String EVENT_FORCE_CHAT_SENT              = "DTL-FORCECHAT_DONE";

    public static String EVENT_CHAT_UNLOCKED                = "DTL-UNLOCKCHAT_DONE";
    /**
     * This key uses DTL_ with an underscore, where the other detail keys above use DTL-.
     */
    public static String EVENT_EDIT_PROFILE_OPENED  = "DTL_EDTPROFILE";


    public static String edtProfileComplete                 = "EDT-PROFILE_COMPLETE";
    /**
     * This EDT key is separate from logTakePic, "LOG-TAKE_PIC". The same action under another
     * prefix is recorded as a different key.
     */
    public static String EVENT_CAMERA_SELECTED              = "EDT-PROFILE_TAKEPIC";
    public static String EVENT_PICTURE_FILE_CREATED         = "EDT-CREATE_IMAGE_SUCCESS";
    /**
     * "EDT-PERMRESULTS" has the same tail as logPermResults, "LOG-PERMRESULTS". Only the prefix
     * tells the two apart.
     */
    public static String EVENT_PERMISSION_RESULT            = "EDT-PERMRESULTS";
    /**
     * The value is "EDT-PIC_PERMISSIONS". EVENT_CAMERA_PERMISSION_REQUESTED, near the end of the
     * class, holds "EDT-CAMERA_PERMISSIONS". The two field names differ only by the ending "ED"
     * but give different keys, so pick the field by its value.
     */
    public static String EVENT_CAMERA_PERMISSION_REQUEST    = "EDT-PIC_PERMISSIONS";
    public static String EVENT_PICTURE_PICKED               = "EDT-RETRIEVEPIC";
    /**
     * "APP-DELETE_REGISTER" on the next line is a leading part of this value. A startsWith test on
     * the shorter key would also catch this one.
     */
    public static String appDeleteRegisterBefore = "APP-DELETE_REGISTER_BEFORE";
    public static String appDeleteRegister  = "APP-DELETE_REGISTER";
    public static String DELETE_ACCOUNT_EVENT = "APP-DELETE_ACCOUNT";
    /**
     * "APP-LOGOUT_USER" is separate from splashLogoutUser, "SPLASH_1.3 - LOGOUT USER". A logout
     * can be recorded under either key.
     */
    public static String LOGOUT_EVENT       = "APP-LOGOUT_USER";
    public static String appChangeLocation  = "APP-CHANGE_LOCATION";
    /**
     * This API- key sits in the APP block. apiUnmatch is the other API- key and appears among the
     * popup keys.
     */
    public static String apiPromoCodeCorrect                = "API-PROMOCODE_CORRECT";

    /**
     * "LOG-ACOPEN" on the next line is a leading part of this value and of logAcOpenUriFailed. The
     * matching close key, logAcCloseWithUri, is in the earlier LOG block.
     */
    public static String logAcOpenWithUri  = "LOG-ACOPEN_WITHURI";
    public static String logAcOpen                          = "LOG-ACOPEN";
    public static String logFailPhotoRetrieve   = "LOG-FAILPHOTORETRIEVE";
    public static String logAcOpenUriFailed     = "LOG-ACOPEN_URIFAILED";
    public static String logCropActLaunch       = "LOG-CROP_ACT_LAUNCH";
    public static String logCropViewInitialized = "LOG-CROP_VIEW_INITIALIZED";

    /**
     * "LOG-CROP_PRESSDONE" is a leading part of "LOG-CROP_PRESSDONECANCEL" with no separator
     * between them, so only a full-string comparison keeps the done press apart from the
     * done-then-cancel press.
     */
    public static String logCropPressDone   = "LOG-CROP_PRESSDONE";
    public static String logCropPressCancel     = "LOG-CROP_PRESSCANCEL";
    public static String logCropPressDoneCancel = "LOG-CROP_PRESSDONECANCEL";
    public static String logPicNoFace       = "LOG-PIC_NO_FACE";
    public static String FACEBOOK_LOGIN_CANCEL = "LOG-FB_CANCEL";
    /**
     * The value "LOG-FB_FAIL" is a leading part of the FAIL_SECONDTEMPT, FAIL_EMAIL and
     * FAIL_BIRTHDAY values. A prefix test on it matches four keys, so compare whole strings.
     */
    public static String FACEBOOK_LOGIN_RETRY = "LOG-FB_FAIL";
    public static String FACEBOOK_LOGIN_ERROR   = "LOG-FB_FAIL_SECONDTEMPT";
    public static String logStop            = "LOG-STOP";
    public static String logDestroy         = "LOG-DESTROY";
    public static String logFbFailEmail     = "LOG-FB_FAIL_EMAIL";
    public static String logFbFailBirthday  = "LOG-FB_FAIL_BIRTHDAY";
    public static String FACEBOOK_PERMISSIONS_REQUESTED = "LOG-FB_ASKPERM";
    public static String logFbPermSuccess       = "LOG-FB_PERMSUCCESS";
    public static String PICTURE_PARSE_ERROR    = "LOG-FB_PARSEEXCEPTION";
    public static String logFbParseSuccess      = "LOG-FB_PARSESUCCESS";
    public static String GET_PROFILE_START      = "LOG-FB_APIREQUESTPREP";
    /**
     * GRAPH_REQUEST_COMPLETED holds "LOG-FB_APIREQUESTDONE", which matches the APIREQUEST wording
     * of GET_PROFILE_START and logFbApiRequestSucceed. GRAPH_REQUEST_START holds
     * "LOG-FB_GRAPHSTARTING". Field names and values group these request steps differently.
     */
    public static String GRAPH_REQUEST_COMPLETED = "LOG-FB_APIREQUESTDONE";
    public static String logFbApiRequestSucceed = "LOG-FB_APIREQUESTSUCCEED";
    public static String GRAPH_REQUEST_START    = "LOG-FB_GRAPHSTARTING";
    public static String FACEBOOK_LOGIN_SUCCESS     = "LOG-FB_SUCCESS_CHECKINGPERM";





    /**
     * Unlike the strings, these defaults are final, so the reference cannot be reassigned at run
     * time. Changing a default means changing the line here.
     */
    public static final Sex DEFAULT_SEARCH_SEX              = Sex.BOTH;

    /**
     * Each default is a single enum constant, so code can compare it with == against a value of
     * the same enum type.
     */
    public static final UserType DEFAULT_USER_TYPE          = UserType.GOLD;
    public static final SeeMyPoints DEFAULT_SEE_MY_POINTS   = SeeMyPoints.SEE_MY_POINTS_YES;
    public static final CanForceChat DEFAULT_CAN_FORCE_CHAT = CanForceChat.CAN_FORCE_CHAT_YES;
    /**
     * This holds the same value as DEFAULT_SEARCH_SEX but is its own field, so one default can
     * change without moving the other.
     */
    public static final Sex DEFAULT_SEX                     = Sex.BOTH;
    /**
     * This default uses camelCase where the other five use upper case. It is still final, like
     * them.
     */
    public static final VIPStatus defaultVipStatus          = VIPStatus.VIP_NO;

    /**
     * Popup keys use POPUP_ with an underscore. Code that looks for a dash after the group name
     * will not find them.
     */
    public static String popupActivitiesBudget              = "POPUP_ACTIVITIESBUDGET";
    public static String popupAdjustBudget                  = "POPUP_ADJUSTBUDGET";
    public static String popupAskFeedbackForVIP             = "POPUP_ASKFEEDBACKFORVIP";
    public static String popupBecomeTmoVip                  = "POPUP_BECOMETMOVIP";
    /**
     * BUDGET_ICONS_HELP_DIALOG holds "POPUP_BUDGETSICONHELP". The BUDGET_PAGE_ fields later in the
     * class hold POPUP_USERINFO_ values, so a shared "BUDGET" in the field names does not mean a
     * shared value stem.
     */
    public static String BUDGET_ICONS_HELP_DIALOG           = "POPUP_BUDGETSICONHELP";
    public static String CHANGE_CITY_DIALOG                 = "POPUP_CHANGECITY";
    public static String CHANGE_USER_TYPE_DIALOG            = "POPUP_CHANGEUSERTYPE";
    public static String CHAT_NOT_UNLOCKED_DIALOG           = "POPUP_CHATNOTUNLOCKEDYET";
    public static String CONFIRM_DATE_DIALOG                = "POPUP_CONFIRMDATE";
    public static String popupDateOptions                   = "POPUP_DATEOPTIONS";
    public static String DO_NOT_SKIP_PLACES_DIALOG          = "POPUP_DONOTSKIPLACES";
    public static String popupDrinksAward                   = "POPUP_DRINKSAWARD";
    public static String popupEditProfile                   = "POPUP_EDITPROFILE";
    public static String popupFeedbackDelete                = "POPUP_FEEDBACKDELETE";
    public static String popupForceChat                     = "POPUP_FORCECHAT";
    public static String SCREEN_RATE_APP_POPUP              = "POPUP_GIVEAPPSTOREREVIEW";
    /**
     * "POPUP_INVITEFRIEND" is separate from popupSendInvite and from the MAN- invite keys. Showing
     * the invite popup and sending an invite are recorded under different keys.
     */
    public static String SCREEN_INVITE_FRIENDS_POPUP        = "POPUP_INVITEFRIEND";
    public static String popupJoinAppPromoCode              = "POPUP_JOINAPPPROMOCODE";
    public static String popupNeedToBeVip                   = "POPUP_NEEDTOBEVIP";
    public static String popupOutOfCredits                  = "POPUP_OUTOFCREDITS";
    public static String popupOutOfInvites                  = "POPUP_OUTOFINVITES";
    public static String popupOutOfLikes                    = "POPUP_OUTOFLIKES";
    public static String PROMOTIONS_DIALOG                  = "POPUP_PROMOTIONS";
    /**
     * "POPUP_REGISTERINTEREST" is a leading part of EVENT_REGISTER_INTEREST,
     * "POPUP_REGISTERINTEREST_SEND", near the end of the class. A prefix match on this key also
     * counts sends.
     */
    public static String REGISTER_INTEREST_DIALOG           = "POPUP_REGISTERINTEREST";
    public static String REPORT_USER_DIALOG                 = "POPUP_REPORTUSER";
    public static String REVIEW_USER_SCREEN                 = "POPUP_REVIEWUSER";
    /**
     * "API-UNMATCH" is separate from popupUnmatchUser, "POPUP_UNMATCHUSER". Showing the unmatch
     * popup and the unmatch call itself are separate keys.
     */
    public static String apiUnmatch                         = "API-UNMATCH";
    public static String chtOpened                          = "CHT-OPENED";
    public static String chtPreChat                         = "CHT-PRECHAT";
    public static String locRetrieved                       = "LOC-RETRIEVED";
    public static String locGpsProviderNotEnabled        = "LOC-GPSPROVIDER_NOTENABLED";
    public static String locNetworkProviderNotEnabled    = "LOC-NETWORKPROVIDER_NOTENABLED";
    /**
     * When both location providers are off, this combined key exists. It is separate from the
     * GPS-only and network-only keys above, so counting "both off" does not require pairing those
     * two.
     */
    public static String locGpsAndNtwNotEnabled          = "LOC-GPSANDNTW_NOTENABLED";
    /**
     * Activity keys carry the group at the end (_ACTIVITY) instead of as a prefix. The block is
     * also interleaved with POPUP_, LOC-, CHT- and API- keys, so look a key up by its field name
     * rather than by its position.
     */
    public static String SETTINGS_SCREEN                    = "APPSETTINGS_ACTIVITY";
    public static String changeLocationActivity             = "CHANGELOCATION_ACTIVITY";
    public static String changePlacesActivity               = "CHANGEPLACES_ACTIVITY";
    public static String changePlacesLoadedActivity         = "CHANGEPLACES_LOADED_ACTIVITY";
    /**
     * SETTINGS_SCREEN and SCREEN_SETTINGS use the same words in reverse order but hold different
     * keys. SETTINGS_SCREEN holds "APPSETTINGS_ACTIVITY" and this one holds
     * "CHANGEUSERSETTINGS_ACTIVITY". Choose between them by value.
     */
    public static String SCREEN_SETTINGS                    = "CHANGEUSERSETTINGS_ACTIVITY";
    public static String SCREEN_MATCH_LIST                  = "CHATLIST_ACTIVITY";
    /**
     * The value follows the _ACTIVITY form of the keys around it, and it is the only DETAILPROFILE
     * key in the class.
     */
    public static String BACKEND_REFRESH_KEY                = "DETAILPROFILE_ACTIVITY";
    public static String EDIT_PROFILE_SCREEN                = "EDITPROFILE_ACTIVITY";
    public static String leftMenuActivity                   = "LEFTMENU_ACTIVITY";
    /**
     * "LOGIN_ACTIVITY" shares its LOGIN_ start with the five keys after it. A startsWith test on
     * "LOGIN_" matches all six.
     */
    public static String loginActivity                      = "LOGIN_ACTIVITY";
    public static String loginConfirmAgeActivity            = "LOGIN_CONFIRMAGE_ACTIVITY";
    public static String loginCreateAccountActivity         = "LOGIN_CREATEACCOUNT_ACTIVITY";
    public static String loginProfilePicActivity            = "LOGIN_PROFILEPIC_ACTIVITY";
    public static String loginUsernameActivity              = "LOGIN_USERNAME_ACTIVITY";
    public static String loginWhyFacebookActivity           =  "LOGIN_WHYFACEBOOK_ACTIVITY";
    /**
     * The popup keys resume here after the activity keys. Popup names are spread over two blocks,
     * so check both before adding one, to avoid a duplicate value.
     */
    public static String popupPlaceInfo                     = "POPUP_PLACEINFO";
    /**
     * The order words in these three names do not follow the values. FIRST holds
     * "POPUP_USERINFO_RATING", SECOND holds "POPUP_USERINFO_PLACES" and THIRD holds
     * "POPUP_USERINFO_BUDGET".
     */
    public static String BUDGET_PAGE_SECOND                 = "POPUP_USERINFO_PLACES";
    public static String BUDGET_PAGE_FIRST                  = "POPUP_USERINFO_RATING";
    public static String BUDGET_PAGE_THIRD                  = "POPUP_USERINFO_BUDGET";
    public static String splashLogoutUser                   = "SPLASH_1.3 - LOGOUT USER";
    /**
     * "REWARDPROFILECOMPLETE" has no group prefix. REWARD_PROFILE_COMPLETE_EVENT, near the end of
     * the class, adds "_SHOWN" to it, so a prefix match on this value also counts that event.
     */
    public static String REWARD_PROFILE_COMPLETE_SCREEN     = "REWARDPROFILECOMPLETE";
    public static String SEARCH_BY_TMOID_SCREEN             = "POPUP_SEARCHBYTMOID";
    public static String popupSendInvite                    = "POPUP_SENDINVITE";
    public static String popupSetupYourProfile              = "POPUP_SETUPYOURPROFILE";
    public static String popupSubscriptionClose             = "POPUP_SUBSCRIPTIONCLOSE";
    public static String popupSwipeAward                    = "POPUP_SWIPEAWARD";
    public static String popupSwipeHelp                     = "POPUP_SWIPEHELP";
    public static String popupTopUpTmoMoney                 = "POPUP_TOPUPTMOMONEY ";
    public static String popupUpdateYourProfile             = "POPUP_UPDATEYOURPROFILE";
    public static String popupUnlockChat                    = "POPUP_UNLOCKCHAT";
    public static String popupUnmatchUser                   = "POPUP_UNMATCHUSER";
    public static String popupUserMatched                   = "POPUP_USERMATCHED";
    public static String popupWhatsNew                      = "POPUP_WHATSNEW";
    public static String settingsPlacesActivity             = "SETTINGSPLACES_ACTIVITY";
    public static String settingsGetStartedActivity         = "SETTINGSGETSTARTED_ACTIVITY";
    /**
     * "SETTINGS_FILTER" lacks the _ACTIVITY ending of its neighbours, so a test for that ending
     * leaves it out.
     */
    public static String settingsFilter                     = "SETTINGS_FILTER";
    public static String SWIPE_VIEW_SCREEN                  = "SWIPEVIEW_ACTIVITY";
    public static String userChatActivity                   = "USERCHAT_ACTIVITY";
    public static String opaqueTokenOne                     = "YOUR_API_KEY";
    public static String opaqueTokenTwo                     = "YOUR_APP_KEY";
    public static String opaqueTokenThree                   = "YOUR_APP_SECRET";
    public static String splashUserLoggedIn                 = "SPLASH_1.3 - USER WAS LOGGED IN";
    public static String splashInitSingletonError           = "SPLASH_1.3 - INITSINGLETONERROR";

    public static String TRACK_INVITE_FRIENDS               = "MAN-INVITE_FRIENDS";
    /**
     * The field ends in _SHOWN, but the value "MAN-SHOW_INVITE_FRIEND" puts SHOW first and uses
     * the singular FRIEND. Neither stem matches "MAN-INVITE_FRIENDS" above.
     */
    public static String TRACK_INVITE_FRIENDS_SHOWN         = "MAN-SHOW_INVITE_FRIEND";
    public static String TRACK_NOT_ENOUGH_USERS_SHOWN       = "MAN-NOT_ENOUGH_PROFILE";
    public static String TRACK_REGISTER_INTEREST            = "MAN-REGISTER_INTEREST";
    /**
     * This key and the three after it use spaces where the rest of the MAN group uses underscores.
     * Normalising the spacing changes the value.
     */
    public static String TRACK_SWIPE_AWARD                  = "MAN-POPUP REWARDS";
    public static String TRACK_NO_MORE_PROFILES             = "MAN-NO PROFILE";
    public static String EVENT_USER_EDIT_PROFILE_OPENED     = "MAN-EDIT PROFILE";
    public static String manSeeOwnProfile                   = "MAN-SEE OWN PROFILE";
    /**
     * "MAN-SEARCH PREFERENCES" also has a space, so the MAN group holds five spaced keys, not
     * four.
     */
    public static String EVENT_SETTINGS_OPENED              = "MAN-SEARCH PREFERENCES";
    public static String manAskSetupProfile                 = "MAN-ASK_SETUPPROFILE";
    /**
     * "MAN-ASK_SETUPPROFILE" and "MAN-GO_SETUPPROFILE" record the ask and the response as two
     * keys. Both are separate from popupSetupYourProfile, "POPUP_SETUPYOURPROFILE".
     */
    public static String manGoSetupProfile                  = "MAN-GO_SETUPPROFILE";

    public static String EVENT_PROMO_CODE_SUBMIT            = "MAN-SENDPROMOCODE";
    /**
     * This is a separate key from TRACK_INVITE_FRIENDS, "MAN-INVITE_FRIENDS", and differs only by the
     * underscore. Making the two values equal would merge them into one key.
     */
    public static String ACTION_INVITE_FRIENDS              = "MAN-INVITEFRIENDS";
    public static String manTmoId                           = "MAN-TMOID";
    public static String manNoLocation                      = "MAN-NOLOCATION";

    public static String TRACK_PROFILES_REQUESTED           = "MAN-CHECKNEWPROFILES";

    public static String manOpenChat                        = "MAN-OPENCHAT";

    /**
     * "MAN-MATCHLIST_CHAT" and OPEN_PROFILE_ACTION, "MAN-MATCHLIST_PROFILE", share the MATCHLIST_
     * stem. A prefix test on "MAN-MATCHLIST_" covers both actions from the match list.
     */
    public static String manMatchListChat                   = "MAN-MATCHLIST_CHAT";

    public static String manUserMatch                       = "MAN-USERMATCH";
    public static String TRACK_PREVIOUS_PROFILE        = "MAN-PREVPROFILE";
    public static String EVENT_REGION_NOTIFICATION          = "MAN-REGION_NOTIFICATION";
    public static String OPEN_PROFILE_ACTION                = "MAN-MATCHLIST_PROFILE";
    /**
     * The keys from here down each belong to a group declared earlier in the class (DTL-, EDT-,
     * POPUP_, REWARD…, LOG_, CHT-, SETTINGS…). A scan of one group's block alone misses them.
     */
    public static String EVENT_INVITE_DIALOG_OPENED         = "DTL-INVITE_PRESS";
    public static String EVENT_CAMERA_PERMISSION_REQUESTED  = "EDT-CAMERA_PERMISSIONS";
    public static String EVENT_REGISTER_INTEREST            = "POPUP_REGISTERINTEREST_SEND";
    public static String REWARD_PROFILE_COMPLETE_EVENT      = "REWARDPROFILECOMPLETE_SHOWN";
    /**
     * This is a sixth key with LOG_ and an underscore, next to the five in the earlier group.
     */
    public static String ERROR_DECODING_BITMAP              = "LOG_ROTATEDECODEFAIL";
    public static String chtHistoryLoaded                   = "CHT-HISTORYLOADED";
    public static String settingsSavePlacesActivity         = "SETTINGSSAVEPLACES_ACTIVITY";

    /**
     * Messages shown to the user by UserProfileManager.
     */
    public static String NSSTRING_LOCATION_FALLBACK         = "Your location could not be found, so your last known location is used.";
    /**
     * These two are full sentences rather than prefixed keys, so they belong to no group above.
     */
    public static String NSSTRING_UNRECOGNIZED_EXCEPTION    = "Something went wrong while starting the app. Please restart it.";
}
