/*
 * Single-argument function object that casts its argument to String and returns it unchanged; a
 * non-String argument throws ClassCastException. INSTANCE is shared and built with arity 1.
 */
package app.core;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

public final class StringIdentityFunction extends Lambda implements Function1 {
    public static final StringIdentityFunction INSTANCE = new StringIdentityFunction(1);

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String it = (String) obj;
        Intrinsics.checkNotNullParameter(it, "it");
        return it;
    }

    public StringIdentityFunction(int arity) {
        super(arity);
    }
}
