/*
 * Names three advert screens, each with a fixed int code, and builds the localized title, subtitle
 * and message lines for one of them. The text methods ignore the constant they are called on and
 * branch only on the advertsType argument. Any value other than the first two, null included,
 * takes the WELCOME_TO_TMO branch. The referral count and starting date are read from the
 * DatabaseConstantVariable singleton at call time, so the text reflects whatever it holds at that
 * moment.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;

public enum AdvertsType {
    WHY_JOIN_TODAY(0),
    TMO_NOT_LIVE_YET(1),
    WELCOME_TO_TMO(2);

    private final int iAdvertsType;
    AdvertsType(int iAdvertsType) {
        this.iAdvertsType = iAdvertsType;
    }

    public final int getAdvertsTypeInt(){
        return iAdvertsType;
    }


    /**
     * Returns four lines for WHY_JOIN_TODAY, five for TMO_NOT_LIVE_YET and four otherwise; one
     * line in each set has the getFriendsReferralsTmo value formatted into it.
     */
    public String[] getMessagesForAdvert(AdvertsType advertsType, Context context) {
        String[] arrayAdverstsMessagesText = null;
        if (advertsType == WHY_JOIN_TODAY) {
            arrayAdverstsMessagesText = new String[4];
            arrayAdverstsMessagesText[0] = context.getResources().getString(R.string.tmo_advert_message_why_join_1);
            arrayAdverstsMessagesText[1] = context.getResources().getString(R.string.tmo_advert_message_why_join_2);
            // The value is cast to int before String.format, so the placeholder in the string
            // resource receives an int.
            arrayAdverstsMessagesText[2] = String.format(context.getResources().getString(R.string.tmo_advert_message_why_join_3), (int) DatabaseConstantVariable.getInstance().getFriendsReferralsTmo());
            arrayAdverstsMessagesText[3] = context.getResources().getString(R.string.tmo_advert_message_why_join_4);

        } else if (advertsType == TMO_NOT_LIVE_YET) {
            arrayAdverstsMessagesText = new String[5];
            arrayAdverstsMessagesText[0] = context.getResources().getString(R.string.tmo_advert_message_not_live_1);
            arrayAdverstsMessagesText[1] = context.getResources().getString(R.string.tmo_advert_message_not_live_2);
            arrayAdverstsMessagesText[2] = String.format(context.getResources().getString(R.string.tmo_advert_message_not_live_3), (int) DatabaseConstantVariable.getInstance().getFriendsReferralsTmo());
            arrayAdverstsMessagesText[3] = context.getResources().getString(R.string.tmo_advert_message_not_live_4);
            arrayAdverstsMessagesText[4] = context.getResources().getString(R.string.tmo_advert_message_not_live_5);

        } else {
            arrayAdverstsMessagesText = new String[4];
            arrayAdverstsMessagesText[0] = context.getResources().getString(R.string.tmo_advert_message_welcome_1);
            arrayAdverstsMessagesText[1] = String.format(context.getResources().getString(R.string.tmo_advert_message_welcome_2), (int) DatabaseConstantVariable.getInstance().getFriendsReferralsTmo());
            arrayAdverstsMessagesText[2] = context.getResources().getString(R.string.tmo_advert_message_welcome_3);
            arrayAdverstsMessagesText[3] = context.getResources().getString(R.string.tmo_advert_message_welcome_4);
        }

        return arrayAdverstsMessagesText;
    }

    /**
     * Picks one of three title strings by the same branching, so every value other than the first
     * two gets the third title.
     */
    public String getTitleOfAdvert(AdvertsType advertsType, Context context) {
        String titleAdvertsText = null;
        if (advertsType == WHY_JOIN_TODAY) {
            titleAdvertsText = context.getResources().getString(R.string.tmo_advert_title_01);
        } else if (advertsType == TMO_NOT_LIVE_YET) {
            titleAdvertsText = context.getResources().getString(R.string.tmo_advert_title_02);
        } else {
            titleAdvertsText = context.getResources().getString(R.string.tmo_advert_title_03);
        }
        return titleAdvertsText;
    }

    public String getSubtitleOfAdvert(AdvertsType advertsType, Context context) {
        String subtitleAdvertsText = null;
        // The first two types share the same subtitle string.
        if (advertsType == WHY_JOIN_TODAY) {
            subtitleAdvertsText = context.getResources().getString(R.string.enumerations_create_a_profile);
        } else if (advertsType == TMO_NOT_LIVE_YET) {
            subtitleAdvertsText = context.getResources().getString(R.string.enumerations_create_a_profile);
        } else {

            // Parses the stored date as yyyy-MM-dd and reformats it as two-digit day, short month
            // name and four-digit year; Locale.US keeps the month names English on any device.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat simpleDateOutputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            // Fallback used when the stored date is null or does not parse, because any exception
            // during parsing leaves this value unchanged.
            String date = "01 MAR 2015";
            try {
                date = simpleDateOutputFormat.format(simpleDateFormat.parse(DatabaseConstantVariable.getInstance().getTmoStartingDate()));
            } catch (Exception ex) {
            }
            // The formatted date fills the placeholder of the subtitle template.
            subtitleAdvertsText = String.format(context.getResources().getString(R.string.advert_subtitle_welcometmo), date);
        }
        return subtitleAdvertsText;
    }
}
