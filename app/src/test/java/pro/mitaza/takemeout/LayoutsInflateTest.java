/*
 * Checks two things under Robolectric. First, every layout file in the app's own layout folder has
 * an R.layout field, and each of these layouts inflates inside an activity that uses the app's
 * theme. Second, every string that is listed as naming a font points to an asset that opens and
 * loads as a Typeface. Each check gathers all of its failures into one list and asserts on that
 * list at the end, so a single run reports every broken layout or font instead of stopping at the
 * first.
 */
package pro.mitaza.takemeout;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every layout of the app inflates in the app's theme (a missing view class or a broken resource
 * fails it), and every string that names a font holds the path of a font asset that loads.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    /** The strings whose values the code passes to Typeface.createFromAsset. */
    private static final int[] FONT_STRINGS = {
            R.string.Aaargh_ttf_url, R.string.Aaux_ProMax_bold_otf_url, R.string.Regular,
            R.string.activity_main_font_text, R.string.app_font_bold, R.string.app_font_light,
            R.string.app_font_regular, R.string.basefont, R.string.boldFont, R.string.boldfont,
            R.string.deals_font, R.string.default_font, R.string.default_font_bold,
            R.string.font_amaranth, R.string.font_awesome, R.string.font_bold, R.string.font_boldroman,
            R.string.font_fallback_bold, R.string.font_fallback_light, R.string.font_family_light,
            R.string.font_family_medium, R.string.font_family_thin, R.string.font_light,
            R.string.font_n_l, R.string.font_n_m, R.string.font_name_kievit_italic,
            R.string.font_name_oswald_medium, R.string.font_oswald, R.string.font_primary_condensed,
            R.string.font_regular, R.string.font_roboto_black, R.string.font_roboto_condensed,
            R.string.font_roboto_regular, R.string.font_roman, R.string.font_subtitle,
            R.string.font_thin, R.string.font_title, R.string.font_use_light,
            R.string.head_line_small_font_file, R.string.helvetica_light, R.string.helvetica_neue,
            R.string.hysteria_light_font_file, R.string.pxGrotesk,
            R.string.roboto_condensedbolditalic, R.string.roboto_lightitalic, R.string.roboto_regular,
            R.string.text_font_bold, R.string.text_font_light, R.string.text_font_regular,
            R.string.typeface_sfui_display_light, R.string.typeface_sfui_display_medium,
            R.string.xbold_font,
            R.string.font_asset_bold, R.string.font_asset_light, R.string.font_asset_regular,
            R.string.font_asset_title, R.string.font_asset_numbers, R.string.font_asset_button,
            R.string.font_asset_body, R.string.font_asset_accent, R.string.font_asset_thin};

    /**
     * Sets the theme before setup() runs the activity's lifecycle, so the layout inflater and the
     * views it creates resolve theme attributes against AppTheme rather than the activity's
     * default theme.
     */
    private static AppCompatActivity themedActivity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    /**
     * The layout names come from the file names in src/main/res/layout, so this test depends on
     * the working directory being the app module.
     */
    @Test
    public void everyLayoutOfTheAppInflatesInTheAppTheme() throws Exception {
        // R.layout also lists the libraries' layouts; the app's own are the files of its layout
        // folder.
        File[] files = new File("src/main/res/layout").listFiles();
        // listFiles returns null when the folder is missing, which would otherwise end in a
        // NullPointerException in the loop below.
        assertNotNull("app layout folder not found", files);
        List<String> appLayouts = new ArrayList<>();
        for (File file : files) {
            // Drops the extension to get the R field name, so "dialog_image_loading.xml" becomes
            // "dialog_image_loading".
            appLayouts.add(file.getName().replace(".xml", ""));
        }

        Map<String, Integer> layouts = new TreeMap<>();
        List<String> failures = new ArrayList<>();
        // Both R classes are searched because an app layout's field can be generated in either
        // one. A name found in both is kept only once in the map, and it is reported only when its
        // two ids differ.
        for (Class<?> layoutClass : new Class<?>[]{R.layout.class, com.mitaza.flipclock.R.layout.class}) {
            for (Field field : layoutClass.getFields()) {
                // Only names from the app's folder are kept, which filters out the library layouts
                // that the R classes also list.
                if (!appLayouts.contains(field.getName())) continue;
                // The TreeMap orders the names alphabetically, so layouts are inflated and
                // reported in a stable order.
                Integer known = layouts.put(field.getName(), field.getInt(null));
                if (known != null && known != field.getInt(null)) {
                    failures.add(field.getName() + ": two ids in the R classes");
                }
            }
        }
        // A file that has no field in either R class cannot be inflated by id, so it is reported
        // here instead.
        for (String name : appLayouts) {
            if (!layouts.containsKey(name)) failures.add(name + ": no R.layout field");
        }

        AppCompatActivity activity = themedActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        // The parent only supplies layout params for the root view; attachToRoot is false, so
        // every inflated view stays detached and none of them piles up in it.
        FrameLayout parent = new FrameLayout(activity);
        for (Map.Entry<String, Integer> layout : layouts.entrySet()) {
            try {
                View view = inflater.inflate(layout.getValue(), parent, false);
                if (view == null) failures.add(layout.getKey() + ": inflated to null");
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null && cause.getCause() != cause) cause = cause.getCause();
                // The message shows the outer throwable, followed by "<- root cause" only when the
                // two differ.
                failures.add(layout.getKey() + ": " + e + (cause != e ? " <- " + cause : ""));
            }
        }
        // The message starts with the count of failures, for example "3 of 120 layouts fail:", and
        // then lists one failure per line.
        assertTrue(failures.size() + " of " + layouts.size() + " layouts fail:\n" + String.join("\n", failures),
                failures.isEmpty());
    }

    /**
     * Each string's value is used directly as a path relative to the assets root.
     */
    @Test
    public void everyFontStringNamesAFontAssetThatLoads() {
        AppCompatActivity activity = themedActivity();
        AssetManager assets = activity.getAssets();
        List<String> failures = new ArrayList<>();
        for (int id : FONT_STRINGS) {
            String path = activity.getString(id);
            // Opening the stream first means a missing file fails with an exception that names the
            // problem. try-with-resources closes the stream before the next string is checked.
            try (InputStream in = assets.open(path)) {
                // A path that opens but yields a null Typeface is still reported as a failure.
                if (Typeface.createFromAsset(assets, path) == null) {
                    failures.add(activity.getResources().getResourceEntryName(id) + " -> " + path + ": no typeface");
                }
            } catch (Exception e) {
                // Failures are written as "entry name -> path: exception", so each bad string can
                // be found by its resource name.
                failures.add(activity.getResources().getResourceEntryName(id) + " -> " + path + ": " + e);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
