/*
 * Lets the user pick the location the app uses (near me, London, or another city typed into a
 * field with place suggestions) and saves it when the change button is confirmed. onCreate binds
 * the views, sizes and styles them from the screen width, shows the saved location and builds a
 * Places client, then setupListeners wires the clicks and a debounced lookup. Each edit of the
 * field posts a lookup to a background handler thread, which fetches suggestions and place ids,
 * swaps them into the adapter on the UI thread, and then signals the handler to refresh the
 * dropdown. The choice is held in currentLocation until the button validates it, stores it,
 * broadcasts the change and closes the screen.
 */
package pro.mitaza.takemeout.ui.user.appSettings;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.CurrentLocation;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.user.topMenu.TopMenu;

public class ChangeLocationActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Holds the suggestion texts and the matching place ids as two index-aligned lists, plus the
     * placeApi used for lookups; the confirm step relies on both lists lining up.
     */
    private PlacesAutoCompleteAdapter placesAdapter;

    @Bind(R.id.topMenuLeftContainer)
    public FrameLayout mtopMenuLeftContainer;

    @Bind(R.id.topMenuOpenMainMenu)
    public ImageView mtopMenuOpenMainMenu;

    @Bind(R.id.topMenuTMObalance)
    public TextView mtopMenuTMObalance;

    @Bind(R.id.topMenuBackButton)
    public TextView mtopMenuBackButton;

    @Bind(R.id.topMenuShowProfiles)
    public ViewGroup mtopMenuShowProfiles;

    @Bind(R.id.topMenuShowChats)
    public ViewGroup mtopMenuShowChats;

    @Bind(R.id.topMenuMainContainer)
    public Toolbar mtopMenuMainContainer;

    @Bind(R.id.topMenuTMOLogo)
    public ImageView mtopMenuTMOLogo;

    @Bind(R.id.topMenuShowChatsCounter)
    public TextView mtopMenuShowChatsCounter;

    @Bind(R.id.topMenuShowChatsIcon)
    public ImageView mtopMenuShowChatsIcon;

    @Bind(R.id.scrollview)
    public ScrollView mScrollview;

    @Bind(R.id.llMainContainer)
    public LinearLayout mLlMainContainer;

    @Bind(R.id.tvTitle)
    public TextView mTvTitle;

    @Bind(R.id.btChangeLocation)
    public Button mBtChangeLocation;

    @Bind(R.id.tvCurrentLocation)
    public TextView mTvCurrentLocation;

    @Bind(R.id.tvLondon)
    public TextView mTvLondon;

    @Bind(R.id.tvSearch)
    public TextView mTvSearch;

    @Bind(R.id.ivCurrentLocation)
    public CircleImageView mIvCurrentLocation;

    @Bind(R.id.ivLondon)
    public CircleImageView mIvLondon;

    @Bind(R.id.ivSearch)
    public CircleImageView mIvSearch;

    @Bind(R.id.flCurrentLocContainer)
    public FrameLayout mFlCurrentLocContainer;

    @Bind(R.id.flLondonContainer)
    public FrameLayout mFlLondonContainer;

    @Bind(R.id.flOtherLocContainer)
    public FrameLayout mFlOtherLocContainer;

    @Bind(R.id.autocomplete_places)
    public AutoCompleteTextView mAutocompleteView;

    /**
     * The selection shown on screen; it is only written to UserProfileManager when the change
     * button passes validation.
     */
    CurrentLocation currentLocation;

    /**
     * Passed to setCityFromPlaces on confirm; a failed connection sets it to null, so a later
     * confirmation passes null.
     */
    private GoogleApiClient apiClient;

    /**
     * Created once in setupListeners on handlerThread's looper, so lookups posted to it run off
     * the UI thread.
     */
    Handler handler;

    HandlerThread handlerThread;

    /**
     * Tracks whether updateLocation forced the soft keyboard open; toggleSoftInput flips the
     * keyboard, so without this flag a second tap on the other-location row would close it again.
     */
    boolean keyboardShown = false;
    /**
     * Set by any location click or by tapping the text field; when true for OTHER, confirming
     * requires the text to match a suggestion exactly.
     */
    boolean locationPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_change_location);

        ButterKnife.bind(this);
        // The manager is initialised before anything below reads the user type, city or location
        // from it.
        UserProfileManager.getInstance().initManagers(getApplicationContext());

        setupTopMenu();

        applyLayout();

        currentLocation = UserProfileManager.getInstance().getCurrentLocation();
        // Runs before setupListeners adds the TextWatcher, so filling the field with the saved
        // city here starts no lookup; reload is false, so the button stays hidden and the keyboard
        // is not forced open.
        updateLocation(currentLocation, false);
        // Set here as well because updateLocation only fills this label for NEARME, and the row
        // must show the city whatever location is saved.
        mTvCurrentLocation.setText(String.format(getString(R.string.lbl_near_me_long), UserProfileManager.getInstance().getCurrentCity()));
        mIvCurrentLocation.setBackgroundResource(UtilityClass.getUserTypeBackgroundDrawable(UserProfileManager.getInstance().getUserType()));
        mIvLondon.setBackgroundResource(UtilityClass.getUserTypeBackgroundDrawable(UserProfileManager.getInstance().getUserType()));
        mIvSearch.setBackgroundResource(UtilityClass.getUserTypeBackgroundDrawable(UserProfileManager.getInstance().getUserType()));

        placesAdapter = new PlacesAutoCompleteAdapter(this, R.layout.places_item);
        mAutocompleteView.setAdapter(placesAdapter);

        setupListeners();

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // reports failures to onConnectionFailed below.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();
        // Focus moves from the text field to an icon, and the button stays hidden until the user
        // taps a location row.
        mAutocompleteView.clearFocus();
        mIvCurrentLocation.requestFocus();
        mBtChangeLocation.setVisibility(View.INVISIBLE);
    }

    @Override public void onResume() {
        super.onResume();
        BackendCalls backendCalls = new BackendCalls();
        // Reports the screen each time it resumes, not only on creation.
        backendCalls.trackScreen(this, null, Constant.changeLocationActivity, 200);
    }

    public void setupListeners() {
        mBtChangeLocation.setOnClickListener(this);
        mFlCurrentLocContainer.setOnClickListener(this);
        mFlLondonContainer.setOnClickListener(this);
        mFlOtherLocContainer.setOnClickListener(this);
        mAutocompleteView.setOnClickListener(this);
        // The guard keeps a second call from starting another thread and replacing the handler.
        if (handler == null) {
            handlerThread = new HandlerThread("TAG", Process.THREAD_PRIORITY_DEFAULT);
            handlerThread.start();

            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message inputMessage) {
                    // Message 1 is sent after new lists are installed; it arrives on the
                    // background thread, so the adapter notification is posted back to the UI
                    // thread.
                    switch (inputMessage.what) {
                        case 1:
                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    ArrayList<String> usSuggestions = placesAdapter.suggestions;
                                    // Rows present means a normal refresh; a null or empty list
                                    // makes the adapter report its data as invalid instead.
                                    if (usSuggestions != null && usSuggestions.size() > 0) {
                                        placesAdapter.notifyDataSetChanged();
                                    } else {
                                        placesAdapter.notifyDataSetInvalidated();
                                    }
                                }
                            });
                            break;
                    }
                }
            };
        }

        mAutocompleteView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    hideKeyboard(ChangeLocationActivity.this);
                    // Cleared so the next tap on the other-location row forces the keyboard open
                    // again.
                    keyboardShown = false;
                    return true;
                }
                return false;
            }
        });

        mAutocompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                final String query = charSequence.toString();
                // Drops every pending lookup and refresh message, which debounces typing: after
                // three quick keystrokes only the last query runs, 500 ms after the last edit.
                handler.removeCallbacksAndMessages(null);

                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        // Runs on the handler thread; the query was captured when the text
                        // changed, so a later edit cannot alter it.
                        final ArrayList<String> newSuggestions = placesAdapter.placeApi.autocomplete(query, getString(R.string.places_api_key));
                        final ArrayList<String> newPlaceIds = placesAdapter.placeApi.getPlaceIds();
                        if (newSuggestions != null && newSuggestions.size() > 0) {
                            // The padding is added only when there are results, so an empty result
                            // stays empty and the refresh step invalidates the adapter.
                            newSuggestions.add(""); newPlaceIds.add(""); // Trailing empty row in both lists
                        }
                        // Both lists are replaced together on the UI thread, where they are read.
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                placesAdapter.suggestions = newSuggestions;
                                placesAdapter.placeIds = newPlaceIds;
                                // The handler's case 1 then notifies the adapter on the UI thread.
                                handler.sendEmptyMessage(1);
                            }
                        });
                    }
                }, 500L);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Pending lookups are removed before the thread quits, so none start after the activity is
        // gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handlerThread.quit();
        }
    }

    @Override public void onConnectionFailed(ConnectionResult connectionResult) {
        apiClient = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch that goes down within the top menu's left container is not dispatched
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            float screenX = ev.getX();
            float screenY = ev.getY();

            // The slop passed is a quarter of the container width, for example 50 px for a 200 px
            // wide container.
            if (UtilityClass.hitTestAndClick(mtopMenuLeftContainer, mtopMenuLeftContainer.getWidth()/4, screenX, screenY)) {
                // Returning false means no child view, including the clickable container, receives
                // this down event.
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setupTopMenu() {
        TopMenu.layoutTopMenu(mtopMenuOpenMainMenu, mtopMenuTMOLogo, mtopMenuShowChatsIcon, mtopMenuShowChats, mtopMenuBackButton, mtopMenuTMObalance,
                mtopMenuShowChatsCounter, mtopMenuMainContainer, false, this);
        // The balance slot shows the home title as text, and the chats shortcut is hidden on this
        // screen.
        mtopMenuTMObalance.setText(getString(R.string.top_menu_home_title)); mtopMenuShowChats.setVisibility(View.GONE);
    }

    /**
     * The back key and a tap on the top menu's left container both end up here, so either one
     * hides the keyboard and closes the screen with the push-down animation, which must be set
     * right after finish.
     */
    @OnClick(R.id.topMenuLeftContainer) @Override public void onBackPressed() {
        hideKeyboard(this);
        finish();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    /**
     * Switches which of the three row icons is visible, and shows the text field only for OTHER.
     */
    public void updateLocation(CurrentLocation currentLocation, boolean reload) {
        //reload is true when called from a click
        //false when the activity is created
        if (reload) {
            // A click marks the choice as unconfirmed and shows the button, which is the only way
            // it becomes visible.
            locationPending = true;
            mBtChangeLocation.setVisibility(View.VISIBLE);
        }

        switch(currentLocation){
            case NEARME:
                mIvCurrentLocation.setVisibility(View.VISIBLE);
                mIvLondon.setVisibility(View.INVISIBLE);
                mIvSearch.setVisibility(View.INVISIBLE);
                mAutocompleteView.setVisibility(View.GONE);
                mTvCurrentLocation.setText(String.format(getString(R.string.lbl_near_me_long), UserProfileManager.getInstance().getCurrentCity()));
                keyboardShown = false;
                break;
            case LONDON:
                mIvCurrentLocation.setVisibility(View.INVISIBLE);
                mIvLondon.setVisibility(View.VISIBLE);
                mIvSearch.setVisibility(View.INVISIBLE);
                mAutocompleteView.setVisibility(View.GONE);
                keyboardShown = false;
                break;
            case OTHER:
                mIvCurrentLocation.setVisibility(View.INVISIBLE);
                mIvLondon.setVisibility(View.INVISIBLE);
                mIvSearch.setVisibility(View.VISIBLE);
                mAutocompleteView.setVisibility(View.VISIBLE);
                if (reload) {
                    // Focus is only taken on a click, so opening the screen with OTHER saved does
                    // not grab focus.
                    mAutocompleteView.requestFocus();
                }
                // Once listeners are set, this setText fires the TextWatcher and starts a lookup
                // for the stored city.
                mAutocompleteView.setText(UserProfileManager.getInstance().getFullCity());
                if (!keyboardShown && reload) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    keyboardShown = true;
                }
                break;
        }

    }

    /**
     * Uses the text field's window token, so it works whichever view has focus.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAutocompleteView.getWindowToken(), 0);
    }

    @Override public void onClick(View v) {
        // Every handled click plays the fade-in animation on the tapped view first.
        v.startAnimation(UtilityClass.createFadeInAnimation());

        // Starts as true, so any path below that does not clear it shows the error message.
        boolean error = true;

        switch(v.getId()){
            case R.id.flCurrentLocContainer:
                currentLocation = CurrentLocation.NEARME;
                // Refreshed before updateLocation so the near-me label reads the city after this
                // call.
                UserProfileManager.getInstance().updateCurrentCity(this);
                updateLocation(currentLocation, true);
                hideKeyboard(this);
                break;
            case R.id.flLondonContainer:
                currentLocation = CurrentLocation.LONDON;
                updateLocation(currentLocation, true);
                hideKeyboard(this);
                break;
            case R.id.flOtherLocContainer:
                currentLocation = CurrentLocation.OTHER;
                updateLocation(currentLocation, true);
                break;
            case R.id.autocomplete_places:
                locationPending = true;
                // Clearing the text also runs the TextWatcher, which posts a lookup for the empty
                // query.
                mAutocompleteView.setText("");
                break;
            case R.id.btChangeLocation:
                // A typed location is only accepted when it is one of the suggestions
                if (currentLocation == CurrentLocation.OTHER) {
                    // Text of one character or none leaves error set, so "P" is rejected.
                    if (mAutocompleteView.getText() != null && mAutocompleteView.getText().toString().length() > 1) {
                        if (locationPending) {
                            // With no suggestion list yet, error stays true even for longer text.
                            if (placesAdapter.suggestions != null)
                                error = (!placesAdapter.suggestions.contains(mAutocompleteView.getText().toString()));
                        } else error = false;
                    }
                } else error = false;

                if (!error) {
                    if (currentLocation == CurrentLocation.OTHER && locationPending) {
                        String selectedFromSuggestions = mAutocompleteView.getText().toString();
                        // Validation above guarantees the text is in suggestions, so position is
                        // not -1; the empty padding row never matches, because the text has more
                        // than one character.
                        int position = placesAdapter.suggestions.indexOf(selectedFromSuggestions);
                        // Safe to index because placeIds and suggestions were replaced together
                        // and padded together on the UI thread.
                        String placeId = placesAdapter.placeIds.get(position);
                        UserProfileManager.getInstance().setCityFromPlaces(selectedFromSuggestions, placeId, apiClient);
                    }
                    UserProfileManager.getInstance().setCurrentLocation(currentLocation);
                    // Sent after the location is stored, so receivers read the new value.
                    UtilityClass.sendBroadcast(getApplicationContext(), Constant.appChangeLocation);
                    onBackPressed();
                }else{
                    UtilityClass.showMessageAndGetDuration(this, getString(R.string.msg_error_location));
                }

                break;
        }
    }

    /**
     * Derives every size from screen width through AppSettingsActivity's ratios, then fits font
     * sizes to those widths.
     */
    private void applyLayout() {
        mScrollview.setVerticalScrollBarEnabled(false); mScrollview.setHorizontalScrollBarEnabled(false); mScrollview.setOverScrollMode(View.OVER_SCROLL_NEVER);

        int buttonBackground = UtilityClass.getUserTypeAvatarRes(UserProfileManager.getInstance().getUserType());
        mBtChangeLocation.setBackgroundResource(buttonBackground);

        int screenWidth = UtilityClass.getScreenWidth(this);
        int buttonWidth = (int) (AppSettingsActivity.buttonWidthRatio * screenWidth);
        int contentWidth = (int) (AppSettingsActivity.contentWidthRatio * screenWidth);
        int textButtonWidth = (int) (buttonWidth * AppSettingsActivity.smallTextRatio);
        int textTitleWidth = (int) (AppSettingsActivity.headingTextRatio * screenWidth);
        // The label width is 1.2 times the label ratio; with a ratio of 0.5 and a 1080 px screen
        // it is 648 px.
        int textLabelWidth = (int) (AppSettingsActivity.labelTextRatio * 1.2 * screenWidth);
        Typeface linotteBoldFont = Typeface.createFromAsset(getAssets(), getResources().getString(AppSettingsActivity.headingFontResId));
        Typeface linotteLight = Typeface.createFromAsset(getAssets(), getResources().getString(AppSettingsActivity.bodyFontResId));
        Typeface openSansLight = Typeface.createFromAsset(getAssets(), getResources().getString(AppSettingsActivity.locationFontResId));
        // Each size is the largest, up to maxTextSize, at which the given string fits its width in
        // that typeface.
        int fontSizeButtons = UtilityClass.fitTextSizeWithPaint(getString(R.string.lbl_change_location), textButtonWidth, AppSettingsActivity.maxTextSize, linotteBoldFont);
        int fontSizeTitles = UtilityClass.fitTextSizeWithPaint(getString(R.string.lbl_title_change_location), textTitleWidth, AppSettingsActivity.maxTextSize, linotteBoldFont);
        int fontSizeLabels = UtilityClass.fitTextSizeWithPaint(getString(R.string.lbl_current_location), textLabelWidth, AppSettingsActivity.maxTextSize, linotteLight);
        UtilityClass.applyFontToTextView(mTvTitle, linotteBoldFont, fontSizeTitles);
        UtilityClass.applyFontToTextView(mTvCurrentLocation, linotteLight, fontSizeLabels);
        UtilityClass.applyFontToTextView(mTvLondon, linotteLight, fontSizeLabels);
        UtilityClass.applyFontToTextView(mTvSearch, linotteLight, fontSizeLabels);
        mAutocompleteView.setTypeface(openSansLight);
        mAutocompleteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLabels);
        UtilityClass.applyFontToTextView(mBtChangeLocation, linotteBoldFont, fontSizeButtons);
        int fontColor = UtilityClass.getUserTypeTextColor(UserProfileManager.getInstance().getUserType(), getApplicationContext());
        mTvCurrentLocation.setTextColor(fontColor);
        mTvLondon.setTextColor(fontColor);
        mTvSearch.setTextColor(fontColor);
        mAutocompleteView.setTextColor(fontColor);

        mLlMainContainer.getLayoutParams().width = contentWidth;
        mFlCurrentLocContainer.getLayoutParams().width = contentWidth;
        mFlLondonContainer.getLayoutParams().width = contentWidth;
        mFlOtherLocContainer.getLayoutParams().width = contentWidth;

        // The icon unit is the height of a line of button text; icons are twice that, so a unit of
        // 30 px gives 60×60 icons.
        int iconSizeH = (int) UtilityClass.measureTextBlockHeight("AAA", fontSizeButtons, linotteBoldFont);
        UtilityClass.setLayoutSize(mIvCurrentLocation, iconSizeH*2, iconSizeH*2);
        UtilityClass.setLayoutSize(mIvSearch, iconSizeH*2, iconSizeH*2);
        UtilityClass.setLayoutSize(mIvLondon, iconSizeH*2, iconSizeH*2);

        // Labels take the content width less four units, leaving room for the icon beside them:
        // 900 − 120 = 780 px with a 30 px unit.
        mTvLondon.getLayoutParams().width = contentWidth - (iconSizeH * 4);
        mTvSearch.getLayoutParams().width = contentWidth - (iconSizeH * 4);
        mTvCurrentLocation.getLayoutParams().width = contentWidth - (iconSizeH * 4);

        int buttonsHeight = (int) (iconSizeH * AppSettingsActivity.buttonHeightMultiplier);
        UtilityClass.setLayoutSize(mBtChangeLocation, buttonWidth, buttonsHeight);
        mBtChangeLocation.setPadding(0, 0, 0, 0);

        // Vertical spacing scales with button height and left spacing with screen width; the title
        // and labels get half the vertical margin above and below, for example 20 px each when the
        // full margin is 40 px.
        int defaultMarginsT = (int) (buttonsHeight * AppSettingsActivity.sectionPaddingRatio);
        int defaultMarginsR = (int) (screenWidth * AppSettingsActivity.spacingRatio);

        UtilityClass.setMargins(mLlMainContainer, 0, defaultMarginsT, 0, 0);
        UtilityClass.setMargins(mBtChangeLocation, 0, defaultMarginsT, 0, 0);
        UtilityClass.setMargins(mTvTitle, 0, defaultMarginsT/2, 0, defaultMarginsT/2);
        UtilityClass.setMargins(mTvLondon, defaultMarginsR, defaultMarginsT/2, 0, defaultMarginsT/2);
        UtilityClass.setMargins(mTvSearch, defaultMarginsR, defaultMarginsT/2, 0, defaultMarginsT/2);
        UtilityClass.setMargins(mTvCurrentLocation, defaultMarginsR, defaultMarginsT/2, 0, defaultMarginsT/2);

    }
}
