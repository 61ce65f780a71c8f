/*
 * Drives the edit-profile screen end to end through an AppDriver and a test backend, checking both
 * the server's stored values and the local UserProfileManager after each action. Every test first
 * calls signIn, which builds a fresh driver and closes the startup prompt, usually through
 * openEditor. Photo tests pass through a shared chain: choose a source in the picture dialog,
 * answer the outside app or the permission prompt, then cropAndWait until the slot frame turns
 * filled. Gallery picks rely on MediaProvider, whose static path galleryPicture sets before any
 * query can resolve the content URI.
 */
package pro.mitaza.takemeout.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import pro.mitaza.takemeout.AppDriver;
import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.ui.popups.RetrievePictureDialog;
import pro.mitaza.takemeout.ui.popups.RewardProfileCompleteDialog;
import pro.mitaza.takemeout.ui.popups.WhatsNewDialog;
import pro.mitaza.takemeout.ui.user.detailedProfileView.DetailedProfileActivity;
import pro.mitaza.takemeout.ui.user.editProfileMenu.UserEditProfileActivity;
import pro.mitaza.takemeout.ui.user.editProfileMenu.retrieve_picture.FacebookAlbumsActivity;
import pro.mitaza.takemeout.ui.user.editProfileMenu.retrieve_picture.PhotoCropActivity;

/**
 * Editing the profile texts and managing the photos in UserEditProfileActivity, opened from
 * the side drawer after signing in. Sophie (backend user 101) has photos in slots 0 and 1; Mia
 * (601) has four photos, a job, no about text and has not had the profile bonus yet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileJobsTest {

    /**
     * Backend ids used to query the test server for the two signed-in accounts; they differ from
     * the ids passed to signIn.
     */
    private static final long SOPHIE = 101;
    private static final long MIA = 601;

    /**
     * Item positions in the picture source dialog; choose passes them straight to clickOnItem.
     */
    private static final int FACEBOOK = 0;
    private static final int GALLERY = 1;
    private static final int CAMERA = 2;

    /**
     * Replaced by signIn at the start of every test, so helpers that use it work only after a
     * sign-in.
     */
    private AppDriver app;

    // ------------------------------------------------------------------ edit the profile texts

    /** Opened from the own profile screen; saved texts reach the server and show there on the way back. */
    @Test
    public void editedTextsAreSavedOnTheServer() {
        // The own profile screen is reached by the main profile image, and its left force-chat
        // button opens the editor there.
        Activity main = signIn("1000101");
        app.click(main, R.id.mainProfileImage);
        app.runUntil("the own profile", () -> app.top() instanceof DetailedProfileActivity);
        app.click(app.top(), R.id.act_detailedprofile_button_forcechat_left);
        app.runUntil("the editor", () -> app.top() instanceof UserEditProfileActivity);
        UserEditProfileActivity editor = app.top(UserEditProfileActivity.class);
        // The save control is this TextView; it shows "Ready to save" once a field changes and
        // turns invisible when saving ends.
        TextView save = (TextView) editor.findViewById(R.id.editProfilePictureTextView);

        type(editor, R.id.aboutEditText, "Sunday markets and long walks.");
        type(editor, R.id.jobEditText, "Landscape architect");
        type(editor, R.id.usernameEditText, "sophie_h");
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals("Ready to save", save.getText().toString());
        app.click(save);
        // One reply per edited field; invisibility of the save control is the only signal that all
        // three are done.
        app.runUntil("the three replies", () -> save.getVisibility() == View.INVISIBLE);

        assertEquals("Sunday markets and long walks.", app.server.getBackend().text(SOPHIE, "about"));
        assertEquals("Landscape architect", app.server.getBackend().text(SOPHIE, "job"));
        assertEquals("sophie_h", app.server.getBackend().text(SOPHIE, "username"));
        // Besides the server, the local manager must hold the new job and username.
        assertEquals("Landscape architect", UserProfileManager.getInstance().getJob());
        assertEquals("sophie_h", UserProfileManager.getInstance().getUsername());

        // After a successful save, cancel leaves at once with no warning, unlike the unsaved case
        // in the username test.
        app.click(editor, R.id.EditProfileCancelDescription);
        app.runUntil("the own profile again", () -> app.top() instanceof DetailedProfileActivity);
        assertEquals("Sunday markets and long walks.",
                ((TextView) app.top().findViewById(R.id.act_detailedprofile_textview_subtitle)).getText().toString());
    }

    @Test
    public void completingTheProfileEarnsTheBonusOnce() {
        UserEditProfileActivity editor = openEditor("1000601");
        // Captured before saving so the assertions check a difference of exactly the bonus,
        // whatever the seeded balance.
        int before = app.server.getBackend().credits(MIA);

        type(editor, R.id.aboutEditText, "Baking and bouldering.");
        app.click(editor, R.id.editProfilePictureTextView);
        // Filling the only empty text field completes the profile, and the reward popup is what
        // the wait keys on.
        app.runUntil("the reward popup", () -> app.dialog(RewardProfileCompleteDialog.class) != null);

        int bonus = 10;
        // Example: with 50 credits before, server and local balance both read 60 after the save.
        assertEquals(before + bonus, app.server.getBackend().credits(MIA));
        assertEquals(before + bonus, UserProfileManager.getInstance().getTmoMoney());
        // Tapping the caption dismisses the popup; the next line checks it is gone.
        app.click(app.dialog(RewardProfileCompleteDialog.class).getView().findViewById(R.id.caption_text));
        assertNull(app.dialog(RewardProfileCompleteDialog.class));
        assertTrue(UserProfileManager.getInstance().isProfileSetUp());

        // A later save of the complete profile asks for no bonus and shows no popup.
        type(editor, R.id.jobEditText, "Pastry chef");
        app.click(editor, R.id.editProfilePictureTextView);
        // No popup appears this time, so the wait uses the save control turning invisible instead.
        app.runUntil("the job saved", () -> editor.findViewById(R.id.editProfilePictureTextView).getVisibility() == View.INVISIBLE);
        assertEquals("Pastry chef", app.server.getBackend().text(MIA, "job"));
        assertNull(app.dialog(RewardProfileCompleteDialog.class));
        assertEquals(before + bonus, app.server.getBackend().credits(MIA));
        assertEquals(before + bonus, UserProfileManager.getInstance().getTmoMoney());
    }

    /** A name over 40 characters is refused before anything is sent; back then warns once before leaving. */
    @Test
    public void aTooLongUsernameIsRefusedAndBackWarnsOfTheUnsavedEdit() {
        UserEditProfileActivity editor = openEditor("1000101");
        type(editor, R.id.usernameEditText, "sophie_the_architect_from_north_london_uk");
        app.click(editor, R.id.editProfilePictureTextView);
        // Nothing should be sent, so there is no condition to wait on; ten pumps give any stray
        // request a chance to go out before the server and the manager are checked.
        for (int i = 0; i < 10; i++) {
            app.pump();
        }

        assertEquals("Your user name can be at most 40 characters long.", lastPopupText());
        // The name is 41 characters long, one over the limit; both copies keep the seeded value.
        assertEquals("sophie", app.server.getBackend().text(SOPHIE, "username"));
        assertEquals("sophie", UserProfileManager.getInstance().getUsername());

        // The first cancel only shows the warning and leaves the editor on top; the second one
        // finishes it.
        app.click(editor, R.id.EditProfileCancelDescription);
        assertEquals("Your changes were not saved.", lastPopupText());
        assertEquals(UserEditProfileActivity.class, app.top().getClass());
        app.click(editor, R.id.EditProfileCancelDescription);
        assertTrue(editor.isFinishing());
    }

    // ------------------------------------------------------------------ manage the photos

    /** The gallery answers with a media content URI that PathFinder resolves; storage access is asked for first. */
    @Test
    public void aPhotoFromTheGalleryFillsTheTappedSlot() {
        UserEditProfileActivity editor = openEditor("1000101");
        // The picture file and provider must exist before the screen queries the returned URI.
        Uri picked = galleryPicture();

        app.click(editor, R.id.thirdPhotoImageView);
        choose(GALLERY);
        answerOutside(editor, new Intent().setData(picked));
        // allowPermissions polls for the request, so this passes whether the screen asks before or
        // after the gallery result arrives.
        allowPermissions(editor, Manifest.permission.READ_EXTERNAL_STORAGE);
        cropAndWait(editor, R.id.slotFrame2);

        List<String> photos = app.server.getBackend().photos(SOPHIE);
        assertEquals(3, photos.size());
        // Entries read slot, type, path: the third photo tapped lands in slot 2 with type 1 and an
        // uploaded path.
        assertTrue(photos.get(2), photos.get(2).startsWith("2:1:/backend/upload/"));
    }

    /** The camera is asked for with its permissions; its photo replaces the main picture. */
    @Test
    public void aCameraPhotoBecomesTheMainPicture() {
        UserEditProfileActivity editor = openEditor("1000101");
        // Declares a camera feature in the shadowed package manager, so any camera check the
        // screen makes finds one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        String oldMain = app.server.getBackend().mainPhoto(SOPHIE);

        // Slot 0 is already filled, so cropAndWait cannot be used here: its frame would count as
        // filled before the upload, hence the explicit wait on the photo URL.
        app.click(editor, R.id.slotFrame0);
        choose(CAMERA);
        allowPermissions(editor, Manifest.permission.CAMERA);
        allowPermissions(editor, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allowPermissions(editor, Manifest.permission.READ_EXTERNAL_STORAGE);
        app.runUntil("the crop screen", () -> app.top() instanceof PhotoCropActivity);
        app.click(app.top(), R.id.photo_crop_done);
        app.runUntil("the new main picture", () -> !UserProfileManager.getInstance().getPhotoUrl().endsWith(oldMain));

        String main = app.server.getBackend().mainPhoto(SOPHIE);
        assertTrue(main, main.startsWith("/backend/upload/"));
        // The camera photo replaces the main one rather than adding a third.
        assertEquals(2, app.server.getBackend().photos(SOPHIE).size());
        assertTrue(UserProfileManager.getInstance().getPhotoUrl().endsWith(main));
        // The editor must show the very Bitmap object that internal storage returns for the new
        // URL, not just an equal image.
        assertSame(InternalStorageOperations.getInstance().loadUserPicture(UserProfileManager.getInstance().getPhotoUrl()),
                shown(editor, R.id.mainProfileImageView));
        // kept on the phone under its upload name
        File stored = new File(RuntimeEnvironment.getApplication().getFilesDir() + "/USERPICTURES", main.substring("/backend/upload/".length()));
        // Polled because the write to disk can finish after the URL has changed.
        app.runUntil("the picture on disk", stored::exists);
    }

    @Test
    public void aPhotoImportedFromFacebookAlbumsFillsTheTappedSlot() {
        UserEditProfileActivity editor = openEditor("1000101");

        app.click(editor, R.id.fourthPhotoImageView);
        choose(FACEBOOK);
        // The grid fills after the albums load, so both the screen and a non-empty grid are
        // awaited.
        app.runUntil("the albums", () -> app.top() instanceof FacebookAlbumsActivity
                && ((GridView) app.top().findViewById(R.id.facebook_albums_grid)).getCount() > 0);
        GridView grid = (GridView) app.top().findViewById(R.id.facebook_albums_grid);
        // The first click opens the first album, whose title is checked; the second click picks
        // the first photo in it.
        shadowOf(grid).performItemClick(0);
        assertEquals("Profile Pictures", ((TextView) app.top().findViewById(R.id.facebook_albums_title)).getText().toString());
        shadowOf(grid).performItemClick(0);
        cropAndWait(editor, R.id.slotFrame3);

        List<String> photos = app.server.getBackend().photos(SOPHIE);
        assertEquals(3, photos.size());
        // The fourth slot yields slot field 3.
        assertTrue(photos.get(2), photos.get(2).startsWith("3:1:/backend/upload/"));
    }

    /** Two selected photos swap places on "save"; the delete icon of a filled slot removes its photo. */
    @Test
    public void photosAreSwappedAndDeleted() {
        UserEditProfileActivity editor = openEditor("1000101");
        List<String> seeded = app.server.getBackend().photos(SOPHIE);
        // Drops the four-character slot and type prefix such as "0:1:", which holds only while
        // both are single digits.
        String mainUrl = seeded.get(0).substring(4);
        String secondUrl = seeded.get(1).substring(4);
        // An enabled image view marks a finished download; the bitmap read next would otherwise be
        // missing.
        app.runUntil("both photos downloaded", () -> editor.findViewById(R.id.mainProfileImageView).isEnabled()
                && editor.findViewById(R.id.secondPhotoImageView).isEnabled());
        Bitmap second = shown(editor, R.id.secondPhotoImageView);

        // Selecting the two photos and then saving performs the swap.
        app.click(editor, R.id.mainProfileImageView);
        app.click(editor, R.id.secondPhotoImageView);
        app.click(editor, R.id.editProfilePictureTextView);
        app.runUntil("the swap", () -> UserProfileManager.getInstance().getPhotoUrl().endsWith(secondUrl));
        assertEquals(Arrays.asList("0:1:" + secondUrl, "1:1:" + mainUrl), app.server.getBackend().photos(SOPHIE));
        // Same Bitmap object: the swap moves the downloaded image rather than loading it again.
        assertSame(second, shown(editor, R.id.mainProfileImageView));

        // Clicking the filled frame of slot 1 deletes its photo, leaving only the former second
        // photo in slot 0.
        app.click(editor, R.id.slotFrame1);
        app.runUntil("the deletion", () -> !showsPhoto(editor, R.id.slotFrame1));
        assertEquals(Arrays.asList("0:1:" + secondUrl), app.server.getBackend().photos(SOPHIE));
        assertTrue(showsPhoto(editor, R.id.slotFrame0));
    }

    /** In the gallery view a new photo is private: the server keeps it apart from the profile photos. */
    @Test
    public void aPhotoAddedInTheGalleryViewIsPrivate() {
        UserEditProfileActivity editor = openEditor("1000101");
        // Granted up front, so no permission prompt has to be answered in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri picked = galleryPicture();

        app.click(editor, R.id.photoTypeTextView);
        // After the toggle the label reads PROFILE and slot 1 shows empty even though a public
        // photo sits there.
        assertEquals("PROFILE", ((TextView) editor.findViewById(R.id.photoTypeTextView)).getText().toString());
        assertFalse(showsPhoto(editor, R.id.slotFrame1));
        app.click(editor, R.id.secondPhotoImageView);
        choose(GALLERY);
        answerOutside(editor, new Intent().setData(picked));
        cropAndWait(editor, R.id.slotFrame1);

        List<String> photos = app.server.getBackend().photos(SOPHIE);
        assertEquals(3, photos.size());
        // Type 2 marks the photo added in this view, kept apart from the type 1 photos.
        assertTrue(photos.get(2), photos.get(2).startsWith("1:2:/backend/upload/"));
        // Back in the profile view, slot 1 still shows the public photo.
        app.click(editor, R.id.photoTypeTextView);
        assertTrue(showsPhoto(editor, R.id.slotFrame1));
        // The manager's list counts all three server entries, the private one included.
        assertEquals(3, UserProfileManager.getInstance().getPhotos().size());
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in and opens the editor from the side drawer. */
    private UserEditProfileActivity openEditor(String facebookId) {
        Activity main = signIn(facebookId);
        // The drawer item with this id opens the editor, as the wait that follows requires.
        app.click(main, R.id.logoutMenu);
        app.runUntil("the editor", () -> app.top() instanceof UserEditProfileActivity);
        return app.top(UserEditProfileActivity.class);
    }

    /** Signs in and closes the startup prompt as the user does; returns the main screen. */
    private Activity signIn(String facebookId) {
        // A new driver per sign-in keeps state from earlier tests out.
        app = AppDriver.freshProcess();
        Activity main = app.signIn(facebookId);
        // The prompt appears after sign-in and must be closed before the main screen is used.
        app.runUntil("the startup prompt", () -> app.dialog(WhatsNewDialog.class) != null);
        app.click(app.dialog(WhatsNewDialog.class).getView().findViewById(R.id.btn_done));
        return main;
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        // Pumps so any work the edit posts runs before the caller checks the screen.
        app.pump();
    }

    /** Picks a source in the "retrieve picture" dialog (0 Facebook, 1 gallery, 2 camera). */
    private void choose(int source) {
        RetrievePictureDialog picker = app.dialog(RetrievePictureDialog.class);
        assertNotNull("no picture source dialog", picker);
        // Fails with a null pointer if the dialog has no underlying AlertDialog.
        shadowOf((AlertDialog) picker.getDialog()).clickOnItem(source);
        app.pump();
    }

    /** The other app (gallery) started last for a result answers RESULT_OK with data. */
    private void answerOutside(Activity screen, Intent data) {
        // The most recently started outside intent is the one answered.
        Intent asked = app.outside.get(app.outside.size() - 1);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, data);
        app.pump();
    }

    /** The user allows the permission the screen asks for at the system prompt, which answers as Android does. */
    private void allowPermissions(Activity screen, String permission) {
        app.runUntil("a request for " + permission, () -> {
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            // Checking the last request, not the first, lets successive calls follow a screen that
            // asks for one permission after another.
            return request != null && Arrays.asList(request.requestedPermissions).contains(permission);
        });
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Granting in the application too makes later permission checks succeed, not just this
        // callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", granted);
        // Delivers the answer through the activity's result dispatch under the framework prefix
        // for permission requests, so the screen's permission callback runs with an all-granted
        // array.
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
        app.pump();
    }

    /** Confirms the crop and waits until the editor shows the uploaded photo in the slot of that frame. */
    private void cropAndWait(UserEditProfileActivity editor, int frameId) {
        app.runUntil("the crop screen", () -> app.top() instanceof PhotoCropActivity);
        app.click(app.top(), R.id.photo_crop_done);
        // Requiring the editor on top ensures the crop screen has closed before the slot is
        // checked.
        app.runUntil("the uploaded photo", () -> app.top() == editor && showsPhoto(editor, frameId));
    }

    /** A filled slot has the primary frame, an empty one the grey frame. */
    private static boolean showsPhoto(Activity editor, int frameId) {
        View frame = editor.findViewById(frameId);
        // Compares the resource the frame background was created from; any other drawable counts
        // as empty.
        return shadowOf(frame.getBackground()).getCreatedFromResId() == R.drawable.slot_frame_primary;
    }

    private static Bitmap shown(Activity editor, int slotId) {
        // Assumes the slot shows a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(slotId)).getDrawable()).getBitmap();
    }

    private static String lastPopupText() {
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown yet.
        return popup == null ? null : ((TextView) popup.findViewById(R.id.popup_dialog_message)).getText().toString();
    }

    /** A picture in the camera folder, served by the media provider as row 42 of the images. */
    private static Uri galleryPicture() {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            dir.mkdirs();
            File file = new File(dir, "beach.jpg");
            // A 640 by 480 JPEG gives the crop screen a real image to load.
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Must be set before the provider answers any query, since every row returns this
            // path.
            MediaProvider.path = file.getPath();
            // Registered under the "media" authority that the images content URI uses, so
            // resolving it reaches this provider.
            Robolectric.setupContentProvider(MediaProvider.class, "media");
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The phone's media store: every image row is the one picture file. */
    public static class MediaProvider extends ContentProvider {

        /**
         * Static because Robolectric creates the provider instance, and galleryPicture has no
         * other way to hand it the file.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection, selection and row id are ignored; each query yields one row with the
            // data column only.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a JPEG type.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates store nothing and report nothing changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
