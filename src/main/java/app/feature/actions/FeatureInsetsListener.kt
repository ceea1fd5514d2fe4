/*
 * Applies window insets to one view, chosen by kind. With kind 0 it uses the type-1 top inset as
 * top padding and sets the view height to 58 dp plus that inset, so 58 dp stay below the inset.
 * Any other kind sets the bottom padding to the type-2 bottom inset plus 8 dp. The same insets
 * object is returned.
 */
package app.feature.actions

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import cn.melvetec.lgxw.ui.FeatureActivity

/** kind 为 0 时按状态栏高度设置顶部内边距与标题栏高度，否则按导航栏高度设置底部内边距。 */
class FeatureInsetsListener(val activity: FeatureActivity, val kind: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            0 -> {
                val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
                val lp = view.layoutParams
                // For example, a 24 px top inset with dpToPx(58) at 174 px gives a height of 198
                // px.
                lp.height = activity.dpToPx(58) + top
                // Assigning layoutParams back makes the view request a new layout with the changed
                // height.
                view.layoutParams = lp
            }

            else -> {
                val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom + activity.dpToPx(8))
            }
        }
        return insets
    }
}
