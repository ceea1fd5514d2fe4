/*
 * Click listener shared by several screens, chosen by kind: kind 0 selects tab index in
 * MainActivity; kind 1 stores night mode index (-1 system, 1 light, 2 dark) picked in the
 * FeatureActivity dialog held as owner, applies it through AppCompatDelegate and closes that dialog.
 */
package app.ui.insets;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import app.auth.AppUtils;
import cn.melvetec.lgxw.MainActivity;

public final class OptionClickListener implements View.OnClickListener {
   public final Object owner;
   public final int index;
   public final int kind;

   /** The night-mode option's form: its night_mode int and the dialog, kind 1. */
   public OptionClickListener(int index, Dialog dialog) {
      this(dialog, index, 1);
   }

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
            AppCompatDelegate.setDefaultNightMode(this.index);
            dialog.dismiss();
            break;
      }
   }
}
