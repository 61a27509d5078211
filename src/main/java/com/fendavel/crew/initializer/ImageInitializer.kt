/*
 * Installs the app-wide Coil image loader factory on an IO coroutine, so create returns without
 * waiting for it.
 */
package com.fendavel.crew.initializer

import android.content.Context
import androidx.startup.Initializer
import com.fendavel.ImageLoaderFactory
import coil3.SingletonImageLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImageInitializer : Initializer<Unit> {
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun create(context: Context) {
        scope.launch {
            // setSafe does not replace a singleton loader that Coil has already created.
            SingletonImageLoader.setSafe(ImageLoaderFactory(context))
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return mutableListOf()
    }
}
