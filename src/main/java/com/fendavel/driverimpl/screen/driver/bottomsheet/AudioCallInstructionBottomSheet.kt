/*
 * Hosts the content drawn by an AudioCallInstructonComponent inside a BottomSheetUnify sheet.
 * Callers construct it with the component, call initView to inflate the layout, set the sheet
 * options and set the Compose content, register the close callback with setButtonClickListener,
 * and then show it. The composed content reads that callback from dismissAction.
 */
package com.fendavel.driverimpl.screen.driver.bottomsheet

import android.app.Activity
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentManager
import com.fendavel.AstroTheme
import com.fendavel.AstroThemeScope
import com.fendavel.AudioCallInstructonComponent
import com.fendavel.design.ui.bottomsheet.BottomSheetUnify
import com.fendavel.driverimpl.R

class AudioCallInstructionBottomSheet(
    private val audioCallInstructonComponent: AudioCallInstructonComponent,
) : BottomSheetUnify() {
    private var TAG = "AudioCallInstructionBottomSheet"
    /**
     * Defaults to a no-op, so a close press before setButtonClickListener does nothing. This is a
     * plain var and not Compose state, so a value set after the content has composed is not picked
     * up until the content recomposes.
     */
    private var dismissAction: () -> Unit = {}

    @Composable
    private fun composeSheetContent(sheet: AudioCallInstructionBottomSheet) = AstroTheme {
        themeContent(sheet = sheet)
    }

    @Composable
    private fun AstroThemeScope.themeContent(sheet: AudioCallInstructionBottomSheet) {
        sheet.audioCallInstructonComponent.AudioCallInstructonComponent(
            Modifier,
            onClosePress = sheet.dismissAction
        )
    }

    fun initView(activity: Activity) {
        // Inside apply, View.inflate uses the activity as its context, while setChild and the
        // option setters resolve to this sheet. Tapping the overlay does not dismiss the sheet.
        activity.apply {
            val view =
                View.inflate(this, R.layout.layout_compose, null)
            setChild(view)
            isShowHeader = false
            isClearContentPadding = false
            showCloseIcon = false
            setOverlayClickDismiss(false)
            // The inflated layout must contain a ComposeView with id compose_view, otherwise this
            // lookup yields null and setContent fails.
            val composeView = view.findViewById<ComposeView>(R.id.compose_view)
            composeView.setContent {
                composeSheetContent(sheet = this@AudioCallInstructionBottomSheet)
            }
        }
    }

    fun setButtonClickListener(
        dismissAction: () -> Unit = {}
    ) {
        this.dismissAction = dismissAction
    }

    /**
     * Returns true once show returns, and tags the fragment transaction with TAG.
     */
    fun showBottomSheetReturningTrueState(fragmentManager: FragmentManager): Boolean {
        show(fragmentManager, TAG)
        return true
    }
}
