/*
 * Drives the home screen: it loads the staff profile, PIN menu and PIN offer, sends the push token
 * and location, and checks for a forced update, all through CrewApi. Results come out on uiState
 * for the loading and error screen, on pinMenuResp and pinOfferResp for the PIN entries, and as
 * one-off outcomes on the Event stream from getEventState. Profile data is copied into UserSession
 * and AppPreference for other screens, and its tipping flag is kept for later role changes. Most
 * failures become Event values or are only logged. Login, break-time, tooltip and asset-id
 * settings are read and written straight on AppPreference.
 */
package com.fendavel

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fendavel.network.exception.MessageErrorException
import com.fendavel.network.exception.NoInternetException
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The default error is a bare Throwable, so states without a failure still carry a non-null one.
 */
data class HomeUiState(val uiState: UiState, val error: Throwable = Throwable())

@HiltViewModel
class CrewAppHomeViewModel @Inject constructor(
    private val application: Application,
    private val crewApi: CrewApi,
    private val userSession: UserSession,
    private val appPreference: AppPreference,
    private val remoteConfigRepository: RemoteConfigRepository,
) : ViewModel() {

    sealed class Event {
        class ForceUpdateCheck(val isNeedUpdate: Boolean) : Event()
        class StaffLoaded(
            val model: StaffModel,
            val incentiveTippingEnabled: Boolean,
            val isLockSequenceEnabled: Boolean,
        ) : Event()
        class StaffError(val error: Throwable) : Event()
        class RoleChanged(val text: String, val incentiveTippingEnabled: Boolean) : Event()
        /**
         * Carries a failed Result rather than the bare exception, as ResultFailed does.
         */
        class ProfileFailed(val error: Result<*>) : Event()
        class ToastMessage(val text: String) : Event()
        class ResultFailed(val error: Result<*>) : Event()
        class AssetSheet(val isBottomSheetShowed: Boolean) : Event()
        class ErrorDialog(val error: Throwable) : Event()
        class ErrorToast(val error: Throwable) : Event()
    }

    private val _pinMenuResp = MutableLiveData<PinMenuItem>()
    val pinMenuResp: LiveData<PinMenuItem> = _pinMenuResp
    private val _pinOfferResp = MutableEventLiveData<Boolean>()
    val pinOfferResp: LiveData<Boolean> = _pinOfferResp
    private val _uiState = MutableLiveData<HomeUiState>()
    val uiState: LiveData<HomeUiState> = _uiState
    /**
     * Plain LiveData keeps the last value, so a new observer, such as one after rotation, receives
     * the last event again.
     */
    private val eventState = MutableLiveData<Event>()
    /**
     * Set from the last loaded profile and reused by changeRoleStaff; false until a profile loads.
     */
    private var incentiveTippingEnabled = false
    /**
     * Set only after a status was read, so a failed read lets the next call try again.
     */
    private var pinOfferChecked = false

    fun getEventState(): LiveData<Event> = eventState

    val localAssetId: String get() = appPreference.assetId

    fun getUserProfile() {
        // On failure uiState is not changed from LOADING; the screen learns of the error through
        // StaffError.
        _uiState.value = HomeUiState(UiState.LOADING)
        viewModelScope.launch {
            try {
                val profile = crewApi.profile()
                // Session and preference are updated before any observer hears of success, so
                // readers of the session see the new staff.
                userSession.staffModel = profile.staff
                appPreference.saveAudioCallCapability(profile.staff.isAudioCallEnabled)
                incentiveTippingEnabled = profile.incentiveTippingEnabled
                _uiState.value = HomeUiState(UiState.SUCCESS)
                eventState.value = Event.StaffLoaded(
                    profile.staff,
                    profile.incentiveTippingEnabled,
                    profile.isLockSequenceEnabled,
                )
            } catch (e: Exception) {
                eventState.value = Event.StaffError(e)
            }
        }
    }

    fun updateProfileDataAdapter(staffModel: StaffModel) {
        userSession.staffModel = staffModel
    }

    fun changeRoleStaff(staffRole: StaffRole) {
        viewModelScope.launch {
            try {
                val answer = crewApi.changeRole(staffRole.roleName)
                // Pairs the backend's message with the tipping flag cached from the last profile.
                eventState.value = Event.RoleChanged(answer.message, incentiveTippingEnabled)
            } catch (e: Exception) {
                eventState.value = Event.ProfileFailed(Result.failure<Unit>(e))
            }
        }
    }

    fun loadPinMenu() {
        viewModelScope.launch {
            // Null means the status read failed, and the menu keeps whatever it showed before.
            val status = pinStatus() ?: return@launch
            // For BLOCKED the entry reads "Ubah PIN" with the blocked icon; UNKNOWN hides the
            // entry.
            _pinMenuResp.value = PinMenuItem(
                isVisible = status != PinStatus.UNKNOWN,
                title = if (status == PinStatus.NOT_SET) "Buat PIN" else "Ubah PIN",
                subtitle = when (status) {
                    PinStatus.ACTIVE -> "PIN aktif"
                    PinStatus.NOT_SET -> "PIN belum dibuat"
                    PinStatus.BLOCKED -> "PIN diblokir, buat ulang PIN"
                    PinStatus.UNKNOWN -> ""
                },
                showNewBadge = status == PinStatus.NOT_SET,
                showBlockedIcon = status == PinStatus.BLOCKED,
                status = status,
            )
        }
    }

    /** Offers PIN creation once, to a member without a PIN, when remote config allows it. */
    fun checkPinOffer() {
        // When already checked or disabled in remote config, no value is posted at all, not even
        // false.
        if (pinOfferChecked || !remoteConfigRepository.isPinOfferEnabled()) return
        viewModelScope.launch {
            val status = pinStatus() ?: return@launch
            pinOfferChecked = true
            // True only when the member has no PIN yet.
            _pinOfferResp.setValue(status == PinStatus.NOT_SET)
        }
    }

    /**
     * The status text must match an enum name exactly: "ACTIVE" maps, while "active" or any other
     * text becomes UNKNOWN. Other failures are logged and give null.
     */
    private suspend fun pinStatus(): PinStatus? = try {
        PinStatus.valueOf(crewApi.pinStatus().status)
    } catch (e: IllegalArgumentException) {
        PinStatus.UNKNOWN
    } catch (e: Exception) {
        ErrorLogger.error("PIN status failed", e)
        null
    }

    /** Sends the location that the last update brought. */
    fun startLocationUpdate() {
        // One send of the last known fix per call; with no fix, nothing is sent.
        val location = LocationUpdates.lastLocation ?: return
        viewModelScope.launch {
            try {
                crewApi.sendLocation(location.latitude, location.longitude)
            } catch (e: Exception) {
                ErrorLogger.error("Location update failed", e)
            }
        }
    }

    /**
     * The same flag that CrewApi.execute raises on a force logout.
     */
    fun getIsForceLogoutTriggered(): Boolean = SessionManager.isForceLogoutTriggered

    fun setIsForceLogoutTriggered(triggered: Boolean) {
        SessionManager.isForceLogoutTriggered = triggered
    }

    /** Keeps the messaging client's push token and sends it to the backend. */
    fun getFCMToken() {
        // The listener fires later, once the token arrives; it is saved before sending, so a
        // failed send still keeps it locally.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            appPreference.saveFcmToken(token)
            viewModelScope.launch {
                try {
                    crewApi.sendFcmToken(token)
                } catch (e: Exception) {
                    ErrorLogger.error("Push token update failed", e)
                }
            }
        }
    }

    /** The backend, or remote config's minimum version, may say that this version is too old. */
    fun getDriverAppForceUpdateVersion(appVersion: String) {
        viewModelScope.launch {
            // The remote-config minimum is compared here, with no network call.
            val belowMinimum = isOlder(appVersion, remoteConfigRepository.minimumAppVersion())
            val backendSays = try {
                crewApi.forceUpdate(appVersion).isNeedUpdate
            } catch (e: Exception) {
                ErrorLogger.error("Force update check failed", e)
                false
            }
            // Either source saying so is enough to force the update.
            eventState.value = Event.ForceUpdateCheck(belowMinimum || backendSays)
        }
    }

    /**
     * Compares part by part, missing parts and non-numbers counting as 0: "1.10" against "1.9" is
     * not older, since 10 > 9, while "1.2" against "1.2.1" is older, since 0 < 1. A blank minimum
     * never forces an update.
     */
    private fun isOlder(version: String, minimum: String): Boolean {
        if (minimum.isBlank()) return false
        val have = version.split('.').map { it.toIntOrNull() ?: 0 }
        val need = minimum.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(have.size, need.size)) {
            val a = have.getOrElse(i) { 0 }
            val b = need.getOrElse(i) { 0 }
            if (a != b) return a < b
        }
        return false
    }

    fun setDefaultDriverBreakTime() {
        appPreference.driverBreakTime = "0"
    }

    fun setFirstTimeLoginCrewapp(firstTime: Boolean) {
        appPreference.isFirstTimeLoginCrewapp = firstTime
    }

    fun isFirstTimeLoginCrewapp(): Boolean = appPreference.isFirstTimeLoginCrewapp

    fun setKitchenTooltipModifier() {
        // Marks the kitchen tooltip as not shown.
        appPreference.setKitchenTooltipShown(false)
    }

    /** The HRIS site's tip page, opened in the web view as its attendance and payslip pages are. */
    fun getTipDetailUri(): Uri {
        // Only the exact environment "prod" gets the production host; any other value gets the dev
        // host.
        val baseUrl = if (BuildConfigInfo.environment == "prod") {
            "https://hris.crew-app.example"
        } else {
            "https://hris-dev.crew-app.example"
        }
        // The target URL goes into the link unencoded, and {cookie} stays as literal text.
        return Uri.parse("astro://webview/?url=$baseUrl/tip&title=Tip&cookie={cookie}")
    }

    /** Wipes this app's data; the system ends the app once it is done. */
    fun clearData(packageName: String) {
        // Any other package name is ignored without a message.
        if (packageName != application.packageName) return
        val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A false answer means the wipe could not start, so only that case is reported.
        if (!activityManager.clearApplicationUserData()) {
            eventState.value = Event.ErrorToast(MessageErrorException("Gagal menghapus data"))
        }
    }

    fun checkNeedToInputAssetManagement() {
        // Only handheld devices with no stored asset id are asked for one.
        if (DeviceUtils.isHandheldDevice() && appPreference.assetId.isEmpty()) {
            eventState.value = Event.AssetSheet(true)
        }
    }

    fun onAssetCodeSaved() {
        // Checks again after a save: with the asset id now stored, no sheet is shown.
        checkNeedToInputAssetManagement()
    }

    fun showNoInternetError() {
        // Sets the error state directly, with no request made.
        _uiState.value = HomeUiState(UiState.ERROR, NoInternetException())
    }

    fun showFullError(message: String) {
        _uiState.value = HomeUiState(UiState.ERROR, MessageErrorException(message))
    }

    fun isShowIncentive(staffModel: StaffModel?): Boolean =
        staffModel?.currentActiveRole?.let { RoleChecker.isAstroDriver(it) } ?: false

    fun saveDriverOrderExists(exists: Boolean) {
        appPreference.saveDriverOrderExists(exists)
    }

    fun crewLogout() {
        viewModelScope.launch {
            try {
                // The backend's message is shown as a toast; the session itself is not cleared
                // here.
                eventState.value = Event.ToastMessage(crewApi.logout().message)
            } catch (e: Exception) {
                eventState.value = Event.ResultFailed(Result.failure<Unit>(e))
            }
        }
    }
}
