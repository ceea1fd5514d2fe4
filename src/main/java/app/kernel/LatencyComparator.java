/*
 * Orders (node, milliseconds) pairs from the fastest to the slowest.
 */
package app.kernel;

import java.util.Comparator;

import kotlin.Pair;

public final class LatencyComparator implements Comparator<Pair<ProxyNode, Long>> {
    @Override
    public int compare(Pair<ProxyNode, Long> a, Pair<ProxyNode, Long> b) {
        return Long.compare(a.getSecond(), b.getSecond());
    }
}
