package com.fendavel.crew.initializer

import android.content.Context
import androidx.startup.Initializer as AppInitializer
import com.fendavel.ImageLoaderFactory
import coil3.SingletonImageLoader as ImageLoaderRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImageInitializer : AppInitializer<Unit> {
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun create(context: Context) {
        // The loader is registered on an IO coroutine, so create returns before the registry holds
        // it.
        scope.launch {
            ImageLoaderRegistry.setSafe(ImageLoaderFactory(context))
        }
    }

    override fun dependencies(): List<Class<out AppInitializer<*>>> {
        return mutableListOf()
    }
}
