/*
 * Log label of a measured node, e.g. "HK 01(35ms)".
 */
package app.kernel;

import kotlin.Pair;

public final class NodeLabel {
    private NodeLabel() {
    }

    public static String format(Pair<ProxyNode, Long> entry) {
        return entry.getFirst().tag + "(" + entry.getSecond() + "ms)";
    }
}
