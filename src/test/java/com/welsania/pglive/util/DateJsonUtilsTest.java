/*
 * Checks DateUtils formatting against a fixed calendar, and checks JsonUtils on XMessageEvent: a
 * round trip must keep the id, and malformed input must be rejected.
 */
package com.welsania.pglive.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonSyntaxException;
import com.welsania.pglive.api.response.XMessageEvent;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateJsonUtilsTest {
    @Test
    public void datesUseTheDefaultPatternUnlessGivenOne() {
        Calendar cal = new GregorianCalendar(2024, Calendar.MARCH, 5, 7, 8, 9);
        assertEquals("2024-03-05 07:08:09", DateUtils.formatCalendar(cal));
        // An empty pattern falls back to the same yyyy-MM-dd HH:mm:ss form that formatCalendar
        // uses.
        assertEquals("2024-03-05 07:08:09", DateUtils.format(cal.getTime(), ""));
        assertEquals("20240305", DateUtils.format(cal.getTime(), "yyyyMMdd"));
    }

    /**
     * Only the last call is expected to throw, and the two assertions before it must pass for the
     * test to reach it.
     */
    @Test(expected = JsonSyntaxException.class)
    public void jsonRoundTripsAndRejectsBadInput() {
        XMessageEvent event = JsonUtils.fromJson("{\"id\":\"7\"}", XMessageEvent.class);
        assertEquals("7", JsonUtils.fromJson(JsonUtils.toJson(event), XMessageEvent.class).getId());
        JsonUtils.fromJson("{id:", XMessageEvent.class);
    }
}
