/*
 * Shows the logged-out entry screen: a pager sized from the screen, filled by one of two adapters
 * built once in onCreate and swapped by the link or the back key. The Facebook button opens a
 * loading dialog and starts FacebookLoginHelperActivity for a result. onActivityResult
 * re-initializes the managers, closes that dialog and turns the result code into a message, a
 * subscription dialog or the next screen. Each move to another screen goes through openScreen,
 * which also finishes this activity.
 */
package pro.mitaza.takemeout.ui.user.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.BaseActivity;
import pro.mitaza.takemeout.ui.user.settingsMenu.SettingsChangeUserSettings;

/**
 * Screen for visitors who are not logged in. Shows the intro pages (why TMO, or why Facebook
 * after the link is tapped), logs in through FacebookLoginHelperActivity and routes its result,
 * and lets the visitor look around the main screen without an account.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Part of the content height the intro pager takes. For a 1600 px screen the pages are 1040 px
     * tall.
     */
    protected final double pagerRatio = 0.65;
    /**
     * Text sizes are fractions of the pager height, not of the screen: a 1040 px pager gives a 46
     * px title (46.8 truncated) and a 31 px subtitle (31.2 truncated).
     */
    protected final double titleRatio = 0.045;
    protected final double subtitleRatio = 0.03;

    /**
     * Why-TMO pages: the first shows its picture, the others their title and subtitle.
     */
    private final int[] tmoPictures = {R.drawable.help_how_it_works_lady_1_1, R.drawable.logo, R.drawable.logo};
    /**
     * WhyTMOAdapter reads all three arrays by page position and takes its page count from the
     * titles, so they must keep the same length or getItem fails with an index error.
     */
    private final int[] tmoTitles = {R.string.login_why_tmo_title_1, R.string.login_why_tmo_title_2, R.string.login_why_tmo_title_3};
    private final int[] tmoSubtitles = {R.string.login_why_tmo_subtitle_1, R.string.login_why_tmo_subtitle_2, R.string.login_why_tmo_subtitle_3};

    /**
     * The three arrays are handed together to LoginWhyFacebookAdapter, one entry per page.
     */
    private final int[] facebookPictures = {R.drawable.ic_lock, R.drawable.ic_birthday, R.drawable.ic_photo_image};
    private final int[] facebookTitles = {R.string.login_why_facebook_title_1, R.string.login_why_facebook_title_2, R.string.login_why_facebook_title_3};
    private final int[] facebookSubtitles = {R.string.login_why_facebook_subtitle_1, R.string.login_why_facebook_subtitle_2, R.string.login_why_facebook_subtitle_3};

    private ViewPager pager;
    private CirclePageIndicator indicator;
    private TextView whyFacebookLink;
    /**
     * Both adapters live as long as the activity, so comparing the pager's adapter by reference
     * tells which set of pages is on screen.
     */
    private FragmentStatePagerAdapter tmoAdapter, facebookAdapter;
    /**
     * Null until the Facebook button is first tapped in this instance.
     */
    private AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        pager = (ViewPager) findViewById(R.id.login_pager);
        indicator = (CirclePageIndicator) findViewById(R.id.login_pager_indicator);
        whyFacebookLink = (TextView) findViewById(R.id.login_why_facebook);
        findViewById(R.id.login_facebook_button).setOnClickListener(this);
        findViewById(R.id.login_preview_button).setOnClickListener(this);
        whyFacebookLink.setOnClickListener(this);

        int width = UtilityClass.getScreenWidth(getApplicationContext());
        // The pager height truncates to whole pixels, and the text sizes below are derived from
        // it.
        int height = (int) (UtilityClass.getContentHeight(getApplicationContext()) * pagerRatio);
        UtilityClass.setLayoutSize(pager, width, height);
        final int titleSize = (int) (height * titleRatio);
        final int subtitleSize = (int) (height * subtitleRatio);

        // Both adapters share the support fragment manager and the same sizes, so swapping them
        // keeps the pages the same size.
        tmoAdapter = new WhyTMOAdapter(getSupportFragmentManager(), width, height, titleSize, subtitleSize);
        facebookAdapter = new LoginWhyFacebookAdapter(getSupportFragmentManager(), facebookPictures,
                facebookTitles, facebookSubtitles, titleSize, subtitleSize, height);
        pager.setAdapter(tmoAdapter);
        // The indicator is bound to the pager once, and later adapter swaps only notify it.
        indicator.setViewPager(pager);

        // AppSettingsActivity passes the notice after the account was deleted.
        String deletedNotice = getIntent().getStringExtra("deletedaccount");
        if (deletedNotice != null) {
            UtilityClass.showMessageAndGetDuration(this, deletedNotice);
        }
    }

    @Override
    public void onClick(View v) {
        // Every clicked view fades in before its action runs.
        v.startAnimation(UtilityClass.createFadeInAnimation());
        switch (v.getId()) {
            case R.id.login_facebook_button:
                // onActivityResult dismisses this loading dialog whatever the result.
                loadingDialog = UtilityClass.createImageDialog(this, 0);
                // onActivityResult ignores the request code and switches only on the result code.
                startActivityForResult(new Intent(getApplicationContext(), FacebookLoginHelperActivity.class), 0);
                break;
            case R.id.login_preview_button:
                // The main screen shows its logged-out preview.
                openScreen(new Intent(this, BaseActivity.class));
                break;
            case R.id.login_why_facebook:
                // The link toggles between the two page sets, and showPages relabels it to match.
                showPages(pager.getAdapter() == tmoAdapter ? facebookAdapter : tmoAdapter);
                break;
        }
    }

    private void showPages(FragmentStatePagerAdapter adapter) {
        pager.setAdapter(adapter);
        // The indicator keeps drawing the old page count unless it is told the adapter changed.
        indicator.notifyDataSetChanged();
        // The link reads as a way back while the Facebook pages are shown, and as the why-Facebook
        // link otherwise.
        whyFacebookLink.setText(adapter == facebookAdapter ? R.string.login_back_to_intro : R.string.login_why_facebook);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the Facebook pages for the intro first, and only leaves the screen from the
        // intro.
        if (pager.getAdapter() == facebookAdapter) {
            showPages(tmoAdapter);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Result codes of FacebookLoginHelperActivity: 11 returning user, 12 first login, 13 error,
     * 14 cancelled, 15 subscription closed, 16 no network, 17 birthday and 18 e-mail permission
     * refused.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in BaseActivity, managers are re-initialized before any result code is handled.
        UserProfileManager.getInstance().initManagers(getApplicationContext());
        // The dialog exists only if the Facebook button was tapped in this instance, so a result
        // without that tap is handled without it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Codes not listed, such as RESULT_CANCELED (0), only close the dialog and leave the
        // screen as it is.
        switch (resultCode) {
            case 11:
                openScreen(new Intent(this, BaseActivity.class));
                break;
            case 12:
                Intent settingsIntent = new Intent(this, SettingsChangeUserSettings.class);
                settingsIntent.putExtra(getString(R.string.settingsInitView), 1);
                openScreen(settingsIntent);
                break;
            case 13:
                UtilityClass.showMessageAndGetDuration(this, getString(R.string.login_error_failed));
                break;
            case 14:
                UtilityClass.showMessageAndGetDuration(this, getString(R.string.login_error_cancelled));
                break;
            case 15:
                // The result intent is handed on with the activity and its fragment manager.
                UtilityClass.showSubscriptionDialogDelayed(data, this, getSupportFragmentManager());
                break;
            case 16:
                UtilityClass.showMessageAndGetDuration(this, getString(R.string.newUserLogged));
                break;
            case 17:
                UtilityClass.showMessageAndGetDuration(this, getString(R.string.login_error_birthday_permission));
                break;
            case 18:
                UtilityClass.showMessageAndGetDuration(this, getString(R.string.login_error_email_permission));
                break;
        }
    }

    private void openScreen(Intent intent) {
        startActivity(intent);
        // The activity finishes after starting the next screen, so Back from that screen does not
        // return to login.
        finish();
        // The slide transition is set after startActivity and finish so it applies to this change
        // of screen.
        overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
    }

    /**
     * Why-TMO pages, sized to the pager.
     */
    private class WhyTMOAdapter extends FragmentStatePagerAdapter {
        /**
         * Sizes are fixed at construction and passed unchanged to every page.
         */
        private final int width, height, titleSize, subtitleSize;

        WhyTMOAdapter(FragmentManager fm, int width, int height, int titleSize, int subtitleSize) {
            super(fm);
            this.width = width;
            this.height = height;
            this.titleSize = titleSize;
            this.subtitleSize = subtitleSize;
        }

        @Override
        public Fragment getItem(int position) {
            // Width and height are passed to newInstance in the order height, then width, and only
            // position 0 is flagged as the page that shows its picture.
            return LoginWhyTMOPage.newInstance(tmoPictures[position], tmoTitles[position], tmoSubtitles[position],
                    height, width, titleSize, subtitleSize, position == 0);
        }

        @Override
        public int getCount() {
            // The page count comes from the titles array, so adding a page means extending all
            // three tmo arrays.
            return tmoTitles.length;
        }
    }
}
