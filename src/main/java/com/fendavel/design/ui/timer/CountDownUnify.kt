/*
 * Shows a countdown or count-up timer as a ConstraintLayout built from timer_single_layout. It
 * keeps a target Calendar and a remaining time in milliseconds, and runs either an Android
 * CountDownTimer or, when isCountUp is set, a TickCountDownTimer that writes hours, minutes and
 * seconds into the digit views. Time comes in through targetDate, the XML remaining-* attributes
 * or resume(), and every timer restart happens in setRemainingMilliseconds, which moves
 * targetDate, cancels the running timer and starts a new one. Styling goes through updateUI, which
 * is gated by isInitialized: it applies width, padding and label at once and posts the colour and
 * wrapper background work. Attaching to a window restarts the timer from targetDate, and detaching
 * cancels it.
 */
package com.fendavel.design.ui.timer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fendavel.R
import com.fendavel.ColorUtils
import com.fendavel.DensityUtils
import com.fendavel.NumberUtils
import com.fendavel.StringUtils
import com.fendavel.TickCountDownTimer
import com.fendavel.design.ui.text.Typography
import java.util.Calendar

/**
 * Views are looked up once in initWithAttrs and held as nullable fields. Every access goes through
 * ?., so a layout without one of the ids leaves that piece untouched instead of throwing.
 */
class CountDownUnify : ConstraintLayout {
    private var timerTextField: TextView? = null
    private var clockWrapper: LinearLayout? = null
    internal var clockText: TextView? = null
    private var clockIcon: ImageView? = null
    /**
     * The digit, colon and suffix views are internal, so the whole module can see them. This class
     * sets their text, visibility and sizes from the zero-value layouts and from the count-up
     * ticks.
     */
    internal var hourTextView: TimerTextView? = null
    internal var minuteTextView: TimerTextView? = null
    internal var secondTextView: TimerTextView? = null
    internal var colonFirstTextView: Typography? = null
    internal var colonSecondTextView: Typography? = null
    internal var minuteAppendTextView: Typography? = null
    internal var secondAppendTextView: Typography? = null
    private var remainingDays = 0L
    private var remainingHours = 0L
    private var remainingMinutes = 0L
    private var remainingSeconds = 0L
    /**
     * Running total last passed to setRemainingMilliseconds. setRemainingDays, Hours, Minutes and
     * Seconds add their own amount to it, so the XML parts add up instead of replacing each other.
     */
    private var remainingMilliseconds = 0L
    /**
     * pauseAt holds the remaining milliseconds last reported by a tick and goes back to 0 on every
     * restart. resume() acts only while isPaused is true.
     */
    private var isPaused: Boolean = false
    private var pauseAt: Long = 0
    /**
     * Assigning it recomputes the remaining time from now, restarts the timer and then refreshes
     * the UI. The Calendar is kept by reference, and setRemainingMilliseconds later changes its
     * timeInMillis, so the caller's own instance moves as well.
     */
    var targetDate :Calendar? = null
        set(value) {
            field = value
            calculateTime()
            updateUI()
        }


    /**
     * Holds whichever timer is running. The count-up path stores a TickCountDownTimer here, so
     * that type is a CountDownTimer subtype. Each restart cancels the previous instance before
     * replacing it.
     */
    var timer: CountDownTimer? = null
    /**
     * Read only inside setRemainingMilliseconds. Changing it affects the next restart (resume, a
     * new targetDate or reattachment), not the timer already running. The XML time attributes are
     * applied while it is still false.
     */
    var isCountUp: Boolean = false
    /**
     * Invoked from the onFinish of the running timer.
     */
    var onFinish: (() -> Unit)? = null
    /**
     * Called only on the countdown path, with the milliseconds left. The count-up path writes the
     * digit views itself and does not call it.
     */
    var onTick: ((Long) -> Unit)? = null
    var last10SecListener: (() -> Unit)? = null
    var onPause: (() -> Unit)? = null
    var onResume: (() -> Unit)? = null

    private var isFirstLoad = true

    /**
     * Gates updateUI; it is set only at the end of initWithAttrs.
     */
    var isInitialized: Boolean = false

    /**
     * Whole days in the latest count-up tick, and only onCount writes it. The colour and wrapper
     * background choices read it while no label is set, so in countdown mode it stays at its last
     * value, 0 by default.
     */
    private var dayCount: Long = 0

    /**
     * Acts only on a real change, so the initial true, which is also the XML default, leaves the
     * inflated icon and padding as they are. Showing the icon sets the wrapper's left padding to
     * DensityUtils.toPx(4) and hiding it sets toPx(6). The other three sides are copied from the
     * wrapper's current padding.
     */
    var isShowClockIcon: Boolean = true
        set(value) {
           if (field != value) {
               field = value
               val padding: Int
               if (value) {
                   clockIcon?.visibility = View.VISIBLE
                   padding = DensityUtils.toPx(4)
               } else {
                   clockIcon?.visibility = View.GONE
                   padding = DensityUtils.toPx(6)
               }

               clockWrapper?.setPadding(
                   padding,
                   clockWrapper?.paddingTop ?: 0,
                   clockWrapper?.paddingRight ?: 0,
                   clockWrapper?.paddingBottom ?: 0
               )
           }
        }


    var timerFormat: Int = FORMAT_AUTO
        set(value) {
            field = value
            updateUI()
        }


    /** Timer style, one of the VARIANT_* constants */
    var timerVariant: Int = VARIANT_MAIN
        set(value) {
            field = value
            updateUI()
        }

    /**
     * One of the TEXT_* constants. It decides the label's width, this view's own padding, the
     * label's length cap, the colour of the label and, only for TEXT_WRAP, the wrapper background.
     */
    var timerTextWidth: Int = TEXT_WRAP
        set(value) {
            field = value
            updateUI()
        }
    /**
     * A null or empty label hides the label view. The MAIN and ALTERNATE colour rules also step
     * through dayCount only when it is null or empty.
     */
    var timerText: CharSequence? = null
        set(value) {
            field = value
            updateUI()
        }

    /**
     * Each constructor inflates and wires the layout at once, so the views exist before the caller
     * sets any property.
     */
    constructor(context: Context): super(context){
        initWithAttrs(context)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs){
        initWithAttrs(context, attrs)
    }

    /**
     * defStyleAttr reaches only the superclass. initWithAttrs reads attrs without a default style.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr){
        initWithAttrs(context, attrs)
    }


    /**
     * Turns targetDate into milliseconds from now and restarts through setRemainingMilliseconds.
     * Example: a target 90,000 ms ahead starts a 90,000 ms timer. A target earlier than now gives
     * a negative value, which starts no timer and matches none of the zero-value layouts.
     */
    private fun calculateTime() {
        if (targetDate != null) {
            val target = targetDate?.time?.time
            if (target!! >= 0) {
                val calendar = Calendar.getInstance()

                val time = calendar.time.time

                setRemainingMilliseconds(target - time)
            }
        }
    }


    /**
     * Caps the label at 28 characters for TEXT_FULL and 25 for the other widths. A longer label
     * keeps its first maxLength characters and is passed to StringUtils.suffixed with "...".
     * Example: a 30-character label in TEXT_WRAP keeps characters 0 to 24, and a 20-character one
     * is shown as it is.
     */
    private fun configTimerText() {
        if (timerText != "" && timerText != null) {
            val maxLength: Int = if (timerTextWidth == TEXT_FULL) {
                28
            } else {
                25
            }
            if (timerText?.length!! > maxLength) {
                this.timerTextField?.text = StringUtils.suffixed(
                    this.timerText?.subSequence(0, maxLength)?.toString(),
                    "..."
                )
            } else {
                this.timerTextField?.text = this.timerText
            }

            this.timerTextField?.visibility = View.VISIBLE
        } else {
            this.timerTextField?.visibility = View.GONE
        }
    }

    @SuppressLint("ResourceType")
    private fun configTimerTextColor(color: Int) {
        clockIcon?.setColorFilter(color)
        clockText?.setTextColor(color)
        hourTextView?.setTextColor(color)
        minuteTextView?.setTextColor(color)
        secondTextView?.setTextColor(color)
        colonFirstTextView?.setTextColor(color)
        colonSecondTextView?.setTextColor(color)
        minuteAppendTextView?.setTextColor(color)
        secondAppendTextView?.setTextColor(color)

    }

    private fun initWithAttrs(context: Context, attrs: AttributeSet? = null) {
        // inflate attaches the layout to this view, so the findViewById calls below search its
        // children.
        inflate(context, R.layout.timer_single_layout, this)

        timerTextField = findViewById(R.id.timer_text)
        clockWrapper = findViewById(R.id.timer_clock_wrapper)
        clockText = findViewById(R.id.clock_text)
        clockIcon = findViewById(R.id.clock_icon)
        hourTextView = findViewById(R.id.hour_text)
        minuteTextView = findViewById(R.id.minute_text)
        secondTextView = findViewById(R.id.second_text)
        colonFirstTextView = findViewById(R.id.colon_first_text)
        colonSecondTextView = findViewById(R.id.colon_second_text)
        minuteAppendTextView = findViewById(R.id.minute_append_text)
        secondAppendTextView = findViewById(R.id.second_append_text)


        // The three digit views start with the BODY_3 type. The timer code later sets custom sizes
        // per variant.
        hourTextView?.setType(Typography.Type.BODY_3)
        minuteTextView?.setType(Typography.Type.BODY_3)
        secondTextView?.setType(Typography.Type.BODY_3)

        // Without XML attributes every property keeps its default and no time is set, so no timer
        // starts here.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.TimerUnifySingle
            )

            // These setters call updateUI, which returns at once while isInitialized is still
            // false. The layout is built once at the end of this method instead of once per
            // attribute.
            timerFormat = typedArray.getInt(R.styleable.TimerUnifySingle_timer_unify_single_type, FORMAT_AUTO)
            timerVariant = typedArray.getInt(R.styleable.TimerUnifySingle_timer_unify_single_variant, VARIANT_MAIN)
            timerTextWidth =
                typedArray.getInt(R.styleable.TimerUnifySingle_timer_unify_single_textWidth, TEXT_WRAP)
            timerText = typedArray.getString(R.styleable.TimerUnifySingle_timer_unify_single_text)
            isShowClockIcon = typedArray.getBoolean(R.styleable.TimerUnifySingle_timer_unify_single_showClockIcon, true)
            // Applied in the order days, hours, minutes, seconds. Each non-zero part adds to the
            // total and restarts the timer, and because isCountUp is still false that is a
            // CountDownTimer. Example: remainingDays 1 and remainingMinutes 30 give 86,400,000 ms,
            // then 86,400,000 + 1,800,000 = 88,200,000 ms.
            setRemainingDays(typedArray.getInt(
                R.styleable.TimerUnifySingle_timer_unify_single_remainingDays,
                0
            ).toLong())
            setRemainingHours(typedArray.getInt(
                R.styleable.TimerUnifySingle_timer_unify_single_remainingHours,
                0
            ).toLong())
            setRemainingMinutes(typedArray.getInt(
                R.styleable.TimerUnifySingle_timer_unify_single_remainingMinutes,
                0
            ).toLong())
            setRemainingSeconds(typedArray.getInt(
                R.styleable.TimerUnifySingle_timer_unify_single_remainingSeconds,
                0
            ).toLong())

            // recycle hands the TypedArray back to the framework, so every read has to come before
            // it.
            typedArray.recycle()
        }

        // isInitialized stays false until every view is looked up and every attribute is
        // applied. Before that, updateUI does nothing.
        isInitialized = true
        updateUI()
    }


    /**
     * 86,400,000 is 24 × 60 × 60 × 1000, one day in ms. Zero or negative values only store the
     * field and leave the timer alone. The same pattern follows for hours, minutes and seconds.
     */
    private fun setRemainingDays(value: Long) {
        remainingDays = value

        if (value > 0){
            val daysAsMillis = value * 86400000
            setRemainingMilliseconds(daysAsMillis + remainingMilliseconds)
        }
    }

    /**
     * 3,600,000 ms per hour. Example: 2 hours on top of a one-day total gives 93,600,000 ms.
     */
    private fun setRemainingHours(value: Long) {
        remainingHours = value

        if (value > 0){
            val hoursAsMillis = value * 3600000
            setRemainingMilliseconds(hoursAsMillis + remainingMilliseconds)
        }
    }

    /**
     * 60,000 ms per minute, added to the running total only when positive.
     */
    private fun setRemainingMinutes(value: Long) {
        remainingMinutes = value
        if (value > 0){
            val minutesAsMillis = value * 60000
            setRemainingMilliseconds(minutesAsMillis + remainingMilliseconds)
        }
    }

    /**
     * 1,000 ms per second, added to the running total only when positive.
     */
    private fun setRemainingSeconds(value: Long) {
        remainingSeconds = value
        if(value > 0){
            val secondsAsMillis = value * 1000
            setRemainingMilliseconds(secondsAsMillis + remainingMilliseconds)
        }
    }

    private fun setRemainingMilliseconds(value: Long) {
        // targetDate is assigned only while it is null; its setter runs calculateTime and updateUI
        // again before the lines below overwrite remainingMilliseconds. Later calls move the same
        // Calendar, so it always holds now plus the whole remaining time, in long milliseconds.
        if (targetDate == null) {
            val instance = Calendar.getInstance()
            instance.timeInMillis += value
            targetDate = instance
        } else {
            targetDate?.timeInMillis = System.currentTimeMillis() + value
        }
        remainingMilliseconds = value
        // A restart discards any earlier pause. pauseAt stays 0 until the new timer reports a
        // tick, so pause() before that tick makes resume() restart from 0.
        pauseAt = 0
        isPaused = false
        // Countdown path. A positive value starts a CountDownTimer whose ticks only update pauseAt
        // and forward to onTick; the digit views are not written here. A zero value draws zeroed
        // digits for the three CARD_SLA variants. Other variants at zero, and all negative values,
        // change nothing on screen.
        if (!isCountUp) {
            if (value > 0L) {
                timer?.cancel()
                // millisInFuture is the whole value and the interval is 1,000 ms. The started
                // instance replaces the field; the previous one was cancelled on the line above.
                timer = object : CountDownTimer(value, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Kept so that resume() can restart from the remaining time
                        pauseAt = millisUntilFinished
                        this@CountDownUnify.onTick?.invoke(millisUntilFinished)
                    }

                    override fun onFinish() {
                        this@CountDownUnify.onFinish?.invoke()
                    }
                }.start()
            }else if (value == 0L && timerVariant == VARIANT_CARD_SLA_ORDER_LIST){
                clockText?.text = ""
                minuteTextView?.text = "00"
                minuteTextView?.visibility = View.VISIBLE
                secondTextView?.text = "00"
                secondTextView?.visibility = View.VISIBLE
                secondAppendTextView?.visibility = View.GONE
                minuteAppendTextView?.visibility = View.GONE
                hourTextView?.visibility = View.GONE
                colonFirstTextView?.visibility = View.GONE
                colonSecondTextView?.visibility = View.VISIBLE
                hourTextView?.setTextSizeCustom(16)
                minuteTextView?.setTextSizeCustom(16)
                secondTextView?.setTextSizeCustom(16)
                colonSecondTextView?.setTextSize(16f)
                // No new timer is started for zero, so this cancel stops any timer left from an
                // earlier call.
                timer?.cancel()
            }else if (value == 0L && timerVariant == VARIANT_CARD_SLA_SUPER_SUMMARY){
                clockText?.text = ""
                minuteTextView?.text = "00"
                minuteTextView?.visibility = View.VISIBLE
                secondTextView?.text = "00"
                secondTextView?.visibility = View.VISIBLE
                secondAppendTextView?.visibility = View.GONE
                minuteAppendTextView?.visibility = View.GONE
                hourTextView?.text = "00"
                hourTextView?.visibility = View.VISIBLE
                colonFirstTextView?.visibility = View.VISIBLE
                colonSecondTextView?.visibility = View.VISIBLE
                hourTextView?.setTextSizeCustom(14)
                minuteTextView?.setTextSizeCustom(14)
                secondTextView?.setTextSizeCustom(14)
                colonFirstTextView?.setTextSize(14f)
                colonSecondTextView?.setTextSize(14f)
                timer?.cancel()
            }else if (value == 0L && timerVariant == VARIANT_CARD_SLA) {
                clockText?.text = ""
                minuteTextView?.text = "00"
                minuteTextView?.visibility = View.VISIBLE
                secondTextView?.text = "00"
                secondTextView?.visibility = View.VISIBLE
                secondAppendTextView?.visibility = View.GONE
                minuteAppendTextView?.visibility = View.GONE
                hourTextView?.visibility = View.GONE
                colonFirstTextView?.visibility = View.GONE
                colonSecondTextView?.visibility = View.VISIBLE
                minuteTextView?.setTextSizeCustom(24)
                secondTextView?.setTextSizeCustom(24)
                colonSecondTextView?.setTextSize(24f)
                timer?.cancel()
            }
        } else {
            if (value == 0L && timerVariant == VARIANT_SUPER){
                clockText?.text = ""
                minuteTextView?.text = "00"
                minuteTextView?.visibility = View.VISIBLE
                secondTextView?.text = "00"
                secondTextView?.visibility = View.VISIBLE
                secondAppendTextView?.visibility = View.GONE
                minuteAppendTextView?.visibility = View.GONE
                hourTextView?.visibility = View.GONE
                colonFirstTextView?.visibility = View.GONE
                colonSecondTextView?.visibility = View.VISIBLE
                minuteTextView?.setTextSizeCustom(14)
                secondTextView?.setTextSizeCustom(14)
                colonSecondTextView?.setTextSize(14f)
                timer?.cancel()
            }else if (value == 0L && timerVariant == VARIANT_PICKER_ONGOING_ORDER_WARNING){
                clockText?.text = ""
                minuteTextView?.text = "00"
                minuteTextView?.visibility = View.VISIBLE
                secondTextView?.text = "00"
                secondTextView?.visibility = View.VISIBLE
                secondAppendTextView?.visibility = View.GONE
                minuteAppendTextView?.visibility = View.GONE
                hourTextView?.visibility = View.GONE
                colonFirstTextView?.visibility = View.GONE
                colonSecondTextView?.visibility = View.VISIBLE
                minuteTextView?.setTextSizeCustom(20)
                secondTextView?.setTextSizeCustom(20)
                colonSecondTextView?.setTextSize(20f)
                timer?.cancel()
            }else if (value == 0L && timerVariant == VARIANT_DRIVER_BREAK){
                clockText?.text = ""
                minuteTextView?.text = "00"
                minuteTextView?.visibility = View.VISIBLE
                secondTextView?.text = "00"
                secondTextView?.visibility = View.VISIBLE
                secondAppendTextView?.visibility = View.GONE
                minuteAppendTextView?.visibility = View.GONE
                hourTextView?.visibility = View.GONE
                colonFirstTextView?.visibility = View.GONE
                colonSecondTextView?.visibility = View.VISIBLE
                minuteTextView?.setTextSizeCustom(16)
                secondTextView?.setTextSizeCustom(16)
                colonSecondTextView?.setTextSize(16f)
                timer?.cancel()
            }else if (value == 0L && timerVariant == VARIANT_PICKER_ORDER_LIST){
                clockText?.text = ""
                minuteTextView?.text = "00"
                minuteTextView?.visibility = View.VISIBLE
                secondTextView?.text = "00"
                secondTextView?.visibility = View.VISIBLE
                secondAppendTextView?.visibility = View.GONE
                minuteAppendTextView?.visibility = View.GONE
                hourTextView?.visibility = View.GONE
                colonFirstTextView?.visibility = View.GONE
                colonSecondTextView?.visibility = View.VISIBLE
                minuteTextView?.setTextSizeCustom(20)
                secondTextView?.setTextSizeCustom(20)
                colonSecondTextView?.setTextSize(20f)
                timer?.cancel()
            }else if (value == 0L && timerVariant == VARIANT_PICKER_ORDER_LIST_2){
                clockText?.text = ""
                minuteTextView?.text = "00"
                minuteTextView?.visibility = View.VISIBLE
                secondTextView?.text = "00"
                secondTextView?.visibility = View.VISIBLE
                secondAppendTextView?.visibility = View.GONE
                minuteAppendTextView?.visibility = View.GONE
                hourTextView?.visibility = View.GONE
                colonFirstTextView?.visibility = View.GONE
                colonSecondTextView?.visibility = View.VISIBLE
                minuteTextView?.setTextSizeCustom(14)
                secondTextView?.setTextSizeCustom(14)
                colonSecondTextView?.setTextSize(14f)
                timer?.cancel()
            }
            if (value > 0L) {
                timer?.cancel()
                // value / 1000 truncates to whole seconds, so 2,500 ms becomes 2 and values under
                // 1,000 take neither branch below. The second argument is 1.
                timer = object : TickCountDownTimer(((value / 1000).toInt()), 1) {
                    // count is treated as seconds, scaled to ms and split into fields. Example:
                    // count 3,725 gives 3,725,000 ms. Seconds are 3,725 % 60 = 5, minutes 62 % 60
                    // = 2, hours 1 and days 0, so the hour view is shown.
                    override fun onCount(count: Long) {
                        val remainingMillis = count * 1000
                        // Kept so that resume() can restart from this count
                        pauseAt = remainingMillis
                        val remainingSeconds = (((remainingMillis) / 1000) % 60)
                        val remainingMinutes = ((remainingMillis) / (60 * 1000) % 60)
                        // Hours are total hours modulo 100, and whole days are counted separately.
                        // Example: 30 hours shows 30 with dayCount 1, while 100 hours gives 0 and
                        // hides the hour view.
                        val remainingHours = ((remainingMillis) / (60 * 60 * 1000) % 100)
                        val remainingDays = ((remainingMillis) / (24 * 60 * 60 * 1000))
                        // Only stored here. updateUI is not called from the tick, so a new
                        // dayCount changes colours only on the next updateUI.
                        dayCount = remainingDays
                        // Values below 10 go through NumberUtils.prefixed with "0". Values of 10
                        // and above use toString, so 42 shows as 42.
                        val remainingSecondsDisplay = if (remainingSeconds < 10) {
                            "${NumberUtils.prefixed(remainingSeconds, "0")}"
                        } else {
                            remainingSeconds.toString()
                        }
                        val remainingMinutesDisplay = if (remainingMinutes < 10) {
                            "${NumberUtils.prefixed(remainingMinutes, "0")}"
                        } else {
                            remainingMinutes.toString()
                        }
                        val remainingHoursDisplay = if (remainingHours < 10) {
                            "${NumberUtils.prefixed(remainingHours, "0")}"
                        } else {
                            remainingHours.toString()
                        }

                        // Each branch first lays out mm:ss at its variant's size and then adds the
                        // hour view and first colon for 1 to 99 hours. The sizes are 14 for SUPER,
                        // 24 for CARD_SLA, 20 for ONGOING_ORDER_WARNING and ORDER_LIST, 16 for
                        // DRIVER_BREAK and 14 for ORDER_LIST_2. Variants not listed leave the
                        // views untouched.
                        if (timerVariant == VARIANT_SUPER) {
                            clockText?.text = ""
                            minuteTextView?.text = remainingMinutesDisplay
                            minuteTextView?.visibility = View.VISIBLE
                            secondTextView?.text = remainingSecondsDisplay
                            secondTextView?.visibility = View.VISIBLE
                            minuteAppendTextView?.visibility = View.GONE
                            secondAppendTextView?.visibility = View.GONE
                            hourTextView?.visibility = View.GONE
                            colonFirstTextView?.visibility = View.GONE
                            colonSecondTextView?.visibility = View.VISIBLE
                            minuteTextView?.setTextSizeCustom(14)
                            secondTextView?.setTextSizeCustom(14)
                            colonSecondTextView?.setTextSize(14f)

                            // Every tick first sets hourTextView to GONE, so when the hours drop
                            // to 0 the hour and first colon disappear again on the next tick.
                            if (remainingHours in 1..99) {
                                hourTextView?.visibility = View.VISIBLE
                                colonFirstTextView?.visibility = View.VISIBLE
                                hourTextView?.setTextSizeCustom(14)
                                colonFirstTextView?.setTextSize(14f)
                                hourTextView?.text =
                                    remainingHoursDisplay
                            }

                        }else if (timerVariant == VARIANT_CARD_SLA) {
                            clockText?.text = ""
                            minuteTextView?.text = remainingMinutesDisplay
                            minuteTextView?.visibility = View.VISIBLE
                            secondTextView?.text = remainingSecondsDisplay
                            secondTextView?.visibility = View.VISIBLE
                            minuteAppendTextView?.visibility = View.GONE
                            secondAppendTextView?.visibility = View.GONE
                            hourTextView?.visibility = View.GONE
                            colonFirstTextView?.visibility = View.GONE
                            colonSecondTextView?.visibility = View.VISIBLE
                            minuteTextView?.setTextSizeCustom(24)
                            secondTextView?.setTextSizeCustom(24)
                            colonSecondTextView?.setTextSize(24f)

                            if (remainingHours in 1..99) {
                                hourTextView?.visibility = View.VISIBLE
                                colonFirstTextView?.visibility = View.VISIBLE
                                hourTextView?.setTextSizeCustom(24)
                                colonFirstTextView?.setTextSize(24f)
                                hourTextView?.text =
                                    remainingHoursDisplay
                            }

                        }else if (timerVariant == VARIANT_PICKER_ONGOING_ORDER_WARNING) {
                            clockText?.text = ""
                            minuteTextView?.text = remainingMinutesDisplay
                            minuteTextView?.visibility = View.VISIBLE
                            secondTextView?.text = remainingSecondsDisplay
                            secondTextView?.visibility = View.VISIBLE
                            minuteAppendTextView?.visibility = View.GONE
                            secondAppendTextView?.visibility = View.GONE
                            hourTextView?.visibility = View.GONE
                            colonFirstTextView?.visibility = View.GONE
                            colonSecondTextView?.visibility = View.VISIBLE
                            minuteTextView?.setTextSizeCustom(20)
                            secondTextView?.setTextSizeCustom(20)
                            colonSecondTextView?.setTextSize(20f)

                            if (remainingHours in 1..99) {
                                hourTextView?.visibility = View.VISIBLE
                                colonFirstTextView?.visibility = View.VISIBLE
                                hourTextView?.setTextSizeCustom(20)
                                colonFirstTextView?.setTextSize(20f)
                                hourTextView?.text =
                                    remainingHoursDisplay
                            }

                        }else if (timerVariant == VARIANT_DRIVER_BREAK) {
                            clockText?.text = ""
                            minuteTextView?.text = remainingMinutesDisplay
                            minuteTextView?.visibility = View.VISIBLE
                            secondTextView?.text = remainingSecondsDisplay
                            secondTextView?.visibility = View.VISIBLE
                            minuteAppendTextView?.visibility = View.GONE
                            secondAppendTextView?.visibility = View.GONE
                            hourTextView?.visibility = View.GONE
                            colonFirstTextView?.visibility = View.GONE
                            colonSecondTextView?.visibility = View.VISIBLE
                            minuteTextView?.setTextSizeCustom(16)
                            secondTextView?.setTextSizeCustom(16)
                            colonSecondTextView?.setTextSize(16f)

                            if (remainingHours in 1..99) {
                                hourTextView?.visibility = View.VISIBLE
                                colonFirstTextView?.visibility = View.VISIBLE
                                hourTextView?.setTextSizeCustom(16)
                                colonFirstTextView?.setTextSize(16f)
                                hourTextView?.text =
                                    remainingHoursDisplay
                            }

                        }else if (timerVariant == VARIANT_PICKER_ORDER_LIST) {
                            clockText?.text = ""
                            minuteTextView?.text = remainingMinutesDisplay
                            minuteTextView?.visibility = View.VISIBLE
                            secondTextView?.text = remainingSecondsDisplay
                            secondTextView?.visibility = View.VISIBLE
                            minuteAppendTextView?.visibility = View.GONE
                            secondAppendTextView?.visibility = View.GONE
                            hourTextView?.visibility = View.GONE
                            colonFirstTextView?.visibility = View.GONE
                            colonSecondTextView?.visibility = View.VISIBLE
                            minuteTextView?.setTextSizeCustom(20)
                            secondTextView?.setTextSizeCustom(20)
                            colonSecondTextView?.setTextSize(20f)

                            if (remainingHours in 1..99) {
                                hourTextView?.visibility = View.VISIBLE
                                colonFirstTextView?.visibility = View.VISIBLE
                                hourTextView?.setTextSizeCustom(20)
                                colonFirstTextView?.setTextSize(20f)
                                hourTextView?.text =
                                    remainingHoursDisplay
                            }

                        }else if (timerVariant == VARIANT_PICKER_ORDER_LIST_2) {
                            clockText?.text = ""
                            minuteTextView?.text = remainingMinutesDisplay
                            minuteTextView?.visibility = View.VISIBLE
                            secondTextView?.text = remainingSecondsDisplay
                            secondTextView?.visibility = View.VISIBLE
                            minuteAppendTextView?.visibility = View.GONE
                            secondAppendTextView?.visibility = View.GONE
                            hourTextView?.visibility = View.GONE
                            colonFirstTextView?.visibility = View.GONE
                            colonSecondTextView?.visibility = View.VISIBLE
                            minuteTextView?.setTextSizeCustom(14)
                            secondTextView?.setTextSizeCustom(14)
                            colonSecondTextView?.setTextSize(14f)

                            if (remainingHours in 1..99) {
                                hourTextView?.visibility = View.VISIBLE
                                colonFirstTextView?.visibility = View.VISIBLE
                                hourTextView?.setTextSizeCustom(14)
                                colonFirstTextView?.setTextSize(14f)
                                hourTextView?.text =
                                    remainingHoursDisplay
                            }

                        }

                    }

                    override fun onFinish() {
                        onFinish?.invoke()
                    }
                }.start()

            } else if (value == 0L && timerVariant == VARIANT_CARD_SLA) {
                clockText?.text = ""
                minuteTextView?.text = "00"
                minuteTextView?.visibility = View.VISIBLE
                secondTextView?.text = "00"
                secondTextView?.visibility = View.VISIBLE
                secondAppendTextView?.visibility = View.GONE
                minuteAppendTextView?.visibility = View.GONE
                hourTextView?.visibility = View.GONE
                colonFirstTextView?.visibility = View.GONE
                colonSecondTextView?.visibility = View.VISIBLE
                minuteTextView?.setTextSizeCustom(24)
                secondTextView?.setTextSizeCustom(24)
                colonSecondTextView?.setTextSize(24f)
                timer?.cancel()
            }
        }
    }

    /**
     * Chooses one colour for the icon and digits, and one for the label, by variant and for some
     * variants also by width. It runs only inside the block posted by updateUI, so it picks up
     * changes to dayCount or timerText only then.
     */
    private fun setTimerTextColor() {
        when (timerVariant) {
            VARIANT_MAIN -> {
                clockIcon?.setColorFilter(
                    ColorUtils.getColor(context, R.color.timersingleunify_main_state_text_color))
                (configTimerTextColor(
                    ColorUtils.getColor(
                        context,
                        R.color.timersingleunify_main_state_text_color
                    ))
                )
                // TEXT_WRAP takes the wrap colour, and both full widths take the full colour.
                if (timerTextWidth == TEXT_WRAP) {
                    timerTextField?.setTextColor(
                        ColorUtils.getColor(context, R.color.timersingleunify_main_text_wrap_color)
                    )
                } else {
                    timerTextField?.setTextColor(
                        ColorUtils.getColor(context, R.color.timersingleunify_main_text_full_color)
                    )
                }

            }
            // INFORMATIVE uses one label colour for every width.
            VARIANT_INFORMATIVE -> {
                clockIcon?.setColorFilter(
                    ColorUtils.getColor(
                        context,
                        R.color.timersingleunify_informative_state_text_color
                    )
                )
                configTimerTextColor(
                    ColorUtils.getColor(
                        context,
                        R.color.timersingleunify_informative_state_text_color
                    )
                )

                timerTextField?.setTextColor(
                    ColorUtils.getColor(context, R.color.timersingleunify_informative_text_wrap_full_color)
                )
            }
            VARIANT_ALTERNATE -> {
                // While no label is set, the step follows dayCount: above 9 gives state 3, 5 to 9
                // gives state 2, anything else gives state 1. Example: dayCount 7 gives state 2.
                // With a label present it is always state 1.
                if (dayCount > 9 && (timerText  == "" || timerText == null)) {
                    clockIcon?.setColorFilter(
                        ColorUtils.getColor(
                            context,
                            R.color.timersingleunify_alternate_state_3_text_color
                        )
                    )
                    configTimerTextColor(
                        ColorUtils.getColor(
                            context,
                            R.color.timersingleunify_alternate_state_3_text_color
                        )
                    )

                } else if (dayCount in 5..9 && (timerText  == "" || timerText == null)) {
                    clockIcon?.setColorFilter(
                        ColorUtils.getColor(
                            context,
                            R.color.timersingleunify_alternate_state_2_text_color
                        )
                    )
                    configTimerTextColor(
                        ColorUtils.getColor(
                            context,
                            R.color.timersingleunify_alternate_state_2_text_color
                        )
                    )

                } else {
                    clockIcon?.setColorFilter(
                        ColorUtils.getColor(
                            context,
                            R.color.timersingleunify_alternate_state_1_text_color
                        )
                    )
                    configTimerTextColor(
                        ColorUtils.getColor(
                            context,
                            R.color.timersingleunify_alternate_state_1_text_color
                        )
                    )

                }

                if (timerTextWidth == TEXT_WRAP) {
                    timerTextField?.setTextColor(
                        ColorUtils.getColor(context, R.color.timersingleunify_alternate_text_wrap_color)
                    )
                } else {
                    timerTextField?.setTextColor(
                        ColorUtils.getColor(context, R.color.timersingleunify_alternate_text_full_color)
                    )
                }
            }
            VARIANT_GENERAL -> {
                clockIcon?.setColorFilter(
                    ColorUtils.getColor(
                        context,
                        R.color.timersingleunify_general_state_text_color
                    )
                )
                configTimerTextColor(
                    ColorUtils.getColor(
                        context,
                        R.color.timersingleunify_general_state_text_color
                    )
                )

                if (timerTextWidth == TEXT_WRAP) {
                    timerTextField?.setTextColor(
                        ColorUtils.getColor(context, R.color.timersingleunify_general_text_wrap_color)
                    )
                } else {
                    timerTextField?.setTextColor(
                        ColorUtils.getColor(context, R.color.timersingleunify_general_text_full_color)
                    )

                }
            }
            VARIANT_OTP -> {
                clockIcon?.setColorFilter(ColorUtils.getColor(context, R.color.color_high_emphasis))
                configTimerTextColor(
                    ColorUtils.getColor(context, R.color.color_high_emphasis)
                )

                if (timerTextWidth == TEXT_WRAP) {
                    timerTextField?.setTextColor(
                        ColorUtils.getColor(context, R.color.color_high_emphasis)
                    )
                } else {
                    timerTextField?.setTextColor(
                        ColorUtils.getColor(context, R.color.color_high_emphasis)
                    )

                }
            }
            // The three CARD_SLA variants, and the picker and SUPER groups below, colour digits
            // and label with nebula_red_1 and set no separate icon filter beyond
            // configTimerTextColor.
            VARIANT_CARD_SLA, VARIANT_CARD_SLA_ORDER_LIST, VARIANT_CARD_SLA_SUPER_SUMMARY -> {
                configTimerTextColor(
                    ColorUtils.getColor(context, R.color.nebula_red_1)
                )
                if (timerTextWidth == TEXT_WRAP) {
                    timerTextField?.setTextColor(
                        ColorUtils.getColor(context, R.color.nebula_red_1)
                    )
                } else {
                    timerTextField?.setTextColor(
                        ColorUtils.getColor(context, R.color.nebula_red_1)
                    )

                }
            }
            VARIANT_PICKER_ONGOING_ORDER_WARNING, VARIANT_PICKER_ORDER_LIST, VARIANT_PICKER_ORDER_LIST_2 ->{
                configTimerTextColor(
                    ColorUtils.getColor(context, R.color.nebula_red_1)
                )
                timerTextField?.setTextColor(
                    ColorUtils.getColor(context, R.color.nebula_red_1)
                )
            }
            VARIANT_SUPER ->{
                configTimerTextColor(
                    ColorUtils.getColor(context, R.color.nebula_red_1)
                )
                timerTextField?.setTextColor(
                    ColorUtils.getColor(context, R.color.nebula_red_1)
                )
            }
            else -> {
                // Variants with no case of their own, including DRIVER_BREAK, fall back to the
                // MAIN colours.
                clockIcon?.setColorFilter(
                    ColorUtils.getColor(
                        context,
                        R.color.timersingleunify_main_state_text_color
                    )
                )
                configTimerTextColor(
                    ColorUtils.getColor(
                        context,
                        R.color.timersingleunify_main_state_text_color
                    )
                )

                if (timerTextWidth == TEXT_WRAP) {
                    timerTextField?.setTextColor(
                        ColorUtils.getColor(context, R.color.timersingleunify_main_text_wrap_color)
                    )
                } else {
                    timerTextField?.setTextColor(
                        ColorUtils.getColor(context, R.color.timersingleunify_main_text_full_color)
                    )
                }
            }
        }
    }

    /**
     * A width of 0 lets the label stretch between its constraints inside the ConstraintLayout for
     * the two full widths, while TEXT_WRAP wraps its content. The changed layoutParams take effect
     * with the requestLayout posted by updateUI.
     */
    private fun setTimerWidth() {
        if (timerTextWidth == TEXT_FULL || timerTextWidth == TEXT_FULL_RADIUS) {
            timerTextField?.layoutParams?.width = 0
        } else {
            timerTextField?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // The padding goes on this view itself. TEXT_FULL_RADIUS gets 12/5/4/5, TEXT_FULL gets
        // 16/5/8/5, and TEXT_WRAP or any other value gets none, each number passed through
        // DensityUtils.toPx.
        when (timerTextWidth) {
            TEXT_FULL_RADIUS -> {
                setPadding(
                    DensityUtils.toPx(12),
                    DensityUtils.toPx(5),
                    DensityUtils.toPx(4),
                    DensityUtils.toPx(5)
                )
            }
            TEXT_FULL -> {
                setPadding(
                    DensityUtils.toPx(16),
                    DensityUtils.toPx(5),
                    DensityUtils.toPx(8),
                    DensityUtils.toPx(5)
                )
            }
            else -> {
                setPadding(0, 0, 0, 0)
            }
        }
    }

    @SuppressLint("ResourceType")
    private fun setTimerWrapBackgroundColor() {
        var wrapperBackgroundColor: Int? = null
        if (timerTextWidth == TEXT_WRAP) {
            wrapperBackgroundColor = when (timerVariant) {
                VARIANT_MAIN -> {
                    if (dayCount >= 5 && (timerText  == "" || timerText == null)) {
                        R.color.timersingleunify_main_state_2_background

                    } else {
                        R.color.timersingleunify_main_state_1_background
                    }
                }
                VARIANT_INFORMATIVE -> R.color.timersingleunify_informative_state_background
                VARIANT_ALTERNATE -> R.color.timersingleunify_alternate_state_background
                VARIANT_GENERAL -> R.color.timersingleunify_general_state_background
                VARIANT_OTP, VARIANT_CARD_SLA, VARIANT_SUPER, VARIANT_CARD_SLA_ORDER_LIST, VARIANT_CARD_SLA_SUPER_SUMMARY, VARIANT_DRIVER_BREAK,
                VARIANT_PICKER_ONGOING_ORDER_WARNING, VARIANT_PICKER_ORDER_LIST, VARIANT_PICKER_ORDER_LIST_2 ->{
                    R.color.transparent
                }
                else -> {
                    if (dayCount >= 5 && (timerText  == "" || timerText == null)) {
                        R.color.timersingleunify_main_state_2_background
                    } else {
                        R.color.timersingleunify_main_state_1_background
                    }
                }
            }
        }

        // OTP and the three CARD_SLA variants get no wrapper background here even though they map
        // to transparent. SUPER, DRIVER_BREAK and the three picker variants do receive a
        // transparent drawable.
        if (timerVariant !=  VARIANT_OTP && timerVariant !=  VARIANT_CARD_SLA && timerVariant != VARIANT_CARD_SLA_SUPER_SUMMARY && timerVariant != VARIANT_CARD_SLA_ORDER_LIST) {
            wrapperBackgroundColor?.let {
                val bgColor = ColorUtils.getColor(context, it)

                val bgDrawable = GradientDrawable()
                    .apply {
                        setColor(bgColor)
                        // The radius is the wrapper's current height, read inside the block posted
                        // by updateUI. The toPx(20) / 2 value is used only when clockWrapper is
                        // null.
                        cornerRadius =
                            clockWrapper?.height?.toFloat() ?: (DensityUtils.toPx(20) / 2).toFloat()
                    }

                clockWrapper?.background = bgDrawable
            }
        }
    }

    /**
     * Does nothing until initWithAttrs has finished. Width, padding and label are applied now;
     * colour and background are applied after layout.
     */
    private fun updateUI() {
        if (!isInitialized) {
            return
        }
        setBackgroundResource(R.drawable.timer_single_bg)
        setTimerWidth()
        this.configTimerText()

        // The colour and wrapper background wait for the posted block because the corner radius
        // reads clockWrapper's height. requestLayout there also applies the width change made by
        // setTimerWidth.
        this.post {
            setTimerWrapBackgroundColor()
            setTimerTextColor()
            invalidate()
            requestLayout()
        }
    }

    /**
     * The timer is cancelled rather than suspended. pauseAt keeps the last remaining time reported
     * by the countdown onTick or the count-up onCount.
     */
    fun pause() {
        isPaused = true
        onPause?.invoke()
        timer?.cancel()
    }

    /**
     * Acts only after pause(). setRemainingMilliseconds clears isPaused, so a second resume() does
     * nothing. targetDate moves to now plus pauseAt, which leaves out the time spent paused.
     */
    fun resume() {
        if (isPaused) {
            setRemainingMilliseconds(pauseAt)
            onResume?.invoke()
        }
    }

    /**
     * Recomputes from targetDate, so reattaching after onDetachedFromWindow restarts the timer
     * with the time left to the target. The restart also clears any pause. Without a targetDate no
     * timer is restarted.
     */
    override fun onAttachedToWindow() {
        calculateTime()
        updateUI()
        super.onAttachedToWindow()
    }

    /**
     * Reserves one extra slot and merges at most one custom state, chosen by variant and width.
     * TEXT_WRAP and the other variants add none. Example: ALTERNATE with TEXT_FULL_RADIUS adds
     * timer_unify_single_alternateRounded.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (timerVariant == VARIANT_ALTERNATE && timerTextWidth == TEXT_FULL_RADIUS) {
            mergeDrawableStates(drawableState, intArrayOf(R.attr.timer_unify_single_alternateRounded))
        } else if (timerVariant == VARIANT_ALTERNATE && timerTextWidth == TEXT_FULL) {
            mergeDrawableStates(drawableState, intArrayOf(R.attr.timer_unify_single_alternateFull))
        } else if (timerVariant == VARIANT_INFORMATIVE && timerTextWidth == TEXT_FULL_RADIUS) {
            mergeDrawableStates(drawableState, intArrayOf(R.attr.timer_unify_single_informativeRounded))
        } else if (timerVariant == VARIANT_INFORMATIVE && timerTextWidth == TEXT_FULL) {
            mergeDrawableStates(drawableState, intArrayOf(R.attr.timer_unify_single_informativeFull))
        } else if (timerVariant == VARIANT_MAIN && timerTextWidth == TEXT_FULL) {
            mergeDrawableStates(drawableState, intArrayOf(R.attr.timer_unify_single_mainRedFull))
        } else if (timerVariant == VARIANT_MAIN && timerTextWidth == TEXT_FULL_RADIUS) {
            mergeDrawableStates(drawableState, intArrayOf(R.attr.timer_unify_single_mainRedRounded))
        } else if (timerVariant == VARIANT_GENERAL && timerTextWidth == TEXT_FULL) {
            mergeDrawableStates(drawableState, intArrayOf(R.attr.timer_unify_single_generalRedFull))
        } else if (timerVariant == VARIANT_GENERAL && timerTextWidth == TEXT_FULL_RADIUS) {
            mergeDrawableStates(drawableState, intArrayOf(R.attr.timer_unify_single_generalRedRounded))
        }
        return drawableState
    }

    /**
     * Cancelling here stops ticks into a detached view. onAttachedToWindow starts a fresh timer
     * later.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
    }

    /**
     * timerVariant and timerTextWidth are compared with == against these values, including
     * integers read from XML, so changing a value changes which XML integer selects it.
     */
    companion object {
        /** Type auto style */
        const val FORMAT_AUTO = 0
        const val FORMAT_DAY = 1
        const val FORMAT_HOUR = 2
        const val FORMAT_MINUTE = 3
        const val FORMAT_SECOND = 4

        /** Timer Variants */
        const val VARIANT_MAIN = 0
        const val VARIANT_INFORMATIVE = 1
        const val VARIANT_ALTERNATE = 2
        const val VARIANT_GENERAL = 3
        const val VARIANT_OTP = 4
        const val VARIANT_CARD_SLA = 5
        const val VARIANT_SUPER = 6
        const val VARIANT_CARD_SLA_ORDER_LIST= 7
        const val VARIANT_CARD_SLA_SUPER_SUMMARY = 8
        const val VARIANT_DRIVER_BREAK = 12
        const val VARIANT_PICKER_ORDER_LIST = 9
        const val VARIANT_PICKER_ORDER_LIST_2 = 10
        const val VARIANT_PICKER_ONGOING_ORDER_WARNING = 11

        /** Text width */
        const val TEXT_WRAP = 0
        const val TEXT_FULL_RADIUS = 1
        const val TEXT_FULL = 2

    }
}
