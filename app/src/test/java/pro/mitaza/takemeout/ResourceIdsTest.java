/*
 * Pins a set of resource ids to the literal numbers that other code uses in their place. If a
 * change to the resources shifts the generated ids, these assertions fail before the literals in
 * that code point at other resources.
 */
package pro.mitaza.takemeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The code uses resource ids as literal numbers: the generated R must keep them. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    /**
     * Each assertion pairs one literal with the generated constant it must stay equal to.
     */
    @Test
    public void pinnedIdsKeepTheLiteralValuesTheCodeUses() {
        assertEquals(0x7f01000a, R.anim.settings_fade_out);
        assertEquals(0x7f010027, R.anim.transition_close_editor_exit);
        assertEquals(0x7f050025, R.color.inactive_grey);
        assertEquals(0x7f0801dc, R.id.flMainContainer);
        assertEquals(0x7f080441, R.id.flipClock);
        assertEquals(0x7f0a008b, R.layout.dialog_image_loading);
        assertEquals(0x7f0e00a8, R.style.UserAgreementsDialogTheme);
    }

    /**
     * Goes further than the equality checks by showing that the raw number still resolves at
     * runtime to dialog_image_loading and inflates.
     */
    @Test
    public void pinnedLayoutInflatesByItsNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null root means the layout is inflated without a parent, the same way a caller holding
        // only the number would use it.
        View view = LayoutInflater.from(activity).inflate(0x7f0a008b, null);
        assertNotNull(view);
        assertEquals("dialog_image_loading", activity.getResources().getResourceEntryName(0x7f0a008b));
    }
}
