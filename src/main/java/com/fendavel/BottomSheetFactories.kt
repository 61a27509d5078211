/*
 * The two factories hand the caller's callback straight to the newInstance builder of a PIN-offer
 * dialog or an asset-code dialog, and return the result as a BottomSheetDialogFragment. The
 * asset-code form itself is a composable on InputAssetCodeBottomSheetProvider, which composables
 * reach through LocalInputAssetCodeBottomSheetProvider. The form trims the entered code, asks the
 * backend to verify it, stores it in preferences and only then calls onSuccess. A code is
 * therefore kept only after the backend accepted it.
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
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import com.fendavel.assetmanagementimpl.presentation.dialog.InputAssetCodeBottomSheetDialog
import com.fendavel.authimpl.presentation.dialog.PinOfferBottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch

class PinBottomSheetFactory {
    fun createPinOfferSheet(onSetUpPin: () -> Unit): BottomSheetDialogFragment =
        PinOfferBottomSheetDialog.newInstance(onCreatePin = onSetUpPin)
}

class InputAssetCodeBottomSheetFactory {
    fun create(onSuccess: () -> Unit): BottomSheetDialogFragment = InputAssetCodeBottomSheetDialog.newInstance(onSuccess)
}

/**
 * Reading this without a provider above it throws with the given message; being static, replacing
 * the provider recomposes the whole provided subtree.
 */
val LocalInputAssetCodeBottomSheetProvider =
    staticCompositionLocalOf<InputAssetCodeBottomSheetProvider> { error("No InputAssetCodeBottomSheetProvider") }

/** The content of the asset-code sheet: the code is checked at the backend, then kept. */
class InputAssetCodeBottomSheetProvider(
    private val crewApi: CrewApi,
    private val appPreference: AppPreference,
) {
    @Composable
    fun InputAssetCodeBottomSheet(onSuccess: () -> Unit) {
        // Held by remember, so the text survives recomposition but not a configuration change.
        var code by remember { mutableStateOf("") }
        // Null means no error line is drawn.
        var error by remember { mutableStateOf<String?>(null) }
        // Bound to this composition: if the sheet leaves the composition mid-request, the request
        // is cancelled and onSuccess does not run.
        val scope = rememberCoroutineScope()
        Column(modifier = Modifier.fillMaxWidth().padding(Spacing.spacingLg)) {
            Text("Masukkan kode aset perangkat", style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(value = code, onValueChange = { code = it }, label = { Text("Kode aset") })
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            AstroButton(
                onClick = {
                    val entered = code.trim()
                    if (entered.isEmpty()) {
                        // Blank input such as "   " trims to nothing and never reaches the
                        // backend.
                        error = "Kode aset wajib diisi"
                    } else {
                        scope.launch {
                            try {
                                // Throws when the backend refuses the code or cannot be reached,
                                // which skips both storing the code and onSuccess.
                                crewApi.verifyAssetCode(entered)
                                appPreference.assetId = entered
                                onSuccess()
                            } catch (e: Exception) {
                                // An exception without a message sets null here, which hides the
                                // error line rather than showing text.
                                error = e.message
                            }
                        }
                    }
                },
                text = "Simpan",
            )
        }
    }
}
