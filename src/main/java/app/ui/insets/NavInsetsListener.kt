/*
 * Applies the bottom navigation-bar inset to the bottom navigation views held by MainActivity. It
 * first stores the inset in activity.navBarHeight, and every later size reads that field, so
 * the store must stay first. The container, the tab padding and the nav bar each grow by the
 * inset. The indicator and the surface notch are then placed over the selected tab.
 */
package app.ui.insets

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.feature.actions.Checkable
import cn.melvetec.lgxw.MainActivity

/**
 * 根据导航栏 inset 调整底部导航的高度和内边距, 并立即同步定位指示器和凹口.
 */
class NavInsetsListener(private val activity: MainActivity) : OnApplyWindowInsetsListener,
    SwipeRefreshLayout.OnChildScrollUpCallback, SwipeRefreshLayout.OnRefreshListener {
    // The swipe may pull only while the shown tab is at its top.
    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean =
        !(activity.tabs[activity.currentTab] as Checkable).isReady()

    // A pull reloads the shown tab, which shows its own progress.
    override fun onRefresh() {
        (activity.tabs[activity.currentTab] as Checkable).reset()
        activity.swipe.isRefreshing = false
    }


    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // 暂存导航栏 inset, 在 onApplyWindowInsets 中立即同步定位指示器
        activity.navBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

        val layoutParams = v.layoutParams
        // Container height is 82dp plus the inset; with a density of 1 and a 48px inset, it is
        // 130px.
        layoutParams.height = activity.dpToPx(82) + activity.navBarHeight
        v.layoutParams = layoutParams

        activity.navTabs.setPadding(
            activity.navTabs.paddingLeft,
            activity.navTabs.paddingTop,
            activity.navTabs.paddingRight,
            activity.navBarHeight + activity.dpToPx(4)
        )

        activity.contentFrame.layoutParams.let { lp ->
            lp.height = activity.dpToPx(116) + activity.navBarHeight
            activity.contentFrame.layoutParams = lp
        }

        activity.indicator.layoutParams.let { lp ->
            val params = lp as FrameLayout.LayoutParams
            params.gravity = Gravity.BOTTOM or Gravity.START
            // The margin is 82dp plus the inset minus 36dp; with the same numbers, it is 94px.
            params.bottomMargin = activity.dpToPx(82) + activity.navBarHeight - activity.dpToPx(36)
            params.leftMargin = 0
            activity.indicator.layoutParams = params
        }

        // 同步定位凹口和指示器
        val center = activity.getTabWidth() *
            ((if (activity.pendingTab >= 0) activity.pendingTab else 0) + 0.5f)
        // A negative pendingTab falls back to tab 0; with a 200px tab width and pendingTab 1,
        // center is 300 and translationX is 268.
        activity.indicator.translationX = center - activity.dpToPx(32)
        activity.navSurface.setNotchCenter(center)

        // The insets are returned as received, not consumed.
        return insets
    }
}
