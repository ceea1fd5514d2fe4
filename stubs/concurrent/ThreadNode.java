// Stand-in for androidx.concurrent.futures AbstractResolvableFuture.Waiter, named only in AppUtils' abstract signatures; nothing calls them.
package concurrent;

public class ThreadNode {
}
