// Stand-in for libbox (the VPN core's native library bindings), which is not served here.
package io.nekohasekai.libbox;

import java.util.Iterator;
import java.util.List;

public class RoutePrefixIterator {
    private final Iterator<RoutePrefix> it;

    public RoutePrefixIterator(List<RoutePrefix> prefixes) {
        this.it = prefixes.iterator();
    }

    public boolean hasNext() {
        return it.hasNext();
    }

    public RoutePrefix next() {
        return it.next();
    }
}
