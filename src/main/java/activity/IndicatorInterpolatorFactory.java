/*
 * Lazily builds the interpolator of MainActivity's sliding tab indicator.
 */
package activity;

import android.view.animation.PathInterpolator;

import kotlin.jvm.functions.Function0;

public final class IndicatorInterpolatorFactory implements Function0 {
   public static final IndicatorInterpolatorFactory INSTANCE = new IndicatorInterpolatorFactory();

   @Override
   public final Object invoke() {
      return new PathInterpolator(0.2F, 0.0F, 0.2F, 1.0F);
   }
}
