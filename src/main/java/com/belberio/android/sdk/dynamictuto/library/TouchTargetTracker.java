/*
 * Watches one view for the first finger-down on it and reports that touch once to a
 * TouchTargetListener. It also caches the view's window-relative bounds and centre for hit-testing
 * through containsPoint. The view is either passed in directly or looked up by id in an Activity.
 * The bounds and centre fields stay zero until updateBounds runs.
 */
package com.belberio.android.sdk.dynamictuto.library;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

public class TouchTargetTracker implements View.OnTouchListener
{
    public  float               centerY;
    public  float               centerX;
    public  int                 height;
    public  int                 width;
    public  float               top;
    public  float               left;
    private TouchTargetListener listener;
    private final View view;

    public TouchTargetTracker(View view)
    {
        this.view = view;
        view.setOnTouchListener(this);
    }

    private void dispatchTouchTarget(View view, MotionEvent event)
    {
        // The tracker detaches itself before notifying, so only the first ACTION_DOWN is ever
        // reported.
        this.view.setOnTouchListener(null);

        if (listener != null)
        {
            listener.onTouchViewTarget(view, event);
        }
    }

    boolean containsPoint(float x, float y)
    {
        // The comparisons are strict, so edge pixels do not count; while width and height are
        // still 0 no point matches.
        return left < x && x < left + width && top < y && y < top + height;
    }

    public View getView()
    {
        return view;
    }

    void updateBounds()
    {
        int[] coordinates = new int[2];
        view.getLocationInWindow(coordinates);
        // Translation is added to the window location, e.g. window x 100 with translationX 5 gives
        // left 105.
        left = coordinates[0] + view.getTranslationX();
        top = coordinates[1] + view.getTranslationY();
        height = view.getHeight();
        width = view.getWidth();
        // width / 2 is integer division before widening to float, e.g. width 101 gives centerX =
        // left + 50.
        centerX = left + width / 2;
        centerY = top + height / 2;
    }

    /**
     * Sets the listener.
     *
     * @param listener the listener
     */
    public void setListener(TouchTargetListener listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean isTouchOnView = (v == view);

        if (isTouchOnView && event.getAction() == MotionEvent.ACTION_DOWN)
        {
            dispatchTouchTarget(v, event);
        }

        // Returning false leaves the event unconsumed, so the view still handles its own touch.
        return false;
    }

    /**
     * The interface Touch target listener.
     */
    public interface TouchTargetListener
    {
        /**
         * Allows to dispatch the touch events.
         *
         * @param view  the view
         * @param event the event
         */
        void onTouchViewTarget(View view, MotionEvent event);
    }

    public TouchTargetTracker(int viewToTrackId, Activity activity)
    {
        this.view = activity.findViewById(viewToTrackId);
        view.setOnTouchListener(this);
    }
}
