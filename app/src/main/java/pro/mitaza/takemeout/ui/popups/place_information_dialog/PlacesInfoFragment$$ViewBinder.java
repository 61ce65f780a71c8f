/*
 * Copies the views of the inflated place card into the matching fields of PlacesInfoFragment, and
 * unbind clears those fields again. onCreateView calls ButterKnife.bind right after inflating, so
 * bind fills every field before ratingStars, populateTexts, layoutAndMeasure and the listeners
 * read them. This class writes the fields directly, so they must not be private.
 */
package pro.mitaza.takemeout.ui.popups.place_information_dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * Fills each bound field of PlacesInfoFragment from the inflated view. Every field with a Bind
 * annotation needs one line here and one in unbind, and each numeric id must equal the matching
 * R.id constant.
 */
public class PlacesInfoFragment$$ViewBinder<T extends PlacesInfoFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * The finder looks up each id under source, the view passed to ButterKnife.bind.
     * findRequiredView fails if the id is absent, and castView fails if the view has another type.
     * Each failure names the quoted field in its message.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each id is passed twice, once to the lookup and once to castView, together with the
        // quoted field description. All three must change together when a field is renamed or
        // moved.
        target.iv_PlacesInfo_Picture = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131231534, "field 'iv_PlacesInfo_Picture'"), 2131231534, "field 'iv_PlacesInfo_Picture'"));
        // This placeholder is bound in every mode. Compact mode hides it only after binding, and
        // layoutAndMeasure still sizes it, so a missing view fails here rather than later.
        target.iv_PlacesInfo_Placeholder = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131231538, "field 'iv_PlacesInfo_Placeholder'"), 2131231538, "field 'iv_PlacesInfo_Placeholder'"));
        // When the business has photos, applyImageSizes hides this container and the three
        // numbered containers below take its place. layoutAndMeasure sizes and pads it either way.
        target.fl_PlacesInfo_Container = ((FrameLayout)finder.castView((View)finder.findRequiredView(source, 2131231524, "field 'fl_PlacesInfo_Container'"), 2131231524, "field 'fl_PlacesInfo_Container'"));
        target.tv_PlacesInfoName = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131231527, "field 'tv_PlacesInfoName'"), 2131231527, "field 'tv_PlacesInfoName'"));
        // populateTexts puts one category title here in compact mode or without photos, and three
        // otherwise.
        target.tv_PlacesInfoCategories = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131231522, "field 'tv_PlacesInfoCategories'"), 2131231522, "field 'tv_PlacesInfoCategories'"));
        // The five star views are bound from one to five, the same order onCreateView uses to
        // build ratingStars.
        target.iv_PlacesInfoRatingPicIv1 = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131231540, "field 'iv_PlacesInfoRatingPicIv1'"), 2131231540, "field 'iv_PlacesInfoRatingPicIv1'"));
        target.iv_PlacesInfoRatingPicIv2 = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131231541, "field 'iv_PlacesInfoRatingPicIv2'"), 2131231541, "field 'iv_PlacesInfoRatingPicIv2'"));
        target.iv_PlacesInfoRatingPicIv3 = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131231542, "field 'iv_PlacesInfoRatingPicIv3'"), 2131231542, "field 'iv_PlacesInfoRatingPicIv3'"));
        target.iv_PlacesInfoRatingPicIv4 = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131231543, "field 'iv_PlacesInfoRatingPicIv4'"), 2131231543, "field 'iv_PlacesInfoRatingPicIv4'"));
        target.iv_PlacesInfoRatingPicIv5 = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131231544, "field 'iv_PlacesInfoRatingPicIv5'"), 2131231544, "field 'iv_PlacesInfoRatingPicIv5'"));
        // The star row is cast to LinearLayout, its declared type. layoutAndMeasure sets its width
        // to finalContentWidth and its top margin from interPadding, which can be negative.
        target.iv_PlacesInfoRatingPicContainer = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, 2131231539, "field 'iv_PlacesInfoRatingPicContainer'"), 2131231539, "field 'iv_PlacesInfoRatingPicContainer'"));
        // The reviews text is written only outside compact mode. layoutAndMeasure still reads it
        // in every mode to fit the tertiary font, and adds its measured height to the card height
        // it returns.
        target.tv_PlacesInfoReviews = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131231545, "field 'tv_PlacesInfoReviews'"), 2131231545, "field 'tv_PlacesInfoReviews'"));
        target.tv_PlacesInfoDescription = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131231525, "field 'tv_PlacesInfoDescription'"), 2131231525, "field 'tv_PlacesInfoDescription'"));
        // Tapping this container starts an ACTION_VIEW intent for the business URL, set up in
        // bindClickListeners.
        target.ll_PlacesInfoLogoContainer = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, 2131231526, "field 'll_PlacesInfoLogoContainer'"), 2131231526, "field 'll_PlacesInfoLogoContainer'"));
        target.tv_PlacesInfoSeeMore = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131231546, "field 'tv_PlacesInfoSeeMore'"), 2131231546, "field 'tv_PlacesInfoSeeMore'"));
        // layoutAndMeasure sets the logo height to twice the measured see-more height.
        // applyImageSizes supplies its image only outside compact mode.
        target.iv_PlacesInfoYelpLogo = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131231547, "field 'iv_PlacesInfoYelpLogo'"), 2131231547, "field 'iv_PlacesInfoYelpLogo'"));
        // Photo, placeholder and container fields with the same number belong to the same slot.
        // The layout loops pair them by index, so the numbering must stay aligned.
        target.iv_PlacesInfo_PhotoIv1 = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131231531, "field 'iv_PlacesInfo_PhotoIv1'"), 2131231531, "field 'iv_PlacesInfo_PhotoIv1'"));
        target.iv_PlacesInfo_PhotoIv2 = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131231532, "field 'iv_PlacesInfo_PhotoIv2'"), 2131231532, "field 'iv_PlacesInfo_PhotoIv2'"));
        target.iv_PlacesInfo_PhotoIv3 = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131231533, "field 'iv_PlacesInfo_PhotoIv3'"), 2131231533, "field 'iv_PlacesInfo_PhotoIv3'"));
        target.iv_PlacesInfo_Placeholder_Iv1 = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131231535, "field 'iv_PlacesInfo_Placeholder_Iv1'"), 2131231535, "field 'iv_PlacesInfo_Placeholder_Iv1'"));
        target.iv_PlacesInfo_Placeholder_Iv2 = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131231536, "field 'iv_PlacesInfo_Placeholder_Iv2'"), 2131231536, "field 'iv_PlacesInfo_Placeholder_Iv2'"));
        target.iv_PlacesInfo_Placeholder_Iv3 = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131231537, "field 'iv_PlacesInfo_Placeholder_Iv3'"), 2131231537, "field 'iv_PlacesInfo_Placeholder_Iv3'"));
        // applyImageSizes makes a container VISIBLE only if it has a photo index. layoutAndMeasure
        // sizes all three containers whenever the photo list is not null.
        target.fl_PlacesInfo_Container1 = ((FrameLayout)finder.castView((View)finder.findRequiredView(source, 2131231528, "field 'fl_PlacesInfo_Container1'"), 2131231528, "field 'fl_PlacesInfo_Container1'"));
        target.fl_PlacesInfo_Container2 = ((FrameLayout)finder.castView((View)finder.findRequiredView(source, 2131231529, "field 'fl_PlacesInfo_Container2'"), 2131231529, "field 'fl_PlacesInfo_Container2'"));
        target.fl_PlacesInfo_Container3 = ((FrameLayout)finder.castView((View)finder.findRequiredView(source, 2131231530, "field 'fl_PlacesInfo_Container3'"), 2131231530, "field 'fl_PlacesInfo_Container3'"));
    }

    /**
     * Clears every bound field so the fragment holds no references to the destroyed views. Any
     * later code reading these fields finds null.
     */
    public void unbind(T target) {
        // Clearing these fields does not reach PictureLoader, which keeps its own view references
        // until release. A main picture that arrives after unbind no longer equals
        // iv_PlacesInfo_Picture, which is now null, so it is not cached.
        target.iv_PlacesInfo_Picture = null;
        target.iv_PlacesInfo_Placeholder = null;
        target.fl_PlacesInfo_Container = null;
        target.tv_PlacesInfoName = null;
        target.tv_PlacesInfoCategories = null;
        // ratingStars is not cleared here, so that array still refers to the five star views after
        // these fields are set to null.
        target.iv_PlacesInfoRatingPicIv1 = null;
        target.iv_PlacesInfoRatingPicIv2 = null;
        target.iv_PlacesInfoRatingPicIv3 = null;
        target.iv_PlacesInfoRatingPicIv4 = null;
        target.iv_PlacesInfoRatingPicIv5 = null;
        target.iv_PlacesInfoRatingPicContainer = null;
        target.tv_PlacesInfoReviews = null;
        target.tv_PlacesInfoDescription = null;
        target.ll_PlacesInfoLogoContainer = null;
        target.tv_PlacesInfoSeeMore = null;
        target.iv_PlacesInfoYelpLogo = null;
        target.iv_PlacesInfo_PhotoIv1 = null;
        target.iv_PlacesInfo_PhotoIv2 = null;
        target.iv_PlacesInfo_PhotoIv3 = null;
        target.iv_PlacesInfo_Placeholder_Iv1 = null;
        target.iv_PlacesInfo_Placeholder_Iv2 = null;
        target.iv_PlacesInfo_Placeholder_Iv3 = null;
        target.fl_PlacesInfo_Container1 = null;
        target.fl_PlacesInfo_Container2 = null;
        target.fl_PlacesInfo_Container3 = null;
    }
}
