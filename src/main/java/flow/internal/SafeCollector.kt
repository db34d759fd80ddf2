package flow.internal

import flow.FlowCollector
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Forwards values to [collector] while keeping the flow's rule: values are emitted only from the
 * collecting coroutine (same job, same dispatcher) and not after collection has ended.
 */
internal class SafeCollector<T>(
    private val collector: FlowCollector<T>,
    private val collectContext: CoroutineContext
) : FlowCollector<T> {
    private var released = false

    override suspend fun emit(value: T) {
        check(!released) { "Flow emitted a value after its collection had ended" }
        val emitContext = currentCoroutineContext()
        check(
            emitContext[Job] === collectContext[Job] &&
                emitContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]
        ) { "Flow emitted from $emitContext, but was collected in $collectContext" }
        collector.emit(value)
    }

    /** Called when collection ends; later emissions fail. */
    fun releaseIntercepted() {
        released = true
    }
}
