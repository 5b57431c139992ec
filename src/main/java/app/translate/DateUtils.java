package app.translate;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateUtils {

    // Returns the current system time formatted as a readable string.
    public static String getCurrentTimeText() {
        // Result has ':' replaced, for example "HH_mm _ss" in the time part.
        return formatTimestamp(getCurrentTimeMillis());
    }

    // Converts a millisecond timestamp to a date string, replacing ':' with '_' and '.' with '-'.
    public static String formatTimestamp(Long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm :ss");
        String formattedTime = formatter.format(date);
        // The output never contains ':'.
        return formattedTime.replace(":", "_").replace(".", "-");
    }

    // Returns the current system time in milliseconds.
    public static Long getCurrentTimeMillis(){
        return System.currentTimeMillis();
    }

    // Returns elapsed milliseconds since the given timestamp.
    public static Long getElapsedMillis(Long fromTime){
        // A null fromTime throws on unboxing.
        return System.currentTimeMillis() - fromTime;
    }

    // Returns a two-part numeric code built from day*2+10 followed by month*2+10 of the current date.
    public static String getDayMonthCode() {
        // Example: day 07, month 03 gives 7*2+10 = 24 and 3*2+10 = 16, so "2416".
        String currentDate = new SimpleDateFormat("dd-MM").format(new Date());
        String[] v = currentDate.split("-");
        // Days 1..31 map to 12..72 and months 1..12 to 12..34, so each part is two digits and the
        // code is four.
        int calc_1 = (ValueUtil.parseIntSafe(v[0]))*2 + 10;
        int calc_2 = (ValueUtil.parseIntSafe(v[1]))*2 + 10;
        return String.valueOf(calc_1) + String.valueOf(calc_2);
    }

    // Returns the current time formatted as "HH:mm :ss".
    public static String getCurrentTime() {
        // Same colon and space layout as formatTimestamp, without replacing the colons.
        Date date = new Date();
        date.setTime(getCurrentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm :ss");
        return dateFormat.format(date);
    }

    // Formats a millisecond timestamp using the specified date/time format string.
    public static String formatTime(Long timeMs, String pattern) {
        Date date = new Date();
        date.setTime(timeMs);
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }

}
