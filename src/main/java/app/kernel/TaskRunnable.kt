/*
 * Runs one of fifteen jobs, chosen by kind, casting target and payload to the types that job
 * expects. Background jobs call the order, checkout and order-detail APIs or install the kernel,
 * then post their outcome to a UI handler as another runnable. Some UI jobs here are those
 * follow-ups: kinds 7 and 10 show the errors posted by kinds 8 and 11. Kernel installation is
 * serialized on KernelInstaller and falls back to a resumable download that reports percentages
 * through the supplied callback.
 */
package app.kernel

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.os.HandlerCompat
import app.auth.AppUtils
import app.core.ApiClient
import app.feature.actions.VpnFragment
import app.feature.actions.MarginParamsConfigurer
import app.feature.actions.OrderLoadAction
import app.feature.actions.OrderSubmitTask
import app.feature.actions.PayRunnable
import app.feature.actions.PaymentMethod
import app.feature.actions.PeriodOption
import app.feature.actions.PlanListFragment
import app.feature.actions.VpnStateUpdater
import cn.melvetec.lgxw.ui.FeatureActivity
import cn.melvetec.lgxw.ui.LoginActivity
import cn.melvetec.lgxw.ui.OrderCreateActivity
import cn.melvetec.lgxw.ui.PayWebActivity
import cn.melvetec.lgxw.ui.PaymentActivity
import compat.Closer
import tasks.AuthCountdownTask
import org.json.JSONObject
import tasks.CheckoutResult
import tasks.DelayedToast
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.Random
import java.util.zip.GZIPInputStream

class TaskRunnable(val target: Any, val kind: Int, val payload: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val action = target as TypefaceCallback
                action.onTypefaceReady(payload as Typeface)
            }
            1 -> {
                val mainLooper = Looper.getMainLooper()
                // On API 28 and later the main-thread handler comes from
                // HandlerCompat.createAsync; older versions use a plain Handler on the main
                // looper.
                val mainHandler = if (Build.VERSION.SDK_INT >= 28) HandlerCompat.createAsync(mainLooper) else Handler(mainLooper)
                // The delay is 5000 ms plus a random 0–999 ms, so the start-up job fires between
                // 5.0 and 5.999 seconds later.
                mainHandler.postDelayed(DelayedToast(payload as Context, 0), (Random().nextInt(1000) + 5000).toLong())
            }
            2 -> {
                val block = payload as Runnable
                val closeable = target as Closer
                // finish runs whether the block completes or throws, and an exception from the
                // block still propagates after it.
                try {
                    block.run()
                } finally {
                    closeable.finish()
                }
            }
            3 -> {
                val vpn = target as Context
                val homeFragment = payload as VpnFragment
                val notify = MarginParamsConfigurer(6, homeFragment)
                // Locking on KernelInstaller keeps two of these jobs from checking, extracting or
                // downloading the kernel files at the same time; the block's last value becomes
                // ok.
                val ok = synchronized(KernelInstaller::class.java) {
                    val spec = KernelInstaller.selectSpec()
                    if (spec == null) {
                        false
                    } else if (KernelInstaller.verifyInstalled(vpn)) {
                        notify.invoke(100)
                        true
                    } else {
                        val gz = File(KernelInstaller.getKernelDir(vpn), "libbox.so.gz.part")
                        val tmp = File(KernelInstaller.getKernelDir(vpn), "libbox-real.tmp")
                        // The kernel is downloaded only when extraction fails; the .part file is
                        // kept between attempts, so downloadKernel resumes from its length.
                        if (!KernelInstaller.extractGzip(vpn, spec, gz, tmp)) {
                            downloadKernel(vpn, spec, gz, tmp, notify)
                        } else {
                            notify.invoke(100)
                            true
                        }
                    }
                }
                // The outcome goes to VpnStateUpdater on the fragment's main handler, so UI
                // changes run on the main thread whichever thread ran this job.
                homeFragment.mainHandler.post(VpnStateUpdater(homeFragment, ok, 1))
            }
            4 -> {
                val fragment = target as VpnFragment
                val locatedRegion = payload as String
                // The region is shown only while the binding exists and connectState is 2; a blank
                // result leaves the locate timeout pending.
                if (fragment.binding != null && fragment.connectState == 2) {
                    if (!locatedRegion.isBlank()) {
                        fragment.mainHandler.removeCallbacks(fragment.locateTimeout)
                        fragment.showRegion(locatedRegion)
                    }
                }
            }
            5 -> {
                val action = target as Function0<*>
                val activity = payload as FeatureActivity
                try {
                    action.invoke()
                } catch (e: Exception) {
                    activity.postToMain(OrderLoadAction(activity, e, 1))
                }
            }
            6 -> {
                (target as LoginActivity).setLoading(false)
                target.showError(((payload as Exception).message) ?: "登录失败")
            }
            7 -> {
                (target as OrderCreateActivity).let {
                    // A finishing activity is left alone, because this error arrives later from a
                    // background job.
                    if (!it.isFinishing) {
                        it.setProgressVisible(false)
                        it.showToast(((payload as Exception).message) ?: "下单失败，请稍后重试")
                    }
                }
            }
            8 -> {
                (target as OrderCreateActivity).let { activity ->
                    val handler = activity.uiHandler
                    val periodOption = payload as PeriodOption
                    var exception: Exception? = null
                    var orderId = ""
                    var alreadyOwned = false
                    try {
                        val period = periodOption.key
                        // Unpaid orders for the same plan id and period are cancelled before a new
                        // one is saved; a missing plan id extra reads as 0.
                        OrderCreateActivity.cancelUnpaidOrders(activity.intent.getIntExtra("extra_plan_id", 0), period)
                        val body = JSONObject()
                            .put("plan_id", activity.intent.getIntExtra("extra_plan_id", 0))
                            .put("period", period)
                        // The coupon is trimmed and upper-cased, so " abc " is sent as "ABC";
                        // blank input adds no coupon_code.
                        val coupon = activity.couponInput.text.toString().trim().uppercase(Locale.CHINA)
                        if (!coupon.isBlank()) {
                            body.put("coupon_code", coupon)
                        }
                        // The save call may return the trade number as a String or as a JSONObject
                        // holding trade_no; any other result leaves orderId empty.
                        when (val data = ApiClient.request("/user/order/save", "POST", body)) {
                            is String -> orderId = data
                            is JSONObject -> orderId = data.optString("trade_no") ?: ""
                        }
                        alreadyOwned = orderId.isBlank()
                    } catch (e: Exception) {
                        exception = e
                    }
                    if (exception == null) {
                        try {
                            // A blank orderId skips the detail lookup, and runCatching turns a
                            // failed lookup into null, so status falls back to 0 instead of
                            // raising an error.
                            val detail: JSONObject? = if (alreadyOwned) null else runCatching {
                                ApiClient.getObject("/user/order/detail?trade_no=" + orderId)
                            }.getOrNull()
                            val status = detail?.optInt("status", 0) ?: 0
                            detail?.optDouble("total_amount", -1.0)
                            handler.post(OrderSubmitTask(activity, orderId, status))
                        } catch (e: Exception) {
                            exception = e
                        }
                    }
                    // Errors from either stage are shown by posting kind 7 back to this activity
                    // on its UI handler.
                    if (exception != null) {
                        handler.post(TaskRunnable(activity, 7, exception))
                    }
                }
            }
            9 -> {
                val task = target as AuthCountdownTask
                val payWebActivity = payload as PayWebActivity
                // Statuses 1 and 3 count as paid; any throwable, including a network failure,
                // counts as not paid, so polling continues.
                val paid = try {
                    val orderObject = ApiClient.getObject("/user/order/detail?trade_no=" + Uri.encode(payWebActivity.tradeNo))
                    val status = orderObject.optInt("status", 0)
                    status == 1 || status == 3
                } catch (e: Throwable) {
                    false
                }
                payWebActivity.handler.let { handler ->
                    if (paid) {
                        // busy ensures PayRunnable is posted only once, even if later polls also
                        // see a paid status.
                        if (!payWebActivity.busy) {
                            payWebActivity.busy = true
                            handler.post(PayRunnable(payWebActivity, 1))
                        }
                    } else {
                        // Re-posting the countdown task after 3000 ms forms the polling loop; this
                        // job does not re-post it once a paid status is seen.
                        handler.postDelayed(task, 3000L)
                    }
                }
            }
            10 -> {
                val paymentActivity = target as PaymentActivity
                paymentActivity.let { activity ->
                    if (!activity.isFinishing) {
                        activity.setProgressVisible(false)
                        activity.setLoading(false)
                        activity.showToast(((payload as Exception).message) ?: "支付失败，请稍后重试")
                    }
                }
            }
            11 -> {
                val paymentMethod = payload as PaymentMethod
                (target as PaymentActivity).let { paymentActivity ->
                    val post = paymentActivity.mainHandler
                    try {
                        val checkoutJson = ApiClient.request(
                            "/user/order/checkout",
                            "POST",
                            JSONObject().put("trade_no", paymentActivity.tradeNo).put("method", paymentMethod.id).put("method_id", paymentMethod.id)
                        )
                        val jsonObj = checkoutJson as? JSONObject
                        val result: Int
                        val data: String
                        // A JSON reply supplies its type (default -1) and its data as text; a
                        // String reply becomes type 1 when it starts with http and -1 otherwise,
                        // with the string itself as data.
                        if (jsonObj != null) {
                            result = jsonObj.optInt("type", -1)
                            data = jsonObj.opt("data")?.toString() ?: ""
                        } else {
                            val s = checkoutJson as? String ?: ""
                            data = s
                            result = if (s.startsWith("http")) 1 else -1
                        }
                        post.post(CheckoutResult(paymentActivity, result, data, 1))
                    } catch (e: Exception) {
                        post.post(TaskRunnable(paymentActivity, 10, e))
                    }
                }
            }
            12 -> {
                val planListFragment = target as PlanListFragment
                planListFragment.let { fragment ->
                    if (fragment.binding != null) {
                        val unpaid = payload as String?
                        fragment.showUnpaidOrder(unpaid)
                    }
                }
            }
            13 -> {
                (target as List<*>).let { list ->
                    val data = payload as String
                    // Each listener gets the same string; runCatching swallows a listener's
                    // failure, so the remaining listeners still run.
                    list.forEach { item ->
                        @Suppress("UNCHECKED_CAST")
                        val listener = item as (String) -> Any?
                        runCatching { listener.invoke(data) }
                    }
                }
            }
            else -> {
                val message = payload as String
                val ctx = target as Context
                // Any kind above 13 shows the payload string as a toast on the target context.
                AppUtils.showToast(ctx, message, 0)
            }
        }
    }

    /**
     * Downloads the gzip into gz, verifies its SHA-256, unpacks it into tmp and passes both to
     * KernelInstaller.install. Returns true only after install succeeds, and false on HTTP errors,
     * hash mismatch, install failure or any Exception.
     */
    private fun downloadKernel(ctx: Context, spec: KernelSpec, gz: File, tmp: File, notify: MarginParamsConfigurer): Boolean {
        var con = null as HttpURLConnection?
        try {
            var existing = if (gz.isFile) gz.length() else 0L
            con = URL(ApiClient.url(spec.url)).openConnection() as HttpURLConnection
            val openedCon = con
            openedCon.connectTimeout = 20_000
            openedCon.readTimeout = 30_000
            // A nonempty partial file requests only the remaining bytes; a 1000-byte file sends
            // bytes=1000-.
            if (existing > 0L) openedCon.setRequestProperty("Range", "bytes=$existing-")
            val code = openedCon.responseCode
            // A 200 answer to a range request carries the whole file, so the partial file is
            // deleted and existing reset, which also makes the output stream below overwrite
            // instead of append.
            if (code == 200 && existing > 0L) {
                // The server ignored the range, so start over.
                gz.delete()
                existing = 0L
            } else if (code == 416) {
                gz.delete()
                openedCon.disconnect()
                return false
            } else if (code != 206 && code != 200) {
                Log.e("KernelInstaller", "download http $code")
                openedCon.disconnect()
                return false
            }
            val contentLength = openedCon.contentLengthLong
            // With 1000 bytes on disk and a 3000-byte reply, total is 4000; after 2000 more bytes
            // downloaded is 3000, giving 75%. An unknown length leaves total equal to existing,
            // and when that is 0 no progress is reported.
            val total = (if (contentLength > 0L) contentLength else 0L) + existing
            var downloaded = existing
            var lastPct = -1
            openedCon.inputStream.use { input ->
                FileOutputStream(gz, existing > 0L).use { output ->
                    val buf = ByteArray(65536)
                    while (true) {
                        val read = input.read(buf)
                        if (read <= 0) break
                        output.write(buf, 0, read)
                        downloaded += read
                        if (total > 0) {
                            // Percentages are capped at 99, so 100 is reported only after install
                            // succeeds, and lastPct sends each value just once.
                            val pct = ((downloaded * 100 / total).toInt()).coerceIn(0, 99)
                            if (pct != lastPct) {
                                notify.invoke(pct)
                                lastPct = pct
                            }
                        }
                    }
                }
            }
            val sha = KernelInstaller.sha256Hex(gz)
            // The hash covers the whole compressed file, including bytes kept from earlier
            // attempts, and is compared case-insensitively.
            if (!sha.equals(spec.gzSha256, ignoreCase = true)) {
                Log.e("KernelInstaller", "downloaded gzip hash mismatch: got=$sha expect=${spec.gzSha256}")
                openedCon.disconnect()
                return false
            }
            GZIPInputStream(FileInputStream(gz)).use { gunzipped ->
                FileOutputStream(tmp).use { out ->
                    gunzipped.copyTo(out)
                }
            }
            val result = KernelInstaller.install(ctx, spec, tmp, gz)
            if (!result) {
                openedCon.disconnect()
                return false
            }
            notify.invoke(100)
            openedCon.disconnect()
            return true
        } catch (e: Exception) {
            Log.e("KernelInstaller", "install failed: " + e.message, e)
            con?.disconnect()
            return false
        } catch (t: Throwable) {
            con?.disconnect()
            throw t
        }
    }
}
