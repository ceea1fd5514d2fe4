/*
 * Click listener whose action is chosen by kind: kind 5 toggles the target CompoundButton (a
 * settings row passing its tap on to the row's switch), kind 6 dismisses the target Dialog, and
 * kind 7 finishes the target Activity (a back button).
 */
package listeners;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;

public final class ModeClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ModeClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 5:
                ((CompoundButton) this.target).toggle();
                return;
            case 6:
                ((Dialog) this.target).dismiss();
                return;
            default:
                ((Activity) this.target).finish();
                return;
        }
    }
}
