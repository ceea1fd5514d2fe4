/*
 * Key selector that maps a Plan to its sort value as an Integer. PlanRepository.fromApi uses it as
 * the primary ordering key, and the Object overload casts before delegating.
 */
package cn.melvetec.lgxw.model;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PlanSortKey extends Lambda implements Function1 {
    public static final PlanSortKey INSTANCE = new PlanSortKey();

    public PlanSortKey() {
        super(1);
    }

    public final Comparable<?> invoke(Plan it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return Integer.valueOf(it.getSort());
    }

    @Override
    public Object invoke(Object o) {
        return invoke((Plan) o);
    }
}
