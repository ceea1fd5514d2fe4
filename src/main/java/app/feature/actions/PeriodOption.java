/*
 * Immutable value for one billing period option: a key, a display label and a price stored in
 * priceFen. equals compares all three fields and uses Double.compare for the price, so NaN equals
 * NaN and 0.0 differs from -0.0. hashCode mixes the same three fields, so options that are equal
 * also hash alike.
 */
package app.feature.actions;

import java.util.Objects;

public final class PeriodOption {
    public final String key;
    public final String label;
    public final double priceFen;

    public PeriodOption(String key, String label, double priceFen) {
        this.key = key;
        this.label = label;
        this.priceFen = priceFen;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PeriodOption)) {
            return false;
        }
        PeriodOption periodOption = (PeriodOption) obj;
        return Objects.equals(this.key, periodOption.key) && Objects.equals(this.label, periodOption.label) && Double.compare(this.priceFen, periodOption.priceFen) == 0;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in the usual base-31 way, as (key hash times 31 plus label hash)
        // times 31 plus the price hash.
        return Double.hashCode(this.priceFen) + ((this.label.hashCode() + (this.key.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "PeriodOption(key=" + this.key + ", label=" + this.label + ", priceFen=" + this.priceFen + ")";
    }
}
