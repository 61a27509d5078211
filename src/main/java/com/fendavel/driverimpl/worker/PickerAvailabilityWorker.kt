/*
 * Decides on each run whether to change the picker's availability on the backend, based on current
 * location against the hub radius, check-in or check-out state, an active break and whether picker
 * auto assign is on. doWork reads the remote interval, works out the next delay, fetches the
 * location, checks role and staff status, and only then calls updateStaffAvailability, which
 * forwards fraud attributes to the staff status use case. Results reach the caller through the
 * output Data keys "keyDelayInSeconds", "keyIsStaffStatusUpdated" and
 * "keyLocationOutOfCoverageMessage". The notification helpers serve getForegroundInfo, and the
 * companion's role set is shared by every worker instance in the process.
 */
package com.fendavel.driverimpl.worker

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.fendavel.AppPreference
import com.fendavel.R
import com.fendavel.CalendarDateProvider
import com.fendavel.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import com.fendavel.ErrorLogger
import com.fendavel.FraudAnalyticsAttributesUseCase
import com.fendavel.GeoUtils
import com.fendavel.LocationUseCase
import androidx.core.app.NotificationCompat
import javax.inject.Provider
import com.fendavel.RemoteConfigAutoAssignUseCase
import com.fendavel.RoleChecker
import com.fendavel.StaffStatusResponse
import com.fendavel.StaffStatusUseCase
import com.fendavel.UserSession
import androidx.work.ForegroundInfo
import kotlinx.coroutines.coroutineScope
import com.fendavel.network.exception.MessageErrorException
import com.fendavel.notificationManager
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * A CoroutineWorker that manages the Super Instant Picker availability state.
 *
 * Pickers are marked as 'available' or 'not available' based on their location relative
 * to the hub's radius and their check-in/check-out status.
 *
 * Edge cases:
 * - Role validation: exits early if the user is not a Super Instant Picker.
 * - Staff status validation: only processes if status is 'available' or 'not available'.
 * - Coverage: reports a message when the picker is out of the hub's coverage area.
 */

class PickerAvailabilityWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val coroutineDispatcher: CoroutineDispatchers,
    private val getRemoteConfigDriverAutoAssignUseCase: Provider<RemoteConfigAutoAssignUseCase>,
    private val getLocationUseCase: Provider<LocationUseCase>,
    private val updateStaffStatusUseCase: Provider<StaffStatusUseCase>,
    private val userSession: UserSession,
    private val appPreference: AppPreference,
    private val calendarContract: CalendarDateProvider,
    private val getFraudAnalyticsAttributesUseCase: FraudAnalyticsAttributesUseCase,
) : CoroutineWorker(appContext, workerParams), CoroutineScope {

    companion object {
        /**
         * Delay written into the output before anything else, so even an early failure still tells
         * the caller when to run next.
         */
        private const val DEFAULT_DELAY_INTERVAL_IN_SECONDS = 30
        /**
         * Fixed id, so each foreground run reuses and replaces the same notification.
         */
        private const val NOTIFICATION_ID_UPDATE_STAFF_AVAILABILITY = 2
        /**
         * Break-time value written back (as the string "0") after a successful status change.
         */
        private const val DRIVER_BREAK_TIME_DEFAULT_VALUE = 0L

        // Roles already reported as ineligible, so each role is logged only once.
        private val ineligibleRolesLogged = ConcurrentHashMap.newKeySet<String>()
    }

    /**
     * Called only after a status update that either reported location coverage or came from the
     * check-out path, so an out-of-coverage result keeps the stored break time.
     */
    private fun resetDriverBreakTimeToDefault() {
        appPreference.driverBreakTime = DRIVER_BREAK_TIME_DEFAULT_VALUE.toString()
    }


    /**
     * The location foreground service type is passed only from Android Q on; earlier versions get
     * the two-argument form without a service type.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notification = createNotification()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return ForegroundInfo(
                NOTIFICATION_ID_UPDATE_STAFF_AVAILABILITY,
                notification,
                android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
            )
        }

        return ForegroundInfo(
            NOTIFICATION_ID_UPDATE_STAFF_AVAILABILITY,
            notification,
        )
    }

    /**
     * All work, including the location and network calls, runs on the io dispatcher, and every
     * path returns a Result that carries outputData, failures included.
     */
    override suspend fun doWork(): Result = coroutineScope {
        withContext(coroutineDispatcher.io) {

            val outputData = Data.Builder()
            outputData.putInt("keyDelayInSeconds", DEFAULT_DELAY_INTERVAL_IN_SECONDS)
            val remoteConfigDriverAutoAssign =
                getRemoteConfigDriverAutoAssignUseCase.get().invoke()
            val interval = remoteConfigDriverAutoAssign.interval

            // Without an interval no delay can be derived, so the run fails and the caller still
            // receives the 30-second default.
            if (interval == null) {
                val errorMsg =
                    MessageErrorException("Auto assign is null")
                ErrorLogger.error(errorMsg.message.orEmpty(), errorMsg)
                return@withContext Result.failure(outputData.build())
            }

            // driverBreakTime is stored as a string and must parse as a Long here; the reset path
            // writes "0".
            val driverBreakTime = appPreference.driverBreakTime
            val remainingTimeInSeconds =
                calendarContract.getRemainingTimeInSecond(driverBreakTime.toLong())

            val delayInterval: Long = interval.toLong()
            outputData.putInt("keyDelayInSeconds", interval)

            // Shortens the next delay so the following run lands when the break ends. With an
            // interval of 60: remaining 20 gives 20, remaining 90 gives 60, and remaining -5 (no
            // break) gives 60. The toInt is exact because the value is at most the Int interval.
            if (remainingTimeInSeconds in 0..delayInterval) {
                outputData.putInt("keyDelayInSeconds", remainingTimeInSeconds.toInt())
            } else {
                outputData.putInt("keyDelayInSeconds", interval)
            }

            // A location failure is logged and fails the run; on success every branch leaves
            // through return@fold with the delay already set.
            return@withContext getLocationUseCase.get().invoke().fold(
                onSuccess = { location ->
                    val staffModel = userSession.staffModel
                    val currentActiveRole = staffModel?.currentActiveRole

                    if (staffModel != null && currentActiveRole != null) {

                        // Role guard: only Super Instant Pickers are handled.
                        val isSuperInstantPicker =
                            RoleChecker.isSuperInstantPicker(currentActiveRole)

                        // Any role that isn't a Super Instant Picker fails the run, but the log is
                        // written only the first time that role is seen.
                        if (!isSuperInstantPicker) {
                            logIneligibleRoleOnce(
                                role = currentActiveRole,
                                worker = "UpdateStaffAvailabilityWorker",
                            )
                            return@fold Result.failure(outputData.build())
                        }

                        // Staff Status Guard (only proceed for valid current states)
                        val isStaffStatusAvailable =
                            staffModel.staffStatus == "available"
                        // Exact, case-sensitive string matches; any other value, null included,
                        // fails the run below.
                        val isStaffStatusNotAvailable =
                            staffModel.staffStatus == "not available"
                        val staffStatusAllowed =
                            isStaffStatusAvailable || isStaffStatusNotAvailable

                        if (!staffStatusAllowed) {
                            val staffStatusNotAllowedError = MessageErrorException(
                                "Staff status is not allowed ${staffModel.staffStatus}"
                            )
                            ErrorLogger.error(
                                staffStatusNotAllowedError.message.orEmpty(),
                                staffStatusNotAllowedError
                            )
                            return@fold Result.failure(outputData.build())
                        }
                    } else {
                        // Reached when staffModel or its active role is null; nothing is sent to
                        // the backend.
                        val errorMsg =
                            MessageErrorException("Current role is null")
                        ErrorLogger.error(errorMsg.message.orEmpty(), errorMsg)
                        return@fold Result.failure(outputData.build())
                    }


                    val currentLatitude = location.latitude
                    val currentLongitude = location.longitude


                    val centerLatitude = staffModel.hubLatitude ?: 0.0
                    val centerLongitude = staffModel.hubLongitude ?: 0.0


                    val distanceKilometers =
                        GeoUtils.distanceCalculation(
                            centerLatitude,
                            centerLongitude,
                            currentLatitude,
                            currentLongitude
                        )

                    val isInsideRadius = GeoUtils.isInRadius(
                        distanceKilometers,
                        staffModel.hubRadius
                    )

                    val staffStatus =
                        userSession.staffModel?.staffStatus

                    val isOnBreak = remainingTimeInSeconds >= 0

                    if (staffModel.isCheckIn &&
                        !isOnBreak &&
                        !staffModel.isPickerAutoAssignActive
                    ) {
                        // This branch runs only while checked in, not on break (remaining below 0,
                        // so exactly 0 still counts as a break) and with picker auto assign off.
                        // Inside the radius while "not available" flips to available; outside
                        // while "available" flips to unavailable; any other combination changes
                        // nothing. The status here is read again from userSession rather than from
                        // the captured staffModel.
                        if (isInsideRadius && staffStatus == "not available") {
                            val updateStaffStatus = updateStaffAvailability(
                                isAvailable = true,
                                isOnDelivery = false,
                                latitude = currentLatitude,
                                longitude = currentLongitude,
                            )
                            // Set as soon as the call returns, whether or not the location was in
                            // coverage.
                            outputData.putBoolean("keyIsStaffStatusUpdated", true)

                            // Out of coverage, the backend message is passed out to the caller;
                            // in coverage, the break time is cleared.
                            val isLocationCoverage = updateStaffStatus.location.isLocationCoverage

                            // Out of coverage, the backend's message goes to the caller and the
                            // break time is kept; in coverage, the break time is cleared.
                            if (!isLocationCoverage) {
                                outputData.putString(
                                    "keyLocationOutOfCoverageMessage",
                                    updateStaffStatus.location.message
                                )
                            } else {
                                resetDriverBreakTimeToDefault()
                            }

                        } else {
                            // Mirror of the case above: leaving the radius while marked available
                            // makes the picker unavailable.
                            if (!isInsideRadius && staffStatus == "available") {

                                val updateStaffStatus = updateStaffAvailability(
                                    isAvailable = false,
                                    isOnDelivery = false,
                                    latitude = currentLatitude,
                                    longitude = currentLongitude,
                                )
                                outputData.putBoolean("keyIsStaffStatusUpdated", true)

                                val isLocationCoverage = updateStaffStatus.location.isLocationCoverage

                                if (!isLocationCoverage) {
                                    outputData.putString(
                                        "keyLocationOutOfCoverageMessage",
                                        updateStaffStatus.location.message
                                    )
                                } else {
                                    resetDriverBreakTimeToDefault()
                                }
                            }
                        }
                    } else {
                        // Reached when not checked in, on a break, or with auto assign active;
                        // only a checked-out picker still marked "available" is changed here.
                        if (staffModel.isCheckOut) {
                            if (staffStatus == "available") {
                                // The response is not inspected on this path, so the break time is
                                // reset whatever coverage the backend reports.
                                updateStaffAvailability(
                                    isAvailable = false,
                                    isOnDelivery = false,
                                    latitude = currentLatitude,
                                    longitude = currentLongitude,
                                )

                                outputData.putBoolean("keyIsStaffStatusUpdated", true)
                                resetDriverBreakTimeToDefault()
                            }
                        }
                    }
                    return@fold Result.success(outputData.build())
                },
                onFailure = { error ->
                    ErrorLogger.error(error.message ?: error.toString(), error)
                    Result.failure(outputData.build())
                },
            )
        }
    }

    /**
     * A fresh use case instance is taken from the Provider for each call, and the fraud attributes
     * are gathered again each time and passed as the last argument.
     */
    private suspend fun updateStaffAvailability(
        isAvailable: Boolean,
        isOnDelivery: Boolean,
        latitude: Double,
        longitude: Double,
    ): StaffStatusResponse =
        updateStaffStatusUseCase.get().invoke(
            isAvailable,
            isOnDelivery,
            latitude,
            longitude,
            getFraudAnalyticsAttributesUseCase()
        )

    /**
     * Registers a default-importance channel with badges turned off. If notificationManager()
     * yields null, the channel is not registered but is still returned.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(
        channelId: String,
        channelName: String
    ): NotificationChannel {
        val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
        notificationChannel.setShowBadge(false)
        val notificationManager = applicationContext.notificationManager()
        notificationManager?.createNotificationChannel(notificationChannel)
        return notificationChannel
    }

    // Logs unexpected worker usage once per role value to avoid log spam.
    private fun logIneligibleRoleOnce(role: Any, worker: String) {
        // The role's toString is the key; add returns false when the key is already present, which
        // suppresses repeat logs.
        val safeKey = role.toString()
        val isFirstLog = ineligibleRolesLogged.add(safeKey)
        if (!isFirstLog) return
        ErrorLogger.error(
            message = "Skipping staff availability update for ineligible role",
            customData = mapOf(
                "role" to safeKey,
                "worker" to worker
            )
        )
    }

    private fun createNotification(): Notification {
        // The same channel id is used for the channel and the builder; on Android O and later the
        // channel is registered before each notification is built.
        val channelId = "create.location"
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel(channelId, "Background Service")
        }
        // Ongoing, so the user can't swipe it away while work runs; one drawable serves as both
        // the small and the large icon. Priority 0 matches PRIORITY_DEFAULT before Android O, and
        // 1 matches PRIORITY_HIGH afterwards, where channel importance governs instead.
        val notificationBuilder = NotificationCompat.Builder(applicationContext, channelId)
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_push_notification)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    applicationContext.resources,
                    R.drawable.ic_push_notification
                )
            )
            .setContentTitle(applicationContext.getString(R.string.text_running_in_background))
            .setContentText(applicationContext.getString(R.string.text_running_in_background))
            .setCategory("service")
            .setPriority(if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) 0 else 1)
        // Built fresh on each getForegroundInfo call.
        return notificationBuilder.build()
    }
}
