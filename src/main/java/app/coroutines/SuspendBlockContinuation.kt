/*
 * Runs a two-step state machine driven by label: the first call to e invokes block with receiver
 * and this object, and the next call returns the result it receives.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

class SuspendBlockContinuation(
    completion: Continuation<Any?>?,
    val block: Function2<Any?, Any?, Any?>?,
    val receiver: Continuation<Any?>?,
) : RestrictedContinuationImpl(completion) {

    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (label) {
            0 -> {
                label = 1
                result.getOrThrow()
                (block as Function2<Any?, Any?, Any?>).invoke(receiver, this)
            }

            // Setting label to 2 means any third call reaches the error branch.
            1 -> {
                label = 2
                result.getOrThrow()
            }

            else -> error("This coroutine had already completed")
        }
}
