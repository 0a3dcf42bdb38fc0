/*
 * Checks ServerClock's arithmetic against Robolectric's shadow clock, and checks that
 * StatusLine.parse splits a status line into code and reason and rejects malformed lines with
 * ProtocolException.
 */
package com.apptimize;

import static org.junit.Assert.*;
import java.net.ProtocolException;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The estimated server clock and the HTTP status-line parser. */
@RunWith(RobolectricTestRunner.class)
public class ConfigClockTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    @Test
    public void serverClockEstimatesAndCorrectsTime() {
        ServerClock clock = new ServerClock();
        long base = clock.getBaseTime();
        assertEquals(System.currentTimeMillis(), clock.getEstimatedTime(), 1000);
        // Advancing the shadow clock by 30 minutes changes the elapsed time but not the base, so
        // the estimate equals base plus elapsed.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        long elapsed = clock.getElapsedMillis();
        assertEquals(base + elapsed, clock.getEstimatedTime());
        assertEquals(1000, clock.getElapsedSince(elapsed - 1000));
        // A time 1000 ms past base gives 1000, but a time an hour past the estimate is capped at
        // the elapsed time.
        assertEquals(1000, clock.getBoundedElapsed(base + 1000));
        assertEquals(elapsed, clock.getBoundedElapsed(base + elapsed + 3_600_000L));

        long hourBack = base - 3_600_000L;
        // Here the result is base plus the 5000 ms gap between the two arguments; for the next two
        // inputs the expected answer is an hour before base.
        assertEquals(base + 5000, clock.correctTime(base + 6000, base + 1000));
        assertEquals(hourBack, clock.correctTime(base + elapsed + 60_000L, base));
        assertEquals(hourBack, clock.correctTime(base + 1_201_000L, base + 1_200_000L));
    }

    @Test
    public void statusLineParsesCodeAndReason() throws Exception {
        StatusLine ok = StatusLine.parse("HTTP/1.1 200 OK");
        assertEquals(200, ok.statusCode);
        assertEquals("OK", ok.reasonPhrase);
        assertEquals("200 OK", ok.toString());
        StatusLine bare = StatusLine.parse("HTTP/1.0 404");
        assertEquals(404, bare.statusCode);
        assertEquals("", bare.reasonPhrase);
        assertEquals("Not Found Here", StatusLine.parse("HTTP/1.1 404 Not Found Here").reasonPhrase);
        // A null line gives null rather than an exception.
        assertNull(StatusLine.parse(null));
        // The inputs are, in order: a code with a letter, no space after the code, a two-digit
        // code, and no code at all.
        for (String bad : new String[] {"HTTP/1.1 2x0 OK", "HTTP/1.1 200OK", "HTTP/1.1 20", "HTTP/1.1"}) {
            try {
                StatusLine.parse(bad);
                fail(bad);
            } catch (Exception e) {
                assertTrue(bad, e instanceof ProtocolException);
            }
        }
    }
}
