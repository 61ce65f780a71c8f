/*
 * Shows Yelp businesses as RecyclerView cards whose sizes are worked out once per holder from the
 * height of text in the regular font. bind fills the name, category, distance, review count and
 * star images, and starts a Picasso load into a target. The target only applies the logo if the
 * logo view's tag still equals the position it was started for. Once addNewBusiness has run,
 * position 0 is a pseudo entry that shows a category icon and a count label. Clicking a card
 * caches its logo bitmap under the business name, opens PlaceInformationDialog unless one is
 * already showing, and records selectedName.
 */
package pro.mitaza.takemeout.ui.user.settingsMenu.placesChooseLocation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPBusiness;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.PlacesWorkflow;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.popups.place_information_dialog.PlaceInformationDialog;

public class PlacesViewAdapter extends RecyclerView.Adapter<PlacesViewAdapter.PlaceViewHolder> {
    /**
     * String resource ids whose values name the font files loaded from assets.
     */
    protected int regularFontResId = R.string.app_font_regular;
    protected int boldFontResId = R.string.app_font_bold;
    protected int lightFontResId = R.string.app_font_light;
    /**
     * The last dialog opened; while it is showing, further card clicks are ignored.
     */
    PlaceInformationDialog informationDialog;
    /**
     * Once true, position 0 is treated as the added pseudo entry in bind and in the click handler;
     * nothing here sets it back to false.
     */
    public boolean hasAddedBusiness = false;
    protected List<PlacesImageViewTarget> pendingTargets = new ArrayList<>();
    /**
     * Set to the name when the pseudo entry at position 0 is clicked, and to the Yelp id for every
     * other card.
     */
    public String selectedName = null;///business name or id
    /**
     * Held weakly; once the manager is gone, clicks do nothing.
     */
    private WeakReference<FragmentManager> fragmentManagerRef;
    private Context context;
    /**
     * The adapter reads this caller-owned list directly; addNewBusiness inserts into it, so it
     * must be mutable.
     */
    private List<YELPBusiness> businesses;
    PlaceInformationDialog.ChangePlacesListener changeListener;

    public PlacesViewAdapter(List<YELPBusiness> businesses, Context context, FragmentManager fm, PlaceInformationDialog.ChangePlacesListener changeListener) {
        this.businesses = businesses;
        this.context = context;
        this.fragmentManagerRef = new WeakReference<>(fm);
        this.changeListener = changeListener;
    }

    /**
     * Swaps the list without notifying, so the caller must call a notify method afterwards.
     */
    public void setBusinesses(List<YELPBusiness> businesses) {
        this.businesses = businesses;
    }

    /**
     * Inserts at index 0, shifting every other business down by one, and does not notify the view.
     */
    public void addNewBusiness(String pName) {
        hasAddedBusiness = true;
        YELPBusiness nb = new YELPBusiness(pName);
        this.businesses.add(0, nb);
    }

    @Override
    public PlacesViewAdapter.PlaceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createPlaceViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(PlacesViewAdapter.PlaceViewHolder holder, int position) {
        bindPlace(holder, position);
    }

    @Override
    public int getItemCount() {
        return businesses.size();
    }

    public void bindPlace(PlaceViewHolder holder, int position) {
        YELPBusiness business = this.businesses.get(position);
        holder.bind(business, position);
    }

    /**
     * The listener reads the position at click time rather than capturing it, so it stays correct
     * after items move.
     */
    public PlaceViewHolder createPlaceViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_place_stub, parent, false);
        final PlaceViewHolder holder = new PlaceViewHolder(v);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Blocks a second click from stacking another dialog on top of one that is open.
                if (informationDialog != null && informationDialog.getDialog() != null) {
                    if (informationDialog.getDialog().isShowing())
                        return;
                }
                if (fragmentManagerRef != null && fragmentManagerRef.get() != null) {
                    Animation fadeInAnimation = UtilityClass.createFadeInAnimation();
                    v.startAnimation(fadeInAnimation);
                    // The holder's current adapter position is used as the list index.
                    int position = holder.getAdapterPosition();
                    // NO_POSITION means the holder has been removed or is waiting for a layout
                    // pass, so there is no item to open.
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    YELPBusiness b = businesses.get(position);
                    // Caches the logo under the business name for the dialog; the cast requires
                    // that the logo's drawable be a BitmapDrawable.
                    InternalStorageOperations.getInstance().putBitmap(b.getName(), ((BitmapDrawable) holder.logoImage.getDrawable()).getBitmap());
                    informationDialog = PlaceInformationDialog.newInstance(
                            b,
                            changeListener,
                            0,
                            PlacesWorkflow.SHOWBUSINESS_TOADDINPROFILE,
                            UserProfileManager.getInstance().getUserType(),
                            (position == 0 && hasAddedBusiness),
                            null
                    );
                    informationDialog.show(fragmentManagerRef.get(), PlaceInformationDialog.class.getName());
                    // For example, with an added entry, clicking position 0 stores its name, while
                    // clicking position 2 stores that business's id.
                    selectedName = ((position == 0) && hasAddedBusiness) ? b.getName() : b.getId();
                }
            }
        });
        return holder;
    }

    public class PlaceViewHolder extends RecyclerView.ViewHolder {
        protected TextView nameView, categoryView, addressView, reviewCountView;
        protected LinearLayout infoLayout, ratingLayout;
        protected CircleImageView logoImage;
        protected ImageView backgroundImage, ratingStar1, ratingStar2, ratingStar3,
                ratingStar4, ratingStar5;
        protected FrameLayout cardContainer, logoContainer;
        /**
         * baseSize is the text height measured in pixels and sets the card height; availableWidth
         * is the screen width minus the card height, the space left for text.
         */
        protected int baseSize, availableWidth;
        /**
         * Starts at -1, which never equals a position, so the first bind always fills the views.
         */
        protected long boundId = -1;
        private YELPBusiness boundBusiness;

        public PlaceViewHolder(View vRoot) {
            super(vRoot);
            this.cardContainer = (FrameLayout) vRoot.findViewById(R.id.place_rootContainer);
            this.nameView = (TextView) vRoot.findViewById(R.id.placeTitleText);
            this.categoryView = (TextView) vRoot.findViewById(R.id.placeCategory);
            this.addressView = (TextView) vRoot.findViewById(R.id.placeDistance);
            this.logoImage = (CircleImageView) vRoot.findViewById(R.id.placeLogoImage);
            this.backgroundImage = (ImageView) vRoot.findViewById(R.id.placeLoadingImage);
            this.logoContainer = (FrameLayout) vRoot.findViewById(R.id.frm_place_logo_container);
            this.infoLayout = (LinearLayout) vRoot.findViewById(R.id.rl_place_card_data);
            this.ratingStar1 = (ImageView) vRoot.findViewById(R.id.placeRatingStar1);
            this.ratingStar2 = (ImageView) vRoot.findViewById(R.id.placeRatingStar2);
            this.ratingStar3 = (ImageView) vRoot.findViewById(R.id.placeRatingStar3);
            this.ratingStar4 = (ImageView) vRoot.findViewById(R.id.placeRatingStar4);
            this.ratingStar5 = (ImageView) vRoot.findViewById(R.id.placeRatingStar5);
            this.reviewCountView = (TextView) vRoot.findViewById(R.id.placeReviewCountinfo);
            this.ratingLayout = (LinearLayout) vRoot.findViewById(R.id.ll_rating_info_container);
            applyLayout();
        }

        /**
         * Worked example: with baseSize 40 and a 1080 px screen, the card is 280, logoContHeight
         * 224, logo min(224, 216) = 216, loading image 108, vertical margin (280-216)/2 = 32, info
         * width 800 and info height 192.
         */
        public void applyLayout() {
            /*
             * calculare dimesiuni layout card.
             * Dimensiunea cardului depinde de dimensiunea textului
             * */
            int screenWidth = UtilityClass.getScreenWidth(context);
            Typeface vf = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(regularFontResId));
            baseSize = (int) UtilityClass.measureTextBlockHeight("ACTIVITY", (long) nameView.getTextSize(), vf);
            int cardHeight = this.getCardHeight();
            int logoContHeight = (int) (0.8 * cardHeight);
            int logoSize = (int) Math.min(logoContHeight, 0.2 * screenWidth);
            int imgSize = (logoSize / 2);

            /*
             * Aplicarea acestor dimensiuni calculate la diferite parti ale layout-ului*/
            cardContainer.getLayoutParams().height = cardHeight;

            UtilityClass.setLayoutSize(logoImage, logoSize, logoSize);
            UtilityClass.setLayoutSize(backgroundImage, imgSize, imgSize);
            UtilityClass.setLayoutSize(logoContainer, logoSize, logoSize);
            int logoContainerMargin = (cardHeight - logoSize) / 2;
            UtilityClass.setFrameMargins(logoContainer, logoContainerMargin, 0, logoContainerMargin, 0);

            int infoWidth = UtilityClass.getScreenWidth(context) - cardHeight;
            this.availableWidth = infoWidth;

            addressView.getLayoutParams().width = infoWidth;
            UtilityClass.setLayoutSize(this.infoLayout, infoWidth, logoContHeight - logoContainerMargin);
            /*
             * Setarea culorilor si a fonturilor*/
            nameView.setTypeface(vf);
            vf = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(boldFontResId));
            addressView.setTypeface(vf);
            vf = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(boldFontResId));
            reviewCountView.setTypeface(vf);
            vf = Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(lightFontResId));
            categoryView.setTypeface(vf);
            categoryView.setTextColor(UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()));

            backgroundImage.setAlpha(0.6f);
            try {
                GifDrawable gifFromResource = new GifDrawable(context.getResources(), R.drawable.loading_logo);
                backgroundImage.setImageDrawable(gifFromResource);
            } catch (Exception e) {
                backgroundImage.setImageBitmap(UtilityClass
                        .decodeSampledResource(context.getResources(),
                                R.drawable.vegetarian_icon_small,
                                imgSize,
                                imgSize));
            }

            // measure(0, 0) measures unconstrained, so the measured heights reflect the text
            // alone.
            nameView.measure(0, 0);
            addressView.measure(0, 0);
            // Star size is the height left under the name and address, capped at 20 dp. For
            // example, at density 3 the cap is 60 px; 224 - 48 - 60 - 50 = 66 is capped to 60,
            // giving a star padding of 20.
            int ratingStarsContainerAvailableHeight = (int) Math.min(logoContHeight - (1.5 * logoContainerMargin) - nameView.getMeasuredHeight() - addressView.getMeasuredHeight(), 20 * context.getResources().getDisplayMetrics().density);

            int starPadding = (int) (ratingStarsContainerAvailableHeight / 3.0);
            for (ImageView imgView : new ImageView[]{ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5}) {
                UtilityClass.setLinearMargins(imgView, 0, 0, starPadding, 0);
                UtilityClass.setLayoutSize(imgView, ratingStarsContainerAvailableHeight, ratingStarsContainerAvailableHeight);
            }

            ratingLayout.getLayoutParams().height = (logoContHeight - logoContainerMargin - nameView.getMeasuredHeight() - addressView.getMeasuredHeight());
        }

        /**
         * id is the adapter position, compared against boundId and used as the logo tag.
         */
        public void bind(YELPBusiness business, long id) {
            boolean isPseudoEntry = ((id == 0) && hasAddedBusiness);
            // Rebinding a holder to the same position and business leaves its content as it is.
            // Only the width adjustments below run again.
            if (boundId != id || boundBusiness != business) {
                if (business.getName() != null) {
                    boundId = id;
                    boundBusiness = business;
                    nameView.setText(business.getName());
                    if (!isPseudoEntry) {
                        categoryView.setText(business.joinCategoryTitles(1).replace(" & ", " "));
                        addressView.setText(business.getDistanceLabel());
                        reviewCountView.setText(String.format(context.getString(R.string.display_business_review_count), business.getReviewCount()));
                        // The target carries this position. Setting the same value as the logo's
                        // tag below lets a load that finishes after the holder has been rebound be
                        // discarded.
                        PlacesImageViewTarget target = new PlacesImageViewTarget(logoImage, backgroundImage, id);
                        this.backgroundImage.setVisibility(View.VISIBLE);
                        logoImage.setImageBitmap(null);
                        UtilityClass.applyTypeResourceBackground(this.logoImage,
                                context,
                                R.drawable.place_holder_round,
                                UserProfileManager.getInstance().getUserType());
                        this.logoImage.setBorderColor(UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()));
                        logoImage.setTag(id);
                        // Keeps the target referenced until its load finishes or fails.
                        pendingTargets.add(target);
                        if (business.getLargeImageUrl() != null && business.getLargeImageUrl().length() > 0) {
                            // Rewrites a URL ending in ms.jpg or o.jpg to end in l.jpg before
                            // loading.
                            String url = business.getLargeImageUrl().replace("ms.jpg", "l.jpg");
                            url = url.replace("o.jpg", "l.jpg");
                            Picasso
                                    .with(context)
                                    .load(url)
                                    .into(target);
                        }
                        ratingLayout.setVisibility(View.VISIBLE);
                        int[] starIcons = UtilityClass.getStarRatingDrawables(business.getRating());
                        ImageView[] ratingStars = new ImageView[]{ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5};
                        ratingStar3.measure(0, 0);
                        // Reads the height that applyLayout set on the star views; if it is 0, 100
                        // px is used as the decode size.
                        int starParentSize = ratingStar3.getLayoutParams().height;
                        // Indexes into the five star views, so the helper must return at most five
                        // drawables.
                        for (int i = 0; i < starIcons.length; i++) {
                            starParentSize = (starParentSize == 0) ? 100 : starParentSize;
                            ratingStars[i].setImageBitmap(UtilityClass.decodeSampledResource(context.getResources(),
                                    starIcons[i],
                                    starParentSize,
                                    starParentSize
                            ));
                        }
                    } else {
                        // The pseudo entry has no category, reviews, rating or remote logo, only a
                        // label formatted with its name and a category icon.
                        categoryView.setText("");
                        addressView.setText(String.format(context.getString(R.string.display_business_address_thenumberof_places_added), business.getName()));
                        reviewCountView.setText("");
                        logoImage.setImageResource(UtilityClass.getCategoryIconRes(business.getName(), context));
                        backgroundImage.setVisibility(View.GONE);
                        ratingLayout.setVisibility(View.GONE);
                    }
                }
            }

            nameView.measure(0, 0);
            categoryView.measure(0, 0);
            // Measures the widest line of the name in the regular font, so the category width can
            // be compared against the space left.
            int namePreferredWidth = (int) UtilityClass.measureWidestLineWidth(business.getName(), (int) nameView.getTextSize(),
                    Typeface.createFromAsset(context.getResources().getAssets(), context.getResources().getString(regularFontResId)));
            int categoryMeasureWidth = (int) categoryView.getMeasuredWidth();
            float remainingWidth = availableWidth - namePreferredWidth - categoryMeasureWidth - 5 * context.getResources().getDisplayMetrics().density;
            if (remainingWidth < 0) {
                categoryView.getLayoutParams().height = nameView.getMeasuredHeight();
            } else {
                categoryView.getLayoutParams().height = nameView.getMeasuredHeight();
            }
            // Resets the info block to the full text width on every bind, including rebinds that
            // skip the content update.
            this.infoLayout.getLayoutParams().width = availableWidth;
            this.infoLayout.setClipChildren(true);
        }

        /**
         * The card is seven text heights tall, so it grows with the name view's text size.
         */
        private int getCardHeight() {
            return 7 * baseSize;
        }

    }

    /**
     * A Picasso target tied to one holder's logo and loading image, plus the position it was
     * started for.
     */
    public class PlacesImageViewTarget implements Target {
        private ImageView smallImage;
        private CircleImageView circleImage;
        private long expectedId;

        public PlacesImageViewTarget(CircleImageView circleImage, ImageView smallImage, long exampectedId) {
            this.smallImage = smallImage;
            this.circleImage = circleImage;
            this.expectedId = exampectedId;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                // The tag was set from the position in bind; if they differ, the holder now shows
                // another business and the bitmap is dropped. A null tag throws and is caught
                // below.
                boolean foundValid = ((long) circleImage.getTag() == expectedId);
                if (foundValid) {
                    if (bitmap != null) {
                        circleImage.setImageBitmap(bitmap);
                        circleImage.setBackgroundResource(0);
                        smallImage.setVisibility(View.INVISIBLE);
                        UtilityClass.recycleImageBitmap(smallImage);
                        smallImage.setImageResource(0);
                        smallImage.setBackgroundColor(0x00000000);
                        smallImage.setVisibility(View.INVISIBLE);
                    }
                }
                // The target is removed whether or not the bitmap was applied.
                pendingTargets.remove(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            // On failure the logo keeps its placeholder background and the loading image stays
            // visible.
            pendingTargets.remove(this);

        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }
    }

}
