/*
 * Hosts the picker auto-assign order list as Compose content and runs a repeating staff
 * availability worker loop for it. The screen receives a start callback and a cancel callback.
 * Starting first ties the socket's picker order events to a list reload, then schedules a worker
 * with no delay. Each successful run may show an out-of-coverage message and reload the list, then
 * schedules the next run using the delay the worker returned. Cancelling stops work by a fixed
 * unique name.
 */
package com.fendavel.driverimpl.presentation.screen.pickerautoassign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.findNavController
import androidx.work.Constraints
import androidx.work.WorkInfo
import com.fendavel.AstroTheme
import com.fendavel.AuthNavContext
import com.fendavel.BottomSheetWrapperLayout
import com.fendavel.PickerAutoAssignOrderListScreen
import com.fendavel.WorkerManager
import com.fendavel.driverimpl.R
import com.fendavel.driverimpl.databinding.FragmentPickerPackerOrderListBinding
import com.fendavel.network.exception.MessageErrorException
import com.fendavel.rememberNavControllerWithDataDog
import com.fendavel.showErrorToast
import com.fendavel.viewBindingFragment
import com.fendavel.driverimpl.view.fragment.appGraphViewModelFactory
import com.fendavel.driverimpl.view.fragment.keepOrderSocket
import com.fendavel.driverimpl.view.presenter.DriverWebSocketViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint
class PickerAutoAssignOrderListFragment : Hilt_PickerAutoAssignOrderListFragment() {

    /**
     * Nullable, so every use goes through a safe call: when it is null no content is set and the
     * toast gets a null anchor.
     */
    val binding: FragmentPickerPackerOrderListBinding? by viewBindingFragment(
        FragmentPickerPackerOrderListBinding::class.java
    )

    @Inject
    lateinit var workerManager: WorkerManager

    /**
     * The same fragment-scoped instance is kept alive in onCreate and later observed for picker
     * order list events.
     */
    private val webSocketViewModel: DriverWebSocketViewModel by viewModels { appGraphViewModelFactory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, before any view exists, unlike the observers below,
        // which are tied to the view's lifecycle.
        keepOrderSocket(webSocketViewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_picker_packer_order_list,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.composeContent?.apply {
            try {
                // A failure here is only logged, and the content is still set below.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            } catch (e: Exception) {
                Timber.e(e)
            }
            setContent {
                AstroTheme {
                    val mobileNavController =
                        rememberNavControllerWithDataDog("PickerAutoAssignOrderList")
                    // Joins the Compose navigation controller with the fragment's navigation
                    // controller and the activity, so the screen can use either.
                    val authNavContext =
                        AuthNavContext(mobileNavController, findNavController(), activity)
                    BottomSheetWrapperLayout {
                        // The screen chooses when the loop starts and stops, through these two
                        // function references.
                        PickerAutoAssignOrderListScreen(
                            authNavContext = authNavContext,
                            onStartUpdateStaffStatusWorker = ::onStartUpdateStaffStatusWorker,
                            onCancelUpdateStaffStatusWorker = ::onCancelUpdateStaffStatusWorker
                        )
                    }
                }
            }
        }
    }

    private fun onStartUpdateStaffStatusWorker(onGetPickerOrderList: () -> Unit) {
        // The order socket's picker events reload the list too, observed once however often the loop starts.
        webSocketViewModel.pickerOrderListResp.removeObservers(viewLifecycleOwner)
        webSocketViewModel.pickerOrderListResp.observe(viewLifecycleOwner) { onGetPickerOrderList() }
        // The first run is scheduled with a delay of zero.
        startUpdateStaffStatusWorker(0L, onGetPickerOrderList)
    }

    private fun onCancelUpdateStaffStatusWorker() {
        workerManager.cancelWorkByName("updateStaffAvailabilityWorkName")
    }

    /**
     * Create and start the staff availability work and observe its result
     * @param delayInSeconds delay worker to be run after [delayInSeconds]
     */
    private fun startUpdateStaffStatusWorker(
        delayInSeconds: Long,
        onGetPickerOrderList: () -> Unit
    ) {
        // No constraints, so the worker is not held back by conditions such as network or
        // charging.
        val constraints = Constraints.Builder().build()
        val liveData =
            workerManager.createWorkStaffAvailability(
                delayInSeconds = delayInSeconds,
                constraints = constraints
            )
        observeLiveDataWorkInfo(liveData, onGetPickerOrderList)
    }

    private fun observeLiveDataWorkInfo(
        liveData: LiveData<WorkInfo?>,
        onGetPickerOrderList: () -> Unit
    ) {
        // Each run adds an observer on a new LiveData, removed once its run succeeds and the next
        // is scheduled, or when the view is destroyed, so no callback touches a dead view.
        liveData.observe(viewLifecycleOwner) { workInfo ->
            workInfo ?: return@observe
            // A missing key yields 0, so the next run starts at once; an output of 30 schedules
            // the next run 30 seconds later.
            val delayInSeconds =
                workInfo.outputData.getInt("keyDelayInSeconds", 0).toLong()
            // Only SUCCEEDED reschedules; a failed or cancelled run adds no new work, so the loop
            // ends there.
            if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                val isStaffStatusUpdated =
                    workInfo.outputData.getBoolean("keyIsStaffStatusUpdated", false)
                // When the flag is false there is no message and no reload, but the loop still
                // continues below.
                if (isStaffStatusUpdated) {

                    // display out of coverage message on snack bar when
                    // state is success, updated is true and has out of coverage message
                    val outOfCoverageMessage =
                        workInfo.outputData.getString("keyLocationOutOfCoverageMessage")
                    if (!outOfCoverageMessage.isNullOrEmpty()) {
                        showOutOfCoverageSnackbar(outOfCoverageMessage)
                    }

                    // load order list when state is success and updated is true
                    onGetPickerOrderList()
                }
                // The observer is removed before the next work is created, so this finished
                // LiveData cannot trigger a second reschedule.
                liveData.removeObservers(viewLifecycleOwner)
                startUpdateStaffStatusWorker(delayInSeconds, onGetPickerOrderList)
            }
        }
    }

    /**
     * Show out of coverage message as an error toast
     *
     * @param title the title
     */
    private fun showOutOfCoverageSnackbar(title: String) {
        // Despite the function name, the message is shown as an error toast, not a snackbar.
        showError(MessageErrorException(message = title))
    }

    private fun showError(throwable: Throwable?) {
        // A null throwable is replaced by one carrying the default error string.
        showErrorToast(
            anchorView = binding?.root,
            throwable = throwable
                ?: MessageErrorException(getString(R.string.message_default_error))
        )
    }
}
