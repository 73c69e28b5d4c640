/*
 * A row with a title, an optional description and a switch, filled from an SKOptionItem model. The
 * layout is inflated once in the constructor. setOptionItem stores the model, and updateViews
 * binds each text as HTML with its font and padding, then sets the switch state, the switch
 * margins and the row padding. A tap anywhere on the row toggles the switch, so a listener added
 * through setOnCheckedChangeListener fires for both row taps and switch taps. This class never
 * writes the switch state back to the model.
 */
package com.fenravo.sanomakit.content.firstuse.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.fenravo.sanomakit.content.firstuse.FirstUseIdResources;
import com.fenravo.sanomakit.content.firstuse.FirstUseLayouts;
import com.fenravo.sanomakit.content.firstuse.model.SKOptionItem;
import com.fenravo.sanomakit.content.firstuse.model.SKPadding;
import com.fenravo.sanomakit.content.firstuse.model.SKText;

public class SKFirstUseOptionItem extends FrameLayout {

    public SKFirstUseTextView titleView, descriptionView;
    public SwitchCompat selectionSwitch;
    public View dividerView;
    public SKOptionItem optionItem;

    public SKFirstUseOptionItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SKFirstUseOptionItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Zero returns early; otherwise dp are scaled by density and truncated, so 4 dp at density 2
     * gives 8 px. No padding modifier is added here.
     */
    public final int toPixels(int padding) {
        if(padding == 0) {
            return 0;
        }
        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics());
        return value;
    }

    public final void initViews(Context context) {
        // attachToRoot is true, so the children are added to this frame. updateViews returns early
        // at this point because no model is set yet.
        View view = LayoutInflater.from(context).inflate(FirstUseLayouts.view_fue_option_item, this, true);
        titleView =  view.findViewById(FirstUseIdResources.title);
        descriptionView =  view.findViewById(FirstUseIdResources.description);
        selectionSwitch = view.findViewById(FirstUseIdResources.selection);
        dividerView = view.findViewById(FirstUseIdResources.divider);
        updateViews();
    }

    public final void bindText(SKFirstUseTextView view, SKText text) {
        if(view == null) {
            return;
        }

        // A null text or an empty value hides the view as GONE, so it takes no space. Otherwise
        // the value is parsed as HTML before styling.
        boolean visible = text != null && !TextUtils.isEmpty(text.getValue());
        view.setVisibility(visible ? View.VISIBLE : View.GONE);

        if(!visible) {
            return;
        }

        view.setText(Html.fromHtml(text.getValue()));
        view.setFontStyle(text.getFontStyle());
        view.setPadding(text.getPadding());
    }

    public final void updateViews() {
        if(optionItem == null) {
            return;
        }

        SKText title = optionItem.getTitle();
        // The title is hidden here only when it is null; an empty title value is hidden by
        // bindText.
        boolean showTitleView = title != null;
        titleView.setVisibility(showTitleView ? View.VISIBLE : View.GONE);
        if (showTitleView) {
            bindText(titleView, optionItem.getTitle());
        }

        SKText description = optionItem.getDescription();
        // With no description, bindText hides the view.
        bindText(descriptionView, description);

        // Runs before a new click listener is set; if a checked listener is already attached, it
        // fires when this changes the state.
        selectionSwitch.setChecked(optionItem.isSelected());
        SwitchCompat compat = this.selectionSwitch;
        SKPadding switchMargin = optionItem.getSwitchMargin();
        // Switch margins are converted without a modifier and applied only when the switch's
        // params are MarginLayoutParams.
        if (compat != null && switchMargin != null) {
            int left = toPixels(switchMargin.getLeft());
            int top = toPixels(switchMargin.getTop());
            int right = toPixels(switchMargin.getRight());
            int bottom = toPixels(switchMargin.getBottom());

            ViewGroup.LayoutParams params = compat.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            }
            compat.setLayoutParams(params);
        }

        SKPadding padding = optionItem.getPadding();
        if(padding != null) {
            int left = toPixels(padding.getLeft());
            int top = toPixels(padding.getTop());
            int right = toPixels(padding.getRight());
            int bottom = toPixels(padding.getBottom());
            setPadding(left, top, right, bottom);
        }

        // Each updateViews call installs a new row click listener, replacing the previous one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchCompat switchView = SKFirstUseOptionItem.this.selectionSwitch;
                if(switchView == null) {
                    return;
                }
                switchView.setChecked(!switchView.isChecked());
            }
        });
    }

    /**
     * The listener is set on the switch only; toggling from a row tap reaches it because that path
     * calls setChecked on the switch.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if(selectionSwitch == null) {
            return;
        }
        selectionSwitch.setOnCheckedChangeListener(listener);
    }

    public void setOptionItem(SKOptionItem item) {
        optionItem = item;
        updateViews();
    }

    /**
     * Hides the divider as GONE, so it takes no space; does nothing when the layout has no divider
     * view.
     */
    public void setDividerVisible(boolean visible) {
        if(dividerView == null) {
            return;
        }
        dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
