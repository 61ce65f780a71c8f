/*
 * Looks up each view of the rating layout by resource id, casts it to the widget type of the
 * matching fragment field and stores it there. It also attaches click handlers to the six row
 * containers and to the user picture. bind must run after the layout is inflated and before
 * anything reads the fields; the fragment starts it by calling ButterKnife.bind in onCreateView.
 * unbind sets the same fields back to null. Every lookup is required, so a layout that lacks any
 * of these ids fails inside bind rather than later when a field is used.
 */
package pro.mitaza.takemeout.ui.popups.swipe_buget_information_dialog;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import pro.mitaza.takemeout.R;

public class RatingInformationFragment$$ViewBinder<T extends RatingInformationFragment> implements ButterKnife.ViewBinder<T>
{
    /**
     * Nulls all 45 fields that bind assigns, so the fragment stops holding references to its
     * views. The click listeners are not removed here; they stay attached to the views themselves.
     */
    @Override
	public void unbind(T target){
		target.llSpendMoney = null;
		target.llReview = null;
		target.llFacebook = null;
		target.llReport = null;
		target.llMessages = null;
		target.llHacker = null;
		target.llSpendMoneyCenter = null;
		target.llReviewCenter = null;
		target.llFacebookCenter = null;
		target.llReportCenter = null;
		target.llMessagesCenter = null;
		target.llHackerCenter = null;
		target.ivSpendMoney = null;
		target.ivReview = null;
		target.ivFacebook = null;
		target.ivReport = null;
		target.ivMessages = null;
		target.ivHacker = null;
		target.pbSpendMoney = null;
		target.pbReview = null;
		target.pbFacebook = null;
		target.pbReport = null;
		target.pbMessages = null;
		target.pbHacker = null;
		target.tvSpendMoney = null;
		target.tvReview = null;
		target.tvFacebook = null;
		target.tvReport = null;
		target.tvMessages = null;
		target.tvHacker = null;
		target.tvSpendMoneyTitle = null;
		target.tvReviewTitle = null;
		target.tvFacebookTitle = null;
		target.tvReportTitle = null;
		target.tvMessagesTitle = null;
		target.tvHackerTitle = null;
		target.tvSpendMoneyTitleNoData = null;
		target.tvReviewTitleNoData = null;
		target.tvFacebookTitleNoData = null;
		target.tvReportTitleNoData = null;
		target.tvMessagesTitleNoData = null;
		target.tvHackerTitleNoData = null;
		target.rivUserPicture = null;
		target.btnUserGrade = null;
		target.flUserGradeContainer = null;
    }
    
	/**
	 * The finder abstracts where views are searched, and source is the object it searches (the
	 * inflated root passed to ButterKnife.bind). One local view variable is reused for every id.
	 * The string argument is used only as the description in the error raised when a view is
	 * missing or has the wrong type.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source){
		View view;
		// The description names both the field and the click method because this one view serves
		// both bindings.
		view = (View) finder.findRequiredView(source, R.id.ll_spend_money, "field 'llSpendMoney' and method 'showHelpSpendMoney'");
		// castView fails with the given description if the view under ll_spend_money is not a
		// LinearLayout, so a layout type change shows up at bind time.
		target.llSpendMoney = (LinearLayout) finder.castView(view, R.id.ll_spend_money, "field 'llSpendMoney'");
		// DebouncingOnClickListener ignores a click that arrives too soon after a previous
		// debounced click, so a fast double tap does not show the help message twice.
		view.setOnClickListener(new DebouncingOnClickListener(){
			@Override public void doClick(View v){
				// target is declared final so the anonymous listener can capture it; the click
				// goes straight to the fragment's public handler.
				target.showHelpSpendMoney();
			}
		});

		// Same pattern as the spend money row: a container lookup, a cast to the field type, and a
		// debounced listener calling that row's own help method. The facebook, report, messages
		// and hacker rows below repeat it.
		view = (View) finder.findRequiredView(source, R.id.ll_review, "field 'llReview' and method 'showHelpReview'");
		target.llReview = (LinearLayout) finder.castView(view, R.id.ll_review, "field 'llReview'");
		view.setOnClickListener(new DebouncingOnClickListener(){
			@Override public void doClick(View v){
				target.showHelpReview();
			}
		});

		view = (View) finder.findRequiredView(source, R.id.ll_facebook, "field 'llFacebook' and method 'showHelpFacebook'");
		target.llFacebook = (LinearLayout) finder.castView(view, R.id.ll_facebook, "field 'llFacebook'");
		view.setOnClickListener(new DebouncingOnClickListener(){
			@Override public void doClick(View v){
				target.showHelpFacebook();
			}
		});

		view = (View) finder.findRequiredView(source, R.id.ll_report, "field 'llReport' and method 'showHelpReport'");
		target.llReport = (LinearLayout) finder.castView(view, R.id.ll_report, "field 'llReport'");
		view.setOnClickListener(new DebouncingOnClickListener(){
			@Override public void doClick(View v){
				target.showHelpReport();
			}
		});

		view = (View) finder.findRequiredView(source, R.id.ll_messages, "field 'llMessages' and method 'showHelpMessages'");
		target.llMessages = (LinearLayout) finder.castView(view, R.id.ll_messages, "field 'llMessages'");
		view.setOnClickListener(new DebouncingOnClickListener(){
			@Override public void doClick(View v){
				target.showHelpMessages();
			}
		});

		view = (View) finder.findRequiredView(source, R.id.ll_hacker, "field 'llHacker' and method 'showHelpHacker'");
		target.llHacker = (LinearLayout) finder.castView(view, R.id.ll_hacker, "field 'llHacker'");
		view.setOnClickListener(new DebouncingOnClickListener(){
			@Override public void doClick(View v){
				target.showHelpHacker();
			}
		});

		// From here on the center containers, icons, progress bars and text views only receive a
		// field and no listener; the fragment sizes, tints and fills them in applyLayout.
		view = (View) finder.findRequiredView(source, R.id.ll_spend_money_center, "field 'llSpendMoneyCenter'");
		target.llSpendMoneyCenter = (LinearLayout) finder.castView(view, R.id.ll_spend_money_center, "field 'llSpendMoneyCenter'");
		
		view = (View) finder.findRequiredView(source, R.id.ll_review_center, "field 'llReviewCenter'");
		target.llReviewCenter = (LinearLayout) finder.castView(view, R.id.ll_review_center, "field 'llReviewCenter'");
		
		view = (View) finder.findRequiredView(source, R.id.ll_facebook_center, "field 'llFacebookCenter'");
		target.llFacebookCenter = (LinearLayout) finder.castView(view, R.id.ll_facebook_center, "field 'llFacebookCenter'");
		
		view = (View) finder.findRequiredView(source, R.id.ll_report_center, "field 'llReportCenter'");
		target.llReportCenter = (LinearLayout) finder.castView(view, R.id.ll_report_center, "field 'llReportCenter'");
		
		view = (View) finder.findRequiredView(source, R.id.ll_messages_center, "field 'llMessagesCenter'");
		target.llMessagesCenter = (LinearLayout) finder.castView(view, R.id.ll_messages_center, "field 'llMessagesCenter'");
		
		view = (View) finder.findRequiredView(source, R.id.ll_hacker_center, "field 'llHackerCenter'");
		target.llHackerCenter = (LinearLayout) finder.castView(view, R.id.ll_hacker_center, "field 'llHackerCenter'");
		
		view = (View) finder.findRequiredView(source, R.id.iv_spend_money, "field 'ivSpendMoney'");
		target.ivSpendMoney = (ImageView) finder.castView(view, R.id.iv_spend_money, "field 'ivSpendMoney'");
		
		view = (View) finder.findRequiredView(source, R.id.iv_review, "field 'ivReview'");
		target.ivReview = (ImageView) finder.castView(view, R.id.iv_review, "field 'ivReview'");
		
		view = (View) finder.findRequiredView(source, R.id.iv_facebook, "field 'ivFacebook'");
		target.ivFacebook = (ImageView) finder.castView(view, R.id.iv_facebook, "field 'ivFacebook'");
		
		view = (View) finder.findRequiredView(source, R.id.iv_report, "field 'ivReport'");
		target.ivReport = (ImageView) finder.castView(view, R.id.iv_report, "field 'ivReport'");
		
		view = (View) finder.findRequiredView(source, R.id.iv_messages, "field 'ivMessages'");
		target.ivMessages = (ImageView) finder.castView(view, R.id.iv_messages, "field 'ivMessages'");
		
		view = (View) finder.findRequiredView(source, R.id.iv_hacker, "field 'ivHacker'");
		target.ivHacker = (ImageView) finder.castView(view, R.id.iv_hacker, "field 'ivHacker'");
		
		// The fragment later casts each bar's progress drawable to LayerDrawable and animates its
		// progress, so these ids must stay ProgressBar views.
		view = (View) finder.findRequiredView(source, R.id.pb_spend_money, "field 'pbSpendMoney'");
		target.pbSpendMoney = (ProgressBar) finder.castView(view, R.id.pb_spend_money, "field 'pbSpendMoney'");
		
		view = (View) finder.findRequiredView(source, R.id.pb_review, "field 'pbReview'");
		target.pbReview = (ProgressBar) finder.castView(view, R.id.pb_review, "field 'pbReview'");
		
		view = (View) finder.findRequiredView(source, R.id.pb_facebook, "field 'pbFacebook'");
		target.pbFacebook = (ProgressBar) finder.castView(view, R.id.pb_facebook, "field 'pbFacebook'");
		
		view = (View) finder.findRequiredView(source, R.id.pb_report, "field 'pbReport'");
		target.pbReport = (ProgressBar) finder.castView(view, R.id.pb_report, "field 'pbReport'");
		
		view = (View) finder.findRequiredView(source, R.id.pb_messages, "field 'pbMessages'");
		target.pbMessages = (ProgressBar) finder.castView(view, R.id.pb_messages, "field 'pbMessages'");
		
		view = (View) finder.findRequiredView(source, R.id.pb_hacker, "field 'pbHacker'");
		target.pbHacker = (ProgressBar) finder.castView(view, R.id.pb_hacker, "field 'pbHacker'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_spend_money, "field 'tvSpendMoney'");
		target.tvSpendMoney = (TextView) finder.castView(view, R.id.tv_spend_money, "field 'tvSpendMoney'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_review, "field 'tvReview'");
		target.tvReview = (TextView) finder.castView(view, R.id.tv_review, "field 'tvReview'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_facebook, "field 'tvFacebook'");
		target.tvFacebook = (TextView) finder.castView(view, R.id.tv_facebook, "field 'tvFacebook'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_report, "field 'tvReport'");
		target.tvReport = (TextView) finder.castView(view, R.id.tv_report, "field 'tvReport'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_messages, "field 'tvMessages'");
		target.tvMessages = (TextView) finder.castView(view, R.id.tv_messages, "field 'tvMessages'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_hacker, "field 'tvHacker'");
		target.tvHacker = (TextView) finder.castView(view, R.id.tv_hacker, "field 'tvHacker'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_spend_money_title, "field 'tvSpendMoneyTitle'");
		target.tvSpendMoneyTitle = (TextView) finder.castView(view, R.id.tv_spend_money_title, "field 'tvSpendMoneyTitle'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_review_title, "field 'tvReviewTitle'");
		target.tvReviewTitle = (TextView) finder.castView(view, R.id.tv_review_title, "field 'tvReviewTitle'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_facebook_title, "field 'tvFacebookTitle'");
		target.tvFacebookTitle = (TextView) finder.castView(view, R.id.tv_facebook_title, "field 'tvFacebookTitle'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_report_title, "field 'tvReportTitle'");
		target.tvReportTitle = (TextView) finder.castView(view, R.id.tv_report_title, "field 'tvReportTitle'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_messages_title, "field 'tvMessagesTitle'");
		target.tvMessagesTitle = (TextView) finder.castView(view, R.id.tv_messages_title, "field 'tvMessagesTitle'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_hacker_title, "field 'tvHackerTitle'");
		target.tvHackerTitle = (TextView) finder.castView(view, R.id.tv_hacker_title, "field 'tvHackerTitle'");
		
		// The no-data labels are bound like the others; the fragment gives them a font and a top
		// margin.
		view = (View) finder.findRequiredView(source, R.id.tv_spend_money_title_no_data, "field 'tvSpendMoneyTitleNoData'");
		target.tvSpendMoneyTitleNoData = (TextView) finder.castView(view, R.id.tv_spend_money_title_no_data, "field 'tvSpendMoneyTitleNoData'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_review_title_no_data, "field 'tvReviewTitleNoData'");
		target.tvReviewTitleNoData = (TextView) finder.castView(view, R.id.tv_review_title_no_data, "field 'tvReviewTitleNoData'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_facebook_title_no_data, "field 'tvFacebookTitleNoData'");
		target.tvFacebookTitleNoData = (TextView) finder.castView(view, R.id.tv_facebook_title_no_data, "field 'tvFacebookTitleNoData'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_report_title_no_data, "field 'tvReportTitleNoData'");
		target.tvReportTitleNoData = (TextView) finder.castView(view, R.id.tv_report_title_no_data, "field 'tvReportTitleNoData'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_messages_title_no_data, "field 'tvMessagesTitleNoData'");
		target.tvMessagesTitleNoData = (TextView) finder.castView(view, R.id.tv_messages_title_no_data, "field 'tvMessagesTitleNoData'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_hacker_title_no_data, "field 'tvHackerTitleNoData'");
		target.tvHackerTitleNoData = (TextView) finder.castView(view, R.id.tv_hacker_title_no_data, "field 'tvHackerTitleNoData'");
		
		// Apart from the six rows, the round user picture is the only view given a click handler;
		// it opens the general grade help.
		view = (View) finder.findRequiredView(source, R.id.riv_user_picture, "field 'rivUserPicture' and method 'showHelpGeneral'");
		target.rivUserPicture = (CircleImageView) finder.castView(view, R.id.riv_user_picture, "field 'rivUserPicture'");
		view.setOnClickListener(new DebouncingOnClickListener(){
			@Override public void doClick(View v){
				target.showHelpGeneral();
			}
		});
		
		// No listener is attached to the grade button or to its container, so only the picture
		// triggers the general help.
		view = (View) finder.findRequiredView(source, R.id.btn_user_grade, "field 'btnUserGrade'");
		target.btnUserGrade = (Button) finder.castView(view, R.id.btn_user_grade, "field 'btnUserGrade'");
		
		view = (View) finder.findRequiredView(source, R.id.fl_user_grade_container, "field 'flUserGradeContainer'");
		target.flUserGradeContainer = (FrameLayout) finder.castView(view, R.id.fl_user_grade_container, "field 'flUserGradeContainer'");
	}
}
