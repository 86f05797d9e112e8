package com.caltaren.util;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.common.util.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadTubeUtils {

    /**
     * Two separate single threads, so one kind of request never waits behind the other (the hot
     * list and history writes use the first, the search the second).
     */
    public static ExecutorService sSingTheadPool = Executors.newSingleThreadExecutor();
    public static ExecutorService sSingTheadPool2 = Executors.newSingleThreadExecutor();

    /**
     * ISO-8601 durations as YouTube sends them: PT4M13S, PT1H2M3S, PT45S, P1DT2H.
     */
    private static final Pattern DURATION_PATTERN =
            Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    /**
     * "PT4M13S" gives "04:13", "PT1H2M3S" gives "1:02:03" (the format of TimeUtils.stringForTime).
     * Anything else gives "".
     */
    public static String convertDuration(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return "";
        }
        Matcher matcher = DURATION_PATTERN.matcher(duration);
        if (!matcher.matches()) {
            return "";
        }
        int seconds = toInt(matcher.group(1)) * 24 * 3600 + toInt(matcher.group(2)) * 3600
                + toInt(matcher.group(3)) * 60 + toInt(matcher.group(4));
        return TimeUtils.stringForTime(seconds * 1000);
    }

    private static int toInt(String group) {
        return group == null ? 0 : Integer.parseInt(group);
    }

    /**
     * seconds since the epoch, e.g. "5 minutes ago".
     */
    public static String getRelativeTimeString(long seconds) {
        return DateUtils.getRelativeTimeSpanString(seconds * 1000, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * An ISO-8601 date such as 2017-03-01T10:00:00.000Z or 2017-03-01T10:00:00+00:00; "" when it
     * can't be read.
     */
    public static String getRelativeTimeString(String isoDate) {
        if (TextUtils.isEmpty(isoDate)) {
            return "";
        }
        // SimpleDateFormat before Android 24 has no 'X', so the zone is rewritten to the RFC 822
        // form 'Z' reads (+0000), and the fraction of a second is dropped.
        String date = isoDate.trim().replaceFirst("\\.\\d+", "");
        if (date.endsWith("Z") || date.endsWith("z")) {
            date = date.substring(0, date.length() - 1) + "+0000";
        } else {
            date = date.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        try {
            Date d = format.parse(date);
            return DateUtils.getRelativeTimeSpanString(d.getTime(), System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            return "";
        }
    }
}
