package pro.mitaza.takemeout.ui.user.settingsMenu;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * {@link SettingsUserAgreementsDialogFragment} - popup element that displays the user agreements
 * or the privacy policy
 *
 */
public class SettingsUserAgreementsDialogFragment extends DialogFragment implements View.OnClickListener {

    /*********************************************************************************************/
    /* Attributes */
    /*********************************************************************************************/

    // class tag
    public static final String TAG = "SettingsUserAgreementsDialogFragment";

    // Whether the dialog was requested full screen on launch
    private boolean fullscreen;

    // The user type of the signed in user
    private UserType userType;

    // The html file displayed in popup dialog
    private String htmlFile;

    // The proportion of the button relative to the button bar
    protected final double buttonHeightRatio = 0.75;
    protected final double buttonWidthRatio = 0.6;

    /*********************************************************************************************/
    /* Views */
    /*********************************************************************************************/

    // The button used to dismiss the screen
    protected Button dismissButton;

    // Helper used for background
    protected LinearLayout buttonBar;

    // Spacer used between webview and the button bar
    protected View spacer;

    /*********************************************************************************************/
    /* View creation */
    /*********************************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get our view pages via layout inflater
        View currentView = inflater.inflate(R.layout.activity_dialog_generic, null, false);

        // retrieve userType and html file argument passed from the parent activity
        userType = UserType.getByInt(getArguments().getInt("userAgreementFragment"));
        // Arguments must be set before the view is created. A missing "showUserAgreements" flag
        // defaults to the user agreements.
        selectHtmlFile(getArguments().getBoolean("showUserAgreements", true));

        // Fullscreen toggle
        fullscreen = getArguments().getBoolean("userAgreementFragment_Fullscreen", false);
        // Must run after selectHtmlFile(), because setupViews() reads htmlFile.
        setupViews(currentView);

        // return current view
        return currentView;
    }

    /*********************************************************************************************/
    /* View setup */
    /*********************************************************************************************/

    /**
     * Selects html file based on requested value from bundle
     *
     * @param showUserAgreements true if user agreements should be loaded, false for the privacy
     *                           policy
     */
    private void selectHtmlFile(boolean showUserAgreements) {
        // Both names are read from the assets folder by readAsset().
        if (showUserAgreements) {
            htmlFile = "user_agreements.html";
        } else {
            htmlFile = "privacy_policy.html";
        }
    }

    /**
     * Sets up each item independently
     *
     * @param currentView current view used
     */
    private void setupViews(View currentView) {
        // Track user action
        UtilityClass.trackUserAction(getContext(), Constant.TRACKING_USER_EVENT_OPEN_USER_AGREEMENTS);

        /* Setup webview */
        WebView webView = (WebView) currentView.findViewById(R.id.settingsWebView);
        // If the asset cannot be read, readAsset() returns an empty string and the page stays
        // blank.
        webView.loadData(readAsset(htmlFile), "text/html", "UTF-8");
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        // Map views
        dismissButton = (Button) currentView.findViewById(R.id.settingsUserAgreementButton);
        buttonBar = (LinearLayout) currentView.findViewById(R.id.settingsGenericDialogButtonBar);
        spacer = currentView.findViewById(R.id.settingsGenericDialogSpacer);

        dismissButton.setOnClickListener(this);
        webView.setVerticalScrollBarEnabled(true);

        // Set custom typeface
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.Aaux_ProMax_bold_otf_url));

        /** Colorize button background to user type color */
        dismissButton.setBackgroundColor(UtilityClass.getUserTypeDefaultColor(UserProfileManager.getInstance().getUserType()));
        // The bar follows the user type passed in the arguments, while the button colour above
        // follows the profile manager's user type.
        buttonBar.setBackgroundResource(UtilityClass.getUserTypeAvatarRes(userType));

        /** Size the button heights */
        // The width of a single button
        int width = (int) (UtilityClass.getScreenWidth(getActivity()) / 2.0);
        // The height of the app minus top and bottom bar
        int height = UtilityClass.getContentHeight(getActivity());
        // The height of the button bar as a proportion of the content height
        int buttonBarHeight = (int) (((double) getResources().getInteger(R.integer.settingsDialogButtonHeightProportion)/ 100.0) * height);

        // A zero spacer lets the webview and the button bar split the full content height between
        // them.
        spacer.getLayoutParams().height = 0;
        // For example, a content height of 1600 px with a proportion of 10 gives a 160 px bar, a
        // 1440 px webview and a 120 px button.
        webView.getLayoutParams().height = height - buttonBarHeight;
        buttonBar.getLayoutParams().height = buttonBarHeight;

        // Size the dismiss button height to 75% of the button bar height
        dismissButton.getLayoutParams().height = (int) (((double) buttonBarHeight * buttonHeightRatio));

        // Set the button width to half the screen width
        dismissButton.getLayoutParams().width = width;

        // Center the text inside both layouts
        buttonBar.setGravity(Gravity.CENTER);
        dismissButton.setGravity(Gravity.CENTER);

        // Fit the button text into 60% of the button width
        long maxPossibleHeight = (long) ((double) width * buttonWidthRatio);
        // On a 1080 px wide screen the button is 540 px wide, so the text is fitted to 324 px.
        String buttonText = getResources().getString(R.string.SettingsGenericDialog_ButtonText);
        long textSize = UtilityClass.fitTextSizeWithPaint(buttonText, maxPossibleHeight, 100, font);

        // Set the font on each button
        dismissButton.setTypeface(font);
        dismissButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
    }

    /**
     * In-method to read asset from assets folder
     *
     * @param assetName the asset name to read
     * @return the contents of read asset
     */
    public String readAsset(String assetName) {
        // Stays empty when opening or reading fails, or when read() reports end of stream.
        String content = "";
        try {
            InputStream is = getResources().getAssets().open(assetName);
            int sizeOfFile = is.available();
            byte[] bufferBytes = new byte[sizeOfFile];
            int result = is.read(bufferBytes);
            is.close();

            // The whole asset is read in a single call, into a buffer sized by available(), and
            // decoded with the platform default charset.
            if (result != -1)
                content = new String(bufferBytes);
        } catch (IOException e) {e.printStackTrace();}

        return content;
    }

    /*********************************************************************************************/
    /* Listeners */
    /*********************************************************************************************/

    @Override
    public void onClick(View v) {
        // if user clicks ok, close dialog fragment
        if (v.getId() == R.id.settingsUserAgreementButton) {
            this.dismiss();
        }
    }

    /*********************************************************************************************/
    /* Lifecycle */
    /*********************************************************************************************/

    /**
     * Closes the current page
     */
    @Override
    public void dismiss() {
        // The views are released only after the dialog has been dismissed; a later show needs
        // onCreateView to map them again.
        super.dismiss();
        releaseViews();
    }

    /**
     * Releases all views and state
     */
    public void releaseViews(){
        // Also clears userType and htmlFile, so they are rebuilt from the arguments on the next
        // onCreateView.
        dismissButton = null;
        buttonBar = null;
        spacer = null;
        userType = null;
        htmlFile = null;
    }
}
