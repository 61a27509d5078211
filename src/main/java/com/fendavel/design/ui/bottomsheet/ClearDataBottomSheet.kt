/*
 * Shows a Compose clear-data component inside a Material bottom sheet dialog. newInstance stores
 * the caller's clear callback on the fragment, and the ComposeView built in onCreateView passes
 * that callback and a dismiss action to the component.
 */
package com.fendavel.design.ui.bottomsheet

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import com.fendavel.ClearDataBottomSheetComponent
import com.fendavel.R
import com.fendavel.dismissSafely
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ClearDataBottomSheet : BottomSheetDialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(onClear: () -> Unit): ClearDataBottomSheet {
            val sheet = ClearDataBottomSheet()
            sheet.onClear = onClear
            return sheet
        }

        private fun defaultOnClear() {}

        private fun dismissSheet(clearDataBottomSheet: ClearDataBottomSheet) =
            clearDataBottomSheet.dismissSafely()

        @Composable
        private fun ClearDataBottomSheet.renderContent() {
            ClearDataBottomSheetComponent(
                dismissing = { dismissSheet(this) },
                onClear = onClear
            )
        }
    }

    /**
     * Kept as a plain field rather than in fragment arguments; until newInstance sets it, clearing
     * does nothing.
     */
    private var onClear: () -> Unit = ::defaultOnClear

    /**
     * The sheet's look comes from this dialog style.
     */
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requireContext throws unless the fragment is attached, which holds while its view is
        // being created.
        return ComposeView(requireContext()).apply {
            setContent { renderContent() }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }
}
