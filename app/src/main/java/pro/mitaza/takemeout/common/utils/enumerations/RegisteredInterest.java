/*
 * Four interest-registration states coded 0 to 3, with NOTSURE at 0, convertible to and from the
 * int.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum RegisteredInterest {
  NOTSURE(0), REGISTERED_INTEREST(1), REGISTERED_INTEREST_NOT_ENOUGH_USER(2), DID_NOT_REGISTERED_INTEREST_NOT_ENOUGH_USER(3);

  private final int registeredInterest;

  RegisteredInterest(int registeredInterest) {
    this.registeredInterest = registeredInterest;
  }

  public final int getRegisteredInterestInt() {
    return this.registeredInterest;
  }

  /**
   * Inverse of getRegisteredInterestInt; codes outside 0 to 3 throw IllegalArgumentException, so
   * unlike FeedbackForVIP there is no default.
   */
  public static RegisteredInterest getByInt(int registeredInterestInt){
    switch (registeredInterestInt) {
      case 0:
        return NOTSURE;
      case 1:
        return REGISTERED_INTEREST;
      case 2:
        return REGISTERED_INTEREST_NOT_ENOUGH_USER;
      case 3:
        return DID_NOT_REGISTERED_INTEREST_NOT_ENOUGH_USER;
      default:
        throw new IllegalArgumentException("User type value must be one of these: 1,2,3");
    }
  }
}
