/*
 * Shows a list of orders in a Compose bottom sheet with one accept button, and keeps the sheet
 * open until code closes it. Callers store callbacks with setButtonClickListener, build the
 * content with initView, then display the sheet with showBottomSheetReturningTrueState. The click
 * and dismiss lambdas read the stored callback fields only when they fire, so callbacks can be set
 * before or after initView, and any left unset do nothing.
 */
package com.fendavel.driverimpl.view.customview.acceptdecline

import android.app.Activity
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentManager
import com.fendavel.AcceptOrderSheetContent
import com.fendavel.OrderItem
import com.fendavel.design.ui.bottomsheet.BottomSheetUnify
import kotlinx.collections.immutable.toImmutableList
import com.fendavel.toSheetItem

class AcceptOrderAutoAssignBottomSheet : BottomSheetUnify() {
    private var TAG_BOTTOMSHEET = "acceptAutoAssignOrderBottomSheetTag"
    private var acceptButtonAction : () -> Unit = {}
    private var dismissListener : () -> Unit = {}

    fun initView(activity: Activity, orderList: List<OrderItem>) {
        val composeView = ComposeView(activity).apply {
            setContent {
                // The mapping runs inside setContent, so it is redone each time this content
                // recomposes.
                val immutableOrderItems = orderList.map { orderItem ->
                    toSheetItem(orderItem)
                }.toImmutableList()
                
                AcceptOrderSheetContent(
                    orders = immutableOrderItems,
                    onAcceptClick = {
                        acceptButtonAction()
                    }
                )
            }
        }

        setOnDismissListener {
            dismissListener()
        }
        // Back presses and outside taps cannot close this dialog, so only a call to dismiss from
        // code ends it.
        setCancelable(false)
        setChild(composeView)
        showCloseIcon = false
        showHeader = false
        clearContentPadding = true
        overlayClickDismiss = false
        isHideable = false

    }


    fun setButtonClickListener(
        acceptButtonAction :() -> Unit = {},
        dismissListener : () -> Unit = {}
    ){
        this.acceptButtonAction = acceptButtonAction
        this.dismissListener = dismissListener
    }

    fun showBottomSheetReturningTrueState(
        fragmentManager: FragmentManager
    ) : Boolean {
        show(fragmentManager, TAG_BOTTOMSHEET)
        return true
    }
}
