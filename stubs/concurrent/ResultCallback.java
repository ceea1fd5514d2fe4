// Stand-in for androidx.concurrent.futures AbstractResolvableFuture.Listener, named only in AppUtils' abstract signatures; nothing calls them.
package concurrent;

public class ResultCallback {
}
