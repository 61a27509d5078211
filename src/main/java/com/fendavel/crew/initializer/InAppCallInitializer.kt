/*
 * Starts in-app audio calling for the signed-in driver at app startup, on an IO coroutine.
 * Dependencies are injected inside that coroutine. Call setup then runs only if audio calls are
 * enabled, a driver order exists and a stream token is present. Init failures are logged, not
 * thrown, while coroutine cancellation still propagates.
 */
package com.fendavel.crew.initializer

import android.content.Context
import androidx.startup.Initializer
import com.fendavel.AppPreference
import com.fendavel.AstroCallManager
import com.fendavel.AstroInjector
import com.fendavel.BuildConfigInfo
import com.fendavel.CallParticipant
import com.fendavel.ErrorLogger
import com.fendavel.ParticipantRole
import com.fendavel.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import javax.inject.Inject

internal class InAppCallInitializer : Initializer<Unit> {

    /**
     * Set by inject at the start of the coroutine, so reading these before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var userSession: UserSession

    @Inject
    lateinit var appPreference: AppPreference

    private val scope = CoroutineScope(Dispatchers.IO)

    override fun create(context: Context) {
        scope.launch {
            val astroComponent = AstroInjector.resolve(context)
            astroComponent.inject(this@InAppCallInitializer)
            // These checks need the injected preferences, so they must come after inject; each
            // failed check ends the coroutine without error.
            if (!appPreference.audioCallCapability) return@launch
            if (!appPreference.driverOrderExists) {
                return@launch
            }

            // An empty or whitespace-only token also skips setup.
            if (userSession.streamToken.isBlank()) {
                return@launch
            }

            try {
                AstroCallManager.init(
                    context = context,
                    apiKey = "YOUR_STREAM_API_KEY",
                    participant = CallParticipant(
                        id = userSession.streamMemberId,
                        name = userSession.staffModel?.name ?: "",
                        token = userSession.streamToken,
                        participantRole = ParticipantRole.DRIVER,
                    ),
                    firebasePushDeviceGeneratorProviderName = if (BuildConfigInfo.environment == "prod") {
                        "crewapp-pushnotif-fcm-prod"
                    } else if (BuildConfigInfo.environment == "staging") {
                        "crewapp-pushnotif-fcm-dev"
                    } else {
                        "crewapp-pushnotif-fcm-dev"
                    },
                )
                // Runs only if init returned normally; if init throws, this call is skipped.
                AstroCallManager.sendImAliveOnRingingCall()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ErrorLogger.error("InAppCallInitializer: AstroCallManager.init failed", e)
            }
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return mutableListOf()
    }
}
