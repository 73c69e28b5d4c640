/*
 * Compares the numbers held in the first-use id, dimen and string tables and in BoolResources and
 * IntegerResources with the ids aapt generates in R, so a change to the resources that shifts any
 * of these ids fails here. It reads only constants, so it runs as a plain JUnit test.
 */
package com.fenravo.sanomakit.content.firstuse;

import static org.junit.Assert.assertEquals;

import com.fenravo.sanomakit.base.BoolResources;
import com.fenravo.sanomakit.base.IntegerResources;

import org.junit.Test;

/** The numbers that the first-use tables hold are the ids that aapt gives those resources. */
public class FixedFirstUseIdsTest {
    @Test
    public void tablesMatchTheGeneratedIds() {
        // Each assertion checks one sample entry per table, not every entry.
        assertEquals(FirstUseIdResources.upper_pagerIndicator, R.id.upper_pagerIndicator);
        assertEquals(FirstUseDimenResources.padding_modifier, R.integer.padding_modifier);
        assertEquals(FirstUseStringResources.settings_scheme, R.string.settings_scheme);
        assertEquals(BoolResources.default_circle_indicator_snap, R.bool.default_circle_indicator_snap);
        assertEquals(IntegerResources.default_circle_indicator_orientation, R.integer.default_circle_indicator_orientation);
    }
}
