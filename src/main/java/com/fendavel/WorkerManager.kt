/*
 * Schedules the staff availability background work. Both createWorkStaffAvailability overloads go
 * through enqueue, which picks the driver or picker worker from the stored staff profile. enqueue
 * then submits it as unique work under one name, replacing any pending run. CrewWorkerFactory
 * builds those two worker classes with their dependencies when WorkManager asks for them.
 */
package com.fendavel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.fendavel.driverimpl.worker.DriverAvailabilityWorker
import com.fendavel.driverimpl.worker.PickerAvailabilityWorker
import java.util.concurrent.TimeUnit
import javax.inject.Provider

/** Runs the staff-availability work of the member's role, one run at a time, under one name. */
class WorkerManager(private val context: Context, private val userSession: UserSession) {
    @Suppress("UNCHECKED_CAST")
    fun createWorkStaffAvailability(delayInSeconds: Long, constraints: Constraints): LiveData<WorkInfo?> =
        enqueue(delayInSeconds, constraints, Data.EMPTY) as LiveData<WorkInfo?>

    /**
     * Runs without constraints but passes data to the worker as input.
     */
    fun createWorkStaffAvailability(delayInSeconds: Long, data: Data): LiveData<WorkInfo> =
        enqueue(delayInSeconds, Constraints.NONE, data)

    fun cancelWorkByName(name: String) {
        WorkManager.getInstance(context).cancelUniqueWork(name)
    }

    private fun enqueue(delayInSeconds: Long, constraints: Constraints, data: Data): LiveData<WorkInfo> {
        // With no stored profile or no active role, the picker worker is chosen.
        val isDriver = userSession.staffModel?.currentActiveRole?.isAstroDriver() == true
        val request = (if (isDriver) OneTimeWorkRequestBuilder<DriverAvailabilityWorker>() else OneTimeWorkRequestBuilder<PickerAvailabilityWorker>())
            .setInitialDelay(delayInSeconds, TimeUnit.SECONDS)
            .setConstraints(constraints)
            .setInputData(data)
            .build()
        val workManager = WorkManager.getInstance(context)
        // REPLACE cancels any existing work of this name, so only the latest request remains.
        // Calling cancelWorkByName with STAFF_AVAILABILITY_WORK_NAME stops it.
        workManager.enqueueUniqueWork(STAFF_AVAILABILITY_WORK_NAME, ExistingWorkPolicy.REPLACE, request)
        // The LiveData follows only this request's id. It moves, for example, from ENQUEUED to
        // RUNNING to SUCCEEDED, or to CANCELLED when a later call replaces the request.
        return workManager.getWorkInfoByIdLiveData(request.id)
    }

    companion object {
        const val STAFF_AVAILABILITY_WORK_NAME = "updateStaffAvailabilityWorkName"
    }
}

/** Hands the availability workers, which take the same dependencies, what they need. */
internal class CrewWorkerFactory(private val component: AppComponent) : WorkerFactory() {
    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? {
        // Workers are matched by fully qualified class name. Any other name returns null, which
        // lets WorkManager fall back to its default creation.
        val create = when (workerClassName) {
            PickerAvailabilityWorker::class.java.name -> ::PickerAvailabilityWorker
            DriverAvailabilityWorker::class.java.name -> ::DriverAvailabilityWorker
            else -> return null
        }
        // Both worker constructors take the same parameters in the same order, so one call serves
        // either reference. The Provider wrappers build each use case only when the worker calls
        // get, and build a new one on each call.
        return create(
            appContext,
            workerParameters,
            CoroutineDispatchers(),
            Provider { RemoteConfigAutoAssignUseCase() },
            Provider { LocationUseCase(appContext) },
            Provider { StaffStatusUseCase(component.crewApi, component.userSession) },
            component.userSession,
            component.appPreference,
            CalendarDateProvider(),
            FraudAnalyticsAttributesUseCase(),
        )
    }
}
