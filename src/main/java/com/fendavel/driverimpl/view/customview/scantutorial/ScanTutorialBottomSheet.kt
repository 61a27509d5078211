/*
 * initView inflates a shared sheet layout, hides its image and order card, and fills its title,
 * body and button text from the model. It hands the result to BottomSheetUnify as the child and
 * turns the header off. It must run before show, because the parent reads both when the view is
 * made.
 */
package com.fendavel.driverimpl.view.customview.scantutorial

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.fendavel.R
import com.fendavel.ScanTutorialModel
import com.fendavel.design.ui.bottomsheet.BottomSheetUnify
import com.fendavel.design.ui.button.UnifyButton

/** Tells the driver to scan the packages at the hub; its button opens the scan. */
class ScanTutorialBottomSheet : BottomSheetUnify() {
    /**
     * This is a no-op until setButtonClickListener replaces it. The click reads it at click time,
     * so it may be set before or after initView.
     */
    private var action: () -> Unit = {}

    fun initView(activity: Activity, model: ScanTutorialModel) {
        val view = View.inflate(activity, R.layout.layout_bottom_sheet_cancelled_order, null)
        view.findViewById<ImageView>(R.id.image_placeholder).visibility = View.GONE
        view.findViewById<View>(R.id.card_order).visibility = View.GONE
        view.findViewById<TextView>(R.id.text_title).setText(model.titleTextRes)
        view.findViewById<TextView>(R.id.text_body).setText(model.bodyTextRes)
        view.findViewById<UnifyButton>(R.id.button_positive).apply {
            setText(model.buttonTextRes)
            setOnClickListener {
                dismiss()
                action()
            }
        }
        setChild(view)
        showHeader = false
    }

    fun setButtonClickListener(action: () -> Unit) {
        this.action = action
    }

    fun showBottomSheetReturningTrueState(fragmentManager: FragmentManager): Boolean {
        show(fragmentManager, TAG)
        // This is always true; show commits the transaction without waiting for it.
        return true
    }

    private companion object {
        const val TAG = "ScanTutorialBottomSheet"
    }
}
