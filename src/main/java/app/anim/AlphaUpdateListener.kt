/*
 * Forwards each frame of a ValueAnimator to one of four targets, chosen by kind: a FadeContainer's
 * alpha and stored fade progress, a redraw of the parent of the AnimTarget host's view, a
 * FadeTarget view's alpha, or, for any other kind, a NotchNavBar's notch progress followed by a
 * redraw.
 */
package app.anim

import android.animation.ValueAnimator
import android.view.View
import cn.melvetec.lgxw.ui.widget.NotchNavBar
import compat.ViewRef
import fade.FadeTarget
import motion.AnimTarget

class AlphaUpdateListener(val kind: Int, val target: Any) : ValueAnimator.AnimatorUpdateListener {

    // The view is not kept; this form always runs in mode 1.
    constructor(target: AnimTarget, view: View) : this(1, target)

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val container = target as FadeContainer
                val a = animation.animatedValue as Float
                // The animated value is a 0–1 fraction scaled to the 0–255 integer alpha range;
                // 0.5 gives 127.5, which toInt truncates to 127.
                container.alphaTarget.setAlpha((a * 255f).toInt())
                container.fadeProgress = a
            }
            1 -> {
                val target = target as AnimTarget
                val view = (target.host as ViewRef).view
                (view.parent as View).invalidate()
            }
            2 -> {
                val target = target as FadeTarget
                val target2 = target.fadeView
                val alpha = animation.animatedValue as Float
                target2.setAlpha(alpha)
            }
            else -> {
                val bar = target as NotchNavBar
                bar.notchProgress = animation.animatedValue as Float
                bar.invalidate()
            }
        }
    }
}
