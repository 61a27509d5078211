/*
 * Asks the store for update info, sorts it into an AppUpdateResult, and starts or resumes the
 * immediate update flow through an activity result launcher. A private await turns the store's
 * Task into a suspend call, so evaluate and resumeIfInProgress suspend until the task succeeds or
 * fails. The loggers write fixed events to logcat. RemoteConfigRepository reads flags from the
 * Remote Config singleton on every call.
 */
package com.fendavel

import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/** An update that the store offers. */
class UpdateInfo(val appUpdateInfo: AppUpdateInfo)

sealed class AppUpdateResult {
    class Available(val info: UpdateInfo) : AppUpdateResult()
    object ForceUpdate : AppUpdateResult()
    /** The store has the update, but the device's admin doesn't let the app install it. */
    object Blocked : AppUpdateResult()
    class Failed(val cause: Throwable) : AppUpdateResult()
}

/** The store's immediate in-app update. */
class AppUpdater(private val appUpdateManager: AppUpdateManager) {
    /**
     * The checks run in order and the first match wins. Any exception, including a failed task
     * rethrown by await, becomes Failed instead of propagating.
     */
    suspend fun evaluate(): AppUpdateResult = try {
        val info = appUpdateManager.appUpdateInfo.await()
        when {
            info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE -> AppUpdateResult.ForceUpdate
            info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) -> AppUpdateResult.Available(UpdateInfo(info))
            else -> AppUpdateResult.Blocked
        }
    } catch (e: Exception) {
        AppUpdateResult.Failed(e)
    }

    /**
     * Returns the library's answer on whether the requested flow was started.
     */
    fun startImmediate(info: UpdateInfo, launcher: ActivityResultLauncher<IntentSenderRequest>): Boolean =
        appUpdateManager.startUpdateFlowForResult(
            info.appUpdateInfo,
            launcher,
            AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE),
        )

    /** Brings back an immediate update that was left running; true when none was, or it went on. */
    suspend fun resumeIfInProgress(launcher: ActivityResultLauncher<IntentSenderRequest>): Boolean {
        val info = appUpdateManager.appUpdateInfo.await()
        // Only an update that is already in progress is restarted, and any other availability
        // counts as nothing to resume.
        if (info.updateAvailability() != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) return true
        return startImmediate(UpdateInfo(info), launcher)
    }
}

/**
 * The continuation resumes once, with the task's result on success or its exception on failure.
 * Listeners added without an executor run on the main thread.
 */
private suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { continuation ->
    addOnSuccessListener { continuation.resume(it) }
    addOnFailureListener { continuation.resumeWithException(it) }
}

class AppUpdateLogger {
    fun immediateShown() = log("immediate update shown")
    fun immediateCancelledOrFailed() = log("immediate update cancelled or failed")
    fun mdmBlocked() = log("update blocked by the device admin")
    fun evaluateError(throwable: Throwable) = ErrorLogger.error("update check failed", throwable)

    private fun log(event: String) {
        Log.i("AppUpdate", event)
    }
}

class PinLogger {
    fun pinOfferShown() = log("pin offer shown")
    fun pinOfferAccepted() = log("pin offer accepted")
    fun pinOfferDismissed() = log("pin offer dismissed")

    private fun log(event: String) {
        Log.i("Pin", event)
    }
}

class RemoteConfigRepository {
    /**
     * A key that is unset reads as false, the Remote Config default for booleans.
     */
    fun isSupplyChainInAppUpdateEnable(): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean("supply_chain_in_app_update_enable")

    fun isPinOfferEnabled(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("pin_offer_enable")

    fun minimumAppVersion(): String = FirebaseRemoteConfig.getInstance().getString("minimum_app_version")
}
