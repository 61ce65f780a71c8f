/* Stand-in for AppMsg (not served). */
package com.devspark.appmsg;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message bar at the top of the activity's content: a bold title over the text, on the style's
 * background colour, removed after the style's duration. A newly shown bar replaces the one
 * showing.
 */
public class AppMsg {

    public static class Style {

        private final int duration;
        private final int background;

        /**
         * duration in ms, background a colour.
         */
        public Style(int duration, int background) {
            this.duration = duration;
            this.background = background;
        }
    }

    private static AppMsg showing;

    private final Activity activity;
    private final View bar;
    private final int duration;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private AppMsg(Activity activity, View bar, int duration) {
        this.activity = activity;
        this.bar = bar;
        this.duration = duration;
    }

    public static AppMsg makeText(Activity activity, CharSequence title, CharSequence text, Style style) {
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.VERTICAL);
        // The style's background is applied as a colour value here, whereas the library's Style
        // takes a colour resource id.
        bar.setBackgroundColor(style.background);
        bar.setPadding(padding, padding / 2, padding, padding / 2);
        TextView titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText(title);
        TextView textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        bar.addView(titleView);
        bar.addView(textView);
        return new AppMsg(activity, bar, style.duration);
    }

    public void show() {
        // A bar already showing is removed at once here; the library queues messages and shows
        // each after the previous one ends.
        if (showing != null) {
            showing.hide();
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        showing = this;
        bar.postDelayed(hide, duration);
    }

    private void hide() {
        bar.removeCallbacks(hide);
        if (bar.getParent() instanceof ViewGroup) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        if (showing == this) {
            showing = null;
        }
    }
}
