// Stand-in for the library's delayed start-up job that TaskRunnable kind 1 posts; nothing in the
// app schedules kind 1, so the job keeps only its context and does no work.
package tasks;

import android.content.Context;

public final class DelayedToast implements Runnable {
    public final Context context;
    public final int kind;

    public DelayedToast(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
