/*
 * animateAdd and animateRemove only queue holders and return true, which makes RecyclerView call
 * runPendingAnimations. That method starts the base class's work and then one slide per queued
 * holder. runningSlides tracks slides in flight, and finishSlide removes each one and reports it,
 * so cancelling and a normal end both take the same path. isRunning counts the three lists as well
 * as the base state, so the last finished slide triggers dispatchAnimationsFinished.
 */
package pro.mitaza.takemeout.ui.user.chat.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Item animator for the chat lists: added rows slide in from the left edge and removed rows slide
 * out to it. Moves and changes keep DefaultItemAnimator's animations.
 */
public class SlideInLeftAnimator extends DefaultItemAnimator {

    private final Interpolator interpolator;
    private final ArrayList<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> pendingRemoves = new ArrayList<>();
    /**
     * Holders from slide until finishSlide.
     */
    private final ArrayList<RecyclerView.ViewHolder> runningSlides = new ArrayList<>();

    public SlideInLeftAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Ends any earlier animation on this holder so it never sits in two lists at once.
        endAnimation(holder);
        // The row starts one full row width left of its place.
        holder.itemView.setTranslationX(-holder.itemView.getRootView().getWidth());
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        pendingRemoves.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // The base class runs its own queued moves and changes.
        super.runPendingAnimations();
        for (RecyclerView.ViewHolder holder : pendingRemoves) {
            // Removed rows travel one root-view width to the left, the same distance added rows
            // start from.
            slide(holder, -holder.itemView.getRootView().getWidth(), false);
        }
        pendingRemoves.clear();
        for (RecyclerView.ViewHolder holder : pendingAdds) {
            slide(holder, 0, true);
        }
        pendingAdds.clear();
    }

    private void slide(final RecyclerView.ViewHolder holder, float toX, final boolean add) {
        final View view = holder.itemView;
        // Added before the animation starts, so isRunning already reports true while it runs.
        runningSlides.add(holder);
        if (add) {
            dispatchAddStarting(holder);
        } else {
            dispatchRemoveStarting(holder);
        }
        view.animate().translationX(toX)
                .setDuration(add ? getAddDuration() : getRemoveDuration())
                .setInterpolator(interpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears the listener because the view's animator is reused, and a later
                        // animation of the same view would otherwise call this listener again.
                        view.animate().setListener(null);
                        // onAnimationEnd also fires after cancel(), so endAnimation and
                        // endAnimations finish slides here too.
                        finishSlide(holder, add);
                    }
                }).start();
    }

    /**
     * Puts the row back in place and reports it finished, once per slide.
     */
    private void finishSlide(RecyclerView.ViewHolder holder, boolean add) {
        // Reset before the check, so the row is back in place even when its slide was already
        // reported.
        holder.itemView.setTranslationX(0);
        // remove returns false when the slide was already reported, which keeps each finish to one
        // dispatch.
        if (!runningSlides.remove(holder)) {
            return;
        }
        if (add) {
            dispatchAddFinished(holder);
        } else {
            dispatchRemoveFinished(holder);
        }
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        if (pendingAdds.remove(holder)) {
            // A queued add was already shifted left by animateAdd, so it is moved back.
            holder.itemView.setTranslationX(0);
            dispatchAddFinished(holder);
        }
        if (pendingRemoves.remove(holder)) {
            dispatchRemoveFinished(holder);
        }
        if (runningSlides.contains(holder)) {
            // Cancelling leads to finishSlide through the listener, which reports the slide.
            holder.itemView.animate().cancel();
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        // Iterates over copies because endAnimation removes holders from these lists.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdds)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemoves)) {
            endAnimation(holder);
        }
        // Also a copy: each cancel reaches finishSlide, which removes the holder from
        // runningSlides.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningSlides)) {
            holder.itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return super.isRunning() || !pendingAdds.isEmpty() || !pendingRemoves.isEmpty() || !runningSlides.isEmpty();
    }
}
