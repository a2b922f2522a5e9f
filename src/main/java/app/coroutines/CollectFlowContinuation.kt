/*
 * Runs a single FlowCollector.emit call as a hand-built suspend lambda with two parameters. create
 * makes a fresh instance holding the same collector and stores the argument in value. invoke then
 * starts that instance at label 0. invokeSuspend calls emit with the instance itself as
 * continuation. If emit suspends, the later resume re-enters at label 1, which only rethrows a
 * failure and finishes with Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
class CollectFlowContinuation(val flow: FlowCollector<Any?>, completion: Continuation<Any?>?) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    var value: Any? = null
    /**
     * 0 means emit has not been called yet; it is set to 1 before the call so that a resume lands
     * in the completion branch.
     */
    var label: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return CollectFlowContinuation(flow, completion as Continuation<Any?>).also { it.value = value }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // A new instance is built on each call, so the receiver's own value and label are never
        // touched.
        return (create(p1, p2 as Continuation<*>) as CollectFlowContinuation).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutineSuspended = COROUTINE_SUSPENDED
        return when (label) {
            0 -> {
                result.throwOnFailure()
                val value = this.value
                label = 1
                // invokes the suspending emit directly, with this object as its continuation
                val emit = flow::emit as Function2<Any?, Continuation<Unit>, Any?>
                if (emit.invoke(value, this) === coroutineSuspended) return coroutineSuspended
                Unit
            }
            // Reached only when emit returned COROUTINE_SUSPENDED and the coroutine was later
            // resumed with emit's outcome.
            1 -> {
                result.throwOnFailure()
                Unit
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
