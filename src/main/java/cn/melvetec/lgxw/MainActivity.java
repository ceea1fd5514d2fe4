/*
 * Hosts three tab fragments in one container and switches between them from a bottom navigation
 * bar. onCreate removes restored fragments without a rinm_tab_ prefix. It then swaps in any
 * restored tab fragment found by tag, adds and hides each tab, and shows the tab chosen by the
 * extra_tab intent value. selectTab, also called from onNewIntent, updates the shared currentTab
 * and pendingTab state, shows the matching fragment, and animates the indicator, the bar's notch
 * and the content host together. Every fragment change builds a BackStackRecord and runs it
 * through the same inline immediate-commit sequence.
 */
package cn.melvetec.lgxw;

import androidx.core.content.ContextCompat;
import androidx.core.view.SoftwareKeyboardControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import actions.TabFadeEndAction;

import kotlin.Lazy;
import kotlin.LazyKt;
import java.util.Arrays;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.melvetec.lgxw.ui.widget.NotchNavBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cutout.DisplayCutoutHelper;

import app.anim.NotchUpdateListener;

import androidx.appcompat.app.AppCompatActivity;
import activity.IndicatorInterpolatorFactory;
import app.ui.insets.NavInsetsListener;
import app.ui.insets.OptionClickListener;

import ui.HomeFragment;
import app.feature.actions.VpnFragment;
import app.feature.actions.PlanListFragment;

import app.auth.AppUtils;

public final class MainActivity extends AppCompatActivity {
   /**
    * One fragment per tab, in tab order. onCreate writes restored instances back into it, so index
    * i matches the fragment tagged rinm_tab_i.
    */
   public final ArrayList tabs;
   public static final int DEFAULT_TAB_INDEX = 0;
   /**
    * These four arrays are indexed by tab position. getTabWidth divides by tabButtonIds.length,
    * and the start tab indexes tabIconResIds after being clamped against tabs.size().
    */
   public final int[] tabButtonIds = new int[]{2131231084, 2131231077, 2131231081};
   public final int[] tabLabelIds = new int[]{2131231086, 2131231079, 2131231083};
   public final int[] tabIconIds = new int[]{2131231085, 2131231078, 2131231082};
   public final int[] tabIconResIds = new int[]{2131165467, 2131165463, 2131165465};
   /**
    * The constructor sets this to 1, but onCreate overwrites it with the clamped start tab.
    * selectTab treats a negative value as 0.
    */
   public int currentTab;
   /**
    * Starts at -1 and is set to every tab selectTab is asked for, including a reselect of the
    * current one.
    */
   public int pendingTab;
   /**
    * Its getValue result is cast to PathInterpolator for the indicator slide in selectTab.
    */
   public final Lazy indicatorInterpolator;
   public FrameLayout contentFrame;
   public NotchNavBar navSurface;
   public LinearLayout navTabs;
   public FrameLayout indicator;
   public ImageView indicatorIcon;
   public FrameLayout contentHost;
   public SwipeRefreshLayout swipe;
   public int navBarHeight;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Turns off decor fitting so the layout extends under the system bars, which
      // updateSystemBars then makes transparent.
      WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
      this.setContentView(2131427360);
      this.contentFrame = (FrameLayout)this.findViewById(2131231076);
      this.navSurface = (NotchNavBar)this.findViewById(2131231087);
      this.navTabs = (LinearLayout)this.findViewById(2131231088);
      this.indicator = (FrameLayout)this.findViewById(2131231080);
      this.indicatorIcon = (ImageView)this.findViewById(2131231075);
      this.contentHost = (FrameLayout)this.findViewById(2131231128);
      this.swipe = (SwipeRefreshLayout)this.findViewById(2131231252);
      this.swipe.setColorSchemeColors(-7352065);
      this.swipe.setProgressBackgroundColorSchemeColor(1711936802);
      // The 70 dp trigger distance goes through dpToPx, e.g. 175 px at density 2.5.
      this.swipe.setDistanceToTriggerSync(this.dpToPx(70));
      this.swipe.setOnChildScrollUpCallback(new NavInsetsListener(this));
      this.swipe.setOnRefreshListener(new NavInsetsListener(this));
      FragmentManager fm = this.mFragments.mHost.mFragmentManager;
      List fragments = fm.mFragmentStore.getFragments();

      // Remove restored fragments that are not one of the tabs
      for (Fragment f : (List<Fragment>)CollectionsKt.toList(fragments)) {
         String fragmentTag = f.mTag;
         if (fragmentTag != null && StringsKt.startsWith(fragmentTag, "rinm_tab_", false)) {
            continue;
         }

         // Each stray fragment gets its own transaction, committed before the tab loop below looks
         // fragments up by tag.
         BackStackRecord removal = new BackStackRecord(fm);
         removal.remove(f);
         if (removal.mAddToBackStack) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
         }

         // Commit the transaction immediately
         FragmentManager manager = removal.mManager;
         // The commit runs only when the manager has a host and its state is not saved; otherwise the
         // transaction is built but not executed.
         if (manager.mHost != null && !manager.mStateSaved) {
            manager.ensureExecReady(true);
            removal.generateOps(manager.mTmpRecords, manager.mTmpIsPop);
            manager.mExecutingActions = true;

            try {
               manager.removeRedundantOperationsAndExecute(manager.mTmpRecords, manager.mTmpIsPop);
            } finally {
               manager.cleanupExec();
            }

            manager.updateOnBackPressedCallbackEnabled();
            if (manager.mHavePendingDeferredStart) {
               manager.mHavePendingDeferredStart = false;
               manager.startPendingDeferredFragments();
            }

            manager.mFragmentStore.mActive.values().removeAll(Collections.singleton(null));
         }
      }

      ArrayList tabs = this.tabs;
      int index = 0;

      for (Object item : tabs) {
         int next = index + 1;
         // index becomes negative only after int overflow, which CollectionsKt reports before the
         // throw.
         if (index < 0) {
            CollectionsKt.throwIndexOverflow();
            throw null;
         }

         Fragment f = (Fragment)item;
         // Tab 0 gets rinm_tab_0; this shared prefix is what the pruning loop above keeps.
         String tag = "rinm_tab_" + index;
         // Reuse a tab fragment the manager already restored
         Fragment restored = fm.findFragmentByTag(tag);
         if (restored != null) {
            f = restored;
         }

         // Writing the restored fragment back lets showTabFragment show and hide the attached
         // instances instead of the fresh ones built in the constructor.
         tabs.set(index, f);
         // When isAdded() is false, the fragment is added with its tab tag to container 2131231128, the
         // same id looked up for contentHost.
         if (!f.isAdded()) {
            BackStackRecord add = new BackStackRecord(fm);
            add.doAddOp(R.id.page_host, f, tag, 1);
            if (add.mAddToBackStack) {
               throw new IllegalStateException("This transaction is already being added to the back stack");
            }

            FragmentManager manager = add.mManager;
            if (manager.mHost != null && !manager.mStateSaved) {
               manager.ensureExecReady(true);
               add.generateOps(manager.mTmpRecords, manager.mTmpIsPop);
               manager.mExecutingActions = true;

               try {
                  manager.removeRedundantOperationsAndExecute(manager.mTmpRecords, manager.mTmpIsPop);
               } finally {
                  manager.cleanupExec();
               }

               manager.updateOnBackPressedCallbackEnabled();
               if (manager.mHavePendingDeferredStart) {
                  manager.mHavePendingDeferredStart = false;
                  manager.startPendingDeferredFragments();
               }

               manager.mFragmentStore.mActive.values().removeAll(Collections.singleton(null));
            }
         }

         // Each tab is hidden here unless it is already hidden; showTabFragment later reveals only
         // the start tab.
         if (!f.mHidden) {
            BackStackRecord hide = new BackStackRecord(fm);
            hide.hide(f);
            if (hide.mAddToBackStack) {
               throw new IllegalStateException("This transaction is already being added to the back stack");
            }

            FragmentManager manager = hide.mManager;
            if (manager.mHost != null && !manager.mStateSaved) {
               manager.ensureExecReady(true);
               hide.generateOps(manager.mTmpRecords, manager.mTmpIsPop);
               manager.mExecutingActions = true;

               try {
                  manager.removeRedundantOperationsAndExecute(manager.mTmpRecords, manager.mTmpIsPop);
               } finally {
                  manager.cleanupExec();
               }

               manager.updateOnBackPressedCallbackEnabled();
               if (manager.mHavePendingDeferredStart) {
                  manager.mHavePendingDeferredStart = false;
                  manager.startPendingDeferredFragments();
               }

               manager.mFragmentStore.mActive.values().removeAll(Collections.singleton(null));
            }
         }

         index = next;
      }

      for (int iconId : this.tabIconIds) {
         ((ImageView)this.findViewById(iconId)).setColorFilter(ContextCompat.getColor(this, R.color.nav_icon_tint));
      }

      this.indicatorIcon.setColorFilter(-1);
      ViewCompat.setOnApplyWindowInsetsListener(this.navSurface, new NavInsetsListener(this));
      int buttonIndex = 0;

      for (int buttonId : this.tabButtonIds) {
         // Each button's listener carries its position 0, 1 or 2, in tabButtonIds order.
         this.findViewById(buttonId).setOnClickListener(new OptionClickListener(this, buttonIndex, 0));
         buttonIndex++;
      }

      // extra_tab is clamped into 0..tabs.size()-1, e.g. 7 becomes 2 and -1 becomes 0, so it can
      // index tabIconResIds.
      int startTab = AppUtils.clamp(this.getIntent().getIntExtra("extra_tab", 0), 0, this.tabs.size() - 1);
      this.currentTab = startTab;
      this.showTabFragment(startTab);
      this.pendingTab = startTab;
      this.indicatorIcon.setImageResource(this.tabIconResIds[startTab]);
      this.updateTabStyles(startTab);
      this.updateSystemBars();
   }

   /**
    * Picks an insets controller by API level (30 and up, 26 and up, else legacy) around the decor
    * view. It turns off light appearance for both bars and makes both bar colors transparent. On
    * API 29 and up it also applies DisplayCutoutHelper.
    */
   public final void updateSystemBars() {
      Window window = this.getWindow();
      View decorView = this.getWindow().getDecorView();
      SoftwareKeyboardControllerCompat target = new SoftwareKeyboardControllerCompat(decorView);
      int sdk = Build.VERSION.SDK_INT;
      WindowInsetsControllerCompat.Impl controller;
      if (sdk >= 30) {
         WindowInsetsControllerCompat.Impl30 apiRController = new WindowInsetsControllerCompat.Impl30(window.getInsetsController(), target);
         controller = apiRController;
         // Only the API 30 controller gets the window assigned after construction.
         apiRController.mWindow = window;
      } else if (sdk >= 26) {
         controller = new WindowInsetsControllerCompat.Impl26(window, target);
      } else {
         controller = new WindowInsetsControllerCompat.Impl20(window, target);
      }

      controller.setAppearanceLightStatusBars(false);
      controller.setAppearanceLightNavigationBars(false);
      this.getWindow().setNavigationBarColor(0);
      this.getWindow().setStatusBarColor(0);
      if (Build.VERSION.SDK_INT >= 29) {
         DisplayCutoutHelper.apply(this.getWindow());
      }

   }

   /**
    * The selected label gets the active color and bold; every other label gets the inactive color
    * and the default face. The selected tab's icon fades to alpha 0 and the others fade to 1, each
    * over 140 ms.
    */
   public final void updateTabStyles(int selected) {
      int active = ContextCompat.getColor(this, R.color.tabActive);
      int inactive = ContextCompat.getColor(this, R.color.tabInactive);
      int index = 0;

      for (int labelId : this.tabLabelIds) {
         TextView label = (TextView)this.findViewById(labelId);
         label.setTextColor(index == selected ? active : inactive);
         label.setTypeface(index == selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
         index++;
      }

      index = 0;

      for (int iconId : this.tabIconIds) {
         ((ImageView)this.findViewById(iconId)).animate().alpha(index == selected ? 0.0F : 1.0F).setDuration(140L).start();
         index++;
      }

   }

   public final int dpToPx(int dp) {
      // The cast truncates toward zero, e.g. 32 dp at density 2.75 gives 88 px, and 14 dp at 1.5
      // gives 21 px.
      return (int)((float)dp * this.getResources().getDisplayMetrics().density);
   }

   public final void selectTab(int target) {
      int previous = this.currentTab;
      if (previous < 0) {
         previous = 0;
      }

      // Reselecting the current tab skips the fragment swap and every animation, and only
      // refreshes styles and bars.
      if (target == previous) {
         this.pendingTab = target;
         this.updateTabStyles(target);
         this.updateSystemBars();
         return;
      }

      // With navTabs 1080 px wide and three tabs, tabW is 360. Moving from tab 0 to tab 2 then
      // runs from center 180 to center 900.
      float tabW = this.getTabWidth();
      float fromCenter = ((float)previous + 0.5F) * tabW;
      float toCenter = ((float)target + 0.5F) * tabW;
      // State is updated before the fragment swap and animations, so a later call sees this tab as
      // previous.
      this.pendingTab = target;
      this.currentTab = target;
      this.showTabFragment(target);
      this.indicatorIcon.animate().cancel();
      // The icon fades out in 100 ms, and TabFadeEndAction receives the target tab to run when the
      // fade ends.
      this.indicatorIcon.animate().alpha(0.0F).setDuration(100L).withEndAction(new TabFadeEndAction(this, target, 2)).start();
      this.indicator.animate().cancel();
      // The same 32 dp offset is subtracted from both ends, so the indicator travels exactly the
      // distance between centers, e.g. 720 px from tab 0 to tab 2.
      this.indicator.setTranslationX(fromCenter - (float)this.dpToPx(32));
      this.indicator.animate().translationX(toCenter - (float)this.dpToPx(32)).setDuration(420L).setInterpolator((PathInterpolator)this.indicatorInterpolator.getValue()).start();
      NotchNavBar bar = this.navSurface;
      ValueAnimator running = bar.notchAnimator;
      // Any running notch animator is cancelled first. The new one is stored in notchAnimator so
      // the next switch can cancel it in turn.
      if (running != null) {
         running.cancel();
      }

      ValueAnimator animator = ValueAnimator.ofFloat(fromCenter, toCenter);
      animator.setDuration(420L);
      animator.setInterpolator(new PathInterpolator(0.2F, 0.0F, 0.2F, 1.0F));
      animator.addUpdateListener(new NotchUpdateListener(3, bar));
      animator.start();
      bar.notchAnimator = animator;
      this.updateTabStyles(target);
      this.updateSystemBars();
      // Cancelling first lets a quick second switch restart the content from alpha 0 and 14 dp
      // down before the 230 ms slide-up.
      this.contentHost.animate().cancel();
      this.contentHost.setAlpha(0.0F);
      this.contentHost.setTranslationY((float)this.dpToPx(14));
      this.contentHost.animate().alpha(1.0F).translationY(0.0F).setDuration(230L).setInterpolator(new PathInterpolator(0.22F, 0.84F, 0.24F, 1.0F)).start();
   }

   /**
    * Builds one transaction that shows the tab at targetIndex and hides every other tab, then
    * commits it at once. An index outside the list hides all tabs.
    */
   public final void showTabFragment(int targetIndex) {
      FragmentManager fm = this.mFragments.mHost.mFragmentManager;
      BackStackRecord ft = new BackStackRecord(fm);
      int index = 0;

      for (Object item : this.tabs) {
         int next = index + 1;
         if (index < 0) {
            CollectionsKt.throwIndexOverflow();
            throw null;
         }

         Fragment f = (Fragment)item;
         if (index == targetIndex) {
            // The fragment's manager is checked against the transaction's manager, and a mismatch throws
            // before the show op is queued.
            FragmentManager owner = f.mFragmentManager;
            if (owner != null && owner != ft.mManager) {
               throw new IllegalStateException("Cannot show Fragment attached to a different FragmentManager. Fragment " + f.toString() + " is already attached to a FragmentManager.");
            }

            // Op 5 shows the fragment
            ft.addOp(new FragmentTransaction.Op(5, f));
         } else {
            ft.hide(f);
         }

         index = next;
      }

      FragmentManager manager = ft.mManager;
      if (ft.mAddToBackStack) {
         throw new IllegalStateException("This transaction is already being added to the back stack");
      }

      // This is the same immediate-commit sequence as in onCreate, skipped when n is null or A is
      // true.
      if (manager.mHost != null && !manager.mStateSaved) {
         manager.ensureExecReady(true);
         ft.generateOps(manager.mTmpRecords, manager.mTmpIsPop);
         manager.mExecutingActions = true;

         try {
            manager.removeRedundantOperationsAndExecute(manager.mTmpRecords, manager.mTmpIsPop);
         } finally {
            manager.cleanupExec();
         }

         manager.updateOnBackPressedCallbackEnabled();
         if (manager.mHavePendingDeferredStart) {
            manager.mHavePendingDeferredStart = false;
            manager.startPendingDeferredFragments();
         }

         manager.mFragmentStore.mActive.values().removeAll(Collections.singleton(null));
      }
   }

   /**
    * Falls back to the screen width when navTabs has not been laid out yet and reports width 0.
    */
   public final float getTabWidth() {
      int width;
      if (this.navTabs.getWidth() > 0) {
         width = this.navTabs.getWidth();
      } else {
         width = this.getResources().getDisplayMetrics().widthPixels;
      }

      return (float)width / (float)this.tabButtonIds.length;
   }

   @Override
   public final void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      this.setIntent(intent);
      // The current tab is the default, so an intent without extra_tab reselects it and only
      // restyles.
      int tab = AppUtils.clamp(intent.getIntExtra("extra_tab", this.currentTab), 0, this.tabs.size() - 1);
      this.selectTab(tab);
   }

   public MainActivity() {
      // Tab order is PlanListFragment, VpnFragment, HomeFragment. onCreate replaces these
      // instances with any restored fragment carrying the matching tag.
      Fragment[] fragments = new Fragment[]{new PlanListFragment(), new VpnFragment(), new HomeFragment()};
      this.tabs = new ArrayList(Arrays.asList(fragments));
      this.currentTab = 1;
      this.pendingTab = -1;
      this.indicatorInterpolator = LazyKt.lazy(IndicatorInterpolatorFactory.INSTANCE);
   }
}
