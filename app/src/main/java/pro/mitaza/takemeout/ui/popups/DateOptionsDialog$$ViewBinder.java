/*
 * Connects DateOptionsDialog to its inflated layout. bind looks up each id in source, casts the
 * view to the type of the matching public field and stores it, and for the seven buttons also
 * attaches a listener that calls one dialog handler. bind has to run before any dialog code
 * touches these fields, which onCreateView does through ButterKnife.bind right after inflating.
 * unbind sets the same twenty-one fields back to null, the same set that dismiss clears.
 */
package pro.mitaza.takemeout.ui.popups;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pro.mitaza.takemeout.R;

/**
 * Binder for DateOptionsDialog. Each view is fetched from source by id and cast to its field's
 * type. The description string names the field and, for icons, the handler.
 */
public class DateOptionsDialog$$ViewBinder<T extends DateOptionsDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * target is final so the anonymous listeners below can capture it. A single view local is reused
   * for every lookup, so each findRequiredView must be followed at once by its own cast before the
   * next lookup overwrites it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView rejects an id that is absent from source, and the description text is what
    // appears in that error. A layout lacking any of these ids therefore stops binding at that
    // lookup, with the later fields left unset.
    view = finder.findRequiredView(source, R.id.ll_main_container, "field 'llMainContainer'");
    // castView converts the found view to the field's declared type, LinearLayout here. A view of
    // another class under this id fails at this step, and the error again names the field.
    target.llMainContainer = finder.castView(view, R.id.ll_main_container, "field 'llMainContainer'");
    view = finder.findRequiredView(source, R.id.ll_main_container2, "field 'llMainContainer2'");
    target.llMainContainer2 = finder.castView(view, R.id.ll_main_container2, "field 'llMainContainer2'");
    view = finder.findRequiredView(source, R.id.ll_1st_row, "field 'llFirstRow'");
    target.llFirstRow = finder.castView(view, R.id.ll_1st_row, "field 'llFirstRow'");
    view = finder.findRequiredView(source, R.id.ll_2nd_row, "field 'llSecondRow'");
    target.llSecondRow = finder.castView(view, R.id.ll_2nd_row, "field 'llSecondRow'");
    view = finder.findRequiredView(source, R.id.ll_3rd_row, "field 'llThirdRow'");
    target.llThirdRow = finder.castView(view, R.id.ll_3rd_row, "field 'llThirdRow'");
    view = finder.findRequiredView(source, R.id.ll_extra_money, "field 'llChangeBudget'");
    target.llChangeBudget = finder.castView(view, R.id.ll_extra_money, "field 'llChangeBudget'");
    view = finder.findRequiredView(source, R.id.ll_main_container_user_title, "field 'llTitleMainContainer'");
    target.llTitleMainContainer = finder.castView(view, R.id.ll_main_container_user_title, "field 'llTitleMainContainer'");
    view = finder.findRequiredView(source, R.id.tv_main_text, "field 'tvMainTitle'");
    target.tvMainTitle = finder.castView(view, R.id.tv_main_text, "field 'tvMainTitle'");
    // tv_info is also the id onClick switches on, so the label reaches showUserInformation that
    // way.
    view = finder.findRequiredView(source, R.id.tv_info, "field 'tvUserInfo'");
    target.tvUserInfo = finder.castView(view, R.id.tv_info, "field 'tvUserInfo'");
    view = finder.findRequiredView(source, R.id.tv_unmatch, "field 'tvUnmatch'");
    target.tvUnmatch = finder.castView(view, R.id.tv_unmatch, "field 'tvUnmatch'");
    view = finder.findRequiredView(source, R.id.tv_report, "field 'tvReport'");
    target.tvReport = finder.castView(view, R.id.tv_report, "field 'tvReport'");
    // The review label's id is tv_khouse_check, and onClick uses that same constant.
    view = finder.findRequiredView(source, R.id.tv_khouse_check, "field 'tvReviewDate'");
    target.tvReviewDate = finder.castView(view, R.id.tv_khouse_check, "field 'tvReviewDate'");
    view = finder.findRequiredView(source, R.id.tv_ask_for_date, "field 'tvAskForDate'");
    target.tvAskForDate = finder.castView(view, R.id.tv_ask_for_date, "field 'tvAskForDate'");
    view = finder.findRequiredView(source, R.id.tv_change_budget, "field 'tvChangeBudget'");
    target.tvChangeBudget = finder.castView(view, R.id.tv_change_budget, "field 'tvChangeBudget'");
    // Icon buttons use DebouncingOnClickListener, which collapses rapid repeat taps. Labels go
    // through the dialog's plain onClick without this debounce.
    view = finder.findRequiredView(source, R.id.btn_user_information, "field 'btnUserInfo' and method 'showUserInformation'");
    target.btnUserInfo = finder.castView(view, R.id.btn_user_information, "field 'btnUserInfo'");
    // Each listener only forwards to the dialog method. Any gating, such as the alpha check in
    // showReportUserPopUp or showRestrictionMessage for Ask and Review, happens inside the dialog,
    // not here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showUserInformation();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_unmatch, "field 'btnUnmatch' and method 'showUnmatchPopUp'");
    target.btnUnmatch = finder.castView(view, R.id.btn_unmatch, "field 'btnUnmatch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showUnmatchPopUp();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_report, "field 'btnReport' and method 'showReportUserPopUp'");
    target.btnReport = finder.castView(view, R.id.btn_report, "field 'btnReport'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showReportUserPopUp();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_review_date, "field 'btnReviewDate' and method 'showReviewDatePopUp'");
    target.btnReviewDate = finder.castView(view, R.id.btn_review_date, "field 'btnReviewDate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showReviewDatePopUp();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_ask_for_date, "field 'btnAskForDate' and method 'showAskForDatePopUp'");
    target.btnAskForDate = finder.castView(view, R.id.btn_ask_for_date, "field 'btnAskForDate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showAskForDatePopUp();
      }
    });
    // The change-budget button is bound and wired for every user type. layoutViews later hides its
    // row with GONE when the date user type is not GOLD, so the row is neither shown nor tapped
    // then.
    view = finder.findRequiredView(source, R.id.btn_change_budget, "field 'btnChangeBudget' and method 'showChangeBudgetPopUp'");
    target.btnChangeBudget = finder.castView(view, R.id.btn_change_budget, "field 'btnChangeBudget'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showChangeBudgetPopUp();
      }
    });
    // Cancel has only this handler; it has no label entry in onClick.
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'cancelButtonPressed'");
    target.btnCancel = finder.castView(view, R.id.btn_cancel, "field 'btnCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.cancelButtonPressed();
      }
    });
  }

  /**
   * Only the fields are cleared here; listeners stay on the views. The dialog's dismiss also
   * clears these same fields itself.
   */
  @Override public void unbind(T target) {
    // Fields are cleared in the order they were bound. Running unbind twice, or after dismiss has
    // already nulled them, only writes null again.
    target.llMainContainer = null;
    target.llMainContainer2 = null;
    target.llFirstRow = null;
    target.llSecondRow = null;
    target.llThirdRow = null;
    target.llChangeBudget = null;
    target.llTitleMainContainer = null;
    target.tvMainTitle = null;
    target.tvUserInfo = null;
    target.tvUnmatch = null;
    target.tvReport = null;
    target.tvReviewDate = null;
    target.tvAskForDate = null;
    target.tvChangeBudget = null;
    target.btnUserInfo = null;
    target.btnUnmatch = null;
    target.btnReport = null;
    target.btnReviewDate = null;
    target.btnAskForDate = null;
    target.btnChangeBudget = null;
    target.btnCancel = null;
  }
}
