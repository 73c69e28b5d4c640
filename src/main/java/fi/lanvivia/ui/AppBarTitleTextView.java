/*
 * Title text view that shrinks its text to 90% of the base size once a laid-out line is
 * ellipsized, and restores the base size whenever different text is set.
 */
package fi.lanvivia.ui;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class AppBarTitleTextView extends AppCompatTextView {
    private float baseTextSize;

    public AppBarTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Zero means the base size has not been captured yet, so the first layout records it.
        if (baseTextSize == 0) {
            baseTextSize = this.getTextSize();
        }

        Layout layout = getLayout();
        // Stops after one shrink: with base 20px the text becomes 18px, and the next layout sees
        // 18 != 20 and returns.
        if (layout == null || baseTextSize != getTextSize()) {
            return;
        }

        int lines = layout.getLineCount();
        for (int i = 0; i < lines; i++) {
            int ellipsisCount = layout.getEllipsisCount(i);
            if (ellipsisCount > 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * 0.9F);
                // The new layout is posted rather than requested inside onLayout, so it runs after
                // the current pass ends.
                post(this::requestLayout);
                break;
            }
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Restores the base size only for text that actually differs, so setting the same title
        // again keeps the shrunk size.
        if (baseTextSize != 0 && !TextUtils.equals(text, this.getText())) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
        }
        super.setText(text, type);
    }
}
