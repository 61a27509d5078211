/*
 * Drives a driver's hub detail screen through two LiveData streams: uiState carries the list rows
 * built by DetailHubUiUpdater, and eventState carries the result of reporting arrival at a hub.
 * postArrivedPickup and startLocationUpdate run their use cases inside launchCatchError, whose
 * catch blocks log failures with Timber; only the arrival call also turns a failure into an event.
 * Use cases are held as Providers and fetched with get() only when their method runs.
 */
package com.fendavel.driverimpl.view.presenter

import com.fendavel.AppPreference
import com.fendavel.ArriveAtInstantHubUseCase
import com.fendavel.CoroutineDispatchers
import com.fendavel.BaseViewModel
import com.fendavel.DetailHubModel
import com.fendavel.DetailHubUiUpdater
import com.fendavel.DriverArriveModel
import com.fendavel.FusedProviderEnabledUseCase
import com.fendavel.LocationUseCase
import com.fendavel.ListItem
import androidx.lifecycle.MutableLiveData
import com.fendavel.StartLocationUpdateUseCase
import timber.log.Timber
import com.fendavel.UiState
import com.fendavel.launchCatchError
import javax.inject.Provider

internal class DriverDetailHubViewModel(
    private val baseDispatchers: CoroutineDispatchers,
    private val appPreference: AppPreference,
    private val driverArriveAtInstantHubUseCase: Provider<ArriveAtInstantHubUseCase>,
    private val getRemoteConfigLocationFusedProviderEnabledUseCase: Provider<FusedProviderEnabledUseCase>,
    private val getLocationUseCase: Provider<LocationUseCase>,
    private val startLocationUpdateUseCase: Provider<StartLocationUpdateUseCase>,
) : BaseViewModel(
    baseDispatchers.io,
) {

    private val _uiState = MutableLiveData<DriverDetailHubUiState>()
    /**
     * Exposes the same MutableLiveData object as _uiState, so observers see every value set here.
     */
    val uiState: MutableLiveData<DriverDetailHubUiState> = _uiState

    private val _eventState = MutableLiveData<EventState>()
    val eventState: MutableLiveData<EventState> = _eventState

    /**
     * Starts with an empty list, which is what lets setupView build the rows only on its first
     * call.
     */
    private val detailHubUiUpdater = DetailHubUiUpdater(
        emptyList(),
    )

    /**
     * getOrThrow turns a failed result into an exception, so that failure reaches the catch block
     * and is posted as ArriveAtHubFailure; postValue is needed because this runs on the io
     * dispatcher.
     */
    fun postArrivedPickup(bookingId: Long) {
        launchCatchError(
            context = baseDispatchers.io,
            tryBlock = {
                val arriveResult = driverArriveAtInstantHubUseCase.get().invoke(
                    bookingId,
                    appPreference.shieldModel,
                )

                _eventState.postValue(EventState.ArriveAtHubSuccess(arriveResult.getOrThrow()))
            },
            handleCatchBlock = {
                Timber.e(it)
                _eventState.postValue(EventState.ArriveAtHubFailure(it))
            },
        )
    }

    /**
     * Assigns value directly, so callers must be on the main thread.
     */
    fun setupView(model: DetailHubModel) {
        // The rows are made once: a view made again for the same hub shows the rows already held.
        if (detailHubUiUpdater.dataList.isEmpty()) detailHubUiUpdater.appendView(model)

        // Publishes the updater's whole list.
        _uiState.value = DriverDetailHubUiState(
            uiState = UiState.SUCCESS,
            adapter = detailHubUiUpdater.dataList,
        )
    }

    /**
     * The fused-provider flag is read first and passed to the start call.
     */
    fun startLocationUpdate() {
        launchCatchError(
            context = baseDispatchers.main,
            tryBlock = {
                val fusedEnabled = getRemoteConfigLocationFusedProviderEnabledUseCase
                    .get().invoke()
                startLocationUpdateUseCase.get().invoke(fusedEnabled)
            },
            // failures while starting location updates are logged
            handleCatchBlock = { Timber.e(it) },
        )
    }

    sealed class EventState {
        data class ArriveAtHubSuccess(val model: DriverArriveModel) : EventState()
        data class ArriveAtHubFailure(val error: Throwable) : EventState()
    }

    /**
     * Defaults describe loading with no rows; error defaults to a bare Throwable, not null.
     */
    data class DriverDetailHubUiState(
        val error: Throwable = Throwable(),
        val uiState: UiState = UiState.LOADING,
        val adapter: List<ListItem> = emptyList(),
    )
}
