/*
 * Immutable value describing a menu entry: two ints, icon and label, plus three optional strings
 * for a feature key, an external URL and an action. equals, hashCode and toString cover all five
 * fields, so items with equal values can be used interchangeably in sets, maps and list lookups.
 */
package app.feature.actions;

import java.util.Objects;

public final class MenuItem {
    public final int icon;
    public final int label;
    public final String feature;
    public final String externalUrl;
    public final String action;

    /**
     * The last argument is a bit mask of defaults: bit 4 nulls feature, 8 nulls externalUrl and 16
     * nulls action, whatever was passed. Example: mask 24 keeps feature but sets externalUrl and
     * action to null; bits 1 and 2 are ignored.
     */
    public MenuItem(int i, int i2, String str, String str2, String str3, int i3) {
        if ((i3 & 4) != 0) {
            str = null;
        }
        if ((i3 & 8) != 0) {
            str2 = null;
        }
        if ((i3 & 16) != 0) {
            str3 = null;
        }
        this.icon = i;
        this.label = i2;
        this.feature = str;
        this.externalUrl = str2;
        this.action = str3;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MenuItem)) {
            return false;
        }
        MenuItem menuItem = (MenuItem) obj;
        return this.icon == menuItem.icon && this.label == menuItem.label && Objects.equals(this.feature, menuItem.feature) && Objects.equals(this.externalUrl, menuItem.externalUrl) && Objects.equals(this.action, menuItem.action);
    }

    @Override
    public final int hashCode() {
        String str = this.feature;
        String str2 = this.externalUrl;
        String str3 = this.action;
        // Folds the fields with multiplier 31 in the order icon, label, feature, externalUrl,
        // action, with a null string counting as 0, which keeps it consistent with equals.
        return (str3 == null ? 0 : str3.hashCode()) + (((str2 == null ? 0 : str2.hashCode()) + (((str == null ? 0 : str.hashCode()) + ((Integer.hashCode(this.label) + (Integer.hashCode(this.icon) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        int i = this.icon;
        int i2 = this.label;
        String str = this.feature;
        String str2 = this.externalUrl;
        String str3 = this.action;
        StringBuilder sb = new StringBuilder("MenuItem(icon=");
        sb.append(i);
        sb.append(", label=");
        sb.append(i2);
        sb.append(", feature=");
        sb.append(str);
        sb.append(", externalUrl=");
        sb.append(str2);
        sb.append(", action=");
        sb.append(str3);
        sb.append(")");
        return sb.toString();
    }
}
