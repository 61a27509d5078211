/*
 * Runs the crew home screen: a navigation drawer with profile details, a role list and a side
 * menu, plus a content area whose child fragment is chosen from the staff member's active role.
 * onViewCreated registers LiveData observers, renders any cached session data and asks the view
 * model for a fresh profile. The view model answers through uiState and Event values that drive
 * rendering, role switching, force-update handling and logout. onResume refreshes the profile
 * after the first resume and re-checks the app version, any in-progress in-app update, the PIN
 * menu and offer, and permissions, then starts location updates. crewRoleList, pinMenuItem and
 * lastIncentiveTippingEnabled let the role list and side menu be rebuilt when only one of their
 * inputs changes.
 */
package com.fendavel.crew.fragment

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.fendavel.ActiveRole
import com.fendavel.AppInfo
import com.fendavel.AppUpdateLogger
import com.fendavel.AppUpdateResult
import com.fendavel.AppUpdater
import com.fendavel.AstroButton
import com.fendavel.AstroButtonStyle
import com.fendavel.BuildConfigInfo
import com.fendavel.ColorUtils
import com.fendavel.CrashKeysManager
import com.fendavel.CrewAppHomeViewModel
import com.fendavel.CrewRoleEmptyStateView
import com.fendavel.CrewRoleModel
import com.fendavel.DeviceFingerprint
import com.fendavel.DeviceUtils
import com.fendavel.DialogHelper
import com.fendavel.ErrorLogger
import com.fendavel.FingerprintConfig
import com.fendavel.FlowBridgeSessionNotifier
import com.fendavel.FragmentCrewappHomeBinding
import com.fendavel.InputAssetCodeBottomSheetFactory
import com.fendavel.LocationServiceHelper
import com.fendavel.LocationUpdates
import com.fendavel.MenuItemModel
import com.fendavel.NoInternet
import com.fendavel.PermissionUtil
import com.fendavel.PickerOngoingOrderServiceManager
import com.fendavel.PinBottomSheetFactory
import com.fendavel.PinMenuItem
import com.fendavel.PinStatus
import com.fendavel.RemoteConfigRepository
import com.fendavel.RoleChecker
import com.fendavel.RoleMenuAdapter
import com.fendavel.RoleMenuListener
import com.fendavel.RoleNavigator
import com.fendavel.SessionManager
import com.fendavel.SideMenuAdapter
import com.fendavel.Spacing
import com.fendavel.StaffModel
import com.fendavel.ToastHelper
import com.fendavel.UiState
import com.fendavel.UpdateInfo
import com.fendavel.UserSession
import com.fendavel.ViewBindingOptions
import com.fendavel.ViewErrorEmptyBinding
import com.fendavel.ViewVisibility
import com.fendavel.appCompatActivity
import com.fendavel.crew.R
import com.fendavel.design.ui.bottomsheet.ClearDataBottomSheet
import com.fendavel.driverimpl.presentation.fragment.DriverOrderListFragment
import com.fendavel.driverimpl.presentation.screen.pickerautoassign.PickerAutoAssignOrderListFragment
import com.fendavel.driverimpl.presentation.screen.pickerbatchpicking.PickerBatchPickingOrderListFragment
import com.fendavel.driverimpl.view.fragment.DriverHomeFragment
import com.fendavel.driverimpl.view.fragment.KitchenHomeFragment
import com.fendavel.driverimpl.view.fragment.SpgHomeFragment
import com.fendavel.driverimpl.view.fragment.UnknownRoleHomeFragment
import com.fendavel.driverimpl.view.fragment.WmsHomeFragment
import com.fendavel.network.exception.ForceLogoutException
import com.fendavel.network.exception.MessageErrorException
import com.fendavel.network.exception.NoInternetException
import com.fendavel.orFalse
import com.fendavel.safeNavigate
import com.fendavel.showDialogSafely
import com.fendavel.showHardForceUpdateDialog
import com.fendavel.showManagedByAdminDialog
import com.fendavel.viewBindingFragment
import com.datadog.android.Datadog
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeoutException

@AndroidEntryPoint
class CrewAppHomeFragment :
    Hilt_CrewAppHomeFragment(),
    CrewRoleEmptyStateView.EmptyStateViewClickListener,
    NoInternet.NoInternetListener,
    RoleMenuListener {

    /**
     * Builds the asset-code sheet shown by showHandheldAssetManagementDialog when the view model
     * emits an AssetSheet event.
     */
    @Inject
    lateinit var inputAssetCodeBottomSheetFactory: InputAssetCodeBottomSheetFactory

    @Inject
    lateinit var userSession: UserSession

    /**
     * Stopped both during logout and each time staff data is processed, before a role fragment is
     * chosen.
     */
    @Inject
    lateinit var pickerOngoingOrderServiceManager: PickerOngoingOrderServiceManager

    @Inject
    lateinit var pinBottomSheetFactory: PinBottomSheetFactory

    /**
     * Its isSupplyChainInAppUpdateEnable flag decides, in onResume and handleShowForceUpdate,
     * whether the in-app update flow is used or only the force-update dialog.
     */
    @Inject
    lateinit var remoteConfigRepository: RemoteConfigRepository

    /**
     * Evaluates update availability and starts or resumes an immediate update through
     * appUpdateLauncher.
     */
    @Inject
    lateinit var appUpdater: AppUpdater

    @Inject
    lateinit var appUpdateLogger: AppUpdateLogger

    /**
     * Recreated by populateSideBarRoleUI on every role render, with this fragment as its
     * RoleMenuListener.
     */
    lateinit var roleMenuAdapter: RoleMenuAdapter

    /**
     * Set when actionLogout starts and never reset in this class, so later logout triggers on the
     * same instance return at once instead of clearing the session twice.
     */
    private var isLoggingOut = false

    /**
     * Holds the tipping flag from the last renderSideMenu call, so a PIN-menu update can rebuild
     * the menu without hiding or showing the Tip entry.
     */
    private var lastIncentiveTippingEnabled = false
    val viewModel: CrewAppHomeViewModel by viewModels()
    /**
     * Created in handleBackButton, cancelled when the app exits on a second back press, and
     * released in onDestroy.
     */
    private var exitToast: Toast? = null

    /**
     * Nullable binding: every use goes through ?. so calls that arrive while no view exists do
     * nothing.
     */
    private val binding: FragmentCrewappHomeBinding? by viewBindingFragment(
        FragmentCrewappHomeBinding::class.java,
        ViewBindingOptions.Default
    )

    /**
     * Replaced on every renderNavBar call; the previous instance is removed from the drawer first,
     * so only one toggle listens at a time.
     */
    private lateinit var actionBarToggle: ActionBarDrawerToggle
    /**
     * Last rendered role list with the selection already applied; arrangeRoleSwitch re-renders
     * from it when a role is tapped.
     */
    private var crewRoleList: List<CrewRoleModel> = arrayListOf()
    private val permissionUtil = PermissionUtil()
    /**
     * True for 2000 ms after a first back press; a second press while it is true finishes the
     * activity.
     */
    private var doubleBackPressed: Boolean = false

    /**
     * IO-dispatcher scope not tied to the view lifecycle; initShield launches into it and
     * onDestroy cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Null whenever the view model reports the PIN menu as not visible; populateMenu then omits
     * the PIN entry.
     */
    private var pinMenuItem: PinMenuItem? = null
    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is created. Any result other than RESULT_OK, whether the user cancelled
     * or the update failed, is logged and closes the activity, so the immediate update cannot be
     * skipped.
     */
    private val appUpdateLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) {
            appUpdateLogger.immediateCancelledOrFailed()
            exitApp()
        }
    }
    /**
     * Inflates the layout directly; the viewBindingFragment delegate binds to this view
     * afterwards.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_crewapp_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView wires observers and requests the profile; initShield then starts
        // device-fingerprint work on the background scope.
        initView()
        initShield()
    }

    override fun onCrewEmptyRolePageClicked() {
        goToAbsentPage()
    }

    /**
     * Cancelling scope stops unfinished fingerprint work; a failure while cancelling is logged
     * rather than thrown.
     */
    override fun onDestroy() {
        super.onDestroy()
        exitToast = null
        crewRoleList = emptyList()
        binding?.drawerLayout?.removeDrawerListener(actionBarToggle)
        try {
            scope.cancel()
        } catch (e: Exception) {
            ErrorLogger.error("Failed to clear init shield scope", e)
        }
    }

    override fun onResume() {
        super.onResume()
        // initView already requested the profile, so only the second and later resumes refetch it;
        // for example, returning from the PIN screen triggers getUserProfile again.
        if (isFirstResume) {
            isFirstResume = false
        } else {
            viewModel.getUserProfile()
        }

        sendFcmTokenToBackend()
        checkDriverAppVersion()

        // With in-app updates enabled, an immediate update already in progress is resumed through
        // the same launcher; any result other than true is logged as cancelled or failed.
        if (remoteConfigRepository.isSupplyChainInAppUpdateEnable()) {
            viewLifecycleOwner.lifecycleScope.launch {
                when (appUpdater.resumeIfInProgress(appUpdateLauncher)) {
                    true -> Unit
                    else -> appUpdateLogger.immediateCancelledOrFailed()
                }
            }
        }

        // PIN data is only requested for a logged-in user; the results arrive through pinMenuResp
        // and pinOfferResp.
        if (userSession.isLoggedIn) {
            viewModel.loadPinMenu()
            viewModel.checkPinOffer()
        }

        // At most one missing permission is broadcast per resume: background location is checked
        // first on API 29 and above, and notifications on API 33 and above only when the location
        // branch did not fire. The local broadcast carries a boolean extra naming which permission
        // is missing.
        context?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                !permissionUtil.hasPermissions(
                    it,
                    PermissionUtil.BACKGROUND_LOCATION_PERMISSIONS
                )
            ) {
                val intent = Intent(PERMISSION_NOT_GRANTED).apply {
                    putExtra(BACKGROUND_PERMISSION, true)
                }
                LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
            } else if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !permissionUtil.hasPermissions(
                    it,
                    PermissionUtil.NOTIFICATION_PERMISSIONS
                )
            ) {
                val intent = Intent(PERMISSION_NOT_GRANTED).apply {
                    putExtra(NOTIFICATION_PERMISSION, true)
                }
                LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
            }
        }

        context?.let {
            // The callback passed here asks the view model to start its location update.
            LocationUpdates.startLocationUpdates(it) {
                viewModel.startLocationUpdate()
            }
        }
    }

    /**
     * The drawer is re-rendered at once with the tapped role selected; the view model is only
     * asked to switch when the role name differs from the session's current role, so tapping the
     * active role just re-renders.
     */
    override fun onRoleSelected(roleModel: CrewRoleModel) {
        arrangeRoleSwitch(roleModel)
        if (roleModel.staffRole.roleName != userSession.staffModel?.currentActiveRole?.roleName) {
            viewModel.changeRoleStaff(roleModel.staffRole)
        }
    }

    /**
     * Read and cleared by onResume to tell the first resume apart from later ones.
     */
    private var isFirstResume = true

    override fun onStop() {
        super.onStop()
        // Closes any open drawer whenever the fragment stops.
        binding?.drawerLayout?.closeDrawers()
    }

    override fun onNoInternetButtonClicked() {
        // Retry from the no-internet view re-renders cached staff data with tipping off and
        // requests the profile again.
        getUserProfile(false)
    }

    private fun initView() {
        // Observers are registered first so the events produced by the profile request below are
        // handled; then the back handler is installed and any pending force logout runs.
        initLiveDataObserver()
        getUserProfile(false)
        handleBackButton()

        checkForceLogout()
    }

    private fun renderStaffUi(staffModel: StaffModel, incentiveTippingEnabled: Boolean) {
        // Draws the toolbar, drawer and side menu, then hands the staff model to the view model's
        // profile adapter.
        renderNavBar(staffModel, incentiveTippingEnabled)
        viewModel.updateProfileDataAdapter(staffModel)
    }

    private fun arrangeRoleSwitch(clickedRole: CrewRoleModel) {
        // Only redraws the role list with the clicked role marked; the actual role switch is
        // requested in onRoleSelected.
        populateSideBarRoleUI(crewRoleList, clickedRole.staffRole.roleName)
    }

    private fun checkForceLogout() {
        // The view model flag is cleared before logout is launched, so recreating the view does
        // not log out a second time.
        if (viewModel.getIsForceLogoutTriggered()) {
            viewModel.setIsForceLogoutTriggered(false)
            lifecycleScope.launch { actionLogout() }
        }
    }

    private fun handleBackButton() {
        // Double-back-to-exit: a press at 0 s shows the toast, a press at 1.5 s finishes the
        // activity, while a second press at 2.5 s only shows the toast again because the flag has
        // been reset.
        context?.let { context ->
            exitToast = Toast.makeText(context, "Press back again to exit", Toast.LENGTH_SHORT)
        }
        // Bound to the view's lifecycle, so the callback is removed when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner) {
            if (doubleBackPressed) {
                exitToast?.cancel()
                exitApp()
                return@addCallback
            }
            doubleBackPressed = true
            exitToast?.show()
            // A second back press within this window exits the app
            launch {
                delay(2000)
                doubleBackPressed = false
            }
        }
    }

    fun exitApp() {
        // Finishes the host activity; used by the back handler, the update dialogs and a cancelled
        // immediate update.
        activity?.finish()
    }

    private fun sendFcmTokenToBackend() {
        // Asks the view model to send the push token to the backend on every resume.
        viewModel.getFCMToken()
    }

    private fun initShield() {
        // DeviceFingerprint is initialised once per process, guarded by isInitialized, with the
        // application, the debug flag, a version string and the list of allowed signing hashes;
        // its callback shows the force-update dialog. The fingerprint itself is sent every time
        // this view is created.
        scope.launch {
            if (!DeviceFingerprint.isInitialized()) {
                DeviceFingerprint.init(
                    requireActivity().application,
                    BuildConfigInfo.isDebug,
                    "3.93.2",
                    FingerprintConfig.CREW_FINGERPRINT_SHA.toList()
                ) {
                    showForceUpdateDialog()
                }
            }
            DeviceFingerprint.get().sendDeviceFingerprint()
        }
    }

    private fun checkDriverAppVersion() {
        // A null app version skips the check; the answer comes back as a ForceUpdateCheck event.
        context?.let {
            val appVersion = AppInfo.getAppVersion(it)
            appVersion?.let { viewModel.getDriverAppForceUpdateVersion(it) }
        }
    }

    /**
     * Clears local state in a fixed order: the stored user, Datadog and Crashlytics identifiers,
     * the SessionManager session, then view-model defaults. setFirstTimeLoginCrewapp(true) makes
     * the drawer open once after the next login. Background services are stopped, and the
     * session-change listener is notified last, after all clearing steps.
     */
    private suspend fun actionLogout() {
        if (isLoggingOut) return
        isLoggingOut = true
        deleteUser()
        removeDatadogCredential()
        removeFirebaseCredential()
        SessionManager.logout()
        viewModel.apply {
            setDefaultDriverBreakTime()
            setFirstTimeLoginCrewapp(true)
            setKitchenTooltipModifier()
        }
        val attr = HashMap<String, String>()

        LocationServiceHelper.stopMqttLocationService(this)

        pickerOngoingOrderServiceManager.stopService()

        attr[PARAM_SHIELD_USERID] = ""
        attr[PARAM_SHIELD_MOBILE_NUMBER] = ""
        FlowBridgeSessionNotifier.listener?.onSessionChanged()
    }

    private suspend fun deleteUser() {
        // Suspends until the session store has deleted the user, so the following steps run after
        // it.
        userSession.deleteUser()
    }

    private fun removeDatadogCredential() {
        // Blank identifiers and an empty attribute map replace the user info attached to Datadog
        // events.
        Datadog.setUserInfo("", "", "", emptyMap())
    }

    private fun removeFirebaseCredential() {
        // Clears the crash keys and blanks the Crashlytics user id so later reports are not tied
        // to the logged-out user.
        CrashKeysManager.clearKeys()
        Firebase.crashlytics.setUserId("")
    }

    private fun goToAbsentPage() {
        // Builds a webview deep link: the host is chosen by whether the environment equals "prod",
        // the path is /attendance and the title is Absen; the {cookie} placeholder is left in the
        // string as is.
        val baseUrl = if (BuildConfigInfo.environment == "prod") {
            "https://hris.crew-app.example"
        } else {
            "https://hris-dev.crew-app.example"
        }

        var uri = "astro://webview/?url={url}&title={title}&cookie={cookie}"
        uri = uri.replace("{url}", "$baseUrl/attendance")
        uri = uri.replace("{title}", "Absen")
        navigate(Uri.parse(uri))
    }

    private fun goToPayslipPage() {
        // Same link building as goToAbsentPage, with the /payslip path and the title Slip Gaji.
        val baseUrl = if (BuildConfigInfo.environment == "prod") {
            "https://hris.crew-app.example"
        } else {
            "https://hris-dev.crew-app.example"
        }

        var uri = "astro://webview/?url={url}&title={title}&cookie={cookie}"
        uri = uri.replace("{url}", "$baseUrl/payslip")
        uri = uri.replace("{title}", "Slip Gaji")
        navigate(Uri.parse(uri))
    }

    private fun goToDevOpt() {
        // Opens the developer-options screen; only reachable from the menu entry added in debug
        // builds.
        navigate(Uri.parse("astro://devoption"))
    }

    private fun goToPlaystoreDriver() {
        // Opens this app's store page using the current package name, through the market scheme
        // first and the web page when no activity handles that scheme.
        context?.let {
            try {
                startActivity(Intent(ACTION_VIEW, Uri.parse("market://details?id=${it.packageName}")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${it.packageName}")))
            }
        }
    }

    private fun goToPlaystoreCrew() {
        // Same store navigation as goToPlaystoreDriver; used by the Update Aplikasi menu entry.
        context?.let {
            try {
                startActivity(Intent(ACTION_VIEW, Uri.parse("market://details?id=${it.packageName}")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${it.packageName}")))
            }
        }
    }

    private fun goToPinEntry(status: PinStatus) {
        // Each known PIN status maps to its own entry parameter for the PIN screen; UNKNOWN leaves
        // the method without navigating.
        val uriString = when (status) {
            PinStatus.ACTIVE -> "astro://auth/pin?entry=pin_settings"
            PinStatus.NOT_SET -> "astro://auth/pin?entry=pin_create_sidebar"
            PinStatus.BLOCKED -> "astro://auth/pin?entry=pin_reset_blocked"
            PinStatus.UNKNOWN -> return  // no-op
        }
        navigate(Uri.parse(uriString))
    }

    private fun goToOrderHistory() {
        // Target of the Riwayat Pesanan entry shown to super instant pickers.
        findNavController().navigate(Uri.parse("astro://crew/picker-history/order-list"))
    }

    private fun goToNetworkDiagnose() {
        // Target of the Diagnose Network menu entry.
        findNavController().safeNavigate(Uri.parse("astro://network-diagnose"))
    }


    private fun openNavigationDrawer() {
        // Opens the drawer only when it is closed; also called after the first login from
        // processStaffRoleToSideBarRole.
        val drawer = binding?.drawerLayout ?: return
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.open()
        }
    }

    private fun closeNavigationDrawer() {
        // Closes the drawer only when it is open, and does nothing when no view exists.
        val drawer = binding?.drawerLayout ?: return
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.close()
        }
    }

    /**
     * Builds the side menu in display order, with conditional entries. Example: a driver with
     * tipping on, on a non-handheld device, in a release build and with no PIN item gets Absen,
     * Slip Gaji, Tip, Update Aplikasi, Clear data, Diagnose Network and Logout, seven entries in
     * all.
     */
    private fun populateMenu(incentiveTippingEnabled: Boolean): List<MenuItemModel> {
        val listMenu = arrayListOf<MenuItemModel>()

        // Check if user is super instant picker
        val staff = userSession.staffModel
        // A missing staff model or active role compares as not true, so the order-history entry is
        // left out.
        if (staff?.currentActiveRole?.let { RoleChecker.isSuperInstantPicker(it) } == true) {
            listMenu.add(
                MenuItemModel(
                    id = 2,
                    menu = "Riwayat Pesanan",
                    drawable = R.drawable.ic_riwayat,
                    onClick = { goToOrderHistory() }
                )
            )
        }

        // PIN management menu, shown only while the view model provides a visible item
        pinMenuItem?.let { pinMenu ->
            listMenu.add(
                MenuItemModel(
                    id = MENU_ID_PIN,
                    menu = pinMenu.title,
                    drawable = R.drawable.ic_pin_lock_24,
                    subtitle = pinMenu.subtitle,
                    badgeText = if (pinMenu.showNewBadge) getString(R.string.auth_pin_badge_new) else "",
                    trailingIconRes = if (pinMenu.showBlockedIcon) R.drawable.ic_pin_warning_20 else 0,
                    onClick = { goToPinEntry(pinMenu.status) }
                )
            )
        }

        listMenu.add(
            MenuItemModel(
                id = 3,
                menu = "Absen",
                drawable = R.drawable.ic_invoice,
                onClick = { goToAbsentPage() }
            )
        )
        listMenu.add(
            MenuItemModel(
                id = 4,
                menu = "Slip Gaji",
                drawable = R.drawable.ic_payslip_24,
                onClick = { goToPayslipPage() }
            )
        )
        // Tip needs both the tipping flag from the latest event and the driver-role check on the
        // session's active role.
        if (incentiveTippingEnabled && userSession.staffModel?.currentActiveRole?.let { RoleChecker.isAstroDriver(it) }.orFalse()) {
            listMenu.add(
                MenuItemModel(
                    id = 41,
                    menu = "Tip",
                    drawable = R.drawable.ic_coin,
                    onClick = {
                        findNavController().safeNavigate(viewModel.getTipDetailUri())
                    }
                )
            )
        }
        listMenu.add(
            MenuItemModel(
                id = 88,
                menu = "Update Aplikasi",
                drawable = R.drawable.ic_update,
                onClick = { goToPlaystoreCrew() }
            )
        )
        // Hidden on handheld devices; the clear action passes the package name, or an empty string
        // when no context is attached.
        if (!DeviceUtils.isHandheldDevice()) {
            listMenu.add(
                MenuItemModel(
                    id = 99,
                    menu = "Clear data",
                    drawable = R.drawable.ic_trash,
                    onClick = { showClearDataBottomSheet { viewModel.clearData(context?.packageName ?: "") } }
                )
            )
        }
        listMenu.add(
            MenuItemModel(
                id = 42,
                menu = "Diagnose Network",
                drawable = R.drawable.ic_baseline_settings_24,
                onClick = { this.goToNetworkDiagnose() }
            )
        )
        listMenu.add(
            MenuItemModel(
                id = 0,
                menu = "Logout",
                drawable = R.drawable.ic_sign_out_red,
                iconTintRes = R.color.nebula_red_2,
                onClick = { doLogout() }
            )
        )
        //add developer option menu at second last position
        if (BuildConfigInfo.isDebug) {
            // Inserted at index size - 1, so Developer Option lands just before Logout, which is
            // last at this point.
            listMenu.add(
                listMenu.size - 1,
                MenuItemModel(
                    id = 1,
                    menu = "Developer Option",
                    drawable = R.drawable.ic_baseline_settings_24,
                    onClick = { goToDevOpt() }
                )
            )
        }
        return listMenu
    }

    private fun initLiveDataObserver() {
        // Each observer is bound to viewLifecycleOwner, so it stops with the view. A PIN update
        // rebuilds the side menu with the last tipping flag.
        viewModel.pinMenuResp.observe(viewLifecycleOwner) { pinMenu ->
            pinMenuItem = if (pinMenu.isVisible) pinMenu else null
            renderSideMenu(lastIncentiveTippingEnabled)
        }
        viewModel.pinOfferResp.observe(viewLifecycleOwner) { shouldShow ->
            if (shouldShow) showPinOfferSheet()
        }
        viewModel.uiState.observe(viewLifecycleOwner, Observer {
            // LOADING shows the spinner, ERROR replaces it with the error screen, SUCCESS hides
            // it, and any other state leaves the overlay as it is.
            when (it.uiState) {
                UiState.LOADING -> showLoadingScreen(true)
                UiState.ERROR -> showErrorScreen(it.error)
                UiState.SUCCESS -> showLoadingScreen(false)
                else -> {}
            }
        })

        viewModel.getEventState().observe(viewLifecycleOwner) { event ->
            when (event) {
                is CrewAppHomeViewModel.Event.ForceUpdateCheck -> {
                    handleShowForceUpdate(event.isNeedUpdate)
                }

                is CrewAppHomeViewModel.Event.StaffLoaded -> {
                    // After the staff UI is drawn, the asset check may emit an AssetSheet event.
                    handleStaffData(
                        event.model,
                        event.incentiveTippingEnabled,
                        event.isLockSequenceEnabled
                    )
                    viewModel.checkNeedToInputAssetManagement()
                }

                is CrewAppHomeViewModel.Event.StaffError -> {
                    // Draws an empty nav bar with tipping off. Network and timeout errors go to
                    // the no-internet state, while others go to the full error with a
                    // default-message fallback; showError then toasts and, for a force-logout
                    // error, logs out.
                    renderNavBar(null, false)
                    if (event.error is NoInternetException || event.error is TimeoutException) {
                        viewModel.showNoInternetError()
                    } else {
                        val errorMessage = event.error.localizedMessage
                            ?: getString(R.string.message_default_error)
                        viewModel.showFullError(errorMessage)
                    }
                    showError(event.error)
                }

                is CrewAppHomeViewModel.Event.RoleChanged -> {
                    // Toasts and closes the drawer, then reloads the profile with the tipping flag
                    // carried by the event.
                    handleChangeRoleSuccess(event.text)
                    getUserProfile(event.incentiveTippingEnabled)
                }

                is CrewAppHomeViewModel.Event.ProfileFailed -> {
                    // Shows the failure, then renders cached data and requests the profile again.
                    showError(event.error.exceptionOrNull())
                    getUserProfile(false)
                }

                is CrewAppHomeViewModel.Event.ToastMessage -> {
                    // Shows the message and then runs the full local logout.
                    showToast(event.text)
                    lifecycleScope.launch { actionLogout() }
                }

                is CrewAppHomeViewModel.Event.ResultFailed -> {
                    // Shows the failure and then runs the full local logout, like the ToastMessage
                    // event.
                    showError(event.error.exceptionOrNull())
                    lifecycleScope.launch { actionLogout() }
                }

                is CrewAppHomeViewModel.Event.AssetSheet -> {
                    // Only an event whose isBottomSheetShowed is true opens the asset-code sheet.
                    if (event.isBottomSheetShowed) showHandheldAssetManagementDialog()
                }

                is CrewAppHomeViewModel.Event.ErrorDialog -> {
                    showError(event.error)
                }

                is CrewAppHomeViewModel.Event.ErrorToast -> {
                    showError(event.error)
                }

                else -> Unit
            }
        }
    }


    private fun renderAssetIdInSideMenu() {
        // Shows the label followed by the stored asset id when one exists; otherwise the field is
        // removed from the layout.
        if (viewModel.localAssetId.isNotEmpty()) {
            binding?.tvDeviceId?.let { terminal ->
                val id = "${getString(R.string.asset_id_label)} ${viewModel.localAssetId}"
                terminal.text = id
                ViewVisibility.show(terminal)
            }
        } else {
            binding?.tvDeviceId?.let { ViewVisibility.gone(it) }
        }
    }

    private fun showHandheldAssetManagementDialog() {
        // After a code is saved, the drawer label is refreshed before the view model is told.
        inputAssetCodeBottomSheetFactory.create {
            renderAssetIdInSideMenu()
            viewModel.onAssetCodeSaved()
        }.show(childFragmentManager, "CrewAppHomeFragment")
    }

    private fun showClearDataBottomSheet(onClear: () -> Unit) {
        // Shown through the activity with a fixed tag; the callback runs only when the user
        // confirms the clear.
        ClearDataBottomSheet.newInstance(onClear).showDialogSafely(
            appCompatActivity, "clearDataBottomSheet"
        )
    }

    private fun renderSideMenu(incentiveTippingEnabled: Boolean) {
        // The flag is stored first so later PIN-menu updates reuse it. The name, phone and
        // employment type come from the session, not from the event model, and a new adapter is
        // built on every call.
        lastIncentiveTippingEnabled = incentiveTippingEnabled

        context?.let { context ->
            val packageManager = context.packageManager
            val packageInfo = packageManager?.getPackageInfo(context.packageName, 0)

            binding?.tvVersion?.text = "Versi ${packageInfo?.versionName}"
        }

        binding?.tvName?.text = userSession.staffModel?.name

        binding?.tvPhone?.text = userSession.staffModel?.phoneNumber

        binding?.tvEmploymentType?.text = userSession.staffModel?.employmentType

        val adapter = SideMenuAdapter(populateMenu(incentiveTippingEnabled))
        binding?.rvMenu?.let {
            // Vertical scrolling is turned off, so the list never scrolls on its own.
            it.layoutManager = object : LinearLayoutManager(it.context) {
                override fun canScrollVertically(): Boolean = false
            }
            it.adapter = adapter
        }

        binding?.tvPrivacyPolicy?.setOnClickListener {
            handleClickPrivacyPolicy()
        }
    }

    /**
     * Rebuilds the drawer toggle and side menu, then configures the toolbar with the location
     * (empty when unknown), a drawer-open action, an income webview action, the incentive title,
     * the role name and incentive visibility.
     */
    private fun renderNavBar(staffModel: StaffModel?, incentiveTippingEnabled: Boolean) {
        binding?.drawerLayout?.let {
            // The isInitialized check covers the first call, when no toggle exists yet; removing
            // the old one keeps a single drawer listener.
            if (::actionBarToggle.isInitialized) it.removeDrawerListener(actionBarToggle)
            // Passes 0 for both description resources.
            actionBarToggle = ActionBarDrawerToggle(requireActivity(), it, 0, 0)
            it.addDrawerListener(actionBarToggle)
            actionBarToggle.syncState()
            renderSideMenu(incentiveTippingEnabled)
        }
        binding?.crewToolbar?.let { toolbar ->
            val isShowIncentive = viewModel.isShowIncentive(staffModel)
            val currentLocation = staffModel?.location ?: ""
            toolbar.setToolbarDriverHome(
                currentLocation,
                "Posisi Hub",
                {
                    openNavigationDrawer()
                },
                {
                    // Same webview link building as the attendance page, with the /income path and
                    // the title Pendapatan.
                    var uri = "astro://webview/?url={url}&title={title}&cookie={cookie}"
                    val baseUrl = if (BuildConfigInfo.environment == "prod") {
                        "https://hris.crew-app.example"
                    } else {
                        "https://hris-dev.crew-app.example"
                    }
                    uri = uri.replace("{url}", "$baseUrl/income")
                    uri = uri.replace("{title}", "Pendapatan")
                    navigate(Uri.parse(uri))
                },
                getString(R.string.driver_home_toolbar_incentive_title),
                staffModel?.currentActiveRole?.roleName.orEmpty(),
                isShowIncentive
            )
        }

        if (DeviceUtils.isHandheldDevice()) {
            // The asset id line is only managed on handheld devices.
            renderAssetIdInSideMenu()
        }
    }

    private fun doLogout() {
        // Asks for confirmation first; only a confirmed dialog calls the view model's logout.
        context?.let {
            DialogHelper.showLogoutDialog(it) {
                viewModel.crewLogout()
            }
        }
    }

    private fun handleShowForceUpdate(isNeedUpdate: Boolean) {
        // Decision order: no update needed does nothing; in-app updates off shows the dialog;
        // otherwise the evaluated result starts an immediate update, shows the dialog, blocks with
        // an admin notice that exits, or logs the error and falls back to the dialog.
        if (!isNeedUpdate) return

        if (!remoteConfigRepository.isSupplyChainInAppUpdateEnable()) {
            showForceUpdateDialog()
            return
        }

        viewLifecycleOwner.lifecycleScope.launch {
            when (val result = appUpdater.evaluate()) {

                is AppUpdateResult.Available -> {
                    startImmediateUpdate(result.info)
                }

                AppUpdateResult.ForceUpdate -> {
                    showForceUpdateDialog()
                }

                AppUpdateResult.Blocked -> {
                    // Updates are blocked by the device admin: log it and leave the app
                    appUpdateLogger.mdmBlocked()
                    context.showManagedByAdminDialog { exitApp() }
                }

                is AppUpdateResult.Failed -> {
                    // A failed evaluation is logged with its cause and still forces the update
                    // through the dialog.
                    appUpdateLogger.evaluateError(result.cause)
                    showForceUpdateDialog()
                }
            }
        }
    }

    // 🔧 Helper: centralize starting immediate flow + fallback handling
    private fun startImmediateUpdate(info: UpdateInfo) {
        // Logged as shown before the attempt; an exception from startImmediate is logged and
        // treated as not started.
        appUpdateLogger.immediateShown()
        val started = try {
            appUpdater.startImmediate(info, appUpdateLauncher)
        } catch (e: Exception) {
            appUpdateLogger.evaluateError(e)
            false
        }

        if (!started) {
            // If the flow couldn't start, fall back to the dialog so the user isn't stuck.
            showForceUpdateDialog()
        }
    }

    private fun getUserProfile(incentiveTippingEnabled: Boolean) {
        // Cached session data is drawn immediately when present; fresh data arrives later as a
        // StaffLoaded event.
        val staffModel = userSession.staffModel
        staffModel?.let { renderStaffUi(it, incentiveTippingEnabled) }
        viewModel.getUserProfile()
    }

    private fun handleStaffData(
        model: StaffModel,
        incentiveTippingEnabled: Boolean,
        isLockSequenceEnabled: Boolean
    ) {
        // The nav bar is drawn before roles so the drawer exists when
        // processStaffRoleToSideBarRole may open it.
        renderNavBar(model, incentiveTippingEnabled)
        processStaffRoleToSideBarRole(model, isLockSequenceEnabled)
    }

    private fun processStaffRoleToSideBarRole(model: StaffModel, isLockSequenceEnabled: Boolean) {
        // With no role list the drawer list is not rebuilt, but a role fragment is still chosen
        // below.
        model.role?.let { roles ->
            val crewRoleModels = roles.map { CrewRoleModel(staffRole = it, isSelected = it.isActive) }
            val currentActiveRole = model.currentActiveRole?.roleName.orEmpty()
            populateSideBarRoleUI(crewRoleModels, currentActiveRole)
            // The first-time flag is cleared before the drawer opens, so it opens once per login.
            if (viewModel.isFirstTimeLoginCrewapp()) {
                viewModel.setFirstTimeLoginCrewapp(false)
                openNavigationDrawer()
            }
        }

        pickerOngoingOrderServiceManager.stopService()

        // A missing current role falls back to a default ActiveRole; RoleNavigator picks which of
        // the seven lambdas runs.
        RoleNavigator.fragmentByRole(
            model.currentActiveRole ?: ActiveRole(),
            {
                when {
                    // With lock sequence enabled this branch shows the order list instead of the
                    // home fragment.
                    isLockSequenceEnabled -> selectRoleFragment(DriverOrderListFragment::class.java)
                    else -> selectRoleFragment(DriverHomeFragment::class.java)
                }
            },
            {
                selectRoleFragment(UnknownRoleHomeFragment::class.java)
            },
            {
                selectRoleFragment(SpgHomeFragment::class.java)
            },
            {
                selectRoleFragment(KitchenHomeFragment::class.java)
            },
            {
                selectRoleFragment(WmsHomeFragment::class.java)
            },
            {
                // The staff model's auto-assign flag chooses between the auto-assign and
                // batch-picking order lists.
                if (model.isPickerAutoAssignActive) {
                    selectRoleFragment(PickerAutoAssignOrderListFragment::class.java)
                } else {
                    selectRoleFragment(PickerBatchPickingOrderListFragment::class.java)
                }
            },
            {
                selectRoleFragment(UnknownRoleHomeFragment::class.java)
            }
        )
    }

    private fun showLoadingScreen(show: Boolean) {
        // Sets the spinner content on every call, including when it is about to be hidden.
        binding?.composeView?.let {
            try {
                // The composition is disposed when the view tree's lifecycle is destroyed; a
                // failure here is logged and the content is still set.
                it.setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
                )
            } catch (e: Exception) {
                ErrorLogger.error(e.message ?: "", e)
            }
            it.setContent {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }
        }

        if (show) {
            binding?.composeView?.let { ViewVisibility.show(it) }
        } else {
            binding?.composeView?.let { ViewVisibility.hide(it) }
        }
    }

    /**
     * Fills the same overlay as the loading spinner with an error image, a message and a Refresh
     * button that requests the profile again.
     */
    private fun showErrorScreen(catchedThrowable: Throwable) {
        binding?.composeView?.let {
            try {
                it.setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
                )
            } catch (e: Exception) {
                ErrorLogger.error(e.message ?: "", e)
            }

            it.setContent {
                // remember has no keys, so the message is computed once for this content; network
                // and timeout errors get the no-internet title and others their own message or the
                // default.
                val errorMessage = remember {
                    mutableStateOf(
                        when (catchedThrowable) {
                            is NoInternetException, is TimeoutException -> {
                                getString(R.string.title_no_internet)
                            }

                            else -> {
                                catchedThrowable.localizedMessage
                                    ?: getString(R.string.message_default_error)
                            }
                        }
                    )
                }
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AndroidViewBinding(
                        factory = ViewErrorEmptyBinding::inflate,
                        modifier = Modifier.padding(bottom = Spacing.spacing2xl)
                    ) {
                        ivImage.setImageDrawable(
                            ColorUtils.getDrawable(
                                root.context,
                                2131231361
                            )
                        )
                        ViewVisibility.show(tvStringEmpty)
                        tvStringEmpty.text = errorMessage.value
                        ViewVisibility.hide(textMessageEmpty)
                    }
                    AstroButton(
                        modifier = Modifier.padding(
                            start = Spacing.spacingLg,
                            end = Spacing.spacingLg
                        ),
                        onClick = { viewModel.getUserProfile() },
                        text = "Refresh",
                        style = AstroButtonStyle.Variant.Primary,
                    )
                }
            }
        }

        binding?.composeView?.let { composeView ->
            ViewVisibility.show(composeView)
        }
    }

    private fun <T : Fragment> selectRoleFragment(clazz: Class<T>) {
        // Needs a public no-argument constructor. commitAllowingStateLoss lets the swap run even
        // after state was saved, accepting that it may be lost; afterwards the driver-order flag
        // is reset. Any failure is printed and the current child stays.
        try {
            val fragment = clazz.getDeclaredConstructor().newInstance()
            childFragmentManager.beginTransaction()
                .replace(R.id.flContent, fragment)
                .commitAllowingStateLoss()
            viewModel.saveDriverOrderExists(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun populateSideBarRoleUI(
        crewModelList: List<CrewRoleModel>,
        crewCurrentRole: String
    ) {
        // Matches role names case-insensitively, so "Driver" and "driver" count as the same role.
        // A fresh adapter with scrolling turned off is installed each time.
        crewRoleList = crewModelList.map {
            it.copy(
                isSelected = it.staffRole.roleName.lowercase() ==
                    crewCurrentRole.lowercase()
            )
        }
        roleMenuAdapter = RoleMenuAdapter(crewRoleList, this)
        binding?.rvRole?.let { rvRole ->
            rvRole.layoutManager = object : LinearLayoutManager(rvRole.context) {
                override fun canScrollVertically(): Boolean = false
            }
            rvRole.adapter = roleMenuAdapter
        }
    }

    private fun showError(error: Throwable?) {
        // A force-logout error starts logout and is still toasted; a null error becomes a
        // default-message error so a toast is always shown.
        if (error is ForceLogoutException) {
            lifecycleScope.launch { actionLogout() }
        }

        val message = error ?: MessageErrorException(getString(R.string.message_default_error))
        ToastHelper.showErrorToast(binding?.root, message)
    }

    private fun showToast(message: String) {
        // Shows a plain message toast on the binding's rootView, or none when no view exists.
        ToastHelper.showMessageToast(binding?.rootView, message)
    }

    private fun handleClickPrivacyPolicy() {
        // Opens the privacy policy in whatever activity handles ACTION_VIEW for the URL.
        val privacyPolicyBrowserIntent = Intent(ACTION_VIEW, Uri.parse(PRIVACY_POLICY_PATH))
        startActivity(privacyPolicyBrowserIntent)
    }

    private fun showPinOfferSheet() {
        // Looked up by tag in the activity's fragment manager, so repeated offer events while a
        // sheet is showing do not stack sheets.
        val existingSheet = activity?.supportFragmentManager?.findFragmentByTag(TAG_PIN_OFFER)
        if (existingSheet != null) return
        val sheet = pinBottomSheetFactory.createPinOfferSheet(
            onSetUpPin = {
                navigate(Uri.parse("astro://auth/pin?entry=pin_create_home"))
            }
        )
        sheet.showDialogSafely(appCompatActivity, TAG_PIN_OFFER)
    }

    private fun handleChangeRoleSuccess(text: String) {
        // Toasts and closes the drawer only while the session holds a staff model.
        userSession.staffModel?.let {
            showToast(text)
            binding?.drawerLayout?.close()
        }
    }

    private fun showForceUpdateDialog() {
        // Both actions end in exitApp; the update action first opens the store page.
        val description =
            "Yuk, update aplikasi kamu untuk mendapatkan fitur terbaru."
        context.showHardForceUpdateDialog(
            "Update Aplikasi Kamu!",
            description,
            {
                goToPlaystoreDriver()
                exitApp()
            },
            {
                exitApp()
            }
        )
    }

    /**
     * Keys for the permission broadcast and its extras, the logout attribute keys, the privacy
     * policy address, the PIN offer sheet tag and the side-menu id of the PIN entry.
     */
    companion object {
        const val PERMISSION_NOT_GRANTED = "PERMISSION_NOT_GRANTED"
        const val BACKGROUND_PERMISSION = "backgroundPermission"
        const val NOTIFICATION_PERMISSION = "notificationPermission"
        const val PARAM_SHIELD_USERID = "user_id"
        const val PARAM_SHIELD_MOBILE_NUMBER = "mobile_number"
        private const val PRIVACY_POLICY_PATH = "https://www.crew-app.example/sites/privacy-policy-crew"
        private const val TAG_PIN_OFFER = "pinOfferBottomSheet"
        private const val MENU_ID_PIN = 100

    }
}
