// Stand-in for androidx.concurrent.futures' AbstractResolvableFuture, with its Listener and Waiter,
// named only in AppUtils' abstract signatures; nothing calls them.
package androidx.concurrent.futures;

public abstract class AbstractResolvableFuture {
    public static final class Listener {
    }

    public static final class Waiter {
    }
}
