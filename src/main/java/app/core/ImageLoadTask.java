/*
 * Runnable that waits for ImageLoader.downloadBitmap to return, can crop the image to a circle,
 * caches the result and hands it back to the view. Results reach the UI through imageView.post. If
 * the download throws or yields null, it posts a BlockRunnable wrapping onFailure. Otherwise it
 * posts a ScreenRunnable given the view, the final bitmap and onSuccess.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import app.feature.actions.BlockRunnable;
import app.feature.actions.ScreenRunnable;

import kotlin.jvm.functions.Function0;

import kotlin.Result;
import kotlin.ResultKt;

import kotlin.jvm.internal.Intrinsics;

public final class ImageLoadTask implements Runnable {
    public final ImageView target;
    public final boolean circular;
    public final String url;
    public final Function0 onFailure;
    public final Function0 onSuccess;

    public ImageLoadTask(ImageView imageView, boolean circular, String url, Function0 onFailure, Function0 onSuccess) {
        this.target = imageView;
        this.circular = circular;
        this.url = url;
        this.onFailure = onFailure;
        this.onSuccess = onSuccess;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Bitmap bitmapCreateBitmap;
        ImageView imageView = this.target;
        Intrinsics.checkNotNullParameter(imageView, "$target");
        String imageUrl = this.url;
        Intrinsics.checkNotNullParameter(imageUrl, "$url");
        BitmapLruCache bitmapLruCache = ImageLoader.cache;
        Object objDownloadBitmap;
        try {
            objDownloadBitmap = ImageLoader.downloadBitmap(imageUrl);
        } catch (Throwable th) {
            objDownloadBitmap = ResultKt.createFailure(th);
        }
        Bitmap bitmap = (Bitmap) (objDownloadBitmap instanceof Result.Failure ? null : objDownloadBitmap);
        if (bitmap == null) {
            imageView.post(new BlockRunnable(this.onFailure, 1));
            return;
        }
        if (this.circular) {
            // Uses a centre square with side min(width, height). An 800x600 image gives a 600x600
            // square taken from x=100, y=0, painted as a circle of radius 300 at (300,300);
            // outside the circle the new ARGB_8888 bitmap stays transparent.
            int iMin = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmapCreateBitmap = Bitmap.createBitmap(iMin, iMin, Bitmap.Config.ARGB_8888);
            Intrinsics.checkNotNullExpressionValue(bitmapCreateBitmap, "createBitmap(...)");
            Canvas canvas = new Canvas(bitmapCreateBitmap);
            Paint paint = new Paint(1);
            BitmapShader bitmapShader = new BitmapShader(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - iMin) / 2, (bitmap.getHeight() - iMin) / 2, iMin, iMin), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(bitmapShader);
            float f = iMin / 2.0f;
            canvas.drawCircle(f, f, f, paint);
        } else {
            bitmapCreateBitmap = bitmap;
        }
        // The original is recycled only when a circular copy replaced it; otherwise it is the same
        // bitmap that gets cached and shown.
        if (bitmapCreateBitmap != bitmap) {
            bitmap.recycle();
        }
        // The cache stores the final bitmap under the URL, with the prefix that ImageLoader.display
        // reads for a circular request, so the cropped and plain versions are kept apart.
        ImageLoader.cache.put((this.circular ? "circle:" : "") + imageUrl, bitmapCreateBitmap);
        imageView.post(new ScreenRunnable(imageView, bitmapCreateBitmap, this.onSuccess, 5));
    }
}
