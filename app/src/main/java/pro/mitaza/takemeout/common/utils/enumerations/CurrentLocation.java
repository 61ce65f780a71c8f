/*
 * Three location choices, near me, London or other, coded 0 to 2.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum CurrentLocation {
  NEARME(0),
  LONDON(1),
  OTHER(2);

  private final int iLocation;

  CurrentLocation(int iLocation) {
    this.iLocation = iLocation;
  }

  public final int getCurrentLocationInt() {
    return this.iLocation;
  }
}
