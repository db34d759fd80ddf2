/*
 * Wraps each collector in a SafeCollector tied to the calling coroutine's context, passes it to
 * the subclass's collectSafely, and releases it in finally, even when collection throws.
 */
package flow

import flow.internal.SafeCollector
import kotlin.coroutines.coroutineContext

public abstract class AbstractFlow<T> : Flow<T> {
    public abstract suspend fun collectSafely(collector: FlowCollector<T>)

    public final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            collectSafely(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }
}
