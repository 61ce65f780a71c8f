/*
 * Lets the user edit the about, job and username texts and manage six photo slots. The slots show
 * either the public profile set or the private gallery set; each set is a TreeMap keyed by slot
 * index, and currentPhotos points at the one on screen. A slot counts as selected when its view
 * tag equals selectedBackground, and the swap, upload and delete paths all read the selection back
 * from those tags. Backend changes register a local broadcast receiver for their action path
 * before the BackendCalls request goes out; the receiver then updates the maps, redraws the slots
 * and writes the merged list back through savePhotoList. New photos go from the picker dialog to
 * the camera (request 6) or the gallery (request 5), then through a storage permission check,
 * FixRotationTask and PhotoCropActivity, and a later result with code 1 hands the bitmap to
 * uploadPhoto.
 */
package pro.mitaza.takemeout.ui.user.editProfileMenu;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.commonsware.cwac.cam2.CameraActivity;
import com.commonsware.cwac.cam2.Facing;
import com.edmodo.rangebar.ThumbIncreaseBudgetObservable;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.lang.StringEscapeUtils;

import pl.droidsonroids.gif.GifDrawable;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.UserPhoto;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.MyLifecycleHandler;
import pro.mitaza.takemeout.common.utils.helper.PathFinder;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.popups.RetrievePictureDialog;
import pro.mitaza.takemeout.ui.popups.RewardProfileCompleteDialog;
import pro.mitaza.takemeout.ui.user.chat.activity.OnGloabalLayoutListenerCustom;
import pro.mitaza.takemeout.ui.user.detailedProfileView.DetailedProfileActivity;
import pro.mitaza.takemeout.ui.user.editProfileMenu.retrieve_picture.FacebookAlbumsActivity;
import pro.mitaza.takemeout.ui.user.editProfileMenu.retrieve_picture.OnRetrievePictureDialogListener;
import pro.mitaza.takemeout.ui.user.editProfileMenu.retrieve_picture.PhotoCropActivity;

/**
 * A single instance serves as text watcher, click, long-click and touch listener and picker-dialog
 * listener for all of its views. The callbacks tell the views apart by identity or by resource id,
 * so a new view has to be added both to setupListeners and to the matching switch or comparison.
 */
public class UserEditProfileActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, OnRetrievePictureDialogListener {

    /**
     * Used for the READ_EXTERNAL_STORAGE request in onActivityResult. onRequestPermissionsResult
     * treats every code other than 2500 and 2501 alike, so a grant for this code leads to
     * processing pendingIntent.
     */
    protected final int requestCodeStorage = 16845;

    private LinearLayout mainLayout;
    private LinearLayout keyboardLayout;

    private ScrollView scrollView;

    private ImageView photoSlot0;
    private ImageView photoSlot1;
    private ImageView photoSlot2;
    private ImageView photoSlot3;
    private ImageView photoSlot4;
    private ImageView photoSlot5;

    private TextView slotNumber0;
    private TextView slotNumber1;
    private TextView slotNumber2;
    private TextView slotNumber3;
    private TextView slotNumber4;
    private TextView slotNumber5;

    private ImageView slotOverlay0;
    private ImageView slotOverlay1;
    private ImageView slotOverlay2;
    private ImageView slotOverlay3;
    private ImageView slotOverlay4;
    private ImageView slotOverlay5;

    private ImageView slotIcon0;
    private ImageView slotIcon1;
    private ImageView slotIcon2;
    private ImageView slotIcon3;
    private ImageView slotIcon4;

    private ImageView slotFrame0;
    private ImageView slotFrame1;
    private ImageView slotFrame2;
    private ImageView slotFrame3;
    private ImageView slotFrame4;
    private ImageView slotFrame5;

    private FrameLayout slotWrapper0;
    private FrameLayout slotWrapper1;
    private FrameLayout slotWrapper2;
    private FrameLayout slotWrapper3;
    private FrameLayout slotWrapper4;
    private FrameLayout slotWrapper5;

    private LinearLayout slotRow0;
    private LinearLayout slotRow1;
    private LinearLayout slotRow2;
    private LinearLayout slotRow3;
    private LinearLayout slotRow4;
    private LinearLayout slotRow5;

    private FrameLayout headerPanel;
    private FrameLayout topPanel;
    private FrameLayout midLeftPanel;
    private FrameLayout midCenterPanel;
    private FrameLayout bottomLeftPanel;
    private FrameLayout bottomPanel;

    private ImageButton leftArrowButton;
    private ImageButton rightArrowButton;

    private TextView modeLabel;
    private LinearLayout modeLayout;
    private FrameLayout footerLayout;

    private TextView backLabel;
    private TextView headerLabel;
    private TextView statusLabel;
    private TextView hintLabel;

    private TextView jobLabel;
    private TextView usernameLabel;
    private TextView tierLabel;

    private EditText jobInput;
    private EditText usernameInput;
    private EditText aboutInput;

    private SoftKeyboard softKeyboard;

    /**
     * Built in setupLayoutSizes in slot order, so position i in each list is slot i and matches
     * key i in the photo maps. slotIcons has only five entries, and its index does not line up
     * with photoSlots past its end.
     */
    private List<ImageView> photoSlots;
    private List<ImageView> slotIcons;
    private List<ImageView> slotOverlays;
    private List<TextView> slotNumbers;
    private List<ImageView> slotFrames;

    /**
     * currentPhotos always refers to profilePhotos or galleryPhotos itself, and the mode is told
     * by reference comparison (currentPhotos == galleryPhotos). Because of this, clearing
     * currentPhotos also clears the map it refers to. Keys are slot indices parsed from
     * UserPhoto.getIndex.
     */
    private TreeMap<Integer, UserPhoto> currentPhotos;
    private TreeMap<Integer, UserPhoto> profilePhotos;
    private TreeMap<Integer, UserPhoto> galleryPhotos;

    /**
     * These two drawables are compared by reference in toggleSlot and selectPhotoSlot to tell an
     * empty slot from one that shows a photo. A slot therefore counts as empty only while it holds
     * these exact objects.
     */
    private Drawable mainPlaceholder;
    private Drawable placeholder;

    /**
     * Slot sizes in pixels, derived from the screen width in setupLayoutSizes. The GIF overlay
     * width is scaled from these values.
     */
    private int slotWidth;
    private int mainSlotWidth;

    /**
     * Set by swapPhotos before the swap request and read by onPhotoSwapped when the response
     * arrives, so they must survive untouched in between. The value 0 means unset, and swapFrom is
     * -1 when the main slot takes part.
     */
    private int swapFrom;
    private int swapTo;

    /**
     * Number of text-field requests still waiting for a reply. saveProfileChanges counts them up
     * and finishPendingRequest counts them down, and the last reply clears the edit state.
     */
    private int pendingRequests;

    /**
     * Carried from uploadPhoto to onPhotoAdded. pendingPhotoSlot is -1 for the main slot, and
     * pendingPhotoId is above zero only when an existing non-main photo is being replaced.
     */
    private int pendingPhotoSlot;
    private int pendingPhotoId;

    /**
     * The bitmap sent by uploadPhoto. When the server replies with its URL, it is stored in the
     * local picture cache under that URL, so the redraw finds it without downloading it.
     */
    private Bitmap pendingBitmap;

    /**
     * Comes from the "launchfromleftmenu" extra. When true, back simply finishes; otherwise back
     * opens DetailedProfileActivity first.
     */
    private boolean launchedFromMenu = false;
    /**
     * statusMode is true while one or two slots are selected. statusKind holds that count (0, 1 or
     * 2) and picks what a tap on the status label does in onClick.
     */
    private boolean statusMode;
    private int statusKind = 0;
    /**
     * Set by any change to the three text fields and cleared only when the last pending text
     * request completes. onBackPressed and setStatusMode read it.
     */
    private boolean textEdited;
    /**
     * Set when the picker dialog opens. It tells the cancel and unrecognised-result paths to clear
     * the slot selection that opened the picker.
     */
    private boolean awaitingPhoto = false;

    private RewardProfileCompleteDialog rewardDialog;
    protected Intent pendingIntent;

    protected final double marginRatio = 0.05; //fraction of clientWidth for margin
    protected final double gutterRatio = 0.04; //fraction of clientWidth for the gutter
    protected final int photoColumns = 4;
    protected final int photoRows = 4;

    /**
     * Opacity used for selected slots and for the disabled main slot in gallery view.
     */
    protected final double dimmedAlpha = 0.6;
    protected final double labelScale = 1.5;
    /**
     * Fraction of the slot width given to the loading GIF overlay. For example, a 315 px slot gets
     * a 252 px overlay.
     */
    protected final double gifScale = 0.8;

    protected final int tallTextSize = 120;
    protected final int textMaxSize = 100;
    protected final int textBoxSize = 100;
    protected final int smallTextSize = 60;
    protected final int titleTextSize = 70;
    protected final int photoSpacing = 5;
    protected final double paddingRatio = 0.06;

    protected final int fontPrimary = R.string.font_roboto_condensed;
    protected final int fontSecondary = R.string.font_roboto_condensed;
    protected final int fontTertiary = R.string.font_roboto_condensed;
    protected final int fontBold = R.string.font_roboto_black;
    protected final int fontBoldAlt = R.string.font_roboto_black;

    /**
     * Matches the -1 that getSelectedIndex returns when the main slot is selected. swapPhotos and
     * onPhotoSwapped compare against it.
     */
    private final int noIndex = -1;
    private final int firstIndex = 0;
    private final int maxSelectedSlots = 2;
    /**
     * Drawable resource ids for the normal and the selected slot frame. They are also stored as
     * each slot's tag, which is how selection is recorded, so the two ids have to differ.
     */
    int slotBackground;
    int selectedBackground;

    /**
     * Picasso keeps targets only weakly, so this list holds each pending CustomGIFTarget until it
     * loads or fails. CustomGIFTarget.release then removes it from the list.
     */
    private List<CustomGIFTarget> gifTargets = new ArrayList<>();

    /**
     * Record which text field the user last touched. The global layout listener hands focus back
     * to that field after the keyboard scrolls the view.
     */
    private boolean jobFocused;
    private boolean usernameFocused;
    private boolean aboutFocused;
    private RetrievePictureDialog retrieveDialog;
    /**
     * Created in initFacebook each time the picker opens. onActivityResult forwards every result
     * to callbackManager so the login callback can run.
     */
    LoginManager loginManager;
    CallbackManager callbackManager;
    /**
     * File Uri for the camera output, set when the picker opens. launchGalleryPicker and
     * processPickedImage set it to null, and null is how processPickedImage knows to use the
     * gallery result's Uri instead.
     */
    private Uri cameraUri;
    /**
     * The view that last got the click fade. Its animation is cleared on the next click and in
     * unregisterReceivers.
     */
    private View lastClickedView;
    /**
     * Worked out before a text save or a photo upload. showRewardIfEarned uses it up, so only one
     * reply per batch can grant the reward.
     */
    boolean needsReward;

    /**
     * True while FacebookAlbumsActivity is expected to return. It keeps that result from clearing
     * the slot selection, and onActivityResult clears it after any result.
     */
    boolean resultPending = false;

    /**
     * Starts true. onBackPressed sets it to false after warning once, so a second back press
     * leaves even with unsaved text; onTextChanged sets it back to true.
     */
    boolean hasUnsavedChanges = true;
    //
    // Broadcast Receivers
    //

    private BroadcastReceiver mainPhotoReceiver = new BroadcastReceiver() {

        // Reply to a main-picture update. The receiver tries to unregister itself first, and an
        // IllegalArgumentException from a receiver that isn't registered is only logged.
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                LocalBroadcastManager.getInstance(UserEditProfileActivity.this.getParent()).unregisterReceiver(this);

            } catch (IllegalArgumentException e) {

                e.printStackTrace();
            }

            // The new main picture URL. The reward extra defaults to 0 when absent, and
            // showRewardIfEarned treats 0 as no reward.
            String pictureUrl = intent.getStringExtra("mainprofilepicupdated");
            int reward = intent.getIntExtra("profilesetupreward", 0);

            onPhotoUpdated(pictureUrl, reward);

            // Records the refresh time in the shared profile manager after the photo set changes.
            // addPhotoReceiver does the same.
            UserProfileManager.getInstance().saveLastRefresh();
        }
    };

    private BroadcastReceiver deletePhotoReceiver = new BroadcastReceiver() {

        // Reply to a photo delete. The photo to drop is taken from the current slot selection in
        // onPhotoDeleted, not from the intent.
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                LocalBroadcastManager.getInstance(UserEditProfileActivity.this.getParent()).unregisterReceiver(this);

            } catch (IllegalArgumentException e) {

                e.printStackTrace();
            }

            onPhotoDeleted();
        }
    };

    private BroadcastReceiver swapPhotoReceiver = new BroadcastReceiver() {

        // Reply to a swap. The slot pair comes from swapFrom and swapTo, which swapPhotos set; the
        // intent only carries the main picture's new number.
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                LocalBroadcastManager.getInstance(UserEditProfileActivity.this.getParent()).unregisterReceiver(this);

            } catch (IllegalArgumentException e) {

                e.printStackTrace();
            }

            // The person number the server gives the photo that ends up in the main slot.
            // onPhotoSwapped assigns it only when swapFrom is the main slot.
            String mainPictureNumber = intent.getStringExtra("pnomainpicture");
            onPhotoSwapped(mainPictureNumber);
        }
    };

    private BroadcastReceiver aboutReceiver = new BroadcastReceiver() {

        // Reply to the about-text save. It counts as one of the pending text requests.
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                LocalBroadcastManager.getInstance(UserEditProfileActivity.this.getParent()).unregisterReceiver(this);

            } catch (IllegalArgumentException e) {

                e.printStackTrace();
            }

            // The reward defaults to 0 when the extra is missing, which means no reward.
            int reward = intent.getIntExtra("profilesetupreward", 0);
            onAboutSaved(reward);
        }
    };

    private BroadcastReceiver jobReceiver = new BroadcastReceiver() {

        // Reply to the job-title save. It counts down the pending text requests and may grant the
        // reward.
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                LocalBroadcastManager.getInstance(UserEditProfileActivity.this.getParent()).unregisterReceiver(this);

            } catch (IllegalArgumentException e) {

                e.printStackTrace();
            }

            int reward = intent.getIntExtra("profilesetupreward", 0);
            onJobSaved(reward);
        }
    };

    private BroadcastReceiver usernameReceiver = new BroadcastReceiver() {

        // Reply to the username save. Unlike the about and job replies, it reads no reward.
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                LocalBroadcastManager.getInstance(UserEditProfileActivity.this.getParent()).unregisterReceiver(this);

            } catch (IllegalArgumentException e) {

                e.printStackTrace();
            }

            onUsernameSaved();
        }
    };

    private BroadcastReceiver addPhotoReceiver = new BroadcastReceiver() {

        // Reply to a photo upload outside the main slot. The slot and any replaced photo come from
        // pendingPhotoSlot and pendingPhotoId, which uploadPhoto set.
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                LocalBroadcastManager.getInstance(UserEditProfileActivity.this.getParent()).unregisterReceiver(this);

            } catch (IllegalArgumentException e) {

                e.printStackTrace();
            }

            // The server's person number and URL for the new photo. onPhotoAdded stores both in a
            // new UserPhoto.
            String personNumber = intent.getStringExtra("pnopicture");
            String pictureUrl = intent.getStringExtra("urlpicture");
            int reward = intent.getIntExtra("profilesetupreward", 0);
            onPhotoAdded(personNumber, pictureUrl, reward);

            UserProfileManager.getInstance().saveLastRefresh();
        }
    };

    /**
     * The order matters. initLayout fills the text fields before setupListeners attaches the text
     * watchers, so prefilling does not count as an edit. loadPhotos needs the slot lists and
     * placeholders that initLayout builds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_edit_profile);

        // Points the shared profile manager at the application context and flags that editing is
        // in progress.
        UserProfileManager.getInstance().initContext(getApplicationContext());
        UserProfileManager.getInstance().isEditing = true;

        MyLifecycleHandler.inForeground = false;

        // The default false sends back presses to DetailedProfileActivity.
        launchedFromMenu = getIntent().getBooleanExtra("launchfromleftmenu", false);

        // initLayout must come first, because setupListeners reads the views that findViews
        // assigns and calls setOnClickListener on them.
        initLayout();
        setupListeners();

        loadPhotos();
    }

    /**
     * Runs findViews before any sizing, since every later step uses those fields. setupLayoutSizes
     * creates the slot lists and the selected and unselected backgrounds, which setupToggleText
     * (through setStatusMode) and later calls rely on. setupFooter runs last and hides the status
     * label.
     */
    private void initLayout() {

        scrollView = (ScrollView) findViewById(R.id.editProfileScrollView);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        /* Disable the overscroll effect */
        scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);

        // Every view field is null until this runs.
        findViews();

        setupProfileTexts();
        // Builds photoSlots and the related lists and returns the small-slot width.
        int width = setupLayoutSizes();
        setupToggleText(width);
        setupFooter();
    }

    /**
     * Attaches this activity as the listener for slots, icons, labels and both layouts, adds the
     * text watchers, and sets up keyboard handling. The about field gets its own touch listener
     * instead of this one, so the parent scroll view does not take its drags.
     */
    private void setupListeners() {

        photoSlot0.setOnClickListener(this);
        photoSlot1.setOnClickListener(this);
        photoSlot2.setOnClickListener(this);
        photoSlot3.setOnClickListener(this);
        photoSlot4.setOnClickListener(this);
        photoSlot5.setOnClickListener(this);

        slotIcon0.setOnClickListener(this);
        slotIcon1.setOnClickListener(this);
        slotIcon2.setOnClickListener(this);
        slotIcon3.setOnClickListener(this);
        slotIcon4.setOnClickListener(this);

        backLabel.setOnClickListener(this);

        modeLabel.setOnClickListener(this);
        leftArrowButton.setOnClickListener(this);
        rightArrowButton.setOnClickListener(this);
        backLabel.setOnClickListener(this);
        headerLabel.setOnClickListener(this);
        statusLabel.setOnClickListener(this);

        // From here on, any text change, including a later setText, marks the profile as edited.
        jobInput.addTextChangedListener(this);
        usernameInput.addTextChangedListener(this);
        aboutInput.addTextChangedListener(this);

        // Only the job and username fields use this activity's onTouch. The about field's listener
        // below sets the focus flags itself.
        jobInput.setOnTouchListener(this);
        usernameInput.setOnTouchListener(this);

        mainLayout.setOnClickListener(this);
        keyboardLayout.setOnClickListener(this);
        mainLayout.setBackgroundColor(Color.WHITE);

        /* Allow individual scrolling for EditText */
        aboutInput.setOnTouchListener(new View.OnTouchListener() {

            // Sets the focus flags to the about field. While a finger is down on that field, it
            // stops every parent from intercepting, so vertical drags scroll the field's text
            // instead of the page.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (v.getId() == R.id.aboutEditText) {

                    jobFocused = false;
                    usernameFocused = false;
                    aboutFocused = true;

                    // requestDisallowInterceptTouchEvent is passed on up the parent chain, so it
                    // reaches the ScrollView even though getParent is only the direct parent.
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {

                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }

                // Returning false lets the EditText handle the touch as usual, so the caret and
                // selection still work.
                return false;
            }
        });

        /* Setup software keyboard interaction */

        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        // Wraps the keyboard layout to watch the soft keyboard. The open and close callbacks below
        // do nothing, and observeKeyboardLayout does the real work.
        softKeyboard = new SoftKeyboard((LinearLayout) findViewById(R.id.keyboardRelativeLayout), imm);

        observeKeyboardLayout();

        softKeyboard.setKeyboardListener(new SoftKeyboard.SoftKeyboardChanged() {

            @Override
            public void onSoftKeyboardOpened() {
            }

            @Override
            public void onSoftKeyboardClosed() {
            }
        });
    }

    /**
     * On every global layout pass, compares the visible window frame with the root view height to
     * guess whether the keyboard is up. If it is, scrolls the page to the bottom. Then it gives
     * focus back to whichever field the focus flags name, because the scroll can move focus
     * elsewhere.
     */
    public void observeKeyboardLayout() {

        // The first child of the content frame is the root of the inflated activity layout.
        final View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGloabalLayoutListenerCustom() {

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();

                contentView.getWindowVisibleDisplayFrame(r);

                // For example, with a 1920 px root and a visible frame from 0 to 1100,
                // keypadHeight is 820. That is above 300, so the page scrolls; a 144 px navigation
                // bar alone stays below the threshold.
                int screenHeight = contentView.getRootView().getHeight();

                //r.bottom is the position above soft keypad or device button
                int keypadHeight = screenHeight - (r.bottom - r.top);

                // 300 px is the cut-off between system bars and an open keyboard. The scroll keeps
                // the edited fields, which sit at the bottom of the page, in view.
                if (keypadHeight > 300) {

                    if (scrollView != null) {

                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }

                // Each check is null-guarded because unregisterReceivers sets these fields to null
                // while the listener can still fire.
                if (usernameFocused) {

                    if (usernameInput != null) {

                        usernameInput.requestFocus();
                    }
                }

                if (jobFocused) {

                    if (jobInput != null) {

                        jobInput.requestFocus();
                    }
                }

                if (aboutFocused) {

                    if (aboutInput != null) {

                        aboutInput.requestFocus();
                    }
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Any change in any of the three fields shows the status label and marks unsaved text. The
     * "ready to save" prompt is written only when no slot selection is active, so one- or two-slot
     * prompts stay in place.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        statusLabel.setVisibility(View.VISIBLE);

        textEdited = true;
        hasUnsavedChanges = true;

        // In slot mode the label keeps its photo prompt, and the text change is still recorded for
        // later.
        if (!statusMode) {

            statusLabel.setText(getString(R.string.message_edit_ready_to_save));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Starts picking a photo for the pressed slot, but only when no slot is currently selected.
     * The count uses the same tag test as getSelectedIndex. Returning true consumes the long
     * press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View view) {

        int selected = 0;

        for (ImageView slot : photoSlots) {

            if ((int) slot.getTag() == selectedBackground) {

                selected++;
            }
        }

        // With one or more slots already selected, the long press does nothing, which keeps
        // selections made by taps from being mixed up.
        if (selected == 0) {

            view.setBackgroundResource(selectedBackground);
            view.setTag(selectedBackground);

            setSlotAlpha((ImageView) view, (float) dimmedAlpha);

            showPhotoPicker(true);
        }

        return true;
    }

    /**
     * Catches touch-downs before any child sees them. When UtilityClass.hitTestAndClick reports a
     * hit on the back label, within half its width of the finger, dispatch stops here. backLabel
     * is looked up again if unregisterReceivers has already set it to null.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            float fingerX = ev.getX();
            float fingerY = ev.getY();

            // Set to null in unregisterReceivers, so a late touch would otherwise fail on the null
            // field.
            if (backLabel == null) {

                backLabel = (TextView) findViewById(R.id.EditProfileCancelDescription);
            }

            /* Swallow touch-downs that land on the back label */
            if (UtilityClass.hitTestAndClick(backLabel, backLabel.getWidth()/2, fingerX, fingerY)) {

                // Returning false without calling super means no child view receives this gesture.
                return false;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * The central click handler. It first handles the fade animation, keyboard dismissal and focus
     * flags, then dispatches on the view id. Image taps toggle a slot for swapping, frame taps
     * select a single slot for delete or replace, and the status label acts as the save or swap
     * button.
     */
    @Override
    public void onClick(View view) {

        // Stops the previous view's fade so only one click animation runs at a time.
        if (lastClickedView != null) {

            lastClickedView.clearAnimation();
        }

        /* Apply click animation to all except the layouts and the back label */
        if ((view != mainLayout) && (view != keyboardLayout) && (view != backLabel)) {

            // The layouts and the back label are left out so that taps on the background or on
            // cancel do not flash.
            view.startAnimation(UtilityClass.createFadeInAnimation());
            lastClickedView = view;
        }

        /* Dismiss keyboard unless confirming edits */
        if ((view != statusLabel) && !statusMode && (view != backLabel)) {

            // The keyboard stays up when the status label is tapped, while a slot prompt is
            // showing, or when the back label is tapped. Confirming or cancelling therefore does
            // not close the field being edited.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        /* Reset input field focus logic flags for keyboard focus */
        usernameFocused = false;
        // The flags are cleared before the switch, and only a click on a text field sets one
        // again. Other clicks therefore stop the layout listener from taking focus back.
        jobFocused = false;
        aboutFocused = false;

        switch (view.getId()) {

            case R.id.EditProfileCancelDescription:    // Cancel
            case R.id.EditProfileTextView:

                // The keyboard is hidden here only when nothing unsaved would trigger the discard
                // warning in onBackPressed.
                if (!hasUnsavedChanges || !textEdited) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Either shows the discard warning or leaves, depending on hasUnsavedChanges and
                // textEdited.
                onBackPressed();
                break;

            case R.id.editProfilePictureTextView:          // Save / Swap changes

                // One selected slot means the label shows the add-photo prompt, and tapping it
                // only explains that a single slot isn't saved this way. Two selected slots start
                // a swap. Otherwise the text fields are saved.
                if (statusMode && statusKind == 1) {

                    UtilityClass.showMessageAndGetDuration(this, getString(R.string.message_edit_profile_save_single_slot));

                } else if (statusMode && statusKind == 2) {

                    swapPhotos();

                } else {

                    saveProfileChanges();
                }
                break;

            // Tapping a slot image adds it to or removes it from a selection of at most two, which
            // is used for swapping. An empty slot opens the picker instead.
            case R.id.mainProfileImageView:

                toggleSlot(photoSlot0);
                break;

            case R.id.secondPhotoImageView:

                toggleSlot(photoSlot1);
                break;

            case R.id.thirdPhotoImageView:

                toggleSlot(photoSlot2);
                break;

            case R.id.fourthPhotoImageView:

                toggleSlot(photoSlot3);
                break;

            case R.id.fifthPhotoImageView:

                toggleSlot(photoSlot4);
                break;

            case R.id.sixthPhotoImageView:

                toggleSlot(photoSlot5);
                break;

            // Tapping a slot frame selects only that slot. It then deletes the photo there, or
            // opens the picker for an empty or main slot.
            case R.id.slotFrame0:

                selectPhotoSlot(photoSlot0);
                break;

            case R.id.slotFrame1:

                selectPhotoSlot(photoSlot1);
                break;

            case R.id.slotFrame2:

                selectPhotoSlot(photoSlot2);
                break;

            case R.id.slotFrame3:

                selectPhotoSlot(photoSlot3);
                break;

            case R.id.slotFrame4:

                selectPhotoSlot(photoSlot4);
                break;

            case R.id.slotFrame5:

                selectPhotoSlot(photoSlot5);
                break;

            // The mode label and both arrows switch between the profile and gallery photo sets.
            case R.id.photoTypeTextView:
            case R.id.leftArrowImageView:
            case R.id.rightArrowImageView:

                toggleMode();
                break;

            // These cases run only when the click reaches the field's own id. They set the one
            // flag that the layout listener uses to give focus back.
            case R.id.usernameEditText:

                usernameFocused = true;
                break;

            case R.id.jobEditText:

                jobFocused = true;
                break;

            case R.id.aboutEditText:

                aboutFocused = true;
                break;

            default:
                break;
        }
    }

    /**
     * Clears any selection and selects only this slot, dimmed. A slot that holds a photo and isn't
     * the main slot has its photo deleted at once through applyPhotoChange(0). An empty slot, or
     * the main slot, opens the picker so the chosen picture can fill or replace it.
     */
    public void selectPhotoSlot(ImageView slot) {

        resetSlots();

        slot.setBackgroundResource(selectedBackground);
        slot.setTag(selectedBackground);

        setSlotAlpha(slot, (float)dimmedAlpha);

        // The main slot is never deleted from here. Tapping its frame always means replacing the
        // main picture.
        if ((slot.getDrawable() != placeholder) && (slot.getDrawable() != mainPlaceholder) && (slot != photoSlot0)) {

            deleteSelectedPhoto();

        } else {

            showPhotoPicker(true);
        }
    }

    /**
     * Registered only on the job and username fields. It sets exactly one focus flag for the
     * layout listener.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        aboutFocused = false;
        jobFocused = false;
        usernameFocused = false;

        if (view == jobInput) {

            jobFocused = true;

        } else if (view == usernameInput) {

            usernameFocused = true;
        }

        // Returning false leaves the touch to the EditText, so it still focuses and places the
        // caret.
        return false;
    }

    /**
     * Opens the picture-source dialog unless one is already showing, so repeated taps don't stack
     * dialogs. Each new dialog also gets a fresh Facebook login setup and an empty camera target
     * file. The awaitingPhoto value is stored even when no new dialog opens.
     */
    private void showPhotoPicker(boolean awaitingPhoto) {

        this.awaitingPhoto = awaitingPhoto;

        // A dialog counts as showing only while its underlying Dialog exists and is visible.
        // Otherwise a new one replaces it.
        if(retrieveDialog == null || (retrieveDialog.getDialog() == null || !retrieveDialog.getDialog().isShowing())) {

            retrieveDialog = new RetrievePictureDialog();

            initFacebook();

            // The camera always writes to this fixed file in the external storage root. Any old
            // copy is deleted and an empty file created, so a stale picture can't be picked up
            // later.
            final File file = new File(Environment.getExternalStorageDirectory(), "profilepicture.jpg");

            if (file.exists()) {

                file.delete();
            }

            try {

                // The tracking event is sent only when the file was created. On an IOException,
                // cameraUri below still points at the path.
                file.createNewFile();
                UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_PICTURE_FILE_CREATED);
            }

            catch (IOException e) {

            }

            // processPickedImage reads this Uri for camera results. launchGalleryPicker sets it to
            // null again when the gallery is chosen instead.
            cameraUri = Uri.fromFile(file);
            retrieveDialog.setLoginManager(loginManager);
            retrieveDialog.show(getSupportFragmentManager(), UserEditProfileActivity.class.getSimpleName());
        }
    }

    /**
     * Initialises the Facebook SDK and registers a login callback on a new CallbackManager.
     * onActivityResult forwards results to that manager, which is how the callback gets called. A
     * successful login opens the album browser; cancel and error both show the no-albums message.
     */
    public void initFacebook() {

        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();

        // The callback is registered on the shared LoginManager instance, and the dialog receives
        // this manager through setLoginManager.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                UserEditProfileActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

                // Request code 0 is not one of the codes onActivityResult handles, so the album
                // browser's result falls into its last branch.
                UserEditProfileActivity.this.startActivityForResult(new Intent(getApplicationContext(),
                        FacebookAlbumsActivity.class), 0);

                // Tells onActivityResult that the next result belongs to the album browser, so the
                // slot selection is kept while it runs.
                resultPending = true;
            }


            // Cancel and error leave resultPending false, so a later unrecognised result can still
            // clear the selection.
            @Override
            public void onCancel() {

                UtilityClass.showMessageAndGetDuration(UserEditProfileActivity.this, UserEditProfileActivity.this.getResources().getString(R.string.message_no_facebook_albums_found));

                resultPending = false;
            }

            @Override
            public void onError(FacebookException exception) {

                UtilityClass.showMessageAndGetDuration(UserEditProfileActivity.this, UserEditProfileActivity.this.getResources().getString(R.string.message_no_facebook_albums_found));

                resultPending = false;
            }
        });
    }

    /**
     * Clears the selection only when the picker was opened to fill a slot. The dialog reports a
     * cancel through this method.
     */
    @Override
    public void onRetrievePictureCancelled()
    {
        if(awaitingPhoto)
        {
            resetSlots();
        }
    }

    /**
     * Works out reward eligibility, checks length limits, then sends one request for each text
     * field whose value differs from the stored profile. Each request's receiver is registered
     * before the request goes out. pendingRequests counts the requests so that
     * finishPendingRequest knows when the last reply has arrived.
     */
    private void saveProfileChanges() {

        // Eligible only while the profile is not yet set up and the visible fields complete it.
        // That means at least four public photos, a non-empty job and non-empty about text. For
        // example, 3 profile photos means no reward, whatever the texts are.
        needsReward = true;

        /* If we are eligible for reward compute if reward was earned */

        if (!UserProfileManager.getInstance().isProfileSetUp()) {

            /* Didn't add 4 photos if less than 4 photos */
            if (profilePhotos.size() < 4) {

                needsReward = false;

            } else if (jobInput.getText().length() == 0) {

                /* Didnt add a job title */
                needsReward = false;

            } else if (aboutInput.getText().length() == 0) {

                /* Didn't add about text */
                needsReward = false;
            }
        }

        else {

            /* Not eligible for reward */
            needsReward = false;
        }

        // Reset before counting, so replies from an earlier save that are still pending are no
        // longer counted.
        pendingRequests = 0;

        // Job and username are limited to 40 characters, and the job check comes first, so only
        // one message shows. Nothing is sent when either check fails. The about text has no limit
        // here.
        if(jobInput.getText().length() > 40)
        {
            UtilityClass.showMessageAndGetDuration(this, String.format(getString(R.string.edit_profile_job_limit_exceeded), 40));
        }
        else if(usernameInput.getText().length() > 40)
        {
            UtilityClass.showMessageAndGetDuration(this, String.format(getString(R.string.edit_profile_username_limit_exceeded), 40));
        }
        else
        {
            // The new text is compared with the stored values, so a field that was edited and then
            // restored sends nothing.
            String currentAbout = UserProfileManager.getInstance().getAbout();
            String currentJobTitle = UserProfileManager.getInstance().getJob();
            String currentUsername = UserProfileManager.getInstance().getUsername();

            boolean checkAbout;

            // The third argument is true on exactly the first request sent. About comes before
            // job, and job before username. For example, with about unchanged and job and username
            // changed, changeJob gets true and changeUsername gets false.
            if(!currentAbout.equals(aboutInput.getText().toString()))
            {
                //we are editing about
                UtilityClass.registerLocalReceiver(this, aboutReceiver, "/edit_about");
                BackendCalls call = new BackendCalls();

                // The text is sent with Java string escaping applied, so a newline goes out as a
                // backslash and n, and quotes are escaped. The stored value and the comparison
                // above use the raw field text.
                call.editAbout(this, StringEscapeUtils.escapeJava(aboutInput.getText().toString()), true, needsReward);
                pendingRequests++;

                checkAbout = false;
            }

            else
            {
                checkAbout = true;
            }

            // Compared the same way as the about text. The shared checkAbout flag has already been
            // cleared if the about request went out.
            if(!currentJobTitle.equals(jobInput.getText().toString()))
            {
                //we are editing job title
                UtilityClass.registerLocalReceiver(this, jobReceiver, "/change_job");
                BackendCalls call = new BackendCalls();
                // The job request carries the reward flag. The username request below does not.
                call.changeJob(this, StringEscapeUtils.escapeJava(jobInput.getText().toString()), checkAbout, needsReward);
                pendingRequests++;

                checkAbout = false;
            }

            if(!currentUsername.equals(usernameInput.getText().toString()))
            {
                //we are editing username
                UtilityClass.registerLocalReceiver(this, usernameReceiver, "/change_username");
                BackendCalls call = new BackendCalls();
                // checkAbout is true here only when neither the about nor the job request was
                // sent.
                call.changeUsername(this, StringEscapeUtils.escapeJava(usernameInput.getText().toString()), checkAbout);
                pendingRequests++;
            }

            // With nothing to send, the status label is hidden at once, because no reply will hide
            // it later.
            if (pendingRequests == 0) {

                statusLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Acts on the selected slot's photo and is called only with 0 from deleteSelectedPhoto. When
     * the selected photo has index 0, it is treated as the main picture and is replaced through
     * setMainProfilePicture rather than deleted. Any other photo is deleted by its person number.
     */
    private void applyPhotoChange(long slotPosition) {

        // Returns the main photo when the main slot is selected or when nothing is selected,
        // because getSelectedIndex reports -1 or 0 for those cases.
        UserPhoto selectedPhoto = getSelectedPhoto();

        /* Ignore action if empty slot - save back to profile */
        if ((selectedPhoto == null) && (slotPosition == 0)) {

            resetSlots();
            return;

        } else {

            /* The main photo is replaced instead of deleted */

            if (selectedPhoto != null) {

                // Index 0 is the main picture. Position -1 sends it down the replace branch and
                // not the delete branch.
                if (Integer.parseInt(selectedPhoto.getIndex()) == 0) {

                    slotPosition = -1;
                }
            }

            // The receivers are registered before each call so the response broadcast has a
            // listener when it arrives.
            BackendCalls call = new BackendCalls();

            /* Use updateMainProfile to set as main photo */
            if (slotPosition == -1) {

                UtilityClass.registerLocalReceiver(this, mainPhotoReceiver, "/update_mainProfile_Picture");
                call.setMainProfilePicture(this, getResources().getString(R.string.image_giphy_loading_top));

            } else if (slotPosition == 0) {

                UtilityClass.registerLocalReceiver(this, deletePhotoReceiver, "/delete_photo");
                call.deletePhoto(this, selectedPhoto.getPersonNumber());

            } else if (slotPosition > 0) {

                // A positive position sends the position itself as the photo number and registers
                // no receiver.
                call.deletePhoto(this, String.valueOf(slotPosition));
            }
        }
    }

    /**
     * Takes the first selected slot as swapFrom (-1 for the main slot) and the next selected slot
     * after it as swapTo. Both must be non-zero. For example, with slots 2 and 4 selected,
     * swapFrom is 2 and the scan from 3 finds swapTo 4. With the main slot and slot 3, swapFrom is
     * -1 and the scan from max(1, 0) = 1 finds 3. The selection is cleared and nothing is sent
     * when there isn't a valid pair.
     */
    private void swapPhotos() {

        swapFrom = 0;
        swapTo = 0;

        // swapFrom 0 means nothing is selected. The scan below still runs from slot 1, but the
        // pair check then discards the result.
        swapFrom = getSelectedIndex();

        boolean swap = true;

        // Starting from at least 1 keeps the main slot from ever being picked as swapTo.
        for (int i = Math.max(1, swapFrom + 1); i < photoSlots.size(); i++) {

            if ((int) photoSlots.get(i).getTag() == selectedBackground) {

                swapTo = i;
                break;
            }
        }

        /* No change unless two slots are selected */
        if ((swapFrom == 0) || (swapTo == 0)) {

            swapFrom = 0;
            swapTo = 0;

            resetSlots();
            return;
        }

        // "-2" is the person number used for an empty slot, so parsing it gives a value of zero or
        // less. Real person numbers must be numeric strings, or parseInt throws.
        String responseCode = "-2";

        // For swapFrom -1 the map has no key -1, so the main slot always reports "-2" here.
        String swapFromPerson = currentPhotos.containsKey(swapFrom)
                ? currentPhotos.get(swapFrom).getPersonNumber() : "-2";

        // Below, when both slots have no positive person number and the pair doesn't involve the
        // main slot, there is nothing to swap and the selection is cleared. The main slot is let
        // through, because its number always shows as "-2" at this point.
        UserPhoto photo = null;

        if (currentPhotos.containsKey(swapTo)) {

            photo = currentPhotos.get(swapTo);
            responseCode = photo.getPersonNumber();
        }

        /* No photo to swap - return */
        if (Integer.parseInt(swapFromPerson) <= 0 && Integer.parseInt(responseCode) <= 0
                && swapFrom != noIndex) {

            swapFrom = 0;
            swapTo = 0;

            resetSlots();
            return;
        }

        // Both values start as the same string resource. Only the main-slot branch replaces them;
        // otherwise the backend gets that resource text for both.
        String personNo = getResources().getString(2131558453);
        String personNo_Old = getResources().getString(2131558453);

        /* Don't allow swap of single photo with main slot */
        if (swapFrom == noIndex) {

            boolean hasMainPhoto;

            // personNo becomes the main slot's photo URL when it has one. Otherwise it becomes a
            // string resource, and hasMainPhoto records which case applied.
            if (currentPhotos.containsKey(0)) {

                UserPhoto mainPhoto = currentPhotos.get(0);

                if (mainPhoto.getPhotoUrl().length() > 0) {

                    personNo = mainPhoto.getPhotoUrl();
                    hasMainPhoto = true;

                } else {

                    personNo = getResources().getString(R.string.image_giphy_loading_top);
                    hasMainPhoto = false;
                }

            } else {

                personNo = getResources().getString(2131558453);
                hasMainPhoto = false;
            }

            // When the other slot has a real photo, its URL is sent. When it doesn't, the swap
            // proceeds only if the main slot has a picture to move into it.
            if (Integer.parseInt(responseCode) > 0 && photo != null) {

                personNo_Old = photo.getPhotoUrl();

            } else {

                personNo_Old = getResources().getString(2131558453);
                swap = hasMainPhoto;
            }

            // Text shorter than two characters can't be a URL. The swap is refused with the
            // single-photo message.
            if (personNo_Old.length() < 2) {

                UtilityClass.showMessageAndGetDuration(this, getString(R.string.message_edit_swap_multiple_single_only));
                swap = false;
            }

            if (!swap) {

                swapFrom = 0;
                swapTo = 0;

                resetSlots();
                return;
            }
        }

        // Registered just before the call. swapFrom and swapTo stay set until onPhotoSwapped uses
        // them.
        BackendCalls call = new BackendCalls();
        UtilityClass.registerLocalReceiver(this, swapPhotoReceiver, "/swap_photo");

        // Indices go as text, so the main slot is sent as "-1". Person numbers are sent as found,
        // or "-2" for an empty slot.
        call.swapPhotos(this, personNo, personNo_Old, swapFrom + "", swapTo + "", swapFromPerson, responseCode);
    }

    /**
     * Codes 2500 (camera) and 2501 (write storage) come from startCameraCapture. A grant there
     * re-enters startCameraCapture, which checks both permissions again and asks for the next one.
     * A refusal shows a message naming the missing permission. Any other code is taken as the
     * read-storage request and, when granted, processes the deferred picture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_PERMISSION_RESULT);

        // For example, granting the camera (2500) while storage is still missing leads to a 2501
        // request on the next pass, and only after that is the camera launched.
        if (requestCode == 2500 || requestCode == 2501) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startCameraCapture();
            }

            else {

                if (requestCode == 2500) {

                    UtilityClass.showMessageAndGetDuration(this, getString(R.string.message_edit_permission_camera));

                } else {

                    UtilityClass.showMessageAndGetDuration(this, getString(R.string.message_edit_permission_storage));
                }
            }
        }

        /* Get permission for external data and process pending intent if access granted */
        else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // pendingIntent was stored in onActivityResult before the permission request. A
            // refusal for these codes does nothing further.
            processPickedImage(pendingIntent);
        }
    }

    /**
     * Shows a progress dialog and runs FixRotationTask on the picked file, then hands the
     * corrected bitmap to PhotoCropActivity. The file comes from cameraUri when the camera was
     * used, or from the result Intent's Uri for a gallery pick. Any exception, such as a null
     * Intent or an unresolvable path, is logged and the dialog dismissed.
     */
    public void processPickedImage(Intent data) {

        // Dismissed once rotation finishes or on an exception. The cancel callback leaves it
        // alone.
        final AlertDialog dialog = UtilityClass.createImageDialog(this, 0);

        try {

            UtilityClass.trackUserAction(getApplicationContext(), Constant.EVENT_PICTURE_PICKED);


            // The task reports back through this listener. Only the success path continues to
            // cropping.
            OnRotationFixedListener listener = new OnRotationFixedListener() {

                @Override
                public void onRotationFixed(Bitmap rotationCorrectedBitmap) {

                    dialog.dismiss();

                    PhotoCropActivity.start(UserEditProfileActivity.this, rotationCorrectedBitmap);
                }

                @Override
                public void onRotationCancelled() {


                }
            };

            FixRotationTask task;

            // A non-null cameraUri means the camera was used. Its result Intent may carry no data,
            // so the known file path is used instead.
            if(cameraUri != null)
            {
                task = new FixRotationTask(this, new File(PathFinder.getPath(this, cameraUri)), listener);
            }

            else
            {
                task = new FixRotationTask(this, new File(PathFinder.getPath(this, data.getData())), listener);
            }

            // Runs the rotation fix off the calling path, and the listener fires when it finishes.
            task.execute();

            // Cleared straight away, so the next pick is read from the gallery result unless the
            // picker sets the camera file again.
            cameraUri = null;
        }

        catch (Exception e) {

            e.printStackTrace();
            dialog.dismiss();
            cameraUri = null;
        }
    }

    /**
     * Forwards every result to the Facebook callback first. Gallery (5) and camera (6) results
     * that succeed go on to permission handling and processing. A result code of 1 means a bitmap
     * is waiting in UserProfileManager.profileBitmap for upload. Anything else, such as a
     * cancelled picker, clears the selection, unless the Facebook album browser is still expected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // callbackManager exists only after the picker has opened at least once.
        if(callbackManager != null)
        {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        //request code 5 for picking from gallery, 6 for the camera
        if ((requestCode == 5 && resultCode == RESULT_OK) || requestCode == 6 && resultCode == RESULT_OK) {

            // Reading the file needs READ_EXTERNAL_STORAGE. Without it on Marshmallow or later,
            // the Intent is kept and permission requested, and processing continues in
            // onRequestPermissionsResult.
            try {

                /* Process picked image via rotation fix */
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    // Kept because the Intent is needed again after the asynchronous permission
                    // answer.
                    pendingIntent = data;

                    /* Ask for permission on Marshmallow and later */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCodeStorage);

                    } else {

                        processPickedImage(data);
                    }

                } else {

                    processPickedImage(data);
                }
            }

            catch (Exception e) {

                e.printStackTrace();
            }
        }

        //photo returns
        else if (resultCode == 1) {

            // Kept in pendingBitmap until the upload reply comes back, so it can be cached under
            // the returned URL.
            pendingBitmap = UserProfileManager.getInstance().profileBitmap;

            if (pendingBitmap != null) {

                uploadPhoto(pendingBitmap);
            }

            // Cleared so the same bitmap isn't uploaded again by a later result.
            UserProfileManager.getInstance().profileBitmap = null;
        }

        else
        {
            // For example, a gallery pick cancelled with RESULT_CANCELED while awaitingPhoto is
            // true clears the selection. The first result after a Facebook login does not.
            if(awaitingPhoto && !resultPending)
            {
                resetSlots();
            }
        }

        // Protects only one result: whichever arrives next clears the flag.
        resultPending = false;
    }

    /**
     * Encodes the bitmap and sends it either as the new main picture or as a photo for the
     * selected slot. pendingPhotoSlot and pendingPhotoId are kept for onPhotoAdded. Privacy is 1
     * in profile view and 2 in gallery view. Reward eligibility counts the photo being added and
     * uses the stored job and about values, not the field text.
     */
    private void uploadPhoto(Bitmap bitmap) {

        /* Convert bitmap to a base 64 string to pass to backend */
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();

        // JPEG at quality 90. Base64.DEFAULT inserts line breaks into the encoded string.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayBitmapStream);
        byte[] byteArray = byteArrayBitmapStream.toByteArray();
        String dataString = Base64.encodeToString(byteArray, Base64.DEFAULT);

        // -1 means the main slot and 0 means nothing selected. Both are kept as they are and
        // onPhotoAdded maps -1 to 0.
        pendingPhotoSlot = getSelectedIndex();

        UserPhoto existing = getSelectedPhoto();

        // A replacement of a non-main slot carries the old photo's person number, so onPhotoAdded
        // removes the old entry first. The main slot, new photos and unparseable numbers use 0.
        if (existing != null) {

            /* Handle update picture case */
            if (pendingPhotoSlot == -1) {

                pendingPhotoId = 0;

            } else {

                try {

                    pendingPhotoId = Integer.parseInt(existing.getPersonNumber());

                } catch (Exception e) {

                    pendingPhotoId = 0;
                }
            }

        } else {

            /* Add new photo */
            pendingPhotoId = 0;
        }

        // Privacy follows the visible set: 1 for profile photos, 2 for gallery photos.
        int privacyState = 1;

        if (currentPhotos == galleryPhotos) {

            privacyState = 2;
        }

        // For example, 3 profile photos plus one new photo makes 4, which qualifies if the stored
        // job and about texts are both non-empty. Replacing a photo adds nothing to the count.
        needsReward = true;

        /* If we are eligible for reward compute if reward was earned */
        if (!UserProfileManager.getInstance().isProfileSetUp()) {

            /* Didnt add 4 photos if less than 4 photos */
            if (profilePhotos.size() + (existing != null ? 0 : 1) < 4) {

                needsReward = false;

            } else if (UserProfileManager.getInstance().getJob().length() == 0) {

                /* Didnt add a job title */
                needsReward = false;

            } else if (UserProfileManager.getInstance().getAbout().length() == 0) {

                /* Didnt add about text */
                needsReward = false;
            }

        } else {

            /* Not eligible for reward */
            needsReward = false;
        }

        // Each branch registers the receiver for its reply before the call.
        BackendCalls call = new BackendCalls();

        /* Send profile request if updating main pic */
        if (pendingPhotoSlot == -1) {

            UtilityClass.registerLocalReceiver(this, mainPhotoReceiver, "/update_mainProfile_Picture");
            // The slot goes as "-1" for the main picture.
            call.updateMainProfilePicture(this, dataString, "" + pendingPhotoSlot, "" + privacyState, needsReward);

        } else {

            UtilityClass.registerLocalReceiver(this, addPhotoReceiver, "/add_photo");
            // The slot index goes as text, and the reward flag is passed through.
            call.addPhoto(this, dataString, "" + pendingPhotoSlot, "" + privacyState, needsReward, "", true);
        }
    }

    /**
     * With unsaved text edits, the first back press only shows the discard warning and clears
     * hasUnsavedChanges, so a second press leaves. Leaving hides the keyboard and then finishes.
     * If the screen wasn't opened from the menu, DetailedProfileActivity is started first in the
     * edit-profile workflow step.
     */
    @Override
    public void onBackPressed() {

        // textEdited is cleared once every text save succeeds, so back leaves at once after a
        // successful save.
        if(hasUnsavedChanges  && textEdited) {

            UtilityClass.showMessageAndGetDuration(this, getString(R.string.popup_message_discard_edit_changes));
            hasUnsavedChanges = false;

        }

        else {

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            if (getCurrentFocus() != null) {

                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            // Both paths end in finish, which unregisters the receivers and drops references.
            if (launchedFromMenu) {

                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

            } else {

                // The workflow step extra tells the detailed profile view it was reached from
                // editing.
                Intent profile = new Intent(UserEditProfileActivity.this, DetailedProfileActivity.class);

                profile.putExtra("workflowStep", DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE.getDetailedProfileWorkflowInt());

                startActivityForResult(profile, 0);

                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);

                finish();
            }
        }
    }

    /**
     * Returns the photo in the selected slot, or null for an empty slot. Both the main slot (-1)
     * and no selection (0) look up key 0, so either returns the main photo. For example, with slot
     * 3 selected it returns currentPhotos.get(3).
     */
    private UserPhoto getSelectedPhoto() {

        int selectedIndex = getSelectedIndex();
        // Looking up key -1 in the TreeMap simply returns null. The main slot is read from key 0
        // just below.
        UserPhoto selectedUserPhoto = currentPhotos.get(selectedIndex);

        /* The main slot is stored at index 0 */
        if ((selectedIndex == -1)) {

            selectedUserPhoto = currentPhotos.get(0);
        }

        return selectedUserPhoto;
    }

    /**
     * Grants the reward at most once per batch. It requires a profile not yet set up, a request
     * sent with needsReward, and a reply reward above zero. For example, if both the about and job
     * replies carry 50, only the first is added, because needsReward is cleared after it.
     */
    private void showRewardIfEarned(int reward) {

        if (!UserProfileManager.getInstance().isProfileSetUp() && needsReward && reward > 0) {

            UserProfileManager.getInstance().addReward(reward);

            // The dialog is created only once per activity. A later reward adds to the total
            // without showing it again.
            if (rewardDialog == null) {

                rewardDialog = RewardProfileCompleteDialog.bindClickListeners();
                rewardDialog.show(getSupportFragmentManager(), RewardProfileCompleteDialog.class.getName());
            }

            needsReward = false;
        }
    }

    /**
     * Scans the slots in order and returns the first selected one: -1 for slot 0, i for slot i,
     * and 0 when none is selected. The value 0 therefore never means the main slot. Tags must be
     * Integers, which every path that sets them ensures.
     */
    private int getSelectedIndex() {

        int selectedIndex = 0;

        for (int i = 0; i < photoSlots.size(); i++){

            ImageView slot = photoSlots.get(i);

            if ((int) slot.getTag() == selectedBackground) {

                if (i == 0) {

                    selectedIndex = -1;

                } else {

                    selectedIndex = i;
                }

                break;
            }
        }

        return selectedIndex;
    }

    /**
     * Switches currentPhotos between the profile and gallery maps and redraws. Gallery view
     * disables and dims the main slot and shows the slot icons. The final alpha call comes after
     * the refresh, because refreshPhotoSlots ends by resetting slot alphas.
     */
    private void toggleMode() {

        // Clears the selection first, so a selection doesn't carry over into the other set.
        resetSlots();

        float alpha;

        /* Toggle from gallery view to profile view */
        if (currentPhotos == galleryPhotos) {

            // The label is set to the opposite mode's string in each branch.
            modeLabel.setText(getResources().getString(R.string.edit_profile_mode_gallery));

            // The argument true hides the slot icons, so in profile view the icons are hidden.
            setOverlaysVisible(true);
            currentPhotos = profilePhotos;

            /* Setup extra slot */
            photoSlot0.setBackgroundResource(slotBackground);
            photoSlot0.setTag(slotBackground);
            photoSlot0.setEnabled(true);

            alpha = 1;

            /* Toggle from profile view to gallery view */
        } else {

            modeLabel.setText(getResources().getString(R.string.edit_profile_mode_profile));

            setOverlaysVisible(false);
            currentPhotos = galleryPhotos;

            // In gallery view the main slot can't be tapped and keeps the selected frame. Its row
            // is also hidden by refreshPhotoSlots.
            photoSlot0.setEnabled(false);
            photoSlot0.setBackgroundResource(selectedBackground);
            photoSlot0.setTag(selectedBackground);

            photoSlot0.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 4 dp rounded to pixels, for example 4 × 2.625 + 0.5 = 11 px.
            int paddingDp = (int) ((4 * getResources().getDisplayMetrics().density) + 0.5f);
            photoSlot0.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);

            alpha = (float)dimmedAlpha;
        }

        // Passing -1 redraws every slot.
        refreshPhotoSlots(-1);

        // resetSlots leaves slot 0 alone in gallery view, so the dimming set here stays.
        setSlotAlpha(photoSlot0, alpha);
    }

    /**
     * An empty slot opens the picker, through selectPhotoSlot, with only that slot selected. A
     * slot with a photo toggles its selection. A third slot can't be added while two are selected,
     * and the status label then offers the swap.
     */
    private void toggleSlot(ImageView tappedSlot) {

        // Computed once, then used for the padding in every branch below.
        int paddingDp = (int) ((4 * getResources().getDisplayMetrics().density) + 0.5f);
        tappedSlot.setScaleType(ImageView.ScaleType.CENTER_CROP);

        /* Empty slots open the photo picker */
        if ((tappedSlot.getDrawable() == placeholder) || (tappedSlot.getDrawable() == mainPlaceholder)) {

            // selectPhotoSlot clears every selection again before selecting this slot.
            resetSlotsExcept(tappedSlot);
            selectPhotoSlot(tappedSlot);

        } else {

            // For example, with two slots already selected, tapping a third leaves the count at 2
            // and changes nothing. Tapping one of the two deselects it and drops the count to 1.
            int selected = 0;

            for (ImageView slot : photoSlots) {

                if ((int) slot.getTag() == selectedBackground) {

                    selected++;
                }
            }

            if (tappedSlot != null) {

                /* Deselect tapped slot */
                if ((int) tappedSlot.getTag() == selectedBackground) {

                    tappedSlot.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
                    tappedSlot.setBackgroundResource(slotBackground);
                    tappedSlot.setTag(slotBackground);
                    setSlotAlpha(tappedSlot, 1);

                    selected--;

                    /* Select tapped slot */
                } else if (selected < 2) {

                    tappedSlot.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
                    tappedSlot.setBackgroundResource(selectedBackground);
                    tappedSlot.setTag(selectedBackground);
                    setSlotAlpha(tappedSlot, (float) dimmedAlpha);

                    selected++;
                }

                // The status label and the save button follow the new count.
                setStatusMode(selected);
            }
        }

        // Reapplies cropping and padding after the selection change, because the background change
        // can affect how the image is laid out.
        tappedSlot.setCropToPadding(true);

        tappedSlot.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tappedSlot.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
    }

    /**
     * Position 0 sends applyPhotoChange down its delete path for the selected slot's photo.
     */
    private void deleteSelectedPhoto() {

        applyPhotoChange(0);
    }

    /**
     * Splits the stored photos into the private gallery map and the public profile map, both keyed
     * by the parsed index. Two photos with the same index in the same set keep only the later one.
     * Starts in profile view with the icons hidden and redraws every slot.
     */
    private void loadPhotos() {

        List<UserPhoto> loadedSet = UserProfileManager.getInstance().getPhotos();
        profilePhotos = new TreeMap<>();
        galleryPhotos = new TreeMap<>();

        // Every photo's index must be a numeric string, or parseInt throws.
        for (UserPhoto photo : loadedSet) {

            if (photo.isPrivate()) {

                galleryPhotos.put(Integer.parseInt(photo.getIndex()), photo);

            } else {

                profilePhotos.put(Integer.parseInt(photo.getIndex()), photo);
            }
        }

        // currentPhotos refers to the profile map itself, which the mode checks rely on.
        currentPhotos = profilePhotos;
        setOverlaysVisible(true);

        refreshPhotoSlots(-1);
    }

    /**
     * Redraws slot numbers, placeholders, frames and photos. An index of zero or less redraws
     * every slot; a positive index redraws only that slot, though the numbers are always
     * rewritten. A cached bitmap is shown at once. Otherwise a loading GIF covers the dimmed,
     * disabled slot while Picasso downloads into a CustomGIFTarget. Ends with resetSlots, so every
     * selection is cleared.
     */
    private void refreshPhotoSlots(long updatingIndex) {

        /* Clear loading overlays */
        for (ImageView overlayImage : slotOverlays) {

            clearSlot(overlayImage);
        }

        // A full refresh starts a fresh list; a single-slot refresh keeps holding other slots'
        // targets.
        if (updatingIndex <= 0) {

            // A full redraw drops the old targets, which then have nothing keeping them reachable.
            // A single-slot redraw leaves the other slots' downloads running.
            gifTargets.clear();
        }

        // In gallery view the numbers run past the profile slots, so slot i shows 6 + i (7 to 11
        // for slots 1 to 5). In profile view slot i shows i + 1.
        int numberOffset;
        int startIndex;

        /* Update label by whether showing gallery or profile */
        if (currentPhotos == galleryPhotos) {

            /* Gallery numbers continue after the profile slots */
            numberOffset = photoSlots.size();

            // The main slot's row is hidden in gallery view, and the loop starts at slot 1.
            slotRow0.setVisibility(View.GONE);

            startIndex = 1;

        } else {

            slotRow0.setVisibility(View.VISIBLE);

            numberOffset = 1;
            startIndex = 0;
        }

        // In gallery view the loop starts at 1, so slot 0 keeps whatever it showed before.
        for (int i = startIndex; i < photoSlots.size(); i++) {

            slotNumbers.get(i).setText(String.valueOf(numberOffset + i));

            /* To update only specific slot */
            if ((updatingIndex > 0) && (updatingIndex != i)) {

                continue;
            }

            // Each slot to redraw starts as an unselected placeholder before any photo is drawn.
            ImageView picture = photoSlots.get(i);
            ImageView border = slotFrames.get(i);

            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (i == 0) {

                picture.setImageDrawable(mainPlaceholder);

            } else {

                picture.setImageDrawable(placeholder);
            }

            // Marks the slot as unselected, using the same tag test as getSelectedIndex.
            picture.setTag(slotBackground);
            picture.setCropToPadding(true);

            // A map entry gives the primary frame. A slot with no entry gets the gray frame. An
            // entry with an empty URL keeps the placeholder but still gets the primary frame.
            if (currentPhotos.containsKey(i)) {

                ImageView overlay = slotOverlays.get(i);
                UserPhoto photo = currentPhotos.get(i);

                if (i > 0) {

                    border.setBackgroundResource(R.drawable.slot_frame_primary);

                } else {

                    border.setBackgroundResource(R.drawable.slot_frame_primary);
                }

                // The URL is also the cache key in InternalStorageOperations.
                if (photo.getPhotoUrl().length() > 0) {

                    /* Draw loaded photo from local storage cache */
                    final Bitmap loadedPhoto = InternalStorageOperations.getInstance().loadUserPicture(photo.getPhotoUrl());

                    // A cached bitmap means no download is needed.
                    if (loadedPhoto != null) {

                        picture.measure(0, 0);
                        picture.setImageBitmap(loadedPhoto);
                        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        int paddingDp = (int) ((4 * getResources().getDisplayMetrics().density) + 0.5f);
                        picture.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);

                    } else {

                        try {

                            // On an IOException the overlay stays empty, but the download still
                            // starts below.
                            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.image_giphy_loading_top);
                            overlay.setImageDrawable(gifDrawable);

                            if (i == 0) {

                                overlay.getLayoutParams().width = (int) (mainSlotWidth * gifScale);

                            } else {

                                overlay.getLayoutParams().width = (int) (slotWidth * gifScale);
                            }

                        }

                        catch (IOException e) {

                            e.printStackTrace();
                        }

                        // The slot stays dimmed and unclickable until its target calls release.
                        setSlotAlpha(picture, (float) 0.65);

                        picture.setEnabled(false);

                        // The target keeps the map it was made for, so it can skip drawing if the
                        // user has switched sets in the meantime.
                        CustomGIFTarget target = new CustomGIFTarget(overlay, picture, photo.getPhotoUrl(), currentPhotos);
                        gifTargets.add(target);

                        /* Measure so the download can be sized to the slot */

                        picture.measure(0, 0);

                        // Resizing to the measured slot size keeps the decoded bitmap small.
                        // centerInside keeps the whole image within those bounds.
                        Picasso.with(getApplicationContext())
                                .load(photo.getPhotoUrl())
                                .resize(picture.getMeasuredWidth(), picture.getMeasuredHeight())
                                .centerInside()
                                .into(target);
                    }
                }

            } else {

                border.setBackgroundResource(R.drawable.slot_frame_gray);
            }
        }

        // Clears selections and resets the status label after every redraw.
        resetSlots();
    }

    /**
     * Removes a loading overlay's image and re-enables the view.
     */
    private void clearSlot(ImageView photoSlot) {

        photoSlot.setImageDrawable(null);
        photoSlot.setEnabled(true);
    }

    /**
     * Replaces the main picture entry (key 0) in the visible set with the URL from the server and
     * caches pendingBitmap under it. An empty or null URL leaves the main slot empty. Then redraws
     * everything, saves the merged list and may grant the reward.
     */
    private void onPhotoUpdated(String url, int reward) {

        /* Clear the previous main photo */
        if (currentPhotos != null) {

            // Removed first, so an empty URL clears the main slot and doesn't leave the old
            // picture in place.
            currentPhotos.remove(0);
        }

        if (url != null && url.length() > 0) {

            // The main entry always has index "0" and person number "0".
            UserPhoto photo = new UserPhoto();

            photo.setIndex("0");
            photo.setPersonNumber("0");
            photo.setPhotoUrl(url);

            currentPhotos.put(0, photo);

            // Caches pendingBitmap, the last uploaded bitmap, under the new URL. This is what
            // refreshPhotoSlots finds in the cache.
            InternalStorageOperations.getInstance().cacheUserPicture(pendingBitmap, url);
        }

        // 0 is not positive, so this is a full redraw.
        refreshPhotoSlots(0);
        savePhotoList();
        showRewardIfEarned(reward);
    }

    /**
     * Deletes the entry for the slot that is still selected when the reply arrives, so the
     * selection must not change between request and reply. The main slot (-1) and no selection (0)
     * both remove key 0.
     */
    private void onPhotoDeleted() {

        int selectedIndex = getSelectedIndex();
        selectedIndex = selectedIndex == -1 ? 0 : selectedIndex;

        // Removing a missing key does nothing.
        currentPhotos.remove(selectedIndex);

        refreshPhotoSlots(-1);
        savePhotoList();
    }

    /**
     * Applies the finished swap to the visible map. When both slots hold photos, their index
     * fields and map positions are exchanged. When only one holds a photo, it moves to the other
     * slot. For example, a photo in slot 2 with slot 5 empty gets index "5" and key 5. Then
     * redraws, clears the swap pair and saves.
     */
    private void onPhotoSwapped(String mainPictureNumber) {

        String index1 = "";
        String index2 = "";

        /* The main slot is stored at index 0 */
        if (swapFrom == noIndex) {

            // The main slot is stored under key 0, not -1.
            swapFrom = firstIndex;
        }

        UserPhoto photo1 = null;
        UserPhoto photo2 = null;

        if (currentPhotos.containsKey(swapFrom)) {

            photo1 = currentPhotos.get(swapFrom);
            index1 = photo1.getIndex();

            /* Main photo takes the number sent back by the server */
            if (swapFrom == firstIndex) {

                // Only the photo coming from the main slot takes the server's new number.
                photo1.setPersonNumber(mainPictureNumber);
            }
        }

        if (currentPhotos.containsKey(swapTo)) {

            photo2 = currentPhotos.get(swapTo);
            index2 = photo2.getIndex();
        }

        /* Swap photos in list */
        if ((index1.length() > 0) && (index2.length() > 0) && (photo1 != null) && (photo2 != null)) {

            // The index fields are exchanged as well as the keys, so the index field and key match
            // again.
            String index = photo1.getIndex();

            photo1.setIndex(photo2.getIndex());
            photo2.setIndex(index);

            currentPhotos.remove(swapFrom);
            currentPhotos.remove(swapTo);

            currentPhotos.put(swapTo, photo1);
            currentPhotos.put(swapFrom, photo2);

        } else if ((index1.length() > 0) && (index2.length() == 0) && (photo1 != null)) {

            // The photo gets its new index as text so it matches its new key.
            photo1.setIndex("" + swapTo);

            currentPhotos.remove(swapFrom);
            currentPhotos.put(swapTo, photo1);

        } else if ((index1.length() == 0) && (index2.length() > 0) && (photo2 != null)) {

            photo2.setIndex("" + swapFrom);

            currentPhotos.remove(swapTo);
            currentPhotos.put(swapFrom, photo2);
        }

        // A full redraw, because two slots changed.
        refreshPhotoSlots(-1);

        // Cleared so a later reply or swap can't reuse the old pair.
        swapFrom = 0;
        swapTo = 0;

        savePhotoList();
    }

    /**
     * Counts down the pending text requests, copies the field text into both the manager and its
     * profile user, and may grant the reward.
     */
    private void onAboutSaved(int reward) {

        finishPendingRequest();

        // The raw field text is stored, not the escaped text that was sent.
        String newAbout = aboutInput.getText().toString();

        UserProfileManager.getInstance().setAbout(newAbout);
        UserProfileManager.getInstance().getProfileUser().setAbout(newAbout);

        showRewardIfEarned(reward);
    }

    /**
     * Same steps as onAboutSaved, for the job title.
     */
    private void onJobSaved(int reward) {

        finishPendingRequest();

        String newJob = jobInput.getText().toString();

        UserProfileManager.getInstance().setJob(newJob);
        UserProfileManager.getInstance().getProfileUser().setJob(newJob);

        showRewardIfEarned(reward);
    }

    /**
     * Same steps, for the username, but without a reward.
     */
    private void onUsernameSaved() {

        finishPendingRequest();

        String newUsername = usernameInput.getText().toString();

        UserProfileManager.getInstance().setUsername(newUsername);
        UserProfileManager.getInstance().getProfileUser().setUsername(newUsername);
    }

    /**
     * Stores the uploaded photo in the slot chosen when the upload began. A replaced photo's entry
     * is removed first, and the new photo takes the privacy of the set now on screen. The bitmap
     * is cached under the returned URL so the redraw needs no download. The pending fields are
     * then reset, the list saved and the reward checked.
     */
    private void onPhotoAdded(String personNumber, String pictureUrl, int reward) {

        /* The main slot is stored at index 0 */
        if (pendingPhotoSlot == -1) {

            // The main slot is stored under key 0. Note that refreshPhotoSlots(0) below then
            // redraws every slot.
            pendingPhotoSlot = 0;
        }

        /* Replace an existing photo in this slot */
        if (pendingPhotoId > 0) {

            // pendingPhotoId is above zero only when a non-main photo was replaced. The put below
            // would overwrite the key anyway.
            currentPhotos.remove(pendingPhotoSlot);
        }

        // Privacy is taken from the set on screen now, not when the upload began.
        int privacyState = 1;

        if (currentPhotos == galleryPhotos) {

            privacyState = 2;
        }

        UserPhoto photo = new UserPhoto();
        photo.setIndex(pendingPhotoSlot + "");
        photo.setPersonNumber(personNumber);
        photo.setPhotoUrl(pictureUrl);
        photo.setPrivacy(privacyState);

        // The key and the index field carry the same slot number.
        currentPhotos.put(pendingPhotoSlot, photo);

        if (pictureUrl.length() > 0) {

            // Without this, an empty cache would make refreshPhotoSlots download the photo just
            // uploaded.
            InternalStorageOperations.getInstance().cacheUserPicture(pendingBitmap, pictureUrl);
        }

        // For example, slot 3 redraws only slot 3, while slot 0 redraws every slot.
        refreshPhotoSlots(pendingPhotoSlot);

        // Reset so a later reply doesn't act on this slot.
        pendingPhotoId = 0;
        pendingPhotoSlot = 0;

        savePhotoList();
        showRewardIfEarned(reward);
    }

    /**
     * Counts down the pending text requests. When none remain, it clears textEdited, hides the
     * status label and closes the keyboard. Extra replies push the counter below zero and are
     * otherwise ignored.
     */
    private void finishPendingRequest() {

        try {

            pendingRequests--;

            // Only the last reply of a batch clears the edit state. Earlier replies just count
            // down.
            if (pendingRequests == 0) {

                textEdited = false;
                statusLabel.setVisibility(View.INVISIBLE);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                if (getCurrentFocus() != null) {

                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }

        } catch (NullPointerException e) {

            // For example, if a reply arrives after unregisterReceivers has set statusLabel to
            // null, the NullPointerException is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Merges profile photos, then gallery photos, each in key order, into the list stored in the
     * shared manager. It also works out the main picture URL. An unchanged main picture is
     * restored with the flag false; a new one is set with true; a missing one leaves a fixed
     * default. Unless the main picture stayed the same, "userpictureupdated" is broadcast.
     */
    private void savePhotoList() {

        List<UserPhoto> combinedPhotos = new ArrayList<>();

        // Read before the default overwrites it, so it can be compared below.
        String previousProfilePicture = UserProfileManager.getInstance().getPhotoUrl();
        UserProfileManager.getInstance().setPhotoUrl("http://photos.example/ProfilePicture/TEAM.jpg", false);

        // Stays true unless an index-0 photo matches the previous URL. For example, with no main
        // photo, the default stays and the broadcast is sent.
        boolean mainPictureDisabled = true;

        // Each index must be numeric, or parseInt throws.
        for (UserPhoto image : profilePhotos.values()) {

            combinedPhotos.add(image);

            /* Store main photo if exists */
            if ((Integer.parseInt(image.getIndex())) == 0) {

                // The same URL is put back with the flag false and no broadcast. A different URL
                // is set with the flag true.
                if (previousProfilePicture.equals(image.getPhotoUrl())) {

                    UserProfileManager.getInstance().setPhotoUrl(previousProfilePicture, false);
                    mainPictureDisabled = false;

                } else {

                    UserProfileManager.getInstance().setPhotoUrl(image.getPhotoUrl(), true);
                }
            }
        }

        // Gallery photos come after all profile photos in the merged list.
        for (UserPhoto image : galleryPhotos.values()) {

            combinedPhotos.add(image);
        }

        UserProfileManager.getInstance().setPhotos(combinedPhotos);

        // Tells other listeners in the app that the main picture changed or was removed.
        if (mainPictureDisabled) {

            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("userpictureupdated"));
        }
    }

    /**
     * Assigns every view field from the layout. It has to run before any sizing or listener setup.
     * The numbered fields follow slot order, with 0 as the main slot, and the lists built later
     * keep that order.
     */
    private void findViews() {

        mainLayout = (LinearLayout) findViewById(R.id.editProfileActivityMainLayout);
        keyboardLayout = (LinearLayout) findViewById(R.id.keyboardRelativeLayout);

        // photoSlot0 is the large main picture and slots 1 to 5 are the smaller ones.
        photoSlot0 = (ImageView) findViewById(R.id.mainProfileImageView);
        photoSlot1 = (ImageView) findViewById(R.id.secondPhotoImageView);
        photoSlot2 = (ImageView) findViewById(R.id.thirdPhotoImageView);
        photoSlot3 = (ImageView) findViewById(R.id.fourthPhotoImageView);
        photoSlot4 = (ImageView) findViewById(R.id.fifthPhotoImageView);
        photoSlot5 = (ImageView) findViewById(R.id.sixthPhotoImageView);

        slotNumber0 = (TextView) findViewById(R.id.slotNumberTextView0);
        slotNumber1 = (TextView) findViewById(R.id.slotNumberTextView1);
        slotNumber2 = (TextView) findViewById(R.id.slotNumberTextView2);
        slotNumber3 = (TextView) findViewById(R.id.slotNumberTextView3);
        slotNumber4 = (TextView) findViewById(R.id.slotNumberTextView4);
        slotNumber5 = (TextView) findViewById(R.id.slotNumberTextView5);

        slotOverlay0 = (ImageView) findViewById(R.id.slotOverlay0);
        slotOverlay1 = (ImageView) findViewById(R.id.slotOverlay1);
        slotOverlay2 = (ImageView) findViewById(R.id.slotOverlay2);
        slotOverlay3 = (ImageView) findViewById(R.id.slotOverlay3);
        slotOverlay4 = (ImageView) findViewById(R.id.slotOverlay4);
        slotOverlay5 = (ImageView) findViewById(R.id.slotOverlay5);

        slotIcon0 = (ImageView) findViewById(R.id.slotIcon0);
        slotIcon1 = (ImageView) findViewById(R.id.slotIcon1);
        slotIcon2 = (ImageView) findViewById(R.id.slotIcon2);
        slotIcon3 = (ImageView) findViewById(R.id.slotIcon3);
        slotIcon4 = (ImageView) findViewById(R.id.slotIcon4);

        slotWrapper0 = (FrameLayout) findViewById(R.id.slotWrapper0);
        slotWrapper1 = (FrameLayout) findViewById(R.id.slotWrapper1);
        slotWrapper2 = (FrameLayout) findViewById(R.id.slotWrapper2);
        slotWrapper3 = (FrameLayout) findViewById(R.id.slotWrapper3);
        slotWrapper4 = (FrameLayout) findViewById(R.id.slotWrapper4);
        slotWrapper5 = (FrameLayout) findViewById(R.id.slotWrapper5);

        headerPanel = (FrameLayout) findViewById(R.id.headerPanelFrameLayout);
        topPanel = (FrameLayout) findViewById(R.id.topPanelFrameLayout);
        midLeftPanel = (FrameLayout) findViewById(R.id.midLeftPanelFrameLayout);
        midCenterPanel = (FrameLayout) findViewById(R.id.midCenterPanelFrameLayout);
        bottomLeftPanel = (FrameLayout) findViewById(R.id.bottomLeftPanelFrameLayout);
        bottomPanel = (FrameLayout) findViewById(R.id.bottomPanelFrameLayout);

        slotFrame0 = (ImageView) findViewById(R.id.slotFrame0);
        slotFrame1 = (ImageView) findViewById(R.id.slotFrame1);
        slotFrame2 = (ImageView) findViewById(R.id.slotFrame2);
        slotFrame3 = (ImageView) findViewById(R.id.slotFrame3);
        slotFrame4 = (ImageView) findViewById(R.id.slotFrame4);
        slotFrame5 = (ImageView) findViewById(R.id.slotFrame5);

        slotRow0 = (LinearLayout) findViewById(R.id.hiddenPictureLinearLayout);
        slotRow1 = (LinearLayout) findViewById(R.id.leftPictureLinearLayout);
        slotRow2 = (LinearLayout) findViewById(R.id.rightPictureLinearLayout);
        slotRow3 = (LinearLayout) findViewById(R.id.leftMidPictureLinearLayout);
        slotRow4 = (LinearLayout) findViewById(R.id.rightMidPictureLinearLayout);
        slotRow5 = (LinearLayout) findViewById(R.id.leftBottomPictureLinearLayout);

        leftArrowButton = (ImageButton) findViewById(R.id.leftArrowImageView);
        rightArrowButton = (ImageButton) findViewById(R.id.rightArrowImageView);

        modeLabel = (TextView) findViewById(R.id.photoTypeTextView);
        modeLayout = (LinearLayout) findViewById(R.id.pictureTypeLinearLayout);
        footerLayout = (FrameLayout) findViewById(R.id.editProfileFooterView);

        backLabel = (TextView) findViewById(R.id.EditProfileCancelDescription);
        headerLabel = (TextView) findViewById(R.id.EditProfileTextView);
        statusLabel = (TextView) findViewById(R.id.editProfilePictureTextView);

        hintLabel = (TextView) findViewById(R.id.editLinkTextView);

        jobLabel = (TextView) findViewById(R.id.jobTextView);
        usernameLabel = (TextView) findViewById(R.id.usernameTextView);
        tierLabel = (TextView) findViewById(R.id.editProfileScrollViewTextView);

        jobInput = (EditText) findViewById(R.id.jobEditText);
        usernameInput = (EditText) findViewById(R.id.usernameEditText);
        aboutInput = (EditText) findViewById(R.id.aboutEditText);
    }

    /**
     * Builds the slot lists and derives every slot size from the screen width. It also creates the
     * placeholders and the two backgrounds and sizes the slots, frames, wrappers, panels, numbers
     * and icons. Returns the small-slot width.
     */
    private int setupLayoutSizes() {

        /* Create and populate view lists for easy access */

        photoSlots = new ArrayList<>();

        slotOverlays = new ArrayList<>();
        slotIcons = new ArrayList<>();
        slotNumbers = new ArrayList<>();
        slotFrames = new ArrayList<>();

        List<FrameLayout> slotWrappers = new ArrayList<>();
        List<LinearLayout> slotRows = new ArrayList<>();

        // The order of adding defines slot indices everywhere else. photoSlots.get(i) must stay
        // slot i.
        photoSlots.add(photoSlot0);
        photoSlots.add(photoSlot1);
        photoSlots.add(photoSlot2);
        photoSlots.add(photoSlot3);
        photoSlots.add(photoSlot4);
        photoSlots.add(photoSlot5);

        slotOverlays.add(slotOverlay0);

        slotOverlays.add(slotOverlay1);
        slotOverlays.add(slotOverlay2);
        slotOverlays.add(slotOverlay3);
        slotOverlays.add(slotOverlay4);
        slotOverlays.add(slotOverlay5);

        slotIcons.add(slotIcon0);
        slotIcons.add(slotIcon1);
        slotIcons.add(slotIcon2);
        slotIcons.add(slotIcon3);
        slotIcons.add(slotIcon4);

        slotNumbers.add(slotNumber0);
        slotNumbers.add(slotNumber1);
        slotNumbers.add(slotNumber2);
        slotNumbers.add(slotNumber3);
        slotNumbers.add(slotNumber4);
        slotNumbers.add(slotNumber5);

        slotFrames.add(slotFrame0);
        slotFrames.add(slotFrame1);
        slotFrames.add(slotFrame2);
        slotFrames.add(slotFrame3);
        slotFrames.add(slotFrame4);
        slotFrames.add(slotFrame5);

        slotWrappers.add(slotWrapper0);
        slotWrappers.add(slotWrapper1);
        slotWrappers.add(slotWrapper2);
        slotWrappers.add(slotWrapper3);
        slotWrappers.add(slotWrapper4);
        slotWrappers.add(slotWrapper5);

        slotRows.add(slotRow0);
        slotRows.add(slotRow1);
        slotRows.add(slotRow2);
        slotRows.add(slotRow3);
        slotRows.add(slotRow4);
        slotRows.add(slotRow5);

        /* Find photo size frame around working between margins, gutter, small slots, with big slot 2x2 */

        double clientWidth = UtilityClass.getScreenWidth((Context) this);
        // Worked example for a 1080 px screen: the gutter is 0.04 × 1080 = 43.2.
        double gutterWidth = gutterRatio * clientWidth;

        // Nine sixteenths of the gutter: 43.2 / 16 × 9 = 24.3 for 1080 px.
        double menuWidth = (gutterWidth / 16) * 9;
        // What is left after two menu widths and two gutters, split in three: (1080 − 48.6 − 86.4)
        // / 3 = 315, which becomes slotWidth.
        double marginWidth = (clientWidth - (2 * menuWidth) - (2 * gutterWidth)) / 3 ;

        slotWidth = (int) marginWidth;
        // Slots are 3:4 width to height, so 315 / 0.75 = 420.
        int slotHeight = (int) (slotWidth / 0.75);

        // The main slot takes the rest of the row: (int)(1080 − 315 − 86.4 − 24.3) = 654, with
        // height (int)(654 / 0.75) = 872.
        mainSlotWidth = (int) (clientWidth - slotWidth - (2 * gutterWidth) - menuWidth);

        int overallHeight = 2 * slotHeight;

        int mainHeight = (int) (mainSlotWidth / 0.75);

        // The main slot's extra height over two stacked small slots: 872 − 840 = 32 in the
        // example. The lower panels are offset by it.
        int counterHeight = mainHeight - overallHeight;

        // Placeholders are sized for each slot. toggleSlot and selectPhotoSlot then compare these
        // objects by reference to detect empty slots.
        mainPlaceholder = UtilityClass.createPlaceholderDrawableWithColor(this, UserProfileManager.getInstance().getUserType(), UserProfileManager.getInstance().getSex(),
                mainSlotWidth, mainHeight, ContextCompat.getColor(getApplicationContext(), R.color.new_app_header_green));

        placeholder = UtilityClass.createPlaceholderDrawableWithColor(this, UserProfileManager.getInstance().getUserType(), UserProfileManager.getInstance().getSex(),
                slotWidth, slotHeight, ContextCompat.getColor(getApplicationContext(), R.color.new_app_header_green));

        // A fixed drawable resource id is used as the unselected background and tag.
        slotBackground = 2131165389;

        // The selected frame depends on the user type.
        selectedBackground = UtilityClass.getUserTypeFrameDrawable(UserProfileManager.getInstance().getUserType());

        // 4 dp rounded to whole pixels, the same padding used everywhere a slot is redrawn.
        int paddingDp = (int) ((4 * getResources().getDisplayMetrics().density) + 0.5f);

        /* Assign shared members for all picture slots */

        for (ImageView slot : photoSlots) {

            // Every slot starts unselected, so getSelectedIndex returns 0 until a slot is tapped.
            slot.setBackgroundResource(slotBackground);
            slot.setTag((Integer)slotBackground);

            if (slot == photoSlot0) {

                slot.setImageDrawable(mainPlaceholder);

            } else {

                slot.setImageDrawable(placeholder);
            }

            slot.setOnClickListener(this);
            slot.setOnLongClickListener(this);
            slot.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
            // Small size first, then overridden for the main slot.
            slot.getLayoutParams().width = slotWidth;
            slot.getLayoutParams().height = slotHeight;

            if (slot == photoSlot0) {

                slot.getLayoutParams().width = mainSlotWidth;
                slot.getLayoutParams().height = mainHeight;
            }

            slot.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Keeps the cropped image inside the padding, so the frame background shows around it.
            slot.setCropToPadding(true);
        }

        /* Assign shared members for all frames */

        int frameWidth = (slotWidth / 4);

        /* Background frame */
        for (LinearLayout row : slotRows) {

            // Each row gets a rounded white background built from frameWidth, a quarter of the
            // slot width (78 px for 1080).
            row.setBackground(UtilityClass.createRoundedBackground(getApplicationContext(), Color.WHITE,
                    frameWidth, 2.0));
        }

        // Frames are square at frameWidth and take clicks, which go to selectPhotoSlot through
        // onClick.
        for (ImageView slotFrame : slotFrames) {

            slotFrame.getLayoutParams().width = frameWidth;
            slotFrame.getLayoutParams().height = frameWidth;
            slotFrame.setOnClickListener(this);
        }

        /* Assign shared members for all wrappers */

        for (FrameLayout wrapper : slotWrappers) {

            wrapper.getLayoutParams().width = slotWidth;
            wrapper.getLayoutParams().height = slotHeight;

            if (wrapper == slotWrapper0) {

                wrapper.getLayoutParams().width = mainSlotWidth;
                wrapper.getLayoutParams().height = mainHeight;
            }
        }

        /* Set layout gutters */

        UtilityClass.setMarginsAndSize(headerPanel, (int) gutterWidth, 0, mainSlotWidth, mainHeight);
        // The panel offsets use the gutter and menu widths and counterHeight. Each panel is sized
        // to its slot.
        UtilityClass.setMarginsAndSize(topPanel, (int) menuWidth, 0, slotWidth, slotHeight);

        // The lower panels are shifted by counterHeight so they line up with the bottom of the
        // main slot.
        UtilityClass.setMarginsAndSize(midLeftPanel, (int) menuWidth, counterHeight, slotWidth, slotHeight);
        UtilityClass.setMarginsAndSize(bottomPanel, (int) gutterWidth, counterHeight, slotWidth, slotHeight);

        UtilityClass.setMarginsAndSize(bottomLeftPanel, (int) menuWidth, counterHeight, slotWidth, slotHeight);
        UtilityClass.setMarginsAndSize(midCenterPanel, (int) menuWidth, counterHeight, slotWidth, slotHeight);

        /* Scale labels & check icons */

        int margin = (int)(paddingRatio * slotHeight);

        // The slot numbers are fitted to the height of the digit "8" within the margin. For
        // example, 0.06 × 420 = 25 px, capped at textMaxSize.
        Typeface typeface = Typeface.createFromAsset(getAssets(), getResources().getString(fontBold));
        String text = "8";

        // Fitting to one digit gives every number the same size whatever it shows.
        int maxSize = UtilityClass.fitTextSizeToHeight(text, margin, textMaxSize, typeface);

        for (TextView number : slotNumbers) {

            UtilityClass.applyFontToTextView(number, typeface, maxSize);
            number.setTextColor(UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()));

            // Each number gets a square of twice the margin, 50 px in the example.
            UtilityClass.setLayoutSize(number, (2 * margin), (2 * margin));
            UtilityClass.setFrameMargins(number, margin, margin, 0, 0);
        }

        // Icons are a fifth of the slot width (63 px for 315) and start hidden, as profile view
        // expects.
        int iconWidth = (slotWidth / 5);

        for (ImageView icon : slotIcons) {

            icon.getLayoutParams().width = iconWidth;
            icon.getLayoutParams().height = iconWidth;

            icon.setVisibility(View.INVISIBLE);

            UtilityClass.setFrameMargins(icon, margin, 0, 0, margin);
        }

        // The caller passes this on to setupToggleText.
        return slotWidth;
    }

    /**
     * Resets the status mode, then fits the mode label to 60% of the screen width using the
     * profile string. The arrows are sized and the row's margins set from the label's measured
     * height. For example, a measured height of 90 gives 90 × 90 arrows and 45 px top and bottom
     * margins. The label is left showing the gallery string.
     */
    private void setupToggleText(int width) {

        // Hides the status label, because no text has been edited this early.
        setStatusMode(0);

        /* Scale Toggle row main label */

        int textWidth = (int)(0.6 * UtilityClass.getScreenWidth ( (Context) this));
        Typeface typeface = Typeface.createFromAsset(getAssets(), getResources().getString(fontPrimary));
        String text = getString(R.string.edit_profile_mode_profile);

        // Capped at tallTextSize (120).
        int maxSize = UtilityClass.fitTextSizeWithPaint(text, textWidth, tallTextSize, typeface);

        UtilityClass.applyFontToTextView(modeLabel, typeface, maxSize);
        modeLabel.setText(getString(R.string.edit_profile_mode_profile));
        modeLabel.measure(0, 0);

        /* Manually size arrowheads to match the label height & vertical padding */

        int layoutHeight = modeLabel.getMeasuredHeight();
        // The text is changed only after measuring, so the sizes come from the profile string.
        modeLabel.setText(getString(R.string.edit_profile_mode_gallery));

        // Square arrows as tall as the label.
        UtilityClass.setLayoutSize(leftArrowButton, layoutHeight, layoutHeight);
        UtilityClass.setLayoutSize(rightArrowButton, layoutHeight, layoutHeight);

        // Half the label height above and below the toggle row.
        UtilityClass.setMargins(modeLayout, 0, layoutHeight/2, 0, layoutHeight/2);
    }

    /**
     * Fits the footer fonts to the footer height minus twice the page padding, and sizes the back
     * label as a square 1.5 times the header's height. The header label sits to its right, and the
     * footer takes a per-user-type background. The status label starts hidden.
     */
    private void setupFooter() {

        // Read once to size the text. The full dimension is set on the footer again at the end.
        int footerHeight = (int) getResources().getDimension(R.dimen.footer_height);

        int totalMargins = (2 * (int) getResources().getDimension(R.dimen.profile_page_padding));

        // For example, a 150 px footer with 20 px padding leaves 110 px for text.
        footerHeight -= totalMargins;

        int clientWidth = UtilityClass.getScreenWidth(getApplicationContext());

        // The bold font's asset name comes from a string resource.
        Typeface bold = Typeface.createFromAsset(getAssets(), getResources().getString(2131558402));
        Typeface regular = Typeface.createFromAsset(getAssets(), getResources().getString(fontPrimary));

        // The cancel text is fitted to at most 200.
        int maxSize = UtilityClass.fitTextSizeWithPaint(backLabel.getText().toString(), footerHeight, 200, bold);
        // Status and hint share one size, fitted so the digit "8" fills half the text height.
        int smallerSize = UtilityClass.fitTextSizeToHeight("8", (int)(footerHeight / 2.0), tallTextSize, regular);

        UtilityClass.applyFontToTextView(backLabel, bold, maxSize);

        UtilityClass.applyFontToTextView(statusLabel, regular, smallerSize);
        UtilityClass.applyFontToTextView(hintLabel, regular, smallerSize);

        headerLabel.measure(0, 0);
        // Measured with its current text, before any margins change.
        int headerHeight = headerLabel.getMeasuredHeight();

        // For example, 0.05 × 1080 = 54 px.
        int marginWidth = (int) (marginRatio * clientWidth);

        /* Offset back label vertical position */
        int doubleMargin = (int)(headerHeight * labelScale);

        // For example, a 60 px header gives a 90 × 90 back label.
        UtilityClass.setFrameMarginsAndSize(backLabel, marginWidth, 0, doubleMargin, doubleMargin);

        /* Shift header label to right of back button */
        UtilityClass.setFrameMargins(headerLabel, (int)(doubleMargin + (marginWidth * labelScale)), 0, 0, 0);

        /* Apply right margin to status label */
        UtilityClass.setFrameMargins(statusLabel, 0, 0, marginWidth, 0);

        // Half a margin below the footer, 27 px for 1080.
        UtilityClass.setMargins(footerLayout, 0, 0, 0, (int)(marginWidth / 2.0));

        // The full footer height, not the reduced text height used above.
        footerLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.footer_height);

        footerLayout.setBackgroundResource(UtilityClass.getUserTypeMarkerDrawable(UserProfileManager.getInstance().getUserType()));

        // Hidden until a text edit or slot selection shows it.
        statusLabel.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the tier label by user type and fits all label and input fonts. Then it fills the
     * fields from the stored profile and sizes paddings from the username field's height. It runs
     * before the text watchers are attached, so the setText calls here don't count as edits.
     */
    private void setupProfileTexts() {

        /* Setup font size scaling */

        Typeface light = Typeface.createFromAsset(getAssets(), getResources().getString(fontPrimary));
        Typeface bold = Typeface.createFromAsset(getAssets(), getResources().getString(fontBold));

        /* Obtain weighted margin size for left & right editor margins */

        int clientWidth = UtilityClass.getScreenWidth((Context) this);

        // For example, 1080 px gives a 54 px margin, 972 px remaining width, and a half width of
        // (972 − 54) / 2 = 459.
        int marginWidth = (int)(marginRatio * clientWidth);

        /* Obtain remaining horizontal space for EditText */

        int remainingWidth = clientWidth - (2 * marginWidth);

        // Half of the remaining width, less one margin between the two halves.
        int halfWidth = (int)((remainingWidth - marginWidth) / 2);

        int labelWidth = halfWidth;

        /* Setup UI Initial Labels */

        int maxTierTextSize;

        // Only these three types set the label. Any other type keeps the layout's text.
        if (UserProfileManager.getInstance().getUserType() == UserType.SILVER) {

            tierLabel.setText(getString(R.string.justauser));

        } else if (UserProfileManager.getInstance().getUserType() == UserType.GOLD) {

            tierLabel.setText(getString(R.string.filter_display_text_asg));

        } else if (UserProfileManager.getInstance().getUserType() == UserType.BRONZE) {

            tierLabel.setText(getString(R.string.popup_silver_upgrade_header));
        }

        // First the tier title is fitted to the full width, capped at titleTextSize (70).
        maxTierTextSize = UtilityClass.fitTextSizeWithPaint(tierLabel.getText().toString(), remainingWidth, titleTextSize, light);

        // Then the job label text is fitted to half width, capped at the tier size. The result is
        // used for all three labels.
        int tierLabelTextSize = UtilityClass.fitTextSizeWithPaint(jobLabel.getText().toString(), labelWidth, maxTierTextSize, light);

        // Inputs scale by 60/70 of the label size. For example, a label size of 56 gives (int)(56
        // / 70 × 60) = 48.
        int aboutTextSize = (int) (tierLabelTextSize * 1.0 / titleTextSize * smallTextSize);

        UtilityClass.applyFontToTextView(tierLabel, light, tierLabelTextSize);

        /* Setup UI field labels */

        UtilityClass.applyFontToTextView(usernameLabel, light, tierLabelTextSize);
        UtilityClass.applyFontToTextView(jobLabel, light, tierLabelTextSize);

        /* Setup UI properties hints & status message */

        aboutInput.setText(UserProfileManager.getInstance().getAbout());

        // The hint sample depends on the user type. Other types get none.
        if (UserProfileManager.getInstance().getUserType() == UserType.SILVER) {

            aboutInput.setHint(getString(R.string.edit_profile_about_sample_asg));

        } else if (UserProfileManager.getInstance().getUserType() == UserType.GOLD) {

            aboutInput.setHint(getString(R.string.edit_profile_about_sample_gold));

        } else if (UserProfileManager.getInstance().getUserType() == UserType.BRONZE) {

            aboutInput.setHint(getString(R.string.edit_profile_about_sample_silver));
        }

        UtilityClass.applyFontToTextView(aboutInput, bold, aboutTextSize);

        // Prefilled with the stored values, which saveProfileChanges later compares against.
        usernameInput.setText(UserProfileManager.getInstance().getUsername());
        usernameInput.setHint(getString(R.string.user_name_hint));

        UtilityClass.applyFontToTextView(usernameInput, bold, aboutTextSize);

        jobInput.setText(UserProfileManager.getInstance().getJob());
        jobInput.setHint(getString(R.string.press_left_this_hint));

        UtilityClass.applyFontToTextView(jobInput, bold, aboutTextSize);

        /* Setup UI row widths */

        /* Use the username field height for the paddings */

        usernameInput.measure(0, 0);
        // Measured once the font is applied, so the paddings follow the real line height.
        long inputHeight = usernameInput.getMeasuredHeight();

        /* About field is five input heights tall */
        int aboutHeight = (int)(5 * inputHeight);
        // For example, a 100 px field makes the about box 500 px tall, with 50 px inner padding
        // and 25 px below each label.
        int textPadding = (int)(inputHeight / 2);

        UtilityClass.setMargins(jobLabel, 0, 0, 0, textPadding/2);

        UtilityClass.setMargins(jobInput, 0, 0, 0, marginWidth);
        // The horizontal padding adds the page margin, so text lines up with the labels above.
        jobInput.setPadding(textPadding + marginWidth, textPadding, textPadding + marginWidth, textPadding);

        UtilityClass.setMargins(usernameLabel, 0, 0, 0, textPadding/2);
        UtilityClass.setMargins(usernameInput, 0, 0, 0, marginWidth);
        usernameInput.setPadding(textPadding + marginWidth, textPadding, textPadding + marginWidth, textPadding);

        UtilityClass.setMargins(tierLabel, 0, marginWidth, 0, textPadding/2);

        aboutInput.getLayoutParams().height = (int)(aboutHeight);
        aboutInput.setPadding(textPadding + marginWidth, textPadding, textPadding + marginWidth, textPadding);

        UtilityClass.setMargins(aboutInput, 0, 0, 0, marginWidth);
    }

    /**
     * Sets the status label for the number of selected slots and records it in statusMode and
     * statusKind, which onClick reads. With 0 selected, the label is hidden unless text was
     * edited. With 1 or 2 selected, the add-photo prompt shows, in white for one and green for
     * two. Other counts change nothing.
     */
    private void setStatusMode(int selectedCount) {

        /* No slot selected */
        if (selectedCount == 0) {

            // The "ready to save" prompt comes back once a slot selection ends with text edits
            // still pending.
            if (!textEdited) {

                statusLabel.setVisibility(View.INVISIBLE);

            } else {

                statusLabel.setText(getString(R.string.message_edit_ready_to_save));
            }

            // Leaving slot mode lets onTextChanged write its prompt again.
            statusMode = false;
            statusKind = 0;

            statusLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.new_app_text_green));

            /* One slot selected */
        } else if (selectedCount == 1) {

            // One slot selected: tapping the label only shows the single-slot message.
            statusMode = true;
            statusKind = 1;

            statusLabel.setVisibility(View.VISIBLE);
            statusLabel.setText(getString(R.string.message_edit_add_photo_save));

            statusLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.new_app_text_white));

            /* Two slots selected, ready to swap */
        } else if (selectedCount == 2) {

            // Two slots selected: tapping the label runs swapPhotos.
            statusMode = true;
            statusKind = 2;

            statusLabel.setVisibility(View.VISIBLE);
            statusLabel.setText(getString(R.string.message_edit_add_photo_save));

            statusLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.new_app_text_green));
        }
    }

    /**
     * Marks every slot unselected and resets the status mode. Alpha returns to full for every slot
     * except the disabled main slot in gallery view, which keeps its dimming.
     */
    private void resetSlots() {

        for (int i = 0; i < photoSlots.size(); i++) {

            ImageView slot = photoSlots.get(i);

            /* Ignore unclickable slot on gallery view */
            slot.setBackgroundResource(slotBackground);

            // For example, in gallery view slot 0 keeps its dimming, while slots 1 to 5 go back to
            // full alpha.
            if ((currentPhotos != galleryPhotos) || (i != 0)) {

                setSlotAlpha(slot, (float) 1.0);
            }

            // Once the tags are reset, getSelectedIndex returns 0.
            slot.setTag(slotBackground);
        }

        // No slots are selected now, so the label goes back to its text-edit state.
        setStatusMode(0);
    }

    /**
     * Same as resetSlots, but leaves one slot's frame, tag and alpha as they are.
     */
    private void resetSlotsExcept(ImageView exceptSlot) {

        for (int i = 0; i < photoSlots.size(); i++) {

            ImageView slot = photoSlots.get(i);

            /* Ignore selected slot */
            if (slot == exceptSlot) {

                continue;
            }

            slot.setBackgroundResource(slotBackground);

            if ((currentPhotos != galleryPhotos) || (i != 0)) {

                setSlotAlpha(slot, (float) 1.0);
            }

            slot.setTag(slotBackground);
        }

        setStatusMode(0);
    }

    /**
     * Shows the slot at the given alpha through a zero-length animation that holds its end state.
     * The view's own alpha property is never changed. The effect lasts until another animation
     * replaces it or clearAnimation removes it. It also reapplies the crop and the 4 dp padding.
     */
    private void setSlotAlpha(ImageView picture, float alpha) {

        // Start and end are equal, so the view jumps straight to that opacity.
        AlphaAnimation animatedAlpha = new AlphaAnimation(alpha, alpha);

        /* Apply pseudo transparency to selected photo slot */
        animatedAlpha.setDuration(0);
        // fillAfter keeps the end state after the zero-length run, or the view would snap back to
        // full opacity.
        animatedAlpha.setFillAfter(true);
        picture.startAnimation(animatedAlpha);

        // Reapplied because the padding around the image is what shows the frame background.
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int paddingDp = (int) ((4 * getResources().getDisplayMetrics().density) + 0.5f);

        picture.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
    }

    /**
     * The argument true hides the slot icons and false shows them. toggleMode shows them only in
     * gallery view.
     */
    private void setOverlaysVisible(boolean hiddenPictures) {

        // Only the five icon views are affected, not the GIF overlays.
        for (ImageView overlay : slotIcons) {

            if (hiddenPictures) {

                overlay.setVisibility(View.INVISIBLE);

            } else {

                overlay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks for the camera permission, then for write storage, on Marshmallow and later. Each grant
     * re-enters this method from onRequestPermissionsResult. With both granted, it launches the
     * CWAC cam2 capture with the front camera and a mirrored preview, writing to cameraUri. Any
     * exception falls back to the gallery picker.
     */
    public void startCameraCapture() {

        try {

            // Stays true on older platforms, where permissions are granted at install.
            boolean hasPermissions = true;

            /* Runtime permissions are needed on Marshmallow and later */

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {

                hasPermissions = false;
                UtilityClass.trackUserAction(this, Constant.EVENT_CAMERA_PERMISSION_REQUEST);
                // 2500 identifies the camera request in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2500);
            }

            /* Launch camera only if permissions granted */
            if (hasPermissions) {

                /* Storage permission is needed as well on Marshmallow and later */

                if (((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))) {

                    // The capture skips the confirm screen, writes to the file prepared in
                    // showPhotoPicker, and adds it to the media store.
                    Intent intent = new CameraActivity.IntentBuilder(this)
                            .skipConfirm()
                            .facing(Facing.FRONT)
                            .mirrorPreview()
                            .to(cameraUri)
                            .updateMediaStore()
                            .debug()
                            .allowSwitchFlashMode()
                            .debugSavePreviewFrame()
                            .build();

                    // Request 6 marks a camera result in onActivityResult.
                    startActivityForResult(intent, 6);

                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        // 2501 identifies the storage request.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2501);
                    }
                }
            }

        } catch (Exception e) {

            /* Fall back to the gallery if the camera fails */
            e.printStackTrace();
            // For example, if building the camera Intent throws, the user still gets a chooser to
            // pick a picture.
            launchGalleryPicker();
        }
    }

    /**
     * Opens a chooser for any image through ACTION_GET_CONTENT with request code 5.
     */
    public void launchGalleryPicker() {

        // Cleared first, so processPickedImage reads the chosen picture from the result Intent and
        // not from the empty camera file.
        cameraUri = null;

        /* Launch photo selection intent */
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        // Request 5 marks a gallery result in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_picture)), 5);
    }

    /**
     * Unregisters the receivers and drops references before the activity finishes. Both exits in
     * onBackPressed come through here.
     */
    @Override
    public void finish() {

        // Runs before super.finish, while the fields it reads are still set.
        unregisterReceivers();

        super.finish();
    }

    /**
     * Re-initialises the shared manager's context and reports the screen view each time the
     * activity comes back.
     */
    @Override
    public void onResume() {

        super.onResume();
        UserProfileManager.getInstance().initContext(getApplicationContext());

        BackendCalls call = new BackendCalls();
        // Reports the edit-profile screen with 500 as its last argument.
        call.trackScreen(this, null, Constant.EDIT_PROFILE_SCREEN, 500);
    }

    /**
     * Picasso target for one loading slot. It caches the downloaded bitmap under its URL. It draws
     * the bitmap only if the set on screen is still the one the download started for and the view
     * measures larger than zero. Either way it then re-enables the slot and takes itself out of
     * gifTargets. A failed download releases the slot the same way, leaving its placeholder.
     */
    public class CustomGIFTarget implements Target {

        /**
         * placeholderView holds the loading GIF overlay and targetView the slot image. Both are
         * dropped in release, so a second release does nothing to the views.
         */
        private ImageView placeholderView;
        private ImageView targetView;
        private String photoUrl;
        /**
         * Compared by reference with currentPhotos to tell whether the user switched sets during
         * the download.
         */
        TreeMap<Integer, UserPhoto> photoMap;

        /**
         * All four come from refreshPhotoSlots for one slot.
         */
        public CustomGIFTarget(ImageView placeholderView, ImageView targetView, String photoUrl, TreeMap<Integer, UserPhoto> photoMap ){

            this.placeholderView = placeholderView;
            this.targetView = targetView;
            this.photoUrl = photoUrl;
            this.photoMap = photoMap;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            try {

                // Cached even when it isn't drawn, so the next redraw of either set can read it
                // from the cache.
                InternalStorageOperations.getInstance().cacheUserPicture(bitmap, photoUrl);

                // After a mode switch the slot belongs to the other set, so the bitmap must not be
                // drawn there.
                if (photoMap == currentPhotos) {

                    if (targetView != null) {

                        // A view that measures to zero isn't drawn into.
                        targetView.measure(0, 0);

                        /* Skip views that measure to zero size */
                        if ((targetView.getMeasuredWidth() > 0) && (targetView.getMeasuredHeight() > 0)) {

                            targetView.setImageBitmap(bitmap);
                            targetView.setCropToPadding(true);

                            targetView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            int paddingDp = (int) ((4 * getResources().getDisplayMetrics().density) + 0.5f);
                            targetView.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
                        }
                    }
                }

                // Runs after a successful load whether or not the bitmap was drawn.
                release();

            }

            catch (IllegalStateException e) {

                e.printStackTrace();
            }
        }

        /**
         * Re-enables the slot at full alpha, clears the loading GIF, and removes this target from
         * gifTargets. Once the list drops it, nothing else keeps it reachable. unregisterReceivers
         * also calls this for every pending target.
         */
        public void release() {

            if (targetView != null) {

                targetView.setEnabled(true);
                setSlotAlpha(targetView, 1);
            }

            // gifTargets is null once unregisterReceivers has finished, so a late callback skips
            // this step.
            if (gifTargets != null) {

                gifTargets.remove(this);
            }

            if (placeholderView != null) {

                placeholderView.setImageDrawable(null);
            }

            // Once the references are null, repeated calls only try the list removal.
            placeholderView = null;
            targetView = null;
            photoMap = null;
        }

        /**
         * A failed download only releases the slot, and the slot keeps its placeholder.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

            release();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    /*
     * Unregisters the receivers and drops view references when the activity finishes.
     */
    private void unregisterReceivers() {

        /* Manually unregister all receivers to remove bindings */
        try {

            // Each receiver gets its own try block, because unregistering one that isn't
            // registered throws IllegalArgumentException. A single shared block would stop at the
            // first one and skip the rest.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mainPhotoReceiver);

        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        }

        try {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(deletePhotoReceiver);

        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        }

        try {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(swapPhotoReceiver);

        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        }

        try {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(aboutReceiver);

        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        }

        try {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(usernameReceiver);

        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        }

        try {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(addPhotoReceiver);

        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        }

        try {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(jobReceiver);

        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        }

        /* Clear click animation if user leaves during animation */
        if (lastClickedView != null) {

            // A held fade or dim animation is cleared so it no longer runs on the view.
            lastClickedView.clearAnimation();
        }

        /* Clear previous keyboard listeners */
        if (softKeyboard != null) {

            // Its destroy call runs before the reference is set to null.
            softKeyboard.destroy();
        }
        softKeyboard = null;

        /* Break references to activity from views */

        if (photoSlot0 != null) {

            // Removing the listeners stops these views from calling back into this activity.
            photoSlot0.setOnClickListener(null);
        }

        if (photoSlot1 != null) {

            photoSlot1.setOnClickListener(null);
        }

        if (photoSlot2 != null) {

            photoSlot2.setOnClickListener(null);
        }

        if (photoSlot3 != null) {

            photoSlot3.setOnClickListener(null);
        }

        if (photoSlot4 != null) {

            photoSlot4.setOnClickListener(null);
        }

        if (photoSlot5 != null) {

            photoSlot5.setOnClickListener(null);
        }

        if (slotIcon0 != null) {

            slotIcon0.setOnClickListener(null);
        }

        if (slotIcon1 != null) {

            slotIcon1.setOnClickListener(null);
        }

        if (slotIcon2 != null) {

            slotIcon2.setOnClickListener(null);
        }

        if (slotIcon3 != null) {

            slotIcon3.setOnClickListener(null);
        }

        if (slotIcon4 != null) {

            slotIcon4.setOnClickListener(null);
        }

        if (modeLabel != null) {

            modeLabel.setOnClickListener(null);
        }

        if (leftArrowButton != null) {

            leftArrowButton.setOnClickListener(null);
        }

        if (rightArrowButton != null) {

            rightArrowButton.setOnClickListener(null);
        }

        if (backLabel != null) {

            backLabel.setOnClickListener(null);
        }

        if (headerLabel != null) {

            headerLabel.setOnClickListener(null);
        }

        if (statusLabel != null) {

            statusLabel.setOnClickListener(null);
        }

        if (jobInput != null) {

            jobInput.addTextChangedListener(null);
        }

        if (usernameInput != null) {

            usernameInput.addTextChangedListener(null);
        }

        if (aboutInput != null) {

            aboutInput.addTextChangedListener(null);
        }

        if (jobInput != null) {

            jobInput.setOnTouchListener(null);
        }

        if (usernameInput != null) {

            usernameInput.setOnTouchListener(null);
        }

        if (mainLayout != null) {

            mainLayout.setOnClickListener(null);
        }

        if (keyboardLayout != null) {

            keyboardLayout.setOnClickListener(null);
        }

        /* Remove any leaked observers from singleton */
        ThumbIncreaseBudgetObservable.getInstance().deleteObservers();

        /* Remove references to broadcast receivers */

        mainPhotoReceiver = null;
        // After this, a reply broadcast has no receiver in this activity to reach.
        deletePhotoReceiver = null;
        swapPhotoReceiver = null;
        aboutReceiver = null;
        usernameReceiver = null;
        addPhotoReceiver = null;
        jobReceiver = null;

        mainLayout = null;
        keyboardLayout = null;

        photoSlot0 = null;
        photoSlot1 = null;
        photoSlot2 = null;
        photoSlot3 = null;
        photoSlot4 = null;
        photoSlot5 = null;

        slotOverlay0 = null;
        slotOverlay1 = null;
        slotOverlay2 = null;
        slotOverlay3 = null;
        slotOverlay4 = null;
        slotOverlay5 = null;

        slotIcon0 = null;
        slotIcon1 = null;
        slotIcon2 = null;
        slotIcon3 = null;
        slotIcon4 = null;

        slotWrapper0 = null;
        slotWrapper1 = null;
        slotWrapper2 = null;
        slotWrapper3 = null;
        slotWrapper4 = null;
        slotWrapper5 = null;

        leftArrowButton = null;
        rightArrowButton = null;

        modeLabel = null;

        footerLayout = null;

        backLabel = null;
        headerLabel = null;
        statusLabel = null;

        tierLabel = null;
        usernameLabel = null;
        jobLabel = null;

        jobInput = null;
        usernameInput = null;
        aboutInput = null;

        // The lists are emptied before their fields are set to null.
        if (photoSlots != null) {

            photoSlots.clear();
        }

        if (slotIcons != null) {

            slotIcons.clear();
        }

        if (slotOverlays != null) {

            slotOverlays.clear();
        }

        try {

            if (gifTargets != null)
            {
                /* Iterate over a copy, release() removes the target from the list */
                for(CustomGIFTarget gifTarget : new ArrayList<>(gifTargets))
                {
                    // Each release also removes that target from gifTargets, which is why the loop
                    // runs over a copy.
                    gifTarget.release();
                }
            }
        }

        catch (Exception e) {

            e.printStackTrace();
        }

        // Anything still in the list after the releases is dropped here.
        if (gifTargets != null) {

            gifTargets.clear();
        }

        // currentPhotos is one of the two maps below, so this clears that map's contents as well.
        if (currentPhotos != null) {

            currentPhotos.clear();
        }

        if (profilePhotos != null) {

            profilePhotos.clear();
        }

        if (galleryPhotos != null) {

            galleryPhotos.clear();
        }

        // From here on, a late callback that reads these fields finds null.
        photoSlots = null;
        slotIcons = null;
        slotOverlays = null;
        gifTargets = null;

        currentPhotos = null;

        profilePhotos = null;
        galleryPhotos = null;

        mainPlaceholder = null;
        placeholder = null;

        pendingBitmap = null;

        rewardDialog = null;
    }
}
