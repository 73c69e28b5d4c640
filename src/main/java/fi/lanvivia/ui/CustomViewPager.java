/*
 * Pager whose touch handling is filtered by a SwipeDirection: ALL passes every event on, NONE
 * blocks every event, and LEFT or RIGHT rejects moves whose horizontal distance from the down
 * point has the blocked sign. The same filter guards both interception and touch handling, and
 * exceptions from the base ViewPager are caught and turned into false. canScrollHorizontally
 * answers from the direction setting alone. The constructor also raises the minimum fling velocity
 * through reflection.
 */
package fi.lanvivia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * {@link ViewPager} that can be set to allow swiping only right or left or both or none directions
 * <p>
 * <pre>
 *     {@code
 *      <fi.lanvivia.ui.CustomViewPager
 *              android:id="@+id/view_pager"
 *              android:layout_width="match_parent"
 *              android:layout_height="wrap_content"/>
 *     }
 *      </pre>
 *
 */
public class CustomViewPager extends ViewPager {

    private static final String logTag = CustomViewPager.class.getSimpleName();

	/**
	 * Starts as ALL and changes only through setAllowedSwipeDirection.
	 */
	protected SwipeDirection swipeDirection;
    private float touchStartX;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		swipeDirection = SwipeDirection.ALL;

		increaseFlingDistance();
	}

    /**
     * Triples ViewPager's private minimum fling velocity (mMinimumVelocity). If the field is missing or has
     * another type, the error is printed and defaults remain.
     */
    private void increaseFlingDistance() {
        try {
            // Read via reflection on ViewPager itself because the field is private there.
            Field scrollerField = ViewPager.class.getDeclaredField("mMinimumVelocity");
            scrollerField.setAccessible(true);
            int currentMinimumFlingVelocity = scrollerField.getInt(this);

            // A stored velocity of 400 becomes 1200.
            scrollerField.set(this, currentMinimumFlingVelocity * 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * @param direction {@link SwipeDirection}, by default all directions are enabled
	 */
	public void setAllowedSwipeDirection(SwipeDirection direction) {
		swipeDirection = direction;
	}

    /**
     * Decides whether ViewPager may handle the event; in LEFT or RIGHT mode a down has to be seen
     * first to set touchStartX.
     */
    private boolean shouldInterceptSwipe(MotionEvent event) {
        if (swipeDirection == SwipeDirection.ALL) {
            return true;
        }

        if (swipeDirection == SwipeDirection.NONE) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getX();
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                // Positive means the finger moved right: from a down at 200 to 150 the distance is
                // -50, which is rejected under LEFT.
                float distanceX = event.getX() - touchStartX;
                if (distanceX > 0 && swipeDirection == SwipeDirection.RIGHT) {
                    return false;
                }
                if (distanceX < 0 && swipeDirection == SwipeDirection.LEFT) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Up, cancel and any move not rejected above pass through.
        return true;
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
        if (shouldInterceptSwipe(event)) {
            try {
                // Exceptions from the base interception are printed and treated as no
                // interception.
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if (shouldInterceptSwipe(event)) {
            try {
                // Only runtime exceptions are caught here, and they are logged under logTag.
                return super.onTouchEvent(event);
            } catch (RuntimeException e) {
                Log.e(logTag, Log.getStackTraceString(e));
            }
        }

        return false;

	}

	/**
	 * @return current {@link SwipeDirection}
	 */
	public SwipeDirection getSwipeDirection() {
		return swipeDirection;
	}

    private void reloadAdapter() {
		// Setting the same adapter again makes ViewPager drop its current pages and populate them
		// anew.
		setAdapter(getAdapter());
	}

	public void refreshAdapter() {
        if (getAdapter() != null) {
            // Posted, so the reload runs after the current message, and only if an adapter is set.
            this.post(() -> reloadAdapter());
        }
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// Positive direction is allowed under ALL or RIGHT; zero and negative under ALL or LEFT.
		// NONE always yields false.
		if (direction > 0) {
			return (swipeDirection == SwipeDirection.ALL || swipeDirection == SwipeDirection.RIGHT);
		} else {
			return (swipeDirection == SwipeDirection.ALL || swipeDirection == SwipeDirection.LEFT);
		}
	}

	public enum SwipeDirection {
        ALL,
        LEFT,
        RIGHT,
        NONE
    }
}
