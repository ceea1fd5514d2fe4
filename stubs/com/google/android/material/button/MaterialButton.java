// Stand-in for material-components' MaterialButton: a Button with insets and a rounded background.
package com.google.android.material.button;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class MaterialButton extends Button {
    private final GradientDrawable shape = new GradientDrawable();

    public MaterialButton(Context context) {
        this(context, null);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInsetTop(int inset) {
        setPadding(getPaddingLeft(), inset, getPaddingRight(), getPaddingBottom());
    }

    public void setInsetBottom(int inset) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), inset);
    }

    public void setCornerRadius(int radius) {
        this.shape.setCornerRadius(radius);
        setBackground(this.shape);
    }
}
