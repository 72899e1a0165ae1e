/*
 * Unit checks of Config's static helpers under Robolectric: literal, case-blind search, minute
 * differences, timeshift time strings, a seconds formatter and Base64 decoding.
 */
package com.synolix.xciptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void searchMatchesLiterallyAndIgnoresCase() {
        assertTrue(Config.containsIgnoreCase("News One", "news o"));
        assertTrue(Config.containsIgnoreCase("Anything", ""));
        // A dot is matched as a character, not as a pattern, so it finds nothing in News One.
        assertFalse(Config.containsIgnoreCase("News One", "."));
        // An empty text matches no query, while an empty query matches any text.
        assertFalse(Config.containsIgnoreCase("", "news"));
    }

    @Test
    public void minutesBetweenTimesWrapPastMidnight() throws Exception {
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        assertEquals(90, Config.MinDiff(hhmm.parse("10:00"), hhmm.parse("11:30"), hhmm));
        // When the end reads earlier than the start, a day is added: 23:30 to 00:15 gives 45
        // minutes.
        assertEquals(45, Config.MinDiff(hhmm.parse("23:30"), hhmm.parse("00:15"), hhmm));
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // With full dates no wrap is needed: 13:00 to 10:00 the next day is 21 hours, or 1260
        // minutes.
        assertEquals(21 * 60, Config.MinDiff(full.parse("2026-12-17 13:00:00"), full.parse("2026-12-18 10:00:00"), full));
    }

    @Test
    public void timeshiftTimesConvertBothWays() {
        // Seconds are dropped, not rounded, so 06:05:59 becomes 06-05, and converting back fills
        // in :00.
        assertEquals("2026-12-18:06-05", Config.yyyyMMddHHmm("2026-12-18 06:05:59"));
        assertEquals("2026-12-18 06:05:00", Config.yyyyMMddHHmmss("2026-12-18:06-05"));
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds, each part shown with two digits.
        assertEquals("01:02:05", Config.ConvertSecondsToHourMinSeconds(3725));
        assertEquals("News One", Config.decodeBase64("TmV3cyBPbmU="));
    }
}
