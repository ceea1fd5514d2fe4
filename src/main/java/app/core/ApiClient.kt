/*
 * Sends JSON requests to the backend over HttpURLConnection and returns the "data" field of the
 * response envelope. The typed helpers call request, which may retry reads once, and request calls
 * doRequest, which builds the connection, attaches a bearer token and turns every failure into an
 * AppException. The token comes from AppUtils' in-memory cache, which is refilled from preferences
 * when it is blank.
 */
package app.core

import app.auth.AppUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL

object ApiClient {

    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private const val TIMEOUT = 15000

    /**
     * The system property rinm.server (e.g. http://localhost:8080), when set, points every server
     * URL at the stand-in server on this machine: a host ending in .example is replaced by it, any
     * other host becomes its first label below it (https://ipwho.is/ is SERVER/ipwho/). A URL the
     * server itself handed out (a pay page, a subscription) is already there and stays as it is.
     */
    @JvmStatic
    fun url(u: String): String {
        val server = System.getProperty("rinm.server")?.ifEmpty { null } ?: return u
        if (u.startsWith(server)) return u
        val m = Regex("^https?://([^/?]+)(.*)$").find(u) ?: return u
        val host = m.groupValues[1]
        return server + (if (host.endsWith(".example")) "" else "/" + host.substringBefore('.')) + m.groupValues[2]
    }

    /**
     * Returns an empty object when data is missing, JSON null or an array, so callers never get
     * null.
     */
    @JvmStatic
    fun getObject(path: String): JSONObject {
        val data = request(path, "GET", null)
        return if (data is JSONObject) data else JSONObject()
    }

    @JvmStatic
    fun getArray(path: String): JSONArray {
        val data = request(path, "GET", null)
        return if (data is JSONArray) data else JSONArray()
    }

    @JvmStatic
    fun request(path: String, method: String, body: JSONObject?): Any? {
        val upper = method.uppercase()
        // Only GET and HEAD get a second attempt, because other methods may change server state.
        val attempts = if (upper == "GET" || upper == "HEAD") 2 else 1
        for (i in 0 until attempts) {
            try {
                return doRequest(path, upper, body)
            } catch (e: AppException) {
                // Only the network failures in doRequest are built with retryable false and
                // showToUser true, so only they are retried, and auth and server errors are
                // rethrown at once. For example, a GET that times out sleeps 700 ms and tries
                // again, and a second timeout is thrown.
                val retry = !e.retryable && e.showToUser &&
                        (upper == "GET" || upper == "HEAD") && i < attempts - 1
                if (retry) {
                    try {
                        Thread.sleep(700)
                    } catch (_: Throwable) {
                    }
                    continue
                }
                throw e
            }
        }
        throw AppException("请求失败，请稍后重试", 6, false, false)
    }

    @JvmStatic
    fun requestObject(path: String, method: String, body: JSONObject?): JSONObject {
        val data = request(path, method, body)
        return if (data is JSONObject) data else JSONObject()
    }

    fun doRequest(path: String, method: String, body: JSONObject?): Any? {
        var url = path
        // Relative paths such as "/users" are joined to the base URL, and anything starting with
        // "http" is used unchanged.
        if (!url.startsWith("http")) url = "https://api.example/api/v1" + url
        url = url(url)
        var conn: HttpURLConnection? = null
        try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = method
            conn.connectTimeout = TIMEOUT
            conn.readTimeout = TIMEOUT
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Accept", "application/json")

            // 内存缓存为空时，从 SharedPreferences 读取 token 并写回缓存
            var token: String? = AppUtils.authToken
            if (token.isNullOrBlank()) {
                val stored = AppUtils.prefs?.getString("token", null)
                if (stored != null) {
                    token = AppUtils.decryptToken(stored)
                    // A blank decoded token is cached as null, so no Authorization header is sent.
                    if (token != null && token.isBlank()) token = null
                    AppUtils.authToken = token
                } else {
                    token = null
                }
            }
            if (token != null && token.isNotBlank()) {
                // The prefix is added only when it is missing: "abc" becomes "Bearer abc", while
                // "bearer abc" is sent as it is.
                val value = if (token.startsWith("Bearer", ignoreCase = true)) token else "Bearer $token"
                conn.setRequestProperty("Authorization", value)
            }
            if (body != null) {
                conn.doOutput = true
                val bytes = body.toString().toByteArray(Charsets.UTF_8)
                conn.outputStream.use { it.write(bytes) }
            }
            val code = conn.responseCode
            // Non-2xx bodies come from errorStream, which can be null, and that case reads as
            // empty text.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val text: String = stream?.use { it.bufferedReader(Charsets.UTF_8).readText() } ?: ""

            val json: JSONObject? = runCatching { JSONObject(text) }.getOrNull()

            // This check runs before the JSON check, so an expired session is reported even when
            // the body is not JSON.
            if (code == 401 || code == 403) {
                val msg = json?.optString("message") ?: ""
                val message = if (msg.isBlank()) "登录状态已失效，请重新登录" else msg
                throw AppException(message, 4, true, false)
            }
            if (json == null) {
                throw AppException("服务器返回异常，请稍后重试", 6, false, false)
            }
            if (code !in 200..299) {
                val message = json.optString("message").trim().ifBlank { "请求失败，请稍后重试" }
                throw AppException(message, 6, false, false)
            }
            // A 2xx envelope can still report failure through status "fail".
            if (json.optString("status") == "fail") {
                val message = json.optString("message").ifBlank { "请求失败" }
                throw AppException(message, 6, false, false)
            }
            // A missing or JSON-null data field gives null, which the typed helpers turn into
            // empty containers.
            val data: Any = json.opt("data") ?: return null
            if (data === JSONObject.NULL) return null
            return data
        } catch (e: AppException) {
            // AppException is rethrown first so the generic Exception branch below does not wrap
            // it again.
            throw e
        } catch (e: SocketTimeoutException) {
            throw AppException("网络连接不稳定，请稍后重试", 2, false, true)
        } catch (e: SocketException) {
            throw AppException("网络连接不稳定，请稍后重试", 2, false, true)
        } catch (e: IOException) {
            // UnknownHostException gets its own message, and other I/O errors share the
            // unstable-network text.
            val msg = if (e is java.net.UnknownHostException)
                "网络连接失败，请检查网络后重试"
            else
                "网络连接不稳定，请稍后重试"
            throw AppException(msg, 2, false, true)
        } catch (e: Exception) {
            throw AppException("请求失败，请稍后重试", 6, false, false)
        } finally {
            conn?.disconnect()
        }
    }
}
