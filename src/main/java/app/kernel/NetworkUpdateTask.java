/*
 * Runnable that recomputes the default interface and reports it to the listener.
 */
package app.kernel;

public final class NetworkUpdateTask implements Runnable {
    @Override
    public final void run() {
        NetworkMonitor.INSTANCE.updateDefaultInterface();
    }
}
