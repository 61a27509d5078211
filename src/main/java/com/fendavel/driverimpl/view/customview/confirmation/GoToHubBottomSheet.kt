/*
 * Shows a fixed confirmation bottom sheet with no header or close icon. Tapping outside the sheet
 * does not dismiss it, so the OK button is the only way to close it. Call initView before
 * showBottomSheetReturningTrueState so the sheet has its content when shown.
 */
package com.fendavel.driverimpl.view.customview.confirmation

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentManager
import com.fendavel.R
import com.fendavel.design.ui.bottomsheet.BottomSheetUnify
import com.fendavel.design.ui.button.UnifyButton

class GoToHubBottomSheet : BottomSheetUnify() {

    private var TAG_GO_TO_HUB_BOTTOM_SHEET = "GoToHubBottomSheet"


    fun initView(activity: Activity) {
        val inflatedView = View.inflate(activity, R.layout.layout_bottom_sheet_go_to_hub, null)
        setChild(inflatedView)
        setShowHeader(false)
        clearContentPadding = false
        setShowCloseIcon(false)
        // With overlay dismissal off, the OK listener below is the only way to close the sheet.
        setOverlayClickDismiss(false)

        val buttonOk = inflatedView.findViewById<UnifyButton>(R.id.buttonOk)
        buttonOk.setOnClickListener {
            dismiss()
        }
    }

    fun showBottomSheetReturningTrueState(fragmentManager: FragmentManager): Boolean {
        show(fragmentManager, TAG_GO_TO_HUB_BOTTOM_SHEET)
        return true
    }
}
