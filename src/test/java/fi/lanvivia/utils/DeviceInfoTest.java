/*
 * Checks that DeviceInfo reports a phone for Robolectric's default screen and a tablet for an
 * extra-large portrait screen.
 */
package fi.lanvivia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The device type decides the content the API is asked for (phone or tablet). */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void aNormalScreenIsAPhone() {
        assertEquals(DeviceInfo.DeviceType.PHONE, new DeviceInfo(RuntimeEnvironment.getApplication()).getType());
    }

    @Test
    @Config(qualifiers = "xlarge-port-mdpi")
    public void aLargeScreenOfSixInchesOrMoreIsATablet() {
        assertEquals(DeviceInfo.DeviceType.TABLET, new DeviceInfo(RuntimeEnvironment.getApplication()).getType());
    }
}
