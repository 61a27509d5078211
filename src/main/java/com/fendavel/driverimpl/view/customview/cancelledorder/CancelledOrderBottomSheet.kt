/*
 * Shows a bottom sheet that reports cancelled orders. initView inflates the layout and fills the
 * image, title, body and button label from the model's resource ids, and shows the order card only
 * when the count is nonzero. The dismiss button runs the stored action and then closes the sheet.
 * showBottomSheetReturningTrueState displays the sheet under a fixed tag.
 */
package com.fendavel.driverimpl.view.customview.cancelledorder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import com.fendavel.R
import androidx.core.content.ContextCompat
import com.fendavel.CancelledOrderModel
import com.fendavel.design.ui.bottomsheet.BottomSheetUnify
import com.fendavel.design.ui.button.UnifyButton

class CancelledOrderBottomSheet : BottomSheetUnify() {

    /**
     * Defaults to a no-op, so a click with no listener set only dismisses the sheet.
     */
    private var action: () -> Unit = {}

    companion object {
        private const val TAG = "CancelledOrderBottomSheet"
    }


    fun initView(activity: Activity, model: CancelledOrderModel) {
        val inflatedView = View.inflate(activity, R.layout.layout_bottom_sheet_cancelled_order, null)

        val imagePlaceholder = inflatedView.findViewById<ImageView>(R.id.image_placeholder)
        val textTitle = inflatedView.findViewById<TextView>(R.id.text_title)
        val textBody = inflatedView.findViewById<TextView>(R.id.text_body)
        val buttonDismiss = inflatedView.findViewById<UnifyButton>(R.id.button_positive)
        val cardOrder = inflatedView.findViewById<CardView>(R.id.card_order)
        val textOrderId = cardOrder.findViewById<TextView>(R.id.text_order_id)

        imagePlaceholder.setImageDrawable(
            ContextCompat.getDrawable(inflatedView.context, model.profileIcon))
        textTitle.text = inflatedView.context.resources.getText(model.titleTextRes)
        textBody.text = inflatedView.context.resources.getText(model.bodyTextRes)
        buttonDismiss.text = inflatedView.context.resources.getText(model.buttonTextRes)

        // The count is written even when the card is hidden. For example, 0 sets the text "0" and
        // hides the card, while 3 sets "3" and shows it.
        textOrderId.text = model.cancelledOrders.toString()
        cardOrder.visibility = if (model.cancelledOrders != 0L) View.VISIBLE else View.GONE

        // The action field is read when the button is clicked, so a listener set after initView is
        // still used. It runs before dismiss().
        buttonDismiss.setOnClickListener {
            action.invoke()
            dismiss()
        }

        setChild(inflatedView)
        setShowCloseIcon(false)
        setShowHeader(false)
        clearContentPadding = true
    }

    fun setButtonClickListener(action: () -> Unit = {}) {
        this.action = action
    }


    /**
     * This always returns true once show() has been called.
     */
    fun showBottomSheetReturningTrueState(fragmentManager: FragmentManager): Boolean {
        show(fragmentManager, CancelledOrderBottomSheet.TAG)
        return true
    }
}
