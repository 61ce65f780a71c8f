/* Stand-in for AndroidSwipeLayout's SwipeAdapterInterface (not served). */
package com.daimajia.swipe.interfaces;

public interface SwipeAdapterInterface {

    /**
     * The id of the SwipeLayout in the row at position.
     */
    int getSwipeLayoutResourceId(int position);
}
