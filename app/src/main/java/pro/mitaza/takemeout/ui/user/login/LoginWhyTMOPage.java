/*
 * Builds one introduction page in one of two modes chosen by a flag: an image page showing a
 * bottom-cropped picture, or a text page with a styled title and subtitle. newInstance stores the
 * resource ids, height, width, pixel font sizes and the flag as ints in the argument Bundle.
 * onCreateView reads them back under the same keys. The heights of the picture area and the bottom
 * layout, and the text margins, are fixed fractions of the supplied height, while the width is
 * used as given.
 */
package pro.mitaza.takemeout.ui.user.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.views.BottomCropView;

public class LoginWhyTMOPage extends Fragment {

    /**
     * These are ratios of the supplied height: with a height of 1000 the picture area is 600
     * pixels tall, the bottom layout is 60, and the title and subtitle bottom margins are 30 and
     * 120.
     */
    protected double titleBottomRatio = 0.03;
    protected double subtitleBottomRatio = 0.12;
    protected double imageHeightRatio = 0.6;
    protected double layoutMarginRatio = 0.06;

    /**
     * Function called at the parent layer to help initialize the Fragment
     *
     * @param picture
     * @param title
     * @param subTitle
     * @return
     */
    public static Fragment newInstance(int picture, int title, int subTitle, int height, int width,
            int titleFontSize, int subtitleFontSize, boolean showImage) {

        LoginWhyTMOPage fragment = new LoginWhyTMOPage();

        // SUPPLY arguments to the bundle
        Bundle args = new Bundle();

        args.putInt("picture_argument_key", picture);
        args.putInt("title_argument_key", title);
        args.putInt("subtitle_argument_key", subTitle);
        args.putInt("height_argument_key", height);
        args.putInt("width_argument_key", width);
        args.putInt("fontsizetitle_argument_key", titleFontSize);
        args.putInt("fontsizesubtitle_argument_key", subtitleFontSize);
        // The boolean is encoded as 1 or 0 because it is stored with putInt, and onCreateView
        // compares the stored value with 1.
        args.putInt("showivs_argument_key", showImage ? 1 : 0);

        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater
                .inflate(R.layout.fragment_why_page_second, null);
        // Any stored value other than 1, including a missing key that reads as 0, selects text
        // mode.
        boolean showImage = getArguments().getInt("showivs_argument_key") == 1;
        int imageHeight = (int) (imageHeightRatio * getArguments().getInt("height_argument_key"));
        int textHeight = (int) (layoutMarginRatio * getArguments().getInt("height_argument_key"));
        int width = getArguments().getInt("width_argument_key");
        TextView titleView = (TextView) view
                .findViewById(R.id.fragment_why_picture_second_title);
        TextView subtitleView = (TextView) view
                .findViewById(R.id.fragment_why_picture_second_subtitle);
        BottomCropView pictureView = (BottomCropView) view
                .findViewById(R.id.fragment_why_pic_second);
        LinearLayout linearBottomLayout = (LinearLayout) view.findViewById(R.id.fragment_why_picture_second_linear_bottom_half);

        // The view's layout size and the BottomCropView's target size receive the same width and
        // picture height, so the view and its crop work from one size.
        UtilityClass.setLayoutSize(pictureView, width, imageHeight);
        pictureView.setTargetSize(width, imageHeight);

        UtilityClass.setLayoutSize(linearBottomLayout, width, textHeight);

        // The bitmap is decoded in both modes, sized from the picture height and width computed
        // above; note that decodeSampledResource is passed the height before the width.
        pictureView.setImageBitmap(UtilityClass.decodeSampledResource(getResources(),
                getArguments().getInt("picture_argument_key"), imageHeight, width));

        // Image mode hides both text views with GONE but leaves the bottom layout, textHeight
        // tall, visible.
        if (showImage) {
            pictureView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
        } else {
            // INVISIBLE keeps the picture's measured area in the layout, while GONE removes the
            // bottom layout from the layout entirely.
            pictureView.setVisibility(View.INVISIBLE);
            linearBottomLayout.setVisibility(View.GONE);

            titleView.setText(getResources().getString(
                    getArguments().getInt("title_argument_key")));
            titleView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), getResources().getString(R.string.font_boldroman)));
            subtitleView.setText(getResources().getString(
                    getArguments().getInt("subtitle_argument_key")));
            subtitleView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), getResources().getString(R.string.font_roman)));

            // Font sizes are applied as raw pixels, so the caller must pass sizes already scaled
            // for the screen.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getArguments().getInt("fontsizetitle_argument_key"));
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getArguments().getInt("fontsizesubtitle_argument_key"));

            // The casts truncate: with a height of 850, 0.03 gives 25.5, stored as 25, and 0.12
            // gives exactly 102.
            int titleBottomMargin = (int) (titleBottomRatio * getArguments().getInt("height_argument_key"));
            int subtitleBottomMargin = (int) (subtitleBottomRatio * getArguments().getInt("height_argument_key"));

            UtilityClass.setLinearMargins(titleView, 0, 0, 0, titleBottomMargin);
            UtilityClass.setLinearMargins(subtitleView, 0, 0, 0, subtitleBottomMargin);
        }
        return view;
    }
}
