/*
 * Connects PlacesChosenByUserFragment to the views of its inflated layout. bind looks up each id
 * under the source view, casts the view to the type of the matching field and stores it on the
 * fragment; unbind sets the same 27 fields back to null. bind has to finish before layoutPlaces,
 * loadPlaces or onClick touch any of these fields, since they start out null. Ids and field types
 * here must match the fragment's @Bind annotations one for one, so adding a view means adding a
 * find and a cast in bind and a null in unbind.
 */
package pro.mitaza.takemeout.ui.popups.swipe_buget_information_dialog;

import android.view.View;

import pro.mitaza.takemeout.R;

/**
 * ButterKnife.bind(this, fragmentView) in onCreateView finds this binder by the fragment's class
 * name plus "$$ViewBinder" and calls bind. Every field it writes must stay non-private and keep
 * its name and type.
 */
public class PlacesChosenByUserFragment$$ViewBinder<T extends PlacesChosenByUserFragment> implements butterknife.ButterKnife.ViewBinder<T> {
    /**
     * Runs once per onCreateView, with source set to the inflated root. The fields are bound in
     * this order: the title, the main container, six containers, six circles, six placeholders,
     * six labels and the attribution image. The first missing or mistyped view throws, so the
     * fields after it stay unset.
     */
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused; each view is looked up by id and then cast to the field's type.
        View view;
        // findRequiredView fails when the layout lacks the id, so every @Bind id must exist in
        // activity_places_chosen_by_user. The quoted text names the field in that error.
        view = finder.findRequiredView(source, R.id.place_title, "field 'mPlacesTitle'");
        // castView fails if the view is not of the field's type, for example a place container
        // that is not a FrameLayout.
        target.mPlacesTitle = finder.castView(view, R.id.place_title, "field 'mPlacesTitle'");
        view = finder.findRequiredView(source, R.id.place_main_container, "field 'mPlacesMainContainer'");
        // castView's result type is inferred from the field on the left, so changing a field's
        // declared type changes what this check accepts without any edit to this line.
        target.mPlacesMainContainer = finder.castView(view, R.id.place_main_container, "field 'mPlacesMainContainer'");
        // Containers 1 to 6 are the tap targets, and onClick maps their ids to slot indexes 0 to
        // 5. Container N therefore belongs to slot N minus 1, and so do circle N, placeholder N
        // and label N below.
        view = finder.findRequiredView(source, R.id.place_button_container_1, "field 'mPlaceButtonContainer1'");
        target.mPlaceButtonContainer1 = finder.castView(view, R.id.place_button_container_1, "field 'mPlaceButtonContainer1'");
        view = finder.findRequiredView(source, R.id.place_button_container_2, "field 'mPlaceButtonContainer2'");
        target.mPlaceButtonContainer2 = finder.castView(view, R.id.place_button_container_2, "field 'mPlaceButtonContainer2'");
        view = finder.findRequiredView(source, R.id.place_button_container_3, "field 'mPlaceButtonContainer3'");
        target.mPlaceButtonContainer3 = finder.castView(view, R.id.place_button_container_3, "field 'mPlaceButtonContainer3'");
        view = finder.findRequiredView(source, R.id.place_button_container_4, "field 'mPlaceButtonContainer4'");
        target.mPlaceButtonContainer4 = finder.castView(view, R.id.place_button_container_4, "field 'mPlaceButtonContainer4'");
        view = finder.findRequiredView(source, R.id.place_button_container_5, "field 'mPlaceButtonContainer5'");
        target.mPlaceButtonContainer5 = finder.castView(view, R.id.place_button_container_5, "field 'mPlaceButtonContainer5'");
        view = finder.findRequiredView(source, R.id.place_button_container_6, "field 'mPlaceButtonContainer6'");
        target.mPlaceButtonContainer6 = finder.castView(view, R.id.place_button_container_6, "field 'mPlaceButtonContainer6'");
        // Circle views must be CircleImageView, because layoutPlaces sets their border and passes
        // them as CircleImageView everywhere.
        view = finder.findRequiredView(source, R.id.places_button_places_1, "field 'mPlacesButtonPlaces1'");
        target.mPlacesButtonPlaces1 = finder.castView(view, R.id.places_button_places_1, "field 'mPlacesButtonPlaces1'");
        view = finder.findRequiredView(source, R.id.places_button_places_2, "field 'mPlacesButtonPlaces2'");
        target.mPlacesButtonPlaces2 = finder.castView(view, R.id.places_button_places_2, "field 'mPlacesButtonPlaces2'");
        view = finder.findRequiredView(source, R.id.places_button_places_3, "field 'mPlacesButtonPlaces3'");
        target.mPlacesButtonPlaces3 = finder.castView(view, R.id.places_button_places_3, "field 'mPlacesButtonPlaces3'");
        view = finder.findRequiredView(source, R.id.places_button_places_4, "field 'mPlacesButtonPlaces4'");
        target.mPlacesButtonPlaces4 = finder.castView(view, R.id.places_button_places_4, "field 'mPlacesButtonPlaces4'");
        view = finder.findRequiredView(source, R.id.places_button_places_5, "field 'mPlacesButtonPlaces5'");
        target.mPlacesButtonPlaces5 = finder.castView(view, R.id.places_button_places_5, "field 'mPlacesButtonPlaces5'");
        view = finder.findRequiredView(source, R.id.places_button_places_6, "field 'mPlacesButtonPlaces6'");
        target.mPlacesButtonPlaces6 = finder.castView(view, R.id.places_button_places_6, "field 'mPlacesButtonPlaces6'");
        // Placeholders are plain ImageView fields that hold each slot's loading spinner, plus icon
        // or small placeholder. populatePlaces and onFailure index them in this 1 to 6 order, so
        // the numbering must line up with the circles and labels.
        view = finder.findRequiredView(source, R.id.places_button_places_placeholder_1, "field 'mPlacesButtonPlacesPlaceholder1'");
        target.mPlacesButtonPlacesPlaceholder1 = finder.castView(view, R.id.places_button_places_placeholder_1, "field 'mPlacesButtonPlacesPlaceholder1'");
        view = finder.findRequiredView(source, R.id.places_button_places_placeholder_2, "field 'mPlacesButtonPlacesPlaceholder2'");
        target.mPlacesButtonPlacesPlaceholder2 = finder.castView(view, R.id.places_button_places_placeholder_2, "field 'mPlacesButtonPlacesPlaceholder2'");
        view = finder.findRequiredView(source, R.id.places_button_places_placeholder_3, "field 'mPlacesButtonPlacesPlaceholder3'");
        target.mPlacesButtonPlacesPlaceholder3 = finder.castView(view, R.id.places_button_places_placeholder_3, "field 'mPlacesButtonPlacesPlaceholder3'");
        view = finder.findRequiredView(source, R.id.places_button_places_placeholder_4, "field 'mPlacesButtonPlacesPlaceholder4'");
        target.mPlacesButtonPlacesPlaceholder4 = finder.castView(view, R.id.places_button_places_placeholder_4, "field 'mPlacesButtonPlacesPlaceholder4'");
        view = finder.findRequiredView(source, R.id.places_button_places_placeholder_5, "field 'mPlacesButtonPlacesPlaceholder5'");
        target.mPlacesButtonPlacesPlaceholder5 = finder.castView(view, R.id.places_button_places_placeholder_5, "field 'mPlacesButtonPlacesPlaceholder5'");
        view = finder.findRequiredView(source, R.id.places_button_places_placeholder_6, "field 'mPlacesButtonPlacesPlaceholder6'");
        target.mPlacesButtonPlacesPlaceholder6 = finder.castView(view, R.id.places_button_places_placeholder_6, "field 'mPlacesButtonPlacesPlaceholder6'");
        // Labels must be a TextView or a subclass. Their text is both what the user reads and the
        // state that onPlaceClicked tests, so a wrong binding here breaks taps as well as display.
        view = finder.findRequiredView(source, R.id.places_button_places_tv_1, "field 'mPlacesButtonPlacesTv1'");
        target.mPlacesButtonPlacesTv1 = finder.castView(view, R.id.places_button_places_tv_1, "field 'mPlacesButtonPlacesTv1'");
        view = finder.findRequiredView(source, R.id.places_button_places_tv_2, "field 'mPlacesButtonPlacesTv2'");
        target.mPlacesButtonPlacesTv2 = finder.castView(view, R.id.places_button_places_tv_2, "field 'mPlacesButtonPlacesTv2'");
        view = finder.findRequiredView(source, R.id.places_button_places_tv_3, "field 'mPlacesButtonPlacesTv3'");
        target.mPlacesButtonPlacesTv3 = finder.castView(view, R.id.places_button_places_tv_3, "field 'mPlacesButtonPlacesTv3'");
        view = finder.findRequiredView(source, R.id.places_button_places_tv_4, "field 'mPlacesButtonPlacesTv4'");
        target.mPlacesButtonPlacesTv4 = finder.castView(view, R.id.places_button_places_tv_4, "field 'mPlacesButtonPlacesTv4'");
        view = finder.findRequiredView(source, R.id.places_button_places_tv_5, "field 'mPlacesButtonPlacesTv5'");
        target.mPlacesButtonPlacesTv5 = finder.castView(view, R.id.places_button_places_tv_5, "field 'mPlacesButtonPlacesTv5'");
        view = finder.findRequiredView(source, R.id.places_button_places_tv_6, "field 'mPlacesButtonPlacesTv6'");
        // Label 6 belongs to slot index 5, which is also where loadPlaces' onSuccess draws any
        // index outside 0 to 4.
        target.mPlacesButtonPlacesTv6 = finder.castView(view, R.id.places_button_places_tv_6, "field 'mPlacesButtonPlacesTv6'");
        // The attribution image is bound last; populatePlaces toggles its visibility.
        view = finder.findRequiredView(source, R.id.places_poweredByYelp, "field 'mPlacesPoweredByYelpIv'");
        target.mPlacesPoweredByYelpIv = finder.castView(view, R.id.places_poweredByYelp, "field 'mPlacesPoweredByYelpIv'");
    }

    /**
     * Reached through ButterKnife.unbind(target). Afterwards, every fragment method that reads
     * these fields sees null views, so none of them may run until bind runs again.
     */
    @Override
    public void unbind(T target) {
        // Nulls all 27 bound fields, including the title and the attribution image that onDismiss
        // leaves set.
        target.mPlacesTitle = null;
        // Setting an already null field to null again has no effect, so this also works after
        // onDismiss has cleared most of these fields.
        target.mPlacesMainContainer = null;
        target.mPlaceButtonContainer1 = null;
        target.mPlaceButtonContainer2 = null;
        target.mPlaceButtonContainer3 = null;
        target.mPlaceButtonContainer4 = null;
        target.mPlaceButtonContainer5 = null;
        target.mPlaceButtonContainer6 = null;
        target.mPlacesButtonPlaces1 = null;
        target.mPlacesButtonPlaces2 = null;
        target.mPlacesButtonPlaces3 = null;
        target.mPlacesButtonPlaces4 = null;
        target.mPlacesButtonPlaces5 = null;
        target.mPlacesButtonPlaces6 = null;
        target.mPlacesButtonPlacesPlaceholder1 = null;
        target.mPlacesButtonPlacesPlaceholder2 = null;
        target.mPlacesButtonPlacesPlaceholder3 = null;
        target.mPlacesButtonPlacesPlaceholder4 = null;
        target.mPlacesButtonPlacesPlaceholder5 = null;
        target.mPlacesButtonPlacesPlaceholder6 = null;
        target.mPlacesButtonPlacesTv1 = null;
        target.mPlacesButtonPlacesTv2 = null;
        target.mPlacesButtonPlacesTv3 = null;
        target.mPlacesButtonPlacesTv4 = null;
        target.mPlacesButtonPlacesTv5 = null;
        target.mPlacesButtonPlacesTv6 = null;
        target.mPlacesPoweredByYelpIv = null;
    }
}
