/*
 * Click listener shared by several screens, chosen by kind: kind 0 selects tab index in
 * MainActivity.
 */
package app.ui.insets;

import android.view.View;

import cn.melvetec.lgxw.MainActivity;

public final class OptionClickListener implements View.OnClickListener {
   public final Object owner;
   public final int index;
   public final int kind;

   public OptionClickListener(Object owner, int index, int kind) {
      this.owner = owner;
      this.index = index;
      this.kind = kind;
   }

   @Override
   public final void onClick(View view) {
      switch (this.kind) {
         case 0:
            ((MainActivity)this.owner).selectTab(this.index);
            break;
      }
   }
}
