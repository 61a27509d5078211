/*
 * Shows a headerless bottom sheet that warns about a faked location and can't be dismissed by
 * tapping outside it. initView must run before the sheet is shown, and its button runs whatever
 * action setButtonClickListener last set.
 */
package com.fendavel.baseclass.bottomsheet

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentManager
import com.fendavel.R
import com.fendavel.design.ui.bottomsheet.BottomSheetUnify
import com.fendavel.design.ui.button.UnifyButton

/** Tells the driver that a location faker is on, and that it must be turned off. */
class FakeGPSBottomSheet : BottomSheetUnify() {
    private var action: () -> Unit = {}

    fun initView(activity: Activity) {
        val view = View.inflate(activity, R.layout.layout_bottom_sheet_fake_gps, null)
        // The lambda reads action at click time, so setting the listener after initView still
        // takes effect.
        view.findViewById<UnifyButton>(R.id.buttonOk).setOnClickListener { action() }
        setChild(view)
        showHeader = false
        setOverlayClickDismiss(false)
    }

    fun setButtonClickListener(action: () -> Unit) {
        this.action = action
    }

    fun showBottomSheetReturningTrueState(fragmentManager: FragmentManager): Boolean {
        show(fragmentManager, TAG)
        // Always true, so the call can serve directly as a boolean result for the caller.
        return true
    }

    private companion object {
        const val TAG = "FakeGPSBottomSheet"
    }
}
