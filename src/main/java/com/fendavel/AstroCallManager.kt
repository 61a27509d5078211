/*
 * Stores the call identity given to init in process-wide fields. sendImAliveOnRingingCall reads
 * the participant back, throws IllegalStateException if init never ran, and logs the participant's
 * id with the push provider name.
 */
package com.fendavel

import android.content.Context
import android.util.Log

enum class ParticipantRole { DRIVER, CUSTOMER }

/** Who this device is in an in-app call. */
data class CallParticipant(
    val id: String,
    val name: String,
    val token: String,
    val participantRole: ParticipantRole,
)

/** The in-app audio call: set up once per process with the member's call identity. */
object AstroCallManager {
    @Volatile
    var participant: CallParticipant? = null
        private set
    private var apiKey: String = ""
    private var pushProviderName: String = ""

    fun init(
        context: Context,
        apiKey: String,
        participant: CallParticipant,
        firebasePushDeviceGeneratorProviderName: String,
    ) {
        this.apiKey = apiKey
        this.participant = participant
        pushProviderName = firebasePushDeviceGeneratorProviderName
    }

    /** Tells a call that is ringing for this member that the device is alive. */
    fun sendImAliveOnRingingCall() {
        val member = checkNotNull(participant) { "AstroCallManager.init was not called" }
        Log.i("AstroCallManager", "alive: ${member.id} via $pushProviderName")
    }
}
