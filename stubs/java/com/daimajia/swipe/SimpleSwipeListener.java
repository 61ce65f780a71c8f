/* Stand-in for AndroidSwipeLayout's SimpleSwipeListener (not served). */
package com.daimajia.swipe;

/**
 * Empty callbacks; subclasses override the ones they need.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
