/*
 * Key selector that maps a Plan to its id as an Integer. PlanRepository.fromApi uses it to order
 * plans with equal sort values, and the Object overload casts before delegating.
 */
package cn.melvetec.lgxw.model;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PlanRepository$fromApi$2 extends Lambda implements Function1 {
    public static final PlanRepository$fromApi$2 INSTANCE = new PlanRepository$fromApi$2();

    public PlanRepository$fromApi$2() {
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
