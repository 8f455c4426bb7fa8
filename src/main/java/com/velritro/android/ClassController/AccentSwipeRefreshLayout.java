/*
 * Pull-to-refresh layout whose spinner uses the accent color and which gives up a gesture once the
 * finger has moved sideways past the touch slop. From then until the next down event it never
 * intercepts, so horizontal drags reach its children instead of starting a refresh.
 */
package com.velritro.android.ClassController;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velritro.android.R;

public class AccentSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Sideways distance in pixels a move may travel from the down point before the gesture is
     * handed to the children.
     */
    private final int touchSlop;

    private float prevX;
    private boolean declined;

    public AccentSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setColorSchemeColors(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                prevX = MotionEvent.obtain(ev).getX();
                declined = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - prevX);
                // Once declined is set, it holds for every later move of the same gesture, even if
                // the finger drifts back within the slop.
                if (declined || dx > touchSlop) {
                    declined = true;
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
