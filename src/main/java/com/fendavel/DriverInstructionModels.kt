/*
 * Defines the driver socket's event names, the nullable wire models of a driver's instructions,
 * and the non-null models that screens use. The mappers filter out null instructions and replace
 * missing values with zero, false or empty defaults. A summary typed as delivery becomes a list of
 * orders; every other type becomes pickup locations. OrderListMapper turns one instruction into a
 * sheet row, and the last two models carry resource ids for the tutorial and cancellation sheets.
 */
package com.fendavel

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** The driver socket's events, each under its name on the wire. */
enum class WebSocketEvent {
    SUPER_DRIVER_ACCEPT_ORDER,
    SUPER_DRIVER_SCAN_PACKAGE_MEGAHUB,
    SUPER_DRIVER_SCAN_PACKAGE_INSTANT,
    SUPER_DRIVER_OOS_MEGAHUB,
    SUPER_DRIVER_OOS_INSTANT,
    SUPER_DRIVER_CANCEL_ORDER,
    DRIVER_ACCEPT_ORDER,
    MEGAHUB_DRIVER_ACCEPT_ORDER,
    PICKER_NEW_ORDER,
    PICKER_CANCELLED_ORDER,
    PICKER_PICKING,
    SUPER_PICKER_NEW_ORDER,
    SUPER_PICKER_CANCELLED_ORDER,
    SUPER_PICKER_PICKING,
    SUPER_INSTANT_PICKER_NEW_ORDER,
    SUPER_INSTANT_PICKER_CANCELLED_ORDER,
    SUPER_INSTANT_PICKER_PICKING;

    /**
     * The wire name is the constant's name, so renaming a constant changes what is sent and
     * matched.
     */
    val event: String get() = name
}

/** The instructions' summary: what the driver is to do, and for how many orders. */
data class DriverInstructionSummary(
    val type: String? = null,
    val totalOrder: Int? = null,
    val scheduleArrivalPeriod: String? = null,
    val isNeedToPickupAtHub: Boolean? = null,
)

/** One instruction: a place to pick up at, or an order to deliver. */
data class DriverInstruction(
    val locationId: Long? = null,
    val locationName: String? = null,
    val locationType: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val isByPassedPackagesConfirmation: Boolean? = null,
    val orderIdsCancelled: List<Long>? = null,
    val orderId: String? = null,
    val orderCode: String? = null,
    val customerName: String? = null,
    val address: String? = null,
)

data class DriverInstructionResponse(
    val summary: DriverInstructionSummary? = null,
    val instructions: List<DriverInstruction?>? = null,
)

enum class DriverInstructionType { PICKUP, DELIVERY }

enum class PickupLocationType { MEGAHUB, HUB }

data class PickupLocation(
    val id: Long,
    val name: String,
    val type: PickupLocationType,
    val latitude: Double,
    val longitude: Double,
    val isByPassedPackagesConfirmation: Boolean,
    val orderIdsCancelled: List<Long>,
)

sealed class DriverInstructionDataModel

data class PickupDriverInstructionDataModel(
    val type: DriverInstructionType,
    val pickupLocations: List<PickupLocation>,
    val isNeedToPickupAtHub: Boolean,
    val totalOrder: Int,
    val scheduleArrivalPeriod: String,
) : DriverInstructionDataModel()

data class DriverDeliveryDataModel(val deliveryOrders: List<DriverInstruction>) : DriverInstructionDataModel()

/** Delivery instructions become the orders to deliver; the others, the places to pick up at. */
class DriverInstructionMapper {
    /**
     * Compares the summary's type to the exact string "DELIVERY". A null summary, a null type or
     * any other value, such as "delivery" in lowercase, gives a pickup model.
     */
    fun map(response: DriverInstructionResponse): DriverInstructionDataModel =
        if (response.summary?.type == DriverInstructionType.DELIVERY.name) {
            // Null entries are dropped, so the order count can be smaller than the wire list.
            DriverDeliveryDataModel(response.instructions.orEmpty().filterNotNull())
        } else {
            pickupModel(response)
        }
}

/** A cancellation names, per place, the orders that were cancelled there. */
class SuperDeliveryCancelOrderMapper {
    /**
     * Always builds a pickup model whatever the summary type, since a cancellation is read only
     * for each place's cancelled order ids.
     */
    fun map(response: DriverInstructionResponse): DriverInstructionDataModel =
        pickupModel(response)
}

/**
 * Missing values become defaults: id 0, empty name, coordinates 0.0, no bypass and no cancelled
 * ids. A location type other than exactly "MEGAHUB" becomes HUB.
 */
private fun pickupModel(response: DriverInstructionResponse) = PickupDriverInstructionDataModel(
    type = DriverInstructionType.PICKUP,
    pickupLocations = response.instructions.orEmpty().filterNotNull().map {
        PickupLocation(
            id = it.locationId ?: 0L,
            name = it.locationName.orEmpty(),
            type = if (it.locationType == PickupLocationType.MEGAHUB.name) PickupLocationType.MEGAHUB else PickupLocationType.HUB,
            latitude = it.latitude ?: 0.0,
            longitude = it.longitude ?: 0.0,
            isByPassedPackagesConfirmation = it.isByPassedPackagesConfirmation ?: false,
            orderIdsCancelled = it.orderIdsCancelled.orEmpty(),
        )
    },
    isNeedToPickupAtHub = response.summary?.isNeedToPickupAtHub ?: false,
    totalOrder = response.summary?.totalOrder ?: 0,
    scheduleArrivalPeriod = response.summary?.scheduleArrivalPeriod.orEmpty(),
)

/** An order that the driver is to deliver, as the sheets list it. */
data class OrderItem(val id: String, val code: String, val customerName: String, val address: String)

typealias DeliveryOrderItem = OrderItem

class OrderListMapper {
    /**
     * A missing field becomes an empty string, so the row still renders but can have an empty id.
     */
    fun map(instruction: DriverInstruction): DeliveryOrderItem = OrderItem(
        id = instruction.orderId.orEmpty(),
        code = instruction.orderCode.orEmpty(),
        customerName = instruction.customerName.orEmpty(),
        address = instruction.address.orEmpty(),
    )
}

data class ScanTutorialModel(
    @StringRes val titleTextRes: Int,
    @StringRes val bodyTextRes: Int,
    @StringRes val buttonTextRes: Int,
    val hubId: Long,
    val isManualPickup: Boolean,
    val isNeedToPickupAtHub: Boolean,
    val isSuper: Boolean,
    val isByPassedPackagesConfirmation: Boolean,
)

data class CancelledOrderModel(
    @DrawableRes val profileIcon: Int,
    @StringRes val titleTextRes: Int,
    @StringRes val bodyTextRes: Int,
    @StringRes val buttonTextRes: Int,
    val cancelledOrders: Long = 0L,
)
