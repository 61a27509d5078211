/*
 * Configures Firebase Remote Config at app startup through AndroidX Startup. It sets the minimum
 * fetch interval, registers the XML defaults and activates the cached or default values. It never
 * fetches from the network. None of the three async calls is awaited before the log line.
 */
package com.fendavel.crew.initializer

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.startup.Initializer
import com.fendavel.crew.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

internal class FirebaseInitializer : Initializer<Unit> {
    @SuppressLint("LogNotTimber")
    override fun create(context: Context) {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        firebaseRemoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            minimumFetchIntervalInSeconds = DEFAULT_TTL
        })
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_default)
        firebaseRemoteConfig.activate()
        Log.d(TAG, "RC cache / default value activated")
    }

    /**
     * Empty list: no other initializer has to run first.
     */
    override fun dependencies() = mutableListOf<Class<out Initializer<*>>>()

    companion object {
        private const val TAG = "FirebaseInitializer"
        // 12 * 60 * 60 = 43200 seconds between allowed remote fetches.
        private const val DEFAULT_TTL: Long = 12 * 60 * 60 // 12h
    }
}
