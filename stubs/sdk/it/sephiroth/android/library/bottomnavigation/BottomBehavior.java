// Stand-in for it.sephiroth.android.library.bottomnavigation.BottomBehavior (bottom-navigation library, served only before AndroidX): hides the bar on scroll down, shows it on scroll up.
package it.sephiroth.android.library.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Only nested vertical scrolls are handled, and nothing is consumed; unlike the library's
 * behaviour, a Snackbar shown above the bar is not moved out of its way.
 */
public class BottomBehavior extends CoordinatorLayout.Behavior<BottomNavigation> {

    public interface OnExpandStatusChangeListener {
        void onExpandStatusChanged(boolean expanded, boolean animate);
    }

    private OnExpandStatusChangeListener listener;

    public BottomBehavior() {
    }

    public BottomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExpandStatusChangeListener(OnExpandStatusChangeListener listener) {
        this.listener = listener;
    }

    void dispatchExpandStatus(boolean expanded, boolean animate) {
        if (listener != null) {
            listener.onExpandStatusChanged(expanded, animate);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, BottomNavigation child,
            View directTargetChild, View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, BottomNavigation child,
            View target, int dx, int dy, int[] consumed, int type) {
        if (dy != 0) {
            child.setExpanded(dy < 0, true);
        }
    }
}
