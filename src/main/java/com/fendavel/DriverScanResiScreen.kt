/*
 * Lets the driver type or scan a waybill code and check it against the order at the backend.
 * Pressing the check button trims the code and sends it with the order id and the drop-off flag.
 * The backend's answer, or the failure's message, is then shown above the buttons. The back and
 * close buttons only call the handlers they are given.
 */
package com.fendavel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch

/** The waybill code of an order, entered or typed in by the handheld's scanner, checked at the backend. */
@Composable
fun DriverScanResiScreen(
    component: AuthNavContext,
    hcuEntryComponentApi: HcuEntryComponentApi,
    title: String,
    isPackageDropOff: Boolean,
    onBackArrowClick: () -> Unit,
    onCloseClick: () -> Unit,
    orderId: String?,
) {
    var code by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    // The scope is cancelled when the screen leaves composition, which also cancels a check still
    // in flight.
    val scope = rememberCoroutineScope()
    Column(modifier = Modifier.fillMaxWidth().padding(Spacing.spacingLg)) {
        AstroButton(onClick = onBackArrowClick, text = "Kembali", style = AstroButtonStyle.Variant.Secondary)
        Text(title, style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(value = code, onValueChange = { code = it }, label = { Text("Kode resi") })
        message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        AstroButton(
            onClick = {
                scope.launch {
                    message = try {
                        // A null order id is sent as an empty string, and trimming removes spaces
                        // or line ends that a scanner may add.
                        hcuEntryComponentApi.verifyWaybill(orderId.orEmpty(), code.trim(), isPackageDropOff)
                    } catch (e: Exception) {
                        // A failure with no message sets message to null and so clears any earlier
                        // answer.
                        e.message
                    }
                }
            },
            text = "Cek resi",
        )
        AstroButton(onClick = onCloseClick, text = "Tutup", style = AstroButtonStyle.Variant.Secondary)
    }
}
