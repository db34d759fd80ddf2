package flow.internal

import kotlinx.coroutines.CancellationException

/**
 * Thrown by a collector that needs no more values, to stop the flow; [owner] is that collector.
 * Being a cancellation, it passes through the flow's coroutines without being reported.
 */
public class AbortFlowException(public val owner: Any) :
    CancellationException("Flow was aborted, no more elements needed")

/** Rethrows the exception when it was thrown by another collector than [owner]. */
public fun AbortFlowException.checkOwnership(owner: Any) {
    if (this.owner !== owner) throw this
}
