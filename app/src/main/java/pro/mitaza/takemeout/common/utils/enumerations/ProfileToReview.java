/*
 * Ten profile review outcomes coded 0 to 9, from ALLGOOD through NOTCLEAR, convertible to and from
 * their int code.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum ProfileToReview {
  ALLGOOD(0), TOREVIEW(1), RESTRICTED(2), BADPICTURES(3), NOTENOUGHPICS(4),
  UNSUITABLE(5), NOTDIFFERENTIABLE(6), NOTACCEPTED(7), AESTHETIC(8), NOTCLEAR(9);

  private final int profileToReview;

  ProfileToReview(int profileToReview) {
    this.profileToReview = profileToReview;
  }

  public final int getProfileToReviewInt() {
    return this.profileToReview;
  }

  /**
   * Inverse of getProfileToReviewInt for codes 0 to 9; any other code, such as 10 or -1, throws
   * IllegalArgumentException rather than returning a default.
   */
  public static ProfileToReview getByInt(int profileToReviewInt){
    switch (profileToReviewInt) {
      case 0:
        return ALLGOOD;
      case 1:
        return TOREVIEW;
      case 2:
        return RESTRICTED;
      case 3:
        return BADPICTURES;
      case 4:
        return NOTENOUGHPICS;
      case 5:
        return UNSUITABLE;
      case 6:
        return NOTDIFFERENTIABLE;
      case 7:
        return NOTACCEPTED;
      case 8:
        return AESTHETIC;
      case 9:
        return NOTCLEAR;
      default:
        throw new IllegalArgumentException("User type value must be one of these: 1,2,3");
    }
  }
}
