// Stand-in for Flutter's embedding (io.flutter.plugin.common), which no registry here serves.
// It holds only what this project uses: the Reply that the Flutter engine calls with the Dart
// side's decoded answer to a message.
package io.flutter.plugin.common

/**
 * Unlike Flutter's generic BasicMessageChannel<T>, with messenger, name, codec and send methods,
 * this stub holds only Reply.
 */
class BasicMessageChannel {
    interface Reply<T> {
        fun reply(reply: T)
    }
}
