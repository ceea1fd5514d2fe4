/*
 * Runs the Android VPN service for a libbox-based tunnel, acting as libbox's PlatformInterface and
 * CommandServerHandler. onStartCommand marks the service running, bumps a generation counter and
 * starts a BoxTask thread. buildConfig fetches subscription nodes, falling back to a cached copy,
 * probes latencies, picks a node and emits a JSON config. libbox calls openTun to turn TunOptions
 * into an established VpnService.Builder tunnel, and reloadNode pushes a rebuilt config to the
 * existing command server and checks connectivity. The companion running flag and the generation
 * counter are shared: stop and start both advance generation, so work captured under an older
 * value returns without touching the newer session.
 */
package cn.melvetec.lgxw.vpn

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.system.OsConstants
import android.util.Log
import app.auth.AppUtils
import app.compat.NotificationChannels
import app.core.ApiClient
import app.core.AppStateDispatcher
import app.kernel.BoxTask
import app.kernel.ConfigException
import app.kernel.DirectDomains
import app.kernel.IteratorWrapper
import app.kernel.KernelInstaller
import app.kernel.LatencyComparator
import app.kernel.NetworkMonitor
import app.kernel.NetworkUpdateTask
import app.kernel.NodeLabel
import app.kernel.SubscriptionParser
import app.routing.RouteExcluder
import app.tun.VpnBuilderCompat
import app.worker.ReloadTask
import cn.melvetec.lgxw.MainActivity
import cn.melvetec.lgxw.R
import io.nekohasekai.libbox.BridgeOptions
import io.nekohasekai.libbox.BridgeSession
import io.nekohasekai.libbox.CommandServer
import io.nekohasekai.libbox.CommandServerHandler
import io.nekohasekai.libbox.ConnectionOwner
import io.nekohasekai.libbox.InterfaceUpdateListener
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.LocalDNSTransport
import io.nekohasekai.libbox.NeighborUpdateListener
import io.nekohasekai.libbox.NetworkInterfaceIterator
import io.nekohasekai.libbox.OverrideOptions
import io.nekohasekai.libbox.PlatformInterface
import io.nekohasekai.libbox.PlatformUser
import io.nekohasekai.libbox.ShellSession
import io.nekohasekai.libbox.StringIterator
import io.nekohasekai.libbox.SystemProxyStatus
import io.nekohasekai.libbox.TunOptions
import io.nekohasekai.libbox.WIFIState
import java.io.File
import java.net.HttpURLConnection
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.URL
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject

class RinmVpnService : VpnService(), PlatformInterface, CommandServerHandler {

    /**
     * Closed and cleared by closeResources; reloadNode does nothing while it is null, so it must
     * be assigned before a reload can take effect.
     */
    @JvmField
    var commandServer: CommandServer? = null

    /**
     * Owns the tunnel descriptor created in openTun; kept here only so closeResources can close it
     * when the VPN stops.
     */
    @JvmField
    var tunDescriptor: ParcelFileDescriptor? = null

    /**
     * Advanced on every fresh start and on every stopService. Work that captured an older value
     * treats the change as cancellation. Volatile so a bump on one thread is seen by readers on
     * another.
     */
    @Volatile
    @JvmField
    var generation: Int = 0

    fun buildNotification(status: String): Notification {
        // Request codes 0 here and 1 for the stop intent keep the two PendingIntents distinct.
        // FLAG_UPDATE_CURRENT refreshes the extra on reuse, and FLAG_IMMUTABLE is required for
        // PendingIntents on recent Android versions.
        val openIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java).putExtra("extra_tab", 1),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Delivers the STOP action back to onStartCommand, which handles it before anything else.
        val stopIntent = PendingIntent.getService(
            this,
            1,
            Intent(this, RinmVpnService::class.java).apply { action = "cn.melvetec.lgxw.vpn.STOP" },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Notification channels exist only from API 26, so older devices build without one.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.createBuilder(this)
        } else {
            Notification.Builder(this)
        }
        // Ongoing, so the user cannot swipe it away while the tunnel runs; the single action is
        // the disconnect button wired to stopIntent.
        return builder
            .setContentTitle(getString(R.string.account_title))
            .setContentText(status)
            .setSmallIcon(R.drawable.ic_stat_rinm)
            .setContentIntent(openIntent)
            .setOngoing(true)
            .addAction(Notification.Action.Builder(null, "断开", stopIntent).build())
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        // Published for code that reaches the running service through the companion; onDestroy
        // clears it only if it still points at this object.
        instance = this
        // Only fills the shared ConnectivityManager when nothing has set it yet;
        // startDefaultInterfaceMonitor overwrites it unconditionally later.
        if (NetworkMonitor.connectivityManager == null) {
            NetworkMonitor.connectivityManager = applicationContext.getSystemService(ConnectivityManager::class.java)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = getSystemService(NotificationManager::class.java)!!
            // The channel is created only once; if findChannel already returns one, its existing
            // settings are left alone.
            if (NotificationChannels.findChannel(nm) == null) {
                NotificationChannels.prepareChannel()
                val channel = NotificationChannels.newChannel()
                NotificationChannels.configureChannel(channel)
                NotificationChannels.applySettings(channel)
                nm.createNotificationChannel(channel)
            }
        }
        // Installer failures are swallowed so the service can still be created; any problem
        // surfaces later when the tunnel starts.
        runCatching { KernelInstaller.INSTANCE.setupLibbox(this) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // STOP is checked before startForeground so a disconnect request never posts the
        // connecting notification.
        if (intent?.action == "cn.melvetec.lgxw.vpn.STOP") {
            stopService()
            return START_NOT_STICKY
        }
        // Every other start posts the foreground notification with ID 2001, the same ID
        // showNotification uses, so later status updates replace this one instead of stacking.
        startForeground(
            2001,
            buildNotification(getString(R.string.vpn_status_connecting)),
        )
        // A reload request only spawns a ReloadTask when a session is running; otherwise the
        // command ends here without starting a new session.
        if (intent?.action == "cn.melvetec.lgxw.vpn.RELOAD") {
            if (running) {
                Thread(ReloadTask(this, 1), "rinm-node-reload").start()
            }
            return START_STICKY
        }
        // A repeated start while running is ignored, so only one BoxTask session exists at a time.
        if (running) {
            return START_STICKY
        }
        // running is set before the thread starts, so a second start command arriving immediately
        // sees it and returns early.
        running = true
        // The pre-incremented value is the session's identity; stopService later bumps generation
        // past it.
        val gen = ++generation
        AppStateDispatcher.setState(1)
        Thread(BoxTask(this, gen, 4), "rinm-box").start()
        return START_STICKY
    }

    fun buildConfig(): String {
        val cached = AppUtils.cachePrefs
        // 缓存一份可用的节点源，订阅拉取失败时用它兜底
        var rawCached: String? = cached?.getString("cache_node_source", "") ?: ""
        // nodes is never empty after this block: an empty fresh parse throws a fatal
        // ConfigException, and the fallback path throws when the cached parse is null or empty.
        // This is why nodes.first() below cannot fail.
        val nodes = try {
            val raw = SubscriptionParser.fetchSubscription(
                (cached?.getString("sub_url", "") ?: "").trim(),
            )
            val parsed = SubscriptionParser.parseSubscription(raw)
            // Marked fatal, so the catch below rethrows it instead of trying the cache. An empty
            // subscription is reported even when an older cached list exists.
            if (parsed.isEmpty()) throw ConfigException("订阅没有可用节点", true)
            // The raw text is cached only after it parsed into at least one node, so the fallback
            // never stores an unusable source.
            cached?.edit()?.putString("cache_node_source", raw)?.apply()
            parsed
        } catch (error: Throwable) {
            // Fatal config errors skip the fallback; every other failure, including network errors
            // from fetchSubscription, tries the cached source.
            if (error is ConfigException && error.fatal) throw error
            // A blank cached string becomes null, so it counts as having no cache and the original
            // error is rethrown.
            rawCached = rawCached?.ifBlank { null }
            val fallback = rawCached?.let { runCatching { SubscriptionParser.parseSubscription(it) }.getOrNull() }
            if (fallback.isNullOrEmpty()) throw error
            Log.w("SubConfig", "subscription fetch failed, using cached nodes: ${error.message}")
            fallback
        }

        // 重建前清掉旧的测速结果
        cached?.edit()?.putLong("node_latency_ms", 0L)?.apply()

        // 测速结果用于排序和选点
        val latencies = runCatching { SubscriptionParser.testLatencies(nodes) }.getOrDefault(emptyMap())
        // Keys become node tags and only positive timings are stored; nodes sharing a tag collapse
        // to whichever entry comes last in the map.
        if (latencies.isNotEmpty()) {
            val byTag = latencies.mapKeys { it.key.tag }
            val obj = JSONObject()
            byTag.forEach { (tag, ms) -> if (ms > 0) obj.put(tag, ms) }
            cached?.edit()?.putString("node_latency_map", obj.toString())?.apply()
        }
        // Only nodes with a latency entry are ranked, paired as node to milliseconds, then ordered
        // by LatencyComparator; the first entry is treated as the fastest.
        val ranked = nodes.mapNotNull { node -> latencies[node]?.let { node to it } }
            .sortedWith(LatencyComparator())
        ranked.firstOrNull()?.let { fastest ->
            val top = ranked.take(5).joinToString { NodeLabel.format(it) }
            Log.i("SubConfig", "fastest node=${fastest.first.tag}, ${fastest.second}ms; top=$top")
        } ?: Log.w("SubConfig", "latency probe failed for all ${nodes.size} nodes")

        // 自动选择：延迟最低的节点；测速全失败时回退到列表第一个
        val selected = ranked.firstOrNull()?.first ?: nodes.firstOrNull()
        if (selected != null) {
            cached?.edit()?.putString("selected_node", selected.tag)?.apply()
            // Stored only when the chosen node has a measured latency; otherwise the value stays
            // at the 0 written above.
            latencies[selected]?.let { cached?.edit()?.putLong("node_latency_ms", it)?.apply() }
        }
        val selectedTag = selected?.tag
        Log.i("RinmVpnService", "node mode=auto, selected=${selectedTag ?: ""}, latency=${cached?.getLong("node_latency_ms", 0L) ?: 0}ms")
        val selectedName = selectedTag
        val route = cached?.getString("route_mode", "自动模式") ?: ""
        // A blank or missing route mode defaults to the automatic label, so autoRoute is true
        // unless a stored mode lacks that substring.
        val autoRoute = route.ifBlank { "自动模式" }.contains("自动")
        // Safe mode defaults to on, both when the key is absent and when there are no prefs at
        // all.
        val safeMode = cached?.getBoolean("safe_mode", true) ?: true
        // Looks the selected node up again by tag; with duplicate tags this takes the first match
        // in list order.
        val selectedNode = nodes.firstOrNull { it.tag == selectedName } ?: nodes.first()

        val outbounds = JSONArray()
        // Every parsed node becomes an outbound, not just the selected one, so routing can name
        // any tag; a plain direct outbound is added for the bypass rules.
        nodes.forEach { node -> outbounds.put(node.json) }
        outbounds.put(JSONObject().put("type", "direct").put("tag", "direct"))

        val config = JSONObject()

        config.put(
            "log",
            JSONObject()
                .put("level", "warn")
                .put("timestamp", true)
                .apply {
                    // If the log directory cannot be prepared, the output key is left out and the
                    // config is still returned.
                    try {
                        val logDir = File(getExternalFilesDir(null), "sing-box")
                        logDir.mkdirs()
                        put("output", File(logDir, "sing-box.log").absolutePath)
                    } catch (_: Throwable) { /* 日志落盘失败不影响连接 */ }
                },
        )

        val dnsServers = JSONArray()
        // In safe mode DNS goes over HTTPS and is detoured through the selected node, and
        // dns-proxy becomes the default resolver; otherwise only the local UDP server is
        // configured.
        if (safeMode) {
            dnsServers.put(JSONObject().put("type", "https").put("server", "8.8.8.8").put("detour", selectedNode.tag).put("tag", "dns-proxy"))
            dnsServers.put(JSONObject().put("type", "https").put("server", "8.8.4.4").put("detour", selectedNode.tag).put("tag", "dns-proxy-alt"))
        }
        dnsServers.put(JSONObject().put("type", "udp").put("server", "223.5.5.5").put("tag", "dns-local"))
        val dns = JSONObject()
            .put("servers", dnsServers)
            .put("final", if (safeMode) "dns-proxy" else "dns-local")
        // Auto mode resolves the DirectDomains suffixes with the local server, matching the route
        // rule below that sends the same suffixes direct.
        if (autoRoute) {
            dns.put(
                "rules",
                JSONArray().put(
                    JSONObject()
                        .put("domain_suffix", JSONArray(DirectDomains.DOMAINS))
                        .put("server", "dns-local"),
                ),
            )
        }
        config.put("dns", dns)

        // The tun inbound uses a /30, which holds four addresses. auto_route asks libbox to
        // install routes through openTun.
        config.put(
            "inbounds",
            JSONArray().put(
                JSONObject()
                    .put("type", "tun")
                    .put("tag", "tun-in")
                    .put("address", JSONArray().put("172.19.0.1/30"))
                    .put("mtu", 1500)
                    .put("auto_route", true)
                    .put("strict_route", false)
                    .put("stack", "mixed"),
            ),
        )
        config.put("outbounds", outbounds)

        // Traffic is sniffed first; in auto mode private IPs and DirectDomains suffixes go direct,
        // and everything else falls through to final, the selected node.
        val route2 = JSONObject()
            .put("auto_detect_interface", true)
            .put("final", selectedNode.tag)
            .put("default_domain_resolver", JSONObject().put("server", if (safeMode) "dns-proxy" else "dns-local"))
            .put(
                "rules",
                JSONArray()
                    .put(JSONObject().put("action", "sniff"))
                    .apply {
                        if (autoRoute) {
                            put(JSONObject().put("ip_is_private", true).put("outbound", "direct"))
                            put(JSONObject().put("domain_suffix", JSONArray(DirectDomains.DOMAINS)).put("outbound", "direct"))
                        }
                    },
            )
        config.put("route", route2)

        Log.i("SubConfig", "config built, nodes=${nodes.size}, selected=${selectedNode.tag}, mode=${route.ifBlank { "自动模式" }}, safe=$safeMode")
        return config.toString()
    }

    /**
     * Unlike stopService this does not advance generation; it releases resources and clears the
     * shared state.
     */
    override fun onDestroy() {
        closeResources()
        running = false
        if (instance === this) instance = null
        AppStateDispatcher.setState(0)
        super.onDestroy()
    }

    /**
     * Called when the user or another VPN app takes the VPN away; reuses the normal stop path so
     * generation is bumped and the notification removed.
     */
    override fun onRevoke() {
        stopService()
        super.onRevoke()
    }

    fun stopService() {
        // Bumped before anything is closed, so a reloadNode already in progress sees the change at
        // its next check and returns instead of reporting or stopping again.
        generation++
        closeResources()
        running = false
        AppStateDispatcher.setArea("")
        AppStateDispatcher.setState(0)
        @Suppress("DEPRECATION")
        stopForeground(true)
        stopSelf()
    }

    fun reloadNode() {
        // Without a command server there is nothing to reload, so the call is a no-op.
        val server = commandServer ?: return
        // buildConfig does network fetches and latency probes and can take a while. The captured
        // generation lets each later step detect a stop or restart that happened in the meantime.
        val gen = generation
        try {
            val json = buildConfig()
            if (gen != generation) return
            server.startOrReloadService(json, OverrideOptions())
            // 重载后验证隧道能否出网，不通则走失败分支停止 VPN
            Thread.sleep(1000)
            if (gen != generation || !running) return
            // A failed probe is thrown on purpose so it shares the catch branch that records the
            // error and stops the VPN.
            if (!checkTunnelHealth()) throw IllegalStateException("tunnel health check failed after reload")
            AppStateDispatcher.currentError = ""
            AppStateDispatcher.setState(2)
            AppStateDispatcher.notifyRefresh()
            showNotification(getString(R.string.vpn_status_connected))
            Log.i("RinmVpnService", "node switched, sing-box reloaded")
        } catch (error: Throwable) {
            // A failure from a superseded session is dropped silently, so it cannot stop or
            // overwrite the state of the newer one.
            if (gen != generation) return
            Log.e("RinmVpnService", "node switch failed", error)
            AppStateDispatcher.currentError = describeError(error)
            AppStateDispatcher.setState(0)
            stopService()
        }
    }

    fun showNotification(status: String) {
        // Reuses the foreground notification ID, so this replaces the current status text instead
        // of adding a second notification.
        val nm = getSystemService(NotificationManager::class.java) ?: return
        nm.notify(2001, buildNotification(status))
    }

    /**
     * Each close is wrapped on its own so one throwing step does not skip the rest. The tunnel fd
     * is closed before the libbox service and server, and both fields are nulled so later calls
     * find nothing to close.
     */
    fun closeResources() {
        runCatching { tunDescriptor?.close() }
        tunDescriptor = null
        runCatching { commandServer?.closeService() }
        runCatching { commandServer?.close() }
        commandServer = null
        NetworkMonitor.unregisterCallbacks()
    }

    override fun autoDetectInterfaceControl(fd: Int) {
        // protect keeps this socket out of the VPN so libbox's own traffic does not loop back into
        // the tunnel; a failure is only logged and the socket stays as it is.
        val ok = runCatching { protect(fd) }.getOrDefault(false)
        if (!ok) {
            Log.e("RinmVpnService", "protect fd=$fd failed")
        }
    }

    override fun openTun(options: TunOptions): Int {
        // A non-null prepare intent means VPN consent has not been granted, and establish would
        // fail, so the error is raised early with a message describeError recognises.
        if (VpnService.prepare(this) != null) {
            throw IllegalStateException("android: missing vpn permission")
        }

        val builder = Builder()
            .setSession(getString(R.string.account_title))
            .setMtu(options.getMTU())

        // VpnBuilderCompat is applied only on API 29 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            VpnBuilderCompat.apply(builder)
        }

        val addresses4 = options.getInet4Address()
        while (addresses4.hasNext()) {
            val address = addresses4.next()
            builder.addAddress(address.address(), address.prefix())
        }

        val addresses6 = options.getInet6Address()
        while (addresses6.hasNext()) {
            val address = addresses6.next()
            builder.addAddress(address.address(), address.prefix())
        }

        val dnsMode = options.getDNSMode().getValue() ?: ""
        // DNS servers are added unless the mode is disabled, and only when libbox manages routes
        // or a DNS mode is set.
        if (dnsMode != "disabled" && (options.getAutoRoute() || dnsMode.isNotEmpty())) {
            val dnsServers = options.getDNSServerAddress()
            while (dnsServers.hasNext()) {
                val dnsServer = dnsServers.next()
                builder.addDnsServer(dnsServer)
                // Without auto route no default route exists, so each DNS server gets a host route
                // to keep its queries in the tunnel. Example: an address containing a colon is
                // IPv6 and gets /128, anything else /32.
                if (!options.getAutoRoute()) {
                    val mask = if (dnsServer.contains(':')) 128 else 32
                    builder.addRoute(dnsServer, mask)
                }
            }
        }

        if (options.getAutoRoute()) {
            val routes4 = options.getInet4RouteAddress()
            // Explicit IPv4 routes win; only when none are given, and an IPv4 address was
            // configured, is the whole IPv4 space routed into the tunnel.
            if (routes4.hasNext()) {
                while (routes4.hasNext()) {
                    val route = routes4.next()
                    builder.addRoute(route.address(), route.prefix())
                }
            } else if (options.getInet4Address().hasNext()) {
                builder.addRoute("0.0.0.0", 0)
            }

            val routes6 = options.getInet6RouteAddress()
            // Same rule for IPv6: explicit routes, else a default ::/0 route when an IPv6 address
            // exists, else no IPv6 route.
            if (routes6.hasNext()) {
                while (routes6.hasNext()) {
                    val route = routes6.next()
                    builder.addRoute(route.address(), route.prefix())
                }
            } else if (options.getInet6Address().hasNext()) {
                builder.addRoute("::", 0)
            }

            // 排除路由需要 Android 13 及以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val excludes4 = options.getInet4RouteExcludeAddress()
                while (excludes4.hasNext()) {
                    val route = excludes4.next()
                    // Each exclusion is attempted on its own, so an address that fails to parse or
                    // apply is skipped and the remaining ones still go through.
                    runCatching {
                        RouteExcluder.exclude(
                            builder,
                            RouteExcluder.prefixOf(InetAddress.getByName(route.address()), route.prefix()),
                        )
                    }
                }
                val excludes6 = options.getInet6RouteExcludeAddress()
                while (excludes6.hasNext()) {
                    val route = excludes6.next()
                    runCatching {
                        RouteExcluder.exclude(
                            builder,
                            RouteExcluder.prefixOf(InetAddress.getByName(route.address()), route.prefix()),
                        )
                    }
                }
            }
        }

        // establish returns null when the app is no longer prepared, for example after another VPN
        // took over, and that is reported as an error instead of returning an invalid fd.
        val descriptor = builder.establish()
            ?: throw IllegalStateException("android: vpn not prepared or revoked")
        tunDescriptor = descriptor
        Log.i("RinmVpnService", "tun established fd=${descriptor.fd} mtu=${options.getMTU()} autoRoute=${options.getAutoRoute()}")
        // The raw fd number goes to libbox, but the ParcelFileDescriptor stays in tunDescriptor
        // and is closed by closeResources.
        return descriptor.fd
    }

    override fun findConnectionOwner(
        ipProtocol: Int,
        sourceAddress: String,
        sourcePort: Int,
        destinationAddress: String,
        destinationPort: Int,
    ): ConnectionOwner {
        val cm = getSystemService(ConnectivityManager::class.java)!!
        // API 29 and above ask ConnectivityManager for the owning UID, older versions ask libbox.
        // Any exception is folded into -1, which the next line turns into an error.
        val uid = runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                @Suppress("DEPRECATION")
                cm.getConnectionOwnerUid(
                    ipProtocol,
                    InetSocketAddress(sourceAddress, sourcePort),
                    InetSocketAddress(destinationAddress, destinationPort),
                )
            } else {
                Libbox.findConnectionOwner(
                    ipProtocol,
                    sourceAddress,
                    sourcePort,
                    destinationAddress,
                    destinationPort,
                ).getUserId()
            }
        }.getOrDefault(-1)
        if (uid < 0) throw IllegalStateException("android: connection owner not found")
        return ConnectionOwner().apply {
            setUserId(uid)
            // Uses the first package sharing the UID, or an empty name when there is none or the
            // lookup throws.
            setUserName(runCatching { packageManager.getPackagesForUid(uid)?.firstOrNull() }.getOrNull().orEmpty())
        }
    }

    override fun startDefaultInterfaceMonitor(listener: InterfaceUpdateListener) {
        // The listener and ConnectivityManager are stored in NetworkMonitor, which holds the
        // callback and its handler.
        NetworkMonitor.listener = listener
        val cm = applicationContext.getSystemService(ConnectivityManager::class.java)
        NetworkMonitor.connectivityManager = cm
        @Suppress("DEPRECATION")
        try {
            // callbackRegistered stops a second registration when libbox starts the monitor again
            // before it was closed.
            if (!NetworkMonitor.callbackRegistered && cm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannels.registerDefault(cm, NetworkMonitor.callback, NetworkMonitor.mainHandler)
                } else {
                    cm.registerNetworkCallback(NetworkMonitor.networkRequest, NetworkMonitor.callback)
                }
                NetworkMonitor.callbackRegistered = true
            }
        } catch (e: Throwable) {
            Log.e("NetworkMonitor", "register failed", e)
        }
        // Posted even when registration failed.
        NetworkMonitor.mainHandler.post(NetworkUpdateTask())
    }

    override fun closeDefaultInterfaceMonitor(listener: InterfaceUpdateListener) {
        NetworkMonitor.unregisterCallbacks()
    }

    override fun getInterfaces(): NetworkInterfaceIterator {
        val cm = getSystemService(ConnectivityManager::class.java)!!
        val interfaces = mutableListOf<io.nekohasekai.libbox.NetworkInterface>()

        runCatching {
            val networks = Collections.list(NetworkInterface.getNetworkInterfaces())
            // Every loop step is inside one runCatching, so an exception partway through ends the
            // scan and returns only the interfaces collected so far.
            for (network in cm.allNetworks) {
                val linkProperties = cm.getLinkProperties(network) ?: continue
                val capabilities = cm.getNetworkCapabilities(network) ?: continue
                // VPN networks, including this service's own tunnel, are skipped so libbox only
                // sees the real underlying networks.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) continue
                if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) continue

                val interfaceName = linkProperties.interfaceName ?: continue
                // Link properties give only a name, so the matching java.net interface is looked
                // up to read index, MTU, addresses and flags; a network whose interface is not
                // found is dropped.
                val networkInterface = networks.firstOrNull { it.name == interfaceName } ?: continue
                val boxInterface = io.nekohasekai.libbox.NetworkInterface().apply {
                    name = interfaceName
                    index = networkInterface.index
                    mtu = runCatching { networkInterface.mtu }.getOrDefault(1500)
                    // Addresses containing '%' carry a scope suffix and are left out.
                    dnsServer = IteratorWrapper(
                        linkProperties.dnsServers.mapNotNull { it.hostAddress }.filterNot { it.contains('%') }.iterator(),
                        1,
                    )
                    // Gateways come only from default routes, those with prefix length 0, ignoring
                    // unspecified next hops.
                    gateway = IteratorWrapper(
                        linkProperties.routes
                            .filter { it.destination.prefixLength == 0 }
                            .mapNotNull { it.gateway }
                            .filterNot { it.isAnyLocalAddress }
                            .mapNotNull { it.hostAddress }
                            .filterNot { it.contains('%') }
                            .iterator(),
                        1,
                    )
                    addresses = IteratorWrapper(
                        buildList {
                            networkInterface.interfaceAddresses.forEach { address ->
                                val ip = address.address
                                // Only routable addresses are reported: loopback, link-local,
                                // wildcard and multicast ones are skipped.
                                if (ip.isLoopbackAddress || ip.isLinkLocalAddress || ip.isAnyLocalAddress || ip.isMulticastAddress) return@forEach
                                val resolved = runCatching {
                                    // Rebuilding an IPv6 address from its raw bytes drops the
                                    // scope ID, so hostAddress prints without a '%' suffix.
                                    if (ip is Inet6Address) InetAddress.getByAddress(ip.address) else ip
                                }.getOrNull() ?: return@forEach
                                add("${resolved.hostAddress}/${address.networkPrefixLength}")
                            }
                        }.iterator(),
                        1,
                    )
                    // Transport is checked in order Wi-Fi, cellular, Ethernet, so a network with
                    // several transports takes the first match, and anything else becomes 3.
                    type = when {
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 0
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 1
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 2
                        else -> 3
                    }
                    // UP and RUNNING are set for every reported interface; the other flags mirror
                    // the java.net interface.
                    var flags = OsConstants.IFF_UP or OsConstants.IFF_RUNNING
                    if (networkInterface.isLoopback) flags = flags or OsConstants.IFF_LOOPBACK
                    if (networkInterface.isPointToPoint) flags = flags or OsConstants.IFF_POINTOPOINT
                    if (networkInterface.supportsMulticast()) flags = flags or OsConstants.IFF_MULTICAST
                    this.flags = flags
                    metered = !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                }
                interfaces.add(boxInterface)
            }
        }.onFailure {
            Log.e("RinmVpnService", "getInterfaces failed", it)
        }

        return IteratorWrapper(interfaces.iterator(), 0)
    }

    override fun underNetworkExtension(): Boolean = false
    override fun includeAllNetworks(): Boolean = false

    override fun clearDNSCache() = Unit

    override fun readWIFIState(): WIFIState? = null

    /**
     * Routes libbox stop requests through the same path as the notification's disconnect action.
     */
    override fun serviceStop() = stopService()

    /**
     * Ignored when no session is running; a reload runs on its own thread, with 0 as the
     * ReloadTask argument where the RELOAD intent passes 1.
     */
    override fun serviceReload() {
        if (!running) return
        Thread(ReloadTask(this, 0), "rinm-service-reload").start()
    }

    override fun writeDebugMessage(message: String?) {
        Log.d("RinmVpnService", message.orEmpty())
    }

    /**
     * This and the overrides below report unsupported platform features with fixed values: false,
     * null, empty strings, 0 or no action.
     */
    override fun connectSSHAgent(): Int = 0

    override fun createBridge(options: BridgeOptions?): BridgeSession? = null

    override fun getSystemProxyStatus(): SystemProxyStatus =
        SystemProxyStatus().apply {
            setAvailable(false)
            setEnabled(false)
        }

    override fun localDNSTransport(): LocalDNSTransport? = null

    override fun lookupSFTPServer(): String = ""

    override fun lookupUser(username: String): PlatformUser? = null

    override fun openShellSession(
        user: PlatformUser?,
        command: String?,
        args: StringIterator?,
        term: String?,
        windowWidth: Int,
        windowHeight: Int,
    ): ShellSession? = null

    override fun readSystemSSHHostKey(): String = ""

    override fun registerMyInterface(name: String) = Unit

    override fun sendNotification(message: io.nekohasekai.libbox.Notification?) {
        // A missing or blank title falls back to the connected text, and any failure to post is
        // swallowed.
        val body = message?.getTitle().orEmpty().ifBlank {
            getString(R.string.vpn_status_connected)
        }
        runCatching { showNotification(body) }
    }

    override fun setSystemProxyEnabled(enabled: Boolean) = Unit

    override fun startNeighborMonitor(listener: NeighborUpdateListener?) = Unit

    override fun closeNeighborMonitor(listener: NeighborUpdateListener?) = Unit

    override fun tailscaleHostname(): String = ""

    override fun triggerNativeCrash() = Unit

    override fun cancelNotification(identifier: String, notificationId: Int) = Unit

    override fun checkPlatformShell() = Unit

    override fun usePlatformAutoDetectInterfaceControl(): Boolean = true

    override fun usePlatformBridge(): Boolean = false

    override fun usePlatformShell(): Boolean = false

    companion object {
        /**
         * Process-wide flag shared by all instances; onStartCommand checks it to avoid a second
         * session, and stopService and onDestroy clear it.
         */
        @Volatile
        @JvmField
        var running = false

        @Volatile
        @JvmField
        var instance: RinmVpnService? = null

        /**
         * 把内部异常映射成用户能看懂的一句话。
         */
        fun describeError(error: Throwable): String {
            // Conditions are tried in order and the first match wins. Example: a message
            // containing both the subscription word and "timeout" is returned unchanged, because
            // that check comes before the timeout one. A blank message, or one that matches
            // nothing, gives the generic text.
            val message = error.message.orEmpty()
            Log.e("RinmVpnService", "vpn error raw: $message", error)
            if (message.isNotBlank()) {
                when {
                    message.contains("token is error") ->
                        return "订阅失效，请在后台重新获取订阅链接"
                    message.contains("订阅") -> return message
                    message.contains("no available", ignoreCase = true) ->
                        return "订阅没有可用节点"
                    // 连接被重置或读取失败
                    message.contains("reset by peer", ignoreCase = true) ||
                        message.contains("Read error", ignoreCase = true) ||
                        message.contains("I/O error", ignoreCase = true) ->
                        return "节点连接被重置，请重试或切换节点"
                    // 连接建立失败（dial/timeout）
                    message.contains("dial", ignoreCase = true) ||
                        message.contains("timeout", ignoreCase = true) ->
                        return "节点连接超时"
                    message.contains("missing vpn permission", ignoreCase = true) ->
                        return "请先允许 VPN 权限"
                }
            }
            return "连接失败，请稍后重试"
        }

        /**
         * 请求 generate_204 探测隧道是否可用：HTTP 200–499 视为可用，异常视为不可用。
         */
        fun checkTunnelHealth(): Boolean = runCatching {
            // Each connect and read waits up to 8 seconds, and the call blocks, so it must run off
            // the main thread; any exception makes the result false.
            val connection = URL(ApiClient.url("https://www.gstatic.com/generate_204")).openConnection() as HttpURLConnection
            connection.connectTimeout = 8_000
            connection.readTimeout = 8_000
            // Redirects are not followed, so a 3xx reply still counts as reachable. Example: 204
            // gives true, 503 gives false.
            connection.instanceFollowRedirects = false
            try {
                val code = connection.responseCode
                Log.i("RinmVpnService", "tunnel health check: HTTP $code")
                code in 200..499
            } finally {
                connection.disconnect()
            }
        }.onFailure { Log.e("RinmVpnService", "tunnel health check failed: ${describeError(it)}") }.getOrDefault(false)

        /**
         * 城市英文名到中文名的映射。
         */
        private val PLACEHOLDER_CITIES = listOf(
            "Tokyo" to "东京",
            "Osaka" to "大阪",
            "Nagoya" to "名古屋",
            "Fukuoka" to "福冈",
            "Seoul" to "首尔",
            "Busan" to "釜山",
            "Hong Kong" to "香港",
            "Singapore" to "新加坡",
            "Taipei" to "台北",
            "Bangkok" to "曼谷",
            "Manila" to "马尼拉",
            "Kuala Lumpur" to "吉隆坡",
            "Jakarta" to "雅加达",
            "Hanoi" to "河内",
            "Ho Chi Minh City" to "胡志明市",
            "Los Angeles" to "洛杉矶",
            "San Jose" to "圣何塞",
            "San Francisco" to "旧金山",
            "Seattle" to "西雅图",
            "New York" to "纽约",
            "Ashburn" to "阿什本",
            "Chicago" to "芝加哥",
            "Dallas" to "达拉斯",
            "Miami" to "迈阿密",
            "London" to "伦敦",
            "Frankfurt" to "法兰克福",
            "Amsterdam" to "阿姆斯特丹",
            "Paris" to "巴黎",
            "Moscow" to "莫斯科",
            "Sydney" to "悉尼",
            "Melbourne" to "墨尔本",
        )
        /**
         * associateTo into a LinkedHashMap keeps the list order, and the initial capacity is twice
         * the entry count.
         */
        @JvmField
        val cities: LinkedHashMap<String, String> = PLACEHOLDER_CITIES
            .associateTo(LinkedHashMap(PLACEHOLDER_CITIES.size * 2)) { (k, v) -> k to v }

    }
}
