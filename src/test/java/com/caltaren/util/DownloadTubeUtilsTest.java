/*
 * Checks time formatting: millisecond and ISO 8601 durations into clock strings, and relative
 * "ago" text from epoch seconds and from two date-string forms.
 */
package com.caltaren.util;

import static org.junit.Assert.assertEquals;

import com.common.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DownloadTubeUtilsTest {

    @Test
    public void durationsUnderAndOverOneHour() {
        // Hours appear only from one hour up: 3599 s gives 59:59 and 3600 s gives 1:00:00.
        assertEquals("59:59", TimeUtils.stringForTime(3599000));
        assertEquals("1:00:00", TimeUtils.stringForTime(3600000));
        assertEquals("59:59", DownloadTubeUtils.convertDuration("PT59M59S"));
        assertEquals("1:00:00", DownloadTubeUtils.convertDuration("PT1H"));
        // A day adds 24 hours, so P1DT2H5S is 26 hours 5 seconds, 26:00:05; text not in ISO form
        // gives an empty string.
        assertEquals("26:00:05", DownloadTubeUtils.convertDuration("P1DT2H5S"));
        assertEquals("", DownloadTubeUtils.convertDuration("4:13"));
    }

    @Test
    public void relativeTimeOfBothDateForms() {
        // Whole seconds two hours back, so both strings name the same instant, one in UTC ending
        // in Z and one as local time at minus 05:30 with that offset written out.
        long seconds = System.currentTimeMillis() / 1000 - 7200;
        Date date = new Date(seconds * 1000);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utc = format.format(date);
        format.applyPattern("yyyy-MM-dd'T'HH:mm:ss'-05:30'");
        format.setTimeZone(TimeZone.getTimeZone("GMT-05:30"));
        String offset = format.format(date);

        assertEquals("2 hours ago", DownloadTubeUtils.getRelativeTimeString(seconds));
        assertEquals("2 hours ago", DownloadTubeUtils.getRelativeTimeString(utc));
        assertEquals("2 hours ago", DownloadTubeUtils.getRelativeTimeString(offset));
    }
}
