package com.fendavel.driverimpl.view.customview.orderdetail

import android.app.Activity
import android.view.LayoutInflater
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.FragmentManager
import com.fendavel.ErrorLogger
import com.fendavel.PartialReturnBinding
import com.fendavel.PartialReturnEditableBottomSheetComponent
import com.fendavel.ProductReturn
import com.fendavel.design.ui.bottomsheet.BottomSheetUnify

/**
 * The order detail reload callback is fixed at construction and is only invoked from the save
 * path.
 */
class PartialReturnEditableBottomSheet(
    private val onGetOrderDetail: () -> Unit
) : BottomSheetUnify() {

    /**
     * Initialize and display the partial return bottom sheet
     *
     * @param activity The activity context
     * @param orderId The order ID
     * @param productReturn The ProductReturn model
     */
    fun initView(
        activity: Activity,
        orderId: Long,
        productReturn: ProductReturn
    ) {
        val binding = PartialReturnBinding.inflate(LayoutInflater.from(activity))

        // Safely configure ComposeView strategy to prevent crashes
        binding.composeView.apply {
            try {
                // Use DisposeOnViewTreeLifecycleDestroyed to tie composition to view lifecycle
                setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
                )
            } catch (e: Exception) {
                ErrorLogger.error(e.message ?: e.toString(), e)
            }

            // Content is set whether or not the strategy call succeeded. A failure is only logged.
            setContent {
                // On save, the sheet is dismissed before the order detail is reloaded through
                // onGetOrderDetail. A plain dismiss closes the sheet without reloading.
                PartialReturnEditableBottomSheetComponent(
                    orderId = orderId,
                    productReturn = productReturn,
                    onNavigableSave = {
                        dismiss()
                        onGetOrderDetail()
                    },
                    onNavigableDismiss = {
                        dismiss()
                    }
                )
            }
        }

        // The binding root, not the ComposeView alone, becomes the sheet's child.
        setChild(binding.root)
        showHeader = false
        clearContentPadding = false
        showCloseIcon = false
    }

    /**
     * Show the bottom sheet
     *
     * @param fragmentManager The fragment manager to show the sheet
     * @return always true
     */
    fun showBottomSheetReturningTrueState(
        fragmentManager: FragmentManager
    ): Boolean {
        // The tag differs from the detail sheet's tag, so each sheet is registered under its own
        // tag.
        show(fragmentManager, TAG)
        return true
    }

    companion object {
        private const val TAG = "PartialReturnBottomSheet"
    }
}
