/*
 * Order data, the backend calls around it, and a plain list screen. The two Hcu classes wrap
 * CrewApi for the driver's order graph and reach its screens through composition locals.
 * OrderListViewModel loads a list from any suspend source into observable state. OrderList draws
 * that state as loading, error, empty or rows.
 */
package com.fendavel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/** An order of the signed-in member, as the backend lists it. */
data class Order(
    val id: String = "",
    val code: String = "",
    val customerName: String = "",
    val address: String = "",
    val status: String = "",
    val phoneNumber: String = "",
    val chatUrl: String = "",
    val chatMessage: String = "",
)

data class OrdersResponse(val orders: List<Order> = emptyList())

/** The driver's order list, for the driver's order graph. */
class HcuOrderListComponentApi(private val crewApi: CrewApi) {
    /**
     * Always asks for the role "driver".
     */
    suspend fun orders(): List<Order> = crewApi.orders("driver")
}

/** One order of the driver, for the entry screen of the driver's order graph. */
class HcuEntryComponentApi(private val crewApi: CrewApi) {
    suspend fun order(orderId: String): Order = crewApi.order(orderId)

    /** Checks a waybill code against the order at pickup or drop-off; the backend's answer. */
    suspend fun verifyWaybill(orderId: String, code: String, isPackageDropOff: Boolean): String =
        crewApi.verifyWaybill(orderId, code, isPackageDropOff).message
}

/**
 * A screen that reads either local with no provider above it throws, because the defaults call
 * error.
 */
val LocalHcuEntryComponentApi = staticCompositionLocalOf<HcuEntryComponentApi> { error("No HcuEntryComponentApi") }
val LocalHcuOrderListComponentApi = staticCompositionLocalOf<HcuOrderListComponentApi> { error("No HcuOrderListComponentApi") }

/** Loads a list of orders and keeps the last answer or error. */
@HiltViewModel
class OrderListViewModel @Inject constructor(private val crewApi: CrewApi) : ViewModel() {
    /**
     * Null until the first successful load. A failed load keeps the last list.
     */
    var orders by mutableStateOf<List<Order>?>(null)
        private set
    /**
     * Set on failure and cleared only by a later success.
     */
    var error by mutableStateOf<String?>(null)
        private set

    /**
     * load("driver") fetches the same list that HcuOrderListComponentApi.orders gives.
     */
    fun load(role: String) = load { crewApi.orders(role) }

    /**
     * Returns the history directly and leaves orders untouched.
     */
    suspend fun history(): List<Order> = crewApi.orderHistory()

    /**
     * Any suspend source fills the same state; load { history() } shows the history in the list.
     * Each call starts its own coroutine.
     */
    fun load(source: suspend () -> List<Order>) {
        viewModelScope.launch {
            try {
                orders = source()
                error = null
            } catch (e: Exception) {
                error = e.message
            }
        }
    }
}

/** The plainest list of orders; a tap hands the order on. */
@Composable
fun OrderList(title: String, viewModel: OrderListViewModel, onOrderClick: (Order) -> Unit = {}) {
    Column(modifier = Modifier.fillMaxWidth().padding(Spacing.spacingLg)) {
        Text(title, style = MaterialTheme.typography.titleLarge)
        viewModel.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        val orders = viewModel.orders
        when {
            // Before any list arrives, the spinner shows only while there is no error. After a
            // first failure, only the error text remains.
            orders == null -> if (viewModel.error == null) CircularProgressIndicator()
            orders.isEmpty() -> Text("Belum ada pesanan")
            else -> Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                orders.forEach { order ->
                    Column(modifier = Modifier.fillMaxWidth().clickable { onOrderClick(order) }.padding(vertical = Spacing.spacingLg / 2)) {
                        Text(order.code, style = MaterialTheme.typography.titleMedium)
                        Text("${order.customerName} · ${order.status}")
                    }
                }
            }
        }
    }
}
