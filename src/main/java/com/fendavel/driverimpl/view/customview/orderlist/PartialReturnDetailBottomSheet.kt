/*
 * Builds a bottom sheet whose body is a Compose view showing partial-return details for one order,
 * then shows it. Call initView before showing, since it attaches the inflated layout as the
 * sheet's child and hides the header and close icon.
 */
package com.fendavel.driverimpl.view.customview.orderlist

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
    fun initView(activity: Activity, orderDataModel: OrderDataModel) {
        val binding = PartialReturnBinding.inflate(LayoutInflater.from(activity)).apply {
            composeView.apply {
                try {
                    // Ties disposal of the composition to the destruction of the view tree's
                    // lifecycle; if this throws, the error is logged and content is still set.
                    setViewCompositionStrategy(
                        ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
                    )
                } catch (e: Exception) {
                    ErrorLogger.error(e.message ?: e.toString(), e)
                }

                setContent {
                    PartialReturnDetailBottomSheetComponent(orderDataModel)
                }
            }
        }
        setChild(binding.root)
        isShowHeader = false
        isClearContentPadding = false
        isShowCloseIcon = false
    }

    /**
     * Calls show and then returns true unconditionally.
     */
    fun showBottomSheetReturningTrueState(fragmentManager: FragmentManager) : Boolean {
        show(fragmentManager, TAG)
        return true
    }

    companion object {
        /**
         * Passed to show as the fragment tag for this sheet.
         */
        private const val TAG = "PartialReturnDetailBottomSheet"
    }
}
