/*
 * Builds the card content of a place information dialog for one YELPBusiness. newInstance stores
 * the business and the sizing inputs. onCreateView then binds the views, fills the texts, computes
 * sizes and fonts from the screen dimensions, loads the pictures and wires up the clicks.
 * populateTexts must run before layoutAndMeasure, because the third font size is fitted to the
 * reviews text it sets. Compact mode shows a local category icon and a description. Otherwise a
 * main picture or a three-slot gallery is loaded through Picasso into PictureLoader targets, which
 * stay in pendingLoaders until they finish, and the main picture is cached under the business name
 * for double-tap full-screen views.
 */
package pro.mitaza.takemeout.ui.popups.place_information_dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPBusiness;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * Places information fragment
 */
public class PlacesInfoFragment extends Fragment {
    private static int baseOffset = 1856;
    /**
     * The picture side is half this ratio times the card width, so 0.45 of it. The description
     * text view gets this fraction of the card width.
     */
    protected final double descriptionWidthRatio = 0.9;
    protected final double logoWidthRatio = 0.45;
    /**
     * Divided by three in layoutAndMeasure, so a 1000 px wide card gets (int)(60.0) / 3 = 20 px of
     * content padding.
     */
    protected final double paddingRatio = 0.06;
    /**
     * Left margin of each rating star as a fraction of its side, so an 80 px star gets a 20 px
     * gap.
     */
    protected final double ratingPadRatio = 0.25;
    /**
     * ButterKnife fills these bound views in onCreateView and they are null until then, so every
     * method below that touches them needs the view to have been created.
     */
    @Bind(R.id.frag_placesinfo_picture)
    public ImageView iv_PlacesInfo_Picture;
    @Bind(R.id.frag_placesinfo_picture_placeholder)
    public ImageView iv_PlacesInfo_Placeholder;
    @Bind(R.id.frag_placesinfo_picture_container)
    public FrameLayout fl_PlacesInfo_Container;
    @Bind(R.id.frag_placesinfo_name)
    public TextView tv_PlacesInfoName;
    @Bind(R.id.frag_placesinfo_categories)
    public TextView tv_PlacesInfoCategories;
    @Bind(R.id.frag_placesinfo_rating_stars_image1)
    public ImageView iv_PlacesInfoRatingPicIv1;
    @Bind(R.id.frag_placesinfo_rating_stars_image2)
    public ImageView iv_PlacesInfoRatingPicIv2;
    @Bind(R.id.frag_placesinfo_rating_stars_image3)
    public ImageView iv_PlacesInfoRatingPicIv3;
    @Bind(R.id.frag_placesinfo_rating_stars_image4)
    public ImageView iv_PlacesInfoRatingPicIv4;
    @Bind(R.id.frag_placesinfo_rating_stars_image5)
    public ImageView iv_PlacesInfoRatingPicIv5;
    @Bind(R.id.frag_placesinfo_rating_picture_container)
    public LinearLayout iv_PlacesInfoRatingPicContainer;
    @Bind(R.id.frag_placesinfo_reviews)
    public TextView tv_PlacesInfoReviews;
    @Bind(R.id.frag_placesinfo_description)
    public TextView tv_PlacesInfoDescription;
    @Bind(R.id.frag_placesinfo_logo_container)
    public LinearLayout ll_PlacesInfoLogoContainer;
    @Bind(R.id.frag_placesinfo_see_more)
    public TextView tv_PlacesInfoSeeMore;
    @Bind(R.id.frag_placesinfo_yelp_logo)
    public ImageView iv_PlacesInfoYelpLogo;
    @Bind(R.id.frag_placesinfo_photo_container1)
    public FrameLayout fl_PlacesInfo_Container1;
    @Bind(R.id.frag_placesinfo_photo_container2)
    public FrameLayout fl_PlacesInfo_Container2;
    @Bind(R.id.frag_placesinfo_photo_container3)
    public FrameLayout fl_PlacesInfo_Container3;
    @Bind(R.id.frag_placesinfo_photos_iv1)
    public ImageView iv_PlacesInfo_PhotoIv1;
    @Bind(R.id.frag_placesinfo_photos_iv2)
    public ImageView iv_PlacesInfo_PhotoIv2;
    @Bind(R.id.frag_placesinfo_photos_iv3)
    public ImageView iv_PlacesInfo_PhotoIv3;
    @Bind(R.id.frag_placesinfo_photos_iv1_placeholder)
    public ImageView iv_PlacesInfo_Placeholder_Iv1;
    @Bind(R.id.frag_placesinfo_photos_iv2_placeholder)
    public ImageView iv_PlacesInfo_Placeholder_Iv2;
    @Bind(R.id.frag_placesinfo_photos_iv3_placeholder)
    public ImageView iv_PlacesInfo_Placeholder_Iv3;
    /**
     * The five star views in display order, filled in onCreateView and indexed by the drawable
     * array from getStarRatingDrawables.
     */
    ImageView[] ratingStars;
    /**
     * Set only through newInstance; a fragment recreated by the framework has it null, which
     * onCreateView checks before anything reads it.
     */
    YELPBusiness business;
    /**
     * Strong references to in-flight Picasso targets. Picasso holds a Target only weakly, so
     * without this list a loader could be collected before its callback runs; each loader removes
     * itself in release.
     */
    List<PictureLoader> pendingLoaders = new ArrayList<>();
    /**
     * Vertical space subtracted from the content height when computing the card's usable height,
     * both in computeCardHeight and in layoutAndMeasure.
     */
    int sideMargin;

    /**
     * Drawable resource of the category icon shown in compact mode, set in applyImageSizes and
     * decoded again at full size when the main picture is double tapped.
     */
    public int localPhotoRes;
    /**
     * Selects the icon-and-description layout instead of the photo-and-reviews layout, which
     * changes the texts, sizes, margins and which pictures load.
     */
    public boolean compactMode;

    /**
     * String resources holding the font asset paths
     */
    protected final int primaryFontRes = R.string.font_primary_condensed;
    /**
     * The secondary and fallback fonts read the same string resource, so they load the same
     * typeface at different sizes.
     */
    protected final int secondaryFontRes = R.string.font_fallback_light;
    protected final int tertiaryFontRes = R.string.font_fallback_bold;
    protected final int fallbackFontRes = R.string.font_fallback_light;

    /**
     * Predicted card height computed from the dimensions passed to newInstance, before any view
     * exists.
     */
    public int cardHeight = 0;


    /**
     * Create new fragment
     *
     * @param business - business needed to be presented in fragment
     * @return created fragment
     */
    public static PlacesInfoFragment newInstance(YELPBusiness business, int sideMargin, int totalWidth, int totalHeight, boolean compactMode) {
        // Fields are assigned directly rather than through an arguments Bundle, so they live only
        // as long as this instance.
        PlacesInfoFragment fragment = new PlacesInfoFragment();
        fragment.business = business;
        fragment.sideMargin = sideMargin;
        // sideMargin is assigned first because computeCardHeight subtracts it from the total
        // height.
        fragment.cardHeight = fragment.computeCardHeight(totalWidth, totalHeight);
        fragment.compactMode = compactMode;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_placesinfo, container, false);
        ButterKnife.bind(this, view);
        if (business == null) {
            // Recreated by the system without newInstance: no place to show, and its dialog closes.
            return view;
        }
        // The order matches star position, so index i of the rating drawables lands on the i-th
        // star.
        ratingStars = new ImageView[]{iv_PlacesInfoRatingPicIv1,
                iv_PlacesInfoRatingPicIv2,
                iv_PlacesInfoRatingPicIv3,
                iv_PlacesInfoRatingPicIv4,
                iv_PlacesInfoRatingPicIv5};
        // These values reproduce the picture size that layoutAndMeasure computes; it is passed to
        // applyImageSizes for decoding the compact icon.
        int rightSideCardWidth = (int) (PlaceInformationDialog.widthRatio * UtilityClass.getScreenWidth(getContext()));
        int totalCardHeight = UtilityClass.getContentHeight(getContext()) - sideMargin;

        int pictureSideLength = (int) (descriptionWidthRatio / 2 * rightSideCardWidth);
        // The picture is square unless half the card height is smaller: a side of 450 with a
        // usable height of 800 gives min(450, 400) = 400.
        int pictureHeight = Math.min(pictureSideLength, totalCardHeight / 2);

        // Texts come first because layoutAndMeasure fits the reviews font to the current reviews
        // text, and all sizes are set before applyImageSizes starts loading images.
        populateTexts();
        layoutAndMeasure();
        applyImageSizes(pictureSideLength, pictureHeight);
        bindClickListeners();
        return view;
    }

    private void bindClickListeners() {
        // Tapping the logo area opens the business URL with an ACTION_VIEW intent and leaves the
        // choice of app to the system.
        ll_PlacesInfoLogoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = business.getUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        // Returning true from onTouch keeps the whole gesture stream flowing to the detector,
        // which needs the down and up events of both taps to report a double tap.
        iv_PlacesInfo_Picture.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    try {
                        if (getActivity() != null) {
                            FullActivityFragment fullActivityFragment = null;
                            if (PlacesInfoFragment.this.compactMode) {
                                // Compact mode has no downloaded photo, so the full-screen view
                                // decodes the icon resource stored in localPhotoRes.
                                fullActivityFragment = FullActivityFragment.newInstance(BitmapFactory.decodeResource(getResources(), localPhotoRes), compactMode);
                            } else {
                                // The full-screen view uses the bitmap cached under the business
                                // name; if nothing is cached yet, for example while the load is
                                // still running, the tap does nothing.
                                Bitmap bitmap = InternalStorageOperations.getInstance().getCachedBitmap(business.getName());
                                if (bitmap != null)
                                    fullActivityFragment = FullActivityFragment.newInstance(bitmap, compactMode);
                            }
                            if (fullActivityFragment != null) {
                                FragmentManager fragmentManager = getFragmentManager();
                                fullActivityFragment.show(fragmentManager, FullActivityFragment.class.getName());
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return super.onDoubleTap(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                detector.onTouchEvent(event);
                return true;
            }
        });

        attachDoubleTapListener(iv_PlacesInfo_PhotoIv1);
        attachDoubleTapListener(iv_PlacesInfo_PhotoIv2);
        attachDoubleTapListener(iv_PlacesInfo_PhotoIv3);
    }

    /**
     * Gives a gallery slot the same double-tap behaviour as the main picture, but takes the bitmap
     * straight from the view's current drawable instead of from the cache.
     */
    public void attachDoubleTapListener(final ImageView photoView) {
        photoView.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    try {
                        // A drawable that is not a BitmapDrawable makes the cast throw inside the
                        // try, so that tap is only printed.
                        if (getActivity() != null && photoView.getDrawable() != null && ((BitmapDrawable) photoView.getDrawable()).getBitmap() != null) {
                            FullActivityFragment fullActivityFragment = FullActivityFragment.newInstance(((BitmapDrawable) photoView.getDrawable()).getBitmap(), compactMode);
                            FragmentManager fragmentManager = getFragmentManager();
                            fullActivityFragment.show(fragmentManager, FullActivityFragment.class.getName());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return super.onDoubleTap(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                detector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Applies texts to correspondent text views
     */
    public void populateTexts() {
        // Without photos, meaning compact mode or no photo list, fewer category titles are
        // requested, matching the narrower text block that layoutAndMeasure uses for that case.
        boolean noPhotos = compactMode || business.getPhotos() == null || business == null;
        tv_PlacesInfoName.setText(business.getName());
        // Asks for one category title in the photo-less layout and three otherwise.
        tv_PlacesInfoCategories.setText(UtilityClass.joinCategoryTitles(business, noPhotos ? 1 : 3));

        // Compact mode shows a description instead of reviews
        if (compactMode) {
            // The description is looked up from the business name by getCategoryLabelRes.
            tv_PlacesInfoDescription.setText(UtilityClass.getCategoryLabelRes(business.getName(), getContext()));
        } else {
            if (business.getPrice() != null) {
                // Two templates are used: with a price the review count and price fill it, and
                // without a price only the review count does.
                tv_PlacesInfoReviews.setText(String.format(getString(R.string.place_information_reviews_and_rice_TEMPLATE), business.getReviewCount(), business.getPrice()));
            } else {
                tv_PlacesInfoReviews.setText(String.format(getString(R.string.place_information_reviews_only_TEMPLATE), business.getReviewCount()));
            }
            tv_PlacesInfoSeeMore.setText(getString(R.string.place_information_reviews_see_more_label));
        }
    }

    /**
     * Sets specified width and height to pictures according to incomming parameters
     *
     * @param width  - target width
     * @param height - target height
     */
    public void applyImageSizes(int width, int height) {
        // There are three cases for the main picture. Not compact with no photo list loads the
        // large image URL, compact shows the local category icon, and a photo list hides the main
        // picture so the gallery is used instead.
        if (compactMode || business.getPhotos() == null) {
            if (!compactMode) {

                // Order 0 lets loadPhoto reuse a bitmap cached under the business name before
                // downloading.
                loadPhoto(iv_PlacesInfo_Picture, iv_PlacesInfo_Placeholder, business.getLargeImageUrl(), 0);
            } else {
                // The icon is decoded at the computed picture size and shown at once, so the
                // loading placeholder is hidden.
                localPhotoRes = UtilityClass.getCategoryIconRes(business.getName(), getActivity().getApplicationContext());
                iv_PlacesInfo_Picture.setImageBitmap(UtilityClass.decodeSampledResource(getResources(), localPhotoRes, width, height));
                iv_PlacesInfo_Placeholder.setVisibility(View.GONE);
            }


        } else {
            fl_PlacesInfo_Container.setVisibility(View.GONE);
        }
        // The logo and the gallery exist only in the full layout.
        if (!compactMode) {
            iv_PlacesInfoYelpLogo.setImageResource(R.drawable.yelp_logo);


            if (business.getPhotos() != null) {
                FrameLayout[] photoContainers = new FrameLayout[]{fl_PlacesInfo_Container1, fl_PlacesInfo_Container2, fl_PlacesInfo_Container3};
                ImageView[] photoIvs = new ImageView[]{iv_PlacesInfo_PhotoIv1, iv_PlacesInfo_PhotoIv2, iv_PlacesInfo_PhotoIv3};
                ImageView[] placeholderIvs = new ImageView[]{iv_PlacesInfo_Placeholder_Iv1, iv_PlacesInfo_Placeholder_Iv2, iv_PlacesInfo_Placeholder_Iv3};
                // Each photo index fills the slot with the same index and makes its container
                // visible. Index 0 passes order 0, so the first slot also checks the cache keyed
                // by the business name.
                for (int i = 0; i < business.getPhotos().size(); i++) {
                    photoContainers[i].setVisibility(View.VISIBLE);
                    // Replace the size suffix of the photo url
                    String photoUrl = business.getPhotos().get(i).replace("ms.jpg", "l.jpg").replace("o.jpg", "l.jpg");
                    loadPhoto(photoIvs[i], placeholderIvs[i], photoUrl, i);

                }
            }
        }
    }


    /**
     * Loads photo into imageView and sets placeholder
     *
     * @param photoIv       - imageView for photo
     * @param placeholderIv - placeholder iv
     * @param url           - photo url
     * @param order         - position of the photo, the first one may be taken from the cache
     */
    public void loadPhoto(final ImageView photoIv, final ImageView placeholderIv, final String url, int order) {
        // Shows a cached bitmap at once when one exists. Otherwise it paints a placeholder
        // background and, given a non-empty URL, starts an asynchronous Picasso load whose
        // PictureLoader swaps the placeholder for the result.
        Bitmap bitmap = null;
        // Only the first position consults the cache, because only the main picture is ever
        // written to it.
        if (order == 0) {
            bitmap = InternalStorageOperations.getInstance().getCachedBitmap(business.getName());
        }
        if (bitmap != null) {
            photoIv.setImageBitmap(bitmap);
        } else {
            // SET DUMMY BACKGROUND AND LOAD THE PHOTO IN BACKGROUND
            UtilityClass.applyTypeResourceBackground(photoIv, getContext(), R.drawable.dk_shape_dummy_placeholder_background, UserProfileManager.getInstance().getUserType());
            if (url != null && url.length() > 0) {
                // Replace the size suffix of the photo url
                String photoUrl = url.replace("ms.jpg", "l.jpg").replace("o.jpg", "l.jpg");
                PictureLoader pictureLoader = new PictureLoader(photoIv, placeholderIv);
                try {
                    // The animated GIF is tried first; if it cannot be created, the static
                    // placeholder image is used.
                    placeholderIv.setImageDrawable(new GifDrawable(getResources(), R.drawable.gif_loading));
                } catch (Exception e) {
                    placeholderIv.setImageResource(R.drawable.place_information_dialog_loading_placeholder_staticx1);
                }
                placeholderIv.setAlpha(0.6f);
                // Registered before Picasso starts, so that release finds it to remove even when
                // the callback runs during into() because Picasso already has the image in memory.
                pendingLoaders.add(pictureLoader);
                Picasso.with(getActivity()).load(photoUrl).into(pictureLoader);
            } else {
                // With no URL nothing loads, so the static placeholder stays, slightly dimmer than
                // during a load.
                placeholderIv.setAlpha(0.5f);
                placeholderIv.setImageResource(R.drawable.place_information_dialog_loading_placeholder_staticx1);
            }
        }

    }

    /**
     * Lays out all widgets and sets sizes to all elements
     *
     * @return resulting height of the card
     */
    public int layoutAndMeasure() {
        // Rough card size
        int rightSideCardWidth = (int) (PlaceInformationDialog.widthRatio * UtilityClass.getScreenWidth(getContext()));
        // The worked numbers below assume a 1000 px card width and an 800 px usable height.
        int totalCardHeight = UtilityClass.getContentHeight(getContext()) - sideMargin;

        // Photo Dimensions
        int pictureSideLength = (int) (descriptionWidthRatio / 2 * rightSideCardWidth);
        int pictureHeight = Math.min(pictureSideLength, totalCardHeight / 2);

        // Vertical and horizontal padding
        int contentPadding = (int) (paddingRatio * rightSideCardWidth) / 3;

        // Text Block Dimensions
        int fullTextBlockWidth = rightSideCardWidth - 2 * contentPadding;
        // Text sits beside the picture, so it gets what the padded width leaves: 960 - 450 = 510
        // px.
        int textBlockWidth = fullTextBlockWidth - pictureSideLength;

        // The photo-less layout applies in compact mode, or when there is no photo list and a
        // single main picture is shown.
        boolean compactLayout = compactMode || business.getPhotos() == null;

        int expansionRatio = compactLayout ? 1 : 2;
        // The name and category fonts are fitted to this width: 510 px in the photo-less layout
        // and 1020 px otherwise.
        int minimumTextBlockWidth = expansionRatio * textBlockWidth;

        // Final Block Width
        int finalContentWidth = compactLayout ? textBlockWidth : fullTextBlockWidth;


        // Layout Images
        UtilityClass.setLayoutSize(fl_PlacesInfo_Container, pictureSideLength, pictureHeight);
        UtilityClass.setLayoutSize(iv_PlacesInfo_Picture, pictureSideLength, pictureHeight);
        // The loading placeholder is two thirds of the picture, so 450 x 400 gives 300 x 266.
        UtilityClass.setLayoutSize(iv_PlacesInfo_Placeholder, (int) (pictureSideLength / 1.5), (int) (pictureHeight / 1.5));
        UtilityClass.setLinearMargins(fl_PlacesInfo_Container, contentPadding, contentPadding, contentPadding, contentPadding);


        // Font Families
        Typeface primaryFontFamily = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(primaryFontRes));
        // Each call loads a typeface from assets, so every layout pass does four loads.
        Typeface secondaryFontFamily = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(secondaryFontRes));
        Typeface tertiaryFontFamily = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(tertiaryFontRes));
        Typeface fallbackFontFamily = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(fallbackFontRes));

        // Font Sizes
        String maxNameString = compactLayout ? "Long restaurant" : "MUSEUM D'HISTOIRE NATUREL DE";
        // Sizes are fitted to fixed sample strings rather than to the real name, so every business
        // shown in a given layout gets the same name and category size.
        int maxNameWidth = (int) minimumTextBlockWidth;
        int primarySize = UtilityClass.fitTextSizeWithPaint(maxNameString, maxNameWidth, 100, primaryFontFamily);


        String maxCategoriesString = compactLayout ? "restaurant restaurant" : "AMERICAN | BURGERS | ORIENTAL";
        int maxCategoriesWidth = (int) minimumTextBlockWidth;
        int secondarySize = UtilityClass.fitTextSizeWithPaint(maxCategoriesString, maxCategoriesWidth, 100, secondaryFontFamily);

        String maxReviewsString = tv_PlacesInfoReviews.getText().toString();
        // The reviews text gets three fifths of the text block, dividing first: 510 / 5 * 3 = 306
        // px.
        int maxReviewsWidth = textBlockWidth / 5 * 3;
        int tertiarySize = UtilityClass.fitTextSizeWithPaint(maxReviewsString, maxReviewsWidth, 100, tertiaryFontFamily);

        int fallbackSize = Math.min(tertiarySize, primarySize);
        // The description size is the smallest of the three fitted sizes minus 5, so 40, 32 and 28
        // give 23.
        fallbackSize = Math.min(fallbackSize, secondarySize) - 5;

        UtilityClass.applyFontToTextView(tv_PlacesInfoName, primaryFontFamily, primarySize);
        UtilityClass.applyFontToTextView(tv_PlacesInfoCategories, secondaryFontFamily, secondarySize);
        UtilityClass.applyFontToTextView(tv_PlacesInfoReviews, tertiaryFontFamily, tertiarySize);
        UtilityClass.applyFontToTextView(tv_PlacesInfoDescription, fallbackFontFamily, fallbackSize);
        // "See more" uses the primary typeface at the categories size.
        UtilityClass.applyFontToTextView(tv_PlacesInfoSeeMore, primaryFontFamily, secondarySize);


        // Layout Text
        tv_PlacesInfoName.measure(0, 0);
        // measure(0, 0) uses an UNSPECIFIED spec, so each text view reports its natural size for
        // the fonts just applied.
        tv_PlacesInfoCategories.measure(0, 0);
        tv_PlacesInfoReviews.measure(0, 0);
        tv_PlacesInfoSeeMore.measure(0, 0);

        int seeMoreTextHeight = tv_PlacesInfoSeeMore.getMeasuredHeight();

        // Height of a sample text at the primary size, used only to cap the star size in the
        // compact layout.
        int paddingBelowSeeMoreText = (int) UtilityClass.measureTextBlockHeight("TEST", primarySize, primaryFontFamily);

        // Sum of the three text heights beside the picture. restHeight is what the picture height
        // leaves under them and can be negative.
        int requiredHeight = tv_PlacesInfoName.getMeasuredHeight() + tv_PlacesInfoCategories.getMeasuredHeight() + tv_PlacesInfoReviews.getMeasuredHeight();


        // HEIGHT OF THE CONTENT UNDER THE TEXTS
        int restHeight = pictureHeight - requiredHeight;


        // COMPUTE RATING STARS HEIGHT
        double starHeight = compactLayout ? Math.min(Math.min(1.5 * paddingBelowSeeMoreText, restHeight), finalContentWidth / 6.0) : (finalContentWidth / 12.0);


        // A rating of -1 means no rating, which leaves the star views as inflated.
        if (business.getRating() != -1) {
            int[] ratingDrawables = UtilityClass.getStarRatingDrawables(business.getRating());
            for (int i = 0; i < ratingDrawables.length; i++) {
                // Each star is a square of starHeight: 960 / 12 = 80 px in the full layout. In the
                // compact layout it is the smallest of 1.5 times the sample text height,
                // restHeight and the width / 6.
                UtilityClass.setLayoutSize(ratingStars[i], (int) starHeight, (int) starHeight);
                UtilityClass.setLinearMargins(ratingStars[i], (int) (starHeight * ratingPadRatio), 0, 0, 0);
                ratingStars[i].setImageBitmap(UtilityClass.decodeSampledResource(getResources(), ratingDrawables[i], (int) starHeight, (int) starHeight));
            }
        }
        // The name, reviews and rating row share one width so they line up.
        iv_PlacesInfoRatingPicContainer.getLayoutParams().width = finalContentWidth;
        tv_PlacesInfoName.getLayoutParams().width = finalContentWidth;
        tv_PlacesInfoReviews.getLayoutParams().width = finalContentWidth;
        tv_PlacesInfoDescription.getLayoutParams().width = (int) (rightSideCardWidth * descriptionWidthRatio);
        // The logo is twice the height of the "see more" text.
        iv_PlacesInfoYelpLogo.getLayoutParams().height = 2 * seeMoreTextHeight;

        if (business.getPhotos() != null) {
            FrameLayout[] photoContainers = new FrameLayout[]{fl_PlacesInfo_Container1, fl_PlacesInfo_Container2, fl_PlacesInfo_Container3};
            ImageView[] photoIvs = new ImageView[]{iv_PlacesInfo_PhotoIv1, iv_PlacesInfo_PhotoIv2, iv_PlacesInfo_PhotoIv3};
            ImageView[] placeholderIvs = new ImageView[]{iv_PlacesInfo_Placeholder_Iv1, iv_PlacesInfo_Placeholder_Iv2, iv_PlacesInfo_Placeholder_Iv3};


            // Three square slots span the full width: 960 / 3.5 gives 274 px each. The local
            // sideMargin, not the field, spreads the leftover (960 - 822) / 2 = 69 px between
            // them.
            int imageSide = (int) (fullTextBlockWidth / 3.5);
            int sideMargin = (fullTextBlockWidth - 3 * imageSide) / 2;
            for (int i = 0; i < photoIvs.length; i++) {
                photoIvs[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                UtilityClass.setLayoutSize(photoIvs[i], imageSide, imageSide);
                UtilityClass.setLayoutSize(photoContainers[i], imageSide, imageSide);
                UtilityClass.setLayoutSize(placeholderIvs[i], imageSide / 2, imageSide / 2);
                // The first slot starts at the content padding and the others are spaced by the
                // gap computed above.
                if (i == 0) {
                    UtilityClass.setLinearMargins(photoContainers[i], contentPadding, contentPadding, 0, contentPadding);
                } else {
                    UtilityClass.setLinearMargins(photoContainers[i], sideMargin, contentPadding, 0, contentPadding);
                }
            }

        }
        // A quarter of the height left under the texts after the stars, for example (200 - 80) / 4
        // = 30 px; compact mode puts twice that above the stars.
        int interPadding = (restHeight - (int) starHeight) / 4;
        if (compactMode) {
            UtilityClass.setLinearMargins(iv_PlacesInfoRatingPicContainer, 0, 2 * interPadding, 2 * contentPadding, 0);
            UtilityClass.setLinearMargins(tv_PlacesInfoReviews, 0, 0, 2 * contentPadding, 0);
            UtilityClass.setLinearMargins(tv_PlacesInfoName, 0, interPadding, 0, 0);
            UtilityClass.setLinearMargins(tv_PlacesInfoDescription, 0, seeMoreTextHeight / 2, 0, seeMoreTextHeight);
        } else {
            UtilityClass.setLinearMargins(iv_PlacesInfoRatingPicContainer, 0, interPadding, contentPadding, 0);
            UtilityClass.setLinearMargins(tv_PlacesInfoReviews, 0, 0, contentPadding, 0);
            UtilityClass.setLinearMargins(tv_PlacesInfoName, contentPadding, contentPadding, 0, 0);
            UtilityClass.setLinearMargins(tv_PlacesInfoCategories, contentPadding, 0, 0, 0);
        }
        // Returns the picture height plus the reviews and logo heights; onCreateView does not use
        // the result.
        return pictureHeight + tv_PlacesInfoReviews.getMeasuredHeight() + iv_PlacesInfoYelpLogo.getLayoutParams().height;
    }

    /**
     * Compute height of the card
     *
     * @param widthParam  - total width
     * @param heightParam - total height
     * @return height
     */
    public int computeCardHeight(int widthParam, int heightParam) {
        // Repeats the picture sizing of layoutAndMeasure from raw dimensions and scales it by
        // 1.75: a 450 px side with 800 px of height after sideMargin yields (int)(1.75 * 400) =
        // 700.
        int widthTotal = (int) (widthParam * PlaceInformationDialog.widthRatio);
        // Photo Dimensions
        int pictureSideLength = (int) (descriptionWidthRatio / 2 * widthTotal);
        int heightTotal = heightParam - sideMargin;
        return (int) (1.75 * Math.min(pictureSideLength, heightTotal / 2));
    }


    /**
     * Picasso target for one photo slot. On success it scales the bitmap, hides the placeholder,
     * shows the photo and caches it if it is the main picture; on failure it shows the static
     * placeholder. Both outcome paths end in release.
     */
    public class PictureLoader implements Target {

        /**
         * Cleared in release, so a finished loader no longer references the views.
         */
        private ImageView placeholderView, photoView;

        public PictureLoader(ImageView photoView, ImageView placeholderView) {
            this.placeholderView = placeholderView;
            this.photoView = photoView;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (bitmap == null) {
                showFallback();
            } else {
                try {
                    if (photoView != null) {
                        // Measured with an unspecified spec, and the bitmap is then scaled to
                        // twice the measured size.
                        photoView.measure(0, 0);
                        int width = photoView.getMeasuredWidth();
                        int height = photoView.getMeasuredHeight();

                        // SCALE BITMAP TO TWICE THE IMAGE VIEW SIZE
                        bitmap = UtilityClass.scaleBitmapToFit(bitmap, 2 * width, 2 * height);

                        // The placeholder's bitmap is recycled and its image and background are
                        // cleared before it is hidden, freeing the loading image.
                        UtilityClass.recycleImageBitmap(placeholderView);

                        placeholderView.setImageResource(0);
                        placeholderView.setBackgroundColor(0);
                        placeholderView.setVisibility(View.INVISIBLE);
                        photoView.setImageBitmap(bitmap);

                        // ONLY THE MAIN PICTURE IS CACHED
                        if (photoView == iv_PlacesInfo_Picture) {
                            // Cached under the business name, which is the key that loadPhoto and
                            // the double-tap handler read back.
                            InternalStorageOperations.getInstance().cacheBitmap(business.getName(), bitmap);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            // Runs whether or not the display succeeded, so a loaded bitmap always takes the
            // loader out of pendingLoaders.
            release();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            showFallback();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Just stay static image
        }

        /**
         * Swaps the loading image for the static placeholder and leaves it visible.
         */
        public void showFallback() {

            placeholderView.setImageResource(R.drawable.place_information_dialog_loading_placeholder_staticx1);
            release();
        }

        public void release() {
            // Removing the last strong reference held by this fragment lets the loader be
            // collected once Picasso is done with it.
            pendingLoaders.remove(this);
            placeholderView = null;
            photoView = null;
        }
    }
}
