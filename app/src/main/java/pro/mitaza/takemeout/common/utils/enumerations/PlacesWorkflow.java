/*
 * Seven modes for showing a business, coded 1 to 7; the int getter has the same name as the one in
 * DetailedProfileWorkflow but returns this enum's own code.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum PlacesWorkflow {
  SHOWBUSINESS_TOADDINPROFILE(1), SHOWBUSINESS_TOEDIT(2),
  SHOWBUSINESS_NORMALUSER(3), SHOWBUSINESS_TOMATCHEDUSER(4),
  SHOWBUSINESS_TOMATCHEDANDLOCKUSER(5), SHOWBUSINESS_INVITEDUSER(6),
  SHOWBUSINESS_CHECKINVITATION(7);

  private final int iPlacesWorkflow;

  PlacesWorkflow(int iPlacesWorkflow) {
    this.iPlacesWorkflow = iPlacesWorkflow;
  }

  public final int getDetailedProfileWorkflowInt() {
    return this.iPlacesWorkflow;
  }
}
