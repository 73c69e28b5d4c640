/*
 * Watches each gesture in onInterceptTouchEvent and takes it over once it moves past the touch
 * slop away from the edge where it began. From then on, onTouchEvent moves the content. downX,
 * downY and downEdge are set on every down. dragEdge is nonzero only while this layout owns a
 * drag, and it picks the axis and sign in progressOf and moveContent. settle clears dragEdge and
 * then either finishes through the listener or puts the content back and reports progress 0.
 */
package fi.lanvivia.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a screen's content and lets the user drag it away from one of the given edges to leave
 * the screen. A drag starts within edgeSize (a fraction of the width or height) of an enabled
 * edge and moves away from it; released past a third of the way, the content slides out and the
 * listener's onFinish runs, else it slides back. Swiping is off while the gallery image is zoomed.
 */
public class SwipeBackLayout extends FrameLayout implements TouchImageView.ZoomListener {

    /**
     * These are bit flags, so edgeFlags can combine several of them; EDGE_LEFT | EDGE_RIGHT is 3.
     */
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_TOP = 4;
    public static final int EDGE_BOTTOM = 8;

    /**
     * On a 900 px wide view, a left drag released 400 px from where it started (0.44) finishes,
     * while one released at 250 px (0.28) slides back.
     */
    private static final float FINISH_THRESHOLD = 1 / 3f;

    public interface OnSwipeBackListener {
        /** Called while dragging; returning true takes the drag away from the layout. */
        boolean onSwipe(int edgeFlags, float leftProgress, float rightProgress);

        void onFinish();

        void onProgress(float percent);
    }

    private final View contentView;
    private final int edgeFlags;
    private final float edgeSize;
    private final int touchSlop;
    private boolean enabled;
    private OnSwipeBackListener listener;

    private float downX;
    private float downY;
    private int downEdge;
    private int dragEdge;

    public SwipeBackLayout(Activity activity, View contentView, int edgeFlags, float edgeSize, boolean evoke) {
        super(activity);
        this.contentView = contentView;
        this.edgeFlags = edgeFlags;
        this.edgeSize = edgeSize;
        this.enabled = evoke;
        // A move must exceed this many pixels, scaled for screen density, before it counts as a
        // drag.
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onZoomChanged(boolean zoomed) {
        // A gesture that this layout already owns keeps going, because only onInterceptTouchEvent
        // checks enabled.
        enabled = !zoomed;
    }

    /** The enabled edge the point lies at, or 0. */
    private int edgeAt(float x, float y) {
        // Edges are tested in the order left, right, top, bottom, so a corner point inside two
        // enabled strips counts for the earlier one. With edgeSize 0.1 on a 1000 px wide view, x
        // below 100 is the left strip.
        if ((edgeFlags & EDGE_LEFT) != 0 && x < getWidth() * edgeSize) return EDGE_LEFT;
        if ((edgeFlags & EDGE_RIGHT) != 0 && x > getWidth() * (1 - edgeSize)) return EDGE_RIGHT;
        if ((edgeFlags & EDGE_TOP) != 0 && y < getHeight() * edgeSize) return EDGE_TOP;
        if ((edgeFlags & EDGE_BOTTOM) != 0 && y > getHeight() * (1 - edgeSize)) return EDGE_BOTTOM;
        return 0;
    }

    /** How far the content has moved away from the drag's edge, from 0 to 1. */
    private float progressOf(float x, float y) {
        // Progress is measured from the down point, not from the edge, so reaching 1 takes a drag
        // of the full width or height.
        float dx = x - downX;
        float dy = y - downY;
        switch (dragEdge) {
            case EDGE_LEFT: return clamp(dx / getWidth());
            case EDGE_RIGHT: return clamp(-dx / getWidth());
            case EDGE_TOP: return clamp(dy / getHeight());
            case EDGE_BOTTOM: return clamp(-dy / getHeight());
            default: return 0;
        }
    }

    private static float clamp(float value) {
        return Math.max(0, Math.min(1, value));
    }

    private boolean isHorizontal(int edge) {
        return edge == EDGE_LEFT || edge == EDGE_RIGHT;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While the layout is disabled or has no edges, every touch goes to the children.
        if (!enabled || edgeFlags == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downEdge = edgeAt(downX, downY);
                dragEdge = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downEdge != 0) {
                    // Only motion along the edge's own axis counts toward the slop, so a mostly
                    // vertical move from the left strip waits until its x change passes touchSlop.
                    float moved = isHorizontal(downEdge) ? event.getX() - downX : event.getY() - downY;
                    if (Math.abs(moved) > touchSlop) {
                        dragEdge = downEdge;
                        // When the slop is passed in the wrong direction, such as leftwards from
                        // the left edge, progress is 0, so dragEdge is cleared and the children
                        // keep the gesture.
                        if (progressOf(event.getX(), event.getY()) > 0) {
                            return true;
                        }
                        dragEdge = 0;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No drag is owned here, either before interception or after settle, so the event gets
        // FrameLayout's normal handling.
        if (dragEdge == 0) {
            return super.onTouchEvent(event);
        }
        float progress = progressOf(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Right and bottom drags report their progress as leftProgress, and left and top
                // drags report it as rightProgress; the other value is 0.
                boolean towardsLeft = dragEdge == EDGE_RIGHT || dragEdge == EDGE_BOTTOM;
                if (listener != null && listener.onSwipe(dragEdge, towardsLeft ? progress : 0, towardsLeft ? 0 : progress)) {
                    // Once the listener claims the drag, the content snaps back and dragEdge
                    // becomes 0, so later events of this gesture go to super.onTouchEvent.
                    settle(false);
                    return false;
                }
                moveContent(progress);
                return true;
            case MotionEvent.ACTION_UP:
                settle(progress > FINISH_THRESHOLD);
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle(false);
                return true;
            default:
                return true;
        }
    }

    private void moveContent(float progress) {
        // Left and top drags move the content toward positive x or y, and right and bottom drags
        // toward negative, so the content follows the finger away from its edge.
        float sign = dragEdge == EDGE_LEFT || dragEdge == EDGE_TOP ? 1 : -1;
        if (isHorizontal(dragEdge)) {
            contentView.setTranslationX(sign * progress * getWidth());
        } else {
            contentView.setTranslationY(sign * progress * getHeight());
        }
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    /** Slides the content out and finishes, or back into place. */
    private void settle(boolean finish) {
        // Copied before dragEdge is cleared, so the else branch can tell whether a drag was really
        // running and sends onProgress(0) only in that case.
        int edge = dragEdge;
        if (finish) {
            // Runs before dragEdge is cleared because moveContent needs it for the axis and sign;
            // it moves the content by the full size and also sends onProgress(1).
            moveContent(1);
            dragEdge = 0;
            if (listener != null) {
                listener.onFinish();
            }
        } else {
            dragEdge = 0;
            contentView.setTranslationX(0);
            contentView.setTranslationY(0);
            if (listener != null && edge != 0) {
                listener.onProgress(0);
            }
        }
    }
}
