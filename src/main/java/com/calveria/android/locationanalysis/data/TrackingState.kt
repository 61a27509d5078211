/*
 * Holds one process-wide flag, and @Volatile makes a write on one thread visible to reads on any
 * other.
 */
package com.calveria.android.locationanalysis.data

/**
 * Whether location tracking has been started in this process.
 */
object TrackingState {
    enum class State { NOT_STARTED, STARTED }

    @Volatile
    private var state = State.NOT_STARTED

    fun getState(): State = state

    fun setState(state: State) {
        this.state = state
    }
}
