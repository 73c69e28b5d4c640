package fi.lanvivia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The numbers that app.res holds are the ids that aapt gives those resources. */
public class FixedIdsTest {
    @Test
    public void tablesMatchTheGeneratedIds() {
        assertEquals(app.res.ViewIds.action_bar, R.id.action_bar);
        assertEquals(app.res.ViewIds.largeLabel, R.id.largeLabel);
        assertEquals(app.res.DurationValues.show_password_duration, R.integer.show_password_duration);
    }
}
