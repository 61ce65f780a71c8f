/*
 * Wires FeedbackDeleteDialog's bound fields and click handlers from the view tree given as source.
 * bind finds each id with findRequiredView, casts it to the field's type, stores it on the target
 * and, for each of the eleven buttons, attaches a DebouncingOnClickListener that calls the
 * matching handler on the target. unbind sets the same sixteen fields back to null. bind must run
 * before any target method reads these fields, and those methods must not run after unbind.
 */
package pro.mitaza.takemeout.ui.popups;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pro.mitaza.takemeout.R;

/**
 * Binds each bound field of FeedbackDeleteDialog to the view with its id and sets its click
 * handlers. The quoted strings name fields and methods for error messages, so keep them in step
 * when renaming.
 */
public class FeedbackDeleteDialog$$ViewBinder<T extends FeedbackDeleteDialog> implements ButterKnife.ViewBinder<T>
{
    /**
     * Views are bound in layout order. Each listener goes onto the view found just before it, so a
     * lookup and its setOnClickListener must stay together.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        // One local is reused for every lookup. After each cast it still points at the same view,
        // which is why setOnClickListener can be called on it directly.
        View view;
        // findRequiredView throws instead of returning null when the id is missing from source,
        // and its message uses the quoted description. Every id here must therefore exist in the
        // inflated layout.
        view = (View) finder.findRequiredView(source, R.id.fl_mainContainer, "field 'flMainContainer'");
        // The view is cast to the declared field type. A layout whose view with this id has a
        // different type fails here.
        target.flMainContainer = (FrameLayout) finder.castView(view, R.id.fl_mainContainer, "field 'flMainContainer'");
        view = (View) finder.findRequiredView(source, R.id.ll_step1, "field 'llStep1'");
        target.llStep1 = (LinearLayout) finder.castView(view, R.id.ll_step1, "field 'llStep1'");
        view = (View) finder.findRequiredView(source, R.id.tv_step1_mainQuestion, "field 'tvStep1_MainQuestion'");
        target.tvStep1_MainQuestion = (TextView) finder.castView(view, R.id.tv_step1_mainQuestion, "field 'tvStep1_MainQuestion'");
        // The description names both the field and the handler method, because this view serves as
        // both. A missing view is then reported under both names.
        view = (View) finder.findRequiredView(source, R.id.bt_step1_button1, "field 'btStep1_button1' and method 'showAskChoiceFeedbackScreen'");
        target.btStep1_button1 = (Button) finder.castView(view, R.id.bt_step1_button1, "field 'btStep1_button1'");
        // Debouncing listeners ignore a click that comes while one is already being handled, so a
        // fast double tap runs a handler only once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clickedView) {
                // The anonymous listener captures the final target, so the click calls the handler
                // on the dialog instance that was bound. This runs at click time, long after bind
                // has returned.
                target.showAskChoiceFeedbackScreen();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.bt_step1_button2, "field 'btStep1_button2' and method 'noFeedback'");
        target.btStep1_button2 = (Button) finder.castView(view, R.id.bt_step1_button2, "field 'btStep1_button2'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clickedView) {
                // noFeedback broadcasts "canDeleteAcct" and dismisses. This is the exit that skips
                // giving feedback.
                target.noFeedback();
            }
        });

        // Step layouts, the question text and the text field are bound as fields only; no listener
        // is set on them.
        view = (View) finder.findRequiredView(source, R.id.ll_step2, "field 'llStep2'");
        target.llStep2 = (LinearLayout) finder.castView(view, R.id.ll_step2, "field 'llStep2'");
        // Each of the five choice handlers passes its own button to selectChoice. That clears all
        // five highlights and stores the tapped button's text, so the last tap wins.
        view = (View) finder.findRequiredView(source, R.id.bt_step2_button1, "field 'btStep2_button1' and method 'activateChoice1'");
        target.btStep2_button1 = (Button) finder.castView(view, R.id.bt_step2_button1, "field 'btStep2_button1'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clickedView) {
                target.activateChoice1();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.bt_step2_button2, "field 'btStep2_button2' and method 'activateChoice2'");
        target.btStep2_button2 = (Button) finder.castView(view, R.id.bt_step2_button2, "field 'btStep2_button2'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clickedView) {
                target.activateChoice2();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.bt_step2_button3, "field 'btStep2_button3' and method 'activateChoice3'");
        target.btStep2_button3 = (Button) finder.castView(view, R.id.bt_step2_button3, "field 'btStep2_button3'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clickedView) {
                target.activateChoice3();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.bt_step2_button4, "field 'btStep2_button4' and method 'activateChoice4'");
        target.btStep2_button4 = (Button) finder.castView(view, R.id.bt_step2_button4, "field 'btStep2_button4'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clickedView) {
                target.activateChoice4();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.bt_step2_button5, "field 'btStep2_button5' and method 'activateChoice5'");
        target.btStep2_button5 = (Button) finder.castView(view, R.id.bt_step2_button5, "field 'btStep2_button5'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clickedView) {
                target.activateChoice5();
            }
        });

        // The send button on step 2 runs sendChoiceFeedback, which checks that a choice was made
        // before sending.
        view = (View) finder.findRequiredView(source, R.id.bt_step2_sendFeedback, "field 'btStep2_sendFeedback' and method 'sendChoiceFeedback'");
        target.btStep2_sendFeedback = (Button) finder.castView(view, R.id.bt_step2_sendFeedback, "field 'btStep2_sendFeedback'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clickedView) {
                target.sendChoiceFeedback();
            }
        });

        // The third step's layout and text field are looked up here. Their listeners and sizes are
        // set by the dialog itself, not here.
        view = (View) finder.findRequiredView(source, R.id.ll_step3, "field 'llStep3'");
        target.llStep3 = (LinearLayout) finder.castView(view, R.id.ll_step3, "field 'llStep3'");
        view = (View) finder.findRequiredView(source, R.id.et_step3_feedbackContainer, "field 'etStep3_feedbackContainer'");
        target.etStep3_feedbackContainer = (EditText) finder.castView(view, R.id.et_step3_feedbackContainer, "field 'etStep3_feedbackContainer'");
        // The first step 3 button sends the typed text; the second sends the stored step 2 choice.
        view = (View) finder.findRequiredView(source, R.id.bt_step3_button1, "field 'btStep3_button1' and method 'sendUserFeedback'");
        target.btStep3_button1 = (Button) finder.castView(view, R.id.bt_step3_button1, "field 'btStep3_button1'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clickedView) {
                // sendUserFeedback shows a message and stays open when the field is empty.
                // Otherwise it sends the text and closes through noFeedback.
                target.sendUserFeedback();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.bt_step3_button2, "field 'btStep3_button2' and method 'sendSomethingElseFeedback'");
        target.btStep3_button2 = (Button) finder.castView(view, R.id.bt_step3_button2, "field 'btStep3_button2'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clickedView) {
                // The step 2 choice is sent even though the user is on step 3 at this point, and
                // whatever was typed in the field is not used.
                target.sendSomethingElseFeedback();
            }
        });

    }

    /**
     * Only the field references are cleared; listeners stay on the views.
     */
    @Override
    public void unbind(T target)
    {
        // Only the references are dropped. The views and the click listeners set in bind remain,
        // so a late click still calls the handler on the target.
        target.flMainContainer = null;
        target.llStep1 = null;
        target.tvStep1_MainQuestion = null;
        target.btStep1_button1 = null;
        target.btStep1_button2 = null;
        target.llStep2 = null;
        target.btStep2_button1 = null;
        target.btStep2_button2 = null;
        target.btStep2_button3 = null;
        target.btStep2_button4 = null;
        target.btStep2_button5 = null;
        target.btStep2_sendFeedback = null;
        target.llStep3 = null;
        target.etStep3_feedbackContainer = null;
        target.btStep3_button1 = null;
        target.btStep3_button2 = null;
    }
}
