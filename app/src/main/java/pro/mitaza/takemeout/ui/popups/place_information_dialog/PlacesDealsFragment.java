/*
 * Renders the deals page of the place dialog, which shows a single message in a custom font.
 * onCreateView inflates the layout, binds the text view through ButterKnife, loads the font asset
 * and sets the text. It then fits the font size to a width derived from the screen and the
 * dialog's width ratio, and gives the text view that same width.
 */
package pro.mitaza.takemeout.ui.popups.place_information_dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class PlacesDealsFragment extends Fragment {

    /**
     * String resource holding the asset path of the deals font.
     */
    protected final int fontResId = R.string.deals_font;
    @Bind(R.id.tv_CannotSeeTv)

    public TextView tv_CannotSeeTv;
    /**
     * Upper bound for the fitted font size.
     */
    protected final int maxFontSize = 130;
    /**
     * Fraction of the dialog width that the message may use.
     */
    protected final double widthRatio = 0.7;

    public PlacesDealsFragment() {
    }

    public static PlacesDealsFragment newInstance() {
        return new PlacesDealsFragment();
    }

    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frame_place_deals, container, false);

        // Must run before tv_CannotSeeTv is used, because the field stays null until it is bound.
        ButterKnife.bind(this, v);

        Typeface regFont = Typeface.createFromAsset(PlacesDealsFragment.this.getActivity().getAssets(), this.getResources().getString(fontResId));

        tv_CannotSeeTv.setText(PlacesDealsFragment.this.getString(R.string.cannotseetext));

        // Example on a 1080 px screen: 1080 * 0.7 * 0.87 = 657.72, truncated to 657.
        int contentWidth = (int) (UtilityClass.getScreenWidth(getContext()) * widthRatio * PlaceInformationDialog.widthRatio);
        int fontSize = UtilityClass.fitTextSizeWithPaint(tv_CannotSeeTv.getText().toString(), contentWidth, maxFontSize, regFont);

        UtilityClass.applyFontToTextView(tv_CannotSeeTv, regFont, fontSize);
        tv_CannotSeeTv.setTextColor(ContextCompat.getColor(getContext(),R.color.secondaryText));

        ViewGroup.LayoutParams cinsParams = tv_CannotSeeTv.getLayoutParams();
        // The width is set on the existing layout params, so the view is laid out at the same
        // width the font was fitted to.
        cinsParams.width = contentWidth;

        return v;
    }
}
