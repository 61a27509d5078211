/*
 * Builds the app's objects by hand and answers the entry-point interfaces that Hilt's runtime
 * calls, in a chain. The application component builds a RetainedGraph, that builds an
 * ActivityGraph, and that builds FragmentGraph and ViewModelGraph instances. Shared services are
 * lazy properties of AppComponent, created on first use and reused by every graph, which reads
 * them only through its app reference. Other objects are made fresh inside each inject call. View
 * models come from a class-to-creator map, which the view model graph wraps as providers.
 */
package com.fendavel

import android.app.Activity
import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.fendavel.assetmanagementimpl.presentation.dialog.InputAssetCodeBottomSheetDialog
import com.fendavel.authimpl.presentation.dialog.PinOfferBottomSheetDialog
import com.fendavel.authimpl.presentation.fragment.AuthFragment
import com.fendavel.baseclass.fragment.AstroWebViewFragment
import com.fendavel.chat.impl.fragment.ChatFragment
import com.fendavel.checkquantityv2impl.presentation.fragment.CheckQuantityFragment
import com.fendavel.audiochat.impl.screen.CrewCallActivity
import com.fendavel.audiochat.impl.screen.CrewCallViewModel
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
import com.fendavel.crew.fragment.LoadingViewModel
import com.fendavel.crew.initializer.InAppCallInitializer
import com.fendavel.driverimpl.presentation.fragment.DriverFragment
import com.fendavel.networkdiagnose.presentation.NetworkDiagnoseFragment
import com.fendavel.driverimpl.presentation.fragment.DriverOrderListFragment
import com.fendavel.driverimpl.presentation.screen.pickerautoassign.PickerAutoAssignOrderListFragment
import com.fendavel.driverimpl.presentation.screen.pickerbatchpicking.PickerBatchPickingOrderListFragment
import com.fendavel.driverimpl.view.presenter.DriverDetailHubViewModel
import com.fendavel.driverimpl.view.presenter.DriverWebSocketViewModel
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import dagger.hilt.android.ActivityRetainedLifecycle
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponent
import javax.inject.Provider

/**
 * The app's object graph, written by hand in the shape Hilt gives it: one application-wide
 * component, and per activity, fragment and view model the components that Hilt's runtime asks for.
 */
internal class AppComponent(val application: Application) :
    GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    AstroInjector.Injector {

    /**
     * Each lazy property is created once, on first access, under lazy's default synchronized mode,
     * and that instance is shared by every screen. The order of declaration doesn't matter,
     * because dependencies are created when first read; for example, reading crewApi first also
     * creates userSession.
     */
    val userSession by lazy { UserSession(application) }
    val appPreference by lazy { AppPreference(application) }
    val crewApi by lazy { CrewApi(userSession) }
    val remoteConfigRepository by lazy { RemoteConfigRepository() }
    /** The store's update service; here, Play's own stand-in for it. */
    val appUpdateManager: AppUpdateManager by lazy { FakeAppUpdateManager(application) }
    /**
     * appUpdater wraps whatever appUpdateManager yields, so changing that one property changes the
     * update source for every screen.
     */
    val appUpdater by lazy { AppUpdater(appUpdateManager) }
    val appUpdateLogger by lazy { AppUpdateLogger() }
    val pinLogger by lazy { PinLogger() }
    val tracer by lazy { Tracer() }
    val workerManager by lazy { WorkerManager(application, userSession) }
    val hcuEntryComponentApi by lazy { HcuEntryComponentApi(crewApi) }
    val hcuOrderListComponentApi by lazy { HcuOrderListComponentApi(crewApi) }
    /** One for the app, so that a screen asking for location again replaces the updates it started. */
    val startLocationUpdateUseCase by lazy { StartLocationUpdateUseCase(application, crewApi) }

    /**
     * Keyed by view model class, and each creator builds a new instance on every call, ignoring
     * the SavedStateHandle it is given. The DriverDetailHubViewModel entry passes lambdas, so each
     * time it invokes one it gets a new use case. The exception is the location-update lambda,
     * which always returns the one shared startLocationUpdateUseCase.
     */
    val viewModels: Map<Class<*>, (SavedStateHandle) -> ViewModel> = mapOf(
        CrewAppHomeViewModel::class.java to { _ ->
            CrewAppHomeViewModel(application, crewApi, userSession, appPreference, remoteConfigRepository)
        },
        LoadingViewModel::class.java to { _ -> LoadingViewModel(crewApi, userSession) },
        AuthViewModel::class.java to { _ -> AuthViewModel(crewApi, userSession) },
        OrderListViewModel::class.java to { _ -> OrderListViewModel(crewApi) },
        NetworkDiagnoseViewModel::class.java to { _ -> NetworkDiagnoseViewModel(crewApi) },
        FeatureRecordsViewModel::class.java to { _ -> FeatureRecordsViewModel(crewApi) },
        PickerStepViewModel::class.java to { _ -> PickerStepViewModel(crewApi) },
        CrewCallViewModel::class.java to { _ -> CrewCallViewModel(crewApi) },
        DriverDetailHubViewModel::class.java to { _ ->
            DriverDetailHubViewModel(
                CoroutineDispatchers(), appPreference, { ArriveAtInstantHubUseCase(crewApi) }, { FusedProviderEnabledUseCase() },
                { LocationUseCase(application) }, { startLocationUpdateUseCase },
            )
        },
        DriverWebSocketViewModel::class.java to { _ ->
            DriverWebSocketViewModel(
                DriverWebSocket(), WebSocketParser(), WebSocketStateHandler(), CoroutineDispatchers(), userSession, appPreference,
                DriverInstructionMapper(), OrderListMapper(), SuperDeliveryCancelOrderMapper(),
            )
        },
    )
    /**
     * Hilt's factory uses this map to tell which classes are its view models. Every class in
     * viewModels maps to true, so the two stay in step as long as viewModels is the only source.
     */
    val viewModelKeys: Map<Class<*>, Boolean> = viewModels.mapValues { true }

    /**
     * The saved-state holder is accepted and dropped. Each build returns a new RetainedGraph over
     * the same AppComponent, so only its lifecycle object differs from one build to the next.
     */
    override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder = object : ActivityRetainedComponentBuilder {
        override fun savedStateHandleHolder(holder: SavedStateHandleHolder): ActivityRetainedComponentBuilder = this
        override fun build(): ActivityRetainedComponent = RetainedGraph(this@AppComponent)
    }

    /** Hilt's fix stays on: a detached fragment has no context. */
    override fun getDisableFragmentGetContextFix(): Set<Boolean> = setOf(false)

    /**
     * Reached through AstroInjector.resolve rather than through a component builder, and fills the
     * initializer with the shared session and preferences.
     */
    override fun inject(initializer: InAppCallInitializer) {
        initializer.userSession = userSession
        initializer.appPreference = appPreference
    }
}

/**
 * Owns one RetainedLifecycleImpl and returns it every time its lifecycle is asked for, so
 * listeners registered on it stay with this graph. The activity graphs it builds share only the
 * AppComponent.
 */
internal class RetainedGraph(private val app: AppComponent) :
    ActivityRetainedComponent,
    GeneratedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
    private val lifecycle = RetainedLifecycleImpl()

    override fun getActivityRetainedLifecycle(): ActivityRetainedLifecycle = lifecycle

    /**
     * The activity is ignored, and every build gives a fresh ActivityGraph that reads the same
     * application objects.
     */
    override fun activityComponentBuilder(): ActivityComponentBuilder = object : ActivityComponentBuilder {
        override fun activity(activity: Activity): ActivityComponentBuilder = this
        override fun build(): ActivityComponent = ActivityGraph(app)
    }
}

/**
 * Serves an activity: it builds fragment and view model graphs and fills the fields of
 * MainActivity and CrewCallActivity.
 */
internal class ActivityGraph(private val app: AppComponent) :
    ActivityComponent,
    GeneratedComponent,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    DefaultViewModelFactories.ActivityEntryPoint,
    HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
    MainActivityInjector,
    CrewCallActivityInjector {

    override fun fragmentComponentBuilder(): FragmentComponentBuilder = object : FragmentComponentBuilder {
        override fun fragment(fragment: Fragment): FragmentComponentBuilder = this
        override fun build(): FragmentComponent = FragmentGraph(app)
    }

    /**
     * Pairs the view model keys with a fresh view model component builder, and Hilt's default
     * factory uses this pair to decide which classes it builds and to build them.
     */
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(app.viewModelKeys, getViewModelComponentBuilder())

    override fun getViewModelKeys(): Map<Class<*>, Boolean> = app.viewModelKeys

    /**
     * Starts with an empty SavedStateHandle and keeps the one passed to savedStateHandle, so build
     * hands the last handle given to the view model graph. The lifecycle is ignored.
     */
    override fun getViewModelComponentBuilder(): ViewModelComponentBuilder = object : ViewModelComponentBuilder {
        private var handle = SavedStateHandle()
        override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder = apply { this.handle = handle }
        override fun viewModelLifecycle(lifecycle: ViewModelLifecycle): ViewModelComponentBuilder = this
        override fun build(): ViewModelComponent = ViewModelGraph(app, handle)
    }

    /**
     * Each injection gets a new RouterEngine, built on the application.
     */
    override fun injectCrewCallActivity(activity: CrewCallActivity) {
        activity.routerEngine = RouterEngine(app.application)
    }

    override fun injectMainActivity(activity: MainActivity) {
        activity.userSession = app.userSession
    }
}

/**
 * Fills the fields of each fragment and dialog type it is asked to inject, and types that take
 * nothing from the graph get empty bodies. The factory lookup is handed to a new ActivityGraph.
 */
internal class FragmentGraph(private val app: AppComponent) :
    FragmentComponent,
    GeneratedComponent,
    DefaultViewModelFactories.FragmentEntryPoint,
    CrewAppHomeFragmentInjector,
    LoadingFragmentInjector,
    AuthFragmentComponent,
    PinOfferBottomSheetDialogComponent,
    InputAssetCodeBottomSheetDialogComponent,
    NetworkDiagnoseFragmentComponent,
    FragmentInjector,
    KitchenFragmentComponent,
    PutawayHubComponent,
    MonitoringHubFragmentComponent,
    CheckQuantityFragmentComponent,
    ChatFragmentComponent,
    PickerBatchPickingComponent,
    PickerResiComponent,
    PickerPackerComponent,
    DriverScanResiFragmentComponent,
    DriverFragmentInjector,
    DriverOrderListFragmentInjector,
    PickerAutoAssignOrderListFragmentInjector,
    PickerBatchPickingFragmentComponent {

    /**
     * ActivityGraph holds nothing but app, so a new one gives the same keys and creators as the
     * activity's own.
     */
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        ActivityGraph(app).hiltInternalFactoryFactory

    /**
     * The factories and the service manager are made fresh on each call, while the session, remote
     * config, updater and update logger are the shared lazy instances.
     */
    override fun injectCrewAppHomeFragment(fragment: CrewAppHomeFragment) {
        fragment.inputAssetCodeBottomSheetFactory = InputAssetCodeBottomSheetFactory()
        fragment.userSession = app.userSession
        fragment.pickerOngoingOrderServiceManager = PickerOngoingOrderServiceManager(app.application)
        fragment.pinBottomSheetFactory = PinBottomSheetFactory()
        fragment.remoteConfigRepository = app.remoteConfigRepository
        fragment.appUpdater = app.appUpdater
        fragment.appUpdateLogger = app.appUpdateLogger
    }

    override fun injectLoadingFragment(fragment: LoadingFragment) = Unit

    override fun injectAuthFragment(fragment: AuthFragment) = Unit

    /**
     * The pin offer dialog shares the app-wide PinLogger.
     */
    override fun injectPinOfferBottomSheetDialog(dialog: PinOfferBottomSheetDialog) {
        dialog.pinLogger = app.pinLogger
    }

    /**
     * Each dialog gets its own provider, built on the shared API and preferences.
     */
    override fun injectInputAssetCodeBottomSheetDialog(dialog: InputAssetCodeBottomSheetDialog) {
        dialog.inputAssetCodeBottomSheetProvider = InputAssetCodeBottomSheetProvider(app.crewApi, app.appPreference)
    }

    /**
     * The kitchen, putaway, monitoring, quantity, picker and driver fragments all receive the same
     * Tracer instance.
     */
    override fun injectKitchenFragment(fragment: KitchenFragment) {
        fragment.tracer = app.tracer
    }

    override fun injectPutawayHubFragment(fragment: PutawayHubFragment) {
        fragment.tracer = app.tracer
    }

    override fun injectMonitoringHubFragment(fragment: MonitoringHubFragment) {
        fragment.tracer = app.tracer
    }

    override fun injectCheckQuantityFragment(fragment: CheckQuantityFragment) {
        fragment.tracer = app.tracer
    }

    /**
     * Each chat fragment gets a new AudioCallInstructonComponent, which reads the shared
     * preferences.
     */
    override fun injectChatFragment(fragment: ChatFragment) {
        fragment.audioCallInstructonComponent = AudioCallInstructonComponent(app.appPreference)
    }

    override fun injectPickerBatchPickingFragment(fragment: PickerBatchPickingFragment) {
        fragment.tracer = app.tracer
    }

    override fun injectPickerResiFragment(fragment: PickerResiFragment) {
        fragment.tracer = app.tracer
    }

    override fun injectPickerPackerFragment(fragment: PickerPackerFragment) {
        fragment.tracer = app.tracer
    }

    /**
     * The scan fragment and the driver order list share the same two component APIs, both built on
     * the shared crewApi.
     */
    override fun injectDriverScanResiFragment(fragment: DriverScanResiFragment) {
        fragment.hcuEntryComponentApi = app.hcuEntryComponentApi
        fragment.hcuOrderListComponentApi = app.hcuOrderListComponentApi
    }

    /**
     * The web view fragment takes the shared preferences and session.
     */
    override fun injectAstroWebViewFragment(fragment: AstroWebViewFragment) {
        fragment.appPreference = app.appPreference
        fragment.userSession = app.userSession
    }

    override fun injectNetworkDiagnoseFragment(fragment: NetworkDiagnoseFragment) = Unit

    override fun injectDriverFragment(fragment: DriverFragment) {
        fragment.tracer = app.tracer
    }

    override fun injectDriverOrderListFragment(fragment: DriverOrderListFragment) {
        fragment.tracer = app.tracer
        fragment.hcuEntryComponentApi = app.hcuEntryComponentApi
        fragment.hcuOrderListComponentApi = app.hcuOrderListComponentApi
    }

    /**
     * Both order-list fragments get the shared WorkerManager, made on first use from the
     * application and the session.
     */
    override fun injectPickerAutoAssignOrderListFragment(fragment: PickerAutoAssignOrderListFragment) {
        fragment.workerManager = app.workerManager
    }

    override fun injectPickerBatchPickingOrderListFragment(fragment: PickerBatchPickingOrderListFragment) {
        fragment.workerManager = app.workerManager
    }
}

/**
 * Created per view model component with the handle its builder kept, and exposes the creators as
 * providers.
 */
internal class ViewModelGraph(private val app: AppComponent, private val handle: SavedStateHandle) :
    ViewModelComponent,
    GeneratedComponent,
    HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    /**
     * Each Provider calls its creator again on every get, so one provider can produce several
     * instances. The map is rebuilt on each call to this method.
     */
    override fun getHiltViewModelMap(): Map<Class<*>, Provider<ViewModel>> =
        app.viewModels.mapValues { (_, create) -> Provider { create(handle) } }

    /**
     * Returns no assisted creators, so every view model must come from the plain map.
     */
    override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()
}
