/*
 * The bottom navigation surface: a rounded bar with a round notch cut out of its top edge over the
 * selected tab. notchProgress is the notch's centre x, which MainActivity animates between tabs.
 */
package cn.melvetec.lgxw.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class NotchNavBar extends FrameLayout {
   public ValueAnimator notchAnimator;
   public float notchProgress;
   private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
   private final Path path = new Path();

   public NotchNavBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setWillNotDraw(false);
      this.paint.setColor(0xFF1E2230);
   }

   public final void setNotchCenter(float center) {
      this.notchProgress = center;
      this.invalidate();
   }

   @Override
   protected void onDraw(Canvas canvas) {
      float density = this.getResources().getDisplayMetrics().density;
      float radius = 36.0F * density;
      this.path.reset();
      this.path.addRoundRect(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight(), 24.0F * density, 24.0F * density, Path.Direction.CW);
      Path notch = new Path();
      notch.addCircle(this.notchProgress, 0.0F, radius, Path.Direction.CW);
      this.path.op(notch, Path.Op.DIFFERENCE);
      canvas.drawPath(this.path, this.paint);
      super.onDraw(canvas);
   }
}
