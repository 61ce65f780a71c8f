/*
 * Binds the feedback popup's views into the target's public fields and attaches two debounced
 * click handlers, then nulls those fields again on unbind. Each view is first looked up with
 * findRequiredView, which fails with the given description if the id is absent, and then cast to
 * the field's type. Clicks on tvButton2 go to giveFeedback and clicks on tvButton3 go to
 * notInterested.
 */
package pro.mitaza.takemeout.ui.popups;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pro.mitaza.takemeout.R;

public class AskFeedbackForVIP$$ViewBinder<T extends AskFeedbackForVIP> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvMainTitle, "field 'tvMainTitle'");
    target.tvMainTitle = finder.castView(view, R.id.tvMainTitle, "field 'tvMainTitle'");
    view = finder.findRequiredView(source, R.id.tvMainSubtitle, "field 'tvMainSubtitle'");
    target.tvMainSubtitle = finder.castView(view, R.id.tvMainSubtitle, "field 'tvMainSubtitle'");
    // The description names both the field and the click method, so a missing tvButton2 reports
    // both bindings that depend on it.
    view = finder.findRequiredView(source, R.id.tvButton2, "field 'tvButton2' and method 'giveFeedback'");
    target.tvButton2 = finder.castView(view, R.id.tvButton2, "field 'tvButton2'");
    // The debouncing listener drops a click that arrives while the previous one is still being
    // handled. A double tap therefore normally reaches giveFeedback only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.giveFeedback();
      }
    });
    // Same pattern as tvButton2: the field is assigned first, then the same view gets its own
    // debounced listener.
    view = finder.findRequiredView(source, R.id.tvButton3, "field 'tvButton3' and method 'notInterested'");
    target.tvButton3 = finder.castView(view, R.id.tvButton3, "field 'tvButton3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.notInterested();
      }
    });
    // The last three views are bound as fields only and get no listeners.
    view = finder.findRequiredView(source, R.id.etFeedbackContainer, "field 'etFeedbackContainer'");
    target.etFeedbackContainer = finder.castView(view, R.id.etFeedbackContainer, "field 'etFeedbackContainer'");
    view = finder.findRequiredView(source, R.id.llMainPartContainer, "field 'llMainPartContainer'");
    target.llMainPartContainer = finder.castView(view, R.id.llMainPartContainer, "field 'llMainPartContainer'");
    view = finder.findRequiredView(source, R.id.flMainContainer, "field 'flMainContainer'");
    target.flMainContainer = finder.castView(view, R.id.flMainContainer, "field 'flMainContainer'");
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    // The listeners still fire after this, so target methods reached by a late click find these
    // fields null.
    target.tvMainTitle = null;
    target.tvMainSubtitle = null;
    target.tvButton2 = null;
    target.tvButton3 = null;
    target.etFeedbackContainer = null;
    target.llMainPartContainer = null;
    target.flMainContainer = null;
  }
}
