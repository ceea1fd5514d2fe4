/*
 * Click listener shared by several screens, chosen by kind: kind 0 selects tab index in
 * MainActivity; kind 1 stores night mode index (-1 system, 1 light, 2 dark) picked in the
 * FeatureActivity dialog held as owner, then closes that dialog and rebuilds its screen.
 */
package app.ui.insets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.view.View;

import app.auth.AppUtils;
import cn.melvetec.lgxw.MainActivity;
import theme.DnsStatusHolder;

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
         case 1:
            Dialog dialog = (Dialog)this.owner;
            SharedPreferences prefs = AppUtils.cachePrefs;
            if (prefs != null) {
               prefs.edit().putInt("night_mode", this.index).apply();
            }
            DnsStatusHolder.setNightMode(this.index);
            dialog.dismiss();
            // The settings row shows the stored mode, so the screen that opened the dialog is
            // rebuilt to pick it up.
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
               context = ((ContextWrapper)context).getBaseContext();
            }
            if (context instanceof Activity) {
               ((Activity)context).recreate();
            }
            break;
      }
   }
}
