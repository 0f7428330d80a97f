/*
 * Tests FallbackOAID with scripted sources that answer at once: the first source giving a
 * non-empty OAID wins, and when all of them fail a single error is given.
 */
package com.reyun.plugin.oaid.impl;

import com.reyun.plugin.oaid.IGetter;
import com.reyun.plugin.oaid.IOAID;
import com.reyun.plugin.oaid.OAIDException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FallbackOAIDTest {
    /** A source that answers each request with its oaid, or an error when it has none. */
    private static final class Source implements IOAID {
        final String oaid;
        final boolean supported;
        IGetter getter;

        Source(String oaid, boolean supported) {
            this.oaid = oaid;
            this.supported = supported;
        }

        @Override
        public void doGet(IGetter getter) {
            // The getter is kept so a test can call it again after the request has finished.
            this.getter = getter;
            if (oaid == null) {
                getter.onOAIDGetError(new Exception("no oaid"));
            } else {
                getter.onOAIDGetComplete(oaid);
            }
        }

        @Override
        public boolean supported() {
            return supported;
        }
    }

    private static final class Outcome implements IGetter {
        final List<Object> results = new ArrayList<>();

        @Override
        public void onOAIDGetComplete(String oaid) {
            results.add(oaid);
        }

        @Override
        public void onOAIDGetError(Exception error) {
            results.add(error);
        }
    }

    /**
     * Runs one request over a primary and its fallbacks and returns every callback in order.
     */
    private static List<Object> get(IOAID primary, IOAID... fallbacks) {
        Outcome outcome = new Outcome();
        new FallbackOAID(primary, Arrays.asList(fallbacks)).doGet(outcome);
        return outcome.results;
    }

    @Test
    public void theFirstNonEmptyOaidWins() {
        assertEquals(List.of("primary"), get(new Source("primary", true), new Source("fallback", true)));
        Source unsupported = new Source("unsupported", false);
        // The empty OAID, the null entry, the unsupported source and the failing source are all
        // passed over before "second".
        assertEquals(List.of("second"), get(new Source("", true), null, unsupported, new Source(null, true), new Source("second", true)));
        // A null primary is skipped too.
        assertEquals(List.of("first"), get(null, new Source("first", true)));
    }

    @Test
    public void allFailingGivesOneErrorAndLaterCallbacksAreIgnored() {
        List<Object> results = get(new Source(null, true), new Source("", true));
        assertEquals(1, results.size());
        // One error, of type OAIDException, after both the failing and the empty source.
        assertTrue(results.get(0) instanceof OAIDException);

        Source primary = new Source("primary", true);
        Outcome outcome = new Outcome();
        new FallbackOAID(primary, List.of()).doGet(outcome);
        // Callbacks after the request has finished are ignored, so only the first answer stays.
        primary.getter.onOAIDGetComplete("again");
        primary.getter.onOAIDGetError(new Exception("late"));
        assertEquals(List.of("primary"), outcome.results);

        // A null getter must not throw, and the earlier outcome stays unchanged.
        new FallbackOAID(primary, List.of()).doGet(null);
        assertEquals(1, outcome.results.size());
    }
}
