/*
 * Three cases, budget increase, three stars and four stars, coded 0 to 2 and returned by
 * getNeedVIPenum.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum NeedVIPEnum {
  NEEDVIP_INCREASEBUDGET(0),
  NEEDVIP_3STARS(1),
  NEEDVIP_4STARS(2);

  private final int iNeedVIP;

  NeedVIPEnum(int iNeedVIP) {
    this.iNeedVIP = iNeedVIP;
  }

  public final int getNeedVIPenum() {
    return this.iNeedVIP;
  }
}
