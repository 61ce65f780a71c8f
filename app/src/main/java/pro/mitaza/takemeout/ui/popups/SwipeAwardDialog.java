/*
 * Shows a non-cancelable, blurred popup whose four swipeable award pages, count text and selected
 * page all come from an integer position compared against day thresholds and reward amounts read
 * from DatabaseConstantVariable. onCreateView restores position, then bindViews sets the greeting
 * and count text, and loadAwards builds the page labels through getDayLabels, which also picks
 * currentPage and can rewrite the count text. applyStyles then sizes fonts and hands the awards to
 * the inner AwardPager, and only after that is the adapter attached to the view pager. The blur
 * engine is built in onAttach and receives the fragment's resume, dismiss and destroy calls. The
 * dialog closes only when closing is set before dismiss(), which onClick does for the close
 * button.
 */
package pro.mitaza.takemeout.ui.popups;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.model.AwardModel;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.views.ViewPagerDateInformaton;

/**
 * Acts as its own click listener, but only the close button is registered.
 */
public class SwipeAwardDialog extends DialogFragment implements View.OnClickListener {


    /**
     * Four entries each, filled by loadAwards and combined index by index with its image array
     * into one AwardModel per page; applyStyles also measures them to size the page text.
     */
    String[] titles,subtitles;
    private AwardPager pager;

    private BlurDialogEngine blurEngine;
    private List<AwardModel> awards = new ArrayList<>();


    private TextView titleView;
    private ViewPagerDateInformaton viewPager;
    /**
     * Set by newInstance and again from the arguments in onCreateView, because a fragment the
     * system re-creates keeps only its arguments and this field would start at 0.
     */
    private int position;
    private CirclePageIndicator pageIndicator;
    private Button closeButton;
    private LinearLayout container;
    private TextView countView;
    /**
     * Page index chosen in getDayLabels; it stays 0 when no branch there sets it.
     */
    private int currentPage;

    /**
     * Position is kept in a field and in the arguments, and everything shown is derived from it
     * while the views are bound.
     */
    public static SwipeAwardDialog newInstance(int position){
        SwipeAwardDialog dialog = new SwipeAwardDialog();
        dialog.position = position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * dismiss() does nothing while this is false. It is public, so code outside onClick can also
     * set it.
     */
    public boolean closing = false;

    /**
     * widthRatio is a fraction of screen width giving the popup width; the title and subtitle
     * ratios are fractions of that popup width; indicatorRatio is a fraction of content height.
     */
    double widthRatio = 0.85,
            titleRatio = 0.6,
            subtitleRatio = 0.6,
            pagerRatio = 0.6,
            indicatorRatio = 0.03;
    /**
     * String resource ids whose values are passed as asset paths to Typeface.createFromAsset.
     */
    int titleFont = R.string.default_font_bold,
        subtitleFont = R.string.default_font;

    /**
     * Starting sizes for the fitting in applyStyles, which overwrites the fields with the fitted
     * results.
     */
    int titleTextSize = 80,
        countTextSize = 80,
        titlesSize = 80,
        subtitlesSize = 80;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // With no dim layer and a transparent background, nothing covers the screen behind the
        // popup except what the blur engine draws.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A window feature must be requested before content is added, and DialogFragment sets the
        // content view later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        // Fixed window size in pixels, not scaled to the screen.
        dialog.getWindow().setLayout(1024, 1024);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Runs on every view creation, including re-creation, so the stored date becomes the
        // current time each time.
        UserProfileManager.getInstance().setCreditPaidDate(new Date());

        // Cancel is disabled on the fragment, on the dialog and for outside touches, so back
        // presses and taps outside do not close the popup.
        setCancelable(false);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        View root = inflater.inflate(R.layout.dialog_swipe_award,container,false);

        if (getArguments() != null) position = getArguments().getInt("position", position);
        bindViews(root);
        new BackendCalls().trackScreen(getContext(),root, Constant.popupSwipeAward,800);
        return root;
    }

    private void bindViews(View root){
        titleView = (TextView) root.findViewById(R.id.dialog_title);
        viewPager = (ViewPagerDateInformaton) root.findViewById(R.id.view_pager);
        pageIndicator = (CirclePageIndicator) root.findViewById(R.id.indicator);
        closeButton = (Button) root.findViewById(R.id.btn_close);
        container   = (LinearLayout) root.findViewById(R.id.container_pop_up);
        countView = (TextView)root.findViewById(R.id.repeat_count_view);

        closeButton.setOnClickListener(this);

        // swallow touches on the counter text
        countView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        pager = new AwardPager(getContext());

        titleView.setText(String.format(getString(R.string.good_day),UserProfileManager.getInstance().getFirstName()));

        // This text can be replaced inside loadAwards, through getDayLabels, so it has to be set
        // before that call.
        countView.setText(String.format(getString(R.string.already_were_out_n_times),computeCountValue()));

        // Must run before applyStyles, which measures titles and subtitles and hands awards to the
        // pager; it also sets currentPage, used below.
        loadAwards();


        applyStyles();
        // The adapter is attached after setData, because each ViewHolder reads the image and text
        // sizes when its page is inflated.
        viewPager.setAdapter(pager);
        viewPager.setCurrentItem(currentPage);
        pageIndicator.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(3);

    }

    /**
     * Each call appends four more AwardModels to awards instead of replacing them.
     */
    public void loadAwards(){
        titles = getDayLabels();
        int[] image = {R.drawable.ic_account_balance_wallet_white_48dp,
                R.drawable.ic_business_white_48dp,
                R.drawable.ic_directions_bike_white_48dp,R.drawable.ic_directions_car_white_48dp};

         // The first three subtitles format the small, medium and large reward amounts as ints;
         // the fourth defaults to the win_for_run text.
         subtitles = new String[]{String.format(getString(R.string.min_one_more),(int)DatabaseConstantVariable.getInstance().getTmoSwipeRewardSmall()),
                String.format(getString(R.string.min_one_more),(int)DatabaseConstantVariable.getInstance().getTmoSwipeRewardMedium()),
                String.format(getString(R.string.min_one_more),(int)DatabaseConstantVariable.getInstance().getTmoSwipeRewardLarge()),
                getString(R.string.win_for_run)};

        // On a multiple of the bonus run, the fourth page shows the bonus amount instead; for
        // example, a run of 7 with position 14 gives 14 % 7 = 0.
        if(position % DatabaseConstantVariable.getInstance().getDaysSwipeRewardBonus() == 0){
            subtitles = new String[]{String.format(getString(R.string.min_one_more),(int)DatabaseConstantVariable.getInstance().getTmoSwipeRewardSmall()),
                    String.format(getString(R.string.min_one_more),(int)DatabaseConstantVariable.getInstance().getTmoSwipeRewardMedium()),
                    String.format(getString(R.string.min_one_more),(int)DatabaseConstantVariable.getInstance().getTmoSwipeRewardLarge()),
                    String.format(getString(R.string.min_one_more),(int)DatabaseConstantVariable.getInstance().getTmoSwipeRewardBonus())};
        }

        // Every branch of getDayLabels returns four labels, matching the four images and four
        // subtitles.
        for(int i = 0; i < titles.length; i++)awards.add(new AwardModel(titles[i],image[i],subtitles[i]));

    }

    /**
     * Picks the amount shown in the count text by tier: up to the small day count it returns the
     * medium reward, up to the medium day count or up to one below the bonus run it returns the
     * large reward, and past that it follows the formula below.
     */
    public int computeCountValue(){
        if(position <= DatabaseConstantVariable.getInstance().getDaysSwipeRewardSmall())return (int)DatabaseConstantVariable.getInstance().getTmoSwipeRewardMedium();
        else if(position <= DatabaseConstantVariable.getInstance().getDaysSwipeRewardMedium())return (int)DatabaseConstantVariable.getInstance().getTmoSwipeRewardLarge();
        else if(position <= DatabaseConstantVariable.getInstance().getDaysSwipeRewardBonus() -1){
            return (int)DatabaseConstantVariable.getInstance().getTmoSwipeRewardLarge();
        }
        else{
            // Worked example: with a bonus run of 7 days, a bonus of 4 and position = 10, the result
            // is 4 - 3 = 1, so the bonus is returned.
            int value = (int)((int)DatabaseConstantVariable.getInstance().getTmoSwipeRewardBonus() -  position % DatabaseConstantVariable.getInstance().getDaysSwipeRewardBonus());
            // With a run of 7, a bonus of 4 and position 14, value is 4 - 0 = 4, so the large
            // reward is returned.
            if(value == 1){
                return (int)DatabaseConstantVariable.getInstance().getTmoSwipeRewardBonus();
            }else
            return (int)DatabaseConstantVariable.getInstance().getTmoSwipeRewardLarge();
        }


    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Built here because onResume, onDismiss and onDestroy all call the engine, and attach
        // happens before any of them.
        blurEngine = new BlurDialogEngine(getActivity());
        blurEngine.setDownScaleFactor(4.0F);
        blurEngine.debug(false);
        blurEngine.setBlurActionBar(true);
        blurEngine.setBlurRadius(5);
        blurEngine.a = UtilityClass.getScreenWidth(getContext());
        blurEngine.b = UtilityClass.getContentHeight(getContext()) + UtilityClass.getStatusBarHeight(getContext()) + UtilityClass.getActionBarHeight(getContext());

    }

    /**
     * Returns four page labels and, as side effects, sets currentPage and may replace countView's
     * text, so countView must already be bound.
     */
    public String[] getDayLabels(){

        Calendar calendar = Calendar.getInstance();

        // Calendar numbers Sunday as 1 through Saturday as 7, so on Monday index is 2 and items[2]
        // is Wednesday, and on Saturday 7 % 7 = 0 gives Monday: the label is always the day after
        // tomorrow.
        int index = calendar.get(Calendar.DAY_OF_WEEK) % 7;

        String[] items = {getString(R.string.monday),
                getString(R.string.tuesday),
                getString(R.string.wednesday),
                getString(R.string.thursday),
                getString(R.string.friday),
                getString(R.string.saturday),
                getString(R.string.sunday)};

        // For example, with a large day count of 3 and position 2, page index 1 is selected.
        if(position <= DatabaseConstantVariable.getInstance().getDaysSwipeRewardLarge()){
            currentPage = position-1;
        }
        // Worked example: with a bonus run of 7 days and position = 10, run = 7 - 3 = 4. On a
        // multiple of the run it equals the run, but that case takes its own branch below.
        int run = (int)(DatabaseConstantVariable.getInstance().getDaysSwipeRewardBonus() -  position % DatabaseConstantVariable.getInstance().getDaysSwipeRewardBonus());
        // Default labels, kept when no branch below matches.
        String[] reference = {getString(R.string.last_week),
                getString(R.string.one_more_active),
                items[index],
                String.format(getString(R.string.run_n_days),run)
        };
        // This is tested before the multiple-of-run branch, so the medium day count wins even when it is
        // such a multiple.
        if(position == DatabaseConstantVariable.getInstance().getDaysSwipeRewardMedium()){
            reference = new String[]{getString(R.string.two_more_active),
                    getString(R.string.last_week),
                    getString(R.string.one_more_active),
                    String.format(getString(R.string.run_n_days),run)
            };
        }else if(position%DatabaseConstantVariable.getInstance().getDaysSwipeRewardBonus() == 0){
            reference = new String[]{getString(R.string.two_more_active),
                    getString(R.string.two_more_active),
                    getString(R.string.one_more_active),
                    getString(R.string.last_week)
            };
            // On a multiple of the bonus run, the selected index equals the large day count.
            currentPage = (int)DatabaseConstantVariable.getInstance().getDaysSwipeRewardLarge();
        }else if(position >= DatabaseConstantVariable.getInstance().getDaysSwipeRewardLarge()){

            // From the large day count onward, the selected page is fixed one below that count.
            // run is 1 when position % run length equals the run length minus one; for example, a
            // run of 7 with position 13 gives 7 - 6 = 1.
            currentPage =(int)( DatabaseConstantVariable.getInstance().getDaysSwipeRewardLarge() - 1);
            if(run == 1){
                reference = new String[]{getString(R.string.two_more_active),
                        getString(R.string.two_more_active),
                        getString(R.string.last_week),
                        getString(R.string.one_more_active)
                };

                // Because applyStyles runs after loadAwards, the count text size is fitted to this
                // replacement text.
                countView.setText(getString(R.string.already_were_out_last_week));

            }
            else{
                reference = new String[]{getString(R.string.two_more_active),
                        getString(R.string.two_more_active),
                        getString(R.string.next_week_list),
                        String.format(getString(R.string.run_n_days),run)
                };

            }
        }



        return reference;

    }



    private void applyStyles(){
        // Example: a 1080-pixel-wide screen gives a popup width of 918 and title and subtitle
        // widths of 550; a content height of 1800 gives an indicator size of 54.
        int sh_ = UtilityClass.getContentHeight(getContext());
        int sw_ = UtilityClass.getScreenWidth(getContext());
        int width = (int)(sw_*widthRatio),
                titleWidth = (int)(width * titleRatio),
                subTitleWidth = (int)(width * subtitleRatio);
        int indicatorRadius = (int )(sh_ * indicatorRatio);

        Typeface titleFontType = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(titleFont));
        Typeface subtitleFontType = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(subtitleFont));


        // Fitted against the text already set on the views, including any count text replaced in
        // getDayLabels.
        titleTextSize = UtilityClass.fitTextSizeWithPaint(titleView.getText().toString(),titleWidth,titleTextSize,titleFontType);
        countTextSize = UtilityClass.fitTextSizeWithPaint(countView.getText().toString(),subTitleWidth,countTextSize,subtitleFontType);

        UtilityClass.applyFontToTextView(titleView, titleFontType,titleTextSize);
        UtilityClass.applyFontToTextView(countView, subtitleFontType,countTextSize );
        closeButton.setTypeface(titleFontType);
        // The close button background depends on the user's type.
        closeButton.setBackgroundResource(UtilityClass.getUserTypeAvatarRes(UserProfileManager.getInstance().getUserType()));


        // Changes the layout params directly, before the first layout pass has used them.
        container.getLayoutParams().width = width;

        closeButton.setIncludeFontPadding(false);

        // Half of the computed size, for example 54 / 2 = 27.
        pageIndicator.setRadius(indicatorRadius/2);

        String longestTitleText = UtilityClass.findWidestLine(titles,titlesSize, titleFontType),
                longestSubTitles = UtilityClass.findWidestLine(subtitles,subtitlesSize, subtitleFontType);



        // 0.85 × 0.6 × screen width; for 1080 pixels this is 550.8, truncated to 550.
        int pagerWidth = (int)(widthRatio * pagerRatio * UtilityClass.getScreenWidth(getContext()));
        titlesSize = UtilityClass.fitTextSizeWithPaint( longestTitleText, (long) pagerWidth, titlesSize,titleFontType);
        // Both fits use the title typeface, which is also the one ViewHolder applies to both page
        // texts.
        subtitlesSize = UtilityClass.fitTextSizeWithPaint(longestSubTitles,(long) pagerWidth,this.subtitlesSize,titleFontType);

        // The smaller size is used so titles and descriptions share one size that both fit.
        int labelTextSize = Math.min(titlesSize,subtitlesSize);
        // pagerWidth is passed as the image size, so each page icon is a square as wide as the
        // pager text area.
        pager.setData(awards,pagerWidth, labelTextSize);

        // The selection is set again in bindViews once the adapter is attached.
        viewPager.setCurrentItem(currentPage);

    }


    public void onResume() {
        super.onResume();
        // Passes the fragment's retain-instance flag on to the blur engine.
        blurEngine.onResume(this.getRetainInstance());

    }
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        blurEngine.onDismiss();

    }
    public void onDestroy() {
        super.onDestroy();
        blurEngine.onDestroy();
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_close){
            closing = true;
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Any dismiss() call, including one from outside, is ignored unless closing is already
        // true.
        if(closing) {
            super.dismiss();
            // The view references are dropped only after the real dismiss. Clearing awards also
            // empties the pager's items, because setData kept the same list object.
            pager = null;
            titleView = null;
            viewPager = null;
            pageIndicator = null;
            closeButton = null;
            container = null;
            countView = null;
            if(awards != null)
                awards.clear();

        }
    }

    /**
     * Page adapter for the list of award achievements.
     */
    private class AwardPager extends PagerAdapter {

        /**
         * Empty until setData, so getCount is 0 before then; afterwards it is the same list object
         * as awards.
         */
        private List<AwardModel>  items = new ArrayList<>();
        private Context context;
        /**
         * Read by the ViewHolder constructor, so setData must run before any page is instantiated.
         */
        int imageSize;
        int titleTextSize, descTextSize;

        public AwardPager(Context context){
            this.context = context;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without attaching and added by hand, and it is also returned as
            // the page key.
            View awardViewItemview = LayoutInflater.from(context).inflate(R.layout.view_award_pager_item,container,false);
            ViewHolder holder = new ViewHolder(awardViewItemview);
            container.addView(awardViewItemview);

            bindHolder(holder,position);

            return awardViewItemview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject( View view, Object o) {
            // Compared by identity, because instantiateItem returns the page view itself.
            return view == o;
        }


        private class ViewHolder{

            private TextView titleView, descView;
            private CircleImageView iconView;

            public ViewHolder(View view){
                titleView =  (TextView) view.findViewById(R.id.native_ad_title);
                iconView = (CircleImageView) view.findViewById(R.id.native_ad_icon);
                descView = (TextView)view.findViewById(R.id.native_ad_description);

                iconView.getLayoutParams().height = imageSize;
                iconView.getLayoutParams().width = imageSize;


                // A typeface is loaded from assets for every page, and both texts use the title
                // font.
                Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(titleFont));
                UtilityClass.applyFontToTextView(titleView,typeFace,titleTextSize);
                UtilityClass.applyFontToTextView(descView,typeFace,descTextSize);

            }



        }


        private void bindHolder(ViewHolder holder, int position){

            // position indexes items directly, so it must be below getCount.
            AwardModel model = items.get(position);

            holder.titleView.setText(model.getTitle());
            holder.iconView.setImageResource(model.getImageResId());
            holder.descView.setText(model.getDescription());

        }

        /**
         * The single text size sets both the title and the description sizes; notifyDataSetChanged
         * makes the pager read the new count.
         */
        public void setData(List<AwardModel> data,int imageSize, int textSize){
            this.titleTextSize = textSize;
            descTextSize = textSize;
            this.items = data;
            this.imageSize = imageSize;
            notifyDataSetChanged();
        }

    }
}
