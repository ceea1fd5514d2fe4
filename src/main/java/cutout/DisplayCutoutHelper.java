/*
 * Lets the transparent system bars stay transparent: from API 29 the system would otherwise add a
 * contrast scrim behind them.
 */
package cutout;

import android.view.Window;

public final class DisplayCutoutHelper {
   public static void apply(Window window) {
      window.setStatusBarContrastEnforced(false);
      window.setNavigationBarContrastEnforced(false);
   }
}
