package com.evlaza.flutter_branch

/**
 * Every call is a no-op, yet callers still build the message strings.
 */
object BranchLogger {
    // Messages are discarded; no logging output is produced.
    fun log(message: String) {
    }
}
