/*
 * Formats a millisecond count as minutes and seconds.
 */
package com.cyvevio.d5.utl;

import java.util.Locale;

public class TimeUtil {

    /**
     * 毫秒转为 "mm:ss"，例如 75000 得 "01:15"
     */
    public static String getTimeLong(int ms) {
        int seconds = ms / 1000;
        // Minutes are not capped, e.g. 3725000 gives "62:05". Leftover milliseconds are dropped.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
