/*
 * showButtonWithText labels and colours the button and installs a SeekBar listener that calls
 * onSwipe when the thumb reaches the end. isDone then blocks further calls and stops the thumb
 * from snapping back until resetStateButton clears it.
 */
package com.fendavel.design.ui.button

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

/** A button that acts once its thumb is slid to the end; it stays done until it is reset. */
class SwipeButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val label = TextView(context)
    private val track = SeekBar(context)
    private var isDone = false

    init {
        // The track is added first and the label second, so the label draws over the track.
        addView(track, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
    }

    fun showButtonWithText(type: ButtonType, title: String, onSwipe: () -> Unit) {
        label.text = title
        setBackgroundColor(type.color)
        track.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser is ignored, so setting progress to max from code counts too. With the
                // default max of 100, reaching 100 fires onSwipe once.
                if (progress == seekBar.max && !isDone) {
                    isDone = true
                    onSwipe()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // A release short of the end, for example at 80 of 100, snaps the thumb back to 0.
                if (!isDone) seekBar.progress = 0
            }
        })
    }

    fun resetStateButton() {
        isDone = false
        track.progress = 0
    }

    companion object {
        enum class ButtonType(val color: Int) { BLUE(Color.rgb(0x15, 0x65, 0xC0)) }
    }
}
