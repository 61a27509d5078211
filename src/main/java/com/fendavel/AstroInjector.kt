/*
 * Looks up the application's component as an Injector, which AppComponent implements, so that an
 * InAppCallInitializer can receive shared objects by calling inject.
 */
package com.fendavel

import android.content.Context
import com.fendavel.crew.initializer.InAppCallInitializer
import dagger.hilt.android.EntryPointAccessors

/** Hands the application component's objects to classes that the system creates. */
internal object AstroInjector {
    interface Injector {
        fun inject(initializer: InAppCallInitializer)
    }

    fun resolve(context: Context): Injector = EntryPointAccessors.fromApplication(context, Injector::class.java)
}
