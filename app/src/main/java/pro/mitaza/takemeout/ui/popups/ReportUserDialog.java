/*
 * Lets the user pick a reason for reporting another user and sends the report. onCreateView sizes
 * text from the title width, loads the report messages and images for the workflow into a table of
 * rows, and preselects the first row. Each row gets a CustomOnClickListener that highlights the
 * tapped row and sets reportType from its message. The primary action posts user and reportType to
 * the backend with this dialog as the callback, and dismiss clears user and workflow.
 */
package pro.mitaza.takemeout.ui.popups;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.networking.model.BackendCalls;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.ReportUserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * Dialog for reporting user
 */
public class ReportUserDialog extends ThreeButtonDialog {

    protected static ReportUserDialog instance;

    /**
     * Stores the new dialog in the shared static field; user and workflow drive the theme, the
     * report options and the flag sent with the report.
     */
    public static ReportUserDialog newInstance(User user, DetailedProfileWorkflow workflow){
        instance = new ReportUserDialog();
        instance.user = user;
        instance.workflow = workflow;
        return instance;
    }

    User user;
    DetailedProfileWorkflow workflow;
    ReportUserType reportType;
    String[] reportMessages;
    int[] reportImages;

    /**
     * Share of the title width that a report message may take when its text size is fitted.
     */
    double widthRatio5 = 0.85;
    /**
     * Starting text size handed to the fitting helper; onCreateView shadows it with a local of the
     * same name, so there it is read as ReportUserDialog.this.textSize.
     */
    int textSize = 90;
    double spacingRatio = 2.0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle onSavedInstance){

        // Setup dialog view
        this.layoutType = 2;
        View view = super.onCreateView(inflater, container, onSavedInstance);
        // The check comes before any use of user, whose type sets the theme and the image prefix
        // below.
        if (user == null) {
            // Recreated without the user it was created for, so close the dialog
            this.dismiss();
            return view;
        }
        this.applyTheme(user.getUserType());

        // Setup options
        this.setTitleText(getResources().getString(R.string.report_profile_title));
        this.setSubtitleVisible(false);
        this.setBalanceVisible(false);
        this.setActionVisible(false);
        this.setCaptionText(getResources().getString(R.string.dialog_report_caption));

        // Calculate text sizes
        int mHorizontalPadding = (int) (widthRatio5 * this.measureTitleWidth());
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), this.getResources().getString(R.string.font_regular));
        int textSize = UtilityClass.fitTextSizeWithPaint(
                this.getResources().getString(R.string.report_train_start_station),
                mHorizontalPadding, ReportUserDialog.this.textSize, face);
        int textHeight = (int) UtilityClass.measureTextBlockHeight("RANDOM", textSize, face);
        int mVerticalPadding = (int) (spacingRatio * textHeight);

        // reportType starts as the type for the workflow and is replaced when a row is tapped;
        // reportMessages is kept so the tap handler can look up the chosen message.
        this.reportType = ReportUserType.init(workflow);
        this.reportImages = this.reportType.getImageListReportMessage(workflow);
        this.reportMessages = this.reportType.getStringListReportMessage(getActivity(), workflow);

        this.darkTheme = true;
        this.buildTable(this.reportImages, null,
                this.reportType.getStringListReportMessage(getActivity(), workflow),
                face, textSize, mVerticalPadding, textHeight * 2, 0);

        // The image prefix joins "REPORT_", the user type's number and "_", giving "REPORT_1_" for
        // type 1.
        this.loadButtonImages(mVerticalPadding, this.reportImages,
                "REPORT_" + this.user.getUserType().getUserTypeInt() + "_", this.user.getUserType());

        this.setupOptions(mVerticalPadding);
        this.applyFonts();
        this.applyColors();
        this.fitTitleText(18);
        this.getTitleText().setSingleLine(false);
        this.scaleTitleWidth(1.2);

        // Start get request
        BackendCalls backend = new BackendCalls();
        backend.trackScreen(getContext(), view, Constant.REPORT_USER_DIALOG, 100);

        return view;
    }

    /**
     * Attaches a listener carrying its row index to every table row and shows row 0 as selected:
     * the user type's icon drawable as background, white label text, and that row's report image
     * on its button. The label and the button are found by the row's id plus a fixed offset for
     * each.
     */
    private void setupOptions(int mVerticalPadding){
        this.tableLayout = this.getTableLayout();
        int selectedImage = UtilityClass.getUserTypeIconDrawable(this.user.getUserType());

        // Set up the click listeners
        for(int i = 0; i < this.tableLayout.getChildCount(); i++){
            View arrayChild = this.tableLayout.getChildAt(i);
            arrayChild.setOnClickListener(
                    new CustomOnClickListener(i, selectedImage, mVerticalPadding));
            if(i == 0){
                arrayChild.setBackgroundResource(selectedImage);
                ((TextView)arrayChild.findViewById(1654 + arrayChild.getId()))
                        .setTextColor(Color.WHITE);
                ((Button)arrayChild.findViewById(5452 + arrayChild.getId()))
                        .setBackgroundResource(this.reportImages[i]);
            }
        }
    }

    public void clearData(){
        user = null;
        workflow = null;
    }

    /**
     * Per-row click handler. position indexes reportImages, while the message is looked up by the
     * tapped view's id, so a row's id has to equal its index for the image and the message to
     * match.
     */
    class CustomOnClickListener implements View.OnClickListener {

        private int position;
        private int selectedDrawable;
        private int spacing;

        CustomOnClickListener(int position, int selectedDrawable, int spacing){
            this.position = position;
            this.selectedDrawable = selectedDrawable;
            this.spacing = spacing;
        }

        @Override
        public void onClick(View v) {
            // Resets the table and every row to a plain background and the default label color,
            // then reloads the button images with the same arguments as onCreateView, before the
            // tapped row is highlighted.
            UtilityClass.setGradientBackground(ReportUserDialog.this.tableLayout, 0, 0, 0);
            for(int i = 0; i < ReportUserDialog.this.tableLayout.getChildCount(); i++){
                UtilityClass.setGradientBackground(ReportUserDialog.this.tableLayout.getChildAt(i), 0, 0, 0);
                ((TextView)ReportUserDialog.this.tableLayout.getChildAt(i).findViewById(
                        1654 + ReportUserDialog.this.tableLayout.getChildAt(i).getId()))
                        .setTextColor(ContextCompat.getColor(ReportUserDialog.this.getContext(), R.color.date_text_dialog));
            }

            // Set button
            ReportUserDialog.this.loadButtonImages(spacing, ReportUserDialog.this.reportImages,
                    "REPORT_" + ReportUserDialog.this.user.getUserType().getUserTypeInt() + "_",
                    ReportUserDialog.this.user.getUserType());

            // The tapped row is highlighted like row 0 in setupOptions, using position for its
            // image. reportType is then resolved from reportMessages at the tapped view's id, and
            // onPrimaryAction sends whichever type was resolved last, or the workflow default if
            // no row was tapped.
            v.setBackgroundResource(this.selectedDrawable);
            ((TextView)v.findViewById(1654 + v.getId())).setTextColor(Color.WHITE);
            ((Button)v.findViewById(5452 + v.getId()))
                    .setBackgroundResource(ReportUserDialog.this.reportImages[this.position]);

            // Get the message
            ReportUserDialog.this.reportType = ReportUserDialog.this.reportType.findReportTypeWithMessage(
                    ReportUserDialog.this.getActivity(), ReportUserDialog.this.reportMessages[v.getId()]);
        }

    }

    @Override
    public void dismiss(){
        // clearData runs after super.dismiss, so a recreated dialog finds user null and closes
        // itself.
        super.dismiss();
        this.clearData();
    }

    @Override
    protected void onPrimaryAction() {
        // Post to backend
        BackendCalls backendCalls = new BackendCalls();

        // The last argument is false for the quick-profile and show-profiles workflows and true
        // for every other workflow, including a null one.
        if(workflow == DetailedProfileWorkflow.WORKFLOW_QUICK_PROFILE ||
                workflow == DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES){
            backendCalls.reportUser(this.getActivity(), this.user, this.reportType, this, false);
        } else {
            backendCalls.reportUser(this.getActivity(), this.user, this.reportType, this, true);
        }
    }
}
