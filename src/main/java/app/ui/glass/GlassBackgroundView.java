/*
 * Full-screen decorative background view that draws three things in order: a solid colour set by
 * the theme, a centre-cropped bitmap from a resource, and three shader overlays. The constructor
 * decodes the bitmap and fixes the theme once. onSizeChanged builds the gradient shaders and crop
 * rectangles for the current size, and onDraw only paints with them. The bitmap's lifetime follows
 * the window: onDetachedFromWindow recycles it, and onAttachedToWindow decodes it again and
 * recomputes the rectangles, so a view re-attached after detaching still has its image.
 */
package app.ui.glass;

import kotlin.Result;
import kotlin.ResultKt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RenderEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class GlassBackgroundView extends View {
    /**
     * Null when decoding failed or while detached; every reader checks for null before using it.
     */
    public Bitmap backgroundBitmap;
    /**
     * Read once in the constructor, so this view keeps the theme it was created with.
     */
    public final boolean isDarkMode;
    public final Paint bitmapPaint;
    public final Paint baseGradientPaint;
    public final Paint highlightPaint;
    public final Paint vignettePaint;
    /**
     * Both rectangles stay empty until updateBitmapRects receives a positive size.
     */
    public final Rect sourceRect;
    public final RectF destRect;
    /**
     * Blur radius in pixels for the render effect on API 31 and later, the same along both axes.
     */
    public static final float BLUR_RADIUS = 24.0f;

    public GlassBackgroundView(Context context) {
        super(context, null, 0);
        Object decoded;
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            // Background drawable resource
            decoded = BitmapFactory.decodeResource(getResources(), 2131165350);
        } catch (Throwable th) {
            decoded = ResultKt.createFailure(th);
        }
        // A throwing decode is turned into a Result.Failure and then into null here, so a decode
        // error leaves backgroundBitmap null instead of escaping the constructor.
        if (decoded instanceof Result.Failure) {
            decoded = null;
        }
        this.backgroundBitmap = (Bitmap) decoded;
        // Flag 3 combines ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG, which smooths the scaled bitmap;
        // the overlay paints only need anti-aliasing (1).
        this.bitmapPaint = new Paint(3);
        this.baseGradientPaint = new Paint(1);
        this.highlightPaint = new Paint(1);
        this.vignettePaint = new Paint(1);
        this.sourceRect = new Rect();
        this.destRect = new RectF();
        // Masks uiMode with UI_MODE_NIGHT_MASK (48) and compares the result with UI_MODE_NIGHT_YES
        // (32).
        this.isDarkMode = (getResources().getConfiguration().uiMode & 48) == 32;
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, which keeps this decorative view out of
        // accessibility services.
        this.setImportantForAccessibility(2);
        // Makes sure the framework calls onDraw for this view.
        this.setWillNotDraw(false);
        // View.setRenderEffect exists only from API 31; older devices draw without the effect.
        if (Build.VERSION.SDK_INT >= 31) {
            this.setRenderEffect(RenderEffect.createBlurEffect(BLUR_RADIUS, BLUR_RADIUS, Shader.TileMode.CLAMP));
        }
    }

    // Centre-crops the bitmap so that it covers the whole view.
    public final void updateBitmapRects(int width, int height) {
        Bitmap bitmap = this.backgroundBitmap;
        if (bitmap == null) {
            return;
        }
        if (width > 0 && height > 0) {
            float viewWidth = width;
            float viewHeight = height;
            // The larger ratio makes the scaled bitmap cover both view dimensions. For example, a
            // 1080x1920 view with a 1000x1000 bitmap gives scale 1.92, a 562x1000 crop, left 219
            // and top 0, so the source rect is (219,0,781,1000).
            float scale = Math.max(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
            int cropWidth = (int) (viewWidth / scale);
            // These clamps and the non-negative offsets below keep the source rect inside the
            // bitmap.
            if (cropWidth > bitmap.getWidth()) {
                cropWidth = bitmap.getWidth();
            }
            int cropHeight = (int) (viewHeight / scale);
            if (cropHeight > bitmap.getHeight()) {
                cropHeight = bitmap.getHeight();
            }
            int left = (bitmap.getWidth() - cropWidth) / 2;
            if (left < 0) {
                left = 0;
            }
            int top = (bitmap.getHeight() - cropHeight) / 2;
            if (top < 0) {
                top = 0;
            }
            this.sourceRect.set(left, top, cropWidth + left, cropHeight + top);
            this.destRect.set(0.0f, 0.0f, viewWidth, viewHeight);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Bitmap bitmap = this.backgroundBitmap;
        // A recycled bitmap counts as missing, so it is never drawn.
        if (bitmap == null || bitmap.isRecycled()) {
            Object decoded;
            try {
                decoded = BitmapFactory.decodeResource(getResources(), 2131165350);
            } catch (Throwable th) {
                decoded = ResultKt.createFailure(th);
            }
            Bitmap bitmap2 = (Bitmap) (decoded instanceof Result.Failure ? null : decoded);
            this.backgroundBitmap = bitmap2;
            // The rects are recomputed after the field is assigned because updateBitmapRects reads
            // it; if the size is still zero, this call does nothing and onSizeChanged sets them
            // later.
            updateBitmapRects(getWidth(), getHeight());
            invalidate();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Bitmap bitmap = this.backgroundBitmap;
        if (!(bitmap == null || bitmap.isRecycled())) {
            bitmap.recycle();
        }
        // With the field null, onDraw skips the bitmap and the next attach decodes a fresh one.
        this.backgroundBitmap = null;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float width = (float) getWidth();
        float height = (float) getHeight();
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        if (this.isDarkMode) {
            canvas.drawColor(-16446958);
            // Alpha is set on every draw because it depends on the theme: the bitmap is fully
            // opaque in dark mode and 70 of 255 (about 27%) in light mode, over the solid colour.
            this.bitmapPaint.setAlpha(255);
        } else {
            canvas.drawColor(-1445124);
            this.bitmapPaint.setAlpha(70);
        }
        Bitmap bitmap = this.backgroundBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, this.sourceRect, this.destRect, this.bitmapPaint);
        }
        // The overlays follow the bitmap in this order and each covers the whole view; their
        // shaders come from onSizeChanged.
        canvas.drawRect(0.0f, 0.0f, width, height, this.baseGradientPaint);
        canvas.drawRect(0.0f, 0.0f, width, height, this.highlightPaint);
        canvas.drawRect(0.0f, 0.0f, width, height, this.vignettePaint);
    }

    @Override
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        // i and i2 are the new width and height, and the shaders are rebuilt because their end
        // points scale with them. The base gradient runs top to bottom with stops at 0, 0.45 and
        // 1, and the highlight runs diagonally from the top-left. The vignette is centred at
        // mid-width, a little above mid-height; in dark mode a 1080x1920 view gets radius 1920 ×
        // 0.72 = 1382.4.
        if (i > 0 && i2 > 0) {
            if (this.isDarkMode) {
                this.baseGradientPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, (float) i2, new int[]{1711540754, 1292242971, -1291515374}, new float[]{0.0f, 0.45f, 1.0f}, Shader.TileMode.CLAMP));
                this.highlightPaint.setShader(new LinearGradient(0.0f, 0.0f, (float) i, ((float) i2) * 0.55f, new int[]{536870911, 184549375, 16777215}, (float[]) null, Shader.TileMode.CLAMP));
                this.vignettePaint.setShader(new RadialGradient(((float) i) * 0.5f, ((float) i2) * 0.43f, ((float) Math.max(i, i2)) * 0.72f, new int[]{0, 436207616, -1728053248}, new float[]{0.0f, 0.62f, 1.0f}, Shader.TileMode.CLAMP));
            } else {
                this.baseGradientPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, (float) i2, new int[]{-637534209, -1074595585, -421203974}, new float[]{0.0f, 0.45f, 1.0f}, Shader.TileMode.CLAMP));
                this.highlightPaint.setShader(new LinearGradient(0.0f, 0.0f, (float) i, ((float) i2) * 0.6f, new int[]{1728053247, 536870911, 16777215}, (float[]) null, Shader.TileMode.CLAMP));
                this.vignettePaint.setShader(new RadialGradient(((float) i) * 0.5f, ((float) i2) * 0.4f, ((float) Math.max(i, i2)) * 0.74f, new int[]{0, 169556567, 858409578}, new float[]{0.0f, 0.66f, 1.0f}, Shader.TileMode.CLAMP));
            }
            // The crop rects depend on size too, so they are refreshed together with the shaders.
            updateBitmapRects(i, i2);
        }
    }
}
