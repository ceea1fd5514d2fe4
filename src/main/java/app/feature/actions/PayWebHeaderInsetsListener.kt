/*
 * Pads the root view with both the type-1 top inset and the type-2 bottom inset, keeping its side
 * padding. The separate header view gets a fixed 54 dp height with no inset added, because the
 * root's top padding already takes the inset.
 */
package app.feature.actions

import android.view.View
import android.widget.LinearLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import cn.melvetec.lgxw.ui.PayWebActivity

/** 按状态栏与导航栏高度设置内边距，并固定标题栏高度。 */
class PayWebHeaderInsetsListener(
    val header: LinearLayout,
    val activity: PayWebActivity
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        view.setPadding(view.paddingLeft, top, view.paddingRight, bottom)
        val lp = header.layoutParams
        lp.height = activity.dpToPx(54)
        // Assigning layoutParams back triggers a relayout so the new height applies.
        header.layoutParams = lp
        return insets
    }
}
