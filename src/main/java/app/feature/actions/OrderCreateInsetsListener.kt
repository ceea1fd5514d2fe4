/*
 * Works the same way as FeatureInsetsListener for an OrderCreateActivity. Kind 0 adds the type-1
 * top inset as top padding and sets the height to 58 dp plus that inset. Otherwise the bottom
 * padding becomes the type-2 bottom inset plus 84 dp rather than 8 dp. Side padding is always
 * kept, and the given insets are returned.
 */
package app.feature.actions

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import cn.melvetec.lgxw.ui.OrderCreateActivity

/** kind 为 0 时按状态栏高度设置顶部内边距与标题栏高度，否则按导航栏高度设置底部内边距。 */
class OrderCreateInsetsListener(
    val activity: OrderCreateActivity,
    val kind: Int
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            0 -> {
                val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
                val lp = view.layoutParams
                lp.height = activity.dpToPx(58) + top
                view.layoutParams = lp
            }

            else -> {
                val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                // The extra 84 dp is added on top of the inset, so the bottom padding keeps
                // growing with the navigation inset and never drops below 84 dp.
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom + activity.dpToPx(84))
            }
        }
        return insets
    }
}
