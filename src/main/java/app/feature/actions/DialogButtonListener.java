/*
 * Dialog button listener, kind chosen by the caller. Kind 1 cancels the unpaid order whose trade
 * number is the payload: InviteCopyAction kind 0 posts it to /user/order/cancel off the main
 * thread and then runs FeatureActionHandler kind 1, which tells the user and reloads the screen.
 */
package app.feature.actions;

import android.content.Context;
import android.content.DialogInterface;

import cn.melvetec.lgxw.ui.FeatureActivity;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final int kind;
    public final String payload;

    public DialogButtonListener(Context context, int kind, String payload) {
        this.context = context;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 1: {
                FeatureActivity activity = (FeatureActivity) this.context;
                activity.showLoading(true);
                activity.runInBackground(new InviteCopyAction(activity, this.payload));
                break;
            }
        }
    }
}
