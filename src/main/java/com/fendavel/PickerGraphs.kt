/*
 * Moves picker orders through their states, one screen per step. Each nav graph hosts a single
 * deep-linked destination and gives the shared step screen three things: the status to list, a
 * button label and a step to run. Batch picking turns "picking" orders into "picked". Packing
 * turns "picked" into "packed". The waybill screen prints a label for each "packed" order. The
 * view model fetches all picker orders, keeps those with the given status, runs a step, stores the
 * text it returns, and reloads. A completed order therefore leaves the current list and appears on
 * the next step's screen.
 */
package com.fendavel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink

/** The picker's orders in one state, each with the step that moves it on. */
@Composable
private fun PickerStepScreen(title: String, status: String, step: String, onStep: suspend (CrewApi, Order) -> String) {
    // hiltViewModel inside a NavHost destination is scoped to that back-stack entry, so each
    // graph's screen keeps its own orders and message.
    val viewModel: PickerStepViewModel = hiltViewModel()
    // Keyed on status, so the list loads once when the screen enters composition and again only if
    // the status changes.
    LaunchedEffect(status) { viewModel.load(status) }
    Column(modifier = Modifier.fillMaxWidth().padding(Spacing.spacingLg).verticalScroll(rememberScrollState())) {
        Text(title, style = MaterialTheme.typography.titleLarge)
        // The message is never cleared by a successful load. The last step's result or error stays
        // visible until the next one replaces it.
        viewModel.message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        // Orders stay null until the first load succeeds, so nothing but the message shows while
        // loading or after a first failure.
        viewModel.orders?.let { orders ->
            if (orders.isEmpty()) Text("Belum ada pesanan")
            orders.forEach { order ->
                Text(order.code, style = MaterialTheme.typography.titleMedium)
                // The status is passed along so that the list reloads the same state after the
                // step.
                TextButton(onClick = { viewModel.step(order, status, onStep) }) { Text("$step ${order.code}") }
            }
        }
    }
}

/** The picker's orders in one state; a step sends one on and reloads. */
@HiltViewModel
class PickerStepViewModel @Inject constructor(private val crewApi: CrewApi) : ViewModel() {
    var orders by mutableStateOf<List<Order>?>(null)
        private set
    var message by mutableStateOf<String?>(null)
        private set

    fun load(status: String) {
        viewModelScope.launch {
            try {
                // Filtering is done here on the exact status string, so "Picking" would not match
                // "picking".
                orders = crewApi.orders("picker").filter { it.status == status }
            } catch (e: Exception) {
                // On failure the previous orders stay on screen next to the error.
                message = e.message
            }
        }
    }

    fun step(order: Order, status: String, onStep: suspend (CrewApi, Order) -> String) {
        viewModelScope.launch {
            // The message becomes the step's returned text, or the exception's message if the step
            // throws.
            message = try {
                onStep(crewApi, order)
            } catch (e: Exception) {
                e.message
            }
            // Reloads even after a failed step, so the list reflects whatever the backend now
            // holds. load starts its own coroutine and does not wait.
            load(status)
        }
    }
}

/** Batch picking: the picker's orders to pick, marked picked at the backend. */
@Composable
fun PickerNavGraph(authNavContext: AuthNavContext) {
    NavHost(navController = authNavContext.navController, startDestination = "batch-picking") {
        composable("batch-picking", deepLinks = listOf(navDeepLink { uriPattern = "astro://picker/batch-picking" })) {
            // Shows the backend's message for the "picked" step.
            PickerStepScreen("Batch picking", "picking", "Selesai pick") { api, order -> api.orderStep(order.id, "picked").message }
        }
    }
}

/** Packing: the picked orders, packed at the backend. */
@Composable
fun PickerPackerNavGraph(authNavContext: AuthNavContext) {
    NavHost(navController = authNavContext.navController, startDestination = "packing") {
        composable("packing", deepLinks = listOf(navDeepLink { uriPattern = "astro://picker/packer" })) {
            PickerStepScreen("Kemas pesanan", "picked", "Kemas") { api, order -> api.orderStep(order.id, "packed").message }
        }
    }
}

/** Waybills: the packed orders, their waybill sent to the printer. */
@Composable
fun PickerPrintingNavGraph(authNavContext: AuthNavContext) {
    NavHost(navController = authNavContext.navController, startDestination = "waybill") {
        composable("waybill", deepLinks = listOf(navDeepLink { uriPattern = "astro://picker/resi" })) {
            PickerStepScreen("Cetak resi", "packed", "Cetak resi") { api, order ->
                val waybill = api.waybill(order.id)
                com.fendavel.device.WaybillPrinter.print(waybill.label)
                "Resi ${waybill.number} dicetak"
            }
        }
    }
}
