package app.channel

/**
 * A failure answered over a channel. [code] is what code that reacts to the failure matches on,
 * [message] says what went wrong and [details] may carry more.
 */
class ChannelError(
    val code: String,
    message: String,
    val details: String?
) : Throwable(message)
