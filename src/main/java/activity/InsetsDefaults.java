/*
 * Lazily builds the interpolator of MainActivity's sliding tab indicator.
 */
package activity;

import android.view.animation.PathInterpolator;

import kotlin.jvm.functions.Function0;

public final class InsetsDefaults implements Function0 {
   public static final InsetsDefaults INSTANCE = new InsetsDefaults();

   @Override
   public final Object invoke() {
      return new PathInterpolator(0.2F, 0.0F, 0.2F, 1.0F);
   }
}
