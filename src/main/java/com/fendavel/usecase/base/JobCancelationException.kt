/*
 * An IOException that carries an optional error code; only the two-argument constructor sets it,
 * otherwise it is null.
 */
package com.fendavel.usecase.base

import java.io.IOException

class JobCancelationException : IOException {
    val errorCode: String?

    constructor(message: String) : super(message) {
        errorCode = null
    }

    constructor(message: String, errorCode: String) : super(message) {
        this.errorCode = errorCode
    }
}
