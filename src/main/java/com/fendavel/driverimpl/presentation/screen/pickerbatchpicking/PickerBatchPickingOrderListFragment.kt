/*
 * Hosts a Compose picker order list screen and gives it callbacks that start or cancel a repeating
 * staff availability work loop. Starting subscribes to the socket view model's picker events, then
 * enqueues a work request with no delay. On each successful run that reports the status as
 * updated, any out-of-coverage message is shown and the list reloads. Every successful run then
 * enqueues the next one, using the delay the worker returned. Cancelling stops the work by its
 * fixed name.
 */
package com.fendavel.driverimpl.presentation.screen.pickerbatchpicking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.findNavController
import androidx.work.Data
import com.fendavel.R
import com.fendavel.AstroTheme
import com.fendavel.AuthNavContext
import com.fendavel.ErrorLogger
import com.fendavel.driverimpl.databinding.FragmentPickerPackerOrderListBinding
import com.fendavel.PickerOrderListScreen
import com.fendavel.ViewBindingOptions
import androidx.work.WorkInfo
import com.fendavel.WorkerManager
import com.fendavel.network.exception.MessageErrorException
import com.fendavel.rememberNavControllerWithDataDog
import com.fendavel.showErrorToast
import com.fendavel.viewBindingFragment
import com.fendavel.driverimpl.view.fragment.appGraphViewModelFactory
import com.fendavel.driverimpl.view.fragment.keepOrderSocket
import com.fendavel.driverimpl.view.presenter.DriverWebSocketViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class PickerBatchPickingOrderListFragment : Hilt_PickerBatchPickingOrderListFragment() {

    /**
     * Read with safe calls, so both the compose content and the toast anchor are skipped when no
     * binding is available.
     */
    val binding by viewBindingFragment(FragmentPickerPackerOrderListBinding::class.java, ViewBindingOptions.Default)

    @Inject
    lateinit var workerManager: WorkerManager

    private val webSocketViewModel: DriverWebSocketViewModel by viewModels { appGraphViewModelFactory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, before any view exists, with the same view model whose
        // picker events later reload the list.
        keepOrderSocket(webSocketViewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_picker_packer_order_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.composeContent?.let {
            // If setting the strategy throws, the error is logged and the content is still set
            // below.
            try {
                it.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            } catch (e: Exception) {
                ErrorLogger.error(e.message ?: e.toString(), e)
            }
            it.setContent {
                AstroTheme {
                    val navControllerApp = rememberNavControllerWithDataDog("PickerBatchPickingOrderList")
                    // Combines the in-compose controller, the fragment's own nav controller and
                    // the hosting activity, which may be null.
                    val authNavContext = AuthNavContext(
                        navControllerApp,
                        findNavController(),
                        activity
                    )
                    // The start callback receives the screen's reload function, which is then used
                    // by both the socket observer and every worker result.
                    PickerOrderListScreen(
                        authNavContext,
                        ::onStartUpdateStaffStatusWorker,
                        ::onCancelUpdateStaffStatusWorker
                    )
                }
            }
        }
    }

    private fun observeLiveDataWorkInfo(liveData: LiveData<WorkInfo>, onGetPickerOrderList: () -> Unit) {
        // Tied to the view lifecycle, so updates stop once the view is destroyed; a run that
        // succeeds is no longer observed once it has scheduled the next.
        liveData.observe(viewLifecycleOwner) { workInfo ->
            if (workInfo == null) return@observe

            // Read before the state check and defaults to 0 when the worker set no value.
            val delaySecond = workInfo.outputData.getInt("keyDelayInSeconds", 0).toLong()
            // Other states are ignored, so a failed or cancelled run ends the loop because nothing
            // reschedules it.
            if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                // A success with this flag false skips the reload but still schedules the next
                // run.
                if (workInfo.outputData.getBoolean("keyIsStaffStatusUpdated", false)) {
                    val outOfCoverageMessage = workInfo.outputData.getString("keyLocationOutOfCoverageMessage")
                    if (!outOfCoverageMessage.isNullOrEmpty()) {
                        showOutOfCoverageSnackbar(outOfCoverageMessage)
                    }
                    onGetPickerOrderList()
                }
                // Schedule the next run with the delay reported by the worker
                liveData.removeObservers(viewLifecycleOwner)
                // For example, an output delay of 30 is passed on as 30 seconds to the next
                // request.
                startUpdateStaffStatusWorker(delaySecond, onGetPickerOrderList)
            }
        }
    }

    private fun onStartUpdateStaffStatusWorker(onGetPickerOrderList: () -> Unit) {
        // The order socket's picker events reload the list too, observed once however often the loop starts.
        webSocketViewModel.pickerOrderListResp.removeObservers(viewLifecycleOwner)
        webSocketViewModel.pickerOrderListResp.observe(viewLifecycleOwner) { onGetPickerOrderList() }
        // The first run gets no delay, so the status updates right after the screen starts the
        // loop.
        startUpdateStaffStatusWorker(0, onGetPickerOrderList)
    }

    private fun onCancelUpdateStaffStatusWorker() {
        // The old LiveData observer stays attached, but a cancelled state is not SUCCEEDED, so
        // nothing is rescheduled.
        workerManager.cancelWorkByName("updateStaffAvailabilityWorkName")
    }

    private fun showError(throwable: Throwable?) {
        showErrorToast(
            binding?.root,
            throwable ?: MessageErrorException(getString(R.string.message_default_error))
        )
    }

    private fun showOutOfCoverageSnackbar(title: String) {
        // Shown through the same error toast as other errors.
        showError(MessageErrorException(title))
    }

    private fun startUpdateStaffStatusWorker(delaySecond: Long, onGetPickerOrderList: () -> Unit) {
        // The request carries no input data; only its output is read.
        val data = Data.Builder().build()
        val liveData = workerManager.createWorkStaffAvailability(delaySecond, data)
        observeLiveDataWorkInfo(liveData, onGetPickerOrderList)
    }
}
