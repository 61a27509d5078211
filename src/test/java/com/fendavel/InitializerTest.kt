/*
 * Robolectric tests of start-up set-up. Remote config defaults must read back without any fetch.
 * The in-app call initializer must register a driver participant once the preferences and the
 * saved session allow a call.
 */
package com.fendavel

import android.app.Application
import com.fendavel.crew.initializer.InAppCallInitializer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InitializerTest {
    private val app = AppHarness()
    private val application: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = app.stop()

    @Test
    fun remoteConfigDefaultsAreActiveFromTheStart() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        assertTrue(remoteConfig.getBoolean("pin_offer_enable"))
        assertEquals(30L, remoteConfig.getLong("auto_assign_interval_seconds"))
        // 12 * 60 * 60 gives 43200 seconds, a twelve-hour minimum between fetches.
        assertEquals(12 * 60 * 60L, remoteConfig.settings.minimumFetchIntervalInSeconds)
    }

    @Test
    fun theCallIsSetUpForADriverWithAnOrderAndACallToken() {
        // Audio call capability and an existing driver order are saved before the initializer
        // runs. The session is saved with call token call-token-m1, which the wait below looks for
        // on the participant.
        AppPreference(application).apply {
            saveAudioCallCapability(true)
            saveDriverOrderExists(true)
        }
        UserSession(application).saveLogin(app.backend.signIn(app.driver), "call-token-m1", "m1")
        InAppCallInitializer().create(application)
        app.waitUntil("the call set-up") { AstroCallManager.participant?.token == "call-token-m1" }
        assertEquals(ParticipantRole.DRIVER, AstroCallManager.participant?.participantRole)
    }
}
