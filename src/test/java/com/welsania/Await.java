/*
 * Test helper that waits for a condition by sleeping in real time and advancing the Robolectric
 * main looper by the same amount, so background threads and posted main-thread work both make
 * progress.
 */
package com.welsania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, letting its clock follow the real one, until a condition holds (5 s at most). */
public final class Await {
    private Await() {
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms give the 5 s limit. The condition is checked before each round, so
        // one that already holds costs no sleep.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The condition is checked once more so that a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }
}
