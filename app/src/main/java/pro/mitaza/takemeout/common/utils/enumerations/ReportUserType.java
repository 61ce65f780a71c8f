/*
 * Defines the reasons a user can give when reporting another profile, each with a fixed int code,
 * plus helpers that build the reason texts and icons for a profile workflow and map a picked text
 * back to its constant. getStringListReportMessage and getImageListReportMessage return parallel
 * arrays of the same length, six entries or four, so a list can show text and icon side by side.
 * findReportTypeWithMessage turns the chosen text back into a constant, and getReportUserInt then
 * gives its code. The instance methods read no per-constant state, so any constant can serve as
 * the receiver.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

import android.content.Context;

import pro.mitaza.takemeout.R;

public enum ReportUserType {

    /**
     * Codes run from 1 to 6 and are set explicitly, so they differ from ordinals:
     * REPORT_INAPPROPRIATE_PHOTOS has ordinal 0 but code 1.
     */
    REPORT_INAPPROPRIATE_PHOTOS(1),
    REPORT_INAPPROPRIATE_MESSAGES(2),
    REPORT_FAKEPICTURES(3),
    REPORT_BADBEHAVIOUR(4),
    REPORT_SPAM(5),
    REPORT_OTHER(6);

    private final int iReportUserType;

    ReportUserType(int iReportUserType) {
        this.iReportUserType = iReportUserType;
    }

    /**
     * Returns the explicit code, not the ordinal; for example REPORT_SPAM gives 5 while its
     * ordinal is 4.
     */
    public final int getReportUserInt() {
        return this.iReportUserType;
    }


    /**
     * Returns REPORT_INAPPROPRIATE_PHOTOS, the first reason shown, for WORKFLOW_SHOWPROFILES and
     * for every other workflow, null included.
     */
    public static ReportUserType init(DetailedProfileWorkflow currentWorkflow) {
        if (currentWorkflow == DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES) {
            return REPORT_INAPPROPRIATE_PHOTOS;
        } else {
            return REPORT_INAPPROPRIATE_PHOTOS;
        }
    }


    /**
     * Maps a displayed reason back to its type by exact comparison with the localized strings;
     * null or unmatched text gives REPORT_OTHER.
     */
    public ReportUserType findReportTypeWithMessage(Context context, String message) {
        // Each branch calls equals on the resource string, so message may be null but context may
        // not; a message equal to the spam text fails four comparisons and then returns
        // REPORT_SPAM.
        if (context.getResources().getString(R.string.report_reason_tmo_inapropriate_messages).equals(message)) {
            return REPORT_INAPPROPRIATE_MESSAGES;
        } else if (context.getResources().getString(R.string.report_reason_tmo_inapropriate_pictures).equals(message)) {
            return REPORT_INAPPROPRIATE_PHOTOS;
        } else if (context.getResources().getString(R.string.report_reason_tmo_fake_pictures).equals(message)) {
            return REPORT_FAKEPICTURES;
        } else if (context.getResources().getString(R.string.report_reason_tmo_bad_behaviour).equals(message)) {
            return REPORT_BADBEHAVIOUR;
        } else if (context.getResources().getString(R.string.report_reason_tmo_spam).equals(message)) {
            return REPORT_SPAM;
        } else if (context.getResources().getString(R.string.report_reason_tmo_other).equals(message)) {
            return REPORT_OTHER;
        } else {
            return REPORT_OTHER;

        }
    }

    /**
     * Six reasons for every workflow except WORKFLOW_SHOWPROFILES, which leaves out messages and
     * bad behaviour. Order must match getImageListReportMessage index for index.
     */
    public String[] getStringListReportMessage(Context context, DetailedProfileWorkflow currentWorkflow) {
        String[] stringString;
        // The test is an inequality, so a null workflow also gets the full six-entry list.
        if (currentWorkflow != DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES) {
            stringString = new String[]{context.getResources().getString(R.string.report_reason_tmo_inapropriate_pictures),
                    context.getResources().getString(R.string.report_reason_tmo_inapropriate_messages),
                    context.getResources().getString(R.string.report_reason_tmo_fake_pictures),
                    context.getResources().getString(R.string.report_reason_tmo_bad_behaviour),
                    context.getResources().getString(R.string.report_reason_tmo_spam),
                    context.getResources().getString(R.string.report_reason_tmo_other)
            };
        } else {
            // Index 1 here is fake pictures, while in the six-entry list it is inappropriate
            // messages, so a position from one list means something else in the other; mapping
            // back by text avoids that.
            stringString = new String[]{context.getResources().getString(R.string.report_reason_tmo_inapropriate_pictures),
                    context.getResources().getString(R.string.report_reason_tmo_fake_pictures),
                    context.getResources().getString(R.string.report_reason_tmo_spam),
                    context.getResources().getString(R.string.report_reason_tmo_other)
            };
        }
        return stringString;
    }

    /**
     * Uses the same workflow test and order as getStringListReportMessage, so icon i belongs to
     * reason i.
     */
    public int[] getImageListReportMessage(DetailedProfileWorkflow currentWorkflow) {
        int[] imageInt;
        if (currentWorkflow != DetailedProfileWorkflow.WORKFLOW_SHOWPROFILES) {
            // Position i pairs with string i; for example index 3 is report_bad_behaviour next to
            // the bad behaviour text.
            imageInt = new int[]{R.drawable.report_inappropriate_photos,
                    R.drawable.report_inappropriate_message,
                    R.drawable.report_fake_photos,
                    R.drawable.report_bad_behaviour,
                    R.drawable.report_spam,
                    R.drawable.report_annoyed
            };
        } else {
            // report_annoyed stands for REPORT_OTHER and is last in both lists, index 3 here and
            // index 5 in the six-entry list.
            imageInt = new int[]{R.drawable.report_inappropriate_photos,
                    R.drawable.report_fake_photos,
                    R.drawable.report_spam,
                    R.drawable.report_annoyed
            };

        }
        return imageInt;
    }

}
