/*
 * Shows an offer to create a PIN in a Compose bottom sheet and reports the shown, accepted and
 * dismissed events to pinLogger. Callers build it through newInstance, which stores the create and
 * dismiss callbacks in plain fields. onCreateView logs the showing, and a tap on the create button
 * runs acceptPinOffer. onDismiss runs the dismiss callback only when the offer was neither
 * accepted nor restored. When the dialog is recreated from a saved Bundle, onCreate marks it
 * restored and dismisses it at once, so that copy fires no callbacks.
 */
package com.fendavel.authimpl.presentation.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import com.fendavel.AstroTheme
import com.fendavel.AstroThemeScope
import com.fendavel.BottomSheetWithCloseDialogContainer
import com.google.android.material.R
import androidx.compose.runtime.MutableState
import com.fendavel.PinLogger
import com.fendavel.PinOfferContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Bottom sheet dialog that offers the user to create a PIN.
 */
@AndroidEntryPoint
class PinOfferBottomSheetDialog : Hilt_PinOfferBottomSheetDialog() {

    @Inject
    internal lateinit var pinLogger: PinLogger

    /**
     * Set once the user accepts; onDismiss reads it so an accepted offer is not also counted as
     * dismissed.
     */
    private var accepted = false
    /**
     * True only for an instance rebuilt from a saved Bundle; it suppresses the shown log, the
     * dismissed log and onDismissAction for that instance.
     */
    private var restored = false

    private var onCreatePin: () -> Unit = {}
    private var onDismissAction: () -> Unit = {}

    @Composable
    private fun renderThemeContent() {
        AstroTheme {
            renderSheetContent()
        }
    }

    @Composable
    private fun AstroThemeScope.renderSheetContent() {
        // Guards against repeated taps: the first click flips it to true, so later clicks neither
        // log nor call onCreatePin again.
        val acceptedState = rememberSaveable { mutableStateOf(false) }
        BottomSheetWithCloseDialogContainer(
            onDismiss = { dismiss() }
        ) {
            renderPinOfferContent(acceptedState)
        }
    }

    @Composable
    private fun renderPinOfferContent(acceptedState: MutableState<Boolean>) {
        PinOfferContent(
            onCreatePinClick = { acceptPinOffer(acceptedState) }
        )
    }

    /**
     * Order matters: accepted is set before dismiss(), so the onDismiss that follows skips the
     * dismissed log and onDismissAction.
     */
    private fun acceptPinOffer(acceptedState: MutableState<Boolean>) {
        if (acceptedState.value.not()) {
            acceptedState.value = true
            accepted = true
            pinLogger.pinOfferAccepted()
            onCreatePin.invoke()
            dismiss()
        }
    }

    override fun getTheme(): Int = com.fendavel.R.style.BottomSheetDialogTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            restored = true
            // Recreated from saved state: the sheet is not shown again
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Skipped for a restored instance, which onCreate has already dismissed, so that one offer
        // logs at most one shown event.
        if (restored.not()) pinLogger.pinOfferShown()
        return ComposeView(requireContext()).apply {
            setContent { renderThemeContent() }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Only a plain close counts as a dismissal. For example, accepted=true or restored=true
        // each give no dismissed log and no callback.
        if (accepted.not() && restored.not()) {
            pinLogger.pinOfferDismissed()
            onDismissAction.invoke()
        }
    }

    override fun onStart() {
        super.onStart()
        // Fully expanded, non-draggable sheet
        (dialog as? BottomSheetDialog)?.findViewById<View>(R.id.design_bottom_sheet)?.let { sheet ->
            BottomSheetBehavior.from(sheet).apply {
                // With dragging off, a swipe cannot move the sheet out of the expanded state set
                // on the next line.
                isDraggable = false
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    companion object {
        /**
         * Both callbacks default to no-ops, so either may be omitted.
         */
        @JvmStatic
        fun newInstance(
            onCreatePin: () -> Unit = {},
            onDismiss: () -> Unit = {},
        ): PinOfferBottomSheetDialog = PinOfferBottomSheetDialog().apply {
            this.onCreatePin = onCreatePin
            onDismissAction = onDismiss
        }
    }
}
