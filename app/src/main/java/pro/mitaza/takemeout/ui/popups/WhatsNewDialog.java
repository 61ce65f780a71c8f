/*
 * Shows a dialog that pages through a fixed list of nine feature pages, each with a title and an
 * image, over a blurred backdrop. newInstance stores the single-page flag and the target type in
 * the arguments, and onCreateView restores them and inflates the layout. bindViews then builds the
 * award list, sizes everything in setupLayout and wires up the pager. In multi-page mode the
 * Previous and Next buttons drive the pages, and countdownRunnable locks Next for about two
 * seconds each time a page is reached for the first time. Done records the target type through
 * UserProfileManager and dismisses, and blurEngine follows the fragment lifecycle from onAttach to
 * onDestroy.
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
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.views.ViewPagerDateInformaton;

public class WhatsNewDialog extends DialogFragment {
    private ViewPagerDateInformaton viewPager;
    private CirclePageIndicator pageIndicator;
    private LinearLayout pageContainer;
    private AwardPager pagerAdapter;
    private TextView titleText;
    private BlurDialogEngine blurEngine;
    /**
     * Index of the page shown. Only the button listeners change it, and they keep it between 0 and
     * pageTitles.length - 1.
     */
    private int currentPage = 0;
    /**
     * Highest page index reached so far. A countdown starts only when currentPage moves past it,
     * so pages already visited are not locked again.
     */
    private int maxPageReached = 0;
    private static int countdownBase = 2; // initial countdown seconds
    /**
     * Holds countdownBase + 1 (3) while no countdown is running. The listeners compare against
     * that value to tell the idle state from a running countdown.
     */
    private int countdown = countdownBase + 1;
    private Button nextButton;
    private Button doneButton;
    private Button previousButton;
    String[] pageTitles;
    private List<AwardModel> awards = new ArrayList<AwardModel>();
    double widthRatio = 0.85, titleWidthRatio = 0.7, contentWidthRatio = 0.85, indicatorRatio = 0.02,
            imageSizeRatio = 0.45;
    int fontResId = R.string.font_roboto_regular, textSize = 150;
    boolean singlePage = true;
    private int targetType;
    private int delayMillis = 1000;
    private Handler handler = new Handler();
    /**
     * Each run decrements countdown and posts itself again after delayMillis while the value stays
     * above zero. From the idle 3 the ticks give 2, then 1, with Next locked and showing the digit
     * if the newest page is in view. Then 0 resets countdown to 3 and restores the buttons, so
     * Next stays locked for about two seconds. Any exception also falls back to updateButtons so
     * Next is not left disabled.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                countdown--;
                if (countdown > 0) {
                    lockNextButton();
                    if (maxPageReached == currentPage)
                        nextButton.setText(countdown + "");
                    handler.postDelayed(countdownRunnable, delayMillis);
                } else {
                    countdown = countdownBase + 1;
                    updateButtons();
                }
            } catch (Exception e) {
                e.printStackTrace();
                updateButtons();
            }
        }
    };

    /**
     * Resets Next to its label and enabled state, and swaps it for Done on the last page. The
     * isAdded check keeps getString from running after the fragment is detached, because posted
     * countdown ticks are never removed and can still fire.
     */
    public void updateButtons() {
        if (isAdded()) {
            nextButton.setText(getString(R.string.GenNext));
            nextButton.setEnabled(true);
            nextButton.setAlpha(1.0f);
            doneButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            if (currentPage == pageTitles.length - 1) {
                nextButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Locks only when the newest reached page is in view, so stepping back to earlier pages leaves
     * Next usable.
     */
    public void lockNextButton() {
        if (maxPageReached == currentPage) {
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.5f);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The values are set on the fields and also copied into the arguments Bundle. A fragment that
     * the framework re-creates through the no-argument constructor therefore gets them back in
     * onCreateView.
     */
    public static WhatsNewDialog newInstance(boolean singlePage, int type) {
        WhatsNewDialog instance = new WhatsNewDialog();
        instance.singlePage = singlePage;
        instance.targetType = type;
        Bundle args = new Bundle();
        args.putBoolean("singlePage", singlePage);
        args.putInt("targetType", type);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mDialog = super.onCreateDialog(savedInstanceState);
        // The default dim and background are removed, leaving the blur from blurEngine as the
        // backdrop.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(1024, 1024);
        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Argument values take precedence, and the current fields serve as defaults when a key is
        // absent.
        if (getArguments() != null) {
            singlePage = getArguments().getBoolean("singlePage", singlePage);
            targetType = getArguments().getInt("targetType", targetType);
        }
        setCancelable(true);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        View v = inflater.inflate(R.layout.take_whats_new_view, container, false);
        bindViews(v);
        BackendCalls backendCalls = new BackendCalls();
        backendCalls.trackScreen(getContext(), v, Constant.popupWhatsNew, 100);
        return v;
    }

    private void bindViews(View v) {
        viewPager = (ViewPagerDateInformaton) v.findViewById(R.id.view_pager);
        pageIndicator = (CirclePageIndicator) v.findViewById(R.id.circle_page_indicator);
        pageContainer = (LinearLayout) v.findViewById(R.id.page_container);
        titleText = (TextView) v.findViewById(R.id.title);
        doneButton = (Button) v.findViewById(R.id.btn_done);
        nextButton = (Button) v.findViewById(R.id.right_button);
        previousButton = (Button) v.findViewById(R.id.left_button);
        // The adapter is created before loadAwards and setupLayout fill and size it. It is
        // attached to the pager only after setData has run, so no page is built with zero sizes.
        pagerAdapter = new AwardPager(getContext());
        loadAwards();
        setupLayout();
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        // Keeps up to three pages on each side of the current one alive instead of inflating them
        // again.
        viewPager.setOffscreenPageLimit(3);
        // Single-page mode shows Done at once, with no countdown. Otherwise paging is switched
        // off, the first countdown starts and locks Next on page 0, and Previous is hidden but
        // keeps its space.
        if (singlePage) {
            nextButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.GONE);
        } else {
            viewPager.setPagingEnabled(false);
            countdownRunnable.run();
            previousButton.setVisibility(View.INVISIBLE);
        }
    }


    public void loadAwards() {
        // Titles come from nine string resources given by raw ids. pageImages must hold the same
        // number of entries, because the loop indexes both arrays with the same i.
        pageTitles = new String[]{getString(2131559225), getString(2131559226),
                getString(2131559227), getString(2131559228),
                getString(2131559229), getString(2131559230),
                getString(2131559231), getString(2131559232),
                getString(2131559233)};

        final int[] pageImages = new int[]{R.drawable.ic_cist, R.drawable.ic_dream, R.drawable.ic_running_mat,
                R.drawable.ic_cist, R.drawable.spotme_new_comer, R.drawable.ic_hangout,
                R.drawable.ic_sport, R.drawable.ic_birthday, R.drawable.ic_birthday};


        // Entries are appended to awards, which starts empty and is emptied again in dismiss. Each
        // description is an empty string.
        for (int i = 0; i < pageTitles.length; i++) {
            awards.add(new AwardModel(pageTitles[i], pageImages[i], ""));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The engine is built from the host activity here, so it exists before onCreateView and
        // before the first onResume forwards to it.
        blurEngine = new BlurDialogEngine(getActivity());
        blurEngine.setDownScaleFactor(4f);
        blurEngine.debug(false);
        blurEngine.setBlurActionBar(true);
        blurEngine.setBlurRadius(5);
        blurEngine.a = UtilityClass.getScreenWidth(getContext());
        blurEngine.b = UtilityClass.getContentHeight(getContext()) + UtilityClass.getStatusBarHeight(getContext())
                + UtilityClass.getActionBarHeight(getContext());
    }

    private void setupLayout() {
        // Sizes scale from the content height and the screen width. With a height of 1600 and a
        // width of 1080, the page image is 720 px, the indicator 32 px (radius 16) and the
        // container 918 px. The title limit is then 642 px and the page text limit 780 px.
        double limitHeight = UtilityClass.getContentHeight(getContext());
        int pageImageSize = (int) (imageSizeRatio * limitHeight);
        int width = (int) (UtilityClass.getScreenWidth(getContext()) * widthRatio);
        int indicatorSize = (int) (indicatorRatio * limitHeight);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(fontResId));
        int titleWidth = (int) (titleWidthRatio * width);
        int descWidth = (int) (width * contentWidthRatio);
        titleText.setText(getString(R.string.popup_new_features));
        int fontSizeTitle;
        // 150 is the starting size handed to fitTextSizeWithPaint for the title.
        fontSizeTitle = UtilityClass.fitTextSizeWithPaint(titleText.getText().toString(), titleWidth, 150, font);
        UtilityClass.applyFontToTextView(titleText, font, fontSizeTitle);

        pageContainer.getLayoutParams().width = width;
        pageIndicator.setRadius(indicatorSize / 2);
        // fit the longest page title into the content width
        textSize = UtilityClass.fitTextSizeWithPaint(UtilityClass.findWidestLine(pageTitles, textSize, font), descWidth,
                textSize, font);
        // The one fitted size serves as both the title size and the description size. The adapter
        // keeps a reference to awards rather than a copy, so clearing awards later also empties
        // the pager.
        pagerAdapter.setData(awards, pageImageSize, textSize, textSize);
        viewPager.setCurrentItem(0);
        Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(),
                getResources().getString(R.string.font_roboto_regular));

        for (Button b : new Button[]{nextButton, previousButton, doneButton}) {
            // All three buttons share the BRONZE user-type drawable as their background.
            b.setBackgroundResource(UtilityClass.getUserTypeAvatarRes(UserType.BRONZE));
            b.setTypeface(font2);
            b.setIncludeFontPadding(false);
            b.setTextColor(Color.WHITE);
            b.setAllCaps(true);
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag and stores targetType through setAppVersion before dismissing.
                UserProfileManager.getInstance().showWhatsNew = false;
                UserProfileManager.getInstance().setAppVersion(targetType);
                dismiss();

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page index is clamped to the last one. If this page was never reached, it
                // becomes the new maximum and a countdown starts. Otherwise, while a countdown
                // still runs (countdown differs from the idle 3) and the newest page is back in
                // view, Next is locked again and shows the remaining digit. With no countdown
                // running, reaching the last page swaps Next for Done.
                currentPage = Math.min(currentPage + 1, pageTitles.length - 1);
                if (maxPageReached < currentPage) {
                    maxPageReached = Math.max(maxPageReached, currentPage);
                    countdownRunnable.run();
                } else {
                    if (countdown != countdownBase + 1) {
                        if (currentPage == maxPageReached) {
                            lockNextButton();
                            nextButton.setText(countdown + "");
                        }
                    } else if (currentPage == pageTitles.length - 1) {
                        nextButton.setVisibility(View.GONE);
                        doneButton.setVisibility(View.VISIBLE);
                    }
                }
                viewPager.setCurrentItem(currentPage);
                // Previous becomes usable on any page after the first.
                if (currentPage != 0) {
                    previousButton.setVisibility(View.VISIBLE);
                    previousButton.setEnabled(true);
                    previousButton.setAlpha(1.0f);
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is clamped at 0, and on the first page Previous is hidden and disabled
                // again.
                currentPage = Math.max(currentPage - 1, 0);
                viewPager.setCurrentItem(currentPage);
                if (currentPage == 0) {
                    previousButton.setVisibility(View.INVISIBLE);
                    previousButton.setEnabled(false);
                    previousButton.setAlpha(0.5f);
                }
                // Restores Next on any page but the last, even in the middle of a countdown. Later
                // ticks lock it again only if the newest page is shown again.
                if (currentPage != pageTitles.length - 1) {
                    updateButtons();
                }
            }
        });
        // Measures with an unspecified size (0 is MeasureSpec.UNSPECIFIED) and fixes the width.
        // The button keeps that width while its text switches between countdown digits and the
        // Next label.
        nextButton.measure(0, 0);
        nextButton.getLayoutParams().width = nextButton.getMeasuredWidth();
        // Previous starts disabled because the dialog opens on page 0.
        previousButton.setEnabled(false);
        previousButton.setAlpha(0.5f);
    }


    @Override
    public void onResume() {
        super.onResume();
        // This call, onDismiss and onDestroy each forward the matching lifecycle step to
        // blurEngine.
        blurEngine.onResume(getRetainInstance());
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        blurEngine.onDismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        blurEngine.onDestroy();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After the dialog is dismissed, the view references are dropped and awards, which the
        // adapter shares, is emptied. The buttons stay referenced, so a pending countdown tick
        // still finds them.
        pagerAdapter = null;
        viewPager = null;
        pageIndicator = null;
        pageContainer = null;
        if (awards != null) {
            awards.clear();
        }
    }

    /**
     * Builds each page on demand from awards, using the image and text sizes set by setData.
     */
    private class AwardPager extends PagerAdapter {
        private List<AwardModel> awards = new ArrayList<AwardModel>();
        private Context context;
        int imageSize, titleSize, descSize;

        public AwardPager(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.take_whats_new_page, collection, false);
            ViewHolder holder = new ViewHolder(view);
            collection.addView(view);
            bindItem(holder, position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return awards.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private void bindItem(ViewHolder holder, int position) {
            AwardModel item = awards.get(position);

            holder.titleView.setText(item.getTitle());
            // decodeSampledResource is asked for imageSize by imageSize. If it returns null, the
            // ImageView loads the resource directly instead.
            Bitmap image = UtilityClass.decodeSampledResource(getResources(), item.getImageResId(), imageSize, imageSize);
            if (image != null) {
                holder.imageView.setImageBitmap(image);
            } else {
                holder.imageView.setImageResource(item.getImageResId());
            }
            // The description is set even though ViewHolder hides descView.
            holder.descView.setText(item.getDescription());
        }

        /**
         * Must run before the pager builds any page, because ViewHolder reads these sizes when it
         * is constructed.
         */
        public void setData(List<AwardModel> awards, int imageSize, int titleSize, int descSize) {
            this.titleSize = titleSize;
            this.descSize = descSize;
            this.awards = awards;
            this.imageSize = imageSize;
            notifyDataSetChanged();
        }

        private class ViewHolder {
            private TextView titleView;
            private TextView descView;
            private ImageView imageView;
            private CircleImageView circleImage;

            /**
             * Sizes and fonts come from the enclosing adapter and the dialog fields, so setData
             * must already have run. The circular image is kept invisible, so only the square
             * image shows.
             */
            public ViewHolder(View v) {
                titleView = (TextView) v.findViewById(R.id.guide_title);
                imageView = (ImageView) v.findViewById(R.id.guide_image);
                descView = (TextView) v.findViewById(R.id.guide_desc);
                circleImage = (CircleImageView) v.findViewById(R.id.circle_image);
                imageView.getLayoutParams().height = imageSize;
                imageView.getLayoutParams().width = imageSize;
                imageView.setVisibility(View.VISIBLE);

                circleImage.setVisibility(View.INVISIBLE);

                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.fg_primary));
                descView.setTextColor(ContextCompat.getColor(getContext(), R.color.fg_primary));
                descView.setVisibility(View.GONE);
                titleView.setAllCaps(false);
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                        getResources().getString(fontResId));
                UtilityClass.applyFontToTextView(titleView, font, titleSize);
                UtilityClass.applyFontToTextView(descView, font, descSize);
            }
        }
    }
}
