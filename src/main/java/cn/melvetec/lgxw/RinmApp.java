/*
 * On startup, opens the two preference files into AppUtils and decodes any stored token into
 * AppUtils.authToken. Writes a night_mode default once, guarded by a flag, then passes the stored
 * night mode to AppCompatDelegate.
 */
package cn.melvetec.lgxw;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import app.auth.AppUtils;

public final class RinmApp extends Application {
   @Override
   public final void onCreate() {
      super.onCreate();
      SharedPreferences var10000;
      // Guarded by the null check, so existing prefs and a loaded token are left untouched.
      if (AppUtils.prefs == null) {
         var10000 = this.getApplicationContext().getSharedPreferences("rinm_auth", 0);
         AppUtils.prefs = var10000;
         String token = null;
         if (var10000 != null) {
            String stored = var10000.getString("token", null);
            if (stored != null) {
               token = AppUtils.decryptToken(stored);
            }
         }

         // authToken stays null when no token is stored; decode runs only on a stored value.
         AppUtils.authToken = token;
      }

      if (AppUtils.cachePrefs == null) {
         AppUtils.cachePrefs = this.getApplicationContext().getSharedPreferences("rinm_prefs", 0);
      }

      var10000 = AppUtils.cachePrefs;
      boolean defaultApplied;
      if (var10000 != null) {
         defaultApplied = var10000.getBoolean("dark_default_applied", false);
      } else {
         defaultApplied = false;
      }

      // First launch: default to dark mode once
      if (!defaultApplied) {
         var10000 = AppUtils.cachePrefs;
         if (var10000 != null) {
            SharedPreferences.Editor editor = var10000.edit();
            if (editor != null) {
               // night_mode is written before the flag, so later launches skip this block and keep
               // whatever value is stored then.
               SharedPreferences.Editor updated = editor.putInt("night_mode", AppCompatDelegate.MODE_NIGHT_YES);
               if (updated != null) {
                  updated.apply();
               }
            }
         }

         var10000 = AppUtils.cachePrefs;
         if (var10000 != null) {
            SharedPreferences.Editor editor = var10000.edit();
            if (editor != null) {
               SharedPreferences.Editor updated = editor.putBoolean("dark_default_applied", true);
               if (updated != null) {
                  updated.apply();
               }
            }
         }
      }

      var10000 = AppUtils.cachePrefs;
      // Dark is also the result when nothing is stored or cachePrefs is null.
      int nightMode = AppCompatDelegate.MODE_NIGHT_YES;
      if (var10000 != null) {
         nightMode = var10000.getInt("night_mode", AppCompatDelegate.MODE_NIGHT_YES);
      }

      AppCompatDelegate.setDefaultNightMode(nightMode);
   }
}
