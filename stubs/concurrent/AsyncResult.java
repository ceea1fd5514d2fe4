// Stand-in for androidx.concurrent.futures AbstractResolvableFuture, named only in AppUtils' abstract signatures; nothing calls them.
package concurrent;

public class AsyncResult {
}
