package jallera.com.greenrec.utils;

import java.util.Date;

/**
 * Tells in words how long ago a moment was, from now. A moment in the future counts as now.
 */
public class TimeAgo {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public String getTimeAgo(Date past) {
        long elapsed = System.currentTimeMillis() - past.getTime();
        if (elapsed < MINUTE) {
            return "just now";
        } else if (elapsed < 2 * MINUTE) {
            return "a minute ago";
        } else if (elapsed < HOUR) {
            return elapsed / MINUTE + " minutes ago";
        } else if (elapsed < 2 * HOUR) {
            return "an hour ago";
        } else if (elapsed < DAY) {
            return elapsed / HOUR + " hours ago";
        } else if (elapsed < 2 * DAY) {
            return "yesterday";
        }
        return elapsed / DAY + " days ago";
    }
}
