/*
 * Sizes and styles a toolbar header from the toolbar height dimension. It derives icon, avatar and
 * text sizes from that height, writes them into the passed views' layout params, margins and
 * fonts, then hands the name and avatar views to the shared UserProfileManager and loads the logo
 * bitmap. The boolean picks one of two header modes: a back image with the social label hidden, or
 * an icon-font social label with the back image hidden. decorateWithIcon separately prefixes a
 * TextView's text with an icon-font glyph. Both methods are static, keep no state, and expect
 * every passed view to already have layout params.
 */
package pro.mitaza.takemeout.ui.user.topMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.helper.CustomTypefaceSpan;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

public class TopMenu {
    public static void layoutTopMenu(ImageView backHomeIv, ImageView viewLogoIv, ImageView userAvatarIv, ViewGroup userAvatarLl,
                                     TextView socialNameTv, TextView headerMessage, TextView userNameTv,
                                     Toolbar toolbar, boolean nogroupImageResourceBack, Activity act) {
        // Every size below comes from these two dimensions; for example, with a 260 px toolbar and
        // 12 px padding, the back icon is 236 px square when nogroupImageResourceBack is true and
        // 248 px otherwise, and the avatar is 236 px.
        int toolbar_height = (int) act.getResources().getDimension(R.dimen.x260);
        int padding_default = (int) act.getResources().getDimension(R.dimen.x12);
        int ivLogo_height = toolbar_height - (nogroupImageResourceBack ? padding_default * 2 : padding_default * 1);
        int userAvatarIv_height = toolbar_height - padding_default * 2;
        int screen_width = UtilityClass.getScreenWidth(act.getApplicationContext());
        double userAvatarIv_width_temp = userAvatarIv_height / 2.0;

        Typeface font_medium = Typeface.createFromAsset(act.getAssets(), act.getResources().getString(R.string.font_n_m));
        Typeface font_bold = Typeface.createFromAsset(act.getAssets(), act.getResources().getString(R.string.font_n_l));
        String str_index = "8";

        int str_size_temp1 = (int) userAvatarIv_width_temp;
        int str_size_temp2 = 200;
        // The header size is fitted so the one-character sample "8" matches half the avatar height
        // (118 px in the example), with 200 as the helper's other size argument.
        int headerMessage_size = UtilityClass.fitTextSizeToHeight(str_index, str_size_temp1, str_size_temp2, font_bold);
        int desiredWidth = screen_width / 3;

        // With 260 and 236 this is 12 - 118 = -106, and it becomes the top margin of userNameTv
        // further down, so that view is shifted upward.
        int text_width = (int) ((toolbar_height - userAvatarIv_height) / 2.0 - userAvatarIv_width_temp);
        String headerMessage_str = headerMessage.getText().toString();
        int headerMessage_real_str_width = UtilityClass.fitTextSizeWithPaint(headerMessage_str, desiredWidth, headerMessage_size, font_bold);

        str_index = "8";
        str_size_temp1 = (int) (userAvatarIv_height / 2.5);
        str_size_temp2 = 140;
        int text_size_user_name = UtilityClass.fitTextSizeToHeight(str_index, str_size_temp1, str_size_temp2, font_medium);

        str_index = "BACK TO PROFILE SEARCH";
        // The widest back label is measured at the header size, replacing the earlier measurement
        // of the current header text, and this width drives the resize test below.
        headerMessage_real_str_width = (int) UtilityClass.measureWidestLineWidth(str_index, headerMessage_size, font_bold);

        int screen_width_count = UtilityClass.getScreenWidth((Context) act);
        int screen_width_count_new = headerMessage_real_str_width * 1;
        // Share of the screen width the back label takes; a 432 px label on a 1080 px screen gives
        // 0.4, so the header size is refitted from a quarter of the toolbar height.
        double koeff = screen_width_count_new / (screen_width_count * 1.0);

        // A narrow back label lets the header text be sized from a quarter of the toolbar height
        if (koeff < 0.45) {
            str_index = "8";
            str_size_temp1 = (int) (toolbar_height * 0.25);
            str_size_temp2 = 150;
            headerMessage_size = UtilityClass.fitTextSizeToHeight(str_index, str_size_temp1, str_size_temp2, font_bold);
        }

        // The toolbar background is chosen from the current user type held by the profile manager.
        toolbar.setBackgroundResource(UtilityClass.getUserTypeCardDrawable(UserProfileManager.getInstance().getUserType()));
        backHomeIv.getLayoutParams().height = ivLogo_height;
        backHomeIv.getLayoutParams().width = ivLogo_height;
        viewLogoIv.getLayoutParams().height = userAvatarIv_height;
        userAvatarIv.getLayoutParams().width = userAvatarIv_height;
        // The avatar container is one and a half avatar heights wide, e.g. 118 + 236 = 354 px.
        userAvatarLl.getLayoutParams().width = userAvatarIv_height / 2 + userAvatarIv_height;
        userNameTv.getLayoutParams().width = userAvatarIv_height;
        userNameTv.getLayoutParams().height = userAvatarIv_height;

        UtilityClass.setMargins(backHomeIv, padding_default, 0, 0, 0);
        UtilityClass.setMargins(userAvatarLl, 0, 0, padding_default, 0);
        UtilityClass.setMargins(userNameTv, 0, text_width, 0, 0);
        UtilityClass.applyFontToTextView(headerMessage, font_bold, headerMessage_size);
        UtilityClass.applyFontToTextView(userNameTv, font_medium, text_size_user_name);

        // The name and avatar views are handed to the manager before the credit and badge updates
        // are requested.
        UserProfileManager.getInstance().setViews(null, userNameTv, userAvatarIv);
        UserProfileManager.getInstance().updateCreditLabel();
        UserProfileManager.getInstance().updateBadge();
        userNameTv.setBackgroundResource(UtilityClass.getUserTypeBadgeDrawable(UserProfileManager.getInstance().getUserType()));
        Bitmap b;
        // The logo is decoded at the avatar height plus one padding, 248 px in the example, so a
        // large source image is not loaded at full size.
        b = UtilityClass.decodeSampledResource(act.getResources(), R.drawable.logo,
                userAvatarIv_height + padding_default, userAvatarIv_height + padding_default);
        viewLogoIv.setImageBitmap(b);
        if (nogroupImageResourceBack) {
            b = UtilityClass.decodeSampledResource(act.getResources(), R.drawable.corner_back,
                    userAvatarIv_height, userAvatarIv_height);
            backHomeIv.setImageBitmap(b);
            if (socialNameTv != null)
                socialNameTv.setVisibility(View.GONE);
        } else {
            // In this mode socialNameTv is dereferenced without the null check used in the other
            // branch, so callers must pass a real view.
            socialNameTv.setVisibility(View.VISIBLE);
            UtilityClass.setMargins(socialNameTv, padding_default, 0, 0, 0);
            Typeface font_awesome = Typeface.createFromAsset(act.getAssets(), act.getResources().getString(R.string.font_awesome));
            str_index = socialNameTv.getText().toString();
            str_size_temp1 = userAvatarIv_height;
            str_size_temp2 = 200;
            // The icon-font size is fitted to the social label's own text and the avatar height;
            // reusing text_size_user_name does not change userNameTv, whose font was already
            // applied above.
            text_size_user_name = UtilityClass.fitTextSizeWithPaint(str_index, str_size_temp1, str_size_temp2, font_awesome);
            backHomeIv.setVisibility(View.GONE);
            UtilityClass.applyFontToTextView(socialNameTv, font_awesome, text_size_user_name);
        }
    }

    public static void decorateWithIcon(Activity activity, TextView backGroupTv) {
        Typeface font_bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_n_l));
        Typeface font_awesome = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_awesome));
        // A one-character string is built from a hex code point; only the icon typeface span set
        // below renders it.
        String group_avatar_ico = "" + (char) Integer.parseInt("f0c0", 16);
        String ss1 = group_avatar_ico + " ";
        ss1 = ss1 + backGroupTv.getText().toString();

        SpannableStringBuilder ss = new SpannableStringBuilder(ss1);
        // The icon-font span covers only the icon char, and the bold span covers the space and
        // the label after it.
        ss.setSpan(new CustomTypefaceSpan("", font_awesome), 0, group_avatar_ico.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // EXCLUSIVE_INCLUSIVE lets text added at the end of the label keep the bold typeface.
        ss.setSpan(new CustomTypefaceSpan("", font_bold), group_avatar_ico.length(), ss1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        backGroupTv.setText(ss);
    }
}
