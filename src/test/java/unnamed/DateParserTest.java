/*
 * Checks DateParser.relativeTime on year-led and weekday-led date texts, and parseDate on a
 * weekday-led one. Expected values are built from the current year, so they hold in any year.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateParserTest {

    private static final String UNKNOWN = "?\u043d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e?";

    private static int thisYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    @Test
    public void relativeTimeCountsYearsOfAYearLedDate() {
        String text = (thisYear() - 3) + "-01-05 10:30";
        assertEquals(UNKNOWN + "32015", DateParser.relativeTime(text));
    }

    @Test
    public void relativeTimeCountsYearsOfAWeekdayLedDate() {
        // The count of years is the current year minus 2015, placed between UNKNOWN and the year.
        String expected = UNKNOWN + (thisYear() - 2015) + "2015";
        assertEquals(expected, DateParser.relativeTime("Mon, 05 Jan 2015 10:30:00 GMT"));
    }

    @Test
    public void relativeTimeGivesAFutureDateBack() {
        // A date in the future comes back unchanged.
        assertEquals("2999-01-05 10:30", DateParser.relativeTime("2999-01-05 10:30"));
    }

    @Test
    public void relativeTimeGivesBackAWeekdayLedDateWithoutItsTime() {
        // The earlier call on a full date shows that a preceding parse does not change how the
        // next text is handled.
        DateParser.relativeTime("Mon, 05 Jan 2015 10:30:00 GMT");
        assertEquals("Tue, 06 Jan 2015", DateParser.relativeTime("Tue, 06 Jan 2015"));
    }

    @Test
    public void relativeTimeGivesBackAYearLedDateWithoutItsTime() {
        assertEquals("2015-01-05", DateParser.relativeTime("2015-01-05"));
    }

    @Test
    public void parseDateReadsDayMonthAndYear() {
        Calendar cal = Calendar.getInstance();
        // parseDate gives milliseconds, which are checked through a local Calendar; a null text
        // gives 1.
        cal.setTime(new Date(DateParser.parseDate("Tue, 17 Mar 2009 08:15:00 GMT")));
        assertEquals(2009, cal.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, cal.get(Calendar.MONTH));
        assertEquals(17, cal.get(Calendar.DAY_OF_MONTH));
        assertEquals(1L, DateParser.parseDate(null));
    }
}
