/* Stand-in for AndroidSwipeLayout's SwipeItemMangerInterface (not served). */
package com.daimajia.swipe.interfaces;

/**
 * Marks an adapter whose rows' swipe state a SwipeItemRecyclerMangerImpl manages.
 */
public interface SwipeItemMangerInterface {
}
