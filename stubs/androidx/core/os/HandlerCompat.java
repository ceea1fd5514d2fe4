// Stand-in for androidx.core's HandlerCompat, under the member TaskRunnable kind 1 calls: an
// asynchronous handler on a looper.
package androidx.core.os;

import android.os.Handler;
import android.os.Looper;

public final class HandlerCompat {
    public static Handler createAsync(Looper looper) {
        return Handler.createAsync(looper);
    }
}
