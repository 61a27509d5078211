/*
 * Shows a bottom sheet with close, camera and gallery buttons and reports the outcome through the
 * two callbacks that newInstance stores. A camera or gallery tap records the choice in selected,
 * calls onSelected and then dismisses the sheet, while the close button only dismisses it.
 * onDismiss then calls onCancel only when selected is still null, so a pick is never also reported
 * as a cancel.
 */
package com.fendavel.imagepicker.screen

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import com.fendavel.ChooserOption
import com.fendavel.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

// Bottom sheet that lets the user pick the camera or the gallery as the image source
internal class PickerChooserBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * The defaults do nothing, so an instance built without newInstance, or recreated by the
     * system without these plain fields, ignores taps and cancels.
     */
    private var onCancel: () -> Unit = ::onCancelDefault
    private var onSelected: (ChooserOption) -> Unit = ::onSelectedDefault
    /**
     * Stays null until the camera or gallery button is tapped, and onDismiss reads it to decide
     * whether to report a cancel.
     */
    private var selected: ChooserOption? = null

    companion object {
        @JvmStatic
        fun newInstance(
            onCancel: () -> Unit,
            onSelected: (ChooserOption) -> Unit
        ): PickerChooserBottomSheetDialog {
            return PickerChooserBottomSheetDialog().apply {
                this.onCancel = onCancel
                this.onSelected = onSelected
            }
        }

        private fun onCancelDefault() = Unit

        private fun onSelectedDefault(option: ChooserOption) = Unit
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<CardView>(R.id.btn_close).setOnClickListener(
            ::onCloseClicked
        )
        view.findViewById<LinearLayoutCompat>(R.id.img_camera).setOnClickListener(
            ::onCameraClicked
        )
        view.findViewById<LinearLayoutCompat>(R.id.img_gallery).setOnClickListener(
            ::onGalleryClicked
        )
    }

    /**
     * Leaves selected null, so the following onDismiss reports a cancel.
     */
    private fun onCloseClicked(view: View) {
        dismissAllowingStateLoss()
    }

    private fun onCameraClicked(view: View) {
        selected = ChooserOption.CAMERA
        onOptionSelected()
    }

    private fun onGalleryClicked(view: View) {
        selected = ChooserOption.GALLERY
        onOptionSelected()
    }

    /**
     * onSelected runs before the dismissal, so selected is already set when onDismiss checks it
     * and onCancel is skipped.
     */
    private fun onOptionSelected() {
        selected?.also {
            onSelected.invoke(it)
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.layout_dialog_chooser,
        container,
        false
    )

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Dismissed without picking an option counts as a cancel
        if (selected == null) {
            onCancel.invoke()
        }
    }
}
