/*
 * Every thread gets the same fixed name and is marked daemon, so these threads do not by
 * themselves keep the JVM running.
 */
package app.kernel;

import java.util.concurrent.ThreadFactory;

public final class LatencyThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "vexa-latency");
        thread.setDaemon(true);
        return thread;
    }
}
