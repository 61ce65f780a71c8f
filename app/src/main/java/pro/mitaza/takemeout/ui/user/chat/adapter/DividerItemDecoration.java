/*
 * The drawable is loaded once in the constructor and reused, and onDraw recomputes its bounds for
 * each visible child.
 */
package pro.mitaza.takemeout.ui.user.chat.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable as a divider below each child of the list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    public DividerItemDecoration(Context context, int dividerResourceId) {
        divider = ContextCompat.getDrawable(context, dividerResourceId);
    }

    @Override
    public void onDraw(Canvas cavas, RecyclerView parent, RecyclerView.State state) {
        // The horizontal extent is the same for every child: the parent's width inside its left
        // and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: a child whose bottom is 200, with a bottom margin of 8 and a divider 2
            // high, gets a divider from 208 to 210. Only attached children are visited, not every
            // adapter item.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(cavas);
        }
    }

}
