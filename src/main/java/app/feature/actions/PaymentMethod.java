/*
 * Immutable value type holding a payment method's id and name. Two methods are equal when both the
 * id and the name match.
 */
package app.feature.actions;

import kotlin.jvm.internal.Intrinsics;

public final class PaymentMethod {
    public final int id;
    public final String name;

    public PaymentMethod(int id, String name) {
        // The name must not be null; PaymentLoader substitutes a numbered label for a blank one.
        Intrinsics.checkNotNullParameter(name, "name");
        this.id = id;
        this.name = name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PaymentMethod)) {
            return false;
        }
        PaymentMethod paymentMethod = (PaymentMethod) obj;
        return this.id == paymentMethod.id && Intrinsics.areEqual(this.name, paymentMethod.name);
    }

    @Override
    public final int hashCode() {
        // For example, id 2 gives the name's hash plus 62.
        return this.name.hashCode() + (Integer.hashCode(this.id) * 31);
    }

    @Override
    public final String toString() {
        return "Method(id=" + this.id + ", name=" + this.name + ")";
    }
}
