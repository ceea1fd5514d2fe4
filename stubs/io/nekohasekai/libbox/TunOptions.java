// Stand-in for libbox (the VPN core's native library bindings), which is not served here.
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands package-visible TUN settings out as new wrappers and iterators on each call; the four
 * route getters always give empty iterators, unlike libbox, which reports configured routes.
 */
public class TunOptions {
    int mtu = 1500;
    boolean autoRoute;
    String dnsMode = "";
    final List<RoutePrefix> inet4Address = new ArrayList<>();
    final List<RoutePrefix> inet6Address = new ArrayList<>();
    final List<String> dnsServerAddress = new ArrayList<>();

    public int getMTU() {
        return mtu;
    }

    public boolean getAutoRoute() {
        return autoRoute;
    }

    public StringBox getDNSMode() {
        return new StringBox(dnsMode);
    }

    public RoutePrefixIterator getInet4Address() {
        return new RoutePrefixIterator(inet4Address);
    }

    public RoutePrefixIterator getInet6Address() {
        return new RoutePrefixIterator(inet6Address);
    }

    public StringIterator getDNSServerAddress() {
        java.util.Iterator<String> it = dnsServerAddress.iterator();
        return new StringIterator() {
            public int len() {
                return dnsServerAddress.size();
            }

            public boolean hasNext() {
                return it.hasNext();
            }

            public String next() {
                return it.next();
            }
        };
    }

    public RoutePrefixIterator getInet4RouteAddress() {
        return new RoutePrefixIterator(new ArrayList<>());
    }

    public RoutePrefixIterator getInet6RouteAddress() {
        return new RoutePrefixIterator(new ArrayList<>());
    }

    public RoutePrefixIterator getInet4RouteExcludeAddress() {
        return new RoutePrefixIterator(new ArrayList<>());
    }

    public RoutePrefixIterator getInet6RouteExcludeAddress() {
        return new RoutePrefixIterator(new ArrayList<>());
    }
}
