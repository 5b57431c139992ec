/*
 * Gives nested scrolling an elastic over-scroll. Each nested scroll is accepted. Vertical distance
 * the scrolling view could not consume is summed into one offset and applied as a translation to
 * that view's children. When scrolling stops, the children animate back to zero.
 */
package com.jaldalia.wiz.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class OverScrollBounceBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * Negated running sum of unconsumed vertical scroll, in pixels; two events with dyUnconsumed
     * -30 give 60, shifting children down 60.
     */
    private int offset;

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTargetChild, View target, int axes) {
        // Reset so a new gesture does not start from the last one's leftover shift.
        offset = 0;
        return true;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout parent, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (dyUnconsumed != 0){
            // Shift the target's children by the accumulated over-scroll distance
            offset -= dyUnconsumed;
            // The target must be a ViewGroup, or this cast throws ClassCastException.
            ViewGroup parentContainer = (ViewGroup) target;
            int childrenCount = parentContainer.getChildCount();
            for (int i = 0; i < childrenCount; i++) {
                View currentView = parentContainer.getChildAt(i);
                currentView.setTranslationY(offset);
            }
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout parent, View child, View directTargetChild) {
        // Animate the children of the scrolled view back into place
        ViewGroup parentContainer = (ViewGroup) directTargetChild;
        int childrenCount = parentContainer.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View childView = parentContainer.getChildAt(i);
            ViewCompat.animate(childView).translationY(0f).start();
        }
    }

    public OverScrollBounceBehavior() {
        super();
    }

    /**
     * Lets the behavior be set from layout XML attributes.
     */
    public OverScrollBounceBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
