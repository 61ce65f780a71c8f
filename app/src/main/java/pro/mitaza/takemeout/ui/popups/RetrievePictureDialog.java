/*
 * Offers three ways to get a profile picture, Facebook, gallery and camera, as a list built from
 * items through DialogListAdapter. Choosing index 0 starts a Facebook login through the
 * LoginManager passed to setLoginManager; indexes 1 and 2 call into the host, which must be a
 * UserEditProfileActivity. Each choice sets itemSelected, and onDismiss uses that flag to tell the
 * listener taken from the host in onAttach that the user left without choosing.
 */
package pro.mitaza.takemeout.ui.popups;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.Arrays;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.Constant;
import pro.mitaza.takemeout.common.user_profile_manager.UserProfileManager;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.ui.user.editProfileMenu.UserEditProfileActivity;
import pro.mitaza.takemeout.ui.user.editProfileMenu.retrieve_picture.OnRetrievePictureDialogListener;

public class RetrievePictureDialog extends DialogFragment {

    private LoginManager loginManager;
    private OnRetrievePictureDialogListener listener;

    /**
     * Order matters: the click handler and the adapter's camera check use positions 0, 1 and 2 of
     * this array.
     */
    private final DialogItem[] items = {
            new DialogItem(R.drawable.ic_facebook, R.string.retrieve_image_from_facebook),
            new DialogItem(R.drawable.ic_photo_image, R.string.retrieve_image_from_gallery),
            new DialogItem(R.drawable.ic_photo_camera, R.string.retrieve_image_from_camera)
    };
    /**
     * Set by every handled selection and read only in onDismiss, to tell a choice from a cancel.
     */
    private boolean itemSelected = false;

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);

        // A host that does not implement the listener leaves it null, and cancellations are then
        // not reported.
        if(c instanceof OnRetrievePictureDialogListener) {
            this.listener = (OnRetrievePictureDialogListener) c;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment through its own transaction; commit schedules the add rather than
        // running it immediately.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        DialogListAdapter adapter = new DialogListAdapter(getContext(), R.layout.dialog_item, items);
        AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext(), R.style.DialogDefault);

        alert.setTitle(getString(R.string.retrieve_image_method))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // On Select
                        if (which == 0) {
                            loginWithFacebook();

                            itemSelected = true;
                        } else if (which == 1) {
                            ((UserEditProfileActivity) getActivity()).launchGalleryPicker();

                            itemSelected = true;
                        } else if (which == 2){
                            // Without a camera the gallery is opened instead, which matches the
                            // faded camera row in the adapter.
                            if(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
                                UtilityClass.trackUserAction(getContext(), Constant.EVENT_CAMERA_SELECTED);

                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){

                                    // From API 23 the camera permission is requested at run time
                                    // with request code 2500, and the result goes to the
                                    // activity's onRequestPermissionsResult; on older versions
                                    // permissions are granted at install, so capture starts
                                    // directly.
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        UtilityClass.trackUserAction(getContext(), Constant.EVENT_CAMERA_PERMISSION_REQUESTED);
                                        getActivity().requestPermissions(
                                                new String[]{Manifest.permission.CAMERA},
                                                2500);
                                    }
                                    else
                                        ((UserEditProfileActivity) getActivity()).startCameraCapture();
                                }
                                else
                                    ((UserEditProfileActivity) getActivity()).startCameraCapture();
                            }
                            else
                                ((UserEditProfileActivity) getActivity()).launchGalleryPicker();

                            // Set even when only a permission request was made, so dismissing
                            // afterwards does not report a cancel.
                            itemSelected = true;
                        }
                    }
                });

        return alert.create();
    }

    /**
     * Must be called before the Facebook option is chosen, because loginWithFacebook uses
     * loginManager without a check.
     */
    public void setLoginManager(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    private void loginWithFacebook() {
        // The token refresh is asynchronous, so the login request does not wait for it.
        AccessToken.refreshCurrentAccessTokenAsync();
        this.loginManager.logInWithReadPermissions(getActivity(), Arrays.asList("user_photos"));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Clicking a list item also dismisses an AlertDialog, so this flag is what separates a
        // choice from a cancel.
        if(this.listener != null && !itemSelected) {
            this.listener.onRetrievePictureCancelled();
        }
    }

    private class DialogListAdapter extends ArrayAdapter<DialogItem> {

        private int layoutRes;

        public DialogListAdapter(Context context, int layoutRes, DialogItem[] items) {
            super(context, layoutRes, items);
            this.layoutRes = layoutRes;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View v = LayoutInflater.from(getContext())
                    .inflate(this.layoutRes, null, false);

            TextView label = (TextView) v.findViewById(R.id.scheduled_earn_date);
            label.setText(((DialogItem) this.getItem(position)).getLabelRes());

            ImageView icon = (ImageView) v.findViewById(R.id.pick_image_type);
            icon.setImageResource(((DialogItem) this.getItem(position)).getIconRes());

            UserProfileManager.getInstance().getProfileUser();

            // Grey out the camera option on devices without a camera
            if(position == 2 && !getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                // The row is only faded and stays clickable; the click handler then falls back to
                // the gallery.
                v.findViewById(R.id.pick_image_type_group).setAlpha(0.5f);
            }

            return v;
        }
    }

    private class DialogItem {
        private int iconRes;
        private int labelRes;

        public DialogItem(int iconRes, int labelRes) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        /**
         * Returns the string resolved from labelRes through the enclosing fragment, so the
         * fragment must be attached.
         */
        public String getLabelRes() {
            return RetrievePictureDialog.this.getString(labelRes);
        }

    }
}
