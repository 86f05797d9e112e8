package com.caltaren.util;

import static org.junit.Assert.assertEquals;

import com.common.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTubeUtilsTest {

    @Test
    public void durationsUnderAndOverOneHour() {
        assertEquals("59:59", TimeUtils.stringForTime(3599000));
        assertEquals("1:00:00", TimeUtils.stringForTime(3600000));
        assertEquals("59:59", DownloadTubeUtils.convertDuration("PT59M59S"));
        assertEquals("1:00:00", DownloadTubeUtils.convertDuration("PT1H"));
        assertEquals("26:00:05", DownloadTubeUtils.convertDuration("P1DT2H5S"));
        assertEquals("", DownloadTubeUtils.convertDuration("4:13"));
    }
}
