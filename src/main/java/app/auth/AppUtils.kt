/*
 * Keeps the login session and subscription cache in two SharedPreferences stores, encrypts the
 * auth token with an Android Keystore AES-GCM key, and offers UI, navigation and VPN-service
 * helpers as static members of the companion. Callers must assign prefs and cachePrefs first:
 * every write goes through a safe call, so with either store still null the write silently does
 * nothing. saveToken wipes the cache through clearCache, then persists the token through
 * encryptToken. decryptToken later reverses the "v1:" + Base64(iv + ciphertext) form.
 * fetchLocation does blocking network calls and hands its raw fields to formatLocation to build
 * the "code|country|city" string.
 */
package app.auth

import app.core.ApiClient
import app.core.GlassifyDialogListener
import cn.melvetec.lgxw.R
import cn.melvetec.lgxw.ui.FeatureActivity
import cn.melvetec.lgxw.ui.PayWebActivity
import cn.melvetec.lgxw.vpn.RinmVpnService
import androidx.concurrent.futures.AbstractResolvableFuture
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.GradientDrawable
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import org.json.JSONObject

/**
 * Subclasses must implement the five abstract callbacks below. No implementation of them is given
 * here, and the companion's helpers do not call them.
 */
abstract class AppUtils {
    abstract fun onCommand(target: AbstractResolvableFuture?, callback: AbstractResolvableFuture.Listener?): Boolean

    abstract fun casValue(target: AbstractResolvableFuture?, expected: Any?, update: Any?): Boolean

    abstract fun casWaiters(target: AbstractResolvableFuture?, expected: AbstractResolvableFuture.Waiter?, update: AbstractResolvableFuture.Waiter?): Boolean

    abstract fun putNext(node: AbstractResolvableFuture.Waiter?, next: AbstractResolvableFuture.Waiter?)

    abstract fun putThread(node: AbstractResolvableFuture.Waiter?, thread: Thread?)

    companion object {
        /**
         * 当前登录 token.
         */
        @JvmField
        @Volatile
        var authToken: String? = null

        /**
         * 登录态持久化 (token / email), 与订阅缓存 [cachePrefs] 分开.
         */
        @JvmField
        var prefs: SharedPreferences? = null

        /**
         * 订阅/节点缓存, 可按需清理.
         */
        @JvmField
        var cachePrefs: SharedPreferences? = null

        // The token entry holds either the "v1:" ciphertext or, if encryption failed, the plain
        // token, and decryptToken accepts both forms.
        private const val PREF_AUTH_TOKEN = "token"
        private const val PREF_USER_EMAIL = "email"

        // 缓存键单列在此便于复用.
        private const val CACHE_SUB_JSON      = "cache_sub"
        // Each cache key below is removed in clearCache. A key added here but not there survives
        // the cache wipe that saveToken performs.
        private const val CACHE_INFO_JSON     = "cache_info"
        private const val CACHE_SUB_URL       = "sub_url"
        private const val CACHE_NODE_CONTENT  = "cache_node_source"
        private const val CACHE_PLAN_ID       = "sub_plan_id"
        private const val CACHE_PLAN_NAME     = "sub_plan_name"
        private const val CACHE_GLOBAL_MODE   = "sub_global_mode"
        private const val LAST_ROUTE_MARK_KEY = "last_plan_route_mark"
        private const val CACHE_SELECTED_NODE = "selected_node"
        private const val CACHE_NODE_LATENCY  = "node_latency_ms"
        private const val CACHE_NODE_LATENCY_MAP = "node_latency_map"

        /** 把元素追加到 [builder]; 有 [transform] 时先转换, Char 按字符追加, 其他对象按 toString 追加. */
        @JvmStatic
        fun appendElement(builder: StringBuilder, element: Any?, transform: ((Any?) -> CharSequence)?) {
            // The branch order matters: a transform takes precedence over everything. A null
            // element falls into the CharSequence branch, and StringBuilder appends it as the text
            // "null". For example, 'x' appends "x" and 42 appends "42".
            when {
                transform != null -> builder.append(transform(element))
                element == null || element is CharSequence -> builder.append(element as CharSequence?)
                element is Char -> builder.append(element)
                else -> builder.append(element.toString())
            }
        }

        /** 缓存订阅相关响应信息. */
        @JvmStatic
        fun cacheSubscription(sub: JSONObject) {
            // optString yields "" when the key is missing, so the stored URL is never null.
            val subUrl = sub.optString("subscribe_url").trim()
            cachePrefs?.edit()?.putString(CACHE_SUB_URL, subUrl)?.apply()
            // The copy is made by round-tripping through toString, so the removals do not mutate
            // the caller's object. The cached JSON is thus kept without token, uuid or
            // subscribe_url.
            val subCopy = JSONObject(sub.toString()).apply {
                remove("token"); remove("uuid"); remove("subscribe_url")
            }
            cachePrefs?.edit()?.putString(CACHE_SUB_JSON, subCopy.toString())?.apply()
            // A missing plan_id is stored as 0, and a missing plan object or name is stored as "".
            val planId = sub.optInt("plan_id", 0)
            cachePrefs?.edit()?.putInt(CACHE_PLAN_ID, planId)?.apply()
            val planName = sub.optJSONObject("plan")?.optString("name") ?: ""
            cachePrefs?.edit()?.putString(CACHE_PLAN_NAME, planName)?.apply()
            val isGlobalMode = sub.optBoolean("global_mode", false)
            cachePrefs?.edit()?.putBoolean(CACHE_GLOBAL_MODE, isGlobalMode)?.apply()
        }

        /** 保存登录 token 与邮箱并清空订阅缓存; token 加密失败时以明文保存. */
        @JvmStatic
        fun saveToken(token: String, email: String) {
            // The in-memory token is set before anything is persisted, so it is valid even when
            // prefs is null or encryption throws.
            authToken = token
            // Wiping the cache first means no subscription data cached under the previous token is
            // read back alongside the new one.
            clearCache()
            // runCatching catches any Keystore or cipher exception, logs it, and falls back to
            // storing the token unencrypted.
            val stored = runCatching { encryptToken(token) }
                .onFailure { err -> Log.e("AuthStore", "token encrypt failed, fallback to plain: ${err.message}", err) }
                .getOrDefault(token)
            // The token and email go into one editor, so both are applied together.
            prefs?.edit()?.putString(PREF_AUTH_TOKEN, stored)?.putString(PREF_USER_EMAIL, email)?.apply()
        }

        @JvmStatic
        fun clearCache() {
            // All removals share one editor and a single apply. If cachePrefs is null, nothing
            // happens.
            cachePrefs?.edit()?.run {
                remove(CACHE_SUB_JSON)
                remove(CACHE_INFO_JSON)
                remove(CACHE_SUB_URL)
                remove(CACHE_NODE_CONTENT)
                remove(CACHE_PLAN_ID)
                remove(CACHE_PLAN_NAME)
                remove(CACHE_GLOBAL_MODE)
                remove(LAST_ROUTE_MARK_KEY)
                remove(CACHE_SELECTED_NODE)
                remove(CACHE_NODE_LATENCY)
                remove(CACHE_NODE_LATENCY_MAP)
            }?.apply()
        }

        /** 把 [value] 限制在 [min]..[max] 之间. */
        @JvmStatic
        fun clamp(value: Int, min: Int, max: Int): Int {
            // This has the same contract as coerceIn. For example, clamp(15, 0, 10) returns 10,
            // clamp(-3, 0, 10) returns 0, and clamp(5, 10, 0) throws.
            if (min > max) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum $max is less than minimum $min."
                )
            }
            if (value < min) return min
            if (value > max) return max
            return value
        }

        /** 生成支付页 Intent. */
        @JvmStatic
        fun buildPayIntent(context: Context, url: String, tradeNo: String): Intent =
            Intent(context, PayWebActivity::class.java)
                .putExtra("extra_pay_url", url)
                .putExtra("extra_pay_trade_no", tradeNo)

        /**
         * 统一对话框外观: 立即套用配色, 显示时与窗口布局完成后再次套用.
         */
        @JvmStatic
        fun setupDialogStyle(dialog: AlertDialog) {
            // The colors are applied immediately, then again through the show listener and a
            // posted runnable. Some views only exist once the dialog is created, so earlier passes
            // can find nothing to color.
            applyDialogColors(dialog)
            dialog.setOnShowListener(GlassifyDialogListener(dialog))
            // post defers this pass until the decor view handles its message queue, which happens
            // after the current setup code returns.
            dialog.window?.decorView?.post { applyDialogColors(dialog) }
        }

        @JvmStatic
        fun applyDialogColors(dialog: AlertDialog) {
            // A dialog without a window gets no styling at all.
            val window = dialog.window ?: return
            // 对话框窗口背景
            window.setBackgroundDrawableResource(2131165332)
            // 背景变暗
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0.52f)

            val primaryText = ContextCompat.getColor(dialog.context, R.color.btmcsc_tranquil_text_primary)
            val secondaryText = ContextCompat.getColor(dialog.context, R.color.btmcsc_tranquil_text_secondary)
            val accent = ContextCompat.getColor(dialog.context, R.color.btmcsc_tranquil_accent)

            // findViewById and getButton can return null before the dialog is shown, so the safe
            // calls turn those early passes into partial no-ops.
            dialog.findViewById<TextView>(R.id.alertTitle)?.setTextColor(primaryText)
            dialog.findViewById<TextView>(android.R.id.message)?.setTextColor(secondaryText)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(accent)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(secondaryText)
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.setTextColor(secondaryText)

            // 90% 屏幕宽度
            val width = (dialog.context.resources.displayMetrics.widthPixels * 0.9f).toInt()
            // The width is 90 % of the screen, for example 1080 px wide gives 972. Comparing first
            // avoids re-issuing setLayout on the repeated passes.
            if (window.attributes.width != width) {
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }

        /** 两个字符是否相等, [ignoreCase] 时忽略大小写. */
        @JvmStatic
        fun charEquals(first: Char, second: Char, ignoreCase: Boolean): Boolean {
            // An identical pair is accepted before any case mapping is done.
            if (first == second) return true
            if (!ignoreCase) return false
            // Both characters are compared via upper case, then via lower case of the upper-cased
            // forms. This second step catches letters whose upper-case forms differ but whose
            // lower-case forms agree. For example, 'a' and 'A' both map to 'A' and match.
            val upperFirst = Character.toUpperCase(first)
            val upperSecond = Character.toUpperCase(second)
            return upperFirst == upperSecond ||
                Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond)
        }

        /** 由挂起块 [block] 逐个产出元素的迭代器. */
        @JvmStatic
        fun <T> sequenceIterator(block: suspend SequenceScope<T>.() -> Unit): Iterator<T> = iterator(block)

        @JvmStatic
        fun stopVpn(context: Context) {
            // The stop request is sent as an intent action through startService, and the service
            // decides how to handle it.
            val stopIntent = Intent(context, RinmVpnService::class.java).apply { action = "cn.melvetec.lgxw.vpn.STOP" }
            context.startService(stopIntent)
        }

        /**
         * VPN 运行中时让 [RinmVpnService] 重新加载.
         */
        @JvmStatic
        fun reloadVpnService(context: Context) {
            // When the running flag is false, no intent is sent, so a reload request never starts
            // a stopped service.
            if (!RinmVpnService.running) return
            context.startService(Intent(context, RinmVpnService::class.java).apply {
                action = "cn.melvetec.lgxw.vpn.RELOAD"
            })
        }

        /**
         * IP 归属地查询.
         * "<国家码大写>|<国家名>|<城市名>", 失败返回 null.
         */
        @JvmStatic
        fun fetchLocation(): String? {
            // ① ipwho.is
            runCatching {
                // This is blocking I/O, so it must run off the Android main thread. Connect and
                // each read time out after 8000 ms, and any exception becomes null via
                // runCatching.
                val conn = (URL(ApiClient.url("https://ipwho.is/")).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 8000; readTimeout = 8000
                    setRequestProperty("User-Agent", "RINM/2.3.2")
                }
                val text = conn.inputStream.bufferedReader().use { it.readText() }
                val root = JSONObject(text)
                // A response whose success flag is false yields null, which sends control to the
                // second service.
                if (root.optBoolean("success", false))
                    formatLocation(
                        root.optString("country_code"),
                        root.optString("country"),
                        root.optString("city")
                    )
                else null
            }.getOrNull()?.takeIf { it.isNotBlank() }?.let { return it }

            // ② fallback: ipapi.co
            runCatching {
                // The second service reports the country under country_name instead of country,
                // and otherwise follows the same timeouts and failure handling.
                val conn = (URL(ApiClient.url("https://ipapi.co/json/")).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 8000; readTimeout = 8000
                    setRequestProperty("User-Agent", "RINM/2.3.2")
                }
                val text = conn.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(text)
                formatLocation(
                    json.optString("country_code"),
                    json.optString("country_name"),
                    json.optString("city")
                )
            }.getOrNull()?.takeIf { it.isNotBlank() }?.let { return it }

            // This is reached only when both services failed or formatLocation returned null for
            // both.
            return null
        }

        /**
         * 取得 AndroidKeyStore 中的 token 密钥, 不存在时生成 AES-GCM 密钥.
         */
        @JvmStatic
        private fun getOrCreateKeystoreKey(): SecretKey {
            // AndroidKeyStore must be loaded, with a null parameter, before entries can be read.
            val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            (ks.getEntry(AUTH_KEYSTORE_ALIAS, null) as? KeyStore.SecretKeyEntry)?.let {
                // The existing key is reused, because a new key could not decrypt tokens stored
                // earlier.
                return it.secretKey
            }
            val keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            // The key allows only GCM with no padding and requires randomized encryption. The
            // Keystore therefore generates the IV itself, which is why encryptToken reads
            // cipher.iv instead of supplying one.
            val spec = KeyGenParameterSpec.Builder(
                AUTH_KEYSTORE_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build()
            // generateKey stores the key under the alias, so the next call finds it.
            keyGen.init(spec)
            return keyGen.generateKey()
        }

        /**
         * 用 Keystore 密钥以 AES-GCM 加密 token, 结果为 "v1:" + Base64(iv + 密文).
         */
        @JvmStatic
        private fun encryptToken(plain: String): String {
            // No IV is passed at init, so the cipher creates a fresh random one for every token.
            val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
                init(Cipher.ENCRYPT_MODE, getOrCreateKeystoreKey())
            }
            val iv = cipher.iv
            // GCM appends its 128-bit authentication tag to the output.
            val ciphertext = cipher.doFinal(plain.toByteArray(Charsets.UTF_8))
            // The payload layout is IV then ciphertext-plus-tag. For example, a 20-byte token with
            // a 12-byte IV gives 12 + 20 + 16 = 48 bytes, which is 64 Base64 characters plus the
            // 3-character prefix.
            val payload = ByteArray(iv.size + ciphertext.size)
            System.arraycopy(iv, 0, payload, 0, iv.size)
            System.arraycopy(ciphertext, 0, payload, iv.size, ciphertext.size)
            return TOKEN_ENC_PREFIX + Base64.encodeToString(payload, Base64.NO_WRAP)
        }

        /**
         * 解密本地保存的 token; 无 "v1:" 前缀时原样返回, 解密失败返回 null.
         */
        @JvmStatic
        fun decryptToken(stored: String): String? {
            // Tokens saved by the plain-text fallback lack the prefix and are returned as is.
            if (!stored.startsWith(TOKEN_ENC_PREFIX)) return stored
            val data = kotlin.runCatching {
                val payload = Base64.decode(stored.removePrefix(TOKEN_ENC_PREFIX), Base64.NO_WRAP)
                // The first 12 bytes are taken as the IV. require rejects payloads with no bytes
                // after it, and runCatching turns that into a null result.
                require(payload.size > 12)
                val iv = payload.copyOfRange(0, 12)
                val ciphertext = payload.copyOfRange(12, payload.size)
                // The tag length must match the one used when encrypting. A wrong key, for example
                // one regenerated after the old alias was lost, or altered data makes doFinal
                // throw.
                val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
                    init(
                        Cipher.DECRYPT_MODE,
                        getOrCreateKeystoreKey(),
                        GCMParameterSpec(128, iv)
                    )
                }
                String(cipher.doFinal(ciphertext), Charsets.UTF_8)
            }
            data.onFailure { err -> Log.e("SecureToken", "decrypt failed: ${err.message}", err) }
            return data.getOrNull()
        }

        /** 自定义样式的 Toast: 圆点 + 文本, 屏幕居中显示. */
        @JvmStatic
        fun showToast(context: Context, message: CharSequence, duration: Int) {
            // The application context keeps the toast's views from holding an Activity.
            val applicationContext = context.applicationContext
            // Sizes are given in dp and multiplied by density. At density 3, the padding is
            // 48/30/54/30 px and the dot is 21 px.
            val density = applicationContext.resources.displayMetrics.density
            val content = LinearLayout(applicationContext).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding((16 * density).toInt(), (10 * density).toInt(), (18 * density).toInt(), (10 * density).toInt())
                background = GradientDrawable().apply {
                    cornerRadius = (24 * density).toInt().toFloat()
                    setColor(0xE60A1522.toInt())
                    setStroke((1 * density).toInt(), 0x4DFFFFFF)
                }
                elevation = (8 * density).toInt().toFloat()
            }
            val dot = View(applicationContext).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(0xFF6FB7FF.toInt())
                }
            }
            val dotSize = (7 * density).toInt()
            content.addView(dot, LinearLayout.LayoutParams(dotSize, dotSize).apply {
                marginEnd = (10 * density).toInt()
            })
            content.addView(TextView(applicationContext).apply {
                text = message
                setTextColor(0xFFF4F8FF.toInt())
                textSize = 14f
                includeFontPadding = false
                maxWidth = (300 * density).toInt()
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            // The custom view is centered on screen with no offset.
            Toast(applicationContext).apply {
                this.duration = duration
                view = content
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
        }

        // The prefix marks stored values as encrypted, and the alias names the Keystore entry. If
        // the alias changes, decryptToken finds no key, creates a new one, and returns null for
        // existing stored tokens. If the prefix changes, existing stored values no longer match it
        // and are returned undecrypted as the token.
        private const val TOKEN_ENC_PREFIX = "v1:"
        private const val AUTH_KEYSTORE_ALIAS = "rinm_auth_token_v1"

        /** 打开功能子页 [FeatureActivity]. */
        @JvmStatic
        fun startFeatureActivity(context: Context, type: String, title: String?) {
            // title may be null, and it is forwarded as an extra unchanged.
            context.startActivity(
                Intent(context, FeatureActivity::class.java)
                    .putExtra("extra_type", type)
                    .putExtra("extra_title", title)
            )
        }

        /**
         * "<国家码大写>|<国家名>|<城市名>", 国家名与城市名都为空时返回 null.
         */
        @JvmStatic
        fun formatLocation(cc: String, country: String, city: String): String? {
            // For example, (" cn ", "中国", " Beijing ") gives "CN|中国大陆|Beijing" when cities has
            // no entry for "Beijing". A code alone, with both names blank, still returns null.
            val countryCode = cc.trim().uppercase()
            var countryName = country.trim()
            if (countryName == "中国") countryName = "中国大陆"
            val cityName = RinmVpnService.cities[city.trim()] ?: city.trim()
            if (countryName.isBlank() && cityName.isBlank()) return null
            return "$countryCode|$countryName|$cityName"
        }
    }
}
