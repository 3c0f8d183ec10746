package com.zaltatro.jobs;

import android.os.Looper;

import com.zaltatro.fanxing.core.protocol.AbstractProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;

import appserver.AppServer;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host side of the server replacement for the tests: starts {@link AppServer} on a free port of
 * 127.0.0.1 and points the app at it through the app's own setting (the system property
 * fanxing.server, read by ConfigKeys for every request), and waits, bounded, for the app's
 * background requests while the main looper runs their callbacks.
 * <p>
 * Call {@link #start} from a {@code @BeforeClass} method: Robolectric runs it in the test's sandbox
 * before it creates the Application, so the requests the start sends already reach the server.
 */
public final class ServerHost {

    private static final long TIMEOUT_MS = 20000;
    private static AppServer server;

    private ServerHost() {
    }

    /** Starts the server (once per JVM) with the seed and the given extra seed files. */
    public static AppServer start(String... extraSeedFiles) {
        if (server == null) {
            server = AppServer.start(0, extraSeedFiles);
            System.setProperty(ConfigKeys.SERVER_PROPERTY, server.url());
        }
        return server;
    }

    public static AppServer server() {
        return server;
    }

    /**
     * Runs the main looper until condition holds, waiting for background work in between; fails
     * with what after 20 s.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; server saw " + server.requests());
            }
            // Real time passes for the background work, and as much on the main looper's clock.
            sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Waits until the app's protocol threads and the server are quiet and the main looper has run
     * what they posted, several checks in a row (bounded by 20 s).
     */
    public static void settle() {
        final ThreadPoolExecutor protocols = (ThreadPoolExecutor) AbstractProtocol.sCacheExecutor;
        final int[] quiet = {0};
        waitFor("the app's requests to finish", () -> {
            boolean idle = protocols.getActiveCount() == 0 && server.inFlight() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] >= 5;
        });
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
