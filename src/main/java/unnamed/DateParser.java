/*
 * Turns date strings into a phrase about how long ago they were, or into epoch milliseconds.
 * relativeTime accepts two shapes of text. Text that starts with a weekday letter is split by
 * parseDate, which leaves its tokens in the static fields. Text that starts with '2' is read at
 * fixed offsets after stripSpaces. Both paths reduce the date to year, zero-based month, day, hour
 * and minute, compare it with the device clock, and pick the largest whole unit that has passed; a
 * year of 0 marks an unparsed date, and the input then comes back unchanged.
 */
package unnamed;

import java.util.Calendar;

/**
 * Static helpers that turn date strings into a relative-age phrase or into epoch millis. Parsed
 * tokens live in shared static fields, which each parseDate call clears first.
 */
public class DateParser {

    /**
     * Filled by parseDate from the last parsed string. A token absent from that string is null.
     */
    static private String yearText;
    static private String monthText;
    static private String dayText;
    static private String hourText;
    static private String minuteText;

    private DateParser() {
    }

    /**
     * Maps a name to Calendar's zero-based month by its first three letters in any case, so
     * "March" and "MAR" both give 2. Weekday prefixes give Calendar's day-of-week constants
     * instead. Null, blank or unknown text gives 0, the same value as January.
     */
    static private int monthIndex(String text) {

        int month = 0;
        if ((text == null) || ((text = text.trim()).length() == 0)) {
            return month;
        }
        text = text.toLowerCase();

        if (text.startsWith("jan")) {
            month = Calendar.JANUARY;
        } else if (text.startsWith("feb")) {
            month = Calendar.FEBRUARY;
        } else if (text.startsWith("mar")) {
            month = Calendar.MARCH;
        } else if (text.startsWith("apr")) {
            month = Calendar.APRIL;
        } else if (text.startsWith("may")) {
            month = Calendar.MAY;
        } else if (text.startsWith("jun")) {
            month = Calendar.JUNE;
        } else if (text.startsWith("jul")) {
            month = Calendar.JULY;
        } else if (text.startsWith("aug")) {
            month = Calendar.AUGUST;
        } else if (text.startsWith("sep")) {
            month = Calendar.SEPTEMBER;
        } else if (text.startsWith("oct")) {
            month = Calendar.OCTOBER;
        } else if (text.startsWith("nov")) {
            month = Calendar.NOVEMBER;
        } else if (text.startsWith("dec")) {
            month = Calendar.DECEMBER;
        } else if (text.startsWith("mon")) {
            month = Calendar.MONDAY;
        } else if (text.startsWith("tue")) {
            month = Calendar.TUESDAY;
        } else if (text.startsWith("wed")) {
            month = Calendar.WEDNESDAY;
        } else if (text.startsWith("thu")) {
            month = Calendar.THURSDAY;
        } else if (text.startsWith("fri")) {
            month = Calendar.FRIDAY;
        } else if (text.startsWith("sat")) {
            month = Calendar.SATURDAY;
        } else if (text.startsWith("sun")) {
            month = Calendar.SUNDAY;
        }
        return month;
    }

    /**
     * Only dates not after now get a phrase: a later year, month, day or hour than the clock's
     * matches no branch below, and the input is returned as it was. Each branch subtracts one when
     * the next smaller unit has not yet come round.
     */
    static public String relativeTime(String text) {
        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int min = 0;

        {
            // The first character picks the format: a letter that can start an English weekday
            // means tokens like "Mon, 07 Mar 2015 14:05:00 GMT", while '2' means a numeric
            // year-first form.
            switch (text.charAt(0)) {
                case 'M':
                case 'T':
                case 'W':
                case 'F':
                case 'S':
                    try {
                        // Integer.parseInt throws NumberFormatException on a null token, so a
                        // missing year, day, hour or minute ends in the catch below and marks the
                        // date unparsed.
                        parseDate(text);
                        month = monthIndex(monthText);
                        year = Integer.parseInt(yearText);
                        day = Integer.parseInt(dayText);
                        hour = Integer.parseInt(hourText);
                        min = Integer.parseInt(minuteText);
                    } catch (NumberFormatException t) {
                        year = 0;
                    }

                    // shift GMT/UTC times to UTC+8
                    if (text.endsWith("GMT") || text.endsWith("UTC")) {
                        hour += 8;
                        if (hour > 23) {
                            hour -= 24;
                            ++day;
                            // The day after a month's last one is the 1st of the next month:
                            // 31 days, 30 in April, June, September and November, 28 or 29 in
                            // February.
                            if (year != 0 && day > (month == Calendar.FEBRUARY ? (year % 4 == 0 ? 29 : 28) : 31 - month % 7 % 2)) {
                                day = 1;
                                year += ++month / 12;
                                month %= 12;
                            }
                        }
                    }
                    break;
                case '2':
                    // After the spaces go, "2015-03-07 14:05" reads "2015-03-0714:05", so year
                    // sits at 0-4, month at 5-7, day at 8-10, hour at 10-12 and minute at 13-15;
                    // the month loses one to match Calendar's zero-based months.
                    String stripped = stripSpaces(text);
                    try {
                        year = Integer.parseInt(stripped.substring(0, 4));
                        month = Integer.parseInt(stripped.substring(5, 7)) - 1;
                        day = Integer.parseInt(stripped.substring(8, 10));
                        hour = Integer.parseInt(stripped.substring(10, 12));
                        min = Integer.parseInt(stripped.substring(13, 15));
                    } catch (NumberFormatException | StringIndexOutOfBoundsException t) {
                        year = 0;
                        break;
                    }
                default:
                    break;
            }
        }

        Calendar currcal;
        if (year == 0) {
            return text;
        }

        currcal = Calendar.getInstance();
        int cYear = currcal.get(Calendar.YEAR);
        int cMonth = currcal.get(Calendar.MONTH);
        int cDay = currcal.get(Calendar.DAY_OF_MONTH);
        int cHour = currcal.get(Calendar.HOUR_OF_DAY);
        int cMin = currcal.get(Calendar.MINUTE);


        // Whole years, one fewer if this year's month is before the date's month: dated March
        // 2015, now May 2017 gives 2, now January 2017 gives 1.
        if (cYear > year + 1) {
            if (cMonth >= month) {
                text = ("?неизвестно?" + String.valueOf(cYear - year)) + "2015";
            } else {
                text = ("?неизвестно?" + String.valueOf(cYear - year - 1)) + "2015";
            }
        } else if (cYear == year + 1) {
            if (cMonth >= month) {
                text = ("?неизвестно?" + String.valueOf(cYear - year)) + "2015";
            } else {
                // Last year but later in the year than now counts months across the year end:
                // November (10) to February (1) gives 12 - 10 + 1 = 3.
                text = ("?неизвестно?" + String.valueOf(12 - month + cMonth)) + "Months ago";
            }
        } else if (cYear == year) {
            if (cMonth > month + 1) {
                if (cDay >= day) {
                    text = ("?неизвестно?" + String.valueOf(cMonth - month)) + "Months ago";
                } else {
                    text = ("?неизвестно?" + String.valueOf(cMonth - month - 1)) + "Months ago";
                }
            } else if (cMonth == month + 1) {
                if (cDay >= day) {
                    text = ("?неизвестно?" + String.valueOf(cMonth - month)) + "Months ago";
                } else {
                    // Last month but before the same day counts days as if months had 30: the 25th
                    // to the 3rd gives 5 + 3 = 8.
                    text = ("?неизвестно?" + String.valueOf(((30 - day) + cDay))) + "Days before";
                }
            }
            else if (cMonth == month) {
                if (cDay > day + 1) {
                    if (cHour >= hour) {
                        text = ("?неизвестно?" + String.valueOf(cDay - day)) + "Days before";
                    } else {
                        text = ("?неизвестно?" + String.valueOf(cDay - day - 1)) + "Days before";
                    }
                } else if (cDay == day + 1) {
                    if (cHour >= hour) {
                        text = ("?неизвестно?" + String.valueOf(cDay - day)) + "Days before";
                    } else {
                        // Yesterday but before the same hour counts hours across midnight: 22:00
                        // to 03:00 gives 2 + 3 = 5.
                        text = ("?неизвестно?" + String.valueOf(((24 - hour) + cHour))) + "Hours before the";
                    }
                } else if (cDay == day) { //同一天
                    if (cHour > hour + 1) {
                        if (cMin >= min) {
                            text = ("?неизвестно?" + String.valueOf(cHour - hour)) + "Hours before the";
                        } else {
                            text = ("?неизвестно?" + String.valueOf(cHour - hour - 1)) + "Hours before the";
                        }
                    } else if (cHour == hour + 1) {
                        if (cMin >= min) {
                            text = ("?неизвестно?" + String.valueOf(cHour - hour)) + "Hours before the";
                        } else {
                            // The next hour but before the same minute counts minutes: 14:50 to
                            // 15:10 gives 10 + 10 = 20.
                            text = ("?неизвестно?" + String.valueOf(((60 - min) + cMin))) + "Minutes ago";
                        }
                    } else if (cHour == hour) {
                        text = ("?неизвестно?" + String.valueOf((cMin - min))) + "Minutes ago";
                    }
                }
            }
        }
        return text;
    }

    /**
     * Removes only the ' ' character; tabs and other whitespace stay and would shift the offsets
     * relativeTime reads.
     */
    static private String stripSpaces(String text) {
        StringBuffer buf = new StringBuffer();
        int len = text.length();
        char c;
        for (int i = 0; i < len; i++) {
            c = text.charAt(i);
            if (c != ' ') {
                buf.append(c);
            }
        }
        text = buf.toString();
        buf.setLength(0);
        buf = null;
        return text;
    }

    /**
     * Splits on spaces, commas and colons, skipping empty runs so ", " acts as one separator, and
     * stores tokens by position: the first is dropped, then day, month, year, hour, minute. A
     * token is stored only when a separator follows it, so the last one in the text is never kept.
     * Null gives 1.
     */
    public static long parseDate(String text) {
        if (text == null) {
            return 1L;
        }

        // Clearing first stops tokens from an earlier string standing in for ones this string
        // lacks.
        yearText = monthText = dayText = hourText = minuteText = null;
        int idx = 0;
        StringBuffer buf = new StringBuffer();
        int len = text.length();
        char c;
        for (int i = 0; i < len; i++) {
            c = text.charAt(i);

            switch (c) {

                case ' ':
                case ',':
                case ':':
                    if (buf.length() == 0) {
                        continue;
                    }

                    switch (idx) {
                        case 1:
                            dayText = buf.toString();
                            break;
                        case 2:
                            monthText = buf.toString();
                            break;
                        case 3:
                            yearText = buf.toString();
                            break;

                        case 4:
                            hourText = buf.toString();
                            break;
                        case 5:
                            minuteText = buf.toString();
                            break;

                    }

                    ++idx;
                    buf.delete(0, buf.length());
                    break;
                default:
                    buf.append(c);
                    break;
            } // << switch
        } // << for
        buf = null;

        // Only year, month and day are set, so the time of day in the result is the current
        // clock's; a missing year or day makes Integer.parseInt throw NumberFormatException to the
        // caller.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(yearText));
        cal.set(Calendar.MONTH, monthIndex(monthText));
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayText));
        long millis = cal.getTime().getTime();
        cal = null;

        return millis;
    }
}
