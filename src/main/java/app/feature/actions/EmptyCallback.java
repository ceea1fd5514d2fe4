/*
 * Shared no-op Function0 that only returns Unit; INSTANCE serves wherever a callback is required
 * but nothing should happen.
 */
package app.feature.actions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class EmptyCallback extends Lambda implements Function0 {
    public static final EmptyCallback INSTANCE = new EmptyCallback(0);

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }

    public EmptyCallback(int i) {
        super(i);
    }
}
