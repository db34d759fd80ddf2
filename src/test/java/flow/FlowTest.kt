/*
 * Unit tests for AbstractFlow in the flow package and for its operators, run with runBlocking.
 * flowOf builds an AbstractFlow whose collectSafely emits its arguments in order, and toList
 * collects any Flow into a list. The tests cover dropWhile, first on empty and non-empty flows,
 * and an AbortFlowException from another source passing through first. They also cover the checks
 * that reject an emit from a different coroutine context or after collection has ended.
 */
package flow

import flow.internal.AbortFlowException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class FlowTest {
    /**
     * The values are emitted one by one, in order, to the collector that collectSafely receives.
     */
    private fun <T> flowOf(vararg values: T) = object : AbstractFlow<T>() {
        override suspend fun collectSafely(collector: FlowCollector<T>) {
            for (v in values) collector.emit(v)
        }
    }

    private fun <T> Flow<T>.toList(): List<T> = runBlocking {
        val list = mutableListOf<T>()
        collect { list.add(it) }
        list
    }

    @Test
    fun abstractFlowCollectsEveryValue() {
        assertEquals(listOf(1, 2, 3), flowOf(1, 2, 3).toList())
    }

    @Test
    fun dropWhileDropsOnlyTheLeadingMatches() {
        // With 1, 4, 2 and it < 3: 1 is dropped, 4 fails the test and ends the dropping, so 2
        // passes even though it is below 3.
        assertEquals(listOf(4, 2), flowOf(1, 4, 2).dropWhile { it < 3 }.toList())
    }

    @Test
    fun firstGivesTheFirstValueAndStopsTheFlow() {
        // after stays false only if first stops the flow right at the first emit. That emit is
        // null here, so a null value still counts as found.
        var after = false
        val flow = object : AbstractFlow<String?>() {
            override suspend fun collectSafely(collector: FlowCollector<String?>) {
                collector.emit(null)
                after = true
                collector.emit("b")
            }
        }
        assertNull(runBlocking { flow.first() })
        assertFalse(after)
        assertEquals(7, runBlocking { flowOf(7, 8).first() })
    }

    @Test
    fun firstOnEmptyFlowThrows() {
        // A flow that emits nothing makes first throw NoSuchElementException.
        assertThrows(NoSuchElementException::class.java) { runBlocking { flowOf<Int>().first() } }
    }

    @Test
    fun abortOfAnotherCollectorPassesThroughFirst() {
        // The exception has a fresh owner object that is not first's, so first must rethrow this
        // same instance unchanged.
        val abort = AbortFlowException(Any())
        val flow = object : AbstractFlow<Int>() {
            override suspend fun collectSafely(collector: FlowCollector<Int>) {
                throw abort
            }
        }
        val thrown = assertThrows(AbortFlowException::class.java) { runBlocking { flow.first() } }
        assertSame(abort, thrown)
    }

    @Test
    fun emitFromAnotherContextFails() {
        val flow = object : AbstractFlow<Int>() {
            override suspend fun collectSafely(collector: FlowCollector<Int>) =
                withContext(Dispatchers.Unconfined) { collector.emit(1) }
        }
        // Switching to Dispatchers.Unconfined inside collectSafely changes the context emit runs
        // in, which the collector rejects with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { flow.toList() }
    }

    @Test
    fun emitAfterCollectionEndedFails() {
        // The collector is kept outside collectSafely so it can be called after collect has
        // returned.
        var leaked: FlowCollector<Int>? = null
        val flow = object : AbstractFlow<Int>() {
            override suspend fun collectSafely(collector: FlowCollector<Int>) {
                leaked = collector
            }
        }
        runBlocking {
            flow.collect { }
            // Same coroutine as the collection, so only the ended collection can fail it.
            assertTrue(runCatching { leaked!!.emit(1) }.exceptionOrNull() is IllegalStateException)
        }
    }
}
