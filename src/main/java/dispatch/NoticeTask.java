/*
 * Shows a message to the user as a long toast on the thread it runs on; it is posted to the main
 * handler. Kind 14 is the error notice raised when the account data could not be loaded at all.
 */
package dispatch;

import android.content.Context;
import android.widget.Toast;

public final class NoticeTask implements Runnable {
    public final Context context;
    public final int kind;
    public final String message;

    public NoticeTask(Context context, int kind, String message) {
        this.context = context;
        this.kind = kind;
        this.message = message;
    }

    @Override
    public void run() {
        // Toast.LENGTH_LONG is 1.
        Toast.makeText(this.context, this.message, 1).show();
    }
}
