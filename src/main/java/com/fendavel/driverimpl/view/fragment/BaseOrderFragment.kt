/*
 * The factory looks up a creator by class in the app component's viewModels map and calls it with
 * a SavedStateHandle made from the creation extras. BaseOrderFragment makes this factory every
 * order fragment's default.
 */
package com.fendavel.driverimpl.view.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModel
import com.fendavel.baseclass.fragment.BaseFragment
import com.fendavel.crew.CrewApplication

/** Makes a fragment's view models from the app's graph, as an injected fragment's are made. */
internal fun Fragment.appGraphViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        (requireActivity().application as CrewApplication).component.viewModels.getValue(modelClass)(extras.createSavedStateHandle()) as T
}

/** An order screen: its view models come from the app's graph. */
abstract class BaseOrderFragment : BaseFragment() {
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = appGraphViewModelFactory()
}
