// Stand-in for libbox (the VPN core's native library bindings), which is not served here.
package io.nekohasekai.libbox;

public class NetworkInterface {
    public String name;
    public int index;
    public int mtu;
    public StringIterator dnsServer;
    public StringIterator gateway;
    public StringIterator addresses;
    public int type;
    public int flags;
    public boolean metered;
}
