package com.fendavel.ktutil.exception

/** A failure worth reporting that doesn't stop the app. */
class NonFatalException(message: String, val source: String = "") : Exception(message)
