/*
 * No/yes flag coded 0 and 1, convertible both ways.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum FeedbackForVIP {
  FEEDBACK_FOR_VIP_NO(0),
  FEEDBACK_FOR_VIP_YES(1);

  private final int iFeedbackForVIP;

  FeedbackForVIP(int iFeedbackForVIP) {
    this.iFeedbackForVIP = iFeedbackForVIP;
  }

  public final int getFeedbackForVIPInt() {
    return this.iFeedbackForVIP;
  }

  /**
   * Maps 0 and 1 to their constants, and any other code, such as -1 or 2, to FEEDBACK_FOR_VIP_NO
   * instead of throwing.
   */
  public static FeedbackForVIP getByInt(int feedbackForVIPInt) {
    FeedbackForVIP returnFeedbackForVIP = FEEDBACK_FOR_VIP_NO;
    switch (feedbackForVIPInt) {
      case 0:
        returnFeedbackForVIP = FeedbackForVIP.FEEDBACK_FOR_VIP_NO;
        break;
      case 1:
        returnFeedbackForVIP = FeedbackForVIP.FEEDBACK_FOR_VIP_YES;
        break;
      default:
        break;
    }
    return returnFeedbackForVIP;
  }

}
