/*
 * Delivers a value-less notification to a snapshot of listeners on the thread it runs on; kind 14
 * (AppStateDispatcher.notifyRefresh) calls each listener with no argument. A failing listener does
 * not stop the others.
 */
package dispatch;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class NotifyRunnable implements Runnable {
    public final int kind;
    public final List<?> listeners;

    public NotifyRunnable(int kind, List<?> listeners) {
        this.kind = kind;
        this.listeners = listeners;
    }

    @Override
    public void run() {
        for (Object item : listeners) {
            try {
                if (item instanceof Function0) {
                    ((Function0<?>) item).invoke();
                } else if (item instanceof Runnable) {
                    ((Runnable) item).run();
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
