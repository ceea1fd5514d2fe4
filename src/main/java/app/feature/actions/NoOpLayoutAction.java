/*
 * Supplies eight shared one-argument callbacks that take a LinearLayout and return Unit without
 * changing it. They suit callers that fill the card themselves after the call. For example,
 * OrderLoadAction passes INSTANCE_0 to addCard and then adds its own views to the returned card.
 */
package app.feature.actions;

import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NoOpLayoutAction extends Lambda<Unit> implements Function1<Object, Unit> {
    public final int kind;

    /**
     * Each instance has arity 1 and a distinct kind from 0 to 7. Since every kind behaves the
     * same, any of them can be used.
     */
    public static final NoOpLayoutAction INSTANCE_0 = new NoOpLayoutAction(1, 0);
    public static final NoOpLayoutAction INSTANCE_1 = new NoOpLayoutAction(1, 1);
    public static final NoOpLayoutAction INSTANCE_2 = new NoOpLayoutAction(1, 2);
    public static final NoOpLayoutAction INSTANCE_3 = new NoOpLayoutAction(1, 3);
    public static final NoOpLayoutAction INSTANCE_4 = new NoOpLayoutAction(1, 4);
    public static final NoOpLayoutAction INSTANCE_5 = new NoOpLayoutAction(1, 5);
    public static final NoOpLayoutAction INSTANCE_6 = new NoOpLayoutAction(1, 6);
    public static final NoOpLayoutAction INSTANCE_7 = new NoOpLayoutAction(1, 7);

    public NoOpLayoutAction(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Object obj) {
        // Every branch is identical. The argument is cast to LinearLayout, so any other type
        // throws ClassCastException, and a null fails the non-null parameter check.
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter((LinearLayout) obj, "it");
                return Unit.INSTANCE;
            case 1:
                Intrinsics.checkNotNullParameter((LinearLayout) obj, "it");
                return Unit.INSTANCE;
            case 2:
                Intrinsics.checkNotNullParameter((LinearLayout) obj, "it");
                return Unit.INSTANCE;
            case 3:
                Intrinsics.checkNotNullParameter((LinearLayout) obj, "it");
                return Unit.INSTANCE;
            case 4:
                Intrinsics.checkNotNullParameter((LinearLayout) obj, "it");
                return Unit.INSTANCE;
            case 5:
                Intrinsics.checkNotNullParameter((LinearLayout) obj, "it");
                return Unit.INSTANCE;
            case 6:
                Intrinsics.checkNotNullParameter((LinearLayout) obj, "it");
                return Unit.INSTANCE;
            default:
                Intrinsics.checkNotNullParameter((LinearLayout) obj, "it");
                return Unit.INSTANCE;
        }
    }
}
