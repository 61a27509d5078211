package com.fendavel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

/**
 * A picker's orders. While shown, the staff-availability work runs, and each change it reports
 * reloads the list.
 */
@Composable
private fun PickerOrders(
    authNavContext: AuthNavContext,
    route: String,
    title: String,
    onStartUpdateStaffStatusWorker: (() -> Unit) -> Unit,
    onCancelUpdateStaffStatusWorker: () -> Unit,
) {
    NavHost(navController = authNavContext.navController, startDestination = route) {
        composable(route) {
            val viewModel: OrderListViewModel = hiltViewModel()
            DisposableEffect(Unit) {
                viewModel.load("picker")
                onStartUpdateStaffStatusWorker { viewModel.load("picker") }
                onDispose { onCancelUpdateStaffStatusWorker() }
            }
            OrderList(title, viewModel)
        }
    }
}

@Composable
fun PickerAutoAssignOrderListScreen(
    authNavContext: AuthNavContext,
    onStartUpdateStaffStatusWorker: (() -> Unit) -> Unit,
    onCancelUpdateStaffStatusWorker: () -> Unit,
) = PickerOrders(
    authNavContext,
    "picker-auto-assign-order-list",
    "Pesanan otomatis",
    onStartUpdateStaffStatusWorker,
    onCancelUpdateStaffStatusWorker,
)

@Composable
fun PickerOrderListScreen(
    authNavContext: AuthNavContext,
    onStartUpdateStaffStatusWorker: (() -> Unit) -> Unit,
    onCancelUpdateStaffStatusWorker: () -> Unit,
) = PickerOrders(
    authNavContext,
    "picker-order-list",
    "Pesanan batch picking",
    onStartUpdateStaffStatusWorker,
    onCancelUpdateStaffStatusWorker,
)
