package com.fendavel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

/** The driver's home: the driver's orders from the backend. */
@Composable
fun DriverNavGraph(navController: AuthNavContext) {
    NavHost(navController = navController.navController, startDestination = "driver-home") {
        composable("driver-home") {
            val viewModel: OrderListViewModel = hiltViewModel()
            LaunchedEffect(Unit) { viewModel.load("driver") }
            OrderList("Pesanan driver", viewModel)
        }
    }
}
