/*
 * Shows a dialog whose pager hosts the user's chosen places fragment, under a dismiss button sized
 * to the screen. newInstance stores the inputs on a new fragment. onCreateView then builds the
 * pager and adapter through setupViews, styles the button and logs a screen view chosen by the
 * starting page. The same places fragment instance is shared by the adapter, dismiss and
 * refreshPlaces. Closing the dialog notifies that fragment first.
 */
package pro.mitaza.takemeout.ui.popups.swipe_buget_information_dialog;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.popups.BaseDialogFragment;
import pro.mitaza.takemeout.ui.popups.place_information_dialog.PlaceInformationDialog;
import pro.mitaza.takemeout.ui.views.ViewPagerBusinessInformation;

public class SwipeBudgetInformationDialog extends BaseDialogFragment {

    protected ViewPagerBusinessInformation viewPager;
    protected LinearLayout containerLayout;
    protected Button dismissButton;
    protected PagerAdapter pagerAdapter;

    private DetailedProfileWorkflow workflow;
    private User user;
    private PlaceInformationDialog.ChangePlacesListener changePlacesListener;


    private UserType userType;
    private int initialPage;
    private WeakReference<Bitmap> bitmapRef;
    /**
     * Ratios and limits read by styleButton; each scales a screen or content dimension into a size
     * in pixels.
     */
    protected double marginRatio = 0.03;
    protected double buttonWidthRatio = 0.5;
    protected double heightMultiplier = 2.0;
    protected double textWidthRatio = 0.25;
    protected int textLimit = 100;
    int fontNameResId = R.string.pxGrotesk;

    /**
     * Refreshes the user's points before storing anything; the bitmap is held only through a weak
     * reference.
     */
    public static SwipeBudgetInformationDialog newInstance(User user, int initialPage, Bitmap bitmap, DetailedProfileWorkflow workflow, UserType userType, PlaceInformationDialog.ChangePlacesListener changePlacesListener) {
        user.refreshPoints();
        SwipeBudgetInformationDialog frag = new SwipeBudgetInformationDialog();
        frag.user = user;
        frag.initialPage = initialPage;
        frag.workflow = workflow;
        frag.bitmapRef = new WeakReference<>(bitmap);
        frag.userType = userType;
        frag.changePlacesListener = changePlacesListener;
        return frag;
    }


    /**
     * Static and public, so a change here affects every instance and both styleButton and the
     * adapter's pager width.
     */
    public static double screenWidthRatio = 0.87;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_swipe_budget_information_dialog, container, false);



        // With no user there is nothing to build, so the dialog closes and returns the bare layout
        // before setupViews runs; placesFragment then stays null.
        if (user == null) {
            dismiss();
            return view;
        }

        // Must come before styleButton, which reads dismissButton and containerLayout that
        // setupViews assigns.
        setupViews(view);

        styleButton();


        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Only pages 0, 1 and 2 are logged; any other starting page logs nothing.
        if (initialPage == 0) {
            new BackendCalls().trackScreen(getContext(), view, Constant.BUDGET_PAGE_FIRST, 500);
        } else if (initialPage == 1) {
            new BackendCalls().trackScreen(getContext(), view, Constant.BUDGET_PAGE_SECOND, 500);
        } else if (initialPage == 2) {
            new BackendCalls().trackScreen(getContext(), view, Constant.BUDGET_PAGE_THIRD, 500);
        }



        // Keeps the pager at least 70% of the content height; for 1800 px of content that is 1260
        // px.
        viewPager.setMinimumHeight((int) (0.7 * UtilityClass.getContentHeight(getContext())));

        if (user == null) {
            dismiss();
        }

        return view;
    }

    private void setupViews(View view) {
        containerLayout = (LinearLayout) view.findViewById(R.id.container_layout);
        // Hidden here; styleButton still sets its height.
        containerLayout.setVisibility(View.GONE);
        dismissButton = (Button) view.findViewById(R.id.toolbar_button_left);
        viewPager = (ViewPagerBusinessInformation) view.findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(2);

        // The adapter's only page, so getCount returns 1.
        placesFragment = PlacesChosenByUserFragment.newInstance(user.getUserType(), workflow, user, changePlacesListener);
        // viewPager is assigned above because the adapter's constructor sets its width.
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), placesFragment);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(initialPage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    PlacesChosenByUserFragment placesFragment;


    private void styleButton() {
        // Example: a 1080 px screen gives width 939, buttonWidth 469 and textWidth 117 after each
        // cast truncates.
        int width = (int) (UtilityClass.getScreenWidth(getActivity().getApplicationContext()) * screenWidthRatio);
        int buttonWidth = (int) (width * buttonWidthRatio); // Button width
        int textWidth = (int) (buttonWidth * textWidthRatio);
        int margin = (int) (UtilityClass.getContentHeight(getContext()) * marginRatio);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(fontNameResId));
        // Text size comes from UtilityClass.fitTextSizeWithPaint, given textWidth and textLimit,
        // for the button label in the asset font.
        int maxButtonTextSize = UtilityClass.fitTextSizeWithPaint(dismissButton.getText().toString(), textWidth, textLimit, typeface);
        int textSize = (int) UtilityClass.measureTextBlockHeight(dismissButton.getText().toString(), maxButtonTextSize, typeface);

        dismissButton.setBackgroundResource(UtilityClass.getUserTypeAvatarRes(user.getUserType()));
        dismissButton.getLayoutParams().width = buttonWidth;

        // Container and button share one height: the measured text block height times
        // heightMultiplier, so 40 px of text gives 80 px.
        containerLayout.getLayoutParams().height = (int) (textSize * heightMultiplier);
        dismissButton.getLayoutParams().height = (int) (textSize * heightMultiplier);
        UtilityClass.applyFontToTextView(dismissButton, typeface, maxButtonTextSize);
        // Bottom margin is a quarter of 3% of the content height; 1800 px gives 54, then 13 px.
        UtilityClass.setMargins(dismissButton, 0, 0, 0, margin / 4);

    }

    @Override
    public void dismiss() {
        // The null check covers a dismiss from onCreateView before setupViews created the
        // fragment.
        if (placesFragment != null) placesFragment.onDismiss();
        super.dismiss();
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        private final Fragment[] fragments;


        public PagerAdapter(FragmentManager activity, Fragment... fragments) {
            super(activity);

            // Constructing the adapter also resizes viewPager to 87% of screen width, so viewPager
            // must be set first.
            int width = (int) (UtilityClass.getScreenWidth(getActivity().getApplicationContext()) * screenWidthRatio);
            viewPager.getLayoutParams().width = width;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions index straight into the array; the pager asks only for positions below
            // getCount.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

    }

    public void refreshPlaces() {
        // Requires setupViews to have run, since placesFragment is dereferenced without a check;
        // the list is replaced before the reload so loadPlaces sees the manager's current places.
        placesFragment.placeIds = UserProfileManager.getInstance().getPlaces();
        placesFragment.loadPlaces();
    }


}
