/*
 * Shows a Compose bottom sheet saying that the page can't open because Android System WebView is
 * disabled or not installed. newInstance puts the type into the arguments and stores the dismiss
 * callback. onDismiss runs that callback after the sheet closes by any route.
 */
package com.fendavel.baseclass.bottomsheet

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.fendavel.AstroTheme
import com.fendavel.BottomSheetWithCloseDialogContainer
import androidx.compose.material3.Text
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Tells that the page can't open: the system WebView is off (type 1) or missing (type 2). */
class WebViewNotFoundBottomSheet : BottomSheetDialogFragment() {
    /**
     * Does nothing when the sheet is made without newInstance.
     */
    private var onDismiss: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Only type 1 selects the disabled text. Any other value, or missing arguments (which
            // read as 0), selects the not-installed text.
            val message = if (arguments?.getInt(ARG_TYPE) == TYPE_DISABLED) {
                "Android System WebView sedang nonaktif. Aktifkan dulu untuk membuka halaman ini."
            } else {
                "Android System WebView belum terpasang. Pasang dulu untuk membuka halaman ini."
            }
            setContent {
                AstroTheme {
                    // The close button calls dismiss, which leads to the onDismiss override below
                    // and so to the stored callback.
                    BottomSheetWithCloseDialogContainer(onDismiss = { dismiss() }) { Text(message) }
                }
            }
        }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss()
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val TYPE_DISABLED = 1

        fun newInstance(type: Int, onDismiss: () -> Unit): WebViewNotFoundBottomSheet = WebViewNotFoundBottomSheet().apply {
            arguments = Bundle().apply { putInt(ARG_TYPE, type) }
            this.onDismiss = onDismiss
        }
    }
}
