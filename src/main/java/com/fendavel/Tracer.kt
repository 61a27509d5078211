/*
 * Logs how long a composable screen stays in composition. TracerLifecycleSideEffect reads the
 * Tracer provided through LocalTracer, calls start when it enters composition and calls stop when
 * it leaves. stop logs the milliseconds elapsed since the latest start.
 */
package com.fendavel

import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.staticCompositionLocalOf

/** Screen-load tracing: marks when a feature screen starts and stops showing. */
class Tracer {
    /**
     * Set by each start. stop subtracts it from elapsedRealtime, which keeps counting through deep
     * sleep and does not jump when the wall clock changes.
     */
    private var startedAt = 0L

    fun start(name: String) {
        startedAt = SystemClock.elapsedRealtime()
        Log.d(TAG, "start $name")
    }

    fun stop(name: String) {
        Log.d(TAG, "stop $name after ${SystemClock.elapsedRealtime() - startedAt} ms")
    }

    private companion object {
        const val TAG = "Tracer"
    }
}

/**
 * Reading this where no Tracer was provided throws with this message; there is no default Tracer.
 */
val LocalTracer = staticCompositionLocalOf<Tracer> { error("No Tracer provided") }

@Composable
fun TracerLifecycleSideEffect(name: String = "screen") {
    val tracer = LocalTracer.current
    // The effect is keyed on the tracer, so if a different Tracer is provided, the old one's stop
    // runs before the new one's start.
    DisposableEffect(tracer) {
        tracer.start(name)
        onDispose { tracer.stop(name) }
    }
}
