/*
 * Checks, under a fixed default time zone, that DateUtils parses ISO 8601 strings with a Z or a
 * numeric offset to the same instant and formats them with the device's offset.
 */
package com.pridalio.android.push.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class DateUtilsTest {
    /**
     * Saved before the test changes the default, so restore can put it back for later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void utcAndOffsetTimesAreReadAndWrittenWhateverTheDevice() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        long instant = 1514862245678L; // 2018-01-02T03:04:05.678Z

        assertEquals(new Date(instant), DateUtils.dateFromIso8601String("2018-01-02T03:04:05.678Z"));
        assertEquals(new Date(instant), DateUtils.dateFromIso8601String("2018-01-02T12:04:05.678+09:00"));
        String written = DateUtils.toStringFromUtcTime(new Date(instant));
        // The output uses the default zone's offset: 03:04 UTC plus nine hours gives 12:04+09:00.
        assertEquals("2018-01-02T12:04:05.678+09:00", written);
        // Parsing the written string returns the original instant.
        assertEquals(new Date(instant), DateUtils.dateFromIso8601String(written));
    }
}
