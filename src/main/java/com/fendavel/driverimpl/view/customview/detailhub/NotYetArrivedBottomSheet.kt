/*
 * Shows a fixed notice bottom sheet that can only be closed with its OK button. Tapping outside is
 * disabled, and there is no header or close icon. The button runs the action stored by
 * setButtonClickListener and then dismisses. Because that action is read at click time, the
 * listener may be set before or after initView.
 */
package com.fendavel.driverimpl.view.customview.detailhub

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentManager
import com.fendavel.R
import com.fendavel.design.ui.bottomsheet.BottomSheetUnify
import com.fendavel.design.ui.button.UnifyButton

class NotYetArrivedBottomSheet : BottomSheetUnify() {

    /**
     * Defaults to a no-op, so the OK button only dismisses until a listener is set.
     */
    private var dismissAction: () -> Unit = {}
    private var TAG = "NotYetArrivedBottomSheet"

    fun setButtonClickListener(dismissAction: () -> Unit = {}) {
        this.dismissAction = dismissAction
    }


    fun initView(activity: Activity) {
        val inflatedView = View.inflate(activity, R.layout.layout_bottom_sheet_not_yet_arrived, null)
        setChild(inflatedView)
        setShowHeader(false)
        clearContentPadding = false
        setShowCloseIcon(false)
        setOverlayClickDismiss(false)

        val buttonOk = inflatedView.findViewById<UnifyButton>(R.id.buttonOk)
        buttonOk.setOnClickListener {
            dismissAction.invoke()
            dismiss()
        }
    }

    fun showBottomSheetReturningTrueState(fragmentManager: FragmentManager): Boolean {
        show(fragmentManager, TAG)
        return true
    }
}
