/*
 * Maps orders to two-line entries and draws them in a padded column under a heading. A full-width
 * button at the bottom calls onAcceptClick.
 */
package com.fendavel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.collections.immutable.ImmutableList

/** An order as the accept sheet lists it. */
data class SheetItem(val title: String, val subtitle: String)

/**
 * The title joins the code and the customer name with a middle dot, so code A12 gives "A12 · "
 * followed by the name. The address becomes the subtitle.
 */
fun toSheetItem(orderItem: OrderItem) = SheetItem(
    title = "${orderItem.code} · ${orderItem.customerName}",
    subtitle = orderItem.address,
)

/** The orders given to the driver, and the button that accepts them. */
@Composable
fun AcceptOrderSheetContent(orders: ImmutableList<SheetItem>, onAcceptClick: () -> Unit) {
    Column(modifier = Modifier.padding(Spacing.spacingLg)) {
        Text("Pesanan baru untukmu", style = MaterialTheme.typography.titleLarge)
        orders.forEach {
            // The top padding separates each entry from the one above it.
            Text(it.title, modifier = Modifier.padding(top = Spacing.spacingLg))
            Text(it.subtitle, style = MaterialTheme.typography.bodySmall)
        }
        Button(onClick = onAcceptClick, modifier = Modifier.fillMaxWidth().padding(top = Spacing.spacingLg)) {
            Text("Terima pesanan")
        }
    }
}
