/*
 * Models an order's products with how many of each come back, and draws two bottom-sheet contents
 * from that data. The read-only sheet lists only the products that have a returned count. The
 * editable sheet copies the products into Compose state and lets each count be stepped down or up.
 * It then sends the whole edited list to the backend. The host's onNavigableSave runs only after
 * that call returns without an exception; a failure keeps the sheet open and shows the error text.
 */
package com.fendavel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.fendavel.crew.CrewApplication
import kotlinx.coroutines.launch

/** A product of an order, and how many of it the customer sends back. */
data class ReturnedProduct(val id: String, val name: String, val quantity: Int, val returnedQuantity: Int = 0)

data class ProductReturn(val products: List<ReturnedProduct>)

data class OrderDataModel(val orderId: Long, val code: String, val productReturn: ProductReturn)

/** The products that an order's customer sent back. */
@Composable
fun PartialReturnDetailBottomSheetComponent(orderDataModel: OrderDataModel) {
    Column(modifier = Modifier.padding(Spacing.spacingLg)) {
        Text("Retur sebagian ${orderDataModel.code}", style = MaterialTheme.typography.titleMedium)
        // Products with nothing returned are left out. With quantities 3 and 2 and returns of 1
        // and 0, only the first product's line shows, reading 1/3. An order with no returns shows
        // the title alone.
        orderDataModel.productReturn.products.filter { it.returnedQuantity > 0 }.forEach {
            Text("${it.name}: ${it.returnedQuantity}/${it.quantity} dikembalikan")
        }
    }
}

/** Sets how many of each product come back, and saves that at the backend. */
@Composable
fun PartialReturnEditableBottomSheetComponent(
    orderId: Long,
    productReturn: ProductReturn,
    onNavigableSave: () -> Unit,
    onNavigableDismiss: () -> Unit,
) {
    // The application object must be a CrewApplication, or this cast throws.
    val crewApi = (LocalContext.current.applicationContext as CrewApplication).component.crewApi
    // Remembered without a key, so the edited copy survives recomposition, and a different
    // productReturn passed later does not replace it.
    val products = remember { mutableStateListOf(*productReturn.products.toTypedArray()) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    Column(modifier = Modifier.padding(Spacing.spacingLg)) {
        Text("Retur sebagian", style = MaterialTheme.typography.titleMedium)
        products.forEachIndexed { index, product ->
            Row {
                Text("${product.name}: ${product.returnedQuantity}/${product.quantity}")
                // The element is replaced with a copy rather than changed in place, because only
                // writes to the state list trigger recomposition.
                TextButton(onClick = { products[index] = product.copy(returnedQuantity = product.returnedQuantity - 1) }) { Text("Kurangi ${product.name}") }
                TextButton(onClick = { products[index] = product.copy(returnedQuantity = product.returnedQuantity + 1) }) { Text("Tambah ${product.name}") }
            }
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        TextButton(onClick = {
            scope.launch {
                try {
                    // toList sends a copy, so edits made while the call is running do not change
                    // what was sent.
                    crewApi.savePartialReturn(orderId, products.toList())
                    onNavigableSave()
                } catch (e: Exception) {
                    // A null message leaves the error line hidden.
                    error = e.message
                }
            }
        }) { Text("Simpan") }
        // Dismissing sends nothing, and the edits are lost with the sheet.
        TextButton(onClick = onNavigableDismiss) { Text("Batal") }
    }
}
