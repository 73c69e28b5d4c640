/*
 * Wraps a subclass's content layout in a SwipeBackLayout, placed over a dim view inside a new
 * RelativeLayout, so an edge swipe finishes the activity with a fade. Subclasses call
 * initSwipeBackLayout instead of setting their own content, and may override onSwipeBack to react
 * to swipe progress. On API 26 only, the window background is set from a remoteConfig bitmap, or
 * the dim view is removed when no bitmap is available. finish logs a swipe-back gesture when any
 * progress was recorded.
 */
package fi.lanvivia.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fi.lanvivia.R;
import fi.lanvivia.ui.SwipeBackLayout;
import fi.lanvivia.utils.DeviceInfo;

public abstract class MultiSwipeBackActivity extends BaseActivity {

    SwipeBackLayout swipeBackLayout;
    ImageView dimView;
    RelativeLayout rootLayout;
    /**
     * Last reported swipe progress. It stays 0 unless onProgress fires, so finish logs only after
     * an actual swipe.
     */
    float swipeProgress = 0;
    /**
     * Orientation at setup time, compared in the callbacks to detect rotation.
     */
    int originalOrientation = 0;

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void initSwipeBackLayout(int masterContentLayoutId, int edgeFlags,
                                    float edgeSize, boolean evoke) {
        rootLayout = new RelativeLayout(this);

        dimView = new ImageView(this);
        dimView.setBackgroundColor(getResources().getColor(R.color.black_p50));
        rootLayout.addView(dimView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Exact equality, so this holds only on API 26, not on later versions.
        final boolean sdk26 = Build.VERSION.SDK_INT == Build.VERSION_CODES.O;

        originalOrientation = getResources().getConfiguration().orientation;

        // Inflated with no parent; SwipeBackLayout becomes its host.
        View mainContentView = getLayoutInflater().inflate(masterContentLayoutId, null, false);

        swipeBackLayout = new SwipeBackLayout(this, mainContentView, edgeFlags, edgeSize, evoke);
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public boolean onSwipe(int edgeFlags, float leftProgress, float rightProgress) {
                if (sdk26) {
                    boolean isImageSlideActivity = MultiSwipeBackActivity.this instanceof ImageSlideActivity;
                    boolean isTablet = MultiSwipeBackActivity.this.deviceInfo.getType() == DeviceInfo.DeviceType.TABLET;
                    int backgroundColor = getColor(isImageSlideActivity ? R.color.gray_darker : R.color.white);

                    // After a rotation, or for an image slide on a tablet, a solid background
                    // color replaces the bitmap backdrop and the dim view is removed.
                    if (originalOrientation != getResources().getConfiguration().orientation ||
                            (isTablet && isImageSlideActivity)) {
                        getWindow().getDecorView().setBackgroundColor(backgroundColor);
                        rootLayout.removeView(dimView);
                    }
                }

                // The swipe result comes from the subclass hook, which is false by default.
                return MultiSwipeBackActivity.this.onSwipeBack(edgeFlags, leftProgress, rightProgress);
            }

            @Override
            public void onFinish() {
                // overridePendingTransition must follow finish so the chosen fade applies to this
                // exit.
                finish();

                int exitAnim;
                // Use a shorter fade animation when the orientation has changed
                if (sdk26 && originalOrientation != getResources().getConfiguration().orientation) {
                    exitAnim = R.anim.fade_out_faster;
                } else {
                    exitAnim = android.R.anim.fade_out;
                }

                overridePendingTransition(0, exitAnim);
            }

            @Override
            public void onProgress(float percent) {
                swipeProgress = percent;
            }
        });

        rootLayout.addView(swipeBackLayout);

        // Calls the parent's setContentView directly, so any subclass override of setContentView
        // is skipped.
        super.setContentView(rootLayout);

        if (sdk26) {
            // With a bitmap, it becomes the window background. Without one, the dim view is
            // removed.
            Bitmap bitmap = remoteConfig.consumeBitmap();
            if (bitmap != null) {
                getWindow().getDecorView().setBackground(new BitmapDrawable(getResources(), bitmap));
            } else {
                rootLayout.removeView(dimView);
            }
        }
    }

    public boolean onSwipeBack(int edgeFlags, float leftProgress, float rightProgress) {
        return false;
    }

    @Override
    public void finish() {
        super.finish();

        // A swipe that reported any progress before the activity closed counts as a swipe-back,
        // even if the close came some other way.
        if (swipeProgress > 0) {
            analytics.trackAction("gesture", "swipe-back", null);
        }
    }
}
