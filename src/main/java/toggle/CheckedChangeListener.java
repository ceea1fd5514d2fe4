/*
 * Hands each checked-state change of a CompoundButton to a one-argument function as a Boolean.
 */
package toggle;

import android.widget.CompoundButton;

import kotlin.jvm.functions.Function1;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Function1 action;

    public CheckedChangeListener(int kind, Function1 action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.action.invoke(Boolean.valueOf(isChecked));
    }
}
