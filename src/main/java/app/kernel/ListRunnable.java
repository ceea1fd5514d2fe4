/*
 * Delivers a value to a snapshot of listeners on the thread it runs on; kind 3 hands each
 * listener the state number. A failing listener does not stop the others.
 */
package app.kernel;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ListRunnable implements Runnable {
    public final List<?> listeners;
    public final int value;
    public final int kind;

    public ListRunnable(List<?> listeners, int value, int kind) {
        this.listeners = listeners;
        this.value = value;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        for (Object item : listeners) {
            try {
                ((Function1<Object, Object>) item).invoke(value);
            } catch (Throwable ignored) {
            }
        }
    }
}
