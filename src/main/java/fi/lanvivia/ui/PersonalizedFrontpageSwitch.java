/*
 * Switch bound to the personalized front page setting: it starts from the stored value and on each
 * change saves it, records that the switch was used, and broadcasts an action so other screens can
 * react.
 */
package fi.lanvivia.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.preferences.PreferenceManager;

public class PersonalizedFrontpageSwitch extends Switch {

    PreferenceManager preferenceManager;

    public PersonalizedFrontpageSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        LanviViaApplication.getComponent(getContext()).inject(this);

        // The stored state is applied before the listener is attached, so setting it does not save
        // or broadcast.
        setChecked(preferenceManager.isPersonalizedFrontpage());
        setOnCheckedChangeListener(this::onCheckedChanged);
    }

    /**
     * Runs for every change, including setChecked calls made later by code.
     */
    private void onCheckedChanged(CompoundButton button, boolean checked) {
        preferenceManager.setPersonalizedFrontpage(checked);
        preferenceManager.markPersonalizedFrontpageSwitchUsed();

        Intent intent = new Intent("fi.lanvivia.PersonalizedFrontpageSwitch.SWITCH_CHECKED");
        getContext().sendBroadcast(intent);
    }
}
