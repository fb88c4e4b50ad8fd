package com.alberex.lepai.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class TimeUtilTest {

    private static final long SECOND = 1000;

    @Test
    public void timeFormatGivesTheLargestWholeUnitAgo() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeUtil.timeFormat(now - 30 * SECOND));
        assertEquals("刚刚", TimeUtil.timeFormat(now + 3600 * SECOND));
        assertEquals("5分钟前", TimeUtil.timeFormat(now - 300 * SECOND));
        assertEquals("1小时前", TimeUtil.timeFormat(now - 5400 * SECOND));
        assertEquals("2天前", TimeUtil.timeFormat(now - 2 * 86400 * SECOND - 10 * SECOND));
    }

    private static long today(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTimeInMillis();
    }

    @Test
    public void chatTimeFormatNamesThePartOfTodayOrGivesTheDate() {
        assertEquals("凌晨05:59", TimeUtil.chatTimeFormat(today(5, 59)));
        assertEquals("上午06:00", TimeUtil.chatTimeFormat(today(6, 0)));
        assertEquals("中午12:30", TimeUtil.chatTimeFormat(today(12, 30)));
        assertEquals("下午13:00", TimeUtil.chatTimeFormat(today(13, 0)));
        assertEquals("晚上23:59", TimeUtil.chatTimeFormat(today(23, 59)));

        Calendar lastYear = Calendar.getInstance();
        lastYear.set(2020, Calendar.MARCH, 4, 8, 5);
        assertEquals("2020年03月04日 08:05", TimeUtil.chatTimeFormat(lastYear.getTimeInMillis()));
    }
}
