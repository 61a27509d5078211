/*
 * Shows the details of a hub pickup and lets the driver confirm arrival by swiping a button.
 * initView reads a DetailHubModel from the arguments, observes the view model's two LiveData
 * streams, builds the toolbar and swipe button, sets up the list, and then hands the model to
 * setupView. List content arrives through uiState into the composite adapter. Each arrival swipe
 * comes back through eventState, which opens one of two bottom sheets or publishes a fragment
 * result and navigates home. Both sheets share one showing flag, so at most one of them is opened
 * at a time.
 */
package com.fendavel.driverimpl.view.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.fendavel.CompositeAdapter
import com.fendavel.DetailHubModel
import com.fendavel.DriverDetailHubBinding
import com.fendavel.HubAdapterDelegate
import com.fendavel.HubAmountAdapterDelegate
import com.fendavel.HubInfoAdapterDelegate
import com.fendavel.HubPaymentAdapterDelegate
import com.fendavel.InfoCard
import com.fendavel.MapAdapterStub
import com.fendavel.UiState
import com.fendavel.baseclass.bottomsheet.FakeGPSBottomSheet
import com.fendavel.design.ui.bottomsheet.BottomSheetUnify
import com.fendavel.design.ui.button.SwipeButton
import com.fendavel.driverimpl.R
import com.fendavel.driverimpl.view.customview.detailhub.NotYetArrivedBottomSheet
import com.fendavel.driverimpl.view.presenter.DriverDetailHubViewModel
import com.fendavel.navigateSafe
import com.fendavel.network.exception.MessageErrorException
import com.fendavel.showErrorToast
import com.fendavel.showOutOfCoverageDialog
import com.fendavel.startLocationUpdates
import com.fendavel.viewBindingFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DriverDetailHubFragment : BaseOrderFragment(), HubAdapterDelegate.Listener {
    private val binding by viewBindingFragment(DriverDetailHubBinding::class.java)

    private val viewModel: DriverDetailHubViewModel by viewModels()

    /**
     * Holds the default DetailHubModel until initView replaces it with the argument value. The
     * toolbar, swipe and result code read it at use time, so they see the replaced value.
     */
    var model = DetailHubModel()

    /**
     * Built once per fragment instance on first access, by initRv or the uiState observer. Only
     * HubAdapterDelegate gets this fragment as its listener.
     */
    private val compositeAdapter by lazy {
        CompositeAdapter.Builder()
            .add(HubAdapterDelegate(this))
            .add(InfoCard())
            .add(MapAdapterStub())
            .add(HubInfoAdapterDelegate())
            .add(HubAmountAdapterDelegate())
            .add(HubPaymentAdapterDelegate())
            .build()
    }

    /**
     * Keeps the sheet opened last, so the fake-GPS button can dismiss it.
     */
    private var bottomSheet: BottomSheetUnify? = null

    /**
     * Set from the show call's return value and cleared by each sheet's dismiss listener. While
     * true, both show methods do nothing.
     */
    private var isBottomSheetShowing: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_driver_detail_hub, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first. Nothing is started when the fragment has no
        // context.
        context?.startLocationUpdates {
            viewModel.startLocationUpdate()
        }
    }

    private fun initNavBar() {
        // Both lambdas read model when clicked, not when this method runs, so they use the
        // coordinates loaded in initView.
        binding?.toolbarDetailHub?.setToolbarDriverOrderDetailWithMapButton(
            title = "Detail Pengambilan", onClickBackButton = {
                findNavController().popBackStack()
            }, onClickMapsButton = {
                openGoogleMapsNavigation(model.latitude, model.longitude)
            }
        )
        binding?.btnSwipe?.showButtonWithText(
            type = SwipeButton.Companion.ButtonType.BLUE,
            title = "Sudah Sampai Hub",
            {
                // The result of this request is not handled here; it arrives later through
                // eventState.
                viewModel.postArrivedPickup(model.locationId)
            }
        )
    }

    private fun initRv() {
        // Without a context the RecyclerView gets neither a layout manager nor an adapter.
        context?.let {
            binding?.rvDetailHub?.apply {
                layoutManager = LinearLayoutManager(it)
                adapter = compositeAdapter
            }
        }
    }

    private fun initView() {
        // A missing key or a null arguments bundle falls back to an empty DetailHubModel.
        model = arguments?.getParcelable(DETAIL_HUB_MODEL) ?: DetailHubModel()
        viewModel.uiState.observe(viewLifecycleOwner) {
            // Only the SUCCESS and ERROR states are acted on; any other state leaves the list as
            // it is.
            if (it.uiState == UiState.SUCCESS) {
                compositeAdapter.submitList(it.adapter)
            } else if (it.uiState == UiState.ERROR) {
                showError(it.error)
            }
        }

        viewModel.eventState.observe(viewLifecycleOwner) {
            when (it) {
                is DriverDetailHubViewModel.EventState.ArriveAtHubSuccess -> {
                    // A fake location is never an arrival, even inside the radius: only its
                    // sheet opens, and the driver stays here.
                    if (it.model.isFakeGpsEnabled) {
                        showFakeGpsBottomSheet()
                        // Resetting the swipe button lets the driver try again after closing the
                        // sheet.
                        binding?.btnSwipe?.resetStateButton()
                    } else if (!it.model.driverIsInRadius) {
                        showNotArriveBottomSheet()
                        binding?.btnSwipe?.resetStateButton()
                    } else {
                        // The three values come from the argument model, not from the event's
                        // model. The receiver must read them with the same key constants.
                        setFragmentResult(
                            DRIVER_DETAIL_HUB_REQUEST_KEY,
                            bundleOf(
                                BUNDLE_LOCATION_ID_KEY to model.locationId,
                                BUNDLE_IS_ALL_PACKAGES_READY_FOR_DELIVERY_KEY to model.isAllPackagesReadyForDelivery,
                                BUNDLE_IS_BYPASSED_ORDERS to model.isByPassedPackagesConfirmation
                            )
                        )
                        findNavController().navigateSafe(R.id.action_driverDetailHubFragment_to_driverHomeFragment)
                    }
                }
                is DriverDetailHubViewModel.EventState.ArriveAtHubFailure -> {
                    // A failed request also resets the button, so the swipe can be retried.
                    showError(it.error)
                    binding?.btnSwipe?.resetStateButton()
                }
            }
        }
        initNavBar()
        initRv()
        viewModel.setupView(model)
    }

    override fun onNoInternetButtonClicked() {
        // intentionally empty
    }

    /**
     * Opens the Maps app with no target. If startActivity throws, for example because no activity
     * can handle the intent, a toast is shown instead.
     */
    private fun openGoogleMaps() {
        try {
            context?.let {
                Intent(Intent.ACTION_VIEW).setPackage("com.google.android.apps.maps")
                    .also { intent ->
                        it.startActivity(intent)
                    }
            }
        } catch (exception: Exception) {
            showError(MessageErrorException("Install aplikasi google maps terlebih dahulu"))
        }
    }

    private fun openGoogleMapsNavigation(latitude: Double, longitude: Double) {
        try {
            context?.let {
                Intent(Intent.ACTION_VIEW).apply {
                    // For example, latitude -6.2 and longitude 106.8 give the URI
                    // "google.navigation:q=-6.2,106.8&mode=l".
                    data = Uri.parse("google.navigation:q=$latitude,$longitude&mode=l")
                }.also { intent ->
                    it.startActivity(intent.setPackage("com.google.android.apps.maps"))
                }
            }
        } catch (exception: Exception) {
            showError(MessageErrorException("Install aplikasi google maps terlebih dahulu"))
        }
    }

    /**
     * The given action is wired to the dialog's secondary button; by default it does nothing.
     */
    private fun showDialog(description: String, btnAction: () -> Unit = {}) {
        context.showOutOfCoverageDialog(
            description = description,
            btnSecondaryAction = { btnAction() }
        )
    }

    private fun showError(throwable: Throwable?) {
        // A null throwable, or one whose localizedMessage is null or empty, is replaced by an
        // exception carrying the default error string. That way the toast always has text to show.
        val error = if (throwable?.localizedMessage.isNullOrEmpty()) {
            MessageErrorException(getString(R.string.message_default_error))
        } else {
            throwable
        }
        showErrorToast(binding?.root, error)
    }

    private fun showFakeGpsBottomSheet() {
        if (!isBottomSheetShowing) {
            activity?.let {
                // The sheet is created through the child fragment manager's factory, using the
                // context's class loader.
                val sheet = childFragmentManager.fragmentFactory.instantiate(
                    requireContext().classLoader,
                    FakeGPSBottomSheet::class.java.name
                ) as FakeGPSBottomSheet
                sheet.initView(it)
                // The listener reads bottomSheet when clicked. Because it is assigned below, a
                // click dismisses this same sheet.
                sheet.setButtonClickListener {
                    bottomSheet?.dismiss()
                }
                isBottomSheetShowing = sheet.showBottomSheetReturningTrueState(childFragmentManager)
                sheet.setOnDismissListener {
                    isBottomSheetShowing = false
                }
                bottomSheet = sheet
            }
        }
    }

    /**
     * Works like showFakeGpsBottomSheet, but sets no button listener on the sheet.
     */
    private fun showNotArriveBottomSheet() {
        if (!isBottomSheetShowing) {
            activity?.let {
                val sheet = childFragmentManager.fragmentFactory.instantiate(
                    requireContext().classLoader,
                    NotYetArrivedBottomSheet::class.java.name
                ) as NotYetArrivedBottomSheet
                sheet.initView(it)
                isBottomSheetShowing = sheet.showBottomSheetReturningTrueState(childFragmentManager)
                sheet.setOnDismissListener {
                    isBottomSheetShowing = false
                }
                bottomSheet = sheet
            }
        }
    }

    /**
     * DETAIL_HUB_MODEL is the argument key read in initView. The rest are the request key and
     * bundle keys of the result set on arrival.
     */
    companion object {
        const val DETAIL_HUB_MODEL = "DETAIL_HUB_MODEL"
        const val DRIVER_DETAIL_HUB_REQUEST_KEY = "DriverDetailHubRequestKey"
        const val BUNDLE_LOCATION_ID_KEY = "locationIdKey"
        const val BUNDLE_IS_ALL_PACKAGES_READY_FOR_DELIVERY_KEY =
            "isAllPackagesReadyForDeliveryKey"
        const val BUNDLE_IS_BYPASSED_ORDERS = "isByPassedOrdersKey"
    }
}
