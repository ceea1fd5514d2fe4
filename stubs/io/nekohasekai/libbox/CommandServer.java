// Stand-in for libbox (the VPN core's native library bindings), which is not served here.
package io.nekohasekai.libbox;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes a config and drives the platform the way the core does: it reads the tun inbound, starts
 * the default interface monitor and asks the platform to open the tunnel. No packets are moved.
 */
public class CommandServer {
    private final CommandServerHandler handler;
    private final PlatformInterface platform;
    private volatile boolean running;
    private final InterfaceUpdateListener listener = (name, index, expensive, constrained) ->
            CommandServer.this.defaultInterface = name;
    public volatile String defaultInterface = "";
    public volatile String config;

    public CommandServer(CommandServerHandler handler, PlatformInterface platform) {
        this.handler = handler;
        this.platform = platform;
    }

    public synchronized void startOrReloadService(String configContent, OverrideOptions options) throws Exception {
        JSONObject root = new JSONObject(configContent);
        if (running) {
            closeService();
        }
        JSONArray outbounds = root.optJSONArray("outbounds");
        if (outbounds == null || outbounds.length() == 0) {
            throw new IllegalArgumentException("no available outbound");
        }
        TunOptions tun = null;
        JSONArray inbounds = root.optJSONArray("inbounds");
        for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
            JSONObject in = inbounds.getJSONObject(i);
            if (!"tun".equals(in.optString("type"))) continue;
            tun = new TunOptions();
            tun.mtu = in.optInt("mtu", 9000);
            tun.autoRoute = in.optBoolean("auto_route", false);
            JSONArray addresses = in.optJSONArray("address");
            for (int j = 0; addresses != null && j < addresses.length(); j++) {
                String cidr = addresses.getString(j);
                int slash = cidr.indexOf('/');
                RoutePrefix prefix = new RoutePrefix(cidr.substring(0, slash), Integer.parseInt(cidr.substring(slash + 1)));
                (cidr.contains(":") ? tun.inet6Address : tun.inet4Address).add(prefix);
                if (!cidr.contains(":")) {
                    // The core answers DNS on the tunnel's own gateway address.
                    tun.dnsServerAddress.add(prefix.address());
                }
            }
        }
        platform.startDefaultInterfaceMonitor(listener);
        if (tun != null) {
            platform.openTun(tun);
        }
        this.config = configContent;
        running = true;
    }

    public synchronized void closeService() {
        if (!running) return;
        running = false;
        platform.closeDefaultInterfaceMonitor(listener);
    }

    public void close() {
        closeService();
    }

    public boolean isRunning() {
        return running;
    }
}
