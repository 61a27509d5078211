/*
 * Builds the rows of a hub's detail screen and carries out the driver's arrival at that hub.
 * DetailHubUiUpdater turns a DetailHubModel into a fixed sequence of ListItem rows. Each delegate
 * class pairs one item class with a function that derives its text. The use cases report the
 * arrival, read whether the fused provider is on, and stream the driver's locations to CrewApi.
 * BaseViewModel and launchCatchError give view models a scope that dies with them and a launch
 * that routes failures to a handler.
 */
package com.fendavel

import android.content.Context
import android.os.Parcelable
import androidx.lifecycle.ViewModel
import com.calveria.android.locationanalysis.helpers.LocationRequestHelper
import com.calveria.android.locationanalysis.helpers.LocationRequestHelperCallback
import com.calveria.android.locationanalysis.helpers.locationRequestHelper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

/** A hub that the driver is to pick up at, as its detail screen shows it. */
@Parcelize
data class DetailHubModel(
    val locationId: Long = 0L,
    val name: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val totalOrder: Int = 0,
    val scheduleArrivalPeriod: String = "",
    val isAllPackagesReadyForDelivery: Boolean = false,
    val isByPassedPackagesConfirmation: Boolean = false,
) : Parcelable

/** A row of a composite list. */
interface ListItem

data class HubItem(val name: String) : ListItem
data class InfoCardItem(val text: String) : ListItem
data class MapItem(val latitude: Double, val longitude: Double) : ListItem
data class HubInfoItem(val scheduleArrivalPeriod: String) : ListItem
data class HubAmountItem(val totalOrder: Int) : ListItem
data class HubPaymentItem(val text: String) : ListItem

/**
 * Pairs HubItem with its name as the row text.
 */
class HubAdapterDelegate(private val listener: Listener) : TextRowDelegate<HubItem>(HubItem::class.java, { it.name }) {
    interface Listener {
        fun onNoInternetButtonClicked()
    }
}

class InfoCard : TextRowDelegate<InfoCardItem>(InfoCardItem::class.java, { it.text })

/** Where the hub is; the map itself opens in the Maps app. */
class MapAdapterStub : TextRowDelegate<MapItem>(MapItem::class.java, { "Lokasi: ${it.latitude}, ${it.longitude}" })

class HubInfoAdapterDelegate : TextRowDelegate<HubInfoItem>(HubInfoItem::class.java, { "Jadwal tiba: ${it.scheduleArrivalPeriod}" })

class HubAmountAdapterDelegate : TextRowDelegate<HubAmountItem>(HubAmountItem::class.java, { "Jumlah pesanan: ${it.totalOrder}" })

class HubPaymentAdapterDelegate : TextRowDelegate<HubPaymentItem>(HubPaymentItem::class.java, { it.text })

/** Turns a hub into the rows of its detail screen. */
class DetailHubUiUpdater(initial: List<ListItem>) {
    // Starts from the caller's rows, so appendView adds after whatever the screen already had.
    private val items = initial.toMutableList()
    // Returns a fresh copy on each read, so a caller can neither change the rows nor see later
    // appends through a list it already holds.
    val dataList: List<ListItem> get() = items.toList()

    // Appends five rows in a fixed order: name, instruction card, location, arrival period and
    // order count. Calling it twice for the same hub adds the five rows a second time.
    fun appendView(model: DetailHubModel) {
        items += HubItem(model.name)
        // The bypass flag picks the card: when set, the text says packages need no scan at the
        // hub; otherwise, it asks the driver to scan each package they take.
        items += InfoCardItem(
            if (model.isByPassedPackagesConfirmation) "Paket tidak perlu dipindai di hub" else "Pindai setiap paket yang kamu ambil",
        )
        items += MapItem(model.latitude, model.longitude)
        items += HubInfoItem(model.scheduleArrivalPeriod)
        items += HubAmountItem(model.totalOrder)
    }
}

/** The backend's answer to an arrival: whether the location is trusted and inside the hub's radius. */
data class DriverArriveModel(val isFakeGpsEnabled: Boolean = false, val driverIsInRadius: Boolean = false)

/**
 * Reports to the backend that the driver has arrived at the given location, passing the optional
 * shieldModel through unchanged.
 */
class ArriveAtInstantHubUseCase(private val crewApi: CrewApi) {
    /**
     * Any exception from the call comes back as a failed Result rather than being thrown, so
     * callers must check the Result.
     */
    suspend operator fun invoke(locationId: Long, shieldModel: String?): Result<DriverArriveModel> =
        runCatching { crewApi.arriveAtHub(locationId, shieldModel) }
}

/** Whether remote config has location come from the fused provider. */
class FusedProviderEnabledUseCase {
    /**
     * Reads remote config on every call, so the answer follows the latest activated values; a key
     * with no value reads as false.
     */
    operator fun invoke(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("location_fused_provider_enabled")
}

/** Sends each location that the chosen provider gives to the backend. */
class StartLocationUpdateUseCase(private val context: Context, private val crewApi: CrewApi) : LocationRequestHelperCallback {
    /**
     * Holds the single active helper, so that a new invoke can stop the previous one.
     */
    private var helper: LocationRequestHelper? = null
    /**
     * The SupervisorJob keeps one failed send from cancelling the scope and with it the sends that
     * follow.
     */
    private val scope = CoroutineScope(SupervisorJob() + CoroutineDispatchers().io)

    /**
     * Stops any earlier helper first, so repeated calls never leave two helpers reporting at once.
     */
    operator fun invoke(isFusedProviderEnabled: Boolean) {
        helper?.stopLocationRequest()
        helper = locationRequestHelper(context, preferFused = isFusedProviderEnabled).apply {
            // The callback is registered before the helper starts, so getLocation is already
            // attached when the first location arrives.
            setCallBack(this@StartLocationUpdateUseCase)
            startLocationRequest()
        }
    }

    /**
     * A null location is dropped. Each non-null one is sent in its own coroutine, so a slow send
     * does not hold up the next location.
     */
    override fun getLocation(location: android.location.Location?) {
        location ?: return
        scope.launch {
            try {
                crewApi.sendLocation(location.latitude, location.longitude)
            } catch (e: Exception) {
                ErrorLogger.error("Location update failed", e)
            }
        }
    }
}

/** A view model whose coroutines run on [dispatcher] until it is cleared. */
abstract class BaseViewModel(dispatcher: CoroutineDispatcher) : ViewModel(), CoroutineScope {
    /**
     * The SupervisorJob lets one child coroutine fail without cancelling the others launched on
     * the view model.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + dispatcher

    override fun onCleared() {
        // Cancels the job in coroutineContext, which stops every coroutine launched on this view
        // model.
        cancel()
    }
}

/**
 * Launches on the receiver scope with the extra context merged in, and runs handleCatchBlock with
 * any Exception from tryBlock.
 */
fun CoroutineScope.launchCatchError(
    context: CoroutineContext,
    tryBlock: suspend CoroutineScope.() -> Unit,
    handleCatchBlock: suspend CoroutineScope.(Throwable) -> Unit,
): Job = launch(context) {
    try {
        tryBlock()
    } catch (e: Exception) {
        handleCatchBlock(e)
    }
}
