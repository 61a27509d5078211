/*
 * Shows the picker's past orders as one deep-linked destination, using the shared order list and a
 * view model from Hilt.
 */
package com.fendavel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink

/** The picker's past orders. */
@Composable
fun PickerHistoryNavGraph(authNavContext: AuthNavContext) {
    NavHost(navController = authNavContext.navController, startDestination = "picker-history/order-list") {
        composable(
            "picker-history/order-list",
            deepLinks = listOf(navDeepLink { uriPattern = "astro://crew/picker-history/order-list" }),
        ) {
            val viewModel: OrderListViewModel = hiltViewModel()
            // Keyed on Unit, so load runs once each time the destination enters composition. It is
            // given a lambda that calls the view model's history.
            LaunchedEffect(Unit) { viewModel.load { viewModel.history() } }
            OrderList("Riwayat Pesanan", viewModel)
        }
    }
}
