/*
 * Turns taps on RecyclerView rows into item-click callbacks by watching touch events before the
 * list handles them. A GestureDetector decides which event completes a single tap. Only then are
 * the row under the finger and its adapter position passed to the OnItemClickListener.
 */
package com.bralalia.android.mobile.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener callback;

    GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView rv,
                                     OnItemClickListener listener) {
        callback = listener;
        // Because onSingleTapUp returns true, gestureDetector.onTouchEvent reports true for the up
        // event that ends a tap. Downs, moves and scrolls report false.
        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View childView = rv.findChildViewUnder(e.getX(), e.getY());

        if (childView != null && callback != null && gestureDetector.onTouchEvent(e)) {
            callback.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }

        // Returning false never claims the gesture, so scrolling and the row's own click handling
        // still work.
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    public interface OnItemClickListener {

        void onItemClick(View childView, int position);
    }
}
