/*
 * Turns a Kotlin Function0 into a View.OnClickListener.
 */
package app.feature.actions;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class FunctionClickListener implements View.OnClickListener {
    public final int kind;
    public final Function0 action;

    public FunctionClickListener(Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Function0 action = this.action;
        // Every kind, including values outside 0 to 2, takes the same path: a null check of the
        // captured action and then its invocation, so kind does not change what a click does.
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(action, "$onClick");
                action.invoke();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(action, "$onClick");
                action.invoke();
                return;
            case 2:
                Intrinsics.checkNotNullParameter(action, "$onClick");
                action.invoke();
                return;
            default:
                Intrinsics.checkNotNullParameter(action, "$onClick");
                action.invoke();
                return;
        }
    }
}
