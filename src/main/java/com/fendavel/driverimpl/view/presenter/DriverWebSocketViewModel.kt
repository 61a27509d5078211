/*
 * Turns driver web socket messages into observable UI events. onResponseJsonDataModel, the
 * override that receives each JsonResponseModel, checks the error block, reads the "event" name,
 * parses the "items" object through getDriverInstructionList and maps it with one of the mappers.
 * It then posts a matching EventState, an empty picker signal or an error.
 * startGetDriverOrderService opens the connection only when none is open, and
 * stopGetDriverOrderService closes it through the base class. The lifecycle callbacks switch the
 * inherited stop flag on ON_START and ON_STOP.
 */
package com.fendavel.driverimpl.view.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.OnLifecycleEvent

import com.fendavel.ApiConstants
import com.fendavel.AppPreference
import com.fendavel.CoroutineDispatchers
import com.fendavel.BaseWebSocketViewModel
import com.fendavel.CancelledOrderModel
import com.fendavel.DeliveryOrderItem
import com.fendavel.R
import com.fendavel.DriverDeliveryDataModel
import com.fendavel.DriverInstruction
import com.fendavel.DriverInstructionDataModel
import com.fendavel.DriverInstructionMapper
import com.fendavel.DriverInstructionResponse
import com.fendavel.DriverInstructionSummary
import com.fendavel.DriverInstructionType
import com.fendavel.DriverWebSocket
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fendavel.JsonResponseModel
import com.fendavel.MutableEventLiveData
import androidx.lifecycle.MutableLiveData
import com.fendavel.OrderListMapper
import com.fendavel.PickupDriverInstructionDataModel
import com.fendavel.PickupLocationType
import com.fendavel.Resource
import com.fendavel.ScanTutorialModel
import com.fendavel.SuperDeliveryCancelOrderMapper
import timber.log.Timber
import com.fendavel.UserSession
import com.fendavel.WebSocketEvent
import com.fendavel.WebSocketParser
import com.fendavel.WebSocketStateHandler
import com.fendavel.network.exception.MessageErrorException

/**
 * webSocketParser and dispatchers are only handed to BaseWebSocketViewModel; the other
 * dependencies are also kept as properties for this class's own use.
 */
internal class DriverWebSocketViewModel(
    private val driverWebSocket: DriverWebSocket,
    webSocketParser: WebSocketParser,
    private val webSocketStateHandler: WebSocketStateHandler,
    dispatchers: CoroutineDispatchers,
    private val userSession: UserSession,
    private val appPreference: AppPreference,
    private val driverInstructionMapper: DriverInstructionMapper,
    private val orderListMapper: OrderListMapper,
    private val superDeliveryCancelOrderMapper: SuperDeliveryCancelOrderMapper
) : BaseWebSocketViewModel(driverWebSocket, webSocketParser, webSocketStateHandler, dispatchers) {

    private val _driverOrderListResp = MutableLiveData<Resource<Any>>()
    val driverOrderListResp: LiveData<Resource<Any>>
        get() = _driverOrderListResp

    /**
     * Receives every bottom-sheet and order-acceptance event built in onResponseJsonDataModel, one
     * EventState subtype per handled event.
     */
    private val _eventState = MutableEventLiveData<EventState>()
    val eventState = _eventState

    /**
     * Receives both errors reported by the server, carrying the server's message, and any
     * exception thrown while a message is handled, such as a missing field or a failed cast.
     */
    private val _websocketCommonErrorResp = MutableEventLiveData<Throwable>()
    val websocketCommonErrorResp: MutableEventLiveData<Throwable>
        get() = _websocketCommonErrorResp

    /**
     * Picker events post an empty Resource here; no payload is parsed, so the only information is
     * that such an event arrived.
     */
    private val _pickerOrderListResp = MutableEventLiveData<Resource<String>>()
    val pickerOrderListResp: MutableEventLiveData<Resource<String>>
        get() = _pickerOrderListResp

    /**
     * Reads the "summary" object and the "instructions" array from the items object with Gson. Any
     * exception during this is swallowed and the default response is returned, so callers never
     * get null from this method and never see a parse failure here.
     */
    private fun getDriverInstructionList(jsonObject: JsonObject): DriverInstructionResponse {
        // Default value, returned unchanged when either parse step throws.
        var response = DriverInstructionResponse()
        try {
            val summary = Gson().fromJson(
                jsonObject.getAsJsonObject("summary"),
                DriverInstructionSummary::class.java
            )
            // The TypeToken subclass keeps the element type that a plain class literal would lose
            // to erasure, so Gson builds DriverInstruction objects rather than maps.
            val listOfDriverInstruction =
                Gson().fromJson<List<DriverInstruction?>>(
                    jsonObject.getAsJsonArray("instructions"),
                    DriverInstructionListTypeToken().type
                )
            response = DriverInstructionResponse(summary, listOfDriverInstruction)
        } catch (e: Exception) {
            // Only logged; the caller goes on and maps the empty default response.
            Timber.e(MessageErrorException(e.localizedMessage))
        }
        return response
    }

    /**
     * Each handled event either posts to exactly one of the three event streams or throws; the
     * outer catch turns any throw into a common error, so no exception leaves this method.
     */
    override fun onResponseJsonDataModel(response: JsonResponseModel) {
        try {
            // Both must hold: a false status with a non-empty message is still treated as an error
            // and goes to the else branch.
            if (!response.error.status && response.error.message.isEmpty()) {
                // A missing "event" key throws here and ends up in the outer catch as a common
                // error.
                val eventType = response.jsonObject?.getAsJsonPrimitive("event")?.asString
                    ?: throw MessageErrorException("Websocket event is null")

                // Event names not matched by any branch below fall through with no effect.
                when {
                    eventType == WebSocketEvent.SUPER_DRIVER_ACCEPT_ORDER.event -> {
                        // A missing "items" object throws before any parsing happens.
                        val driverInstructionList = getDriverInstructionList(
                            response.jsonObject?.getAsJsonObject("items")
                                ?: throw MessageErrorException("Websocket items is null")
                        )
                        // The cast requires the mapper to return the pickup model for this event;
                        // any other subtype throws ClassCastException, which the outer catch posts
                        // as an error.
                        val driverInstructionDataModel =
                            driverInstructionMapper.map(driverInstructionList) as PickupDriverInstructionDataModel
                        // Any type other than PICKUP posts nothing.
                        if (driverInstructionDataModel.type == DriverInstructionType.PICKUP) _eventState.postValue(
                            EventState.AcceptPickUpBottomSheetShow(
                                driverInstructionDataModel
                            )
                        )
                    }
                    eventType == WebSocketEvent.SUPER_DRIVER_SCAN_PACKAGE_MEGAHUB.event -> {
                        val driverInstructionList = getDriverInstructionList(
                            response.jsonObject?.getAsJsonObject("items")
                                ?: throw MessageErrorException("Websocket items is null")
                        )
                        val driverInstructionDataModel =
                            driverInstructionMapper.map(driverInstructionList) as PickupDriverInstructionDataModel
                        // Id of the first MEGAHUB location, or 0L when none exists. Example:
                        // locations [HUB id 4, MEGAHUB id 8] give hubId 8.
                        val hubId = (driverInstructionDataModel.pickupLocations.find {
                            it.type == PickupLocationType.MEGAHUB
                        }?.id) ?: 0L
                        // isByPassedPackagesConfirmation always comes from the first pickup
                        // location. It need not be the MEGAHUB one; with no location it is false.
                        _eventState.postValue(
                            EventState.ScanTutorialBottomSheetShow(
                                ScanTutorialModel(
                                    titleTextRes = R.string.bottom_sheet_scan_package_mega_hub_title,
                                    bodyTextRes = R.string.bottom_sheet_scan_package_mega_hub_body,
                                    buttonTextRes = R.string.bottom_sheet_scan_package_mega_hub_button_text,
                                    hubId = hubId,
                                    isManualPickup = true,
                                    isNeedToPickupAtHub = driverInstructionDataModel.isNeedToPickupAtHub,
                                    isSuper = true,
                                    isByPassedPackagesConfirmation = driverInstructionDataModel.pickupLocations.firstOrNull()?.isByPassedPackagesConfirmation ?: false
                                )
                            )
                        )
                    }
                    // Same flow as the megahub case, but the hub id comes from the first HUB
                    // location and isSuper is false.
                    eventType == WebSocketEvent.SUPER_DRIVER_SCAN_PACKAGE_INSTANT.event -> {
                        val driverInstructionList = getDriverInstructionList(
                            response.jsonObject?.getAsJsonObject("items")
                                ?: throw MessageErrorException("Websocket items is null")
                        )
                        val driverInstructionDataModel =
                            driverInstructionMapper.map(driverInstructionList) as PickupDriverInstructionDataModel
                        val hubId = (driverInstructionDataModel.pickupLocations.find {
                            it.type == PickupLocationType.HUB
                        }?.id) ?: 0L
                        _eventState.postValue(
                            EventState.ScanTutorialBottomSheetShow(
                                ScanTutorialModel(
                                    titleTextRes = R.string.bottom_sheet_scan_package_instant_hub_title,
                                    bodyTextRes = R.string.bottom_sheet_scan_package_instant_hub_body,
                                    buttonTextRes = R.string.bottom_sheet_scan_package_instant_hub_button_text,
                                    hubId = hubId,
                                    isManualPickup = true,
                                    isNeedToPickupAtHub = driverInstructionDataModel.isNeedToPickupAtHub,
                                    isSuper = false,
                                    isByPassedPackagesConfirmation = driverInstructionDataModel.pickupLocations.firstOrNull()?.isByPassedPackagesConfirmation ?: false
                                )
                            )
                        )
                    }
                    // Out-of-stock events read no items; the sheet is built from fixed resources
                    // only.
                    eventType == WebSocketEvent.SUPER_DRIVER_OOS_MEGAHUB.event -> {
                        _eventState.postValue(
                            EventState.CancelledOrderBottomSheetShow(
                                CancelledOrderModel(
                                    profileIcon = R.drawable.ic_astro_not_found,
                                    titleTextRes = R.string.bottom_sheet_cancelled_order_super_title,
                                    bodyTextRes = R.string.bottom_sheet_cancelled_order_super_body,
                                    buttonTextRes = R.string.bottom_sheet_cancelled_order_super_button_text
                                )
                            )
                        )
                    }
                    // Same as the megahub out-of-stock case, with the hub text resources.
                    eventType == WebSocketEvent.SUPER_DRIVER_OOS_INSTANT.event -> {
                        _eventState.postValue(
                            EventState.CancelledOrderBottomSheetShow(
                                CancelledOrderModel(
                                    profileIcon = R.drawable.ic_astro_not_found,
                                    titleTextRes = R.string.bottom_sheet_cancelled_order_hub_title,
                                    bodyTextRes = R.string.bottom_sheet_cancelled_order_hub_body,
                                    buttonTextRes = R.string.bottom_sheet_cancelled_order_hub_button_text
                                )
                            )
                        )
                    }
                    eventType == WebSocketEvent.SUPER_DRIVER_CANCEL_ORDER.event -> {
                        val driverInstructionList = getDriverInstructionList(
                            response.jsonObject?.getAsJsonObject("items")
                                ?: throw MessageErrorException("Websocket items is null")
                        )
                        // Cancellation maps with superDeliveryCancelOrderMapper instead of
                        // driverInstructionMapper, but still expects the pickup model.
                        val driverInstructionDataModel =
                            superDeliveryCancelOrderMapper.map(driverInstructionList) as PickupDriverInstructionDataModel
                        var cancelledOrderIds: List<Long> = emptyList()
                        // Each location with ids replaces the earlier pick, so the list comes from
                        // the last such location. Example: ids [1, 2], then [], then [7, 9] leave
                        // [7, 9], and the sheet gets 9.
                        for (driverInstructionDataItem in driverInstructionDataModel.pickupLocations) {
                            if (driverInstructionDataItem.orderIdsCancelled.isNotEmpty()) cancelledOrderIds =
                                driverInstructionDataItem.orderIdsCancelled
                        }
                        // If no location has cancelled ids, the list stays empty and the sheet
                        // shows no order.
                        _eventState.postValue(
                            EventState.CancelledOrderBottomSheetShow(
                                CancelledOrderModel(
                                    profileIcon = R.drawable.ic_astro_not_found,
                                    titleTextRes = R.string.bottom_sheet_cancelled_order_pool_title,
                                    bodyTextRes = R.string.bottom_sheet_cancelled_order_pool_body,
                                    buttonTextRes = R.string.bottom_sheet_cancelled_order_pool_button_text,
                                    cancelledOrders = cancelledOrderIds.lastOrNull() ?: 0L
                                )
                            )
                        )
                    }
                    // Only the mapped order list is posted; the delivery model itself is not
                    // passed on.
                    eventType == WebSocketEvent.DRIVER_ACCEPT_ORDER.event -> {
                        val driverInstructionList = getDriverInstructionList(
                            response.jsonObject?.getAsJsonObject("items")
                                ?: throw MessageErrorException("Websocket items is null")
                        )
                        val driverInstructionDataModel =
                            driverInstructionMapper.map(driverInstructionList) as DriverDeliveryDataModel
                        _eventState.postValue(
                            EventState.AcceptInstantDeliveryOrder(
                                getOrderListDelegate(driverInstructionDataModel)
                            )
                        )
                    }
                    // Unlike the instant case, both the delivery model and its mapped order list
                    // are posted.
                    eventType == WebSocketEvent.MEGAHUB_DRIVER_ACCEPT_ORDER.event -> {
                        val driverInstructionList = getDriverInstructionList(
                            response.jsonObject?.getAsJsonObject("items")
                                ?: throw MessageErrorException("Websocket items is null")
                        )
                        val driverInstructionDataModel =
                            driverInstructionMapper.map(driverInstructionList) as DriverDeliveryDataModel
                        _eventState.postValue(
                            EventState.AcceptSuperDeliveryOrder(
                                driverInstructionDataModel,
                                getOrderListDelegate(driverInstructionDataModel)
                            )
                        )
                    }

                    // All nine picker event names share one signal with no data.
                    eventType == WebSocketEvent.PICKER_NEW_ORDER.event
                    || eventType == WebSocketEvent.PICKER_CANCELLED_ORDER.event
                    || eventType == WebSocketEvent.PICKER_PICKING.event
                    || eventType == WebSocketEvent.SUPER_PICKER_NEW_ORDER.event
                    || eventType == WebSocketEvent.SUPER_PICKER_CANCELLED_ORDER.event
                    || eventType == WebSocketEvent.SUPER_PICKER_PICKING.event
                    || eventType == WebSocketEvent.SUPER_INSTANT_PICKER_NEW_ORDER.event
                    || eventType == WebSocketEvent.SUPER_INSTANT_PICKER_CANCELLED_ORDER.event
                    || eventType == WebSocketEvent.SUPER_INSTANT_PICKER_PICKING.event -> {
                        _pickerOrderListResp.postValue(Resource(""))
                    }
                }
            } else {
                // Reached when the status is true or a message is present; the server's message
                // becomes the posted error.
                Timber.e("web socket error ${MessageErrorException(response.error.message)}")
                _websocketCommonErrorResp.postValue(MessageErrorException(response.error.message))
            }
        } catch (e: Exception) {
            // Catches missing fields, failed casts and mapper failures from every branch alike.
            Timber.e("web socket catch ${MessageErrorException(e.localizedMessage)}")
            _websocketCommonErrorResp.postValue(e)
        }
    }

    /**
     * Casts back to DriverDeliveryDataModel, which both callers already pass. Each delivery order
     * becomes one DeliveryOrderItem, in the same order.
     */
    private fun getOrderListDelegate(driverInstructionDataModel: DriverInstructionDataModel): List<DeliveryOrderItem> {
        return (driverInstructionDataModel as DriverDeliveryDataModel).deliveryOrders.map { item ->
            orderListMapper.map(item)
        }
    }

    override fun shouldStopReceiveEventOnStop() = false // keep receiving socket events while stopped

    /**
     * One subtype per kind of sheet or order screen; observers branch on the subtype to choose
     * what to show.
     */
    sealed class EventState {
        data class AcceptPickUpBottomSheetShow(val acceptPickUpBottomSheet: PickupDriverInstructionDataModel) :
            EventState() {
            /**
             * Each override replaces the generated data-class text with a fixed label followed by
             * the fields.
             */
            override fun toString(): String {
                return "OnAcceptSuperDeliveryOrderBottomSheetShow(acceptPickUpBottomSheet=$acceptPickUpBottomSheet)"
            }
        }

        data class ScanTutorialBottomSheetShow(val model: ScanTutorialModel) : EventState() {
            override fun toString(): String {
                return "OnScanTutorialBottomSheetShow(model=$model)"
            }
        }

        data class CancelledOrderBottomSheetShow(val model: CancelledOrderModel) : EventState() {
            override fun toString(): String {
                return "OnCancelledOrderBottomSheetShow(model=$model)"
            }
        }

        data class AcceptSuperDeliveryOrder(
            val deliveryInstruction: DriverDeliveryDataModel,
            val orderList: List<DeliveryOrderItem>
        ) : EventState() {
            override fun toString(): String {
                return "OnAcceptSuperDeliveryOrderBottomSheet(deliveryInstruction=$deliveryInstruction, orderList=$orderList)"
            }
        }

        data class AcceptInstantDeliveryOrder(val orderList: List<DeliveryOrderItem>) : EventState() {
            override fun toString(): String {
                return "OnAcceptInstantDeliveryOrderBottomSheet(orderList=$orderList)"
            }
        }
    }

    /**
     * The isConnected check makes repeated calls harmless while a connection is open. Otherwise
     * the refresh message is set first and the socket opens with crew, location and role as query
     * values.
     */
    fun startGetDriverOrderService() {
        if (!isConnected()) {
            // Uses the FCM token stored in preferences at the time of this connect attempt.
            setRefreshMessageWithFcmToken(appPreference.fcmToken)
            // Example: id 12, locationId 3 and role name R give "?crewId=12&locationId=3&roleId=R"
            // after the base address. With a null staffModel, Kotlin string templates insert the
            // text "null" for each value.
            connectWebSocket(
                ApiConstants.DRIVER_WEBSOCKET_BASE +
                        "?crewId=${userSession.staffModel?.id}" +
                        "&locationId=${userSession.staffModel?.locationId}" +
                        "&roleId=${userSession.staffModel?.currentActiveRole?.roleName}"
            )
        }
    }

    /**
     * Opposite of startGetDriverOrderService; closing is done entirely by the base class.
     */
    fun stopGetDriverOrderService() {
        stopWebSocketService()
    }

    /**
     * Clears the stop flag each time the owner becomes visible, undoing the flag set by
     * onLifeCycleStop.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onLifeCycleStart() {
        setOnStop(false)
    }

    /**
     * Fires on ON_STOP, so the stop flag is set only once the screen is no longer seen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onLifeCycleStop() {
        setOnStop(true)
    }
}
