package application.master.bollywoodsongringtones.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowChoreographer;

import stubs.StandIns;

/** The tests' host: the stand-ins, and waiting for work on other threads. */
public class Robo {
    /**
     * Installs the stand-ins. Equalizer and disc animations run without end: frames then come only
     * as the test's clock moves.
     */
    public static void install() {
        StandIns.install();
        ShadowChoreographer.setPaused(true);
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
