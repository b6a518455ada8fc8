/*
 * Turns a timestamp in yyyy-MM-dd HH:mm:ss form into Hungarian elapsed-time text. It subtracts the
 * timestamp from the current time and peels whole days, hours and minutes off the difference in
 * that order.
 */
package hu.obratix.android.hirkereso.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHandler {
    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTE = ONE_SECOND * 60;
    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long ONE_DAY = ONE_HOUR * 24;

    /**
     * Returns an empty string when parsing fails, and the text is read in the device's default
     * time zone. A time in the future makes diff negative and gives "0 másodperce".
     */
    public static String sinceWhen(String actualDate){
        Long days;
        Long hours;
        Long minutes;
        Long diff;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date(System.currentTimeMillis());
        Date date = new Date();
        try{
            date = format.parse(actualDate);
            diff = now.getTime() - date.getTime();
        }catch(Exception e){
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        if(diff < ONE_SECOND){
            buffer.append("0 másodperce");
        }else{
        // DAYS
            if (diff >= ONE_SECOND) {
                days = diff / ONE_DAY;
                if (days > 0) {
                    diff = diff - (days * ONE_DAY);

                    buffer.append(days);
                    buffer.append(" napja");
                    // A separator follows only when at least a minute remains. For example, 1 day,
                    // 2 hours and 5 minutes gives "1 napja, 2 órája és 5 perce". Exactly 3 hours
                    // gives "3 órája", because the remaining 0 skips the minutes block.
                    buffer.append((diff >= ONE_MINUTE ? ", " : ""));
                }
            }

        // HOURS
            if (diff >= ONE_SECOND) {
                hours = diff / ONE_HOUR;
                if (hours > 0) {
                    diff = diff - (hours * ONE_HOUR);

                    buffer.append(hours);
                    buffer.append(" órája");
                    buffer.append((diff >= ONE_MINUTE ? " és " : ""));
                }
            }

        // MINUTES
            if (diff >= ONE_SECOND) {
                minutes = diff / ONE_MINUTE;
                // Under a whole minute with no earlier part gives "0 perce", not an empty text.
                if (minutes > 0 || buffer.length() == 0) {
                    diff = diff - (minutes * ONE_MINUTE);

                    buffer.append(minutes);
                    buffer.append(" perce");
                }
            }
        }

        return buffer.toString();
    }
}
