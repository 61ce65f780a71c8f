/*
 * Connects a SendInviteDialog to its inflated views. bind looks up each view by resource id in
 * source, casts it to the type of the matching field on the target and stores it. It also gives
 * the three buttons click listeners that call the dialog's handlers; these listeners capture
 * target, which is why it is final. unbind reverses this and should follow bind.
 */
package pro.mitaza.takemeout.ui.popups;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SendInviteDialog$$ViewBinder<T extends SendInviteDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description naming the field, and the method if there is one; the library
   * puts it in the error it raises when no view with that id is in source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131231580, "field 'ivPlacePicture'");
    target.ivPlacePicture = finder.castView(view, 2131231580, "field 'ivPlacePicture'");
    view = finder.findRequiredView(source, 2131231581, "field 'tvPlaceName'");
    target.tvPlaceName = finder.castView(view, 2131231581, "field 'tvPlaceName'");
    view = finder.findRequiredView(source, 2131231576, "field 'etCommentArea'");
    target.etCommentArea = finder.castView(view, 2131231576, "field 'etCommentArea'");
    // The view found here is both stored in btSendInvite and given the listener, so the button the
    // field refers to is the one that triggers askConfirmationSendFeedback.
    view = finder.findRequiredView(source, 2131231582, "field 'btSendInvite' and method 'askConfirmationSendFeedback'");
    target.btSendInvite = finder.castView(view, 2131231582, "field 'btSendInvite'");
    // DebouncingOnClickListener ignores rapid repeated clicks, so one quick double tap runs the
    // method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.askConfirmationSendFeedback();
      }
    });
    view = finder.findRequiredView(source, 2131231577, "field 'btDeclineInvite' and method 'declineInvite'");
    target.btDeclineInvite = finder.castView(view, 2131231577, "field 'btDeclineInvite'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.declineInvite();
      }
    });
    view = finder.findRequiredView(source, 2131231575, "field 'btCancel' and method 'doNotSendInvite'");
    target.btCancel = finder.castView(view, 2131231575, "field 'btCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doNotSendInvite();
      }
    });
    // The last two views get no listener; they are only stored for the dialog to size and fill.
    view = finder.findRequiredView(source, 2131231579, "field 'llMainContainer'");
    target.llMainContainer = finder.castView(view, 2131231579, "field 'llMainContainer'");
    view = finder.findRequiredView(source, 2131231578, "field 'tvInvitationLeft'");
    target.tvInvitationLeft = finder.castView(view, 2131231578, "field 'tvInvitationLeft'");
  }

  /**
   * Nulls every bound field, so the dialog must not touch its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.ivPlacePicture = null;
    target.tvPlaceName = null;
    target.etCommentArea = null;
    target.btSendInvite = null;
    target.btDeclineInvite = null;
    target.btCancel = null;
    target.llMainContainer = null;
    target.tvInvitationLeft = null;
  }
}
