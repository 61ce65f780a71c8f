/*
 * Three invite-flow modes, send, see sent and reply, coded 1 to 3 and read through
 * getiInviteWorkflowInt.
 */
package pro.mitaza.takemeout.common.utils.enumerations;

public enum InviteWorkflow {

  INVITE_SENDINVITE(1),
  INVITE_SEEINVITESENT(2),
  INVITE_REPLYTOINVITE(3);

  private final int iInviteWorkflow;

  InviteWorkflow(int iInviteWorkflow) {
    this.iInviteWorkflow = iInviteWorkflow;
  }

  public final int getiInviteWorkflowInt() {
    return this.iInviteWorkflow;
  }
}
