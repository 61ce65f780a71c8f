package pro.mitaza.takemeout.ui.popups;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.popups.swipe_buget_information_dialog.SwipeBudgetInformationDialog;

/**
 * Base class for dialogs that have a header, content and an action button, shown over a
 * blurred background.
 */
public abstract class ThreeButtonDialog
    extends DialogFragment
    implements View.OnClickListener {

    /**
     * The root view of the dialog.
     */
    private View rootView;

    /**
     * Background layout of the dialog.
     */
    protected LinearLayout dialogLayout;

    /**
     * Parent layout of the dialog, used to detect touches outside the content.
     */
    private RelativeLayout backgroundLayout;

    /**
     * Container of the information inside the dialog.
     */
    protected LinearLayout contentLayout;

    /**
     * Header layout of the dialog.
     */
    private LinearLayout headerLayout;

    /**
     * {@link LinearLayout} that serves for displaying user information or some other
     * information related to user.
     */
    protected LinearLayout buttonsLayout;

    /**
     * Image view that can be displayed on the screen.
     */
    protected ImageView imageView;

    /**
     * Table layout used to display table information.
     */
    protected TableLayout tableLayout;

    /**
     * Left part of the dialog body.
     */
    private LinearLayout leftLayout;

    /**
     * Right part of the dialog body.
     */
    private LinearLayout rightLayout;

    /**
     * Bottom part of the dialog.
     */
    private LinearLayout bottomLayout;

    /**
     * Title of the dialog
     */
    private TextView titleText;

    /**
     * Subtitle of the dialog.
     */
    private TextView subtitleText;

    /**
     * Caption text of the dialog body.
     */
    private TextView captionText;

    /**
     * Info text of the dialog body.
     */
    private TextView infoText;

    /**
     * Primary text of the bottom part.
     */
    private TextView primaryText;

    /**
     * Secondary text of the bottom part.
     */
    private TextView secondaryText;

    /**
     * Footer text.
     */
    private TextView footerText;

    /**
     * Balance text.
     */
    private TextView balanceText;

    /**
     * Action {@link Button} of the dialog.
     */
    private Button actionButton;

    protected int dialogWidth;

    /**
     * - Left layout id base
     */
    protected final int layoutIdBase = 3452;

    /**
     * - Left text id base
     */
    protected final int viewIdBase = 1654;

    /**
     * - Button id base
     */
    protected final int buttonIdBase = 5452;

    /**
     * Regular ratio of all elements inside the content layout, except in some cases when
     * table layout is set visible.
     */
    protected final double widthRatio = 0.85;

    /**
     * Should we dismiss the dialog on touch outside content layout.
     */
    private boolean dismissOnTouch = false;

    /**
     * When dialog is locked on purpose and can't be cancelled.
     */
    private boolean cancelLocked = false;

    /**
     * Is the dialog already shown on screen or not.
     */
    public boolean isShown = false;

    /**
     * Scale factor used to scale all dialog components.
     */
    protected final double scaleFactor = 2.0;

    /**
     * Maximum width of all text views in dialog.
     */
    protected final int maxTextWidth = 110;

    /**
     * Regular font of text that is used through out the app.
     */
    protected final int regularFont = 2131558404;

    /**
     * Bold font of text that is used through out the app.
     */
    protected final int boldFont = R.string.font_asset_bold;

    /**
     * Message that is shown when the action button is clicked.
     */
    private String dialogMessage = "";

    /**
     * Is bottom part visible.
     */
    private boolean bottomVisible = false;

    /**
     * Is the balance visible on the UI
     */
    private boolean balanceVisible = false;

    /**
     * Is footer visible
     */
    private boolean footerVisible = false;

    /**
     * Type of the layout that is displayed on the screen. By default is set to 0.
     */
    public int layoutType = 0;

    /**
     * We want some dialogs to have dark theme.
     */
    public boolean darkTheme = false;

    protected double blurRadius = 0.15;

    protected double dimAmount = 0.03;

    protected double overlayAlpha = 0.5;

    protected BlurDialogEngine blurEngine;

    /**
     * Light font of text that is used throughout the app.
     */
    protected final int lightFont = 2131558411;

    /**
     * Cached touch bounds.
     */
    private Rect touchBounds;

    /**
     * Default text size.
     */
    protected int defaultTextSize = 100;

    /**
     * Padding around table rows, in pixels (10 dp). Set in onCreateView.
     */
    protected int spacing;

    @Override
    public void onResume() {
        super.onResume();
        // blurEngine is created in onCreateView, which runs before onResume for a shown dialog.
        blurEngine.onResume(getRetainInstance());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The engine is null if the dialog is dismissed or destroyed before its view was created.
        if (blurEngine != null) {
            blurEngine.onDismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (blurEngine != null) {
            blurEngine.onDestroy();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Activity.isDestroyed exists only from API 17, hence the SDK check. Before the fragment
        // is added, getActivity() returns null, so a first show skips the check and always
        // commits.
        boolean allowed = true;
        if (Build.VERSION.SDK_INT > 16 && getActivity() != null) {
            allowed = !getActivity().isDestroyed();
            if (getActivity().isFinishing()) {
                allowed = false;
            }
        }

        if (allowed) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message before super keeps the dialog from being reported as
        // dismissed when only its view is torn down and the instance is retained.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Without a dialog the fragment falls back to behaving as a plain fragment. Otherwise
        // window dimming is cleared, because the blur engine provides the backdrop.
        if (dialog == null) {
            super.setShowsDialog(false);
        } else {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // DialogFragment's onActivityCreated expects a dialog whenever showsDialog is true, so the
        // flag must be cleared before calling super.
        if (getDialog() == null)
            setShowsDialog(false);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Creating engine for blurring the dialog
        blurEngine = new BlurDialogEngine(getActivity());
        blurEngine.setDownScaleFactor(4.0f);
        blurEngine.debug(false);
        blurEngine.setBlurActionBar(true);
        blurEngine.setBlurRadius(5);
        blurEngine.a = UtilityClass.getScreenWidth(getContext());
        blurEngine.b = UtilityClass.getContentHeight(getContext()) + UtilityClass.getStatusBarHeight(getContext()) +
            UtilityClass.getActionBarHeight(getContext());

        // Making this interface transparent.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // A window feature must be requested before content is set on the dialog, which
        // DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // layoutType must be 0, 1 or 2 and must be set before the view is created; only these
        // values inflate a layout.
        if (this.layoutType == 0) {
            rootView = inflater.inflate(R.layout.three_button_layout, container, false);
        } else if (this.layoutType == 1) {
            rootView = inflater.inflate(R.layout.three_button_layout2, container, false);
        } else if (this.layoutType == 2) {
            rootView = inflater.inflate(R.layout.three_button_layout3, container, false);
        }
        Point screenSize = new Point();

        // Obtaining the screen size
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);

        spacing = (int) (10 * getResources().getDisplayMetrics().density);

        // Getting the contents layout
        contentLayout = getContentLayout();

        // Binding click listeners to the buttons
        bindClickListeners();

        // Setting balance text after initialization
        getBalanceText().setText(buildBalanceText());

        // dialog is shown now.
        isShown = true;

        return rootView;
    }


    /**
     * Used to get the balance text from user profile manager.
     *
     * @return balance label followed by the balance value
     */
    public String buildBalanceText() {
        // No separator is inserted between the label and the amount, so any spacing has to come
        // from the your_balance string.
        return getResources().getString(R.string.your_balance)
            + new BigDecimal(UserProfileManager.getInstance().getTmoMoney());
    }

    /**
     * Returns the layout that is parent for all other components in the dialog.
     *
     * @return {@link RelativeLayout} that is background of the dialog.
     */
    protected RelativeLayout getBackgroundLayout() {
        // All view getters follow this pattern: look up once in rootView and cache until
        // clearViews. They are only usable between onCreateView and dismiss.
        if (backgroundLayout == null) {
            backgroundLayout = rootView.findViewById(R.id.pick_up_dialog_layout);
        }
        return backgroundLayout;
    }

    /**
     * Gets the {@link LinearLayout} that is dialog itself.
     *
     * @return {@link LinearLayout} that has background color of all dialogs.
     */
    protected LinearLayout getDialogLayout() {
        if (dialogLayout == null) {
            dialogLayout = rootView.findViewById(R.id.background_layout);
        }
        return dialogLayout;
    }

    /**
     * Returns the layout that is a content of the pick up dialog.
     *
     * @return {@link LinearLayout} that is a content of the dialog.
     */
    protected LinearLayout getContentLayout() {
        if (contentLayout == null) {
            contentLayout = rootView.findViewById(R.id.pick_up_dialog_content);
        }
        return contentLayout;
    }

    /**
     * Gets the table layout of the dialog.
     *
     * @return {@link TableLayout} that is Table of the dialog.
     */
    protected TableLayout getTableLayout() {
        if (tableLayout == null) {
            tableLayout = rootView.findViewById(R.id.pick_up_dialog_table_layout);
        }
        return tableLayout;
    }

    /**
     * Gets the layout holding user information.
     *
     * @return {@link LinearLayout} holding user information.
     */
    protected LinearLayout getButtonsLayout() {
        if (buttonsLayout == null) {
            buttonsLayout = rootView.findViewById(R.id.user_info_content);
        }
        return buttonsLayout;
    }

    /**
     * Gets header of the dialog.
     *
     * @return {@link LinearLayout} that is the header of the dialog.
     */
    protected LinearLayout getHeaderLayout() {
        if (headerLayout == null) {
            headerLayout = rootView.findViewById(R.id.header_layout);
        }
        return headerLayout;
    }

    /**
     * Gets title of the dialog.
     *
     * @return {@link TextView} that is the title of the dialog.
     */
    protected TextView getTitleText() {
        if (titleText == null) {
            titleText = rootView.findViewById(R.id.header_text);
        }
        if (titleText != null) {
            titleText.setMaxWidth(UtilityClass.getScreenWidth(getContext()));
        }
        titleText.setHorizontallyScrolling(true);
        return titleText;
    }

    /**
     * Measures the title width.
     *
     * @return title text width
     */
    public int measureTitleWidth() {
        // measure(0, 0) passes an UNSPECIFIED spec with size 0, so the result is the view's
        // natural, unconstrained size.
        getTitleText().measure(0, 0);
        return getTitleText().getMeasuredWidth();
    }

    /**
     * Measures the title height.
     *
     * @return title text height
     */
    public int measureTitleHeight() {
        getTitleText().measure(0, 0);
        return getTitleText().getMeasuredHeight();
    }

    /**
     * Measures the right layout width.
     *
     * @return right layout width
     */
    public int measureBalanceWidth() {
        // This measures the right layout as a whole, not a single text view.
        getRightLayout().measure(0, 0);
        return getRightLayout().getMeasuredWidth();
    }

    /**
     * Gets subtitle of the dialog.
     *
     * @return {@link TextView} that is the subtitle of the dialog.
     */
    protected TextView getSubtitleText() {
        if (subtitleText == null) {
            subtitleText = rootView.findViewById(R.id.header_child_text);
        }
        if (subtitleText != null) {
            subtitleText.setMaxWidth(UtilityClass.getScreenWidth(getContext()));
        }
        return subtitleText;
    }

    /**
     * Gets the footer text
     *
     * @return TextView that is footer.
     */
    protected TextView getFooterText() {
        if (footerText == null) {
            footerText = rootView.findViewById(R.id.footer_text);
        }
        return footerText;
    }

    /**
     * Gets the right layout
     *
     * @return right layout of the dialog
     */
    protected LinearLayout getRightLayout() {
        if (rightLayout == null) {
            rightLayout = rootView.findViewById(R.id.right_layout);
        }
        return rightLayout;
    }

    /**
     * Gets the left layout
     *
     * @return left layout of the dialog
     */
    protected LinearLayout getLeftLayout() {
        if (leftLayout == null) {
            leftLayout = rootView.findViewById(R.id.left_layout);
        }
        return leftLayout;
    }

    /**
     * Gets the caption text
     *
     * @return Caption text of the dialog
     */
    protected TextView getCaptionText() {
        if (captionText == null) {
            captionText = rootView.findViewById(R.id.caption_text);
        }
        return captionText;
    }

    /**
     * Gets the info text
     *
     * @return info text of the dialog.
     */
    protected TextView getInfoText() {
        if (infoText == null) {
            infoText = rootView.findViewById(R.id.info_text);
        }
        return infoText;
    }

    /**
     * Gets the bottom layout
     *
     * @return bottom layout of the dialog
     */
    protected LinearLayout getBottomLayout() {
        // The bottom layout is R.id.content_layout, which is a different view from contentLayout
        // (R.id.pick_up_dialog_content). onClick's content_layout case refers to this one.
        if (bottomLayout == null) {
            bottomLayout = rootView.findViewById(R.id.content_layout);
        }
        return bottomLayout;
    }

    /**
     * Gets the primary text
     *
     * @return primary text
     */
    protected TextView getPrimaryText() {
        if (primaryText == null) {
            primaryText = rootView.findViewById(R.id.primary_text);
        }
        return primaryText;
    }

    /**
     * Gets the secondary text
     *
     * @return secondary text of the dialog
     */
    protected TextView getSecondaryText() {
        if (secondaryText == null) {
            secondaryText = rootView.findViewById(R.id.secondary_text);
        }
        return secondaryText;
    }

    /**
     * Gets the action button of the dialog
     *
     * @return action button of the dialog
     */
    protected Button getActionButton() {
        if (actionButton == null) {
            actionButton = rootView.findViewById(R.id.action_button);
        }
        return actionButton;
    }

    /**
     * Gets the balance text of the dialog
     *
     * @return balance text view
     */
    protected TextView getBalanceText() {
        if (balanceText == null) {
            balanceText = rootView.findViewById(R.id.balance_view);
        }
        return balanceText;
    }

    /**
     * Sets the title text of the dialog.
     *
     * @param title Title of the dialog.
     */
    protected void setTitleText(String title) {
        titleText = getTitleText();
        titleText.setText(title);
    }

    /**
     * Sets the subtitle text of the dialog.
     *
     * @param subtitle Subtitle of the dialog.
     */
    protected void setSubtitleText(String subtitle) {
        subtitleText = getSubtitleText();
        subtitleText.setText(subtitle);
    }

    /**
     * Sets the caption text of the dialog.
     *
     * @param caption Caption of the dialog.
     */
    protected void setCaptionText(String caption) {
        captionText = getCaptionText();
        captionText.setText(caption);
    }

    /**
     * Sets the info text of the dialog and makes it visible.
     *
     * @param info info message of the dialog
     */
    protected void setInfoText(String info) {
        infoText = getInfoText();
        infoText.setText(info);
        infoText.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the primary text of the dialog.
     *
     * @param primary primary text of the dialog
     */
    protected void setPrimaryText(String primary) {
        primaryText = getPrimaryText();
        primaryText.setText(primary);
    }

    /**
     * Sets the secondary text of the dialog and makes it visible.
     *
     * @param secondary secondary text of the dialog
     */
    protected void setSecondaryText(String secondary) {
        secondaryText = getSecondaryText();
        secondaryText.setText(secondary);
        secondaryText.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the dialog message
     *
     * @param dialogMessage message shown when the action button is clicked
     */
    protected void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    /**
     * Sets the visibility of balance message
     *
     * @param visible balance visible or not
     */
    protected void setBalanceVisible(Boolean visible) {
        balanceVisible = visible;
        balanceText = getBalanceText();
        if (visible) {
            balanceText.setVisibility(View.VISIBLE);
        } else {
            balanceText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the visibility of action button
     *
     * @param visible action button to be visible or not
     */
    protected void setActionVisible(Boolean visible) {
        actionButton = getActionButton();
        // Every action button access is null-checked, so a layout may lack action_button.
        if (actionButton != null) {
            if (visible) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the visibility of table
     *
     * @param visible table visible or not
     */
    protected void setTableVisible(Boolean visible) {
        tableLayout = getTableLayout();
        if (visible) {
            tableLayout.setVisibility(View.VISIBLE);
        } else {
            tableLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the visibility of subtitle
     *
     * @param visible subtitle visible or not
     */
    protected void setSubtitleVisible(Boolean visible) {
        subtitleText = getSubtitleText();
        if (visible) {
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            subtitleText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the visibility of left and right layouts
     *
     * @param visible left and right layouts visible or not
     */
    protected void setLeftVisible(Boolean visible) {
        leftLayout = getLeftLayout();
        if (visible) {
            // The left and right layouts are always shown or hidden together.
            leftLayout.setVisibility(View.VISIBLE);
            getRightLayout().setVisibility(View.VISIBLE);
        } else {
            leftLayout.setVisibility(View.GONE);
            getRightLayout().setVisibility(View.GONE);
        }
    }

    /**
     * Sets the visibility of bottom and header layouts
     *
     * @param visible bottom and header layouts visible or not
     */
    protected void setBottomVisible(Boolean visible) {
        bottomLayout = getBottomLayout();
        if (visible) {
            // The header is toggled together with the bottom layout. This does not set
            // bottomVisible; only setFooterVisible does.
            bottomLayout.setVisibility(View.VISIBLE);
            getHeaderLayout().setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            getHeaderLayout().setVisibility(View.GONE);
        }
    }

    /**
     * Sets the visibility of the footer of the bottom layout.
     *
     * @param visible bottom layout visible or not
     * @param footer  footer is visible
     */
    protected void setFooterVisible(Boolean visible, boolean footer) {
        // bottomVisible and footerVisible are read later by applyTheme and applyFonts, so this
        // must be called before them. The footer shows only when both arguments are true.
        bottomVisible = visible;
        footerVisible = footer;
        footerText = getFooterText();
        if (footer && visible) {
            footerText.setVisibility(View.VISIBLE);
        } else {
            footerText.setVisibility(View.GONE);
        }
    }

    /**
     * If we want to dismiss the pick up dialog when clicking outside of it.
     */
    protected void enableDismissOnTouch() {
        this.dismissOnTouch = true;
    }

    /**
     * Locks the dialog so that it can't be cancelled.
     */
    protected void lockDialog() {
        this.cancelLocked = true;
        this.setCancelable(false);
        // getDialog() must exist, so lock only after the dialog has been created. cancelLocked
        // also stops the outside-touch dismiss, but not the dismissOnTouch path.
        this.getDialog().setCancelable(false);
        this.getDialog().setCanceledOnTouchOutside(false);
    }

    protected void buildTable(int[] imageIds, int[] labelIds, String[] textArray, Typeface font, int textSize, int imageSize, int padding, int margin) {
        // Passing null alphas leaves every cell fully opaque.
        buildTableWithAlpha(imageIds, labelIds, null, textArray, font, textSize, imageSize, padding, margin);
    }

    /**
     * Adds values to the table.
     *
     * @param actionIds array of image resource IDs that each row has.
     * @param textArray    array of texts that each row has.
     */
    protected void buildTableWithAlpha(int[] actionIds, int[] labelIds, float[] imageAlphas, String[] textArray, Typeface font, int textSize, int imageSize, int padding, int margin) {
        /**
         * Make the table visible on call.
         */
        setTableVisible(true);

        // Adding padding to the table
        tableLayout.setPadding(0, padding / 2, 0, 0);

        // Adding text to each text view string that is passed
        for (int i = 0; i < textArray.length; i++) {
            // Creating each row ( <TableRow>
            TableRow row = new TableRow(getActivity());

            // Creating each cell of the row ( <LinearLayout
            LinearLayout cell = new LinearLayout(getActivity());

            // Creating button or image view for each cell
            Button button = new Button(getActivity());

            // Setting the relative background
            if (actionIds.length > i) {
                // A zero action id with labels gives a number label. A zero id with null labels
                // falls through to a square button with background 0. Rows beyond labelIds' length
                // get no leading view.
                if (actionIds[i] == 0 && labelIds != null) {
                    if (labelIds.length > i) {
                        TextView numberLabel = new TextView(getActivity());

                        // Set label text ( 1., 2., ... )
                        Boolean autoIndexer = true;
                        // Auto labels count from 1 ("1.", "2.", ...). A non-zero labelIds entry
                        // replaces this with that number as text, for example 7 gives "7".
                        String labelText = (i + 1) + ".";

                        // Non-zero label ID is used as the text of the cell
                        if (labelIds[i] != 0) {
                            autoIndexer = false;
                            labelText = labelIds[i] + "";
                        }
                        numberLabel.setText(labelText);

                        // Creating typeface and assigning the font
                        Typeface numberFont = Typeface.createFromAsset(getActivity().getAssets(),
                            getResources().getString(R.string.boldFont));

                        // Calculating the font size
                        int calculin;
                        if (autoIndexer) {
                            calculin = UtilityClass.fitTextSizeWithPaint(labelText, imageSize, maxTextWidth, numberFont);
                        } else {
                            calculin = UtilityClass.fitTextSizeWithPaint(labelText, imageSize, maxTextWidth, numberFont);
                        }

                        // Setting the typeface and size
                        numberLabel.setTypeface(numberFont);
                        numberLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, calculin);

                        // Setting the text color based on dialog theme
                        if (darkTheme) {
                            numberLabel.setTextColor(
                                ContextCompat.getColor(getContext(), R.color.light_grey));
                        } else {
                            numberLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        }

                        // Centering the label in the cell
                        LinearLayout.LayoutParams textParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        textParams.gravity = Gravity.CENTER;
                        cell.addView(numberLabel, textParams);

                        // Setting the alpha if alpha is not null
                        if (imageAlphas != null) {
                            // The alpha is set on the whole cell, so it also fades the row text
                            // added after this.
                            cell.setAlpha(imageAlphas[i]);
                        }

                        // Adding margin to the TextView
                        UtilityClass.setMargins(numberLabel, 0, 0,
                            (int) (imageSize / (autoIndexer ? 4 : 2.0)), 0);
                    }
                } else {
                    // Creating button that is used as an image
                    button = new Button(getActivity());
                    button.setBackgroundResource(actionIds[i]);

                    // Setting the layout parameters of the cell
                    double relativeHeight = 1;
                    if (actionIds[i] != 0) {
                        relativeHeight = UtilityClass.getDrawableAspectRatio(actionIds[i], getActivity());
                    }
                    LinearLayout.LayoutParams imageParams =
                        new LinearLayout.LayoutParams(imageSize, (int) (relativeHeight * imageSize));
                    imageParams.gravity = Gravity.CENTER;
                    cell.addView(button, imageParams);

                    // Adding margin to the image button
                    if (margin != 0) {
                        UtilityClass.setMargins(button, 0, 0, margin, 0);
                    } else {
                        UtilityClass.setMargins(button, 0, 0, (int) (imageSize / 2.0), 0);
                    }
                }
            }

            // Setting the text for button
            TextView labelText = new TextView(getActivity());
            labelText.setText(textArray[i]);

            // Setting label font and size
            labelText.setTypeface(font);
            labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Setting the text color based on dialog theme
            if (darkTheme) {
                labelText.setTextColor(ContextCompat.getColor(getContext(), R.color.light_grey));
            } else {
                labelText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            }

            // Centering the label in the cell
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.CENTER;
            cell.addView(labelText, textParams);

            // Setting the linear layout gravity centered
            cell.setGravity(Gravity.CENTER_VERTICAL);

            // Adding cells to the row cell.(<TableRow> = 1 row, multiple linear layouts)
            row.addView(cell);

            // Adding the row to the table
            tableLayout.addView(row,
                new TableLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // Adding padding to the cell
            int paddingSum = (int) (imageSize / 4.0);
            cell.setPadding(paddingSum, padding / 2, paddingSum, padding / 2);

            // Setting the ids for the components of given table
            row.setId(i);
            labelText.setId(viewIdBase + i);
            button.setId(buttonIdBase + i);
            cell.setId(layoutIdBase + i);
        }
    }


    /**
     * Applies the user type gradient to the action button.
     *
     * @param userType user type
     */
    protected void setActionBackground(UserType userType) {
        actionButton = getActionButton();

        // Selecting appropriate gradient based on user type
        if (actionButton != null) {
            actionButton.setBackgroundResource(UtilityClass.getUserTypeCornerRes(userType));
        }
    }

    /**
     * Applies theme to left layout and action button and bottom layout if visible
     *
     * @param userType userType
     */
    protected void applyTheme(UserType userType) {
        leftLayout = getLeftLayout();
        bottomLayout = getBottomLayout();
        int header = getThemeDrawable(userType);
        leftLayout.setBackgroundResource(header);
        setActionBackground(userType);
        // The bottom layout is themed only if setFooterVisible marked it visible.
        if (bottomVisible) {
            bottomLayout.setBackgroundResource(header);
        }
    }

    /**
     * Gets the button themed drawable.
     *
     * @param userType user type
     * @return background resources ID of the gradient layout
     */
    protected int getThemeDrawable(UserType userType) {
        // Any user type other than SILVER or GOLD, including null, gets the red gradient.
        int header = R.drawable.red_corner_gradient;
        if (userType == UserType.SILVER) {
            header = R.drawable.silver_corner_gradient;
        } else if (userType == UserType.GOLD) {
            header = R.drawable.gold_corner_gradient;
        }
        return header;
    }


    protected void fitTitleText(int textSize) {
        getTitleText().getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
        getTitleText().setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        getTitleText().setSingleLine(false);
        getTitleText().measure(0, 0);
        // Shrinking the text until it fits the screen width.
        if (getTitleText().getMeasuredWidth() * 1.05 >
            UtilityClass.getScreenWidth(getContext())) {
            fitTitleText(textSize - 2);
        }
    }

    protected void fitTitleWidth() {
        getTitleText().measure(0, 0);
        // The text gets 2% extra width and the dialog at least 5%, and the minimum width only ever
        // grows. A 600 px title becomes 612 px wide with a dialog minimum of 630.
        getTitleText().getLayoutParams().width =
            (int) (getTitleText().getMeasuredWidth() * 1.02);
        if (getDialogLayout().getMinimumWidth() <
            getTitleText().getMeasuredWidth() * 1.05) {
            getDialogLayout().setMinimumWidth(
                (int) (getTitleText().getMeasuredWidth() * 1.05));
        }
    }

    protected void scaleTitleWidth(double scale) {
        getTitleText().measure(0, 0);
        // This works like fitTitleWidth with a caller-chosen factor. A 600 px title with scale 1.1
        // becomes 660 px, and the dialog minimum becomes 693.
        getTitleText().getLayoutParams().width =
            (int) (getTitleText().getMeasuredWidth() * scale);
        if (getDialogLayout().getMinimumWidth() <
            getTitleText().getMeasuredWidth() * scale * 1.05) {
            getDialogLayout().setMinimumWidth(
                (int) (getTitleText().getMeasuredWidth() * scale * 1.05));
        }
    }


    protected void fitSubtitleText(int textSize) {
        getSubtitleText().getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
        getSubtitleText().setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        getSubtitleText().setSingleLine(false);
        getSubtitleText().measure(0, 0);
        // Shrinking the text until it fits the screen width.
        if (getSubtitleText().getMeasuredWidth() * 1.05 >
            UtilityClass.getScreenWidth(getContext())) {
            fitSubtitleText(textSize - 2);
        }
    }

    protected void fitSubtitleWidth() {
        getSubtitleText().measure(0, 0);
        getSubtitleText().getLayoutParams().width =
            (int) (getSubtitleText().getMeasuredWidth() * 1.02);
        if (getDialogLayout().getMinimumWidth() <
            getSubtitleText().getMeasuredWidth() * 1.05) {
            getDialogLayout().setMinimumWidth(
                (int) (getSubtitleText().getMeasuredWidth() * 1.05));
        }
    }

    protected void setCaptionSize(int size) {
        getCaptionText().getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
        getCaptionText().setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        getCaptionText().setSingleLine(false);

    }

    protected void fitCaptionWidth() {
        getCaptionText().measure(0, 0);
        // Unlike the title and subtitle fits, this leaves the dialog's minimum width unchanged.
        getCaptionText().getLayoutParams().width =
            (int) (getCaptionText().getMeasuredWidth() * 1.02);
    }

    protected void setInfoSize(int size) {
        getInfoText().getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
        getInfoText().setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        getInfoText().setSingleLine(false);

    }

    protected void setPrimarySize(int size) {
        getPrimaryText().getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
        getPrimaryText().setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        getPrimaryText().setSingleLine(false);

    }

    /**
     * Fitting action button to header layout.
     */
    protected void fitActionButton() {
        getHeaderLayout().measure(0, 0);
        // The button becomes a square whose side is the header's natural height.
        int height = getHeaderLayout().getMeasuredHeight();
        UtilityClass.setLayoutSize(getActionButton(), height, height);
    }

    /**
     * Sets equal margins on all sides of the view.
     *
     * @param view    view on which we place the margin
     * @param padding margin length in dp
     */
    protected void setViewMargin(View view, int padding) {
        float density = getResources().getDisplayMetrics().density;
        // Conversion to px truncates. 10 dp at density 2.625 gives 26 px.
        padding = (int) (padding * density);
        UtilityClass.setMargins(view, padding, padding, padding, padding);
    }

    /**
     * Length in dp of padding.
     *
     * @param view    view on which we place padding
     * @param padding padding length in dp
     */
    protected void setViewPadding(View view, int padding) {
        float density = getResources().getDisplayMetrics().density;
        padding = (int) (padding * density);
        view.setPadding(padding, padding, padding, padding);
    }

    /*
     * Applies typeface based on defined regular, bold and light typeface constants.
     */
    protected void applyFonts() {
        // creating fonts
        Typeface regularTypeface =
            Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(regularFont));
        Typeface lightTypeface =
            Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(lightFont));
        Typeface boldTypeface =
            Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(boldFont));

        // setting a default primary text if none was set
        if (getPrimaryText().getText().toString().length() == 0) {
            getPrimaryText().setText(getString(R.string.secondary_message));
        }

        // setting regular typeface texts
        getTitleText().setTypeface(regularTypeface);

        // setting bold typeface texts
        getSubtitleText().setTypeface(boldTypeface);
        getCaptionText().setTypeface(boldTypeface);
        getInfoText().setTypeface(boldTypeface);
        getPrimaryText().setTypeface(boldTypeface);
        getSecondaryText().setTypeface(boldTypeface);
        if (getActionButton() != null) {
            getActionButton().setTypeface(regularTypeface);
        }

        // setting light typeface on the balance
        getBalanceText().setTypeface(lightTypeface);
        getLeftLayout().setGravity(Gravity.CENTER);

        // applying the regular typeface to the footer if bottom and footer set visible.
        if (bottomVisible && footerVisible) {
            if (getFooterText() != null) {
                getFooterText().setTypeface(regularTypeface);
                getFooterText().setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * For loading user information from the profile.
     *
     * @param user      {@link User}
     * @param imageView user profile picture.
     */
    protected void setupUserProfile(final User user, final Bitmap imageView,
                                    final DetailedProfileWorkflow workflow,
                                    final UserType userType) {

        // Getting the layout holding user information
        final LinearLayout linearLayout = getButtonsLayout();

        // Centering the content horizontally
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Adding the user image
        Button userImage = new Button(getContext());

        // Adding the image to the linear layout
        linearLayout.addView(userImage);

        // Setting onClick Listener
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both click targets share budgetDialog, so a second copy is not opened while one
                // is still showing.
                if (budgetDialog == null || budgetDialog.getDialog() == null ||
                    !budgetDialog.getDialog().isShowing()) {
                    budgetDialog = SwipeBudgetInformationDialog.newInstance(user,
                        2, imageView, workflow, userType, null);
                    budgetDialog.show(getFragmentManager(), SwipeBudgetInformationDialog.class.getName());
                }
            }
        });

        // Setting on click listener
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (budgetDialog == null || budgetDialog.getDialog() == null ||
                    !budgetDialog.getDialog().isShowing()) {
                    budgetDialog = SwipeBudgetInformationDialog.newInstance(user,
                        2, imageView, workflow, userType, null);
                    budgetDialog.show(getFragmentManager(), SwipeBudgetInformationDialog.class.getName());
                }
            }
        });

        // Creating layout parameters for the text view
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView userName = new TextView(getContext());
        userName.setText(getString(R.string.info_message));
        userName.setLayoutParams(linearLayoutParams);
        userName.setTextColor(ContextCompat.getColor(getContext(), R.color.light_grey));
        userName.setGravity(Gravity.CENTER);

        // Setting no padding
        userName.setPadding(0, 0, 0, 0);
        userName.setIncludeFontPadding(true);

        // Adding typeface to the text view
        Typeface infoFont =
            Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(lightFont));
        userName.setTypeface(infoFont);

        // Setting the text size
        userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        // Adding the text view to the parent linear layout
        linearLayout.addView(userName);

        // Making the layout visible as the user information
        linearLayout.setVisibility(View.VISIBLE);

        // Calculating the image size from the screen density
        float density = getContext().getResources().getDisplayMetrics().density;
        int size = (int) (30 * density);

        // Assigning the parameters
        UtilityClass.setLayoutSize(userImage, size, size);

        // Applying background depending on the user type
        UtilityClass.applyTypeResourceBackground(userImage, getContext(), R.drawable.user_image_boarder,
            user.getUserType());

        // Adding margin to the linear layout
        UtilityClass.setMargins(linearLayout, 0, (int) (10 * density), 0, 0);
    }

    /**
     * Loads the button images into the tableLayout buttons.
     *
     * @param size       size of the image
     * @param imageIds   default images to manipulate
     * @param imageNames names of images for caching on local storage
     * @param userType   user type for color gradient
     */
    public void loadButtonImages(int size, int[] imageIds, String imageNames, UserType userType) {
        // Only rows with a non-zero image id are loaded. imageIds must be at least as long as the
        // table's row count. Any exception, including a null button from a label row, stops the
        // remaining loads and is only printed.
        try {
            for (int i = 0; i < tableLayout.getChildCount(); i++) {
                if (imageIds[i] != 0) {
                    // The cache key is the prefix followed by the resource id, for example
                    // "icons_" and 42 give "icons_42". Neither size nor userType is part of the
                    // key, so a cached bitmap is reused for any of them.
                    loadButtonImage(i, size, imageIds, imageNames + imageIds[i], userType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a single button image, using the cache when available.
     *
     * @param position   position of the button and image
     * @param size       size of the image
     * @param imageIds   ids of images in resource file
     * @param imageName  file name under which to store images
     * @param userType   user type
     */
    public void loadButtonImage(int position, int size, int[] imageIds, String imageName, UserType userType) {
        // The lookup depends on buildTableWithAlpha's id scheme. Each row's id is its index, and
        // its button's id is buttonIdBase (5452) plus that index. Row 3, for example, holds button
        // 5455. A row whose cell got a number label instead of a button has no such child, so this
        // returns null.
        Button button = tableLayout.getChildAt(position).findViewById(5452 +
            tableLayout.getChildAt(position).getId());

        // Applying the button themed gradient

        Bitmap bitmap = InternalStorageOperations.getInstance().getCachedBitmap(imageName);
        if (bitmap == null) {
            bitmap = UtilityClass.applyGradientToBitmap(
                BitmapFactory.decodeResource(getResources(), imageIds[position]), size, size,
                UtilityClass.getUserTypeTextColor(userType, getContext()),
                UtilityClass.getUserTypeSecondaryColor(userType, getContext()));

            // Caching the image
            InternalStorageOperations.getInstance().cacheBitmap(imageName, bitmap);
        }
        button.setBackground(new BitmapDrawable(getResources(), bitmap));

    }

    /**
     * Binding click listeners to all visible text fields.
     */
    private void bindClickListeners() {
        // Creating the click listeners for all text views and content layout
        getBottomLayout().setOnClickListener(this);
        getHeaderLayout().setOnClickListener(this);
        getSecondaryText().setOnClickListener(this);
        getPrimaryText().setOnClickListener(this);
        if (getActionButton() != null) {
            getActionButton().setOnClickListener(this);
        }
        getLeftLayout().setOnClickListener(this);
        getInfoText().setOnClickListener(this);
        getCaptionText().setOnClickListener(this);
        getRightLayout().setOnClickListener(this);

        // No clicks go through
        getBackgroundLayout().setOnTouchListener(new View.OnTouchListener() {
            // Any touch that reaches the background and is not consumed by a child lands here, and
            // returning true always consumes it. When dismissOnTouch is set, every such touch
            // dismisses, even while cancelLocked is set. Otherwise only an ACTION_DOWN outside the
            // cached content bounds dismisses, and only when the dialog is not locked.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dismissOnTouch) {
                    dismiss();
                } else if (isVisible() || isShown) {
                    // Computing the content bounds once
                    if (touchBounds == null) {
                        int[] location = new int[2];
                        getContentLayout();
                        if (contentLayout != null) {
                            contentLayout.getLocationOnScreen(location);
                            int statusBarHeight = UtilityClass.getStatusBarHeight(getActivity());
                            touchBounds =
                                new Rect(location[0], location[1] - statusBarHeight,
                                    location[0] + contentLayout.getWidth(),
                                    location[1] + contentLayout.getHeight() - statusBarHeight);
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!touchBounds.contains((int) event.getX(), (int) event.getY())) {
                            if (!cancelLocked) {
                                dismiss();
                            }
                        }
                    }
                }

                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Creating animations on view except the content layout on which
        // it looks rough
        if (contentLayout != v) {
            v.startAnimation(UtilityClass.createFadeInAnimation());
        }

        // Unknown ids, including those of table rows, go to onOtherClick. The content_layout case
        // is the bottom layout.
        switch (id) {
            case R.id.action_button:
                copyDialogMessage();
                break;
            case R.id.left_layout:
            case R.id.info_text:
            case R.id.caption_text:
            case R.id.right_layout:
                onPrimaryAction(); //Primary action (if given in the subclass)
                break;
            case R.id.content_layout:
            case R.id.header_layout:
            case R.id.secondary_text:
            case R.id.primary_text:
                dismissWithAnimation();
                break;
            default:
                onOtherClick(v);
                break;
        }
    }

    /**
     * Method called on primary action ( click on the left or right layout, caption or info text )
     */
    protected abstract void onPrimaryAction();

    /**
     * Shows the dialog message on click of the action button
     */
    protected void copyDialogMessage() {
        // An unset message shows the empty string.
        UtilityClass.showMessageAndGetDuration(getActivity(), dialogMessage);
    }

    /**
     * Other click listener.
     *
     * @param v view that is clicked.
     */
    public void onOtherClick(View v) {
        // Allow for additional clicks to be handled by other ThreeButtonDialog children.
    }


    /**
     * Animates the bottom layout and dismisses the dialog.
     */
    protected void dismissWithAnimation() {
        // dismiss is not deferred until the animation ends.
        Animation exitAnimation = UtilityClass.createFadeInAnimation();
        getBottomLayout().startAnimation(exitAnimation);
        dismiss();
    }

    protected void applyColors() {
        getContentLayout().setBackgroundColor(Color.TRANSPARENT);
        getTitleText().setTextColor(ContextCompat.getColor(getContext(), R.color.light_grey));
        getSubtitleText().setTextColor(ContextCompat.getColor(getContext(), R.color.light_grey));
        getPrimaryText().setTextColor(ContextCompat.getColor(getContext(), R.color.light_grey));
        getDialogLayout().setBackgroundResource(R.drawable.solid_curved_black_background);
        getBottomLayout().setBackgroundResource(R.drawable.header_solid_background);
        getBalanceText().setTextColor(ContextCompat.getColor(getContext(), R.color.blueish));
        if (getFooterText() != null) {
            getFooterText().setTextColor(ContextCompat.getColor(getContext(), R.color.blueish));
        }
    }


    @Override
    public void dismiss() {
        // dismissAllowingStateLoss does not throw when the activity state is already saved.
        // super.dismiss is only a fallback if it throws anyway. Both are skipped when the fragment
        // is not added.
        try {
            if (isAdded()) {
                super.dismissAllowingStateLoss();
            }
        } catch (Exception ex) {
            if (isAdded()) {
                super.dismiss();
            }
        }
        // Views are released even when nothing was dismissed. After this, every getter reads from
        // a null rootView, so no view accessor may be called once the dialog is dismissed.
        clearViews();
        isShown = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // This clears the support Fragment's private child manager field after detach, so a
            // later attach gets a fresh child manager instead of one bound to the old host. The
            // field name must match the library's Fragment class; if it doesn't, detaching throws
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    SwipeBudgetInformationDialog budgetDialog;

    /**
     * Clears the view and all its children from memory to avoid leaks
     */
    private void clearViews() {
        // Setting all components to null for garbage collector
        dialogLayout = null;
        rootView = null;
        backgroundLayout = null;
        contentLayout = null;
        headerLayout = null;
        tableLayout = null;
        buttonsLayout = null;
        bottomLayout = null;
        primaryText = null;
        secondaryText = null;
        leftLayout = null;
        rightLayout = null;
        captionText = null;
        infoText = null;
        actionButton = null;
        titleText = null;
        subtitleText = null;
        balanceText = null;
        footerText = null;
        imageView = null;
    }
}
