/*
 * Adds a slide-up to the default add animation: a row starts half its height lower and moves back
 * over the add duration, while the superclass does the fade.
 */
package com.zenrezo.trackr.animators;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * New rows fade in while they move up into place.
 */
public class FadeInUpAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Example: a 120 px row starts 60 px low; a view with height 0 before layout gets no
        // slide.
        holder.itemView.setTranslationY(holder.itemView.getHeight() / 2f);
        holder.itemView.animate().translationY(0).setDuration(getAddDuration());
        return super.animateAdd(holder);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        super.endAnimation(item);
        // Clears the offset when an animation is cut short, so a recycled view does not keep it.
        item.itemView.setTranslationY(0);
    }
}
