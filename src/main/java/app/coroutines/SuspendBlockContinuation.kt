/*
 * Runs a two-step state machine driven by label: the first call to e invokes block with receiver
 * and this object, and the next call returns the result it receives.
 */
package app.coroutines

import X.g
import d1.d_2
import j1.p_2

class SuspendBlockContinuation(
    completion: p1.b?,
    val block: p_2?,
    val receiver: p1.b?,
) : d_2(completion) {

    var label: Int = 0

    override fun e(result: Any?): Any? =
        when (label) {
            0 -> {
                label = 1
                g.L(result)
                (block as p_2).b(receiver, this)
            }

            // Setting label to 2 means any third call reaches the error branch.
            1 -> {
                label = 2
                g.L(result)
                result
            }

            else -> error("This coroutine had already completed")
        }
}
