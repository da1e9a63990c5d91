/*
 * Builds the shared failure for channel calls lacking a usable answer, coded channel-error and
 * naming the channel.
 */
package errors

import app.channel.ChannelError

object Errors {
    /** The failure for a call on [channelName] to which no usable answer arrived. */
    fun fromChannel(channelName: String): ChannelError =
        ChannelError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}
