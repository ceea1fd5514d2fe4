/*
 * Shows remote images in ImageViews and keeps decoded bitmaps in a shared in-memory LRU cache
 * keyed by URL, with a "circle:" prefix for the circle-cropped form. Cache hits are served on the
 * calling thread, and misses go to an ImageLoadTask on a new thread.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL

object ImageLoader {

    /**
     * maxMemory is in bytes, so this is the smaller of one eighth of the heap and 32 MiB: a 512
     * MiB heap gives 32 MiB, and a 128 MiB heap gives 16 MiB.
     */
    @JvmField
    val cache = BitmapLruCache(
        minOf(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024).toInt()
    )

    @JvmStatic
    fun downloadBitmap(url: String): Bitmap? {
        var conn: HttpURLConnection? = null
        try {
            conn = URL(ApiClient.url(url)).openConnection() as HttpURLConnection
            conn.connectTimeout = 12000
            conn.readTimeout = 15000
            conn.instanceFollowRedirects = true
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Android)")
            val code = conn.responseCode
            if (code !in 200..299) return null
            val full = conn.inputStream.use { BitmapFactory.decodeStream(it) } ?: return null
            val large = if (full.width > 256 || full.height > 256) {
                // Scales so the longer side becomes 256 px, so 1024x512 becomes 256x128; maxOf(1,
                // …) keeps a 2000x3 image from dropping to height 0.
                val scale = 256f / maxOf(full.width, full.height)
                val w = maxOf(1, (full.width * scale).toInt())
                val h = maxOf(1, (full.height * scale).toInt())
                Bitmap.createScaledBitmap(full, w, h, true).also {
                    // createScaledBitmap can return the source bitmap itself, which must not be
                    // recycled.
                    if (it != full) full.recycle()
                }
            } else full
            return large
        } catch (_: Exception) {
            return null
        } finally {
            conn?.disconnect()
        }
    }

    // onSuccess/onFailure 为可空的无参回调
    @JvmStatic
    fun display(
        url: String,
        view: ImageView,
        circle: Boolean = true,
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null
    ) {
        val cached = cache[(if (circle) "circle:" else "") + url]
        if (cached != null) {
            view.setImageBitmap(cached as Bitmap)
            onSuccess?.invoke()
            return
        }
        // A new thread is started for each uncached request.
        Thread(ImageLoadTask(view, circle, url, onFailure, onSuccess)).start()
    }

}
