/*
 * Shows up to six places chosen by a user as a two-column, three-row grid of circular buttons
 * inside a dialog, and routes taps on them to information, invite or edit actions depending on the
 * workflow. newInstance stores the user, workflow and listener in fields; onCreateView binds the
 * views and calls layoutPlaces, which sizes everything from the screen and then calls loadPlaces
 * and populatePlaces. Each slot is filled from a local category icon, from a Yelp business fetched
 * asynchronously (delivered through the listener and then through Picasso into an
 * ActivityPictureLoader), or from preset categories chosen by fillSlots. Filling also resets and
 * counts values in the shared UserProfileManager singleton. The owner must call onDismiss to drop
 * pending loaders, the open dialog and the view references.
 */
package pro.mitaza.takemeout.ui.popups.swipe_buget_information_dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPBusiness;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.user_profile_manager.YelpAPIManager;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.InviteWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.PlacesWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.UserRestricted;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.enumerations.VIPStatus;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.popups.OutOfLikesDialog;
import pro.mitaza.takemeout.ui.popups.SendInviteDialog;
import pro.mitaza.takemeout.ui.popups.place_information_dialog.PlaceInformationDialog;

/**
 * Screen that shows places choose by the user
 */
public class PlacesChosenByUserFragment extends Fragment implements View.OnClickListener {

    /**
     * Supplied by newInstance and possibly null. Edit taps report the slot through
     * onPositionChanged, and a sent invite reports through onPlaceUpdated.
     */
    protected PlaceInformationDialog.ChangePlacesListener changeListener;
    /**
     * Account type of the signed-in user. It picks the circle background and is passed on to the
     * place dialog.
     */
    protected UserType userType;
    /**
     * Selects the slot labels, the look of empty slots, how fillSlots chooses presets and what a
     * tap opens.
     */
    protected DetailedProfileWorkflow workflow;
    /**
     * One entry per slot, index 0..5 matching the view arrays; an empty string marks an empty
     * slot. setPlaceSlot writes preset names into it, and onPlaceClicked reads it to find a cached
     * business.
     */
    protected String[] placeIds;
    protected User user;
    /**
     * Holds strong references to pending Picasso targets, because Picasso keeps Targets only
     * weakly and an unreferenced loader could be collected before its image arrives. Loaders
     * remove themselves in release, and onDismiss clears the list.
     */
    List<ActivityPictureLoader> pictureLoaders;
    /**
     * Kept so that a second tap does not open another dialog while this one is showing. onDismiss
     * unregisters it.
     */
    PlaceInformationDialog placeInfoDialog;
    /**
     * Bound by ButterKnife in onCreateView. Each group of six below is numbered 1..6 and appears
     * in that order in every array, so suffix n always matches array index n-1.
     */
    @Bind(R.id.place_title)
    public TextView mPlacesTitle;
    @Bind(R.id.place_main_container)
    public LinearLayout mPlacesMainContainer;
    /**
     * Tappable frame of each slot; the odd-numbered frames form the left column and the
     * even-numbered ones the right column.
     */
    @Bind(R.id.place_button_container_1)
    public FrameLayout mPlaceButtonContainer1;
    @Bind(R.id.place_button_container_2)
    public FrameLayout mPlaceButtonContainer2;
    @Bind(R.id.place_button_container_3)
    public FrameLayout mPlaceButtonContainer3;
    @Bind(R.id.place_button_container_4)
    public FrameLayout mPlaceButtonContainer4;
    @Bind(R.id.place_button_container_5)
    public FrameLayout mPlaceButtonContainer5;
    @Bind(R.id.place_button_container_6)
    public FrameLayout mPlaceButtonContainer6;
    /**
     * Circular image of each slot, showing a business photo, a category icon or just the
     * type-dependent background.
     */
    @Bind(R.id.places_button_places_1)
    public CircleImageView mPlacesButtonPlaces1;
    @Bind(R.id.places_button_places_2)
    public CircleImageView mPlacesButtonPlaces2;
    @Bind(R.id.places_button_places_3)
    public CircleImageView mPlacesButtonPlaces3;
    @Bind(R.id.places_button_places_4)
    public CircleImageView mPlacesButtonPlaces4;
    @Bind(R.id.places_button_places_5)
    public CircleImageView mPlacesButtonPlaces5;
    @Bind(R.id.places_button_places_6)
    public CircleImageView mPlacesButtonPlaces6;
    /**
     * Small overlay icon of each slot, used for the loading wheel, the plus icon or the faded
     * placeholder.
     */
    @Bind(R.id.places_button_places_placeholder_1)
    public ImageView mPlacesButtonPlacesPlaceholder1;
    @Bind(R.id.places_button_places_placeholder_2)
    public ImageView mPlacesButtonPlacesPlaceholder2;
    @Bind(R.id.places_button_places_placeholder_3)
    public ImageView mPlacesButtonPlacesPlaceholder3;
    @Bind(R.id.places_button_places_placeholder_4)
    public ImageView mPlacesButtonPlacesPlaceholder4;
    @Bind(R.id.places_button_places_placeholder_5)
    public ImageView mPlacesButtonPlacesPlaceholder5;
    @Bind(R.id.places_button_places_placeholder_6)
    public ImageView mPlacesButtonPlacesPlaceholder6;
    /**
     * Label under each slot. Its text doubles as slot state: onPlaceClicked compares it with the
     * loading, default and tap-to-edit strings to decide what a tap does.
     */
    @Bind(R.id.places_button_places_tv_1)
    public TextView mPlacesButtonPlacesTv1;
    @Bind(R.id.places_button_places_tv_2)
    public TextView mPlacesButtonPlacesTv2;
    @Bind(R.id.places_button_places_tv_3)
    public TextView mPlacesButtonPlacesTv3;
    @Bind(R.id.places_button_places_tv_4)
    public TextView mPlacesButtonPlacesTv4;
    @Bind(R.id.places_button_places_tv_5)
    public TextView mPlacesButtonPlacesTv5;
    @Bind(R.id.places_button_places_tv_6)
    public TextView mPlacesButtonPlacesTv6;
    /**
     * Attribution image, made visible only when at least one slot has an id.
     */
    @Bind(R.id.places_poweredByYelp)
    public ImageView mPlacesPoweredByYelpIv;
    /**
     * Kept so that repeated taps do not stack invite or out-of-likes dialogs; a new one is created
     * only when the last is absent or not showing.
     */
    private SendInviteDialog sendInviteDialog;
    private OutOfLikesDialog outOfLikesDialog;

    /**
     * Creates new instance of the fragment
     *
     * @param userType user's account type of the signed in user
     * @param workflow defines display logic
     * @param user     user who's profile is shown
     * @return new instance of the fragment
     */
    public static PlacesChosenByUserFragment newInstance(
            UserType userType, DetailedProfileWorkflow workflow, User user, PlaceInformationDialog.ChangePlacesListener listener) {
        // State is put into plain fields rather than an arguments Bundle, so an instance recreated
        // by the system has a null user; onCreateView checks for this.
        PlacesChosenByUserFragment fragment = new PlacesChosenByUserFragment();

        fragment.userType = userType;
        fragment.workflow = workflow;
        fragment.placeIds = user.getPlaces();
        fragment.user = user;
        fragment.changeListener = listener;

        return fragment;
    }

    /**
     * Creates the view
     *
     * @param inflater           inflater object
     * @param container          container that contains the fragment
     * @param savedInstanceState savedInstanceState object
     * @return root view of the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.activity_places_chosen_by_user, container, false);
        // Binding must come before layoutPlaces, which reads every bound field.
        ButterKnife.bind(this, fragmentView);
        if (user == null) {
            // Recreated by the system without newInstance: no places to show, and its dialog closes.
            return fragmentView;
        }

        layoutPlaces();

        return fragmentView;
    }

    /**
     * Lays out elements and allocates place data
     */
    private void layoutPlaces() {
        // Both dimensions come from the activity, so this must run while the fragment is attached.
        int sw = UtilityClass.getScreenWidth((Context) getActivity());
        int sh = UtilityClass.getContentHeight(getActivity());

        int mainContainerWidth, mainContainerHeight, placeSize;

        // The grid width follows the dialog's own width ratio, and the grid height is 85% of the
        // content height.
        mainContainerWidth = (int) (SwipeBudgetInformationDialog.screenWidthRatio * sw);
        mainContainerHeight = (int) (0.85 * sh);

        // Each circle fits four across and five down, whichever is smaller. Example: a 900 by 1500
        // container gives min(225, 300) = 225.
        placeSize = Math.min(mainContainerWidth / 4, mainContainerHeight / 5);

        // The title depends on the shown user's tier. Any other type leaves the title at its
        // layout default.
        if (user.getUserType() == UserType.BRONZE)
            mPlacesTitle.setText(String.format(getResources().getString(R.string.place_title_bronze), user.getFirstName().toUpperCase()));
        else if (user.getUserType() == UserType.SILVER)
            mPlacesTitle.setText(String.format(getResources().getString(R.string.place_title_silver), user.getFirstName().toUpperCase()));
        else if (user.getUserType() == UserType.GOLD)
            mPlacesTitle.setText(String.format(getResources().getString(R.string.place_title_gold), user.getFirstName().toUpperCase()));

        // Splits the height left after four circle heights into four parts and expresses one part
        // as a fraction of a circle. Example: (1500 - 4*225) / 4 / 225 = 0.667.
        double heightRatio = (mainContainerHeight - 4 * placeSize) / 4.0 / (1 * placeSize);
        double widthRatio = 2.25;

        // Labels are 900 / 2.25 = 400 wide and 0.667 * 225 = 150 tall in the example.
        int buttonWidth = (int) (mainContainerWidth / widthRatio);
        int placeTvHeight = (int) (heightRatio * placeSize);

        // Example values: top margin 150/3 = 50; spaceBetweenPlaces (900 - 450) / 3 = 150; a
        // quarter of that is 37; buttonMarginHorB is 111.
        int buttonTopMargin = placeTvHeight / 3;
        int spaceBetweenPlaces = (mainContainerWidth - 2 * placeSize) / 3;
        int spaceBetweenP14 = spaceBetweenPlaces / 4;
        int buttonMarginHorB = spaceBetweenP14 * 3;
        // Offset that centres a label of buttonWidth under its circle. Example: 112 + 111 - 200 =
        // 23.
        int buttonMarginHorB1 = placeSize / 2 + buttonMarginHorB - buttonWidth / 2;
        // Right-column label offset is the width left after two labels and two left offsets: 900 -
        // 800 - 46 = 54 in the example.
        int buttonMarginHorB2 = mainContainerWidth - 2 * buttonWidth - 2 * buttonMarginHorB1;

        Typeface sfuiDisplayLight = Typeface.createFromAsset(getResources().getAssets(), getResources().getString(R.string.typeface_sfui_display_light));
        // One size is fitted from a fixed sample string and a width of mainContainerWidth / 2.75.
        // It is applied to all six labels, so their size does not depend on their text.
        int titleSize = UtilityClass.fitTextSizeWithPaint("AAAAAAA AAAAAA", (int) (mainContainerWidth / 2.75), 100, sfuiDisplayLight);

        mPlacesTitle.setTypeface(sfuiDisplayLight);
        mPlacesButtonPlacesTv1.setText("TEST");
        mPlacesButtonPlacesTv1.measure(0, 0);

        // adjusting places buttons
        for (TextView placeTextView : new TextView[]{mPlacesButtonPlacesTv1, mPlacesButtonPlacesTv2, mPlacesButtonPlacesTv3, mPlacesButtonPlacesTv4, mPlacesButtonPlacesTv5, mPlacesButtonPlacesTv6}) {
            // adjusting width and height for each button
            UtilityClass.setLayoutSize(placeTextView, buttonWidth, placeTvHeight);

            // adjusting font and font size
            UtilityClass.applyFontToTextView(placeTextView, sfuiDisplayLight, titleSize);

            // adjusting spaces
            if (placeTextView == mPlacesButtonPlacesTv1 || placeTextView == mPlacesButtonPlacesTv3 || placeTextView == mPlacesButtonPlacesTv5) {
                UtilityClass.setMargins(placeTextView, buttonMarginHorB1, 0, 0, 0);
            } else {
                UtilityClass.setMargins(placeTextView, buttonMarginHorB2, 0, 0, 0);
            }
            // Initial labels only; populatePlaces overwrites them per slot right after.
            if (workflow == DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE)
                placeTextView.setText(getString(R.string.place_tap_to_edit_place));
            else
                placeTextView.setText(getString(R.string.default_place_text));
        }

        // Overlay icons start at a third of the circle size. Example: 225 / 3 = 75.
        int miniPlaceholderSize = placeSize / 3;
        for (ImageView placeholderImageView : new ImageView[]{mPlacesButtonPlacesPlaceholder1, mPlacesButtonPlacesPlaceholder2, mPlacesButtonPlacesPlaceholder3, mPlacesButtonPlacesPlaceholder4, mPlacesButtonPlacesPlaceholder5, mPlacesButtonPlacesPlaceholder6}) {
            // adjusting width and height for placeholder images
            UtilityClass.setLayoutSize(placeholderImageView, miniPlaceholderSize, miniPlaceholderSize);

            placeholderImageView.setBackgroundColor(Color.TRANSPARENT);
            placeholderImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // adjusting places image views
        for (CircleImageView placeImageView : new CircleImageView[]{mPlacesButtonPlaces1, mPlacesButtonPlaces2, mPlacesButtonPlaces3, mPlacesButtonPlaces4, mPlacesButtonPlaces5, mPlacesButtonPlaces6}) {
            // adjusting width and height for each place image view
            UtilityClass.setLayoutSize(placeImageView, placeSize, placeSize);

            // adjusting border width and color for each place image view
            UtilityClass.applyTypeResourceBackground(placeImageView, getContext(), 2131165506, userType);

            // CENTER_CROP fills the whole circle with the photo and crops it instead of
            // letterboxing.
            placeImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        FrameLayout container;

        // adjusting left margins and top margins for places
        container = mPlaceButtonContainer1;
        // Left frames sit at buttonMarginHorB and right frames a further 3 * spaceBetweenP14 in
        // (111 and 222 in the example). Only the top row gets the top margin, because the lower
        // rows stack below it.
        UtilityClass.setMargins(container, buttonMarginHorB, buttonTopMargin, 0, 0);
        container = mPlaceButtonContainer2;
        UtilityClass.setMargins(container, buttonMarginHorB + spaceBetweenP14 * 3, buttonTopMargin, 0, 0);
        container = mPlaceButtonContainer3;
        UtilityClass.setMargins(container, buttonMarginHorB, 0, 0, 0);
        container = mPlaceButtonContainer4;
        UtilityClass.setMargins(container, buttonMarginHorB + spaceBetweenP14 * 3, 0, 0, 0);
        container = mPlaceButtonContainer5;
        UtilityClass.setMargins(container, buttonMarginHorB, 0, 0, 0);
        container = mPlaceButtonContainer6;
        UtilityClass.setMargins(container, buttonMarginHorB + spaceBetweenP14 * 3, 0, 0, 0);

        // The logo is decoded at the size it will be shown, 2.5 by 0.3 circle sizes (562 by 67 for
        // a 225 circle), so no larger bitmap is held.
        mPlacesPoweredByYelpIv.setImageBitmap(UtilityClass.decodeSampledResource(getResources(), R.drawable.powered_by_yelp, (int) (2.5 * placeSize), (int) (0.3 * placeSize)));
        UtilityClass.setLayoutSize(mPlacesPoweredByYelpIv, (int) (2.5 * placeSize), (int) (0.3 * placeSize));

        // All six frames share this fragment's onClick, which tells them apart by view id.
        mPlaceButtonContainer1.setOnClickListener(this);
        mPlaceButtonContainer2.setOnClickListener(this);
        mPlaceButtonContainer3.setOnClickListener(this);
        mPlaceButtonContainer4.setOnClickListener(this);
        mPlaceButtonContainer5.setOnClickListener(this);
        mPlaceButtonContainer6.setOnClickListener(this);

        // Runs last because loadPlaces reads the circle size set above.
        loadPlaces();
    }

    /**
     * Initializes places display logic
     */
    public void loadPlaces() {
        // Reads the height set by layoutPlaces, so this needs layoutPlaces to have run first.
        final int size = mPlacesButtonPlaces1.getLayoutParams().height;

        // The index passed back by each fetch is the slot number given to fetchBusiness, so
        // results can arrive in any order and still land in the right slot. Any index above 4 goes
        // to slot 6.
        populatePlaces(new YelpAPIManager.YelpAPIListener() {
            @Override
            public void onSuccess(int index, YELPBusiness business) {
                if (index == 0)
                    showBusinessPlace(mPlacesButtonPlacesPlaceholder1, mPlacesButtonPlaces1, mPlacesButtonPlacesTv1, size, business, index);
                else if (index == 1)
                    showBusinessPlace(mPlacesButtonPlacesPlaceholder2, mPlacesButtonPlaces2, mPlacesButtonPlacesTv2, size, business, index);
                else if (index == 2)
                    showBusinessPlace(mPlacesButtonPlacesPlaceholder3, mPlacesButtonPlaces3, mPlacesButtonPlacesTv3, size, business, index);
                else if (index == 3)
                    showBusinessPlace(mPlacesButtonPlacesPlaceholder4, mPlacesButtonPlaces4, mPlacesButtonPlacesTv4, size, business, index);
                else if (index == 4)
                    showBusinessPlace(mPlacesButtonPlacesPlaceholder5, mPlacesButtonPlaces5, mPlacesButtonPlacesTv5, size, business, index);
                else
                    showBusinessPlace(mPlacesButtonPlacesPlaceholder6, mPlacesButtonPlaces6, mPlacesButtonPlacesTv6, size, business, index);
            }

            @Override
            public void onFailure(int index) {
                // Indexes the arrays directly, so the reported index must be in 0..5.
                ImageView[] views = new ImageView[]{mPlacesButtonPlacesPlaceholder1, mPlacesButtonPlacesPlaceholder2, mPlacesButtonPlacesPlaceholder3, mPlacesButtonPlacesPlaceholder4, mPlacesButtonPlacesPlaceholder5, mPlacesButtonPlacesPlaceholder6};
                CircleImageView[] views2 = new CircleImageView[]{mPlacesButtonPlaces1, mPlacesButtonPlaces2, mPlacesButtonPlaces3, mPlacesButtonPlaces4, mPlacesButtonPlaces5, mPlacesButtonPlaces6};
                TextView[] views3 = new TextView[]{mPlacesButtonPlacesTv1, mPlacesButtonPlacesTv2, mPlacesButtonPlacesTv3, mPlacesButtonPlacesTv4, mPlacesButtonPlacesTv5, mPlacesButtonPlacesTv6};

                showDefaultPlace(views[index], views2[index], views3[index]);
            }
        }, size, true);
    }

    /**
     * Puts loaded places from string array into the views
     *
     * @param listener     listener for YELP API places fetching transaction
     * @param size         size of the buttons
     * @param internetLoad currently ignored
     */
    public void populatePlaces(YelpAPIManager.YelpAPIListener listener, int size, boolean internetLoad) {
        // The like and pass counters are reset so they count only the slots filled in this pass.
        UserProfileManager.getInstance().setLikeCount(0);
        UserProfileManager.getInstance().setPassCount(0);

        // A fresh list per pass, so loaders from an earlier pass are no longer held here.
        pictureLoaders = new ArrayList<>();

        ImageView[] views = new ImageView[]{mPlacesButtonPlacesPlaceholder1, mPlacesButtonPlacesPlaceholder2, mPlacesButtonPlacesPlaceholder3, mPlacesButtonPlacesPlaceholder4, mPlacesButtonPlacesPlaceholder5, mPlacesButtonPlacesPlaceholder6};
        CircleImageView[] views2 = new CircleImageView[]{mPlacesButtonPlaces1, mPlacesButtonPlaces2, mPlacesButtonPlaces3, mPlacesButtonPlaces4, mPlacesButtonPlaces5, mPlacesButtonPlaces6};
        TextView[] views3 = new TextView[]{mPlacesButtonPlacesTv1, mPlacesButtonPlacesTv2, mPlacesButtonPlacesTv3, mPlacesButtonPlacesTv4, mPlacesButtonPlacesTv5, mPlacesButtonPlacesTv6};

        int loadedPlacesCount = 0;

        // A user without places gets six empty slots, so every slot takes the empty branch and
        // fillSlots runs.
        if (placeIds == null) {
            placeIds = new String[]{"", "", "", "", "", ""};
        }

        for (int i = 0; i < placeIds.length; i++) {
            if (!placeIds[i].equals("")) {
                // Ids with a non-zero category label resource are local categories. They get their
                // icon from app resources at once, without a network call.
                if (UtilityClass.getCategoryLabelRes(placeIds[i], getContext()) != 0) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), UtilityClass.getCategoryIconRes(placeIds[i], getContext()));
                    // A null overlay view leaves the placeholder icon untouched while the circle
                    // gets the category icon.
                    showPlaceWithBitmap(null, views2[i], views3[i], placeIds[i], "", bitmap);

                    // The length of the price string drives the counters. Example: a
                    // three-character string increments the like count, a four-character one
                    // increments both counts, and the slot state is set to 3 or 4. A null price
                    // sets the slot state to 0.
                    String priceString = UtilityClass.getCategoryPriceSymbol(placeIds[i], getContext());

                    if (priceString != null) {
                        if (priceString.length() >= 3)
                            UserProfileManager.getInstance().incrementLikeCount();
                        if (priceString.length() >= 4)
                            UserProfileManager.getInstance().incrementPassCount();

                        UserProfileManager.getInstance().setSlotState(i, priceString.length());
                    } else {
                        UserProfileManager.getInstance().setSlotState(i, 0);
                    }
                } else {
                    // Any other non-empty id is fetched as a Yelp business. A loading wheel shows
                    // until the listener calls back with slot index i.
                    showLoadingPlace(views[i], views2[i], size, views3[i]);

                    YelpAPIManager.getInstance().fetchBusiness(placeIds[i], i, listener);
                }

                // Counts local and remote slots alike, so a single filled slot keeps the Yelp logo
                // visible and skips the presets.
                loadedPlacesCount++;
            } else if (workflow != DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE) {
                views3[i].setText(getString(R.string.default_place_text));
                views[i].setImageBitmap(UtilityClass.decodeSampledResource(getResources(), R.drawable.place_placeholder, size, size));
                views[i].setAlpha(0.5f);
            } else
                showDefaultPlace(views[i], views2[i], views3[i]);
        }

        // With no filled slot the attribution is hidden, and fillSlots writes preset categories
        // into the slots and into placeIds.
        if (loadedPlacesCount == 0) {
            mPlacesPoweredByYelpIv.setVisibility(View.GONE);
            if (user != null)
                fillSlots(size);
        } else
            mPlacesPoweredByYelpIv.setVisibility(View.VISIBLE);
    }

    /**
     * Shows 'Loading...' UI element
     *
     * @param imageView      image view which draws a loading gif
     * @param profileImageIV circle image view of the place
     * @param size           size of the circle for the loading place
     * @param textView       text view for the place name
     */
    public void showLoadingPlace(ImageView imageView, CircleImageView profileImageIV, int size, TextView textView) {
        // The wheel is two thirds of the circle. Example: 225 / 1.5 = 150.
        int s = (int) (size / 1.5);
        try {
            UtilityClass.setLayoutSize(imageView, s, s);

            // Building the GifDrawable can throw while reading the resource; the catch then falls
            // back to the default look.
            imageView.setImageDrawable(new GifDrawable(getResources(), R.drawable.default_loading_wheel));
            imageView.setAlpha(0.6f);

            if (profileImageIV != null) {
                // Resource id 0 clears any earlier bitmap, so a previous place does not show
                // through while loading.
                profileImageIV.setImageResource(0);
                // Uses the signed-in type from UserProfileManager, not the userType field.
                UtilityClass.applyTypeResourceBackground(profileImageIV, getContext(), 2131165506, UserProfileManager.getInstance().getUserType());
            }

            if (textView != null)
                textView.setText(getString(R.string.title_loading_text));
        } catch (final Exception e) {
            e.printStackTrace();
            showDefaultPlace(imageView, profileImageIV, textView);
        }
    }

    /**
     * Shows default UI element
     *
     * @param imageView      image view which draws the placeholder icon
     * @param profileImageIV circle image view of the place
     * @param textView       text view for the place name
     */
    public void showDefaultPlace(ImageView imageView, CircleImageView profileImageIV, TextView textView) {
        try {
            if (imageView != null) {
                // A layout size of 0 means no size has been set yet, so the circle is measured
                // with unspecified specs to get its own height.
                int size = profileImageIV.getLayoutParams().height;

                if (size == 0) {
                    profileImageIV.measure(0, 0);
                    size = profileImageIV.getMeasuredHeight();
                }
                // The icon is a third of the circle. Example: 225 gives 75.
                size = size / 3;

                // Edit mode shows a plus icon tinted for the signed-in type at full opacity. Other
                // workflows show the small placeholder.
                if (workflow == DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE) {
                    UtilityClass.setLayoutSize(imageView, size, size);

                    imageView.setImageBitmap(UtilityClass.tintForUserType(UtilityClass.decodeSampledResource(getResources(), R.drawable.place_plus_icon, size, size), UserProfileManager.getInstance().getUserType(), getContext()));
                    imageView.setAlpha(1.0f);
                } else {
                    imageView.setImageResource(R.drawable.place_placeholder_small);
                }
            }

            if (profileImageIV != null) {
                profileImageIV.setImageResource(0);
                UtilityClass.applyTypeResourceBackground(profileImageIV, getContext(), 2131165506, UserProfileManager.getInstance().getUserType());
            }

            if (textView != null) {
                if (workflow == DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE)
                    textView.setText(getString(R.string.place_tap_to_edit_place));
                else
                    textView.setText(getString(R.string.default_place_text));
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a YELP business
     *
     * @param imageView   image view which draws business image
     * @param placeCIV    circle image view that shows the place image
     * @param placeNameTv text view for the place name
     * @param size        size of the button
     * @param business    business object
     * @param index       index of the place slot
     */
    public void showBusinessPlace(final ImageView imageView, final CircleImageView placeCIV, final TextView placeNameTv, final int size, final YELPBusiness business, int index) {
        try {
            // Fetch callbacks can arrive after the fragment is detached, when getResources and
            // getContext are no longer usable, so nothing is done then.
            if (getActivity() == null || !isAdded()) {
                // Activity detached -> return
            } else {
                // Same price-length rule as for local categories in populatePlaces, applied per
                // slot index.
                if (business != null) {
                    String priceString = business.getPrice();

                    if (priceString != null) {
                        if (priceString.length() >= 3)
                            UserProfileManager.getInstance().incrementLikeCount();

                        if (priceString.length() >= 4)
                            UserProfileManager.getInstance().incrementPassCount();

                        UserProfileManager.getInstance().setSlotState(index, priceString.length());
                    } else {
                        UserProfileManager.getInstance().setSlotState(index, 0);
                    }
                }

                // Images are cached by business name, so a hit skips the download and shows the
                // stored bitmap at once.
                Bitmap bitmap = InternalStorageOperations.getInstance().getCachedBitmap(business.getName());
                if (bitmap == null) {
                    // The suffix rewrite asks for the larger ("l.jpg") version of the image
                    // instead of the "ms" or "o" variants.
                    String url = business.getLargeImageUrl();
                    url = url.replace("ms.jpg", "l.jpg");
                    url = url.replace("o.jpg", "l.jpg");

                    if (url != null && url.length() > 0) {
                        // The loader captures this slot's views and titles, and Picasso delivers
                        // the image to it on the main thread.
                        ActivityPictureLoader pictureLoader = new ActivityPictureLoader(imageView, placeCIV, placeNameTv, business.getName(), UtilityClass.joinCategoryTitles(business, 2), size);
                        Picasso.with(getActivity()).load(url).into(pictureLoader);

                        // Added so that Picasso's weak reference to the target stays alive until
                        // the image arrives.
                        if (pictureLoaders != null)
                            pictureLoaders.add(pictureLoader);
                    } else {
                        // Without a URL, only the placeholder and the title are set; the circle
                        // keeps its background.
                        if (imageView != null) {
                            imageView.setImageResource(R.drawable.place_placeholder_small);
                        }

                        Typeface sfuiDisplayLight = Typeface.createFromAsset(getResources().getAssets(), getResources().getString(R.string.typeface_sfui_display_light));
                        Typeface sfuiDisplayMedium = Typeface.createFromAsset(getResources().getAssets(), getResources().getString(R.string.typeface_sfui_display_medium));

                        placeNameTv.setText(UtilityClass.buildPlaceTitle(getContext(), sfuiDisplayLight, sfuiDisplayMedium, business.getName(), UtilityClass.joinCategoryTitles(business, 2)));
                    }
                } else {
                    showPlaceWithBitmap(imageView, placeCIV, placeNameTv, business.getName(), UtilityClass.joinCategoryTitles(business, 2), bitmap);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets image bitmap on the view
     *
     * @param imageView   placeholder image view that gets cleared
     * @param placeCIV    circle image view that shows the place image
     * @param placeNameTv text view for the place name
     * @param placeName   the name of the business
     * @param categories  categories of the business that will be used to show as subtitle
     * @param bitmap      bitmap that is shown in the circle image view
     */
    public void showPlaceWithBitmap(ImageView imageView, CircleImageView placeCIV, TextView placeNameTv, String placeName, String categories, Bitmap bitmap) {
        try {
            if (placeNameTv != null) {
                // The two faces are passed to buildPlaceTitle along with the name and categories.
                Typeface sfuiDisplayLight = Typeface.createFromAsset(getResources().getAssets(), getResources().getString(R.string.typeface_sfui_display_light));
                Typeface sfuiDisplayMedium = Typeface.createFromAsset(getResources().getAssets(), getResources().getString(R.string.typeface_sfui_display_medium));

                placeNameTv.setText(UtilityClass.buildPlaceTitle(getContext(), sfuiDisplayLight, sfuiDisplayMedium, placeName, categories));
            }

            if (imageView != null) {
                // The placeholder's old bitmap is recycled and the view cleared, so the view no
                // longer references it; callers that want to keep the overlay pass null.
                UtilityClass.recycleImageBitmap(imageView);

                imageView.setImageResource(0);
                imageView.setBackgroundColor(Color.TRANSPARENT);
            }

            // placeCIV must be non-null; a failure here is caught and only logged, leaving the
            // slot as it was.
            placeCIV.setImageBitmap(bitmap);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Button on click listener
     *
     * @param view calling view
     */
    @Override
    public void onClick(View view) {
        // Every tapped view gets the fade-in animation before it is dispatched.
        view.startAnimation(UtilityClass.createFadeInAnimation());

        switch (view.getId()) {
            // Each frame maps to its own label and zero-based slot index.
            case R.id.place_button_container_1:
                onPlaceClicked(mPlacesButtonPlacesTv1, 0);
                break;
            case R.id.place_button_container_2:
                onPlaceClicked(mPlacesButtonPlacesTv2, 1);
                break;
            case R.id.place_button_container_3:
                onPlaceClicked(mPlacesButtonPlacesTv3, 2);
                break;
            case R.id.place_button_container_4:
                onPlaceClicked(mPlacesButtonPlacesTv4, 3);
                break;
            case R.id.place_button_container_5:
                onPlaceClicked(mPlacesButtonPlacesTv5, 4);
                break;
            case R.id.place_button_container_6:
                onPlaceClicked(mPlacesButtonPlacesTv6, 5);
                break;
        }
    }

    /**
     * Opens a dialog for the selected place
     *
     * @param textView text of the selected place
     * @param index    index of the selected place, which is used for updating the place
     */
    public void onPlaceClicked(TextView textView, int index) {
        if (textView != null) {
            // A real place is any label that is not empty, not the loading text and not one of the
            // two default texts. Only such slots open something.
            if (textView.getText().toString().length() > 0 && !textView.getText().toString().equals(getString(R.string.place_tap_to_edit_place)) && !textView.getText().toString().equals(getString(R.string.default_place_text)) && !textView.getText().toString().equals(getString(R.string.title_loading_text))) {
                // A business is found only if fetchBusiness has cached it under the same id.
                YELPBusiness business = YelpAPIManager.getInstance().getCachedBusiness(placeIds[index]);

                boolean isFlaticon = false;
                if (business == null) {
                    // Newlines are removed so that a label matches the single-line preset names
                    // written by setPlaceSlot.
                    String tag = textView.getText().toString().replace("\n", "");
                    if (tag.equals(getString(R.string.casual_text)) ||
                            tag.equals(getString(R.string.family_text)) ||
                            tag.equals(getString(R.string.dance_party_text)) ||
                            tag.equals(getString(R.string.super_exclusive_text)) ||
                            tag.equals(getString(R.string.a_restaurant_text)) ||
                            tag.equals(getString(R.string.high_dining_text)) ||
                            tag.equals(getString(R.string.once_in_a_lifetime_text)) ||
                            tag.equals(getString(R.string.celebration_text)) ||
                            tag.equals(getString(R.string.atmosphere_text)) ||
                            tag.equals(getString(R.string.trendy_text))) {

                        // A preset name becomes a minimal business built from the name, and
                        // isFlaticon tells the dialog it is a category and not a real business.
                        business = new YELPBusiness(tag);
                        isFlaticon = true;
                    }
                }

                if (business != null) {
                    // Nothing happens while the earlier place dialog is still showing.
                    if (placeInfoDialog == null || placeInfoDialog.getDialog() == null || !placeInfoDialog.getDialog().isShowing()) {
                        // The quick profile sends an invite instead of showing details, and a
                        // flagged user only gets a message.
                        if (workflow == DetailedProfileWorkflow.WORKFLOW_QUICK_PROFILE) {
                            if (user.isFlagged()) {
                                UtilityClass.showMessageAndGetDuration(getContext(), String.format(getString(R.string.flagged_user_title_text), user.getFirstName()));
                            } else {
                                sendInviteForPlace(business);
                            }
                        } else {
                            // Only edit mode passes the listener and the real index, so the dialog
                            // can replace this slot. The show-profiles case also passes the shown
                            // user.
                            if (workflow == DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE) {
                                placeInfoDialog = PlaceInformationDialog.newInstance(business, changeListener, index, PlacesWorkflow.SHOWBUSINESS_TOEDIT, userType, isFlaticon, null);
                            } else if (workflow == DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES) {
                                placeInfoDialog = PlaceInformationDialog.newInstance(business, null, 0, PlacesWorkflow.SHOWBUSINESS_NORMALUSER, userType, isFlaticon, user);
                            } else if (workflow == DetailedProfileWorkflow.WORKFLOW_MATCH_AND_LOCK) {
                                placeInfoDialog = PlaceInformationDialog.newInstance(business, null, 0, PlacesWorkflow.SHOWBUSINESS_TOMATCHEDANDLOCKUSER, userType, isFlaticon, null);
                            } else if (workflow == DetailedProfileWorkflow.WORKFLOW_INVITATION_SENT || workflow == DetailedProfileWorkflow.WORKFLOW_INVITATION_RECEIVED) {
                                placeInfoDialog = PlaceInformationDialog.newInstance(business, null, 0, PlacesWorkflow.SHOWBUSINESS_CHECKINVITATION, userType, isFlaticon, null);
                            } else {
                                placeInfoDialog = PlaceInformationDialog.newInstance(business, null, 0, PlacesWorkflow.SHOWBUSINESS_TOMATCHEDUSER, userType, isFlaticon, null);
                            }

                            placeInfoDialog.show(getFragmentManager(), PlaceInformationDialog.class.getName());
                        }
                    }
                } else {
                    UtilityClass.showMessageAndGetDuration(getContext(), getString(R.string.open_place_error));
                }
            } else if (textView.getText().toString().equals(getString(R.string.place_tap_to_edit_place))) {
                try {
                    if (changeListener != null) {
                        changeListener.onPositionChanged(index);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Depending on the user's account type and subscription tier fills the slots
     *
     * @param size size of the slot images
     */
    public void fillSlots(int size) {
        // Non-gold users in the edit, quick or show-profiles workflows get presets from the bands
        // that their min to max point range overlaps. slotNumber is the next free slot, filled
        // from the highest band down.
        if (user.getUserType() != UserType.GOLD && (workflow == DetailedProfileWorkflow.WORKFLOW_EDIT_PROFILE || workflow == DetailedProfileWorkflow.WORKFLOW_QUICK_PROFILE || workflow == DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES)) {
            int slotNumber = 0;

            // Example: max at or above maxHighDining fills slots 0 and 1. If the range also
            // reaches the restaurant band, slot 2 is filled, then slots 3 to 5 for the drinks
            // band, ending at slotNumber 6.
            if (user.getMaxPoint() >= DatabaseConstantVariable.getInstance().getMaxHighDining()) {
                setPlaceSlot(slotNumber, getString(R.string.high_dining_text), R.drawable.flaticon_diamond, size);
                setPlaceSlot(1, getString(R.string.celebration_text), R.drawable.flaticon_disco, size);
                slotNumber = 2;
            }

            if (user.getMinPoint() <= DatabaseConstantVariable.getInstance().getMaxHighDining() && user.getMaxPoint() >= DatabaseConstantVariable.getInstance().getMaxRestaurant()) {
                setPlaceSlot(slotNumber, getString(R.string.a_restaurant_text), R.drawable.flaticon_category, size);
                slotNumber++;
            }

            if (user.getMinPoint() < DatabaseConstantVariable.getInstance().getMaxRestaurant() && user.getMaxPoint() >= DatabaseConstantVariable.getInstance().getMaxDrinks()) {
                setPlaceSlot(slotNumber, getString(R.string.super_exclusive_text), R.drawable.flaticon_security, size);
                setPlaceSlot(slotNumber + 1, getString(R.string.once_in_a_lifetime_text), R.drawable.flaticon_trophy, size);
                setPlaceSlot(slotNumber + 2, getString(R.string.dance_party_text), R.drawable.flaticon_bachelor_party, size);
                slotNumber += 3;
            }

            // The guards keep every write at index 5 or below. With slotNumber 3, only atmosphere
            // (3), casual (4) and family (5) are written; with 6, none are.
            if (user.getMinPoint() <= DatabaseConstantVariable.getInstance().getMaxDrinks()) {
                if (slotNumber < 6) {
                    setPlaceSlot(slotNumber, getString(R.string.atmosphere_text), R.drawable.flaticon_vintage, size);
                }
                if (slotNumber < 5) {
                    setPlaceSlot(slotNumber + 1, getString(R.string.casual_text), R.drawable.flaticon_drinks, size);
                }
                if (slotNumber < 4) {
                    setPlaceSlot(slotNumber + 2, getString(R.string.family_text), R.drawable.flaticon_children, size);
                }
                if (slotNumber < 3) {
                    setPlaceSlot(slotNumber + 3, getString(R.string.trendy_text), R.drawable.flaticon_music, size);
                }
            }
        } else if (user.getPoints() < DatabaseConstantVariable.getInstance().getMaxDrinks()) {
            setPlaceSlot(0, getString(R.string.once_in_a_lifetime_text), R.drawable.flaticon_trophy, size);
            setPlaceSlot(1, getString(R.string.dance_party_text), R.drawable.flaticon_bachelor_party, size);
            setPlaceSlot(2, getString(R.string.atmosphere_text), R.drawable.flaticon_vintage, size);
            setPlaceSlot(3, getString(R.string.casual_text), R.drawable.flaticon_drinks, size);
            setPlaceSlot(4, getString(R.string.family_text), R.drawable.flaticon_children, size);
            setPlaceSlot(5, getString(R.string.trendy_text), R.drawable.flaticon_music, size);
        } else if (user.getPoints() < DatabaseConstantVariable.getInstance().getMaxDrinks() + (DatabaseConstantVariable.getInstance().getMaxRestaurant() - DatabaseConstantVariable.getInstance().getMaxDrinks()) / 2.0f || (user.getVipStatus() == VIPStatus.VIP_NO && user.getUserType() == UserType.GOLD)) {
            setPlaceSlot(0, getString(R.string.super_exclusive_text), R.drawable.flaticon_security, size);
            setPlaceSlot(1, getString(R.string.once_in_a_lifetime_text), R.drawable.flaticon_trophy, size);
            setPlaceSlot(2, getString(R.string.dance_party_text), R.drawable.flaticon_bachelor_party, size);
            setPlaceSlot(3, getString(R.string.atmosphere_text), R.drawable.flaticon_vintage, size);
            setPlaceSlot(4, getString(R.string.casual_text), R.drawable.flaticon_drinks, size);
        } else if (user.getPoints() < DatabaseConstantVariable.getInstance().getMaxRestaurant() + (DatabaseConstantVariable.getInstance().getMaxHighDining() - DatabaseConstantVariable.getInstance().getMaxRestaurant()) / 2.0f) {
            // Higher bands fill fewer slots, and slots not written here keep what populatePlaces
            // gave them.
            setPlaceSlot(0, getString(R.string.celebration_text), R.drawable.flaticon_disco, size);
            setPlaceSlot(1, getString(R.string.a_restaurant_text), R.drawable.flaticon_category, size);
            setPlaceSlot(2, getString(R.string.super_exclusive_text), R.drawable.flaticon_security, size);
            setPlaceSlot(3, getString(R.string.once_in_a_lifetime_text), R.drawable.flaticon_trophy, size);
        } else if (user.getPoints() < DatabaseConstantVariable.getInstance().getMaxHighDining() + (DatabaseConstantVariable.getInstance().getMaxTravel() - DatabaseConstantVariable.getInstance().getMaxHighDining()) / 2.0f) {
            setPlaceSlot(0, getString(R.string.high_dining_text), R.drawable.flaticon_diamond, size);
            setPlaceSlot(1, getString(R.string.celebration_text), R.drawable.flaticon_disco, size);
            setPlaceSlot(2, getString(R.string.a_restaurant_text), R.drawable.flaticon_category, size);
        } else {
            setPlaceSlot(0, getString(R.string.high_dining_text), R.drawable.flaticon_diamond, size);
            setPlaceSlot(1, getString(R.string.celebration_text), R.drawable.flaticon_disco, size);
        }
    }

    /**
     * Fills specific slot
     *
     * @param slotNumber number of the slot to be filled
     * @param name       name of the place
     * @param resourceId resource for the slot
     * @param size       size of the place
     */
    public void setPlaceSlot(int slotNumber, String name, int resourceId, int size) {
        // Slot numbers index these arrays directly, so they must be in 0..5.
        TextView[] views3 = new TextView[]{mPlacesButtonPlacesTv1, mPlacesButtonPlacesTv2, mPlacesButtonPlacesTv3, mPlacesButtonPlacesTv4, mPlacesButtonPlacesTv5, mPlacesButtonPlacesTv6};
        CircleImageView[] views2 = new CircleImageView[]{mPlacesButtonPlaces1, mPlacesButtonPlaces2, mPlacesButtonPlaces3, mPlacesButtonPlaces4, mPlacesButtonPlaces5, mPlacesButtonPlaces6};

        // Recording the name in placeIds is what onPlaceClicked later looks up, with the label
        // matched against the preset names as the fallback.
        placeIds[slotNumber] = name;
        views3[slotNumber].setText(name);
        // The icon is decoded at the slot size to avoid holding a full-size bitmap.
        views2[slotNumber].setImageBitmap(UtilityClass.decodeSampledResource(getResources(), resourceId, size, size));
    }

    /**
     * Starts the invite flow for the shown user
     *
     * @param business business where the user wants to go
     */
    private void sendInviteForPlace(final YELPBusiness business) {
        // Checks run in order: the account is not restricted, the shown user's app is new enough
        // for invites, an invite is still allowed today, and no invite dialog is already showing.
        if (UserProfileManager.getInstance().getRestricted() == UserRestricted.NOTRESTRICTED) {
            // Device type 1 is compared with the iPhone minimum and 2 with the Android minimum;
            // any other device type fails the check.
            if ((user.getDeviceType() == 1 && user.getAppVersion() >= DatabaseConstantVariable.getInstance().getInviteOtherUserMinVersionIphone()) || (user.getDeviceType() == 2 && user.getAppVersion() >= DatabaseConstantVariable.getInstance().getInviteOtherUserMinVersionAndroid())) {
                if (UserProfileManager.getInstance().canSendInvitesToday()) {
                    if (sendInviteDialog == null || sendInviteDialog.getDialog() == null || !sendInviteDialog.getDialog().isShowing()) {
                        PlaceInformationDialog.SendInviteListener listener = new PlaceInformationDialog.SendInviteListener() {
                            @Override
                            public void onInviteSent() {
                                // The card's budget sign opens the quick profile without a
                                // listener.
                                if (changeListener != null) changeListener.onPlaceUpdated(business.getName(), user.getFirstName());
                            }

                            @Override
                            public void onInviteRejected() {

                            }

                            @Override
                            public void onInviteCancelled() {

                            }
                        };

                        // The shown user's type is passed to the dialog, not the signed-in
                        // userType.
                        sendInviteDialog = SendInviteDialog.newInstance(business, user, listener, InviteWorkflow.INVITE_SENDINVITE, null, user.getUserType());
                        sendInviteDialog.show(getFragmentManager(), SendInviteDialog.class.getName());
                    }
                } else {
                    // The daily allowance is used up, so the out-of-likes dialog is shown, at most
                    // one at a time.
                    if (outOfLikesDialog == null || outOfLikesDialog.getDialog() == null || !outOfLikesDialog.getDialog().isShowing()) {
                        outOfLikesDialog = OutOfLikesDialog.newInstance(false);
                        outOfLikesDialog.show(getFragmentManager(), OutOfLikesDialog.class.getName());
                    }
                }
            } else {
                UtilityClass.showMessageAndGetDuration(getContext(), getString(R.string.inviteUserLowAppVersion));
            }
        } else {
            UtilityClass.showMessageAndGetDuration(getContext(), getString(R.string.restricted_account_invite_error));
        }
    }

    /**
     * Clears picture loads from memory and sets all views to null.
     */
    public void onDismiss() {
        // Clearing the list lets Picasso's weak references lapse, so pending downloads no longer
        // reach these views.
        if (pictureLoaders != null)
            pictureLoaders.clear();
        if (placeInfoDialog != null) {
            // The open place dialog's receiver is unregistered before the reference is dropped.
            placeInfoDialog.unregisterReceiver();
        }
        pictureLoaders = null;
        placeInfoDialog = null;

        // After this, the methods that read the bound views cannot be used on this instance.
        mPlacesMainContainer = null;

        mPlaceButtonContainer1 = null;
        mPlaceButtonContainer2 = null;
        mPlaceButtonContainer3 = null;
        mPlaceButtonContainer4 = null;
        mPlaceButtonContainer5 = null;
        mPlaceButtonContainer6 = null;

        mPlacesButtonPlaces1 = null;
        mPlacesButtonPlaces2 = null;
        mPlacesButtonPlaces3 = null;
        mPlacesButtonPlaces4 = null;
        mPlacesButtonPlaces5 = null;
        mPlacesButtonPlaces6 = null;

        mPlacesButtonPlacesPlaceholder1 = null;
        mPlacesButtonPlacesPlaceholder2 = null;
        mPlacesButtonPlacesPlaceholder3 = null;
        mPlacesButtonPlacesPlaceholder4 = null;
        mPlacesButtonPlacesPlaceholder5 = null;
        mPlacesButtonPlacesPlaceholder6 = null;

        mPlacesButtonPlacesTv1 = null;
        mPlacesButtonPlacesTv2 = null;
        mPlacesButtonPlacesTv3 = null;
        mPlacesButtonPlacesTv4 = null;
        mPlacesButtonPlacesTv5 = null;
        mPlacesButtonPlacesTv6 = null;
    }

    /**
     * Image loader used for places image downloading
     */
    public class ActivityPictureLoader implements Target {

        /**
         * The three views are the slot's overlay, circle and label. release sets them to null, so
         * each loader serves a single delivery.
         */
        private ImageView pictureView;
        private CircleImageView circleView;
        private TextView nameView;
        /**
         * Name used both in the title and as the image cache key.
         */
        private String placeName;
        private String categories;
        /**
         * The slot size. Downloaded images are scaled to fit twice this size.
         */
        private int maxSize;

        public ActivityPictureLoader(ImageView pictureView, CircleImageView circleView, TextView nameView, String name, String categories, int maxSize) {
            this.pictureView = pictureView;
            this.circleView = circleView;
            this.nameView = nameView;
            this.placeName = name;
            this.categories = categories;
            this.maxSize = maxSize;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // A null bitmap is treated like a failed load.
            if (bitmap == null)
                showPlaceholder();
            else {
                try {
                    // Example: a 225 slot caps the bitmap to a 450 by 450 box before it is shown
                    // and cached.
                    bitmap = UtilityClass.scaleBitmapToFit(bitmap, maxSize * 2, maxSize * 2);
                    // The circle view is null if release has already run; the bitmap is then only
                    // cached.
                    if (circleView != null) {
                        showPlaceWithBitmap(pictureView, circleView, nameView, placeName, categories, bitmap);
                    }

                    // saving place image to cache
                    InternalStorageOperations.getInstance().cacheBitmap(placeName, bitmap);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Runs after success or failure, so the loader always leaves pictureLoaders.
            release();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // The failure drawable is ignored and the small placeholder is used instead.
            showPlaceholder();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        /**
         * Show placeholder
         */
        public void showPlaceholder() {
            // Only the overlay changes; the circle keeps its background.
            pictureView.setImageResource(R.drawable.place_placeholder_small);
            release();
        }

        /**
         * Releases its resources
         */
        public void release() {
            // Removing itself lets the loader be collected once Picasso drops it.
            if (pictureLoaders != null) {
                pictureLoaders.remove(this);
            }
            pictureView = null;
            circleView = null;
            nameView = null;
        }
    }
}
