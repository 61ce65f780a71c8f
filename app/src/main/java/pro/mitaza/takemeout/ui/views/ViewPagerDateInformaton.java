package pro.mitaza.takemeout.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, so its pages only change through setCurrentItem
 * (the dialogs' next and back buttons).
 */
public class ViewPagerDateInformaton extends ViewPager {

    private boolean pagingEnabled = true;

    public ViewPagerDateInformaton(Context context) {
        super(context);
    }

    public ViewPagerDateInformaton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
