/*
 * Draws its own background as a bitmap: the avatar drawable for the current user type fills the
 * layout, with transparent rectangles cleared where the name, e-mail and phone edit texts sit. The
 * bitmap is stored in InternalStorageOperations under one key per user type and reused on later
 * draws of the same size. Each hole is placed by walking from its edit text up through the parents
 * and adding each parent's offset until this layout is reached.
 */
package pro.mitaza.takemeout.ui.user.editProfileMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * Layout that draws a background with transparent holes cut behind its edit texts.
 */

public class UserEditProfileLayout extends LinearLayout {

    private Paint paint;

    private String bitmapKeyPrefix = "HOLEINBITMAP";

    public UserEditProfileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public UserEditProfileLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // A LinearLayout skips onDraw by default, so without this the background would never be
        // drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Built on the first draw and reused while the layout size stays the same. Hole positions
        // therefore reflect the layout as it was at the draw that built it.
        Bitmap cachedBitmap = InternalStorageOperations.getInstance().getCachedBitmap(bitmapKeyPrefix + UserProfileManager.getInstance().getUserType().getUserTypeInt());
        // A cached bitmap whose size differs from the current layout is dropped and rebuilt.
        if (cachedBitmap != null && (cachedBitmap.getWidth() != getWidth() || cachedBitmap.getHeight() != getHeight())) {
            cachedBitmap = null;
        }

        EditText editTextName = (EditText) findViewById(R.id.user_name_edit_text);
        EditText editTextEmail = (EditText) findViewById(R.id.user_e_mail_edit_text);
        EditText editTextPhone = (EditText) findViewById(R.id.user_phone_edit_text);

        if (cachedBitmap == null) {
            Drawable shape = ContextCompat.getDrawable(getContext(), UtilityClass.getUserTypeAvatarRes(UserProfileManager.getInstance().getUserType()));
            shape.setBounds(0, 0, getWidth(), getHeight());

            // RGB_565 has no alpha channel; cutHole copies into ARGB_8888 so the cleared pixels
            // can become transparent.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            Canvas tempCanvas = new Canvas(bitmap);
            shape.draw(tempCanvas);

            // Each cutHole returns a new bitmap, so the calls chain. All three edit texts must
            // exist among this layout's descendants.
            bitmap = cutHole(bitmap, getRelativeRect(editTextName, getViewRect(editTextName)));
            bitmap = cutHole(bitmap, getRelativeRect(editTextEmail, getViewRect(editTextEmail)));
            bitmap = cutHole(bitmap, getRelativeRect(editTextPhone, getViewRect(editTextPhone)));

            InternalStorageOperations.getInstance().putBitmap(bitmapKeyPrefix + UserProfileManager.getInstance().getUserType().getUserTypeInt(), bitmap);
            cachedBitmap = bitmap;
        }

        canvas.drawBitmap(cachedBitmap, 0, 0, paint);
    }

    private Rect getViewRect(View view) {
        return new Rect(0, 0, view.getWidth(), view.getHeight());
    }

    /**
     * Adds the child's hit-rect offset (its position in its parent) to childRect in place, then
     * repeats with the parent until the parent is this layout. Example: a 300x48 edit text at
     * 16,10 in a row at 0,200 gives 16,210 to 316,258.
     */
    private Rect getRelativeRect(View child, Rect childRect) {
        Rect parentRect = new Rect();
        child.getHitRect(parentRect);
        offsetRect(childRect, parentRect);

        if (!equals(child.getParent())) {
            return getRelativeRect((View) child.getParent(), childRect);
        } else {
            return childRect;
        }
    }

    /**
     * Moves rect by the left and top of offset and keeps its own size; the size of offset is
     * ignored.
     */
    private Rect offsetRect(Rect rect, Rect offset) {
        int width = rect.width();
        int height = rect.height();

        rect.left += offset.left;
        rect.right = rect.left + width;

        rect.top += offset.top;
        rect.bottom = rect.top + height;

        return rect;
    }

    /**
     * Copies holeBitmap into a new ARGB_8888 bitmap and draws rect with CLEAR, which makes those
     * pixels fully transparent so anything drawn beneath this layout shows through.
     */
    private Bitmap cutHole(Bitmap holeBitmap, Rect rect) {
        Bitmap bitmap = Bitmap.createBitmap(holeBitmap.getWidth(), holeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        canvas.drawBitmap(holeBitmap, 0, 0, paint);

        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(rect, paint);

        return bitmap;
    }
}
