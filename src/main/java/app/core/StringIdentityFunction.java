/*
 * Single-argument function object that casts its argument to String and returns it unchanged; a
 * non-String argument throws ClassCastException. INSTANCE is shared and built with arity 1.
 */
package app.core;

import j1.l_2;

import k1.f;

import k1.e_2;

public final class StringIdentityFunction extends f implements l_2 {
    public static final StringIdentityFunction INSTANCE = new StringIdentityFunction(1);

    @Override // j1.l_2
    public final Object invoke(Object obj) {
        String it = (String) obj;
        e_2.e(it, "it");
        return it;
    }

    public StringIdentityFunction(int arity) {
        super(arity);
    }
}
