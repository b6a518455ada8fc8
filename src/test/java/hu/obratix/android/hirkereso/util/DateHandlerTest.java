/*
 * Tests for DateHandler.sinceWhen, which turns a "yyyy-MM-dd HH:mm:ss" time into a Hungarian
 * phrase telling how long ago it was, measured from now.
 */
package hu.obratix.android.hirkereso.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateHandlerTest {

    /**
     * Formats the moment millis before now, with seconds precision, as sinceWhen expects; a
     * negative millis gives a future time.
     */
    private static String ago(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void joinsDaysHoursAndMinutesWithSeparatorsOnlyBeforeALaterPart() {
        long d = DateHandler.ONE_DAY, h = DateHandler.ONE_HOUR, m = DateHandler.ONE_MINUTE, s = DateHandler.ONE_SECOND;
        // With 1 day, 2 hours, 5 minutes and 10 seconds elapsed, the seconds are dropped, the last
        // two parts are joined by "és" and the earlier parts by a comma.
        assertEquals("1 napja, 2 órája és 5 perce", DateHandler.sinceWhen(ago(d + 2 * h + 5 * m + 10 * s)));
        // A zero hour part is left out entirely, so its separator goes with it.
        assertEquals("1 napja, 5 perce", DateHandler.sinceWhen(ago(d + 5 * m + 10 * s)));
        assertEquals("3 napja", DateHandler.sinceWhen(ago(3 * d + 20 * s)));
        assertEquals("2 órája", DateHandler.sinceWhen(ago(2 * h + 20 * s)));
        assertEquals("7 perce", DateHandler.sinceWhen(ago(7 * m + 20 * s)));
    }

    @Test
    public void underASecondOrInTheFutureIsZeroSeconds() {
        // A time an hour ahead yields the same text as an elapsed time under one second.
        assertEquals("0 másodperce", DateHandler.sinceWhen(ago(-DateHandler.ONE_HOUR)));
    }

    @Test
    public void unparsableOrMissingDateGivesEmptyText() {
        // Text that does not parse as a date, and null, both give an empty string.
        assertEquals("", DateHandler.sinceWhen("tegnap"));
        assertEquals("", DateHandler.sinceWhen(null));
    }
}
