/*
 * Shows a non-cancelable Material bottom-sheet dialog whose body is a Compose sheet drawn by the
 * injected InputAssetCodeBottomSheetProvider inside AstroTheme. The provider is also placed in
 * LocalInputAssetCodeBottomSheetProvider for composables below it. onStart pins the sheet expanded
 * and turns off dragging. When the sheet reports success, the dialog runs the caller's callback
 * and then dismisses itself.
 */
package com.fendavel.assetmanagementimpl.presentation.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import com.fendavel.AstroTheme
import com.fendavel.InputAssetCodeBottomSheetProvider
import com.fendavel.LocalInputAssetCodeBottomSheetProvider
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class InputAssetCodeBottomSheetDialog : Hilt_InputAssetCodeBottomSheetDialog() {

    @Inject
    internal lateinit var inputAssetCodeBottomSheetProvider: InputAssetCodeBottomSheetProvider

    /**
     * Caller callback, a no-op unless newInstance sets it; it runs just before the dialog
     * dismisses.
     */
    private var onSuccess: () -> Unit = {}

    override fun getTheme(): Int {
        return com.fendavel.R.style.BottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Turns off back-press and outside-tap dismissal, so the sheet closes only through
        // dismissAfterSuccess or an explicit dismiss().
        isCancelable = false

        return ComposeView(requireContext()).apply {
            setContent {
                providerContent()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Keep the sheet fully expanded and prevent dragging it away
        val sheetDialog: BottomSheetDialog? = dialog as? BottomSheetDialog
        // Returns without changing the behavior if the dialog is not a BottomSheetDialog or the
        // Material sheet container is not found.
        val bottomSheet: View = sheetDialog?.findViewById(R.id.design_bottom_sheet) ?: return

        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.isDraggable = false
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    @Composable
    private fun providerContent() {
        // Puts the injected provider into the composition so nested composables can read it
        // through LocalInputAssetCodeBottomSheetProvider.
        CompositionLocalProvider(
            LocalInputAssetCodeBottomSheetProvider provides
                inputAssetCodeBottomSheetProvider,
        ) {
            bottomSheetContent()
        }
    }

    @Composable
    private fun bottomSheetContent() {
        AstroTheme {
            themedContent()
        }
    }

    @Composable
    private fun themedContent() {
        inputAssetCodeBottomSheetProvider.InputAssetCodeBottomSheet(
            onSuccess = ::dismissAfterSuccess,
        )
    }

    /**
     * The callback runs before dismiss(), so the caller acts while the dialog is still attached.
     */
    private fun dismissAfterSuccess() {
        onSuccess()
        dismiss()
    }

    companion object {
        @JvmStatic
        fun newInstance(
            onSuccess: () -> Unit = {},
        ): InputAssetCodeBottomSheetDialog {
            return InputAssetCodeBottomSheetDialog().apply {
                this.onSuccess = onSuccess
            }
        }
    }
}
