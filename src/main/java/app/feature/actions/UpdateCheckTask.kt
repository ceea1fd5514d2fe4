/*
 * One Runnable covers both sides of an update check. Kind 0 does blocking HTTP I/O, so it must run
 * off the main thread. It parses the JSON version data and posts an UpdateCheckRunnable holding
 * the parsed fields to activity.handler. Any throwable on that path posts a kind-1 instance to the
 * same handler instead. Kind 1 clears activity.checkingUpdate and shows a failure toast only if
 * the activity is still alive.
 */
package app.feature.actions

import android.util.Log
import app.core.ApiClient
import cn.melvetec.lgxw.ui.FeatureActivity
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** kind 为 0 时在后台拉取版本信息并投递到主线程；否则在主线程处理检查失败。 */
class UpdateCheckTask(val activity: FeatureActivity, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val handler = activity.handler
                try {
                    val url =
                        URL(ApiClient.url("https://updates.example/vpn/version.json"))
                    val connection = url.openConnection() as HttpURLConnection
                    // Both connect and read time out after 8000 ms, so a stalled server ends in
                    // the failure path rather than blocking the thread indefinitely.
                    connection.connectTimeout = 8000
                    connection.readTimeout = 8000
                    connection.useCaches = false
                    connection.setRequestProperty("Cache-Control", "no-cache")
                    val text = try {
                        val code = connection.responseCode
                        // A status outside 2xx throws here, so an error body is never parsed and
                        // the catch below reports failure.
                        if (code !in 200..299) throw IllegalStateException("更新服务返回 HTTP $code")
                        connection.inputStream.bufferedReader().use { it.readText() }
                    } finally {
                        // disconnect sits in finally, so it runs whether reading succeeded or
                        // threw.
                        connection.disconnect()
                    }
                    val json = JSONObject(text)
                    // getInt throws if versionCode is missing or not numeric, which fails the
                    // whole check. The other fields use optString and fall back when blank.
                    val versionCode = json.getInt("versionCode")
                    var versionName = json.optString("versionName")
                    // For example, versionCode 12 with no versionName gives the name "12".
                    if (versionName.isBlank()) versionName = versionCode.toString()
                    var downloadUrl = json.optString("url")
                    if (downloadUrl.isBlank()) downloadUrl =
                        "https://downloads.example/vpn/app.apk"
                    val notes = json.optString("notes").trim()
                    val sha256 = json.optString("sha256").trim()
                    handler.post(UpdateCheckRunnable(activity, versionCode, versionName, downloadUrl, notes, sha256))
                } catch (ex: Throwable) {
                    Log.w("FeatureActivity", "check update failed", ex)
                    handler.post(UpdateCheckTask(activity, 1))
                }
            }

            else -> {
                // The flag is cleared before the liveness check, so it resets even for a finishing
                // or destroyed activity. Only the toast is skipped then.
                activity.checkingUpdate = false
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.showToast("检查更新失败，请检查网络后重试")
                }
            }
        }
    }
}
