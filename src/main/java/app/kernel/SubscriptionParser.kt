/*
 * Turns proxy subscription content into named outbound JSON nodes, measures how quickly their
 * servers accept TCP connections, and downloads the subscription text. fetchSubscription returns
 * the raw body. parseSubscription optionally Base64-decodes it and passes each line through
 * parseShareLink to a parser for that scheme. Those parsers share parseUrlParts, parseHostPort,
 * decodeUrlSafeBase64, applyTransport and applyTls to build each outbound object. testLatencies
 * then groups the parsed nodes by server and port and times TCP connects with probeLatency on a
 * bounded thread pool. The object keeps no mutable state between calls.
 */
package app.kernel

import android.util.Base64
import android.util.Log
import cn.melvetec.lgxw.vpn.RinmVpnService
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

object SubscriptionParser {
    // Entries whose names start with these are provider notices, not real servers.
    val ignoredTags = listOf("剩余流量", "距离下次", "套餐到期", "官网", "过期时间")

    /**
     * Returns one node per usable share-link line, in input order, with names made unique within
     * the result; a line that fails to parse is dropped rather than failing the whole list.
     */
    fun parseSubscription(raw: String): List<ProxyNode> {
        val text = if (raw.startsWith("{") || raw.startsWith("proxies")) {
            raw
        } else {
            // Text that does not start like JSON or a "proxies" list is treated as standard
            // Base64; if decoding throws, the raw text is parsed line by line instead.
            runCatching { String(Base64.decode(raw, Base64.DEFAULT)) }.getOrDefault(raw)
        }
        if (text.startsWith("proxies:")) return emptyList()

        val list = ArrayList<ProxyNode>()
        val counter = HashMap<String, Int>()

        text.lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .forEach { line ->
                val parsed = runCatching { parseShareLink(line) }.getOrNull() ?: return@forEach
                val tag = parsed.tag

                // The notice filter is a prefix match on the tag as parsed, before any renaming.
                for (ignore in ignoredTags) {
                    if (tag.startsWith(ignore)) return@forEach
                }

                // Names are numbered per base name: three lines tagged "HK" become "HK", "HK #2"
                // and "HK #3", and blank tags count under "Node".
                val base = tag.ifBlank { "Node" }
                val n = (counter[base] ?: 0) + 1
                counter[base] = n
                val name = if (n == 1) base else "$base #$n"

                // The outbound JSON tag is rewritten only when the name changed, so the node name
                // and its "tag" field always agree.
                if (name != tag) parsed.json.put("tag", name)
                list += ProxyNode(name, parsed.json)
            }

        return list
    }

    fun parseShareLink(line: String): ProxyNode? {
        return when {
            line.startsWith("vmess://") -> parseVmess(line)
            line.startsWith("vless://") -> parseVless(line)
            line.startsWith("trojan://") -> parseTrojan(line)
            line.startsWith("ss://") -> parseSs(line)
            else -> null
        }
    }

    private fun parseVmess(line: String): ProxyNode? {
        // The payload is JSON; a missing "add", "port" or "id" makes getString throw, and
        // parseSubscription drops the line.
        val payload = decodeUrlSafeBase64(line.removePrefix("vmess://"))
        val o = JSONObject(payload)
        val tag = o.optString("ps").ifBlank { "VMess" }
        val net = o.optString("net", "tcp")

        val outbound = JSONObject()
        outbound.put("type", "vmess")
        outbound.put("tag", tag)
        outbound.put("server", o.getString("add"))
        // A non-numeric port string falls back to 443.
        outbound.put("server_port", o.getString("port").toIntOrNull() ?: 443)
        outbound.put("uuid", o.getString("id"))
        outbound.put("security", "auto")
        outbound.put("alter_id", o.optString("aid", "0").toIntOrNull() ?: 0)
        applyTransport(outbound, net, o.optString("path"), o.optString("host"))
        // TLS is driven only by the "tls" field, and no Reality parameters are passed, so VMess
        // never gets a reality block.
        applyTls(outbound, o.optString("tls"), o.optString("sni"), o.optString("fp"), o.optString("alpn"), null, null, null)

        return ProxyNode(tag, outbound)
    }

    private fun parseVless(line: String): ProxyNode? {
        val parts = line.removePrefix("vless://").parseUrlParts() ?: return null
        val tag = parts.first
        val p = parts.second
        val u = parts.third

        // Everything before the first '@' is the id; with no '@', the whole authority is used both
        // as id and as host:port.
        val id = u.substringBefore('@')
        val hostPort = parseHostPort(u.substringAfter('@', u))
        val (server, port) = hostPort ?: return null

        val outbound = JSONObject()
        outbound.put("type", "vless")
        outbound.put("tag", tag)
        outbound.put("server", server)
        outbound.put("server_port", port)
        outbound.put("uuid", id)
        // Flow is written only when the query carries a non-empty value.
        p["flow"]?.takeIf { it.isNotEmpty() }?.let { outbound.put("flow", it) }

        applyTransport(outbound, p["type"].orEmpty().ifBlank { "tcp" }, p["path"], p["host"])
        // Unlike Trojan, a missing "security" parameter stays empty, so applyTls adds no tls
        // block.
        applyTls(
            outbound,
            p["security"].orEmpty(),
            p["sni"],
            p["fp"],
            p["alpn"],
            p["pbk"],
            p["sid"],
            p["spx"],
        )
        return ProxyNode(tag, outbound)
    }

    private fun parseTrojan(line: String): ProxyNode? {
        val parts = line.removePrefix("trojan://").parseUrlParts() ?: return null
        val tag = parts.first
        val p = parts.second
        val u = parts.third

        val pwd = u.substringBefore('@')
        val hostPort = parseHostPort(u.substringAfter('@', u))
        val (server, port) = hostPort ?: return null

        val outbound = JSONObject()
        outbound.put("type", "trojan")
        outbound.put("tag", tag)
        outbound.put("server", server)
        outbound.put("server_port", port)
        outbound.put("password", pwd)
        applyTransport(outbound, p["type"].orEmpty().ifBlank { "tcp" }, p["path"], p["host"])
        // Trojan defaults to TLS when the link does not set "security".
        applyTls(outbound, p["security"].orEmpty().ifBlank { "tls" }, p["sni"], p["fp"], p["alpn"], null, null, null)
        return ProxyNode(tag, outbound)
    }

    private fun parseSs(line: String): ProxyNode? {
        val body = line.removePrefix("ss://")
        // The fragment is the display name, URL-decoded when possible and "SS" when absent.
        val name = body.substringAfter('#', "SS").let { rawName ->
            runCatching { URLDecoder.decode(rawName, Charsets.UTF_8.name()) }.getOrDefault(rawName)
        }
        // Any query part is discarded, so plugin parameters have no effect on the outbound.
        val beforeName = body.substringBefore('#').substringBefore('?')

        // Either "base64(method:password)@host:port" or "base64(method:password@host:port)".
        val userAndServer = if (beforeName.contains('@')) {
            val idx = beforeName.indexOf('@')
            decodeUrlSafeBase64(beforeName.substring(0, idx)) to beforeName.substring(idx + 1)
        } else {
            val decoded = decodeUrlSafeBase64(beforeName)
            val idx = decoded.indexOf('@')
            if (idx <= 0) return null
            decoded.substring(0, idx) to decoded.substring(idx + 1)
        }

        val methodAndPwd = userAndServer.first
        // Splitting at the first colon keeps colons in the password: "aes-256-gcm:pa:ss" gives
        // method "aes-256-gcm" and password "pa:ss".
        val method = methodAndPwd.substringBefore(':')
        val pwd = methodAndPwd.substringAfter(':', "")
        if (method.isBlank() || pwd.isBlank()) return null

        val (server, port) = parseHostPort(userAndServer.second) ?: return null

        val outbound = JSONObject()
        outbound.put("type", "shadowsocks")
        outbound.put("tag", name)
        outbound.put("server", server)
        outbound.put("server_port", port)
        outbound.put("method", method)
        outbound.put("password", pwd)
        return ProxyNode(name, outbound)
    }

    /** Splits a share link body into (name, query params, authority); null when the authority is blank. */
    fun String.parseUrlParts(): Triple<String, Map<String, String>, String>? {
        // Example: "id@h:443?type=ws&path=%2F#My%20Node" gives name "My Node", params {type=ws,
        // path=/} and authority "id@h:443"; without '#' the name is "Node".
        val name = substringAfter('#', "Node").let { rawName ->
            runCatching { URLDecoder.decode(rawName, Charsets.UTF_8.name()) }.getOrDefault(rawName)
        }
        val body = substringBefore('#')
        val authority = body.substringBefore('?')
        val query = body.substringAfter('?', "")
        val params = if (query.isBlank()) {
            emptyMap()
        } else {
            // Pairs without '=' are skipped, a repeated key keeps its last value, and a malformed
            // percent escape throws out of this function.
            query.split('&').mapNotNull { pair ->
                if (!pair.contains('=')) return@mapNotNull null
                val k = URLDecoder.decode(pair.substringBefore('='), Charsets.UTF_8.name())
                val v = URLDecoder.decode(pair.substringAfter('=', pair), Charsets.UTF_8.name())
                k to v
            }.toMap()
        }
        // The authority is checked only after the query is parsed, so a bad escape still throws
        // before a blank authority returns null.
        if (authority.isBlank()) return null
        return Triple(name, params, authority)
    }

    /**
     * "[::1]:8443" gives ("::1", 8443); "[]:1", ":443" and a missing or non-numeric port give
     * null.
     */
    fun parseHostPort(raw: String): Pair<String, Int>? {
        val value = raw.trim()
        if (value.startsWith("[")) {
            val end = value.indexOf(']')
            if (end <= 1) return null
            val host = value.substring(1, end)
            val port = value.substring(end + 1).removePrefix(":").toIntOrNull() ?: return null
            return host to port
        }

        // The host ends at the first colon, so an unbracketed IPv6 address such as "::1:443" is
        // rejected.
        val idx = value.indexOf(':')
        if (idx <= 0) return null
        val host = value.substring(0, idx)
        val port = value.substring(idx + 1).toIntOrNull() ?: return null
        return host to port
    }

    /**
     * Maps the URL-safe alphabet ('-', '_') back to '+' and '/' before decoding; invalid input
     * throws to the caller.
     */
    fun decodeUrlSafeBase64(value: String): String {
        val normalized = value.replace('-', '+').replace('_', '/')
        val bytes = Base64.decode(normalized, Base64.DEFAULT)
        return String(bytes, Charsets.UTF_8)
    }

    /**
     * Only ws/websocket, http/h2 and grpc add a "transport" object; tcp and any other type leave
     * the outbound unchanged.
     */
    fun applyTransport(json: JSONObject, type: String, path: String?, host: String?) {
        when (type.lowercase()) {
            "ws", "websocket" -> {
                val transport = JSONObject()
                transport.put("type", "ws")
                transport.put("path", path?.ifBlank { "/" } ?: "/")
                if (!host.isNullOrBlank()) {
                    transport.put("headers", JSONObject().put("Host", host))
                }
                json.put("transport", transport)
            }

            "http", "h2" -> {
                val transport = JSONObject()
                transport.put("type", "http")
                // A missing host still produces a one-element array holding an empty string.
                transport.put("host", JSONArray().put(host.orEmpty()))
                transport.put("path", path?.ifBlank { "/" } ?: "/")
                json.put("transport", transport)
            }

            "grpc" -> {
                val transport = JSONObject()
                transport.put("type", "grpc")
                // For gRPC, the link's path value becomes the service name and may be empty.
                transport.put("service_name", path.orEmpty())
                json.put("transport", transport)
            }

            else -> Unit
        }
    }

    /**
     * Adds a "tls" object only for "tls", "reality" or "xtls", compared case-insensitively; any
     * other value leaves the outbound without TLS.
     */
    fun applyTls(
        json: JSONObject,
        security: String,
        sni: String?,
        fp: String?,
        alpn: String?,
        pbk: String?,
        sid: String?,
        spx: String?,
    ) {
        if (!security.equals("tls", true) &&
            !security.equals("reality", true) &&
            !security.equals("xtls", true)
        ) {
            return
        }

        val tls = JSONObject()
        tls.put("enabled", true)
        // Callers must put "server" before calling this, because a blank SNI falls back to that
        // field.
        tls.put("server_name", sni.orEmpty().ifBlank { json.optString("server") })

        // Reality always gets uTLS, and the fingerprint defaults to "chrome" when none is given.
        if (!fp.isNullOrBlank() || security.equals("reality", true)) {
            val utls = JSONObject()
            utls.put("enabled", true)
            utls.put("fingerprint", fp.orEmpty().ifBlank { "chrome" })
            tls.put("utls", utls)
        }

        if (!alpn.isNullOrBlank()) {
            // The list is split on commas without trimming, so "h2, http/1.1" keeps the leading
            // space in its second entry.
            tls.put("alpn", JSONArray(alpn.split(',')))
        }

        if (security.equals("reality", true)) {
            val reality = JSONObject()
            reality.put("enabled", true)
            if (!pbk.isNullOrBlank()) reality.put("public_key", pbk)
            if (!sid.isNullOrBlank()) reality.put("short_id", sid)
            if (!spx.isNullOrBlank()) reality.put("spider_x", spx)
            tls.put("reality", reality)
        }

        json.put("tls", tls)
    }

    /**
     * Returns latencies in input order only for nodes whose server answered; nodes sharing a
     * host:port are probed once and all receive that value.
     */
    fun testLatencies(list: List<ProxyNode>): Map<ProxyNode, Long> {
        if (list.isEmpty()) return emptyMap()

        val targets = linkedMapOf<String, Pair<Int, String>>()
        list.forEach { n ->
            val host = n.json.optString("server").trim()
            if (host.isBlank()) return@forEach
            // A missing, zero or negative port is treated as 443, and the same rule is repeated
            // when results are mapped back so the keys match.
            val port = n.json.optInt("server_port", 443).takeIf { it > 0 } ?: 443
            val key = "$host:$port"
            targets.putIfAbsent(key, port to host)
        }
        if (targets.isEmpty()) return emptyMap()

        val byKey = ConcurrentHashMap<String, Long>()
        // At most 16 threads run, so 40 distinct endpoints share 16 workers.
        val threads = targets.size.coerceIn(1, 16)
        val exec = Executors.newFixedThreadPool(threads, LatencyThreadFactory())
        targets.forEach { (key, pair) ->
            val port = pair.first
            val host = pair.second
            // Each endpoint is first probed outside the VPN and, only if that fails, probed again
            // over the default route.
            exec.submit {
                val first = probeLatency(port, host, true)
                val ms =
                    if (first != null) {
                        first
                    } else {
                        probeLatency(port, host, false)
                    }
                if (ms != null) byKey[key] = ms
            }
        }
        exec.shutdown()
        try {
            // All probes share a single 6-second deadline; anything unfinished by then is
            // interrupted and left out of the result.
            exec.awaitTermination(6000, TimeUnit.MILLISECONDS)
        } catch (_: Throwable) {
        }
        exec.shutdownNow()

        val out = LinkedHashMap<ProxyNode, Long>()
        list.forEach { n ->
            val host = n.json.optString("server").trim()
            if (host.isBlank()) return@forEach
            val port = n.json.optInt("server_port", 443).takeIf { it > 0 } ?: 443
            val key = "$host:$port"
            val ms = byKey[key] ?: return@forEach
            out[n] = ms
        }
        return out
    }

    /** TCP connect time in ms, or null on failure; with [bypass] the socket is kept outside the VPN. */
    fun probeLatency(port: Int, host: String, bypass: Boolean): Long? {
        // The timer starts before protect and bind, so the reported time includes that setup as
        // well as the connect.
        val t0 = System.nanoTime()
        val socket = Socket()
        return try {
            var protected = false
            var bound = false
            if (bypass) {
                // Protection is tried only when a service instance exists; if it is missing,
                // returns false or throws, the socket is bound through NetworkMonitor instead.
                protected = RinmVpnService.instance?.let { vpn -> runCatching { vpn.protect(socket) }.getOrDefault(false) } == true
                if (!protected) {
                    bound = NetworkMonitor.INSTANCE.bindSocket(socket)
                }
            }
            // The protected probe gets a 1500 ms connect timeout and the direct probe 1200 ms; a
            // timeout or any other error returns null.
            socket.connect(InetSocketAddress(host, port), if (bypass) 1500 else 1200)
            val ms = (System.nanoTime() - t0) / 1_000_000
            Log.i("SubConfig", "probe $host:$port -> ${ms}ms bypass=$bypass protected=$protected bound=$bound")
            ms
        } catch (_: Throwable) {
            null
        } finally {
            try {
                socket.close()
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Returns the trimmed response body; network errors propagate, and non-2xx statuses are turned
     * into ConfigException.
     */
    fun fetchSubscription(url: String): String {
        val connection = (URL(url).openConnection() as HttpURLConnection)
        connection.connectTimeout = 15000
        connection.readTimeout = 20000
        connection.setRequestProperty("User-Agent", "v2rayNG/1.9.16")
        connection.instanceFollowRedirects = true
        return try {
            val code = connection.responseCode
            // Redirects are followed first, so this status is from the final response.
            if (code !in 200..299) {
                val msg = when (code) {
                    401, 403 -> "订阅请求被拒绝，可能是套餐流量已用尽或订阅已失效"
                    404 -> "订阅地址不存在，请重新登录或刷新套餐信息"
                    else -> "订阅请求失败（HTTP $code），请稍后重试"
                }
                // The boolean is true only for 401, 403 and 404; all other failure codes pass
                // false.
                throw ConfigException(msg, code in intArrayOf(401, 403, 404))
            }
            // The body is read as one string and the reader is closed by use before disconnect
            // runs in finally.
            connection.inputStream.bufferedReader().use { it.readText() }.trim()
        } finally {
            connection.disconnect()
        }
    }
}
