/*
 * Each role's home is a child fragment whose view is a FrameLayout with the role_content id. On
 * first creation it puts the role's feature fragment there through the child fragment manager, or
 * a centred title for a role without one. The driver's home also ties the order socket to its
 * lifecycle and turns socket events into bottom sheets. It runs a repeating staff-availability
 * work chain while its view is started and reloads the feature after orders are accepted. A result
 * from the pickup detail, or the scan tutorial's button, leads to the package scan.
 */
package com.fendavel.driverimpl.view.fragment

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.work.Data
import androidx.work.WorkInfo
import com.fendavel.CalendarDateProvider
import com.fendavel.CrewRoleEmptyStateView
import com.fendavel.DetailHubModel
import com.fendavel.PickupDriverInstructionDataModel
import com.fendavel.OrderItem
import com.fendavel.WorkerManager
import com.fendavel.crew.CrewApplication
import com.fendavel.network.exception.MessageErrorException
import com.fendavel.network.exception.NoInternetException
import com.fendavel.driverimpl.R
import com.fendavel.driverimpl.presentation.fragment.DriverFragment
import com.fendavel.driverimpl.view.customview.acceptdecline.AcceptOrderAutoAssignBottomSheet
import com.fendavel.driverimpl.view.customview.acceptdecline.AcceptPickupOrderBottomSheet
import com.fendavel.driverimpl.view.customview.cancelledorder.CancelledOrderBottomSheet
import com.fendavel.driverimpl.view.customview.scantutorial.ScanTutorialBottomSheet
import com.fendavel.driverimpl.view.presenter.DriverWebSocketViewModel
import com.fendavel.kitchen.impl.fragment.KitchenFragment
import com.fendavel.monitoringhubimpl.presentation.fragment.MonitoringHubFragment
import com.fendavel.showErrorToast
import kotlinx.coroutines.launch

/** A role's home content: the role's feature fragment, or its name where it has none. */
abstract class RoleHomeFragment(private val title: String) : Fragment() {
    /**
     * reloadFeature calls this again, so it must return a new instance each time.
     */
    open fun featureFragment(): Fragment? = null

    /**
     * The id lets the child transactions below find this FrameLayout as their container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply { id = R.id.role_content }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the child fragment manager brings back the feature it held, and a
        // second replace would throw that restored state away.
        if (savedInstanceState != null) return
        val feature = featureFragment()
        if (feature == null) {
            (view as ViewGroup).addView(TextView(requireContext()).apply {
                text = title
                gravity = Gravity.CENTER
            })
        } else {
            childFragmentManager.beginTransaction().replace(R.id.role_content, feature).commit()
        }
    }

    /** Makes the feature again, so that it loads what it shows again. */
    protected fun reloadFeature() {
        // Replacing the feature with a fresh instance makes it build its content again. For a role
        // whose featureFragment is null, nothing happens.
        featureFragment()?.let { childFragmentManager.beginTransaction().replace(R.id.role_content, it).commit() }
    }
}

/** Opens [viewModel]'s order socket whenever this fragment starts, and closes it when the fragment is destroyed. */
internal fun Fragment.keepOrderSocket(viewModel: DriverWebSocketViewModel) {
    // The view model is added as an observer too, so it also receives this fragment's lifecycle
    // callbacks.
    lifecycle.addObserver(viewModel)
    // The socket is started on every ON_START, including a return after ON_STOP, but stopped only
    // at ON_DESTROY.
    lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_START) viewModel.startGetDriverOrderService()
        if (event == Lifecycle.Event.ON_DESTROY) viewModel.stopGetDriverOrderService()
    })
}

/** The driver's home: the driver's orders, and the order socket, whose events it shows as sheets. */
class DriverHomeFragment : RoleHomeFragment("Driver") {
    /**
     * This is scoped to this fragment and made by the app graph's factory, not the default one.
     */
    private val webSocketViewModel: DriverWebSocketViewModel by viewModels { appGraphViewModelFactory() }

    override fun featureFragment(): Fragment = DriverFragment()

    /**
     * requireActivity throws unless the fragment is attached.
     */
    private val component get() = (requireActivity().application as CrewApplication).component

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs in onCreate, not onViewCreated, so the socket observers are added once per
        // fragment rather than once per view.
        keepOrderSocket(webSocketViewModel)
        // The pickup detail answers on the screen stack's fragment manager, when the driver has
        // arrived: the packages are then scanned, unless the hub waives their confirmation.
        requireParentFragment().parentFragmentManager.setFragmentResultListener(DriverDetailHubFragment.DRIVER_DETAIL_HUB_REQUEST_KEY, this) { _, result ->
            if (!result.getBoolean(DriverDetailHubFragment.BUNDLE_IS_BYPASSED_ORDERS)) openPackageScan()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is bound to the view's lifecycle, so events are shown only while the view
        // exists.
        webSocketViewModel.eventState.observe(viewLifecycleOwner, ::showEvent)
        webSocketViewModel.websocketCommonErrorResp.observe(viewLifecycleOwner) { showErrorToast(view, it) }
        // The loop runs while the home is started: a home that stops (a reload replaces it, or the
        // app leaves) ends it before the next home starts its own.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) startUpdateStaffStatusWorker(0)
            // Cancelling by the work name ends the loop, because a run that never reaches
            // SUCCEEDED schedules no next one.
            if (event == Lifecycle.Event.ON_STOP) component.workerManager.cancelWorkByName(WorkerManager.STAFF_AVAILABILITY_WORK_NAME)
        })
    }

    /** The availability loop, run as the picker lists run theirs: each run that succeeds schedules the next after the delay it gives. */
    private fun startUpdateStaffStatusWorker(delaySecond: Long) {
        // Each call starts one run and observes its WorkInfo under the view's lifecycle.
        val liveData = component.workerManager.createWorkStaffAvailability(delaySecond, Data.EMPTY)
        liveData.observe(viewLifecycleOwner) { workInfo ->
            if (workInfo?.state != WorkInfo.State.SUCCEEDED) return@observe
            // Removing the observer first keeps one observer per run, so a later update of the
            // same run cannot start a second chain.
            liveData.removeObservers(viewLifecycleOwner)
            workInfo.outputData.getString("keyLocationOutOfCoverageMessage")?.takeIf { it.isNotEmpty() }?.let {
                showErrorToast(view, MessageErrorException(it))
            }
            // A missing delay key gives 0, so the next run starts at once. An output of 30
            // schedules it 30 seconds later.
            startUpdateStaffStatusWorker(workInfo.outputData.getInt("keyDelayInSeconds", 0).toLong())
        }
    }

    private fun showEvent(event: DriverWebSocketViewModel.EventState) {
        // Each event makes a new sheet on the child fragment manager, so the sheet belongs to this
        // fragment.
        val activity = requireActivity()
        when (event) {
            is DriverWebSocketViewModel.EventState.AcceptPickUpBottomSheetShow -> AcceptPickupOrderBottomSheet().apply {
                initView(activity, event.acceptPickUpBottomSheet, CalendarDateProvider())
                setButtonClickListener(acceptButtonAction = {
                    dismiss()
                    openPickup(event.acceptPickUpBottomSheet)
                })
            }.showBottomSheetReturningTrueState(childFragmentManager)
            is DriverWebSocketViewModel.EventState.ScanTutorialBottomSheetShow -> ScanTutorialBottomSheet().apply {
                initView(activity, event.model)
                // The sheet dismisses itself before this action runs.
                setButtonClickListener { openPackageScan() }
            }.showBottomSheetReturningTrueState(childFragmentManager)
            is DriverWebSocketViewModel.EventState.CancelledOrderBottomSheetShow -> CancelledOrderBottomSheet().apply {
                initView(activity, event.model)
            }.showBottomSheetReturningTrueState(childFragmentManager)
            is DriverWebSocketViewModel.EventState.AcceptInstantDeliveryOrder -> showOrders(activity, event.orderList)
            is DriverWebSocketViewModel.EventState.AcceptSuperDeliveryOrder -> showOrders(activity, event.orderList)
        }
    }

    /** Opens the scan of the packages picked up at a hub. */
    private fun openPackageScan() {
        // The graph must hold a destination matching this deep link, or navigate throws
        // IllegalArgumentException.
        findNavController().navigate(Uri.parse("astro://driver/scan-resi?isPackageDropOff=false"))
    }

    /** Opens the detail of the first place to pick up at. */
    private fun openPickup(pickup: PickupDriverInstructionDataModel) {
        // Only the first pickup location is used. With none, the tap ends once the sheet is
        // dismissed.
        val location = pickup.pickupLocations.firstOrNull() ?: return
        val model = DetailHubModel(
            locationId = location.id,
            name = location.name,
            latitude = location.latitude,
            longitude = location.longitude,
            totalOrder = pickup.totalOrder,
            scheduleArrivalPeriod = pickup.scheduleArrivalPeriod,
            isByPassedPackagesConfirmation = location.isByPassedPackagesConfirmation,
        )
        findNavController().navigate(R.id.driverDetailHubFragment, bundleOf(DriverDetailHubFragment.DETAIL_HUB_MODEL to model))
    }

    /** Offers [orders]; accepting them tells the backend, and the home shows them, or what is left, at once. */
    private fun showOrders(activity: Activity, orders: List<OrderItem>) {
        AcceptOrderAutoAssignBottomSheet().apply {
            initView(activity, orders)
            setButtonClickListener(acceptButtonAction = {
                lifecycleScope.launch {
                    try {
                        component.crewApi.acceptOrders(orders.map { it.id })
                        dismiss()
                        reloadFeature()
                    } catch (e: Exception) {
                        // The toast is shown for every failure, including a missing network.
                        showErrorToast(view, e)
                        // A refusal ends the offer; without a network the driver may try again.
                        if (e !is NoInternetException) {
                            dismiss()
                            reloadFeature()
                        }
                    }
                }
            })
        }.showBottomSheetReturningTrueState(childFragmentManager)
    }
}

/**
 * This role has no feature fragment, so its content is the centred title.
 */
class SpgHomeFragment : RoleHomeFragment("SPG")

class KitchenHomeFragment : RoleHomeFragment("Kitchen") {
    override fun featureFragment(): Fragment = KitchenFragment()
}

class WmsHomeFragment : RoleHomeFragment("WMS") {
    override fun featureFragment(): Fragment = MonitoringHubFragment()
}

/** A member without a known role: a tap on the page opens attendance. */
class UnknownRoleHomeFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        CrewRoleEmptyStateView(requireContext()).apply {
            addView(TextView(context).apply {
                text = "Peran belum tersedia. Ketuk untuk membuka absen."
                gravity = Gravity.CENTER
            })
            // The as? cast leaves listener null when there is no parent fragment or the parent
            // does not implement the click listener.
            listener = parentFragment as? CrewRoleEmptyStateView.EmptyStateViewClickListener
        }
}
