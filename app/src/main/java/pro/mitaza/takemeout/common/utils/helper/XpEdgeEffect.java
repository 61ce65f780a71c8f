package pro.mitaza.takemeout.common.utils.helper;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.widget.EdgeEffect;

import java.lang.reflect.Field;

/**
 * Tints the over-scroll glow of a ViewPager. The pager keeps its two EdgeEffects in private
 * fields, so they are reached by reflection; before API 21 the glow keeps its default colour.
 */
public final class XpEdgeEffect {

    public static void setEdgeGlowColor(ViewPager viewPager, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        try {
            for (String name : new String[]{"mLeftEdge", "mRightEdge"}) {
                Field field = ViewPager.class.getDeclaredField(name);
                field.setAccessible(true);
                EdgeEffect edge = (EdgeEffect) field.get(viewPager);
                if (edge == null) {
                    edge = new EdgeEffect(viewPager.getContext());
                    field.set(viewPager, edge);
                }
                edge.setColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
