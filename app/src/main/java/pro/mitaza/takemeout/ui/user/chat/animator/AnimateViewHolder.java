/*
 * Abstract holder contract for item animations: subclasses must run their add and remove
 * animations and report to the given listener, and may override the two preAnimate hooks, which do
 * nothing by default.
 */
package pro.mitaza.takemeout.ui.user.chat.animator;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AnimateViewHolder extends RecyclerView.ViewHolder {
    protected AnimateViewHolder(View itemView) {
        super(itemView);
    }


    public void preAnimateAddImpl() {

    }


    public abstract void animateAdd(ViewPropertyAnimatorListener listener);


    public void preAnimateRemoveImpl() {
    }


    public abstract void animateRemove(ViewPropertyAnimatorListener listener);
}
