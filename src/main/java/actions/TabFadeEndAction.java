/*
 * Runs when an animation ends, chosen by kind: kind 2 puts the target tab's icon into MainActivity's
 * indicator and fades it back in.
 */
package actions;

import cn.melvetec.lgxw.MainActivity;

public final class TabFadeEndAction implements Runnable {
   public final Object owner;
   public final int target;
   public final int kind;

   public TabFadeEndAction(Object owner, int target, int kind) {
      this.owner = owner;
      this.target = target;
      this.kind = kind;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 2:
            MainActivity activity = (MainActivity)this.owner;
            activity.indicatorIcon.setImageResource(activity.tabIconResIds[this.target]);
            activity.indicatorIcon.animate().alpha(1.0F).setDuration(160L).start();
            break;
      }
   }
}
