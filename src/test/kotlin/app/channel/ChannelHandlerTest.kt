/*
 * Drives ChannelHandler's Reply directly, as the engine would, and checks the one Result handed to
 * its callback. One-element lists are successes whose type depends on the index, three-element
 * lists are remote errors read as code, message and details, and null or a non-list means the
 * channel itself failed.
 */
package app.channel

import io.flutter.plugin.common.BasicMessageChannel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ChannelHandlerTest {
    /**
     * Runs from -1 through 27, so each loop also covers a negative index.
     */
    private val allIndexes = (-1..27).toList()

    /** Hands [message] to a ChannelHandler as the engine does and returns the Result it passes on. */
    private fun answer(index: Int, message: Any?, channelName: String = "test.channel"): Result<Any?> {
        val results = mutableListOf<Result<Any?>>()
        val reply: BasicMessageChannel.Reply<Any?> = ChannelHandler({ results.add(it) }, channelName, index)
        reply.reply(message)
        // Fails unless the callback ran exactly once, so no answer is dropped or doubled.
        assertEquals(1, results.size)
        return results[0]
    }

    /**
     * The cast fails, failing the test, when the Result succeeded or holds another Throwable.
     */
    private fun failure(result: Result<Any?>): ChannelError = result.exceptionOrNull() as ChannelError

    @Test
    fun callsThatReturnNothingGiveUnit() {
        // Every index but 12, 16 and 20 gives Unit, whatever the single element holds.
        for (index in allIndexes - listOf(12, 16, 20)) {
            assertEquals(Result.success(Unit), answer(index, listOf("ignored")), "index $index")
        }
    }

    @Test
    fun index12GivesNullableString() {
        assertEquals(Result.success("abc"), answer(12, listOf("abc")))
        assertEquals(Result.success(null), answer(12, listOf(null)))
    }

    @Test
    fun index16GivesBooleanAndRejectsNull() {
        assertEquals(Result.success(true), answer(16, listOf(true)))
        assertEquals("null-error", failure(answer(16, listOf(null))).code)
    }

    @Test
    fun index20GivesListOfStringsAndRejectsNull() {
        assertEquals(Result.success(listOf("a", "b")), answer(20, listOf(listOf("a", "b"))))
        assertEquals("null-error", failure(answer(20, listOf(null))).code)
    }

    @Test
    fun errorAnswerGivesChannelError() {
        for (index in allIndexes) {
            val error = failure(answer(index, listOf("not-found", "missing", null)))
            assertEquals("not-found", error.code, "index $index")
            assertEquals("missing", error.message)
            assertNull(error.details)
        }
    }

    @Test
    fun noUsableAnswerGivesChannelFailure() {
        for (index in allIndexes) {
            // Null and a bare string both count as no usable answer, whatever the index.
            for (message in listOf(null, "not a list")) {
                val error = failure(answer(index, message, "my.channel"))
                assertEquals("channel-error", error.code, "index $index")
                assertTrue(error.message!!.contains("my.channel"))
            }
        }
    }
}
