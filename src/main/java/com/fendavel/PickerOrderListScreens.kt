/*
 * Two picker order lists share one builder and differ only in route and title. Each hosts a single
 * destination that loads the "picker" orders on entry. The destination ties the staff-status
 * worker to its own lifecycle. On ON_START it starts the worker with a callback that reloads the
 * list. On ON_STOP it cancels the worker. The observer is added when the destination enters
 * composition and removed when it leaves.
 */
package com.fendavel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

/**
 * A picker's orders. While started, the staff-availability work runs, and each change it reports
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
            // Inside a NavHost destination, this lifecycle is the destination's back-stack entry.
            val lifecycle = LocalLifecycleOwner.current.lifecycle
            // A newly added lifecycle observer is first brought up to the current state. If the
            // destination is already started, the worker starts at once.
            DisposableEffect(Unit) {
                viewModel.load("picker")
                // The loop runs while the list is started: a list that stops (a reload replaces it,
                // or the app leaves) ends it before the next list starts its own.
                val loop = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_START) onStartUpdateStaffStatusWorker { viewModel.load("picker") }
                    if (event == Lifecycle.Event.ON_STOP) onCancelUpdateStaffStatusWorker()
                }
                lifecycle.addObserver(loop)
                // Removing the observer stops a disposed list from reacting to later lifecycle
                // events.
                onDispose { lifecycle.removeObserver(loop) }
            }
            OrderList(title, viewModel)
        }
    }
}

/**
 * The automatically assigned orders, on their own route.
 */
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

/**
 * The batch-picking orders, on their own route.
 */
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
