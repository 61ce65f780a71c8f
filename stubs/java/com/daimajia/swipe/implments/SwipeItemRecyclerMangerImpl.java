/* Stand-in for AndroidSwipeLayout's SwipeItemRecyclerMangerImpl (not served). */
package com.daimajia.swipe.implments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps at most one row of a RecyclerView open: opening a row closes the others, and a row bound
 * to a position shows that position's state.
 */
public class SwipeItemRecyclerMangerImpl {

    private static final int NO_POSITION = -1;

    private final SwipeAdapterInterface swipeAdapter;
    private final Map<SwipeLayout, PositionListener> boundLayouts = new WeakHashMap<>();
    /**
     * A single open position is the only state kept, so rows behave as in the library's Single
     * mode; the library also offers a Multiple mode with several rows open, which this stub lacks.
     */
    private int openPosition = NO_POSITION;

    /**
     * The adapter must implement SwipeAdapterInterface.
     */
    public SwipeItemRecyclerMangerImpl(RecyclerView.Adapter adapter) {
        this.swipeAdapter = (SwipeAdapterInterface) adapter;
    }

    public void bindView(View target, int position) {
        SwipeLayout layout = (SwipeLayout) target.findViewById(swipeAdapter.getSwipeLayoutResourceId(position));
        if (layout == null) {
            throw new IllegalStateException("The row at " + position + " has no SwipeLayout");
        }
        PositionListener listener = boundLayouts.get(layout);
        if (listener == null) {
            listener = new PositionListener();
            boundLayouts.put(layout, listener);
            layout.addSwipeListener(listener);
        }
        listener.position = position;
        if (position == openPosition) {
            layout.open(false, false);
        } else {
            layout.close(false, false);
        }
    }

    private final class PositionListener extends SimpleSwipeListener {

        private int position = NO_POSITION;

        @Override
        public void onOpen(SwipeLayout layout) {
            openPosition = position;
            for (SwipeLayout other : new ArrayList<>(boundLayouts.keySet())) {
                if (other != layout) {
                    other.close(true, true);
                }
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (openPosition == position) {
                openPosition = NO_POSITION;
            }
        }
    }
}
