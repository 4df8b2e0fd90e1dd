package com.sybedor.synapse.kddi.android.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * String helpers of the Synapse library.
 */
public final class StringUtils {
    // ISO 8601 times of the API, e.g. "2016-04-01T12:00:00+09:00"
    private static final String API_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";
    // HTTP dates of Expires headers and cookies, e.g. "Fri, 01 Apr 2016 03:00:00 GMT"
    private static final String[] HTTP_DATE_FORMATS = {
            "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd-MMM-yyyy HH:mm:ss zzz", "EEE, dd-MMM-yy HH:mm:ss zzz"};

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** True when any of the values is null or empty. */
    public static boolean hasNullOrEmpty(String... values) {
        for (String value : values) {
            if (isNullOrEmpty(value)) return true;
        }
        return false;
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /** An API time in epoch milliseconds, or defaultValue when it is missing or unreadable. */
    public static long getTime(String time, long defaultValue) {
        return parse(time, defaultValue, API_TIME_FORMAT);
    }

    /** An HTTP date in epoch milliseconds, or defaultValue when it is missing or unreadable. */
    public static long parseExpiresDateString(String date, long defaultValue) {
        return parse(date == null ? null : date.trim(), defaultValue, HTTP_DATE_FORMATS);
    }

    private static long parse(String text, long defaultValue, String... formats) {
        if (isNullOrEmpty(text)) return defaultValue;
        for (String format : formats) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(text).getTime();
            } catch (ParseException e) {
                // try the next format
            }
        }
        return defaultValue;
    }
}
