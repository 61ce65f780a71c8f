/*
 * Vertical LinearLayoutManager for each row's nested message list. It lets a layout pass end
 * quietly when laying out children throws IndexOutOfBoundsException.
 */
package pro.mitaza.takemeout.ui.user.chat.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context cxt) {
        super(cxt);
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A caught exception leaves this layout pass unfinished, and no new layout is requested
        // here.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Index errors during layout are ignored
        }
    }
}
