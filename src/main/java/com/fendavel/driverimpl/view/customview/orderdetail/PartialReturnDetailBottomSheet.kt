package com.fendavel.driverimpl.view.customview.orderdetail

import android.app.Activity
import android.view.LayoutInflater
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.FragmentManager
import com.fendavel.ErrorLogger
import com.fendavel.OrderDataModel
import com.fendavel.PartialReturnBinding
import com.fendavel.PartialReturnDetailBottomSheetComponent
import com.fendavel.design.ui.bottomsheet.BottomSheetUnify

class PartialReturnDetailBottomSheet : BottomSheetUnify() {

    /**
     * Initialize and display the partial return detail bottom sheet
     *
     * @param activity The activity context
     * @param orderDataModel The order data model
     */
    fun initView(
        activity: Activity,
        orderDataModel: OrderDataModel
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
                // Falls back to toString() when the exception has no message, so the log line is
                // never null.
                ErrorLogger.error(e.message ?: e.toString(), e)
            }

            // Content is set even if the strategy call failed. The composition then keeps the
            // ComposeView's default disposal strategy.
            setContent {
                PartialReturnDetailBottomSheetComponent(
                    orderDataModel = orderDataModel
                )
            }
        }

        setChild(binding.root)
        showHeader = false
        // Unlike the accept and emergency sheets, this sheet keeps the content padding.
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
        // This tag differs from the editable sheet's tag, so the FragmentManager keeps the two
        // sheets under separate tags.
        show(fragmentManager, TAG)
        return true
    }

    companion object {
        private const val TAG = "PartialReturnDetailBottomSheet"
    }
}
