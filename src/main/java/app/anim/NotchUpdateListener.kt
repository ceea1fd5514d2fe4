/*
 * Forwards each frame of a ValueAnimator to its target: a NotchNavBar's notch progress followed by
 * a redraw.
 */
package app.anim

import android.animation.ValueAnimator
import cn.melvetec.lgxw.ui.widget.NotchNavBar

class NotchUpdateListener(val kind: Int, val target: Any) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            else -> {
                val bar = target as NotchNavBar
                bar.notchProgress = animation.animatedValue as Float
                bar.invalidate()
            }
        }
    }
}
