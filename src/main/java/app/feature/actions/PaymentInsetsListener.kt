/*
 * Serves a PaymentActivity in two roles. As an activity result callback it reacts only to
 * RESULT_OK: it shows a toast, calls AppStateDispatcher.notifyRefresh and finishes
 * the activity. Any other result code is ignored and the screen stays open. As an insets listener,
 * kind 0 sets top padding and a 58 dp-plus-inset height, and any other kind sets bottom padding to
 * the inset plus 8 dp.
 */
package app.feature.actions

import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.core.AppStateDispatcher
import cn.melvetec.lgxw.ui.PaymentActivity
import app.auth.AppUtils

/** 支付成功后提示并刷新状态；kind 为 0 时处理顶部状态栏内边距，否则处理底部导航栏内边距。 */
class PaymentInsetsListener(
    val activity: PaymentActivity,
    val kind: Int
) : OnApplyWindowInsetsListener, ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            AppUtils.showToast(activity, "支付成功，套餐已开通", Toast.LENGTH_SHORT)
            AppStateDispatcher.notifyRefresh()
            // finish comes last, after the message and refresh calls have used the still-live
            // activity.
            activity.finish()
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            0 -> {
                val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
                val lp = view.layoutParams
                lp.height = activity.dpToPx(58) + top
                // For example, a 30 px top inset with dpToPx(58) at 174 px yields a 204 px height.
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
