/*
 * Declares the injection entry points that the generated dependency components implement, one per
 * activity, fragment or dialog. A host casts its component to the matching interface and calls the
 * single method with itself. After that call, the component has filled the host's injected
 * members. Hilt_CallActivity works this way: it casts its generated component to
 * CrewCallActivityInjector and passes in the activity.
 */
package com.fendavel

import com.fendavel.assetmanagementimpl.presentation.dialog.InputAssetCodeBottomSheetDialog
import com.fendavel.authimpl.presentation.dialog.PinOfferBottomSheetDialog
import com.fendavel.authimpl.presentation.fragment.AuthFragment
import com.fendavel.baseclass.fragment.AstroWebViewFragment
import com.fendavel.chat.impl.fragment.ChatFragment
import com.fendavel.checkquantityv2impl.presentation.fragment.CheckQuantityFragment
import com.fendavel.audiochat.impl.screen.CrewCallActivity
import com.fendavel.crew.MainActivity
import com.fendavel.driverimpl.view.compose.fragment.DriverScanResiFragment
import com.fendavel.picker.impl.batchpicking.presentation.fragment.PickerBatchPickingFragment
import com.fendavel.picker.printing.impl.presentation.fragment.PickerResiFragment
import com.fendavel.pickerpacker.impl.presentation.fragment.PickerPackerFragment
import com.fendavel.kitchen.impl.fragment.KitchenFragment
import com.fendavel.monitoringhubimpl.presentation.fragment.MonitoringHubFragment
import com.fendavel.putawayhubimpl.presentation.fragment.PutawayHubFragment
import com.fendavel.crew.fragment.CrewAppHomeFragment
import com.fendavel.crew.fragment.LoadingFragment
import com.fendavel.driverimpl.presentation.fragment.DriverFragment
import com.fendavel.networkdiagnose.presentation.NetworkDiagnoseFragment
import com.fendavel.driverimpl.presentation.fragment.DriverOrderListFragment
import com.fendavel.driverimpl.presentation.screen.pickerautoassign.PickerAutoAssignOrderListFragment
import com.fendavel.driverimpl.presentation.screen.pickerbatchpicking.PickerBatchPickingOrderListFragment

/** What each injected activity and fragment asks of its component. */
interface MainActivityInjector {
    fun injectMainActivity(activity: MainActivity)
}

interface CrewAppHomeFragmentInjector {
    fun injectCrewAppHomeFragment(fragment: CrewAppHomeFragment)
}

interface LoadingFragmentInjector {
    fun injectLoadingFragment(fragment: LoadingFragment)
}

/**
 * Entry points ending in Component are used exactly like those ending in Injector; each holds one
 * inject method.
 */
interface AuthFragmentComponent {
    fun injectAuthFragment(fragment: AuthFragment)
}

/**
 * Dialogs are injected through the same kind of entry point as fragments.
 */
interface PinOfferBottomSheetDialogComponent {
    fun injectPinOfferBottomSheetDialog(dialog: PinOfferBottomSheetDialog)
}

interface InputAssetCodeBottomSheetDialogComponent {
    fun injectInputAssetCodeBottomSheetDialog(dialog: InputAssetCodeBottomSheetDialog)
}

interface KitchenFragmentComponent {
    fun injectKitchenFragment(fragment: KitchenFragment)
}

/**
 * internal keeps this entry point visible only inside its own module.
 */
internal interface PutawayHubComponent {
    fun injectPutawayHubFragment(fragment: PutawayHubFragment)
}

interface MonitoringHubFragmentComponent {
    fun injectMonitoringHubFragment(fragment: MonitoringHubFragment)
}

interface CheckQuantityFragmentComponent {
    fun injectCheckQuantityFragment(fragment: CheckQuantityFragment)
}

interface ChatFragmentComponent {
    fun injectChatFragment(fragment: ChatFragment)
}

/**
 * Also internal. It is a separate type from PickerBatchPickingFragmentComponent, which injects the
 * batch-picking order list fragment rather than PickerBatchPickingFragment.
 */
internal interface PickerBatchPickingComponent {
    fun injectPickerBatchPickingFragment(fragment: PickerBatchPickingFragment)
}

interface PickerResiComponent {
    fun injectPickerResiFragment(fragment: PickerResiFragment)
}

interface PickerPackerComponent {
    fun injectPickerPackerFragment(fragment: PickerPackerFragment)
}

/**
 * Hilt_CallActivity's inject casts the generated component to this type, so the activity's
 * component must implement it for that cast to succeed.
 */
interface CrewCallActivityInjector {
    fun injectCrewCallActivity(activity: CrewCallActivity)
}

interface DriverScanResiFragmentComponent {
    fun injectDriverScanResiFragment(fragment: DriverScanResiFragment)
}

/**
 * Its only method injects AstroWebViewFragment.
 */
interface FragmentInjector {
    fun injectAstroWebViewFragment(fragment: AstroWebViewFragment)
}

interface NetworkDiagnoseFragmentComponent {
    fun injectNetworkDiagnoseFragment(fragment: NetworkDiagnoseFragment)
}

interface DriverFragmentInjector {
    fun injectDriverFragment(fragment: DriverFragment)
}

interface DriverOrderListFragmentInjector {
    fun injectDriverOrderListFragment(fragment: DriverOrderListFragment)
}

interface PickerAutoAssignOrderListFragmentInjector {
    fun injectPickerAutoAssignOrderListFragment(fragment: PickerAutoAssignOrderListFragment)
}

interface PickerBatchPickingFragmentComponent {
    fun injectPickerBatchPickingOrderListFragment(fragment: PickerBatchPickingOrderListFragment)
}
