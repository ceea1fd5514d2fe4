// Stand-in for material-components' MaterialButton: a Button with insets and a rounded background.
package com.google.android.material.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class MaterialButton extends Button {
    public static final int ICON_GRAVITY_START = 0x1;
    public static final int ICON_GRAVITY_TEXT_START = 0x2;

    private final GradientDrawable shape = new GradientDrawable();
    private int insetTop;
    private int insetBottom;
    private int cornerRadius;
    private Drawable icon;
    private int iconSize;
    private int iconGravity = ICON_GRAVITY_START;
    private ColorStateList iconTint;

    public MaterialButton(Context context) {
        this(context, null);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getInsetTop() {
        return this.insetTop;
    }

    public void setInsetTop(int inset) {
        this.insetTop = inset;
        // Material's own button insets its background drawable by this amount, but this stub sets
        // the top padding instead and overwrites any top padding set before.
        setPadding(getPaddingLeft(), inset, getPaddingRight(), getPaddingBottom());
    }

    public int getInsetBottom() {
        return this.insetBottom;
    }

    public void setInsetBottom(int inset) {
        this.insetBottom = inset;
        // As with the top inset, this stub sets bottom padding here rather than a background
        // inset.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), inset);
    }

    public int getCornerRadius() {
        return this.cornerRadius;
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
        this.shape.setCornerRadius(radius);
        setBackground(this.shape);
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon == null ? null : icon.mutate();
        updateIcon();
    }

    public int getIconSize() {
        return this.iconSize;
    }

    public void setIconSize(int size) {
        this.iconSize = size;
        updateIcon();
    }

    public int getIconGravity() {
        return this.iconGravity;
    }

    public void setIconGravity(int gravity) {
        // This stub only stores the gravity, while Material's button moves the icon to match it;
        // here the icon always stays at the start.
        this.iconGravity = gravity;
    }

    public int getIconPadding() {
        return getCompoundDrawablePadding();
    }

    public void setIconPadding(int padding) {
        setCompoundDrawablePadding(padding);
    }

    public ColorStateList getIconTint() {
        return this.iconTint;
    }

    public void setIconTint(ColorStateList tint) {
        this.iconTint = tint;
        updateIcon();
    }

    // The icon is drawn at the start of the text, iconSize square (or its own size when 0).
    private void updateIcon() {
        Drawable d = this.icon;
        if (d != null) {
            int w = this.iconSize != 0 ? this.iconSize : d.getIntrinsicWidth();
            int h = this.iconSize != 0 ? this.iconSize : d.getIntrinsicHeight();
            d.setBounds(0, 0, Math.max(w, 0), Math.max(h, 0));
            d.setTintList(this.iconTint);
        }
        setCompoundDrawablesRelative(d, null, null, null);
    }
}
