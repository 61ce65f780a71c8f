/*
 * Builds a 300 x 200 picture, with the left 100 columns red and the rest blue, and opens
 * PhotoCropActivity with it. It then checks what ends up in the profile manager's shared
 * profileBitmap after done, after a drag, or after cancel. The crop side is 200, the picture's
 * height. Reading two pixels on either side of the red/blue border shows where the square frame
 * was placed. setUp clears profileBitmap before each test, so one test's crop can't leak into the
 * next, and above all not into the cancel check.
 */
package pro.mitaza.takemeout.ui.user.editProfileMenu.retrieve_picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;

/** PhotoCropActivity hands back the framed square as result 1, or nothing when cancelled. */
@RunWith(RobolectricTestRunner.class)
public class PhotoCropActivityTest {

    private Bitmap picture;

    @Before
    public void setUp() {
        // profileBitmap is state on a singleton that every test here shares, so it is reset to
        // null before each one.
        UserProfileManager.getInstance().profileBitmap = null;
        // 300 x 200: left 100 px red, the rest blue.
        picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // Columns 0 to 99 are painted red one pixel at a time, so the border between red and blue
        // falls at picture x 100.
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, Color.RED);
            }
        }
    }

    /** Starts the crop screen from a caller as the edit profile screen does. */
    private PhotoCropActivity startCrop() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoCropActivity.start(caller, picture);
        // This only checks that start asks for PhotoCropActivity for a result. The activity under
        // test is built separately below, with Robolectric's default intent.
        assertEquals(PhotoCropActivity.class.getName(),
                shadowOf(caller).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ActivityController<PhotoCropActivity> controller = Robolectric.buildActivity(PhotoCropActivity.class).setup();
        // Idling the main looper runs the work that was posted during setup, so the crop view is
        // laid out before anything is clicked or touched.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void usePhotoReturnsTheCentredSquareAsResultOne() {
        PhotoCropActivity crop = startCrop();
        crop.findViewById(R.id.photo_crop_done).performClick();

        // The expected result code is the literal 1, not Activity.RESULT_OK, which is -1.
        assertEquals(1, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        Bitmap cropped = UserProfileManager.getInstance().profileBitmap;
        // The square keeps the picture's shorter side, so 200 of the 300 columns are kept.
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        // Centred: x 50..249 of the picture, so red up to x 49 of the crop, then blue.
        assertEquals(Color.RED, cropped.getPixel(49, 100));
        // With the frame starting at 50, crop x 50 is picture x 100, the first blue column.
        assertEquals(Color.BLUE, cropped.getPixel(50, 100));
    }

    @Test
    public void draggingStopsTheFrameAtThePicturesEdge() {
        PhotoCropActivity crop = startCrop();
        // The crop view that takes touches is the first child of photo_crop_container.
        View cropView = ((FrameLayout) crop.findViewById(R.id.photo_crop_container)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // The finger goes down at (100, 100) and then moves to x -5000, far past the picture's
        // left edge, so the frame's position has to be clamped.
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, -5000, 100, 0));
        crop.findViewById(R.id.photo_crop_done).performClick();

        // Dragged far to the left: the frame stops at x 0, all red up to x 99.
        Bitmap cropped = UserProfileManager.getInstance().profileBitmap;
        // With the frame at x 0, crop and picture columns match: 99 is still red and 100 is the
        // first blue.
        assertEquals(Color.RED, cropped.getPixel(99, 100));
        assertEquals(Color.BLUE, cropped.getPixel(100, 100));
    }

    @Test
    public void cancelReturnsNoPicture() {
        PhotoCropActivity crop = startCrop();
        crop.findViewById(R.id.photo_crop_cancel).performClick();

        // Cancel gives RESULT_CANCELED and leaves profileBitmap at the null that setUp put there.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        assertNull(UserProfileManager.getInstance().profileBitmap);
    }
}
