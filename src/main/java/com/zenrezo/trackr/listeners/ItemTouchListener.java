/*
 * Feeds touches that land on a row into a GestureDetector and reports that row and its adapter
 * position to the listener. A tap is recognised when the detector returns true for the lifting
 * finger, so onInterceptTouchEvent fires onItemClick and claims the event. A long press comes from
 * the detector's own callback.
 */
package com.zenrezo.trackr.listeners;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's rows into item clicks.
 */
public class ItemTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector mGestureDetector;
    private final RecyclerViewOnItemClickListener mListener;

    public interface RecyclerViewOnItemClickListener {
        void onItemClick(RecyclerView parent, View clickedView, int position);

        void onItemLongClick(RecyclerView parent, View clickedView, int position);
    }

    public ItemTouchListener(final RecyclerView recyclerView, RecyclerViewOnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes onTouchEvent report the ACTION_UP of a tap; other
                // events give false and pass on to the list.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // getChildAdapterPosition can give NO_POSITION (-1) for a row being removed;
                    // the listener gets it as it is.
                    mListener.onItemLongClick(recyclerView, child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The detector only sees events that land on a row, because the null check comes first.
        if (child != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(recyclerView, child, recyclerView.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
