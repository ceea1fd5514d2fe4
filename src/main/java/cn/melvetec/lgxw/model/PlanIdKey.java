/*
 * Key selector that maps a Plan to its id as an Integer. PlanRepository.fromApi uses it to order
 * plans with equal sort values, and the Object overload casts before delegating.
 */
package cn.melvetec.lgxw.model;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PlanIdKey extends Lambda implements Function1 {
    public static final PlanIdKey INSTANCE = new PlanIdKey();

    public PlanIdKey() {
        super(1);
    }

    public final Comparable<?> invoke(Plan it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return Integer.valueOf(it.getId());
    }

    @Override
    public Object invoke(Object o) {
        return invoke((Plan) o);
    }
}
