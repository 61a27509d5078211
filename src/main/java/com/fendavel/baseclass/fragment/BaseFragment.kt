/*
 * Serves as the base fragment, which is itself a CoroutineScope backed by the fragment's
 * lifecycleScope. Coroutines launched in it are therefore cancelled when the fragment is
 * destroyed. It navigates to deep links through safeNavigate.
 */
package com.fendavel.baseclass.fragment

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.fendavel.safeNavigate
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/** The app's fragments: coroutines live as long as the fragment; deep links the graph lacks are ignored. */
open class BaseFragment : Fragment(), CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = lifecycleScope.coroutineContext

    fun navigate(uri: Uri) {
        findNavController().safeNavigate(uri)
    }
}
