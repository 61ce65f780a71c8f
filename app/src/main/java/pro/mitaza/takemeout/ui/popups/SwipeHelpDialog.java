/*
 * Shows a paged help walkthrough in a blurred, untitled dialog, with one title and picture per
 * page, the pictures chosen by the profile's search sex. bindViews builds the page list and sizes
 * the views, then picks one of two modes from the cancelable flag. In cancelable mode the user
 * swipes freely and can finish at once. Otherwise swiping and the indicator are off, and the user
 * moves with the previous and next buttons. Each page not reached before locks the next button for
 * a short countdown run by countdownTask on a Handler. currentPage, maxPageReached and countdown
 * are shared by the task and the click handlers.
 */
package pro.mitaza.takemeout.ui.popups;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

import java.util.ArrayList;
import java.util.List;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.model.AwardModel;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.views.ViewPagerDateInformaton;

public class SwipeHelpDialog extends DialogFragment {

    /**
     * Seeds countdown as baseCount+1. The same value marks "no countdown running", which the next
     * button's click handler checks.
     */
    private static int baseCount =  1;
    private ViewPagerDateInformaton viewPager;
    private CirclePageIndicator pageIndicator;
    private LinearLayout contentLayout;
    private TextView titleView;
    private Button finishButton;
    String[] pageTitles ;
    private BlurDialogEngine blurEngine;
    private AwardPager pager;
    private Button nextButton;
    private Button prevButton;
    /**
     * currentPage is the page index kept by the buttons; the pager is moved to match it.
     * maxPageReached is the furthest page reached with the next button; going back to an earlier
     * page does not restart the countdown.
     */
    private int currentPage = 0;
    private int maxPageReached = 0;
    private int countdown = baseCount+1;
    private List<AwardModel> awards = new ArrayList<>();
    /**
     * Fractions of the screen width or content height that setupViews uses to size the content,
     * title, indicator and pager.
     */
    double widthRatio = 0.85;

    double marginRatio = 0.02;
    double titleWidthRatio = 0.80;
    double indicatorRadiusRatio = 0.02;
    double pagerHeightRatio = 0.45;
    int fontResId = R.string.helvetica_neue;
    /**
     * Upper limit for the page text size. setupViews overwrites it with the size fitted to the
     * widest title.
     */
    int textHeight = 150;
    boolean cancelable = true;
    private int countdownDelay = 1000;
    /**
     * Runs countdownTask; pending runs are removed in onDismiss and onDestroy so the task cannot
     * touch views after the dialog closes.
     */
    private Handler handler = new Handler();
    // counts down on the next button before it is enabled again
    Runnable countdownTask = new Runnable() {
        // Each run takes one off countdown. With baseCount 1, countdown starts at 2: the first run
        // drops it to 1, disables the button showing "1" and reposts after countdownDelay (1000
        // ms). The second run drops it to 0, resets it to 2 and re-enables the button.
        @Override
        public void run() {
            try
            {
                countdown--;
                if (countdown > 0)
                {
                    disableNextButton();
                    // The number is only written while the user is on the furthest page, so
                    // revisited pages keep their normal label.
                    if (maxPageReached == currentPage)
                        nextButton.setText(""+countdown);
                    handler.postDelayed(countdownTask, countdownDelay);
                } else {
                    countdown = baseCount+1;
                    updateNextButton();
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
                updateNextButton();
            }
        }
    };

    /**
     * Restores the enabled "Continue" state. On the last page (index pageTitles.length - 1, which
     * is 6 for seven titles) it swaps the next button for the finish button.
     */
    public void updateNextButton()
    {
        try {
            nextButton.setText(getString(R.string.Continue));
            nextButton.setEnabled(true);
            nextButton.setAlpha(1f);
            finishButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            if (currentPage == pageTitles.length - 1) { // last page
                nextButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex)
        {
            try {
                dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            ex.printStackTrace();
        }
    }

    /**
     * Has no effect unless the user stands on the furthest page reached, so going back to earlier
     * pages never locks navigation.
     */
    public void disableNextButton()
    {
        if (maxPageReached == currentPage) {
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.5f);
            nextButton.setVisibility(View.VISIBLE);

        }
    }
    public SwipeHelpDialog() {}

    /**
     * cancelable is held in a field and also kept in arguments, so an instance recreated through
     * the empty constructor restores it.
     */
    public static SwipeHelpDialog newInstance(boolean cancelable) {
        SwipeHelpDialog instance = new SwipeHelpDialog();
        instance.cancelable = cancelable;
        Bundle args = new Bundle();
        args.putBoolean("cancelable", cancelable);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        // Turns off the dim behind the window and makes its background transparent, so the blur
        // engine's effect shows instead.
        Dialog d = super.onCreateDialog(state);
        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setLayout(1024, 1024);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets a shared profile flag whenever the view is built; the finish button resets it
        // again.
        UserProfileManager.getInstance().unusedFlag = false;
        // The argument wins over the field, so a recreated instance whose field went back to its
        // default of true still gets the value passed to newInstance.
        if (getArguments() != null)
            cancelable = getArguments().getBoolean("cancelable", cancelable);
        setCancelable(cancelable);
        // Applied to both the fragment and its Dialog, including taps outside the window, so a
        // non-cancelable help screen can only be left through the finish button.
        getDialog().setCancelable(cancelable);
        getDialog().setCanceledOnTouchOutside(cancelable);
        View view = inflater.inflate(R.layout.swipe_help_dialog_layout, container, false);
        bindViews(view);
        new BackendCalls().trackScreen(getContext(), view, Constant.popupSwipeHelp, 800);

        return view;
    }
    private void bindViews(View view)
    {
        viewPager = (ViewPagerDateInformaton)view.findViewById(R.id.date_information_layout_viewPager);
        pageIndicator = (CirclePageIndicator)view.findViewById(R.id.date_information_layout_viewPagerIndicator);
        contentLayout = (LinearLayout) view.findViewById(R.id.date_information_layout_contentLayout);
        titleView = (TextView)view.findViewById(R.id.date_information_layout_title);
        finishButton = (Button)view.findViewById(R.id.date_information_layout_button_left);
        nextButton = (Button)view.findViewById(R.id.date_information_layout_button_right);
        prevButton = (Button)view.findViewById(R.id.date_information_layout_button_previous);
        // The adapter must exist before setupViews calls pager.setData. setData must in turn run
        // before setAdapter so the pager sees all pages.
        pager = new AwardPager(getContext());
        populateAwards();
        setupViews();
        viewPager.setAdapter(pager);
        pageIndicator.setViewPager(viewPager);
        // Keeps up to three pages on each side of the current page in memory.
        viewPager.setOffscreenPageLimit(3);
        // Non-cancelable mode: with paging off, the buttons are the only way to move, and the
        // countdown starts at once on the first page.
        if (!cancelable && isAdded()) {
            pageIndicator.setVisibility(View.GONE);
            viewPager.setPagingEnabled(false);
            countdownTask.run();
            prevButton.setVisibility(View.INVISIBLE);
        }
        else {
            // Cancelable mode shows only the finish button; pages are changed by swiping.
            nextButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.GONE);
        }
    }
    public void populateAwards() {
        // Seven titles and seven images, matched by index. The loop reads images[i] for every
        // title, so both arrays must keep the same length.
        pageTitles = new String[]{getString(R.string.help_phrase1), getString(R.string.help_phrase_2),getString(R.string.help_phrase_3), getString(R.string.help_phrase_4), getString(R.string.help_phrase_5), getString(R.string.help_phrase_6), getString(R.string.help_phrase_7)};
        int[] images = { R.drawable.help_how_it_works_guy_1_1,  R.drawable.help_go_out_with_ladies_guy_2_1, R.drawable.help_dress_up_guy_3_1, R.drawable.go_out_guy_4_1, R.drawable.transfer_money_before_date_guy_1_1, 2131165419 , R.drawable.handshake_guy_7_1};

        // Any search sex other than MALE selects the second picture set.
        if (UserProfileManager.getInstance().getSearchSex() != Sex.MALE) {
             images = new int[]{ R.drawable.help_how_it_works_lady_1_1,  R.drawable.help_go_out_with_gals_lady_2_1, R.drawable.help_dress_up_lady_3_1, R.drawable.lady_4_1, R.drawable.transfer_money_before_date_lady_1_1,  2131165411 , R.drawable.handshake_lady_7_1};

        }
        for (int i =0; i < pageTitles.length; i ++)
        {
            // Adds to the existing list; dismiss clears it. Descriptions are empty, and the page
            // subtitle is hidden anyway.
            awards.add(new AwardModel(pageTitles[i], images[i], ""));
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The blur engine is set up here, before onResume, onDismiss and onDestroy pass their
        // lifecycle events to it.
        blurEngine = new BlurDialogEngine(getActivity());
        blurEngine.setDownScaleFactor(4f);
        blurEngine.debug(false);
        blurEngine.setBlurActionBar(true);
        blurEngine.setBlurRadius(5);
        blurEngine.a = UtilityClass.getScreenWidth(getContext());
        blurEngine.b = UtilityClass.getContentHeight(getContext()) +UtilityClass.getStatusBarHeight(getContext())+UtilityClass.getActionBarHeight(getContext());

    }
    private class AwardPager extends PagerAdapter {

        /**
         * items, the sizes and count are only set by setData. Until then count is 0 and the pager
         * shows no pages.
         */
        private List<AwardModel> items = new ArrayList<>();
        int titleTextSize;
        int descTextSize;
        int imageSize;
        int count;
        private Context context;

        public AwardPager(Context context) {
            this.context = context;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position){

            // The inflated view itself is the page key returned to the ViewPager, which is why
            // isViewFromObject compares by identity and destroyItem removes the key as a view.
            View inflateView = LayoutInflater.from(context).inflate(R.layout.swipe_help_dialog_layout_item, container, false);
            ViewHolder holder = new ViewHolder(inflateView);
            container.addView(inflateView);
            bindHolder(holder, position);
            return inflateView;
        }
        private class ViewHolder {

            private TextView titleView;
            private ImageView iconView;
            private TextView subtitleView;
            private CircleImageView avatarView;

            /**
             * Reads the adapter's imageSize and text sizes when it is built, so setData must have
             * run before any page is created. The picture is shown as a square of imageSize.
             */
            public ViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.swipe_help_dialog_layout_item_title);
                iconView = (ImageView) view.findViewById(R.id.swipe_help_dialog_layout_item_image);
                subtitleView = (TextView) view.findViewById(R.id.swipe_help_dialog_layout_item_text);
                avatarView = (CircleImageView)view.findViewById(R.id.swipe_help_dialog_layout_item_avatar);
                iconView.getLayoutParams().height = imageSize;
                iconView.getLayoutParams().width = imageSize;
                iconView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.INVISIBLE);
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.eighty_black));
                subtitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.eighty_black));
                subtitleView.setVisibility(View.GONE);
                titleView.setAllCaps(false);
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(fontResId));
                UtilityClass.applyFontToTextView(titleView, tf, titleTextSize);
                UtilityClass.applyFontToTextView(subtitleView, tf, descTextSize);

            }
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private void bindHolder(ViewHolder holder, int position) {

            AwardModel model = items.get(position);
            holder.titleView.setText(model.getTitle());
            // Decodes a bitmap scaled down toward imageSize × imageSize. If decoding returns null,
            // the resource is set directly instead.
            Bitmap bitmap = UtilityClass.decodeSampledResource(getResources(), model.getImageResId(), imageSize, imageSize);
            if (bitmap != null)
                holder.iconView.setImageBitmap(bitmap);
            else
                holder.iconView.setImageResource(model.getImageResId());
            holder.subtitleView.setText(model.getDescription());
        }
        /**
         * The image size and both text sizes apply to every page. Changing them later only affects
         * pages created afterward.
         */
        public void setData(List<AwardModel> items, int imageSize, int titleFontSize, int descFontSize) {
            this.titleTextSize = titleFontSize;
            this.descTextSize = descFontSize;
            this.items = items;
            this.imageSize = imageSize;
            this.count = items.size();
            notifyDataSetChanged();
        }
    }
    private void setupViews()
    {
        // Example: content height 1600 and screen width 1080 give pagerHeight 720, width 918,
        // titleWidth 734 and an indicator radius of 16 (32 / 2).
        double height = UtilityClass.getContentHeight(getContext());
        int pagerHeight = (int)(height*pagerHeightRatio);
        int width = (int)(UtilityClass.getScreenWidth(getContext())*widthRatio);
        int pageIndicatorHeight = (int)(height* indicatorRadiusRatio);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(fontResId));
        int titleWidth = (int)(width*titleWidthRatio);
        int titleTextSize = UtilityClass.fitTextSizeWithPaint(titleView.getText().toString(), titleWidth, 150, tf);
        UtilityClass.applyFontToTextView(titleView, tf, titleTextSize);
        contentLayout.getLayoutParams().width = (int)width;
        pageIndicator.setRadius(pageIndicatorHeight/2);
        // The widest title is measured at the current textHeight, then a size is fitted so it fits
        // titleWidth. Every page then uses that one size, so all titles match.
        String widestTitle = UtilityClass.findWidestLine(pageTitles, textHeight, tf);
        textHeight = UtilityClass.fitTextSizeWithPaint(widestTitle,titleWidth, textHeight, tf);
        pager.setData(awards, pagerHeight, textHeight, textHeight);
        viewPager.setCurrentItem(0);
        Typeface buttonTf = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.helvetica_neue));
        Button[] buttons = {nextButton, prevButton, finishButton};

        for (Button button: buttons)
        {
            // All three buttons share the background picked by the user type.
            button.setBackgroundResource(UtilityClass.getUserTypeAvatarRes(UserProfileManager.getInstance().getUserType()));
            button.setTypeface(buttonTf);
            button.setIncludeFontPadding(false);
            button.setTextColor(Color.WHITE);
            button.setAllCaps(true);
        }

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileManager.getInstance().unusedFlag = false;
                dismiss();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Moves forward but never past the last index.
                currentPage = Math.min(currentPage +1, pageTitles.length-1);
                // First visit to a page: record it as the new furthest page and start the lock
                // countdown.
                if (maxPageReached < currentPage)
                {
                    maxPageReached = Math.max(maxPageReached, currentPage);
                    countdownTask.run();

                }
            else if (countdown == baseCount+1)
                {
                    if (currentPage == pageTitles.length-1)
                    {
                        nextButton.setVisibility(View.GONE);
                        finishButton.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (currentPage == maxPageReached) {
                        disableNextButton();
                        nextButton.setText("" + countdown);
                    }
                }
                viewPager.setCurrentItem(currentPage);
                if(currentPage != 0){
                    prevButton.setVisibility(View.VISIBLE);
                    prevButton.setEnabled(true);
                    prevButton.setAlpha(1f);
                }
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back, never below page 0. On page 0 the previous button is hidden and
                // disabled.
                currentPage = Math.max(currentPage -1, 0);
                viewPager.setCurrentItem(currentPage);
                if (currentPage == 0)
                {
                    prevButton.setVisibility(View.INVISIBLE);
                    prevButton.setEnabled(false);
                    prevButton.setAlpha(0.5f);
                }
                // Every page except the last gets the enabled "Continue" state back, since pages
                // before the furthest one never lock.
                if (currentPage != pageTitles.length-1) // last page
                {
                    updateNextButton();
                }
            }
        });
        // measure(0,0) measures with unspecified size. The next button's natural width is kept,
        // and all three heights are set to 80% of its measured height (for example 120 becomes
        // 96).
        nextButton.measure(0,0);
        nextButton.getLayoutParams().width = nextButton.getMeasuredWidth();
        nextButton.getLayoutParams().height = (int)(nextButton.getMeasuredHeight()/1.25);
        prevButton.getLayoutParams().height = (int)(nextButton.getMeasuredHeight()/1.25);
        finishButton.getLayoutParams().height = (int)(nextButton.getMeasuredHeight()/1.25);
        // Starts on page 0, so the previous button begins disabled and faded.
        prevButton.setEnabled(false);
        prevButton.setAlpha(0.5f);
    }

    @Override
    public void onResume() {
        super.onResume();
        blurEngine.onResume(getRetainInstance());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        handler.removeCallbacks(countdownTask);
        blurEngine.onDismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(countdownTask);
        blurEngine.onDestroy();
    }

    @Override
    public void dismiss() {
        // After the base dismiss, the view references are dropped and the page list is cleared.
        super.dismiss();
        pager = null;
        viewPager = null;
        pageIndicator = null;
        contentLayout = null;
        if (awards != null)
            awards.clear();
    }
}
