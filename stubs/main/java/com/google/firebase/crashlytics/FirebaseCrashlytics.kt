/*
 * Stand-in for Firebase Crashlytics (not served by the registry): what the app reports goes to the
 * log.
 */
package com.google.firebase.crashlytics

import android.util.Log
import com.google.firebase.Firebase

class FirebaseCrashlytics private constructor() {
    fun setUserId(id: String) {
        Log.i(TAG, "user id '$id'")
    }

    fun setCustomKey(key: String, value: String) {
        Log.i(TAG, "$key = '$value'")
    }

    fun recordException(throwable: Throwable) {
        Log.w(TAG, "non-fatal", throwable)
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
