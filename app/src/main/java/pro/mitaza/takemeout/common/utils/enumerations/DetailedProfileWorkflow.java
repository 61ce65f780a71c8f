/*
 * Nine profile-screen workflow modes coded 1 to 9, with a reverse lookup from code to constant
 * that is built once when the enum class loads.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

import java.util.HashMap;
import java.util.Map;

public enum DetailedProfileWorkflow {
  WORKFLOW_SHOWPROFILES(1),
  WORKFLOW_MATCH_AND_LOCK(2),
  WORKFLOW_MATCH_DATE(3),
  WORKFLOW_MATCH_INVITED(4),
  WORKFLOW_EDIT_PROFILE(5),
  WORKFLOW_QUICK_PROFILE(6),
  WORKFLOW_MATCH_LIST(7),
  WORKFLOW_INVITATION_SENT(8),
  WORKFLOW_INVITATION_RECEIVED(9);

  private final int iDetailedProfileWorkflow;
  /**
   * Filled by the static block after all constants exist; the codes are distinct, so each key maps
   * to exactly one constant.
   */
  private static Map<Integer, DetailedProfileWorkflow> map = new HashMap<Integer, DetailedProfileWorkflow>();

  DetailedProfileWorkflow(int iDetailedProfileWorkflow) {
    this.iDetailedProfileWorkflow = iDetailedProfileWorkflow;
  }

  static {
    for (DetailedProfileWorkflow detailedProfileWokflow : DetailedProfileWorkflow.values()) {
      map.put(detailedProfileWokflow.iDetailedProfileWorkflow, detailedProfileWokflow);
    }
  }

  /**
   * Overloads the built-in valueOf(String); an unknown code such as 0 or 10 returns null rather
   * than throwing.
   */
  public static DetailedProfileWorkflow valueOf(int detailedProfileWokflow) {
    return (DetailedProfileWorkflow) map.get(detailedProfileWokflow);
  }

  public final int getDetailedProfileWorkflowInt() {
    return this.iDetailedProfileWorkflow;
  }
}
