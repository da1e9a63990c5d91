/*
 * Turns the raw reply to a message sent over a Flutter BasicMessageChannel into a Kotlin Result
 * and passes it to callback, which is the only way the outcome leaves reply. Every branch reads
 * the same envelope. A List with more than one element is an error given as code, message and
 * details, and it becomes a ChannelError failure. A shorter List is a success, and anything that
 * is not a List, null included, becomes a failure built by Errors.fromChannel from channelName.
 * The index field only changes how a success is read: 12 yields a nullable String, 16 a required
 * Boolean, 20 a required list of Strings, and every other index, including numbers outside 0 to
 * 27, yields Unit.
 */
package app.channel

import errors.Errors
import io.flutter.plugin.common.BasicMessageChannel

/**
 * Handles the reply to a message sent over [channelName] and passes it on to [callback].
 * [index] selects which call the reply belongs to.
 */
class ChannelHandler(
    val callback: (Result<Any?>) -> Unit,
    val channelName: String,
    val index: Int
) : BasicMessageChannel.Reply<Any?> {
    /**
     * Called with the other side's answer. It returns nothing and reports only through callback,
     * which runs once at the end of whichever branch is taken. The failures it builds are passed
     * on as values, not thrown. A failed cast on an envelope element, such as a non-String code,
     * does throw out of reply before callback is reached.
     */
    override fun reply(message: Any?) {
    
        // Selects the decoding for the call this handler was built for. The twenty-eight explicit
        // cases and the else differ only in their success step, so index 3 and index 99 give
        // identical results for the same message. Only 12, 16 and 20 read a value out of the
        // reply.
        when (index) {
            0 -> {
                // The declared type Result<Any?> lets Unit, String?, Boolean and List results all
                // pass through the single callback type. The when without a subject tests its
                // conditions in order and takes the first one that holds.
                val wrapped: Result<Any?> = when {
                    // The is check smart-casts message so that size and indexing can be used
                    // below. A null message is not a List, so it falls to the channel failure at
                    // the end of this when.
                    message is List<*> -> {
                        when {
                            // More than one element marks an error envelope. Example:
                            // listOf("bad-arg", "missing id", null) has size 3, so it becomes a
                            // failure holding ChannelError("bad-arg", "missing id", null).
                            message.size > 1 -> {
                                // The error code must be a String. An element of another type
                                // throws ClassCastException here, and callback is not called for
                                // this reply.
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                // The nullable cast lets a null third element become null details
                                // instead of causing a cast failure.
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                // A one-element or empty list counts as success. Index 0 does not
                                // read the element, so listOf(42) and listOf(null) both give
                                // Result.success(Unit).
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                // The callback gets failures as Result values. It must therefore inspect the
                // Result, for example with onSuccess and onFailure, rather than expect an
                // exception.
                callback(wrapped)
            }
            // Index 1 decodes exactly like index 0. listOf(null) gives success(Unit), and
            // listOf("c", "m", "d") gives a ChannelError failure holding those three strings.
            1 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                // Success here carries no data, so the callback only learns that
                                // the call completed.
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 2 also reports Unit on success. A reply that is a bare String such as "ok",
            // rather than a List, skips the size test and becomes the channel failure.
            2 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 3 needs at least two elements before it recognises an error envelope. A
            // one-element list holding only an error code string, such as listOf("err"), is
            // therefore still read as success(Unit).
            3 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 4 decodes like index 0. For a malformed reply, channelName is the only context
            // handed to Errors.fromChannel.
            4 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 5 decodes like index 0. ChannelError is passed to Result.failure, which only
            // accepts a Throwable, so the callback can rethrow it with getOrThrow if it prefers
            // exceptions.
            5 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 6 returns success(Unit) for an empty list as well, because its success path
            // reads no element.
            6 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 7 decodes like index 0. A Map or any other non-List value counts as a
            // malformed reply even if it holds a code and a message, because only the List shape
            // is checked.
            7 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 8 follows the index 0 rules. The elements are read by position, so the order
            // code, message, details is part of the contract with the sender.
            8 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 9 follows the index 0 rules. The callback runs on the same call stack as
            // reply, before reply returns.
            9 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 10 follows the index 0 rules. The handler's fields are read-only and nothing
            // is stored between replies, so repeated replies to one handler are decoded the same
            // way.
            10 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 11 follows the index 0 rules. Its success result is Unit whatever the single
            // element holds.
            11 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            12 -> {
                // The reply carries a nullable String value.
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            // Errors are still checked first, so a reply with two or more elements
                            // never reaches the String cast below.
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                // listOf("abc") gives success("abc"), and listOf(null) gives
                                // success(null). A non-String element such as 5 throws
                                // ClassCastException before callback runs.
                                Result.success(message[0] as String?)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            13 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            14 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            15 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            16 -> {
                // The reply carries a non-null Boolean value.
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                // The null test must come before the cast, because casting null to
                                // Boolean throws. listOf(true) gives success(true), and
                                // listOf(null) gives the failure below.
                                if (message[0] != null) {
                                    Result.success(message[0] as Boolean)
                                } else {
                                    // A missing required value is reported with code null-error
                                    // and empty, not null, details, so it reaches the callback as
                                    // an ordinary ChannelError.
                                    Result.failure(ChannelError("null-error", "Flutter api returned null value for non-null return value.", ""))
                                }
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 17 returns to the Unit rule of index 0.
            17 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 18 follows the index 0 rules. A reply such as listOf(false) still yields
            // success(Unit), whereas under index 16 it would yield success(false).
            18 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 19 follows the index 0 rules. listOf("x") gives success(Unit), whereas under
            // index 12 the same reply would give success("x").
            19 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            20 -> {
                // The reply carries a non-null list of Strings.
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                // As with index 16, null is rejected before the cast, because
                                // casting null to List<String> throws.
                                if (message[0] != null) {
                                    // Because of type erasure, the cast only checks that the value
                                    // is a List. listOf(1, 2) passes here and fails later, when
                                    // one of its elements is read as a String.
                                    @Suppress("UNCHECKED_CAST")
                                    Result.success(message[0] as List<String>)
                                } else {
                                    // This is the same null-error failure as index 16, so both
                                    // required-value indexes report a missing value the same way.
                                    Result.failure(ChannelError("null-error", "Flutter api returned null value for non-null return value.", ""))
                                }
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 21 follows the index 0 rules. Only message.size decides between success and
            // error, so the contents of a one-element list never produce a failure.
            21 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            22 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 23 follows the index 0 rules. The channel failure is chosen only for non-List
            // replies, so a List of any element types still goes through the size test.
            23 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            24 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 25 follows the index 0 rules. Its code and message elements must both be
            // Strings, and only details may be null.
            25 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 26 follows the index 0 rules. A reply of listOf(null, null) has size 2 and is
            // treated as an error, so the cast of its null code to String throws.
            26 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            // Index 27 is the last explicit case and decodes like index 0.
            27 -> {
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                callback(wrapped)
            }
            else -> {
                // Indexes outside 0 to 27, such as -1 or 28, land here and decode exactly like
                // index 0 instead of being rejected.
                val wrapped: Result<Any?> = when {
                    message is List<*> -> {
                        when {
                            message.size > 1 -> {
                                val code: String = message[0] as String
                                val msg: String = message[1] as String
                                val details: String? = message[2] as String?
                                Result.failure(ChannelError(code, msg, details))
                            }
                            else -> {
                                Result.success(Unit)
                            }
                        }
                    }
                    else -> Result.failure(Errors.fromChannel(channelName))
                }
                // As in every branch, the callback runs once with the decoded Result as the last
                // step of reply.
                callback(wrapped)
            }
        }
    }
}
