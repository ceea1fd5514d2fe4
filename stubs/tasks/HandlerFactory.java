// Stand-in for the library helper that TaskRunnable kind 1 calls: an asynchronous handler on a looper.
package tasks;

import android.os.Handler;
import android.os.Looper;

public final class HandlerFactory {
    public static Handler createAsync(Looper looper) {
        return Handler.createAsync(looper);
    }
}
