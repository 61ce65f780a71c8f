/*
 * Lets the user look up another user by the id typed into a search field and reports the outcome.
 * onCreateView builds the shared frame and calls clearViews, which adds the field in a table row.
 * The primary action or the keyboard's search key sends non-empty text to
 * BackendCalls.searchByTmoId, passing this dialog. showResult compares the found user's type and
 * points with the current user's, picks a title, subtitle and success flag, and stores the found
 * user as current only on success. It then passes the outcome to BaseActivity.showSearchResult and
 * dismisses; dismiss nulls searchField, which onPrimaryAction and showResult both read.
 */
package pro.mitaza.takemeout.ui.popups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.AppUserModel;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.enumerations.VIPStatus;
import pro.mitaza.takemeout.ui.BaseActivity;

public class SearchByTMOIDDialog extends ThreeButtonDialog {

    EditText searchField;
    /**
     * Holds the newest dialog created by newInstance.
     */
    protected static SearchByTMOIDDialog instance = null;


    public static SearchByTMOIDDialog newInstance() {

        instance = new SearchByTMOIDDialog();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutType = 2;
        View v = super.onCreateView(inflater, container, savedInstanceState);

        applyTheme(UserProfileManager.getInstance().getUserType());

        setTitleText(getResources().getString(R.string.dialog_tmoid_title2));
        setSubtitleVisible(false);
        setBalanceVisible(false);
        setActionVisible(false);
        setCaptionText(getResources().getString(R.string.dialog_tmoid_caption));

        applyFonts();
        applyColors();
        clearViews();

        // The title may wrap over several lines and is shown in capitals.
        getTitleText().setSingleLine(false);
        getTitleText().setAllCaps(true);

        new BackendCalls().trackScreen(getContext() , v, Constant.SEARCH_BY_TMOID_SCREEN, 100);

        return v;
    }

    @Override
    protected void onPrimaryAction() {
        // Empty text is ignored without a message, while text made only of spaces still goes to
        // the back end.
        if (searchField.getText().toString().length() > 0) {

            BackendCalls paymentBackendCall = new BackendCalls();

            paymentBackendCall.searchByTmoId(getActivity(),
                    searchField.getText().toString(),
                    this);
        }
    }
    protected void clearViews() {
        setTableVisible(true);
        // The padding above the table uses the base class's spacing value.
        tableLayout.setPadding(0,spacing,0,0);

        TableRow tr = new TableRow(getActivity());

        LinearLayout linearLayout = new LinearLayout(getActivity());

        searchField = new EditText(getActivity());
        searchField.setInputType(InputType.TYPE_CLASS_TEXT);
        searchField.setBackgroundColor(Color.WHITE);
        searchField.setBackgroundResource(R.drawable.dialog_white_rounded_background);
        searchField.setHint(getResources().getString(R.string.dialog_tmoid_hint));
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the search key triggers the search; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    onPrimaryAction();
                    return true;
                }
                return false;
            }
        });
        // The window resizes for the keyboard, and the keyboard stays hidden when the dialog
        // opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.app_font_light));
        searchField.setTypeface(font);
        // get density
        float density = (getResources().getDisplayMetrics().densityDpi) / 160f;

        searchField.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        searchField.setHintTextColor(ContextCompat.getColor(getContext(), R.color.colorStroke));
        // density is densityDpi / 160, so 480 dpi gives 3.0 and a left padding of 15 px. The
        // factor is cast to int before multiplying, so 1.5 at 240 dpi becomes 1 and the padding 5
        // px.
        searchField.setPadding(5 * (int) density, searchField.getPaddingTop(),  searchField.getPaddingRight(),  searchField.getPaddingBottom());

        searchField.setIncludeFontPadding(true);

        // Measuring with 0, 0 (unspecified) gives the title's natural width, which the search
        // field then takes as its own width.
        this.getTitleText().measure(0,0);
        int width = this.getTitleText().getMeasuredWidth();

        LinearLayout.LayoutParams linearParams = null;
        // -2 is WRAP_CONTENT, so the field's height follows its text.
        linearParams = new LinearLayout.LayoutParams(width, -2);
        linearParams.gravity = Gravity.CENTER;

        linearLayout.addView(searchField, linearParams);
        linearLayout.setGravity(Gravity.CENTER);

        tr.addView(linearLayout);
        getTableLayout().addView(tr, new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));

    }

    /**
     * The outcome depends on the current user's type. resultTitle and subtitle both start as the
     * GOLD success title, and bSuccess starts as true.
     */
    public void showResult(AppUserModel appUserModel) {

        String resultTitle = getResources().getString(R.string.dialog_tmoid_gld_success_title);
        String subtitle = getResources().getString(R.string.dialog_tmoid_gld_success_title);
        boolean bSuccess = true;

        if (UserProfileManager.getInstance().getUserType() == UserType.GOLD){
            // This branch applies only when the found user is not GOLD; a GOLD match keeps the
            // success title with the GOLD subtitle.
            if (appUserModel.getUserInfo().type != UserType.GOLD.getUserTypeInt()){
                // Own points 50: a minimum of 50 or more fails. Otherwise a maximum of 50 or more
                // caps points to 50, and a maximum of 40 sets points to 40 with the join title.
                if (appUserModel.getUserInfo().minPoint >= UserProfileManager.getInstance().getPoints()) {
                    // not enough points
                    resultTitle = getResources().getString(R.string.dialog_tmoid_gld_score_title);
                    bSuccess = false;
                }else if (appUserModel.getUserInfo().maxPoint >= UserProfileManager.getInstance().getPoints()) {
                    // The found user's points are capped at the current user's points.
                    appUserModel.getUserInfo().point = UserProfileManager.getInstance().getPoints();
                }else {
                    // join error scenario
                    resultTitle = getResources().getString(R.string.dialog_tmoid_gld_score_title_join);
                    // Points are set to the found user's maximum and bSuccess stays true, so this
                    // case still stores the user.
                    appUserModel.getUserInfo().point = appUserModel.getUserInfo().maxPoint;
                }
                if (appUserModel.getUserInfo().type == UserType.BRONZE.getUserTypeInt()) {
                    subtitle = getResources().getString(R.string.dialog_tmoid_bronze_success_subtitle);
                }
            }else{
                subtitle = getResources().getString(R.string.dialog_tmoid_gld_success_subtitle);
            }
        }else{
            // Other user types compare their maximum with the found user's points. For example,
            // maxPoints 30 and a found point of 40 with a cap of 35 fails for a non-VIP user and
            // gives the success title for a VIP one. If maxPoints is at least the found point, the
            // initial titles stay.
            if (UserProfileManager.getInstance().getMaxPoints() < appUserModel.getUserInfo().point) {
                if (appUserModel.getUserInfo().point > DatabaseConstantVariable.getInstance().getNonVipDateCap() && UserProfileManager.getInstance().getVipStatus() == VIPStatus.VIP_NO) {
                    resultTitle = getResources().getString(R.string.dialog_tmoid_edg_error_title_date);
                    bSuccess = false;
                } else {
                    resultTitle = getResources().getString(R.string.dialog_tmoid_edg_success_title);
                }
            }
            // A BRONZE user finding a GOLD user gets the GOLD subtitle; bSuccess is not changed
            // here.
            if (UserProfileManager.getInstance().getUserType() == UserType.BRONZE && appUserModel.getUserInfo().type == UserType.GOLD.getUserTypeInt()){
                subtitle = getResources().getString(R.string.dialog_tmoid_gld_success_subtitle);
            }
        }
        // Only a successful search replaces the current user in UserProfileManager.
        if (bSuccess) {
            User user = User.ofAppUser(appUserModel);
            UserProfileManager.getInstance().setCurrentUser(user);
        }
        // The keyboard is hidden before the hosting activity shows the result, and the cast on the
        // next line requires that activity to be a BaseActivity.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        ((BaseActivity)getActivity()).showSearchResult(resultTitle, subtitle, bSuccess);
        // dismiss comes last because it nulls searchField, which the lines above read.
        dismiss();
    }
    @Override
    public void dismiss(){
        super.dismiss();
        searchField = null;
    }

}
