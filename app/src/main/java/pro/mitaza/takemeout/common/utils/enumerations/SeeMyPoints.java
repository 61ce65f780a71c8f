/*
 * No/yes flag coded 0 and 1, read through getSeeMyPointsInt, with no reverse lookup.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum SeeMyPoints {
  SEE_MY_POINTS_NO(0),
  SEE_MY_POINTS_YES(1);

  private final int iSeeMyPoints;

  SeeMyPoints(int iSeeMyPoints) {
    this.iSeeMyPoints = iSeeMyPoints;
  }

  public final int getSeeMyPointsInt() {
    return this.iSeeMyPoints;
  }
}
