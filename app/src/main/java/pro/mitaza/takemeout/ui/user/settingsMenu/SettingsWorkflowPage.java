package pro.mitaza.takemeout.ui.user.settingsMenu;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * {@link SettingsWorkflowPage} - each page object compiled together
 *                                 into the help menu
 */
public class SettingsWorkflowPage extends Fragment {

    /*********************************************************************************************/
    /* Attributes */
    /*********************************************************************************************/

    // Images targets
    CustomGIFTarget imageTarget;

    /*********************************************************************************************/
    /* Methods */
    /*********************************************************************************************/

    public static Fragment newInstance(String picture, String description, long fontSize) {
        // The values travel in the arguments bundle so they survive the fragment being re-created.
        // The keys must match those read in onCreateView.
        SettingsWorkflowPage currentFragment = new SettingsWorkflowPage();
        Bundle bundle = new Bundle();
        bundle.putString("picture_argument_key", picture);
        bundle.putString("description_argument_key", description);
        bundle.putLong("fontsize_argument_key", fontSize);
        currentFragment.setArguments(bundle);

        return currentFragment;
    }

    /*********************************************************************************************/
    /* View creation */
    /*********************************************************************************************/

    /**
     * Builds the help page with its description text and workflow picture
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.fragment_setting_help, null);

        // Setup the text
        TextView textView = ((TextView) currentView.findViewById(R.id.settingsHelpDescription));
        textView.setText(getArguments().getString("description_argument_key"));

        /** Size the text, picture and spacer */
        // width of the screen
        double width_d = UtilityClass.getScreenWidth(getActivity());

        // The height of the app minus top and bottom bar in settings
        double contentHeight_d = UtilityClass.getContentHeight(getActivity());

        // The width of text view as percentage of screen width
        double proportion = (double) getResources().getInteger(R.integer.settingsHelpTextWidthProportion) / 100.0;

        // The remaining proportion of the content height in percent
        double marginProportion_d = (100.0 - getResources().getInteger(R.integer.settingsHelpPictureWidthProportion) * 5 / 3);

        // The height available for text and picture
        contentHeight_d = contentHeight_d * marginProportion_d / 100.0;

        // The height of the picture
        double pictureProportion_d = (double) getResources().getInteger(R.integer.settingsHelpTextHeightProportion) * contentHeight_d / 100.0;

        // Set custom typeface
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.Aaux_ProMax_bold_otf_url));

        // Set the text view font size
        textView.setTypeface(font);
        textView.getLayoutParams().width = (int) (proportion * width_d);
        // For example, a content height of 1600 px with a picture width proportion of 30 leaves
        // 100 - 30*5/3 = 50 %, i.e. 800 px. A text height proportion of 60 then gives a 480 px
        // picture and a 320 px text view. The 5/3 step is integer math, so 40 gives 66, not 66.67.
        textView.getLayoutParams().height = (int) (contentHeight_d - pictureProportion_d);
        String text = getArguments().getString("description_argument_key");
        // The font size option from the adapter is passed as the third argument, and the width of
        // the text view as the second.
        long textSize = UtilityClass.fitTextSizeWithPaint(text, (int) (proportion * width_d), (int) getArguments().getLong("fontsize_argument_key"), font);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
        textView.setTextColor(-10592674);

        // Setup the GIF
        ImageView gifHelpImage = (ImageView) currentView.findViewById(R.id.settingsHelpPicture);
        ImageView helpImage = (ImageView) currentView.findViewById(R.id.settingsHelpSmallPicture);
        LinearLayout container = (LinearLayout) currentView.findViewById(R.id.settingsLoadingWorkflowPicture);
        FrameLayout frameLayout = (FrameLayout) currentView.findViewById(R.id.settingsHelpPictureFrameLayout);

        // Asks local storage for the picture at exactly the size the frame is given below.
        Bitmap picture = InternalStorageOperations.getInstance().loadWorkflowBitmap(getArguments().getString("picture_argument_key"), (int) (proportion * width_d), (int) pictureProportion_d);
        if (picture == null) {
            // The target is kept in a field because Picasso holds targets only weakly; a local
            // variable could be collected before the download finishes.
            imageTarget = new CustomGIFTarget(gifHelpImage, helpImage, container);
            Picasso.with(getActivity())
                    .load("http://app.example/ProfilePicture/WORKFLOW/" + getArguments().getString("picture_argument_key"))
                    .into(imageTarget);
        } else {
            helpImage.setImageBitmap(picture);
            container.setBackgroundResource(android.R.color.transparent);
            helpImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        /** Setup image resize parameters after the download takes place as needed */
        frameLayout.getLayoutParams().width = (int) (proportion * width_d);
        // The frame is sized on both paths, so the loading animation and the picture occupy the
        // same area.
        frameLayout.getLayoutParams().height = (int) pictureProportion_d;

        return currentView;
    }

    /*********************************************************************************************/
    /* Image target */
    /*********************************************************************************************/

    /**
     * Use after background has finished loading.
     * Places the received workflow picture on top and hides
     * the loading animation
     *
     * This class implements {@link Target} for {@link Picasso}
     */
    public class CustomGIFTarget implements Target {

        /*********************************************************************************************/
        /* Attributes */
        /*********************************************************************************************/

        // View showing the loading animation
        private ImageView gifView;

        // View showing the fetched picture
        private ImageView photoView;

        // The gif drawable for animation
        private GifDrawable gifDrawable;

        // The loading container
        private LinearLayout container;

        /*********************************************************************************************/
        /* Constructors */
        /*********************************************************************************************/

        public CustomGIFTarget(ImageView gv, ImageView pv, LinearLayout ll) {
            gifView = gv;
            photoView = pv;
            container = ll;
        }

        /*********************************************************************************************/
        /* Methods */
        /*********************************************************************************************/

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Single use: every view field is nulled after the first bitmap, so this target must
            // not receive a second one.
            try {
                // Download succeeded, show the picture
                photoView.setImageBitmap(bitmap);
                container.setBackgroundResource(android.R.color.transparent);
                gifView.setImageDrawable(null);
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // release resources
                gifView = null;
                photoView = null;
                container = null;
                gifDrawable = null;

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            try {
                // Decodes a new animation on every call. If decoding fails, the view is left
                // without an animation.
                gifDrawable = new GifDrawable(getResources(), R.drawable.loading_picture_animation_gif);
                gifView.setImageDrawable(gifDrawable);
            } catch (IOException e) {e.printStackTrace();}


        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            // not necessary
        }
    }
}
