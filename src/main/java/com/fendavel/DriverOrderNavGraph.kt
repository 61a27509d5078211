/*
 * Shows the driver's order list and one order's detail in a two-route graph. Tapping a row
 * navigates by order id, and the same detail route opens from a deep link. The detail fetches the
 * order through the entry API and shows either its fields or the failure's message. It offers a
 * call button that starts CrewCallActivity with the order's id, phone number and chat data.
 */
package com.fendavel

import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import com.fendavel.audiochat.impl.screen.CrewCallActivity

/** The driver's orders: the list, and one order's entry. */
@Composable
fun DriverOrderNavGraph(navController: AuthNavContext) {
    NavHost(navController = navController.navController, startDestination = "driver-order-list") {
        composable("driver-order-list") {
            val viewModel: OrderListViewModel = hiltViewModel()
            val api = LocalHcuOrderListComponentApi.current
            // Loads through the list API rather than by a key, once per entry in composition.
            LaunchedEffect(Unit) { viewModel.load { api.orders() } }
            SaveDriverOrderExists(viewModel)
            OrderList("Pesanan", viewModel) { navController.navController.navigate("driver-order/${it.id}") }
        }
        composable(
            "driver-order/{orderId}",
            deepLinks = listOf(navDeepLink { uriPattern = "astro://driver/order/{orderId}" }),
        ) { entry ->
            val orderId = entry.arguments?.getString("orderId").orEmpty()
            val api = LocalHcuEntryComponentApi.current
            val context = LocalContext.current
            var order by remember { mutableStateOf<Order?>(null) }
            var error by remember { mutableStateOf<String?>(null) }
            // Fetches again whenever the id changes. An exception with no message leaves error
            // null, so no error text appears.
            LaunchedEffect(orderId) {
                try {
                    order = api.order(orderId)
                } catch (e: Exception) {
                    error = e.message
                }
            }
            Column(modifier = Modifier.padding(Spacing.spacingLg)) {
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                order?.let {
                    Text(it.code, style = MaterialTheme.typography.titleLarge)
                    Text(it.customerName)
                    Text(it.address)
                    Text(it.status)
                    // The call screen reads the order and how to chat with its customer; it needs
                    // the call that the start set up, for the member who is signed in.
                    if (AstroCallManager.participant?.id == UserSession(context).streamMemberId) AstroButton(
                        onClick = {
                            context.startActivity(
                                Intent(context, CrewCallActivity::class.java)
                                    .putExtra("key_order_id", it.id)
                                    .putExtra("key_phone_number", it.phoneNumber)
                                    .putExtra("key_chat_url", it.chatUrl)
                                    .putExtra("key_chat_message", it.chatMessage),
                            )
                        },
                        text = "Telepon",
                    )
                }
            }
        }
    }
}
