/*
 * Checks UtilityClass helpers under Robolectric: fitting a text size to a box, hit tests that
 * click a view, per-user-type colour and drawable lookups, server time in UTC, age from a birth
 * date, sampled bitmap decoding, budget levels from price levels and local broadcasts. The text
 * and bitmap tests run with native graphics so measured sizes are real. widthAt and heightAt
 * measure text with a Paint at a given size and font, so a fitted size can be checked against the
 * one just above it.
 */
package pro.mitaza.takemeout.common.utils.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pro.mitaza.takemeout.common.networking.model.response.ConstantVariablesModel;
import pro.mitaza.takemeout.common.user_profile_manager.DatabaseConstantVariable;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;

@RunWith(RobolectricTestRunner.class)
public class UtilityClassTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fittedTextSizeFitsTheBoxAndTheNextSizeUpDoesNot() {
        Typeface font = Typeface.DEFAULT;

        // Width: the widest line decides, in steps of 3 down from the start size.
        int size = UtilityClass.fitTextSizeWithPaint("Aaaaaaaa aaaaaaaa\nshort", 300, 200, font);
        // Starting from 200, the result must be smaller than the start and fit the 300 px width,
        // while one step of 3 larger must not fit.
        assertTrue(size < 200);
        assertTrue(widthAt("Aaaaaaaa aaaaaaaa", size, font) <= 300);
        assertTrue(widthAt("Aaaaaaaa aaaaaaaa", size + 3, font) > 300);
        // findWidestLine also splits entries on line breaks, so it finds the long line inside the
        // second entry.
        assertEquals("Aaaaaaaa aaaaaaaa", UtilityClass.findWidestLine(new String[]{"short", "x\nAaaaaaaa aaaaaaaa"}, 50, font));

        // Height: the first line's height times the line count must fit.
        size = UtilityClass.fitTextSizeToHeight("8\n8", 100, 200, font);
        assertTrue(2 * heightAt("8", size, font) <= 100);
        assertTrue(2 * heightAt("8", size + 3, font) > 100);

        // A text that already fits keeps the start size.
        assertEquals(20, UtilityClass.fitTextSizeWithPaint("ok", 300, 20, font));
    }

    @Test
    public void touchCountsOnlyStrictlyInsideTheBoundsGrownByTheMargin() {
        // The button must be laid out on a visible activity so that getLocationInWindow and the
        // bounds hold real values.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout root = new FrameLayout(activity);
        // A one-element array lets the anonymous listener count clicks.
        final int[] clicks = new int[1];
        View button = new View(activity);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 50);
        // A 100 by 50 button placed 100 px from the left and 200 px from the top of its parent.
        params.setMargins(100, 200, 0, 0);
        root.addView(button, params);
        activity.setContentView(root);
        // Runs the queued layout pass so the button has its final position before it is measured.
        shadowOf(Looper.getMainLooper()).idle();

        int[] location = new int[2];
        button.getLocationInWindow(location);
        int left = button.getLeft(), right = button.getRight();
        // Vertical bounds come from the window location, horizontal bounds from getLeft and
        // getRight, and every touch below is placed relative to these.
        int top = location[1], bottom = location[1] + button.getHeight();
        assertEquals(100, right - left);
        float midX = left + 50, midY = top + 25;

        // The margin grows every side; the edges themselves are outside.
        assertFalse(UtilityClass.hitTestAndClick(button, 10, left - 10, midY));
        // With a margin of 10 the point left - 10 is excluded, so left - 9 is the first x that
        // counts.
        assertTrue(UtilityClass.hitTestAndClick(button, 10, left - 9, midY));
        assertTrue(UtilityClass.hitTestAndClick(button, 10, right + 9, midY));
        assertFalse(UtilityClass.hitTestAndClick(button, 10, right + 10, midY));
        assertFalse(UtilityClass.hitTestAndClick(button, 10, midX, top - 10));
        assertTrue(UtilityClass.hitTestAndClick(button, 10, midX, bottom + 9));
        assertFalse(UtilityClass.hitTestAndClick(button, 10, midX, bottom + 10));
        // Three of the seven touches land inside, and each clicks the button once.
        assertEquals(3, clicks[0]);

        // The strict test grows only the width.
        assertTrue(UtilityClass.hitTestAndClickStrict(button, 10, left - 9, midY));
        // With no vertical margin, top and bottom themselves are outside, while top + 1 is inside.
        assertFalse(UtilityClass.hitTestAndClickStrict(button, 10, midX, top));
        assertTrue(UtilityClass.hitTestAndClickStrict(button, 10, midX, top + 1));
        assertFalse(UtilityClass.hitTestAndClickStrict(button, 10, midX, bottom));
        // The two strict hits bring the click total from 3 to 5.
        assertEquals(5, clicks[0]);
    }

    @Test
    public void eachUserTypeGetsItsOwnColoursAndDrawables() {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        Resources res = context.getResources();

        // Resource names are built from each lower-cased enum name, so every UserType needs a full
        // set of colours and drawables named this way.
        for (UserType type : UserType.values()) {
            String name = type.name().toLowerCase(Locale.ROOT);

            assertEquals(context.getColor(res.getIdentifier(name + "_text", "color", context.getPackageName())),
                    UtilityClass.getUserTypeTextColor(type, context));
            assertEquals(context.getColor(res.getIdentifier(name + "_secondary", "color", context.getPackageName())),
                    UtilityClass.getUserTypeSecondaryColor(type, context));
            assertEquals(context.getColor(res.getIdentifier(name + "_accent", "color", context.getPackageName())),
                    UtilityClass.getUserTypeAccentColor(type, context));
            assertEquals(context.getColor(res.getIdentifier(name + "_tertiary", "color", context.getPackageName())),
                    UtilityClass.getUserTypeTertiaryColor(type, context));

            assertEquals("user_type_badge_" + name, res.getResourceEntryName(UtilityClass.getUserTypeAvatarRes(type)));
            assertEquals("user_type_corner_" + name, res.getResourceEntryName(UtilityClass.getUserTypeCornerRes(type)));
            assertEquals("user_type_icon_" + name, res.getResourceEntryName(UtilityClass.getUserTypeIconDrawable(type)));
            assertEquals("user_type_small_icon_" + name, res.getResourceEntryName(UtilityClass.getUserTypeSmallIcon(type)));
            assertEquals("user_type_background_" + name, res.getResourceEntryName(UtilityClass.getUserTypeBackgroundDrawable(type)));
            assertEquals("user_type_marker_" + name, res.getResourceEntryName(UtilityClass.getUserTypeMarkerDrawable(type)));
            assertEquals("user_type_header_" + name, res.getResourceEntryName(UtilityClass.getUserTypeCardDrawable(type)));
            assertEquals("user_type_frame_" + name, res.getResourceEntryName(UtilityClass.getUserTypeFrameDrawable(type)));
            assertEquals("user_type_ribbon_" + name, res.getResourceEntryName(UtilityClass.getUserTypeRibbonRes(type)));
        }
    }

    @Test
    public void serverTimeIsUtcAndReadsBackToTheSameSecond() {
        // The default zone is set to New York and restored in finally, so the formatting cannot
        // lean on the device zone and later tests keep theirs.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));

            Calendar noon = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            // clear drops the current time's milliseconds so the round trip can match exactly to
            // the second.
            noon.clear();
            noon.set(2020, Calendar.MARCH, 29, 12, 30, 15);
            assertEquals("2020-03-29 12:30:15", UtilityClass.toServerTime(noon.getTime()));

            // Hour 0 is written as 24 by the kk pattern and still reads back as midnight.
            Calendar midnight = (Calendar) noon.clone();
            // Same date and minute, with the hour set to 0.
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            Date sent = midnight.getTime();
            assertEquals(sent, UtilityClass.parseUtcDateTime(UtilityClass.toServerTime(sent)));
        }
        finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void ageCountsTheBirthdayByMonthAndDay() {
        // Born on today's month and day in the leap year 2000: the birthday has come this year.
        Calendar today = Calendar.getInstance();
        // Calendar months start at 0, hence the + 1. The expected age is this year minus 2000.
        String born = String.format(Locale.US, "%02d/%02d/2000", today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        assertEquals(today.get(Calendar.YEAR) - 2000, UtilityClass.calculateAge(born, new SimpleDateFormat("MM/dd/yyyy", Locale.US)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStoredPictureIsDecodedDownToAboutTheAskedSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "large.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 1600 by 1600 PNG written to app storage as the picture to decode.
            Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap decoded = UtilityClass.decodeSampledFile(context, file, 100, 100, file.getPath());
        // The test allows up to 200 px for a 100 px request, so the result only needs to be near
        // the asked size.
        assertTrue(decoded.getWidth() + " px", decoded.getWidth() <= 200);
    }

    @Test
    public void budgetLevelIsTheAmountOfThePriceLevelRoundedUp() {
        // The reply has no status key, yet the constants are still taken from message. Max travel
        // is set to 250 here.
        DatabaseConstantVariable.getInstance().setConstants(new Gson().fromJson(
                "{\"message\":{\"SERVER_DEFAULT_MIN_DRINKS\":10,\"SERVER_DEFAULT_MAX_DRINKS\":30,"
                        + "\"SERVER_DEFAULT_MAX_RESTAURANT\":60,\"SERVER_DEFAULT_MAX_HIGHDINING\":100,"
                        + "\"SERVER_DEFAULT_MAX_TRAVEL\":250}}", ConstantVariablesModel.class));

        // Each price level maps to the constant of the next whole level: 0 gives MIN_DRINKS 10,
        // 0.5 and 1.0 give MAX_DRINKS 30, 1.01 to 2.0 give MAX_RESTAURANT 60, up to 3.0 gives
        // MAX_HIGHDINING 100, and above that gives MAX_TRAVEL 250.
        assertEquals(10, UtilityClass.toBudgetLevel(0.0));
        assertEquals(30, UtilityClass.toBudgetLevel(0.5));
        assertEquals(30, UtilityClass.toBudgetLevel(1.0));
        assertEquals(60, UtilityClass.toBudgetLevel(1.01));
        assertEquals(60, UtilityClass.toBudgetLevel(2.0));
        assertEquals(100, UtilityClass.toBudgetLevel(2.5));
        assertEquals(100, UtilityClass.toBudgetLevel(3.0));
        assertEquals(250, UtilityClass.toBudgetLevel(3.01));
        assertEquals(250, UtilityClass.toBudgetLevel(4.0));
    }

    @Test
    public void registeredLocalReceiverHearsItsActionOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        // The receiver records every action it hears, so a duplicate delivery or a wrong action
        // would show up in the list.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        };

        // Registering again replaces the first registration instead of adding a second one.
        UtilityClass.registerLocalReceiver(activity, receiver, "/get_profile");
        UtilityClass.registerLocalReceiver(activity, receiver, "/get_profile");
        UtilityClass.sendBroadcast(activity, "/get_profile");
        // An action nothing here listens for, which checks that the receiver filters by action.
        UtilityClass.sendBroadcast(activity, "/unlock_chat");
        // The main looper is drained so queued deliveries run before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("/get_profile"), heard);
    }

    private static float widthAt(String text, int size, Typeface font) {
        Paint paint = new Paint();
        paint.setTypeface(font);
        paint.setTextSize(size);
        return paint.measureText(text);
    }

    /**
     * Returns the height of the tight glyph bounds, not the font's line spacing.
     */
    private static int heightAt(String text, int size, Typeface font) {
        Paint paint = new Paint();
        paint.setTypeface(font);
        paint.setTextSize(size);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }
}
