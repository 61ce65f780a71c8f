package pro.mitaza.takemeout.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * Pager of the business pages (info, map, deals). Once setupTabs is called, the tab label of the
 * page on screen is drawn in the user type's colour and the others in grey.
 */
public class ViewPagerBusinessInformation extends ViewPager {

    private TextView[] tabs;
    private int selectedColor;
    private final int idleColor = Color.GRAY;

    public ViewPagerBusinessInformation(Context context) {
        super(context);
    }

    public ViewPagerBusinessInformation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tabs are given in page order: index 0 is the first page.
     */
    public void setupTabs(TextView first, TextView second, TextView third, UserType userType) {
        tabs = new TextView[]{first, second, third};
        selectedColor = UtilityClass.getUserTypeDefaultColor(userType);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }
        });
        highlightTab(getCurrentItem());
    }

    private void highlightTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == position ? selectedColor : idleColor);
        }
    }
}
