/*
 * Static helpers used across the app's screens: hit testing and root-relative positions of views,
 * text sizes fitted to a width or height, margin and size setters, date parsing and formatting,
 * tier-based color and drawable lookups, bitmap decoding and tinting, popups, notifications,
 * analytics, and distance, rating and price mappings. The class keeps no state of its own. Shared
 * state lives in singletons it calls: InternalStorageOperations caches bitmaps under string keys
 * built here, DatabaseConstantVariable supplies thresholds, limits and budget amounts, and
 * UserProfileManager supplies notification switches and tier flags. Tinted images follow one path:
 * decodeSampledResource or BitmapFactory decodes a drawable, applyGradientToBitmap recolors it,
 * and overlayBitmaps can place it on a filled canvas before the result is cached. Popups go from
 * showMessageAndGetDuration to showTimedPopup to showPopupDialog, which posts the dialog to the
 * main looper and dismisses it after a delay.
 */
package pro.mitaza.takemeout.common.utils.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.splunk.mint.Mint;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPBusiness;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPCategory;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.enumerations.DetailedProfileWorkflow;
import pro.mitaza.takemeout.common.utils.enumerations.Sex;
import pro.mitaza.takemeout.common.utils.enumerations.UIType;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.ui.popups.SubscriptionCloseDialog;
import pro.mitaza.takemeout.ui.user.login.FacebookLoginHelperActivity;

public class UtilityClass {
    /**
     * Adds getTop() up the parent chain until the parent is the root view, so each ancestor's own
     * offset is included and the result is the view's top in root coordinates. Example: a view at
     * top 10 inside a container at top 50 directly under the root gives 60. The view must be
     * attached under its root, otherwise the walk reaches a null parent.
     */
    private static int getTopInRoot(View v) {
        if (v.getParent() == v.getRootView())
            return v.getTop();
        else
            return v.getTop() + getTopInRoot((View) v.getParent());
    }

    /**
     * The view's bottom within its parent, plus the parent's top in root coordinates from
     * getTopInRoot, gives the bottom in root coordinates. Example: bottom 40 inside a parent whose
     * root-space top is 50 gives 90.
     */
    private static int getBottomInRoot(View v) {
        if (v.getParent() == v.getRootView())
            return v.getBottom();
        else
            return v.getBottom() + getTopInRoot((View) v.getParent());
    }

    /**
     * Fades from half opacity to full over 300 ms; the caller attaches and starts it on a view.
     */
    public static AlphaAnimation createFadeInAnimation() {
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.5f, 1.0f);
        fadeInAnimation.setDuration(300);
        return fadeInAnimation;
    }

    /**
     * Clicks the view and returns true when the point lies strictly inside the view's box grown by
     * margin on all four sides. The vertical limits are in root coordinates, while left and right
     * come from getLeft and getRight, which are relative to the immediate parent, so the x value
     * is compared in that parent's frame. Example: left 100, right 200, margin 10 accepts x from
     * just above 90 to just below 210.
     */
    public static boolean hitTestAndClick(View item, int margin, float xPosition, float yPosition) {
        int topRoot = getTopInRoot(item);
        int bottomRoot = getBottomInRoot(item);

        int left = item.getLeft();
        int right = item.getRight();

        if (xPosition > left - margin && xPosition < right + margin && yPosition > topRoot - margin && yPosition < bottomRoot + margin) {
            item.performClick();
            return true;
        }

        return false;
    }

    /**
     * Same test as hitTestAndClick, except that margin widens only the horizontal range; y must
     * lie strictly between the root-space top and bottom.
     */
    public static boolean hitTestAndClickStrict(View item, int margin, float xPosition, float yPosition) {
        int topRoot = getTopInRoot(item);
        int bottomRoot = getBottomInRoot(item);

        int left = item.getLeft();
        int right = item.getRight();

        if (xPosition > left - margin && xPosition < right + margin && yPosition > topRoot && yPosition < bottomRoot) {
            item.performClick();
            return true;
        }

        return false;
    }

    /**
     * Width in pixels from the resources' current display metrics.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Display height in pixels less the status bar height; action bar and navigation bar are not
     * subtracted. Example: 1920 minus a 63 px status bar gives 1857.
     */
    public static int getContentHeight(Context context) {
        return (context.getResources().getDisplayMetrics().heightPixels - getStatusBarHeight(context));
    }

    /**
     * Looks up the platform dimen named status_bar_height; getIdentifier returns 0 when no such
     * resource exists, and the height then stays 0.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Reads actionBarSize from the current theme, falling back to 0 when the theme does not set
     * it.
     */
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedArray tv = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        actionBarHeight = (int) tv.getDimension(0, 0.0f);
        // recycle returns the TypedArray to the framework, so it must come after the dimension has
        // been read.
        tv.recycle();
        return actionBarHeight;
    }

    /**
     * Returns the largest pixel size, stepping down by 2 from textSize, at which the widest line
     * fits width. A throwaway TextView measured with measure(0,0), an unspecified measure spec,
     * gives each line's natural width including the view's padding.
     */
    public static int fitTextSizeForView(String text, long width, int textSize, Typeface font, Context context) {
        int outputTextSize = textSize;

        // Lines are split on newline characters; the widest one is chosen once at the starting
        // size, and a strict comparison keeps the earlier line on ties.
        String lines[] = text.split("\n");

        double actualLineWidth = 0;
        int longestLineIndex = 0;

        TextView helperTextView = new TextView(context);
        helperTextView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        helperTextView.setTypeface(font);
        helperTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, outputTextSize);

        for (int i = 0; i < lines.length; i++) {
            helperTextView.setText(lines[i]);

            helperTextView.measure(0, 0);

            if (actualLineWidth < helperTextView.getMeasuredWidth()) {
                longestLineIndex = i;
                actualLineWidth = helperTextView.getMeasuredWidth();
            }
        }

        helperTextView.setText(lines[longestLineIndex]);

        helperTextView.measure(0, 0);

        // Example: the widest line measures 300 px at size 40 and width is 250, so the loop tries
        // 38, 36 and so on until the line measures 250 or less. A line that already fits returns
        // textSize unchanged. The loop also stops once the size is 0 or below, so an odd start
        // such as 1 can return -1.
        while (helperTextView.getMeasuredWidth() > width && outputTextSize > 0) {
            outputTextSize = outputTextSize - 2;

            helperTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, outputTextSize);

            helperTextView.measure(0, 0);
        }

        return outputTextSize;
    }

    /**
     * Same fitting as fitTextSizeForView but with Paint.measureText and a step of 3, so no view is
     * built; Paint text size is in pixels. Once the size reaches 0 or below the loop stops, so
     * from a start of 200 the lowest value it can return is -1, after 67 steps.
     */
    public static int fitTextSizeWithPaint(String text, long width, int textSize, Typeface font) {
        int outputTextSize = textSize;

        String lines[] = text.split("\n");

        double actualLineWidth = 0;
        int longestLineIndex = 0;

        Paint paint = new Paint();

        paint.setTypeface(font);
        paint.setTextSize(outputTextSize);

        for (int i = 0; i < lines.length; i++) {
            if (actualLineWidth < paint.measureText(lines[i])) {
                longestLineIndex = i;
                actualLineWidth = paint.measureText(lines[i]);
            }
        }

        while (paint.measureText(lines[longestLineIndex]) > width && outputTextSize > 0) {
            outputTextSize = outputTextSize - 3;

            paint.setTextSize(outputTextSize);
        }

        return outputTextSize;
    }

    /**
     * Fits a block height instead of a width: the glyph bounds height of the first line,
     * multiplied by the line count, must not exceed height. Only the first line is measured, and
     * its tight glyph box is used for every line. Example: 3 lines whose first line bounds are 30
     * px tall at size 36 give 90, above a height of 80, so the size drops to 33 and is measured
     * again.
     */
    public static int fitTextSizeToHeight(String text, long height, int textSize, Typeface font) {
        int outputTextSize = textSize;

        String lines[] = text.split("\n");

        // The line count is kept at least 1 so the product never becomes zero.
        long lineCount = lines.length > 0 ? lines.length : 1;

        Paint paint = new Paint();

        Rect textBounds = new Rect();

        paint.setTypeface(font);
        paint.setTextSize(outputTextSize);
        paint.getTextBounds(lines[0], 0, lines[0].length(), textBounds);

        while (textBounds.height() * lineCount > height && outputTextSize > 0) {
            outputTextSize = outputTextSize - 3;

            paint.setTextSize(outputTextSize);
            paint.getTextBounds(lines[0], 0, lines[0].length(), textBounds);
        }

        return outputTextSize;
    }

    /**
     * Upper-cases only the first character and lower-cases all the rest, so "hELLO wORLD" becomes
     * "Hello world"; an empty string returns "". The no-argument case methods follow the default
     * locale's rules.
     */
    public static String capitalize(String capString) {
        StringBuffer capBuffer = new StringBuffer();
        if (capString.length() > 1) {
            capBuffer.append(capString.substring(0, 1).toUpperCase() + capString.substring(1).toLowerCase());
        }
        else if (capString.length() == 1) {
            capBuffer.append(capString.substring(0, 1).toUpperCase());
        }
        return capBuffer.toString();
    }

    /**
     * Each entry may itself hold several newline-separated lines; every piece is measured at
     * sizeUsedForTestText and the widest piece is returned, the first one winning ties. Returns ""
     * when there are no entries or no piece has positive width.
     */
    public static String findWidestLine(String[] lines, int sizeUsedForTestText, Typeface font) {
        float actualLineWidth = 0;
        String widestLine = "";

        Paint paintText = new Paint();
        paintText.setTypeface(font);
        paintText.setTextSize(sizeUsedForTestText);

        for (String line : lines) {
            String tmpLines[] = line.split("\n");
            for (String tmpLine : tmpLines) {
                if (actualLineWidth < paintText.measureText(tmpLine)) {
                    actualLineWidth = paintText.measureText(tmpLine);
                    widestLine = tmpLine;
                }
            }
        }
        return widestLine;
    }

    /**
     * Only ever shrinks, keeping the aspect ratio by using the smaller of the two scale factors.
     * Example: 2000x1000 into 500x500 gives factors 0.25 and 0.5, so the result is 500x250. When
     * the target exceeds the bitmap in either dimension, as with 2000x400 into 500x500 where the
     * height factor is 1.25, the original bitmap is returned unscaled. A null bitmap gives null
     * and a zero-sized one is returned as it is.
     */
    public static Bitmap scaleBitmapToFit(Bitmap bm, int newWidth, int newHeight) {

        if (bm != null) {
            int width = bm.getWidth();
            int height = bm.getHeight();

            if (bm != null) {
                if (width != 0 && height != 0) {
                    float scaleWidth = (((float) newWidth) / width);
                    float scaleHeight = (((float) newHeight) / height);

                    if (scaleWidth > 1 || scaleHeight > 1) {
                        return bm;
                    }

                    Matrix matrix = new Matrix();

                    float scale = Math.min(scaleWidth, scaleHeight);

                    matrix.postScale(scale, scale);

                    // Filtering is off, so pixels are sampled without smoothing.
                    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

                    return resizedBitmap;
                }
                else {
                    return bm;
                }

            }
            else {
                return bm;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Height of a text block: the glyph bounds height of the fixed sample "ABCDEFGHIJKL"
     * multiplied by the number of lines, so the actual characters do not change the result.
     * Example: 4 lines with a 28 px sample height give 112.
     */
    public static long measureTextBlockHeight(String text, long textSize, Typeface font) {
        long outputHeight = 0;

        String lines[] = text.split("\n");

        Paint paintText = new Paint();
        Rect textBounds = new Rect();

        paintText.setTypeface(font);
        paintText.setTextSize(textSize);
        paintText.getTextBounds("ABCDEFGHIJKL", 0, "ABCDEFGHIJKL".length(), textBounds);

        outputHeight = textBounds.height() * lines.length;

        return outputHeight;
    }

    /**
     * Pixel width of the widest newline-separated line at textSize; ties keep the earlier line,
     * and empty text measures 0.
     */
    public static double measureWidestLineWidth(String text, long textSize, Typeface font) {
        double outputWidth = 0;

        String lines[] = text.split("\n");

        double actualLineWidth = 0;
        int longestLineIndex = 0;

        Paint paint = new Paint();

        paint.setTypeface(font);
        paint.setTextSize(textSize);

        for (int i = 0; i < lines.length; i++) {
            if (actualLineWidth < paint.measureText(lines[i])) {
                actualLineWidth = paint.measureText(lines[i]);
                longestLineIndex = i;
            }
        }

        outputWidth = paint.measureText(lines[longestLineIndex]);

        return outputWidth;
    }

    /**
     * Text sizes are applied with COMPLEX_UNIT_PX, so textSize is in pixels, not scaled sp units.
     */
    public static void applyFontToTextViews(TextView[] textviews, Typeface font, long textSize) {
        for (TextView view : textviews) {
            view.setTypeface(font);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public static void applyFontToButtons(Button[] textviews, Typeface font, long textSize) {
        for (Button view : textviews) {
            view.setTypeface(font);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public static void applyFontToTextView(TextView view, Typeface font, long textSize) {
        view.setTypeface(font);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public static void applyFontToButton(Button view, Typeface font, long textSize) {
        view.setTypeface(font);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Does nothing unless the view's layout params are RelativeLayout.LayoutParams. The typed
     * setters that follow cast instead, and a ClassCastException results when the parent uses
     * another params class.
     */
    public static void setRelativeMargins(View view, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParameters = (RelativeLayout.LayoutParams) view
                    .getLayoutParams();
            layoutParameters.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            // Setting the params back on the view requests a new layout, so the changed margins
            // take effect.
            view.setLayoutParams(layoutParameters);
        }
    }

    public static void setLinearMargins(View view, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        LinearLayout.LayoutParams layoutParameters = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParameters.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        view.setLayoutParams(layoutParameters);
    }

    public static void setRecyclerMargins(View view, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        RecyclerView.LayoutParams layoutParameters = (RecyclerView.LayoutParams) view
                .getLayoutParams();
        layoutParameters.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        view.setLayoutParams(layoutParameters);
    }

    public static void setFrameMargins(View view, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        FrameLayout.LayoutParams layoutParameters = (FrameLayout.LayoutParams) view
                .getLayoutParams();
        layoutParameters.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        view.setLayoutParams(layoutParameters);
    }

    /**
     * Writes marginEnd as the right margin and resets left, top and bottom margins to 0.
     */
    public static void setRelativeEndMargin(View view, int marginEnd) {
        RelativeLayout.LayoutParams layoutParameters = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParameters.setMargins(0, 0, marginEnd, 0);
        view.setLayoutParams(layoutParameters);
    }

    /**
     * Works under any parent whose layout params carry margins (LinearLayout, FrameLayout,
     * RelativeLayout, RecyclerView), unlike the typed setters above.
     */
    public static void setMargins(View view, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        ViewGroup.MarginLayoutParams layoutParameters = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParameters.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        view.setLayoutParams(layoutParameters);
    }

    public static void setPadding(View view, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * strings holds string resource ids and font is the id of a string holding an asset path for
     * the typeface. The widest line across all strings at textSize is found first, then
     * fitTextSizeWithPaint shrinks the size by steps of 3 until that line fits width.
     */
    public static int fitTextSizeForStrings(Context context, int[] strings, int textSize, int font, int width) {
        String[] tmpStrings = new String[strings.length];

        for (int i = 0; i < strings.length; i++) {
            tmpStrings[i] = context.getResources().getString(strings[i]);
        }

        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                context.getResources().getString(font));

        String stringToMeasure = findWidestLine(tmpStrings, textSize, typeface);

        return fitTextSizeWithPaint(stringToMeasure, width, textSize, typeface);

    }

    /**
     * Creates and adds a child to a RelativeLayout. position and refToSecond are RelativeLayout
     * rule verbs. For BUTTON, TEXTVIEW and LAYOUT the view argument is replaced by a new view; for
     * any other type the passed view is added as it is and must not already have a parent. Returns
     * the view that was added.
     */
    public static View addLayoutElement(
            Context context,
            RelativeLayout parent,
            View view,
            int size,
            int position,
            int refTo,
            int refToSecond,
            UIType type,
            int id
    ) {
        // Layout params by type: BUTTON gets a size by size square, LAYOUT wraps its content, and
        // every other type matches the parent's width and wraps its height.
        RelativeLayout.LayoutParams layoutParameters = null;

        if (type == UIType.BUTTON) {
            layoutParameters = new RelativeLayout.LayoutParams(size, size);
        }
        else if (type == UIType.LAYOUT) {
            layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        else {
            layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        }

        // With refTo 0 the first rule gets RelativeLayout.TRUE, the form used by parent-alignment
        // verbs; otherwise it anchors to the sibling whose id is refTo. The second rule, when
        // given, is always set to TRUE.
        if (refTo == 0) {
            layoutParameters.addRule(position, RelativeLayout.TRUE);
        }
        else {
            layoutParameters.addRule(position, refTo);
        }

        if (refToSecond != 0) {
            layoutParameters.addRule(refToSecond, RelativeLayout.TRUE);
        }

        // A BUTTON is built as an ImageView, and a TEXTVIEW is centered horizontally.
        if (type == UIType.BUTTON) {
            view = new ImageView(context);
        }
        else if (type == UIType.TEXTVIEW) {
            view = new TextView(context);
            ((TextView) view).setGravity(Gravity.CENTER_HORIZONTAL);
        }
        else if (type == UIType.LAYOUT) {
            view = new RelativeLayout(context);
        }

        parent.addView(view, layoutParameters);

        // These writes go to the params just attached by addView and are picked up by the layout
        // it requested; a TEXTVIEW's width changes from match-parent to size.
        if (type == UIType.BUTTON) {
            view.getLayoutParams().height = size;
            view.getLayoutParams().width = size;
        }
        else if (type == UIType.TEXTVIEW) {
            view.getLayoutParams().width = size;
        }

        // An id of 0 leaves the view's current id in place.
        if (id != 0) {
            view.setId(id);
        }

        return view;
    }

    /**
     * Switching on a null enum throws NullPointerException, so the switch-based tier lookups need
     * a non-null tier; tiers other than the three named fall back to BRONZE. The three tier colors
     * are the same value, so this returns one color for every tier.
     */
    public static int getUserTypeDefaultColor(UserType userType) {
        switch (userType) {
            case SILVER:
                return getSilverColor();

            case GOLD:
                return getGoldColor();

            case BRONZE:
                return getBronzeColor();

            default:
                return getBronzeColor();
        }
    }

    /**
     * Resolves a per-tier color resource through ContextCompat. The tint helpers use it as the
     * gradient start color, with getUserTypeSecondaryColor as the end color.
     */
    public static int getUserTypeTextColor(UserType userType, Context context) {
        switch (userType) {
            case SILVER:
                return ContextCompat.getColor(context, 2131034271);

            case GOLD:
                return ContextCompat.getColor(context, 2131034263);

            case BRONZE:
                return ContextCompat.getColor(context, 2131034255);

            default:
                return ContextCompat.getColor(context, 2131034255);
        }
    }

    /**
     * Gradient end color paired with getUserTypeTextColor in applyGradientToBitmap,
     * tintForUserType and the placeholder and account backgrounds.
     */
    public static int getUserTypeSecondaryColor(UserType userType, Context context) {
        switch (userType) {
            case SILVER:
                return ContextCompat.getColor(context, 2131034270);

            case GOLD:
                return ContextCompat.getColor(context, 2131034262);

            case BRONZE:
                return ContextCompat.getColor(context, 2131034254);

            default:
                return ContextCompat.getColor(context, 2131034254);
        }
    }

    /**
     * Same tier mapping for a further color resource; unknown tiers take BRONZE's.
     */
    public static int getUserTypeTertiaryColor(UserType userType, Context context) {
        switch (userType) {
            case SILVER:
                return ContextCompat.getColor(context, 2131034275);

            case GOLD:
                return ContextCompat.getColor(context, 2131034267);

            case BRONZE:
                return ContextCompat.getColor(context, 2131034259);

            default:
                return ContextCompat.getColor(context, 2131034259);
        }
    }

    public static int getUserTypeAccentColor(UserType userType, Context context) {
        switch (userType) {
            case SILVER:
                return ContextCompat.getColor(context, 2131034274);

            case GOLD:
                return ContextCompat.getColor(context, 2131034266);

            case BRONZE:
                return ContextCompat.getColor(context, 2131034258);

            default:
                return ContextCompat.getColor(context, 2131034258);
        }
    }

    public static int getUserTypeHighlightColor(UserType userType, Context context) {
        switch (userType) {
            case SILVER:
                return ContextCompat.getColor(context, 2131034276);

            case GOLD:
                return ContextCompat.getColor(context, 2131034268);

            case BRONZE:
                return ContextCompat.getColor(context, 2131034260);

            default:
                return ContextCompat.getColor(context, 2131034260);
        }
    }

    /**
     * Returns the same three drawable ids as getUserTypeSmallDrawable and getUserTypeAvatarRes,
     * but through a switch, so a null tier throws instead of falling back.
     */
    public static int getUserTypeBadgeDrawable(UserType userType) {
        switch (userType) {
            case SILVER:
                return 2131165660;

            case GOLD:
                return 2131165659;

            case BRONZE:
                return 2131165658;

            default:
                return 2131165658;
        }
    }

    public static int getUserTypeIconDrawable(UserType userType) {
        switch (userType) {
            case SILVER:
                return 2131165628;

            case GOLD:
                return 2131165626;

            case BRONZE:
                return 2131165630;

            default:
                return 2131165630;
        }
    }

    public static int getUserTypeBackgroundDrawable(UserType userType) {
        switch (userType) {
            case SILVER:
                return 2131165641;

            case GOLD:
                return 2131165639;

            case BRONZE:
                return 2131165637;

            default:
                return 2131165637;
        }
    }

    /**
     * The returned drawable is set as a background by applyTypeResourceToImage, which then casts
     * it to GradientDrawable, so these resources must inflate to that class.
     */
    public static int getUserTypeFrameDrawable(UserType userType) {
        switch (userType) {
            case SILVER:
                return 2131165469;

            case GOLD:
                return 2131165468;

            case BRONZE:
                return 2131165467;

            default:
                return 2131165467;
        }
    }

    public static int getUserTypeCardDrawable(UserType userType) {
        switch (userType) {
            case SILVER:
                return 2131165395;

            case GOLD:
                return 2131165393;

            case BRONZE:
                return 2131165391;

            default:
                return 2131165391;
        }
    }

    /**
     * Despite the name, fills with one solid color and adds a stroke frame pixels wide; the new
     * drawable replaces any existing background.
     */
    public static void setGradientBackground(View view, int color, int frame, int frameColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setStroke(frame, frameColor);

        view.setBackground(gradientDrawable);
    }

    public static int getUserTypeMarkerDrawable(UserType userType) {
        switch (userType) {
            case SILVER:
                return 2131165606;

            case GOLD:
                return 2131165605;

            case BRONZE:
                return 2131165604;

            default:
                return getBronzeColor();
        }
    }

    /**
     * Uses an if chain, so a null or unknown tier returns an empty string instead of throwing.
     */
    public static String getUserTypeLabel(UserType userType, Context context) {
        String userTypeText = "";

        if (UserType.SILVER == userType) {
            userTypeText = context.getResources().getString(2131558614);
        }
        else if (UserType.GOLD == userType) {
            userTypeText = context.getResources().getString(2131558606);
        }
        else if (UserType.BRONZE == userType) {
            userTypeText = context.getResources().getString(2131558593);
        }

        return userTypeText;
    }

    /**
     * Parses yyyy-MM-dd in the device's time zone. On a parse failure it returns the current time,
     * so a caller cannot tell a bad string from "now".
     */
    public static Date parseDate(String date) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date parsedDate = null;

        try {
            parsedDate = dateFormat.parse(date);
        }
        catch (ParseException ex) {
            parsedDate = new Date();
        }

        return parsedDate;
    }

    /**
     * Reads the yyyy-MM-dd kk:mm:ss text that toServerTime writes, as UTC. The kk field counts
     * hours 1 to 24, so an hour of 24 means midnight. A parse failure gives the current time.
     */
    public static Date parseUtcDateTime(String date) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date parsedDate = null;

        try {
            parsedDate = dateFormat.parse(date);
        }
        catch (ParseException ex) {
            parsedDate = new Date();
        }

        return parsedDate;
    }

    /**
     * Same pattern as parseUtcDateTime but read in the device's time zone, so the two give
     * different instants for the same text on a device not set to UTC.
     */
    public static Date parseDateTime(String date) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        Date parsedDate = null;

        try {
            parsedDate = dateFormat.parse(date);
        }
        catch (ParseException ex) {
            parsedDate = new Date();
        }

        return parsedDate;
    }

    /**
     * Month names are matched as abbreviations in the default locale.
     */
    public static Date parseLongDate(String date) {
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        Date parsedDate = null;

        try {
            parsedDate = dateFormat.parse(date);
        }
        catch (ParseException ex) {
            parsedDate = new Date();
        }

        return parsedDate;
    }

    /**
     * kk prints hours 1 to 24, so midnight comes out as 24:00 rather than 00:00.
     */
    public static String formatTime(Date date) {
        String formatedTime = null;

        SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
        formatedTime = sdf.format(date);

        return formatedTime;
    }

    /**
     * Weekday and month names come from the default locale; the hour uses the same 1-to-24 kk
     * field.
     */
    public static String formatDayTime(Date date) {
        String formatedTime = null;

        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM, kk:mm");
        formatedTime = sdf.format(date);

        return formatedTime;
    }

    /**
     * Formats in the device's time zone; for text sent to the server, toServerTime writes the same
     * pattern in UTC.
     */
    public static String formatDateTime(Date date) {
        String formatedDate = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        formatedDate = sdf.format(date);

        return formatedDate;
    }

    public static String toServerTime(Date date) {
        // The server keeps its times in UTC, in the pattern parseUtcDateTime reads back.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(date);
    }

    public static String formatDate(Date date) {
        String formatedDate = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        formatedDate = sdf.format(date);

        return formatedDate;
    }

    /**
     * format is a SimpleDateFormat pattern supplied by the caller; an invalid pattern makes the
     * constructor throw IllegalArgumentException. The current time is written in GMT.
     */
    public static String formatCurrentGmt(String format) {
        String formatedTime = null;

        SimpleDateFormat sdf = new SimpleDateFormat(format);

        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date timeToFormat = new Date();

        formatedTime = sdf.format(timeToFormat);

        return formatedTime;
    }

    /**
     * A Date holds only an instant, so the GMT calendar does not change the value; this returns
     * the same instant as new Date().
     */
    public static Date getCurrentGmtDate() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
    }

    /**
     * The view must already have layout params, for example from being inflated into or added to a
     * parent.
     */
    public static void setLayoutSize(View view, int width, int height) {
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
    }

    /**
     * Inserts the bitmap into the shared image store with the title "Title" and no description,
     * and returns a Uri parsed from the path string that insertImage gives back.
     */
    public static Uri saveBitmapToMediaStore(Context context, Bitmap bitmap) {
        Uri outputFile = null;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);

        outputFile = Uri.parse(path);

        return outputFile;
    }

    /**
     * Shows a non-cancelable, undimmed dialog holding one image and returns it; the caller must
     * dismiss it. A null context returns null without showing anything.
     */
    public static AlertDialog createImageDialog(Context context, int width) {
        AlertDialog dialog = null;

        if (context != null) {
            try {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = inflater.inflate(2131361931, null);

                final ImageView imageView = ((ImageView) view.findViewById(2131231893));

                // A width of 0 means 2.5 times narrower than the screen; a 1080 px screen gives an
                // image 432 px wide.
                if (width == 0) {
                    imageView.getLayoutParams().width = (int) (getScreenWidth(context) / 2.5);
                }
                else {
                    imageView.getLayoutParams().width = width;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context, 2131624103);
                // Back presses and outside touches cannot close it.
                builder.setCancelable(false);
                dialog = builder.create();
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                try {
                    // setContentView comes after show because AlertDialog installs its own layout
                    // when it is first shown, which would replace content set earlier. A failure
                    // here is printed and the dialog is still returned.
                    dialog.show();
                    dialog.setContentView(view);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            catch (Exception ex) {
                return null;
            }
        }
        return dialog;
    }

    /**
     * If chains such as this one accept null, so a null or unknown tier gets the third id.
     */
    public static int getUserTypeSmallDrawable(UserType userType) {
        if (userType == UserType.SILVER) {
            return 2131165660;
        }
        else if (userType == UserType.GOLD) {
            return 2131165659;
        }

        return 2131165658;
    }

    public static int getUserTypeSmallIcon(UserType userType) {
        if (userType == UserType.SILVER) {
            return 2131165385;
        }
        else if (userType == UserType.GOLD) {
            return 2131165384;
        }

        return 2131165383;
    }

    /**
     * A popup that closes itself after duration ms, with no home action on cancel and no fallback
     * activity.
     */
    public static void showTimedPopup(final Context context, String message, int duration) {
        showPopupDialog(context, message, duration, false, null);
    }

    /**
     * The view is inflated and styled on the calling thread; only creating and showing the dialog
     * is posted to the main looper. The dialog closes when tapped, when duration ms pass, or when
     * cancelled.
     */
    public static void showPopupDialog(final Context context, String message, final int duration, final boolean goHomeOnDismiss, Activity activity) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = inflater.inflate(2131361930, null);

        // The activity found by BackStack wins; the passed activity is used only when none is
        // found, and serves solely for the home intent.
        final Activity currentActivity = new BackStack(context).currentActivity();
        final Activity fallbackActivity = currentActivity != null ? currentActivity : activity;

        final TextView messageView = (TextView) view.findViewById(2131231895);

        // The font comes from an asset path held in a string resource, loaded again on each call.
        Typeface font = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(2131558404));

        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setTypeface(font);
        messageView.setText(message);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, 2131624103);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            public void run() {
                try {
                    final AlertDialog dialog = builder.create();
                    builder.setCancelable(true);
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.show();
                    dialog.setContentView(view);
                    // A tap anywhere on the content closes the popup.
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The timed close runs on the main looper and checks isShowing, so a popup
                    // closed in the meantime is not dismissed twice.
                    final Handler handler = new Handler( Looper.getMainLooper() );

                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                    view.invalidate();
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };

                    // Removing the pending runnable on any dismissal stops a popup closed early
                    // from being touched again when the timer fires.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            handler.removeCallbacks(runnable);
                        }
                    });

                    handler.postDelayed( runnable, duration );

                    // dismiss() does not fire the cancel listener, so the tap and the timer never
                    // send the user home; only a cancel, such as the back key, starts the home
                    // screen.
                    if (goHomeOnDismiss) {
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();

                                Intent startMain = new Intent();
                                startMain.setAction(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);

                                fallbackActivity.startActivity(startMain);
                            }
                        });
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        mainHandler.post(r);
    }

    /**
     * Shows a popup scaled to message length and returns its duration in ms: length divided by 9,
     * times 1000, but never under 2000. Example: 45 characters give 5000 ms, while 9 characters
     * give 1000 and are raised to 2000. A null or empty message shows nothing and returns 0.
     */
    public static int showMessageAndGetDuration(Context context, String message) {
        int duration = 0;

        if (message != null && message.length() > 0) {
            duration = (int) Math.max(((message.length() / 9.0) * 1000.0), 2000);
            showTimedPopup(context, message, duration);
        }

        return duration;
    }

    /**
     * A push that arrives while its chat is open is shown in the app, as the timed popup, rather
     * than in the notification bar. The popup layout has no image, so the sender's avatar is not
     * drawn.
     */
    public static void showInAppNotification(Context context, String message, int avatarResource) {
        showMessageAndGetDuration(context, message);
    }

    /**
     * Reads two extras under the keys defined on FacebookLoginHelperActivity, defaulting to 10000
     * and 10, and shows a SubscriptionCloseDialog built from them after a delay.
     */
    public static void showSubscriptionDialogDelayed(Intent subscribeIntent, Context context, FragmentManager activeFragmentManager) {
        final long removalTimestamp = subscribeIntent.getLongExtra(FacebookLoginHelperActivity.userNumberKey, 10000L);
        final int locationRadius = subscribeIntent.getIntExtra(FacebookLoginHelperActivity.dayBeforeCheckKey, 10);

        final FragmentManager fragmentManager = activeFragmentManager;

        Runnable r = new Runnable() {
            public void run() {
                final SubscriptionCloseDialog dialog = SubscriptionCloseDialog.create(removalTimestamp, locationRadius);
                dialog.show(fragmentManager, SubscriptionCloseDialog.class.getName());
            }
        };

        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, normally the main thread; the delay in ms comes from an integer resource.
        new android.os.Handler().postDelayed(r, context.getResources().getInteger(2131296256));
    }

    /**
     * Height divided by width of a drawable, decoded in full to read its size. Example: 300 px
     * tall and 200 wide gives 1.5. Returns 1.0 when decoding yields no bitmap.
     */
    public static double getDrawableAspectRatio(int drawableResource, Context context) {
        double aspectRatio = 1.0;

        int imageHeight = 0;
        int imageWidth = 0;

        BitmapFactory.Options imageSizeOptions = new BitmapFactory.Options();
        // The decode is scaled to the default density, which changes the pixel size but keeps the
        // ratio apart from rounding.
        imageSizeOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;

        Bitmap tmpBitmap = BitmapFactory.decodeResource(context.getResources(), drawableResource, imageSizeOptions);

        if (tmpBitmap == null) {
            return aspectRatio;
        }

        imageHeight = tmpBitmap.getHeight();
        imageWidth = tmpBitmap.getWidth();

        aspectRatio = (imageHeight * 1.0) / (imageWidth * 1.0);

        return aspectRatio;
    }

    /**
     * Unregistering first means that calling this again for the same receiver leaves a single
     * registration, and only for the newest action name; any IllegalArgumentException from that
     * step is printed and ignored.
     */
    public static void registerLocalReceiver(Activity activity, BroadcastReceiver receiver, String intentName) {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(intentName));
    }

    /**
     * Reaches only the receivers registered through registerLocalReceiver, in this process.
     */
    public static void sendBroadcast(Context context, String intentName) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intentName));
    }

    /**
     * duration takes Toast's length constants; the toast is centered on screen.
     */
    public static void showToast(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Picks a star icon by comparing the rating against three thresholds from configuration with
     * strict greater-than, top first. Example with thresholds 80, 50 and 20: 81 gives the top
     * icon, 80 gives the middle one, and 20 gives the base icon because it is still above 0. A
     * rating of 0 or below returns 0, meaning no resource.
     */
    public static int getStarIconForRating(int rating) {
        final int ratingFloat = rating;

        int imageResource = 0;

        if (ratingFloat > DatabaseConstantVariable.getInstance().getTopRatingThreshold()) {
            imageResource = 2131165451;
        }
        else if (ratingFloat > DatabaseConstantVariable.getInstance().getMiddleRatingThreshold()) {
            imageResource = 2131165448;
        }
        else if (ratingFloat > DatabaseConstantVariable.getInstance().getLowRatingThreshold()) {
            imageResource = 2131165450;
        }
        else if (rating > 0) {
            imageResource = 2131165447;
        }

        return imageResource;
    }

    /**
     * Same threshold ladder as getStarIconForRating, with one icon set for WORKFLOW_MATCH_LIST and
     * another for every other workflow, null included.
     */
    public static int getStarIconForWorkflow(int rating, DetailedProfileWorkflow workflow) {
        final float ratingFloat = rating;
        final DetailedProfileWorkflow workflowType = workflow;

        int imageResource = 0;

        if (workflowType == DetailedProfileWorkflow.WORKFLOW_MATCH_LIST) {
            if (ratingFloat > DatabaseConstantVariable.getInstance().getTopRatingThreshold()) {
                imageResource = 2131165664;
            }
            else if (ratingFloat > DatabaseConstantVariable.getInstance().getMiddleRatingThreshold()) {
                imageResource = 2131165402;
            }
            else if (ratingFloat > DatabaseConstantVariable.getInstance().getLowRatingThreshold()) {
                imageResource = 2131165618;
            }
            else if (rating > 0) {
                imageResource = 2131165381;
            }
        }
        else {
            if (ratingFloat > DatabaseConstantVariable.getInstance().getTopRatingThreshold()) {
                imageResource = 2131165598;
            }
            else if (ratingFloat > DatabaseConstantVariable.getInstance().getMiddleRatingThreshold()) {
                imageResource = 2131165587;
            }
            else if (ratingFloat > DatabaseConstantVariable.getInstance().getLowRatingThreshold()) {
                imageResource = 2131165596;
            }
            else if (rating > 0) {
                imageResource = 2131165584;
            }
        }

        return imageResource;
    }

    /**
     * Same threshold ladder, returning a configured dimension truncated to int; a rating of 0 or
     * below gives 0.
     */
    public static int getStarDimension(long rating) {
        final long rankingFloat = rating;
        int dimension = 0;

        if (rankingFloat > DatabaseConstantVariable.getInstance().getTopRatingThreshold()) {
            dimension = (int)DatabaseConstantVariable.getInstance().getTopRatingDimension();
        }
        else if (rankingFloat > DatabaseConstantVariable.getInstance().getMiddleRatingThreshold()) {
            dimension = (int)DatabaseConstantVariable.getInstance().getMiddleRatingDimension();
        }
        else if (rankingFloat > DatabaseConstantVariable.getInstance().getLowRatingThreshold()) {
            dimension = (int)DatabaseConstantVariable.getInstance().getLowRatingDimension();
        }
        else if (rating > 0) {
            dimension = (int)DatabaseConstantVariable.getInstance().getBaseRatingDimension();
        }

        return dimension;
    }

    /**
     * Draws a 200x200 half-square once per tier and caches it under "TRIANGLLETYPE" plus the
     * tier's int, so later calls for that tier reuse the cached bitmap. The tier must not be null.
     */
    public static Drawable getAccountTypeBackground(Context context, UserType userType) {
        Bitmap triangleBitmap = InternalStorageOperations.getInstance().getCachedBitmap("TRIANGLLETYPE" + userType.getUserTypeInt());

        if (triangleBitmap == null) {
            triangleBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_4444);

            Canvas canvas = new Canvas(triangleBitmap);

            // Starts from fully transparent pixels.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);

            // The first path is the upper-left triangle with corners (0,0), (0,200) and (200,0);
            // the second is the lower-right triangle.
            path.moveTo(0, 0);
            path.lineTo(0, 200);
            path.lineTo(200, 0);
            path.lineTo(0, 0);
            path.close();

            Path path2 = new Path();
            path2.setFillType(Path.FillType.EVEN_ODD);

            path2.moveTo(200, 200);
            path2.lineTo(0, 200);
            path2.lineTo(200, 0);
            path2.lineTo(200, 200);
            path2.close();

            Paint paint = new Paint();

            // Vertical gradient from the tier's text color at the top to its secondary color at
            // the bottom.
            Shader gradient = new LinearGradient(0, 0, 0, 200, getUserTypeTextColor(userType, context), getUserTypeSecondaryColor(userType, context), Shader.TileMode.CLAMP);

            paint.setShader(gradient);
            // SRC mode writes the gradient pixels over the destination outright, alpha included,
            // instead of blending.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

            canvas.drawPath(path, paint);

            // The lower-right triangle is drawn with the paint's color set to transparent; the
            // gradient shader is still set on the paint.
            paint.setColor(Color.TRANSPARENT);

            canvas.drawPath(path2, paint);

            InternalStorageOperations.getInstance().cacheBitmap("TRIANGLLETYPE" + userType.getUserTypeInt(), triangleBitmap);
        }

        return new BitmapDrawable(context.getResources(), triangleBitmap);
    }

    /**
     * Draws a filled circle in color and caches it. The bitmap side is radius divided by 1.5 times
     * multiplier, while the circle's center and radius are radius/2 in integer division times
     * multiplier. Example: radius 30 and multiplier 2 give a 40 px bitmap with a circle of radius
     * 30 centered at (30,30), so only part of the circle falls inside the bitmap.
     */
    public static Drawable createRoundedBackground(Context context, int color, int radius, double multiplier) {
        // The key holds color and radius but not multiplier, so the first call for a pair decides
        // the cached size for later calls with other multipliers.
        Bitmap circleBitmap = InternalStorageOperations.getInstance().getCachedBitmap("OPENARCFORTYPE" + color + radius);

        if (circleBitmap == null) {
            circleBitmap = Bitmap.createBitmap((int)((radius / 1.5) * multiplier), (int)((radius / 1.5) * multiplier), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(circleBitmap);

            Paint paint = new Paint();
            paint.setColor(color);
            // DARKEN keeps the darker of source and destination per channel as the circle is
            // drawn.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));

            canvas.drawCircle((int)((radius / 2) * multiplier), (int)((radius / 2) * multiplier), (int)((radius / 2) * multiplier), paint);

            InternalStorageOperations.getInstance().cacheBitmap("OPENARCFORTYPE" + color + radius, circleBitmap);
        }

        return new BitmapDrawable(context.getResources(), circleBitmap);
    }

    public static int getUserTypeAvatarRes(UserType userType) {
        if (userType == UserType.SILVER) {
            return 2131165660;
        }
        else if (userType == UserType.GOLD) {
            return 2131165659;
        }

        return 2131165658;
    }

    public static int getUserTypeRibbonRes(UserType userType) {
        if (userType == UserType.SILVER) {
            return 2131165454;
        }
        else if (userType == UserType.GOLD) {
            return 2131165453;
        }

        return 2131165452;
    }

    public static int getUserTypeBannerRes(UserType userType) {
        if (userType == UserType.SILVER) {
            return 2131165339;
        }
        else if (userType == UserType.GOLD) {
            return 2131165337;
        }

        return 2131165336;
    }

    /**
     * Sets the size, then margins through setLinearMargins, which applies both with one
     * setLayoutParams; right and bottom margins reset to 0, and the parent must use LinearLayout
     * params.
     */
    public static void setMarginsAndSize(View view, int leftMargin, int topMargin, int width, int height) {
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
        UtilityClass.setLinearMargins(view, leftMargin, topMargin, 0, 0);
    }

    /**
     * Same as setMarginsAndSize for a parent that uses FrameLayout params.
     */
    public static void setFrameMarginsAndSize(View view, int leftMargin, int topMargin, int width, int height) {
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
        UtilityClass.setFrameMargins(view, leftMargin, topMargin, 0, 0);
    }

    /**
     * Placeholder on a white background.
     */
    public static Drawable createPlaceholderDrawable(Context context, UserType userType, Sex sex, int width, int height) {
        return createPlaceholderDrawableWithColor(context, userType, sex, width, height, Color.WHITE);
    }

    /**
     * Builds a width x height bitmap in color with a tier-tinted figure centered on it; FEMALE
     * selects one figure resource and any other sex value the other.
     */
    public static Drawable createPlaceholderDrawableWithColor(Context context, UserType userType, Sex sex, int width, int height, int color) {
        int type = getUserTypeTextColor(userType, context);

        int sexResource = sex == Sex.FEMALE ?
                2131165483 :
                2131165482;

        // The key joins tier, sex code, width, height and background color. A change in any of
        // them renders a new bitmap.
        Bitmap outputBitmap = InternalStorageOperations.getInstance().getCachedBitmap("PLACEHOLDER" + userType.getUserTypeInt() + sex.getIntSex() + width + "/" + height + "/" + color);

        if (outputBitmap == null) {
            // RGB_565 has no alpha channel, so the background is opaque and filled with color.
            Bitmap sourceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            sourceBitmap.eraseColor(color);

            // The figure box starts at height/2.25 by width/1.87 and is then narrowed or shortened
            // to the fixed aspect ratio. Example: 400x450 gives 200 high by 213 wide; 213/200 is
            // above the ratio, so the width becomes 163.
            int placeholderHeight = (int) (1.00 * height / 2.25);
            int placeholderWidth = (int) (1.00 * width / 1.87);

            double aspectRatio = 0.818181818181818181818181818181;
            double bitmapAspectRatio = (double) (placeholderWidth * 1.00) / (double) (placeholderHeight * 1.00);

            if (bitmapAspectRatio > aspectRatio) {
                placeholderWidth = (int) (placeholderHeight * aspectRatio);
            }
            else {
                placeholderHeight = (int) (placeholderWidth / aspectRatio);
            }

            // Decoded with sampling near the box size and cached by resource and width, then
            // stretched to the exact box by applyGradientToBitmap.
            Bitmap placeholderBitmap = decodeSampledResource(context.getResources(), sexResource, placeholderWidth, placeholderHeight);

            Bitmap placeholderBitmapWithGradient = applyGradientToBitmap(placeholderBitmap, placeholderWidth, placeholderHeight, getUserTypeTextColor(userType, context), getUserTypeSecondaryColor(userType, context));

            // Centered on the background: in the 400x450 example the figure lands at (118,125).
            outputBitmap = overlayBitmaps(sourceBitmap, placeholderBitmapWithGradient, width, height, (width - placeholderWidth) / 2, (height - placeholderHeight) / 2);

            InternalStorageOperations.getInstance().cacheBitmap("PLACEHOLDER" + userType.getUserTypeInt() + sex.getIntSex() + width + "/" + height + "/" + color, outputBitmap);
        }

        return new BitmapDrawable(context.getResources(), outputBitmap);
    }

    /**
     * Tints a drawable resource with the tier gradient at twice the view's layout size, sets the
     * tier frame as background with a stroke, and shows the tinted bitmap. The cache key holds the
     * resource and tier but not the size, so the first view's size decides what later views get.
     * WRAP_CONTENT or MATCH_PARENT params give negative sizes, and applyGradientToBitmap then
     * returns the untinted bitmap, which is cached as it is.
     */
    public static void applyTypeResourceToImage(ImageView imageView, Context context, int resource, UserType aType) {
        UserType type = aType;

        Bitmap cachedBitmap = InternalStorageOperations.getInstance().getCachedBitmap("RESFORVIEW" + resource + "_" + type.getUserTypeInt());

        if (cachedBitmap == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
            int startType = getUserTypeTextColor(type, context);
            int endType = getUserTypeSecondaryColor(type, context);

            Bitmap newBitmap = applyGradientToBitmap(bitmap, 2 * imageView.getLayoutParams().width, 2 * imageView.getLayoutParams().height, startType, endType);

            cachedBitmap = newBitmap;

            InternalStorageOperations.getInstance().cacheBitmap("RESFORVIEW" + resource + "_" + type.getUserTypeInt(), cachedBitmap);
        }

        // The frame drawable must inflate to a GradientDrawable because the next statement casts
        // the background to that class.
        imageView.setBackgroundResource(getUserTypeFrameDrawable(type));

        // Stroke width is 2 scaled by horizontal dpi over 160 and rounded; an xdpi of 320 gives a
        // 4 px stroke in the tier's secondary color.
        float scale = context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;

        ((GradientDrawable) imageView.getBackground()).setStroke(Math.round(2 * scale), getUserTypeSecondaryColor(type, context));
        imageView.setImageBitmap(cachedBitmap);
    }

    /**
     * Like applyTypeResourceToImage but sets the tinted bitmap as the view's background, treats a
     * null tier as BRONZE, and shares the same cache keys.
     */
    public static void applyTypeResourceBackground(View view, Context context, int resource, UserType aType) {
        UserType type;

        if (aType == null) {
            type = UserType.BRONZE;
        }
        else {
            type = aType;
        }

        Bitmap cachedBitmap = InternalStorageOperations.getInstance().getCachedBitmap("RESFORVIEW" + resource + "_" + type.getUserTypeInt());

        if (cachedBitmap == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
            int startType = getUserTypeTextColor(type, context);
            int endType = getUserTypeSecondaryColor(type, context);

            int imageWidth = view.getLayoutParams().width;
            int imageHeight = view.getLayoutParams().height;

            // A zero width or height in the params is replaced by the view's natural size from an
            // unspecified measure pass.
            if (imageWidth == 0 || imageHeight == 0) {
                view.measure(0, 0);
                imageWidth = view.getMeasuredWidth();
                imageHeight = view.getMeasuredHeight();
            }

            Bitmap newBitmap = applyGradientToBitmap(bitmap, 2 * imageWidth, 2 * imageHeight, startType, endType);

            cachedBitmap = newBitmap;

            InternalStorageOperations.getInstance().cacheBitmap("RESFORVIEW" + resource + "_" + type.getUserTypeInt(), cachedBitmap);
        }

        view.setBackground(new BitmapDrawable(context.getResources(), cachedBitmap));
    }

    /**
     * colorResource is used directly as a color int, not resolved through resources. With the same
     * color at both ends the resource's shape gets one flat color; the key includes that color, so
     * each color has its own cached bitmap.
     */
    public static void applyCustomResourceBackground(View view, Context context, int resource, int colorResource) {
        int customColor = colorResource;

        Bitmap cachedBitmap = InternalStorageOperations.getInstance().getCachedBitmap("RESFORVIEW" + resource + "_custom" + customColor);

        if (cachedBitmap == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
            int startType = customColor;
            int endType = customColor;

            int imageWidth = view.getLayoutParams().width;
            int imageHeight = view.getLayoutParams().height;

            Bitmap newBitmap = applyGradientToBitmap(bitmap, 2 * imageWidth, 2 * imageHeight, startType, endType);

            cachedBitmap = newBitmap;

            InternalStorageOperations.getInstance().cacheBitmap("RESFORVIEW" + resource + "_custom" + customColor, cachedBitmap);
        }

        view.setBackground(new BitmapDrawable(context.getResources(), cachedBitmap));
    }

    /**
     * Draws the input stretched to width x height, then paints a vertical gradient from startColor
     * at the top to endColor at the bottom in SRC_IN mode. That mode keeps the input's alpha and
     * replaces its colors, so a shape keeps its outline but takes the gradient.
     */
    public static Bitmap applyGradientToBitmap(Bitmap input, int width, int height, int startColor, int endColor) {
        // A non-positive size returns the input bitmap itself without tinting.
        if (width <= 0 || height <= 0) {
            return input;
        }

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(outputBitmap);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(input, null, new Rect(0, 0, width, height), null);

        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, height, startColor, endColor, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, width, height, paint);

        return outputBitmap;
    }

    /**
     * The same recoloring as applyGradientToBitmap at the input's own size, with the tier's text
     * and secondary colors as the gradient ends.
     */
    public static Bitmap tintForUserType(Bitmap input, UserType type, Context context) {
        int sourceWidth = input.getWidth();
        int sourceHeight = input.getHeight();

        UserType userType = type;

        Bitmap outputBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(outputBitmap);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        canvas.drawBitmap(input, null, new Rect(0, 0, sourceWidth, sourceHeight), null);

        int colorStart = getUserTypeTextColor(userType, context);
        int colorEnd = getUserTypeSecondaryColor(userType, context);

        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, sourceHeight, colorStart, colorEnd, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, sourceWidth, sourceHeight, paint);

        return outputBitmap;
    }

    /**
     * Recycles the bitmap behind a BitmapDrawable. The ImageView still holds that drawable, so it
     * must get a new image before it draws again; other drawable types are left alone.
     */
    public static void recycleImageBitmap(ImageView imageView) {
        ImageView view = imageView;

        Drawable drawable = view.getDrawable();

        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable)drawable).getBitmap().recycle();
        }
    }

    /**
     * Draws bitmapOne unscaled at the origin and bitmapTwo at the given offset onto a new opaque
     * RGB_565 canvas; anything outside outputWidth x outputHeight is cropped.
     */
    public static Bitmap overlayBitmaps(Bitmap bitmapOne, Bitmap bitmapTwo, int outputWidth, int outputHeight, long xPosition, long yPosition) {
        Bitmap outputBitmap = null;

        try {
            outputBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(outputBitmap);
            canvas.drawBitmap(bitmapOne, 0f, 0f, null);
            canvas.drawBitmap(bitmapTwo, xPosition, yPosition, null);
        }
        catch (Exception ex) {
            // On failure the bitmap cache is trimmed. The result is null if creation failed,
            // otherwise a partly drawn bitmap.
            ex.printStackTrace();
            InternalStorageOperations.getInstance().trimCache();
            System.gc();
        }

        return outputBitmap;
    }

    /**
     * Removes the view and adds it back at index 0, the first child in drawing order, so under a
     * FrameLayout or RelativeLayout it draws beneath its later siblings. It keeps its own layout
     * params, and any exception from the move is ignored.
     */
    public static void bringViewToFront(View view) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();

            if (parent != null) {
                try {
                    parent.removeView(view);
                    parent.addView(view, 0);
                }
                catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Applies layout param fields changed in place, which setLayoutSize and direct writes leave
     * for the next layout pass.
     */
    public static void refreshView(View view) {
        view.requestLayout();
        view.invalidate();
    }

    /**
     * Asks Picasso to invalidate each user's photo so it is fetched again; a null list does
     * nothing.
     */
    public static void releaseUserResources(List<User> users, Context context) {
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                Picasso.with(context).invalidate(users.get(i).getPhoto());
            }
        }
    }

    /**
     * The three tier colors return the same RGB value.
     */
    public static int getGoldColor() {
        return Color.rgb(78, 229, 201);
    }

    public static int getSilverColor() {
        return Color.rgb(78, 229, 201);
    }

    public static int getBronzeColor() {
        return Color.rgb(78, 229, 201);
    }

    /**
     * Decodes a resource in two passes: a bounds-only pass reads its size, then a sampled decode
     * shrinks it toward the requested size. The result is cached under the resource id and width
     * only, so a later call with the same width but another height gets the first bitmap.
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int specifiedWidth, int specifiedHeight) {

        Bitmap decodedImage = InternalStorageOperations.getInstance().getCachedBitmap("RESID" + resId + "RESID" + specifiedWidth);

        if (decodedImage == null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // ALPHA_8 is only a preferred config; the decoder may choose another.
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);

            options.inSampleSize = calculateInSampleSize(options, specifiedWidth, specifiedHeight);

            options.inJustDecodeBounds = false;

            try {
                decodedImage = BitmapFactory.decodeResource(res, resId, options);
            }
            catch (Exception ex) {
                // If the sampled decode throws an Exception, the sample size is doubled and the
                // decode is tried once more.
                options.inSampleSize = options.inSampleSize * 2;
                decodedImage = BitmapFactory.decodeResource(res, resId, options);
            }

            InternalStorageOperations.getInstance().cacheBitmap("RESID" + resId + "RESID" + specifiedWidth, decodedImage);
        }

        return decodedImage;
    }

    /**
     * Decodes an image file, sampled toward the requested size, through the content resolver; a
     * null file returns null. On any exception it falls back to decoding the separate path
     * argument at full size with no sampling.
     */
    public static Bitmap decodeSampledFile(Context context, File imageFile, int specifiedWidth, int specifiedHeight, String path) {
        Bitmap decodedImage = null;

        if (imageFile != null) {
            InputStream inputStream = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                inputStream = contentResolver.openInputStream(Uri.fromFile(imageFile));

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                // The bounds pass consumes the stream, so it is closed and the file opened again
                // for the real decode.
                inputStream.close();
                options.inSampleSize = calculateInSampleSize(options, specifiedWidth, specifiedHeight);

                options.inJustDecodeBounds = false;
                inputStream = contentResolver.openInputStream(Uri.fromFile(imageFile));
                decodedImage = BitmapFactory.decodeStream(inputStream, null, options);

            }
            catch (Exception ex) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                decodedImage = BitmapFactory.decodeFile(path, options);

            }
            finally {
                // inputStream holds whichever stream was opened last, so this closes it whether
                // the failure came before or after the reopen.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return decodedImage;

    }

    /**
     * Doubles the sample size while both scaled sides stay above the target, so the result leaves
     * at least one side at or below its target. Example: 4000x3000 toward 500x500 goes 1, 2, 4, 8;
     * at 8 the height 375 is no longer above 500, so it returns 8 and decodes to 500x375. An image
     * already within both targets returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int specifiedWidth, int specifiedHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > specifiedHeight || width > specifiedWidth) {
            try {
                while ((height / inSampleSize) > specifiedHeight
                        && (width / inSampleSize) > specifiedWidth) {
                    inSampleSize *= 2;
                }
            }
            catch (Exception ex) {

            }
        }

        return inSampleSize;
    }

    /**
     * Type 3 needs the credit switch and shows the text before the configured separator; type 1
     * needs the matches switch and type 2 the messages switch, both showing the text as is; type 5
     * needs the date-confirmation switch and shows a fixed string resource instead of the text.
     * Any other type code, or a disabled switch, posts nothing.
     */
    public static void showPushNotification(Activity activity, String text, int type) {
        if (type == 3 && UserProfileManager.getInstance().getNewCreditNotifications()) {
            String[] separated = text.split(DatabaseConstantVariable.getInstance().getNotificationTextSeparator());
            showNotification(activity, separated[0], BitmapFactory.decodeResource(activity.getResources(), 2131165444));
        }
        else if (type == 1 && UserProfileManager.getInstance().getNewMatchesNotifications()) {
            showNotification(activity, text, BitmapFactory.decodeResource(activity.getResources(), 2131165444));
        }
        else if(type == 2 && UserProfileManager.getInstance().getNewMessagesNotifications()) {
            showNotification(activity, text, BitmapFactory.decodeResource(activity.getResources(), 2131165444));
        }
        else if(type == 5 && UserProfileManager.getInstance().getNewDatesConfirmationNotifications()) {
            showNotification(activity, activity.getResources().getString(2131558828), BitmapFactory.decodeResource(activity.getResources(), 2131165444));
        }
    }

    /**
     * Posts a system notification only when MyLifecycleHandler reports the app not visible,
     * incrementing the stored badge count first.
     */
    public static void showNotification(Context context, String message, Bitmap largeIcon) {
        if (!MyLifecycleHandler.isVisible()) {
            UserProfileManager.getInstance().incrementBadgeCount();

            // Targets the context's own class with launcher action and category; CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance of that activity instead of stacking a new
            // one.
            Intent intent = new Intent(context, context.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // The request code is the current time in ms truncated to int, so successive pending
            // intents get different request codes.
            PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Notification noti = new Notification.Builder(context)
                    .setContentTitle(context.getString(2131558826))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSmallIcon(2131165648)
                    .setLargeIcon(largeIcon)
                    .setSound(alarmSound)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pIntent).build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The notification id is always 0, so each new notification replaces the one before
            // it.
            notificationManager.notify(0, noti);
        }
    }

    /**
     * Returns the existing bitmap of a BitmapDrawable unchanged; otherwise draws the drawable into
     * a new bitmap sized by the branches below.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        }
        else if (width != 0 && height != 0) {
            // With an explicit size the bitmap is ALPHA_8, which keeps only alpha, so the
            // drawable's colors are lost; a drawable with no intrinsic size takes the 1x1 branch
            // even when a size is given.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        }
        else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Sets the drawable's own bounds to the bitmap size so it scales to fill it; the drawable
        // keeps those bounds afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes one drawable resource and tints it with the tier gradient into a size x size bitmap.
     */
    public static Bitmap createUserTypeBitmap(UserType type, Context context, int size) {
        Bitmap crownBitmap = BitmapFactory.decodeResource(context.getResources(), 2131165577);
        return applyGradientToBitmap(crownBitmap, size, size, getUserTypeTextColor(type, context), getUserTypeSecondaryColor(type, context));
    }

    /**
     * Same resource as createUserTypeBitmap but with a single color at both ends, so the tint is
     * flat.
     */
    public static Bitmap createDefaultBitmap(Context context, int size) {
        Bitmap crownBitmap = BitmapFactory.decodeResource(context.getResources(), 2131165577);
        return applyGradientToBitmap(crownBitmap, size, size, ContextCompat.getColor(context, 2131034149), ContextCompat.getColor(context, 2131034149));
    }

    public static int getUserTypeCornerRes(UserType type) {
        if (type == UserType.SILVER) {
            return 2131165535;
        }
        else if (type == UserType.GOLD) {
            return 2131165534;
        }

        return 2131165533;
    }

    /**
     * From API 17 on, compares the display's real size with the size available to the app.
     * Example: a real height of 1920 against 1794 available differs by 126, so it returns true.
     * Older devices report a bar only when they have neither a permanent menu key nor a back key.
     */
    public static boolean hasNavigationBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display d = activity.getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        }
        else {
            boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            return !hasMenuKey && !hasBackKey;
        }
    }

    public static void trackSuccessEvent(Context context, String eventName) {
        HashMap<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_success", 1);
    }

    /**
     * Logs the event to Amplitude under its raw name and to Firebase Analytics under a name with
     * every hyphen turned into an underscore, also used as item id and name. A null context logs
     * nothing, and a failure is reported to Mint instead of being thrown.
     */
    public static void trackUserAction(Context context, String eventName) {
        if (context != null) {
            try {
                Amplitude.getInstance().logEvent(eventName);
                Bundle bundle = new Bundle();
                // Firebase event names accept letters, digits and underscores, so "open-chat" is
                // sent as "open_chat".
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, eventName.replace("-", "_"));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName.replace("-", "_"));
                FirebaseAnalytics.getInstance(context).logEvent(eventName.replace("-", "_"), bundle);
            }
            catch (Exception ex) {
                Mint.logExceptionMessage("onTrackUserActionFail", null, ex);
            }
        }

    }

    /**
     * Opens a share chooser with promo text, then shows the image dialog and returns it; that
     * dialog is non-cancelable, so the caller must dismiss it. Each call also reports a message to
     * Mint.
     */
    public static AlertDialog sharePromoCode(Activity context, String promocode, String sharingTitle) {
        // The first template is filled with the promo code and a literal web address.
        String shareText = String.format(context.getString(2131559114), promocode, "http://www.app.example/");

        String googleUrl = DatabaseConstantVariable.getInstance().getGoogleUrl();
        String appleUrl = DatabaseConstantVariable.getInstance().getAppleUrl();

        // When the subscription has expired, another template is used, filled with the promo code,
        // appleUrl and googleUrl, in that order, from configuration.
        if (UserProfileManager.getInstance().isSubscriptionExpired()) {
            shareText = String.format(context.getString(2131559031), promocode, appleUrl, googleUrl);
        }

        String title = sharingTitle;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(2131559118));
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // Launched with request code 0, so results come back to this activity's onActivityResult
        // under that code.
        context.startActivityForResult(Intent.createChooser(sendIntent, title), 0);

        AlertDialog dialog = UtilityClass.createImageDialog(context, 0);

        Mint.logExceptionMessage("onSharePromoCode2", null, new Exception("onSharePromoCode2"));

        return dialog;
    }

    /**
     * Parses birthDate with the fixed pattern MM/dd/yyyy and returns whole years up to today; a
     * string that fails to parse returns 30.
     */
    public static int calculateAge(String birthDate, DateFormat dateFormat) {
        int age = 30;
        Calendar today = null;
        Calendar born = null;

        try {
            born = Calendar.getInstance();
            today = Calendar.getInstance();

            String selectedDate = birthDate;

            SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy");

            born.setTime(formatter1.parse(selectedDate));

            // The raw year difference, corrected just below when this year's birthday is still to
            // come.
            age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            // Subtracts one when today's month and day are before the birthday's, meaning the
            // birthday has not come yet this year.
            if (today.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                    || (today.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }

        return age;
    }

    /**
     * Joins the two strings with a newline; the first string gets font, and the newline plus the
     * second string get secondFont and a color resource.
     */
    public static SpannableStringBuilder buildPlaceTitle(Context context, Typeface font, Typeface secondFont, String firstString, String secondString) {
        String linesForface = firstString + "\n" + secondString;

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(linesForface);

        CustomTypefaceSpan fontSpanister = new CustomTypefaceSpan("", font);
        CustomTypefaceSpan fontSpanisterAlt = new CustomTypefaceSpan("", secondFont);

        // The second span starts at firstString.length(), the newline's index, so the newline is
        // styled with the second part; EXCLUSIVE_INCLUSIVE lets text appended at the end inherit
        // the second span.
        spannableBuilder.setSpan(fontSpanister, 0, firstString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableBuilder.setSpan(fontSpanisterAlt, firstString.length(), linesForface.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, 2131034235)), firstString.length(), linesForface.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableBuilder;
    }

    /**
     * Joins up to maxCategories titles with " | ", each new title going in front, so the order is
     * reversed: categories A, B, C with a limit of 2 give "B | A". Null categories or a limit of 0
     * or below give "".
     */
    public static String joinCategoryTitles(YELPBusiness business, int maxCategories) {
        String result = "";

        if (business.getCategories() != null) {
            for (int i = 0; i < Math.min(business.getCategories().size(), maxCategories); i++) {
                if (i == 0) {
                    result = ((YELPCategory) business.getCategories().get(i)).getTitle();
                }
                else {
                    result = ((YELPCategory) business.getCategories().get(i)).getTitle() + " | " + result;
                }
            }
        }

        return result;
    }

    /**
     * Returns five drawable ids, one per star position, for exact half steps from 0.5 to 4.5. A
     * rating of 0 or below gives five copies of one id, and that id also fills the unreached
     * positions in the other branches. Any value that is not an exact half step, such as 3.2,
     * falls through to the last branch.
     */
    public static int[] getStarRatingDrawables(double rating) {
        if (rating <= 0) {
            return new int[] {
                    2131165674,
                    2131165674,
                    2131165674,
                    2131165674,
                    2131165674
            };
        }
        else if (rating == 0.5) {
            return new int[] {
                    2131165676,
                    2131165674,
                    2131165674,
                    2131165674,
                    2131165674
            };
        }
        else if (rating == 1) {
            return new int[] {
                    2131165675,
                    2131165674,
                    2131165674,
                    2131165674,
                    2131165674
            };
        }
        else if (rating == 1.5) {
            return new int[] {
                    2131165675,
                    2131165676,
                    2131165674,
                    2131165674,
                    2131165674
            };
        }
        else if (rating == 2) {
            return new int[] {
                    2131165677,
                    2131165677,
                    2131165674,
                    2131165674,
                    2131165674
            };
        }
        else if (rating == 2.5) {
            return new int[] {
                    2131165677,
                    2131165677,
                    2131165678,
                    2131165674,
                    2131165674
            };
        }
        else if (rating == 3) {
            return new int[] {
                    2131165679,
                    2131165679,
                    2131165679,
                    2131165674,
                    2131165674
            };
        }
        else if (rating == 3.5) {
            return new int[] {
                    2131165679,
                    2131165679,
                    2131165679,
                    2131165680,
                    2131165674
            };
        }
        else if (rating == 4) {
            return new int[] {
                    2131165681,
                    2131165681,
                    2131165681,
                    2131165681,
                    2131165674
            };
        }
        else if (rating == 4.5) {
            return new int[] {
                    2131165681,
                    2131165681,
                    2131165681,
                    2131165681,
                    2131165682
            };
        }
        else {
            return new int[] {
                    2131165683,
                    2131165683,
                    2131165683,
                    2131165683,
                    2131165683
            };
        }
    }

    /**
     * Great-circle distance in meters by the haversine formula, combined with the elevation
     * difference by Pythagoras. Arguments are ordered lat1, lat2, lon1, lon2, el1, el2, in degrees
     * for the coordinates. Example: two points 0.01 degree of latitude apart on one meridian are
     * about 1112 m apart; with 100 of elevation difference the result is about 1116.4.
     */
    public static double distanceBetween(double lat1, double lat2, double lon1,
                                                 double lon2, double el1, double el2) {

        // Earth's mean radius in kilometers; the central angle times this radius is converted to
        // meters further on.
        Double R = 6371.0;
        Double decreasingLatDistance = Math.toRadians(lat2 - lat1);
        Double decreasingLonDistance = Math.toRadians(lon2 - lon1);

        Double a = Math.sin(decreasingLatDistance / 2)
                * Math.sin(decreasingLatDistance / 2) +
                Math.cos(Math.toRadians(lat1))
                        * Math.cos(Math.toRadians(lat2))
                        * Math.sin(decreasingLonDistance / 2)
                        * Math.sin(decreasingLonDistance / 2);

        // c is the central angle in radians; atan2 keeps it accurate for nearly identical points.
        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        Double distance = R * c * 1000;

        // The elevations are treated as meters, in the same unit as the distance.
        double height = el1 - el2;

        distance = Math.pow(distance, 2) + Math.pow(height, 2);

        return Math.sqrt(distance);
    }


    /**
     * Maps a distance to a radius on a step table: 20 up to 0.5, then rising by 5 or 10 every 0.25
     * up to 3.5, by 10 every 0.1 up to 3.9, and 170 above that; zero or negative distances give
     * 20. Example: 1.1 falls under 1.25 and gives 35.
     */
    public static int getSearchRadiusMeters(double distance) {
        int radius = 0;

        if (distance <= 0.5) {
            radius = 20;
        }
        else if (distance <= 0.75) {
            radius = 25;
        }
        else if (distance <= 1) {
            radius = 30;
        }
        else if (distance <= 1.25) {
            radius = 35;
        }
        else if (distance <= 1.5) {
            radius = 40;
        }
        else if (distance <= 1.75) {
            radius = 50;
        }
        else if (distance <= 2) {
            radius = 60;
        }
        else if (distance <= 2.25) {
            radius = 70;
        }
        else if (distance <= 2.5) {
            radius = 80;
        }
        else if (distance <= 2.75) {
            radius = 90;
        }
        else if (distance <= 3) {
            radius = 100;
        }
        else if (distance <= 3.25) {
            radius = 110;
        }
        else if (distance <= 3.5) {
            radius = 120;
        }
        else if (distance <= 3.6) {
            radius = 130;
        }
        else if (distance <= 3.7) {
            radius = 140;
        }
        else if (distance <= 3.8) {
            radius = 150;
        }
        else if (distance <= 3.9) {
            radius = 160;
        }
        else {
            radius = 170;
        }

        // Non-VIP users are capped by a configured limit, a separate one for GOLD; VIP users keep
        // the table value. Example: a GOLD non-VIP user at 1.1 with a limit of 30 gets 30.
        if (!UserProfileManager.getInstance().isVip()) {
            if (UserProfileManager.getInstance().getUserType() == UserType.GOLD) {
                radius = Math.min(radius, (int)DatabaseConstantVariable.getInstance().getGoldRadiusLimit());
            }
            else {
                radius = Math.min(radius, (int)DatabaseConstantVariable.getInstance().getDefaultRadiusLimit());
            }
        }

        return radius;
    }

    /**
     * Maps a place price level, 0 (no price) to 4 ("££££"), or an average of levels, to the
     * budget amount of that level. Level 0 gives budget level 1 and level 4 gives budget level 5.
     * A fraction rounds up, so 2.5 gives budget level 4. The amounts are truncated to int.
     */
    public static int toBudgetLevel(double priceLevel) {
        if (priceLevel <= 0) {
            return (int) DatabaseConstantVariable.getInstance().getBudgetLevel1();
        }
        else if (priceLevel <= 1) {
            return (int) DatabaseConstantVariable.getInstance().getBudgetLevel2();
        }
        else if (priceLevel <= 2) {
            return (int) DatabaseConstantVariable.getInstance().getBudgetLevel3();
        }
        else if (priceLevel <= 3) {
            return (int) DatabaseConstantVariable.getInstance().getBudgetLevel4();
        }
        else {
            return (int) DatabaseConstantVariable.getInstance().getBudgetLevel5();
        }
    }

    /**
     * Compares categoryName, which must not be null, with ten localized strings in a fixed order;
     * no match returns 0. getCategoryLabelRes and getCategoryPriceSymbol test the same strings in
     * the same order.
     */
    public static int getCategoryIconRes(String categoryName, Context context) {
        int categoryIconRes = 0;

        if (categoryName.equals(context.getString(2131558445))) {
            categoryIconRes = 2131165505;
        }
        else if (categoryName.equals(context.getString(2131558417))) {
            categoryIconRes = 2131165498;
        }
        else if (categoryName.equals(context.getString(2131558423))) {
            categoryIconRes = 2131165500;
        }
        else if (categoryName.equals(context.getString(2131558438))) {
            categoryIconRes = 2131165504;
        }
        else if (categoryName.equals(context.getString(2131558451))) {
            categoryIconRes = 2131165509;
        }
        else if (categoryName.equals(context.getString(2131558415))) {
            categoryIconRes = 2131165497;
        }
        else if (categoryName.equals(context.getString(2131558447))) {
            categoryIconRes = 2131165508;
        }
        else if (categoryName.equals(context.getString(2131558418))) {
            categoryIconRes = 2131165499;
        }
        else if (categoryName.equals(context.getString(2131558455))) {
            categoryIconRes = 2131165510;
        }
        else if (categoryName.equals(context.getString(2131558425))) {
            categoryIconRes = 2131165501;
        }

        return categoryIconRes;
    }

    /**
     * Label string id for each of the ten category names; an unknown name returns 0.
     */
    public static int getCategoryLabelRes(String categoryName, Context context) {
        int categoryLabelRes = 0;

        if (categoryName.equals(context.getString(2131558445))) {
            categoryLabelRes = 2131559080;
        }
        else if (categoryName.equals(context.getString(2131558417))) {
            categoryLabelRes = 2131559069;
        }
        else if (categoryName.equals(context.getString(2131558423))) {
            categoryLabelRes = 2131559071;
        }
        else if (categoryName.equals(context.getString(2131558438))) {
            categoryLabelRes = 2131559077;
        }
        else if (categoryName.equals(context.getString(2131558451))) {
            categoryLabelRes = 2131559082;
        }
        else if (categoryName.equals(context.getString(2131558415))) {
            categoryLabelRes = 2131559068;
        }
        else if (categoryName.equals(context.getString(2131558447))) {
            categoryLabelRes = 2131559081;
        }
        else if (categoryName.equals(context.getString(2131558418))) {
            categoryLabelRes = 2131559070;
        }
        else if (categoryName.equals(context.getString(2131558455))) {
            categoryLabelRes = 2131559083;
        }
        else if (categoryName.equals(context.getString(2131558425))) {
            categoryLabelRes = 2131559073;
        }

        return categoryLabelRes;
    }

    /**
     * The first category maps to "" just like an unknown name, so an empty result does not mean no
     * match.
     */
    public static String getCategoryPriceSymbol(String categoryName, Context context) {
        String priceSymbol = "";

        if (categoryName.equals(context.getString(2131558445))) {
            priceSymbol = "";
        }
        else if (categoryName.equals(context.getString(2131558417))) {
            priceSymbol = "£";
        }
        else if (categoryName.equals(context.getString(2131558423))) {
            priceSymbol = "£";
        }
        else if (categoryName.equals(context.getString(2131558438))) {
            priceSymbol = "£";
        }
        else if (categoryName.equals(context.getString(2131558451))) {
            priceSymbol = "££";
        }
        else if (categoryName.equals(context.getString(2131558415))) {
            priceSymbol = "££";
        }
        else if (categoryName.equals(context.getString(2131558447))) {
            priceSymbol = "££";
        }
        else if (categoryName.equals(context.getString(2131558418))) {
            priceSymbol = "£££";
        }
        else if (categoryName.equals(context.getString(2131558455))) {
            priceSymbol = "££££";
        }
        else if (categoryName.equals(context.getString(2131558425))) {
            priceSymbol = "££££";
        }

        return priceSymbol;
    }

    /**
     * Sets a left margin and fits the button's current text into the space left after margins on
     * both sides, using a font loaded from an asset path in a string resource.
     */
    public static void applyButtonStyle(TextView button, Context context) {
        final Context currentContext = context;
        final TextView captionButton = button;

        int buttonHeight = (int)currentContext.getResources().getDimension(2131099880);
        int buttonMargin = (int)currentContext.getResources().getDimension(2131099881);

        int leftMargin = buttonMargin;

        // The usable width is buttonHeight minus both margins; 120 px with 10 px margins leaves
        // 100 px.
        int maxWidth = buttonHeight - (2 * buttonMargin);

        // A LinearLayout parent gets LinearLayout margins; any other parent is treated as using
        // FrameLayout params, and the cast fails for other params classes.
        if ((View)captionButton.getParent() instanceof LinearLayout) {
            UtilityClass.setLinearMargins(captionButton, leftMargin, 0, 0, 0);
        }
        else {
            UtilityClass.setFrameMargins(captionButton, leftMargin, 0, 0, 0);
        }

        Typeface namesFont = Typeface.createFromAsset(currentContext.getAssets(), currentContext.getResources().getString(2131558402));
        // Starts at 200 px and steps down by 3 until the text fits, so long captions get small
        // sizes.
        int textSize = fitTextSizeWithPaint(captionButton.getText().toString(), maxWidth, 200, namesFont);

        UtilityClass.applyFontToTextView(captionButton, namesFont, textSize);
    }
}
