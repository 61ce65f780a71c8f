package pro.mitaza.takemeout.ui.user.editProfileMenu.retrieve_picture;

/**
 * Implemented by the activity hosting RetrievePictureDialog, to hear that the dialog closed
 * without a picture source chosen.
 */
public interface OnRetrievePictureDialogListener {

    void onRetrievePictureCancelled();

}
