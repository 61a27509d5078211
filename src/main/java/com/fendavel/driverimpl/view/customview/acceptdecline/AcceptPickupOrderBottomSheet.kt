/*
 * Builds a bottom sheet that lists pickup location names and shows today's date, the total order
 * count and the arrival period, with an accept button. initView inflates the content, fills it
 * from the data model and passes it to setChild, and showBottomSheetReturningTrueState then
 * displays it. The click and dismiss handlers call the stored lambdas only when fired, so
 * setButtonClickListener takes effect whether it is called before or after initView.
 */
package com.fendavel.driverimpl.view.customview.acceptdecline

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendavel.CalendarDateProvider
import com.fendavel.CompositeAdapter
import com.fendavel.R
import com.fendavel.PickupDriverInstructionDataModel
import com.fendavel.PickupLocationItem
import com.fendavel.PickupPlaceholderItem
import com.fendavel.design.ui.bottomsheet.BottomSheetUnify
import com.fendavel.design.ui.button.UnifyButton

class AcceptPickupOrderBottomSheet : BottomSheetUnify() {

    /**
     * Used as the fragment tag when the sheet is shown.
     */
    private var TAG_BOTTOMSHEET = "acceptPickupBottomSheetTag"

    /**
     * Defaults are no-ops, so tapping accept before setButtonClickListener is called does nothing.
     */
    private var acceptButtonAction: () -> Unit = { }
    private var dismissListener: () -> Unit = { }

    /**
     * Built lazily once per sheet instance, so repeated initView calls reuse the same adapter.
     */
    private val compositeAdapter by lazy {
        CompositeAdapter.Builder()
            .add(PickupPlaceholderItem())
            .build()
    }

    fun initView(
        activity: Activity,
        data: PickupDriverInstructionDataModel,
        calendarContract: CalendarDateProvider
    ) {
        val view = View.inflate(activity, R.layout.layout_bottomsheet_pickup, null)

        val rvPickupLocation = view.findViewById<RecyclerView>(R.id.rv_pickup_location)
        val tvDate = view.findViewById<TextView>(R.id.tv_date)
        val tvTotalOrder = view.findViewById<TextView>(R.id.tv_total_order)
        val tvTimeslot = view.findViewById<TextView>(R.id.tv_timeslot)
        val btnAcceptOrder = view.findViewById<UnifyButton>(R.id.btnConfirmDecline)

        rvPickupLocation.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = compositeAdapter
        }

        btnAcceptOrder.setOnClickListener {
            acceptButtonAction()
        }

        // Only each location's name is carried over; for example, three locations give three
        // PickupLocationItem rows.
        val list = data.pickupLocations.map {
            PickupLocationItem(placeHolder = it.name)
        }

        // getString already inserts the date, formatted as day, full month name and four-digit
        // year, into text_todays_date. String.format then runs on that result with no arguments.
        tvDate.text = String.format(
            view.context.getString(
                R.string.text_todays_date,
                calendarContract.getTodaysLocalDate("d MMMM yyyy")
            )
        )
        tvTotalOrder.text = data.totalOrder.toString()
        tvTimeslot.text = data.scheduleArrivalPeriod

        compositeAdapter.submitList(list)

        setOnDismissListener {
            dismissListener()
        }
        setChild(view)
        // With no header or close icon, no overlay-tap dismissal and isHideable false, neither
        // tapping outside nor dragging down hides the sheet.
        showCloseIcon = false
        showHeader = false
        setClearContentPadding(true)
        setOverlayClickDismiss(false)
        isHideable = false
    }

    fun setButtonClickListener(
        acceptButtonAction: () -> Unit = { },
        dismissListener: () -> Unit = { }
    ) {
        this.acceptButtonAction = acceptButtonAction
        this.dismissListener = dismissListener
    }

    /**
     * Returns true unconditionally after calling show, which queues the fragment transaction
     * without waiting for it to commit.
     */
    fun showBottomSheetReturningTrueState(fragmentManager: FragmentManager): Boolean {
        show(fragmentManager, TAG_BOTTOMSHEET)
        return true
    }
}
