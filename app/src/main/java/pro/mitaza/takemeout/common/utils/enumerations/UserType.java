/*
 * Three user tiers with codes SILVER 1, GOLD 2 and BRONZE 3.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum UserType {
  SILVER(1), GOLD(2), BRONZE(3);

  private final int userType;

  UserType(int userType) {
    this.userType = userType;
  }

  public final int getUserTypeInt() {
    return this.userType;
  }

  /**
   * Any code other than 1, 2 or 3, including 0, throws IllegalArgumentException.
   */
  public static UserType getByInt(int userType){
    switch (userType) {
      case 1:
        return SILVER;
      case 2:
        return GOLD;
      case 3:
        return BRONZE;
      default:
        throw new IllegalArgumentException("User type value must be one of these: 1,2,3");
    }
  }
}
