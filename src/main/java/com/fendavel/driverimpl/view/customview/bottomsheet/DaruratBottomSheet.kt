/*
 * Shows an emergency-contact bottom sheet from a layout with two tappable frames, daruratPhone and
 * daruratWa, which run phoneCallAction and waAction. The click listeners read those fields on each
 * tap, so setButtonClickListener works before or after initView, and an action left unset does
 * nothing.
 */
package com.fendavel.driverimpl.view.customview.bottomsheet

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.fendavel.R
import com.fendavel.design.ui.bottomsheet.BottomSheetUnify

class DaruratBottomSheet : BottomSheetUnify() {
    private var TAG_BOTTOMSHEET = "DaruratBottomSheetTag"
    private var phoneCallAction : () -> Unit = {}
    private var waAction : () -> Unit = {}

    fun initView(activity: Activity) {
        val deliveryView = View.inflate(activity, R.layout.layout_bottomsheet_darurat, null)
        deliveryView.findViewById<FrameLayout>(R.id.daruratPhone).setOnClickListener {
            phoneCallAction()
        }

        deliveryView.findViewById<FrameLayout>(R.id.daruratWa).setOnClickListener {
            waAction()
        }

        setChild(deliveryView)
        showHeader = true
        clearContentPadding = true
        showCloseIcon = true

    }

    fun setButtonClickListener(
        phoneCallAction :() -> Unit = {},
        waAction : () -> Unit = {}
    ){
        this.phoneCallAction = phoneCallAction
        this.waAction = waAction
    }

    fun showBottomSheetReturningTrueState(fragmentManager: FragmentManager) : Boolean {
        // Always returns true, because show only commits the fragment transaction and does not
        // report whether the sheet appeared.
        show(fragmentManager,TAG_BOTTOMSHEET)
        return true
    }

}
