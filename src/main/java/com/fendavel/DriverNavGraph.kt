/*
 * Hosts the driver's home screen as a single-route graph. On first composition, the screen loads
 * the driver's orders under the "driver" key, records whether any exist, and shows them in the
 * shared OrderList.
 */
package com.fendavel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

/** The driver's home: the driver's orders from the backend. */
@Composable
fun DriverNavGraph(navController: AuthNavContext) {
    NavHost(navController = navController.navController, startDestination = "driver-home") {
        composable("driver-home") {
            val viewModel: OrderListViewModel = hiltViewModel()
            // Keyed on Unit, so it loads once while this entry stays in composition and not again
            // on recomposition.
            LaunchedEffect(Unit) { viewModel.load("driver") }
            SaveDriverOrderExists(viewModel)
            OrderList("Pesanan driver", viewModel)
        }
    }
}

/** Keeps whether the driver has orders, which the in-app call's set-up reads at the next start. */
@Composable
fun SaveDriverOrderExists(viewModel: OrderListViewModel) {
    val context = LocalContext.current
    // Reruns whenever the orders value changes. A null value, meaning not yet loaded, is skipped,
    // so a load in progress never stores false.
    LaunchedEffect(viewModel.orders) {
        viewModel.orders?.let { AppPreference(context).saveDriverOrderExists(it.isNotEmpty()) }
    }
}
