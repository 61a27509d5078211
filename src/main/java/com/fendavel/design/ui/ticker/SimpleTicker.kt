/*
 * A ConstraintLayout that inflates a ticker layout into itself and shows a line of text with
 * optional stroke and background colors and a click action. Every constructor calls init, which
 * inflates the layout and caches the three child views, so the populate methods depend on init
 * having run.
 */
package com.fendavel.design.ui.ticker

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.fendavel.ColorUtils
import com.fendavel.R
import com.fendavel.design.ui.text.Typography

class SimpleTicker : ConstraintLayout {

    private lateinit var container : ConstraintLayout
    private lateinit var stroke : View
    private lateinit var tickerText: Typography

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById calls search that tree.
        View.inflate(context, R.layout.layout_ticker, this).apply {
            tickerText = findViewById(R.id.tickerText)
            container = findViewById(R.id.container)
            stroke = findViewById(R.id.leftStroke)
        }
    }

    fun populateTickerAndAction(
        tickerString: String,
        action: () -> Unit = {}
    ) {
        // Null colors leave the stroke and background as the layout defines them.
        populateTickerAndAction(tickerString, action, null, null)
    }

    fun populateTickerAndAction(
        tickerString: String,
        action: () -> Unit = {},
        strokeColorResId: Int?,
        backgroundColorResId: Int?
    ) {
        tickerText.text = tickerString
        strokeColorResId?.let {
            // The argument is a color resource id, resolved to a color through the text view's
            // context.
            stroke.setBackgroundColor(ColorUtils.getColor(tickerText.context, it))
        }
        backgroundColorResId?.let {
            container.setBackgroundColor(ColorUtils.getColor(tickerText.context, it))
        }
        // The click listener sits on the text view only, and each call replaces the previous
        // action.
        tickerText.setOnClickListener { action.invoke() }
    }
}
