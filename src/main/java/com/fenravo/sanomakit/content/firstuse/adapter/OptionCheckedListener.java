/*
 * Links the toggle in an option row to the hosting First Use activity: each checked change is
 * first stored on the option item, then reported to the activity's action listener together with
 * the row view and every option item of the adapter.
 */
package com.fenravo.sanomakit.content.firstuse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.TintContextWrapper;

import com.fenravo.sanomakit.content.firstuse.model.SKOptionItem;
import com.fenravo.sanomakit.content.firstuse.screen.AbstractFirstUseActivity;

/** Listener implementation for {@link SKFirstUseOptionItem} checked state change. */
public class OptionCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final SKOptionListAdapter adapter;
    public final SKOptionItem item;
    public final View view;

    public OptionCheckedListener(SKOptionListAdapter adapter, SKOptionItem item, View view) {
        this.adapter = adapter;
        this.item = item;
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // AppCompat widgets may hold a TintContextWrapper, so its base context is unwrapped to
        // reach the activity; the cast then requires that context to be an
        // AbstractFirstUseActivity.
        boolean fixContext = buttonView.getContext() instanceof TintContextWrapper;
        Context context = fixContext ? ((TintContextWrapper) buttonView.getContext()).getBaseContext() : buttonView.getContext();
        AbstractFirstUseActivity activity = (AbstractFirstUseActivity) context;

        // store checked state
        item.setSelected(isChecked);

        // dispatch action
        if (activity != null) {
            // adapter.items is the flat list of all option items, built when the adapter was
            // created.
            activity.getActionListener().onOptionItemCheckedChanged(view, item, adapter.items);
        }
    }

}
