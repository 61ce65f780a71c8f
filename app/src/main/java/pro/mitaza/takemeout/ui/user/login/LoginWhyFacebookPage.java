/*
 * Builds one introduction page: a picture with a title and a subtitle whose text, fonts, sizes and
 * spacing all come from values stored when the page is created. newInstance packs the resource
 * ids, the pixel font sizes and a height into the fragment's argument Bundle. onCreateView reads
 * them back under the same string keys, so the two methods must agree on every key. The picture is
 * sized as a square, and the two text margins are fixed fractions of that height.
 */
package pro.mitaza.takemeout.ui.user.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * Generic Layout for Introduction Pages
 */
public class LoginWhyFacebookPage extends Fragment {

    /**
     * These are fractions of the supplied height: with a height of 1000 the picture is 300 by 300
     * pixels, the title margin is 100 pixels and the subtitle margin is 50.
     */
    protected double pictureRatio = 0.3;
    protected double titleMarginRatio = 0.1;
    protected double subtitleMarginRatio = 0.05;

    /**
     * Function to be called at the second parent layer to help create a new instance of the fragment
     *
     * @param picture
     * @param title
     * @param subTitle
     * @return
     */
    public static Fragment newInstance(int picture, int title, int subTitle, long titleFontSize, long subtitleFontSize, int height) {

        LoginWhyFacebookPage fragment = new LoginWhyFacebookPage();

        // SUPPLY arguments to the bundle
        Bundle args = new Bundle();

        args.putInt("picture_argument_key", picture);
        args.putInt("title_argument_key", title);
        args.putInt("subtitle_argument_key", subTitle);
        args.putLong("fontsize_argument_key", titleFontSize);
        args.putLong("fontsizesubtitle_argument_key", subtitleFontSize);
        args.putInt("height_argument_key", height);

        // The framework restores a fragment's arguments when it recreates the fragment, so these
        // values survive where plain instance fields set by a constructor would not.
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With a null parent, the root's XML layout parameters are not resolved against a
        // container; the framework attaches the returned view itself.
        View view = inflater
                .inflate(R.layout.fragment_why_page, null);

        ImageView pictureView = (ImageView) view
                .findViewById(R.id.fragment_why_pic);
        TextView titleView = (TextView) view
                .findViewById(R.id.fragment_why_picture_title);
        TextView subtitleView = (TextView) view
                .findViewById(R.id.fragment_why_picture_subtitle);

        pictureView.setImageResource(getArguments().getInt(
                "picture_argument_key"));
        // The title and subtitle arguments are string resource ids resolved here; a missing key
        // reads as 0, and getString would throw for that id.
        titleView.setText(getResources().getString(
                getArguments().getInt("title_argument_key")));
        subtitleView.setText(getResources().getString(getArguments().getInt("subtitle_argument_key")));

        titleView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), getResources().getString(R.string.font_roman)));
        subtitleView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), getResources().getString(R.string.font_light)));

        long titleFontSize = getArguments().getLong("fontsize_argument_key");
        long subtitleFontSize = getArguments().getLong("fontsizesubtitle_argument_key");

        // Sizes are applied as raw pixels, so callers must pass values already scaled for the
        // screen; the long is widened to a float.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleFontSize);

        // The cast truncates: 0.3 times a height of 1001 is 300.3, which gives a 300-pixel square.
        int pictureDimension = (int) (pictureRatio * getArguments().getInt("height_argument_key"));
        UtilityClass.setLayoutSize(pictureView, pictureDimension, pictureDimension);

        int titleLinearMargin = (int) (titleMarginRatio * getArguments().getInt("height_argument_key"));
        int subtitleLinearMargin = (int) (subtitleMarginRatio * getArguments().getInt("height_argument_key"));

        UtilityClass.setLinearMargins(titleView, 0, titleLinearMargin, 0, 0);
        UtilityClass.setLinearMargins(subtitleView, 0, subtitleLinearMargin, 0, 0);


        return view;
    }
}
