/*
 * No/yes VIP flag coded 1 and 2, not 0 and 1 like the other flags.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum VIPStatus {
  VIP_NO(1),
  VIP_YES(2);

  private final int iVIP;

  VIPStatus(int iVIP) {
    this.iVIP = iVIP;
  }

  public final int getVIPStatusInt() {
    return this.iVIP;
  }
}
