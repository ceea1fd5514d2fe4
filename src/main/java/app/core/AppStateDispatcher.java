/*
 * Process-wide static store for the current state number and the current area. Each has a
 * CopyOnWriteArrayList of listeners that can be changed from any thread while it is being walked.
 * Each setter first writes its volatile field, then passes CollectionsKt.toList of the listener list to a
 * runnable posted on the main-looper handler. So listeners run later on the main thread and can
 * read the new value from the field.
 */
package app.core;

import app.kernel.ListRunnable;
import app.kernel.TaskRunnable;

import dispatch.NotifyRunnable;

import kotlin.collections.CollectionsKt;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class AppStateDispatcher {
    public static volatile int currentState;
    public static long lastTime;
    public static final AppStateDispatcher INSTANCE = new AppStateDispatcher();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static volatile String currentError = "";
    public static volatile String currentArea = "";
    public static final CopyOnWriteArrayList areaListeners = new CopyOnWriteArrayList();
    public static final CopyOnWriteArrayList stateListeners = new CopyOnWriteArrayList();
    public static final CopyOnWriteArrayList refreshListeners = new CopyOnWriteArrayList();
    public static String lastText = "";

    /**
     * Carries no value; only refreshListeners receive this notification.
     */
    public static void notifyRefresh() {
        List listSnapshot = CollectionsKt.toList(refreshListeners);
        mainHandler.post(new NotifyRunnable(14, listSnapshot));
    }

    public static void setArea(String area) {
        Intrinsics.checkNotNullParameter(area, "area");
        currentArea = area;
        List listSnapshot = CollectionsKt.toList(areaListeners);
        mainHandler.post(new TaskRunnable(listSnapshot, 13, area));
    }

    public static void setState(int state) {
        currentState = state;
        List listSnapshot = CollectionsKt.toList(stateListeners);
        mainHandler.post(new ListRunnable(listSnapshot, state, 3));
    }
}
