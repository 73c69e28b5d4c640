/*
 * Checks the Gson built by FirstUseConfigStore.createGson on SKBaseScreenData. Colour strings
 * become ARGB ints and orientation strings become SKViewOrientation values. Bad input falls back
 * to a default instead of failing, and serialising and parsing again must keep the values.
 */
package com.fenravo.sanomakit.content.firstuse.parser;

import static org.junit.Assert.assertEquals;

import com.fenravo.sanomakit.content.firstuse.FirstUseConfigStore;
import com.fenravo.sanomakit.content.firstuse.model.SKBaseScreenData;
import com.fenravo.sanomakit.content.firstuse.model.SKViewOrientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The colour and orientation adapters of the configuration parser. */
@RunWith(RobolectricTestRunner.class)
public class FirstUseParserTest {

    private static SKBaseScreenData parse(String json) {
        return FirstUseConfigStore.createGson().fromJson(json, SKBaseScreenData.class);
    }

    @Test
    public void readsColoursAndOrientations() {
        SKBaseScreenData screen = parse("{\"backgroundColor\":\"#336699\",\"buttonBackgroundColor\":\"#80336699\","
                + "\"buttonOrientation\":\"horizontal\"}");
        // Six hex digits carry no alpha and come back opaque, so #336699 gives 0xFF336699.
        assertEquals(0xFF336699, screen.getBackgroundColor().toInt());
        // Eight digits keep their leading alpha byte, here 0x80.
        assertEquals(0x80336699, screen.getButtonBackgroundColor().toInt());
        assertEquals(SKViewOrientation.HORIZONTAL, screen.getButtonOrientation());

        // written back in the same form
        SKBaseScreenData again = parse(FirstUseConfigStore.createGson().toJson(screen));
        assertEquals(0x80336699, again.getButtonBackgroundColor().toInt());
        assertEquals(SKViewOrientation.HORIZONTAL, again.getButtonOrientation());
    }

    @Test
    public void badValuesFallBackToTransparentAndVertical() {
        // An unparsable colour gives 0, fully transparent. Orientation matching is case sensitive,
        // so upper-case HORIZONTAL is not read as horizontal.
        SKBaseScreenData screen = parse("{\"backgroundColor\":\"not a colour\",\"buttonOrientation\":\"HORIZONTAL\"}");
        assertEquals(0, screen.getBackgroundColor().toInt());
        assertEquals(SKViewOrientation.VERTICAL, screen.getButtonOrientation());
        // An unknown word also yields VERTICAL.
        assertEquals(SKViewOrientation.VERTICAL, parse("{\"buttonOrientation\":\"sideways\"}").getButtonOrientation());
    }
}
