/*
 * Decides, during a background work run, whether a checked-in driver whose break has ended should
 * be switched to available or unavailable, based on whether the device is inside the hub radius.
 * doWork reads the remote auto-assign interval, the stored break time, the device location and the
 * session staff model in that order. It calls the staff status use case only when the session
 * status disagrees with the driver's position. Every result, failures included, carries a delay in
 * seconds under keyDelayInSeconds in its output data. getForegroundInfo supplies the ongoing
 * notification that lets the work run as a location foreground service.
 */
package com.fendavel.driverimpl.worker

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.fendavel.AppPreference
import com.fendavel.CalendarDateProvider
import com.fendavel.CoroutineDispatchers
import com.fendavel.ErrorLogger
import com.fendavel.FraudAnalyticsAttributesUseCase
import com.fendavel.LocationUseCase
import com.fendavel.R
import com.fendavel.RemoteConfigAutoAssignUseCase
import com.fendavel.StaffStatusResponse
import com.fendavel.StaffStatusUseCase
import com.fendavel.UserSession
import com.fendavel.GeoUtils.distanceCalculation
import com.fendavel.isAstroDriver
import com.fendavel.GeoUtils.isInRadius
import javax.inject.Provider
import com.fendavel.network.exception.MessageErrorException
import com.fendavel.notificationManager
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * The use cases arrive as Providers and are resolved with get() inside each call. Apart from the
 * companion's shared set, the worker keeps no state between runs.
 */
internal class DriverAvailabilityWorker(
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
) : CoroutineWorker(appContext, workerParams),
    CoroutineScope {

    override suspend fun doWork(): Result =
        coroutineScope {
            withContext(coroutineDispatcher.io) {
                // The builder starts at the 30-second default, so the auto-assign failure below
                // still outputs a delay. Later branches overwrite this value in the same builder.
                val data =
                    Data.Builder()
                        .putInt("keyDelayInSeconds", DEFAULT_DELAY_INTERVAL_IN_SECONDS)
                // A null interval from remote config ends the run as a failure after logging,
                // carrying the default delay of 30.
                val autoAssignInterval =
                    getRemoteConfigDriverAutoAssignUseCase.get().invoke().interval
                        ?: return@withContext Result.failure(
                            data.build()
                                .also {
                                    val throwable = MessageErrorException("Auto assign is null")
                                    ErrorLogger.error(
                                        message = throwable.message ?: "",
                                        throwable = throwable,
                                    )
                                },
                        )
                // A negative value is the only case in which the status update further down may
                // run, so a break still in progress blocks any change.
                val remainingTime =
                    calendarContract.getRemainingTimeInSecond(
                        appPreference.driverBreakTime.toLong(),
                    )
                data.putInt("keyDelayInSeconds", autoAssignInterval)
                // The delay is the remaining break time when it lies within 0..interval, otherwise
                // the interval. For example, with interval 60: remaining 20 gives 20, while
                // remaining -5 or 100 gives 60.
                if ((remainingTime in 0..autoAssignInterval).not()) {
                    data.putInt("keyDelayInSeconds", autoAssignInterval)
                } else {
                    data.putInt("keyDelayInSeconds", remainingTime.toInt())
                }
                val locationQueryResult = getLocationUseCase.get().invoke()
                // The failure result already holds the computed delay. Nothing past this point
                // runs without a location, so the getOrThrow below cannot throw.
                if (locationQueryResult.isFailure) {
                    locationQueryResult.exceptionOrNull()?.let { throwable ->
                        ErrorLogger.error(
                            message = throwable.message ?: throwable.toString(),
                            throwable = throwable,
                        )
                    }
                    return@withContext Result.failure(data.build())
                }
                val staffModel = userSession.staffModel
                val currentActiveRole =
                    staffModel?.currentActiveRole
                        ?: return@withContext Result.failure(
                            data.build()
                                .also {
                                    val throwable = MessageErrorException("Current role is null")
                                    ErrorLogger.error(
                                        message = throwable.message ?: "",
                                        throwable = throwable,
                                    )
                                },
                        )
                // Drivers in other roles fail the run with the delay still set. The log happens at
                // most once per role value for the whole process.
                if (currentActiveRole.isAstroDriver().not()) {
                    logIneligibleRoleOnce(currentActiveRole, "UpdateStaffStatusWorker")
                    return@withContext Result.failure(data.build())
                }
                val location = locationQueryResult.getOrThrow()
                val currentLatitude = location.latitude
                val currentLongitude = location.longitude
                // Missing hub coordinates fall back to 0.0, so the distance is measured from that
                // point rather than skipped.
                val distance =
                    distanceCalculation(
                        staffModel.hubLatitude ?: .0,
                        staffModel.hubLongitude ?: .0,
                        currentLatitude,
                        currentLongitude,
                    )
                val isInRadius = isInRadius(distance, staffModel.hubRadius)
                // Status is read from the session again and compared with the exact strings "not
                // available" and "available". Any other value leads to no update.
                val staffStatus = userSession.staffModel?.staffStatus
                // An update needs all three conditions: the break is over, the driver is checked
                // in, and auto-assign is off. Otherwise the run succeeds with only the delay.
                if (remainingTime < 0 && staffModel.isCheckIn &&
                    staffModel.isDriverAutoAssignActive.not()
                ) {
                    if (isInRadius &&
                        staffStatus == "not available"
                    ) {
                        // isOnDelivery is always passed as false from this worker.
                        val response = updateStaffAvailability(true, false, currentLatitude, currentLongitude)
                        data.putBoolean("keyIsStaffStatusUpdated", true)
                        // When the location is outside coverage, the server message is forwarded
                        // and the stored break time is kept. Only a covered location resets the
                        // break time.
                        if (response.location.isLocationCoverage.not()) {
                            data.putString("keyLocationOutOfCoverageMessage", response.location.message)
                        } else {
                            resetDriverBreakTimeToDefault()
                        }
                        Result.success(data.build())
                    } else if (isInRadius.not() && staffStatus == "available") {
                        val response =
                            updateStaffAvailability(false, false, currentLatitude, currentLongitude)
                        data.putBoolean("keyIsStaffStatusUpdated", true)
                        if (response.location.isLocationCoverage.not()) {
                            data.putString("keyLocationOutOfCoverageMessage", response.location.message)
                        } else {
                            resetDriverBreakTimeToDefault()
                        }
                        Result.success(data.build())
                    } else {
                        Result.success(data.build())
                    }
                } else {
                    Result.success(data.build())
                }
            }
        }

    /**
     * Stores 0 as a string, the same form that doWork reads back through toLong().
     */
    private fun resetDriverBreakTimeToDefault() {
        appPreference.driverBreakTime = DRIVER_BREAK_TIME_DEFAULT_VALUE.toString()
    }

    /**
     * Fraud analytics attributes are computed anew on each call and sent with the availability
     * flags and coordinates.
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
            getFraudAnalyticsAttributesUseCase(),
        )

    /**
     * From Android Q the foreground info declares the location service type. Earlier versions use
     * the two-argument constructor, which has no type.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notification = createNotification()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                NOTIFICATION_ID_UPDATE_STAFF_AVAILABILITY,
                notification,
                FOREGROUND_SERVICE_TYPE_LOCATION,
            )
        } else {
            ForegroundInfo(NOTIFICATION_ID_UPDATE_STAFF_AVAILABILITY, notification)
        }
    }

    private fun createNotification(): Notification {
        val notificationChannelId = "create.location"
        // Channels exist only from Android O. The channel is created on every call, and the
        // builder below refers to it by the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(notificationChannelId, "Background Service")
        }

        val notificationCompat =
            NotificationCompat.Builder(applicationContext, notificationChannelId).apply {
                setOngoing(true)
                setSmallIcon(R.drawable.ic_push_notification)
                setLargeIcon(
                    BitmapFactory.decodeResource(
                        applicationContext.resources,
                        R.drawable.ic_push_notification,
                    ),
                )
                setContentTitle(applicationContext.getString(R.string.text_running_in_background))
                setContentText(applicationContext.getString(R.string.text_running_in_background))
                setCategory(Notification.CATEGORY_SERVICE)
                // From Android O the channel importance (default) governs how the notification is
                // shown, so this priority matters mainly on older versions.
                setPriority(
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        NotificationCompat.PRIORITY_DEFAULT
                    } else {
                        NotificationCompat.PRIORITY_HIGH
                    },
                )
            }

        return notificationCompat.build()
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(
        notificationChannelId: String,
        notificationChannelName: String,
    ): NotificationChannel {
        val channel =
            NotificationChannel(
                notificationChannelId,
                notificationChannelName,
                NotificationManager.IMPORTANCE_DEFAULT,
            )
        channel.setShowBadge(false)
        val notificationManager = applicationContext.notificationManager()
        // If the manager is null, the channel is not registered, but it is still returned.
        notificationManager?.createNotificationChannel(channel)
        return channel
    }

    /**
     * Logs an ineligible role only the first time its string form is seen. The set lives in the
     * companion, so repeated runs and workers in the same process share it.
     */
    private fun logIneligibleRoleOnce(
        role: Any,
        source: String,
    ) {
        val key = role.toString()
        // add returns false when the key is already present, which suppresses the repeat log.
        if (ineligibleRolesLogged.add(key).not()) return
        val message = "Skipping staff status update for ineligible role"
        ErrorLogger.error(
            message = message,
            customData = mapOf("role" to key, "worker" to source),
        )
    }

    @Suppress("ktlint:standard:discouraged-comment-location")
    private companion object {
        private const val DEFAULT_DELAY_INTERVAL_IN_SECONDS = 30
        private const val DRIVER_BREAK_TIME_DEFAULT_VALUE = 0L
        private const val NOTIFICATION_ID_UPDATE_STAFF_AVAILABILITY = 2
        /**
         * This concurrent key set lets workers running at the same time add keys without losing
         * any. It is never cleared, so it grows by one entry per distinct role string.
         */
        private val ineligibleRolesLogged = ConcurrentHashMap.newKeySet<String>()
    }
}
