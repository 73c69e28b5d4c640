/*
 * Preference row whose summary view is tappable on its own and forwards taps to a
 * SummaryClickListener. The row layout must contain a view with id personalized_frontpage_summary,
 * which gets the click handler each time the view is created.
 */
package fi.lanvivia.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import fi.lanvivia.R;

public class PersonalizedFrontpagePreference extends Preference {

    private SummaryClickListener clickListener;

    public interface SummaryClickListener {
        void onSummaryClicked();
    }

    public PersonalizedFrontpagePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PersonalizedFrontpagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PersonalizedFrontpagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalizedFrontpagePreference(Context context) {
        super(context);
    }

    public void setClickListener(SummaryClickListener listener) {
        // Must be set before the summary can be tapped, because the handler calls the listener
        // without a null check.
        this.clickListener = listener;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View v = super.onCreateView(parent);

        // Attached on every view creation, since preference rows can be recreated and the handler
        // is not kept elsewhere.
        v.findViewById(R.id.personalized_frontpage_summary).setOnClickListener(this::onSummaryClicked);

        return v;
    }

    private void onSummaryClicked(View view) {
        clickListener.onSummaryClicked();
    }
}
