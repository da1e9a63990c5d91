/*
 * Hands ChannelHandlers at four indexes a one-element answer list and prints each Result, showing
 * how each index decodes.
 */
package app.example

import app.channel.ChannelHandler
import io.flutter.plugin.common.BasicMessageChannel

/**
 * Does the Flutter engine's part, which can't run here: hands each ChannelHandler an answer as the
 * engine delivers it, a decoded List, and prints the Result its callback gets.
 */
fun main() {
    // As the tests show, index 0 yields Unit, while 12, 16 and 20 yield the String, Boolean and
    // list.
    val answers = listOf(
        0 to listOf(null),
        12 to listOf("hello"),
        16 to listOf(true),
        20 to listOf(listOf("a", "b"))
    )
    for ((index, answer) in answers) {
        val reply: BasicMessageChannel.Reply<Any?> =
            ChannelHandler({ println("index $index: $it") }, "example.channel", index)
        reply.reply(answer)
    }
}
