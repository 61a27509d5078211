/*
 * Acts as the Application, which owns the app-wide AppComponent through an
 * ApplicationComponentManager and gives WorkManager a configuration that uses CrewWorkerFactory.
 * On create it initializes Firebase, then runs three startup initializers in order.
 */
package com.fendavel.crew

import android.app.Application
import androidx.startup.AppInitializer
import androidx.work.Configuration
import com.fendavel.CrewWorkerFactory
import com.fendavel.AppComponent
import com.fendavel.crew.initializer.FirebaseInitializer
import com.fendavel.crew.initializer.ImageInitializer
import com.fendavel.crew.initializer.InAppCallInitializer
import com.google.firebase.FirebaseApp
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

/** The crew app: owns the object graph and runs the initializers at start. */
class CrewApplication : Application(), GeneratedComponentManagerHolder, Configuration.Provider {
    /**
     * The lambda runs only when the component is first requested, for example by
     * generatedComponent or by getWorkManagerConfiguration.
     */
    private val componentManager = ApplicationComponentManager { AppComponent(this) }

    internal val component: AppComponent
        get() = componentManager.generatedComponent() as AppComponent

    override fun componentManager(): ApplicationComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    // The app runs in its package's process; naming it keeps WorkManager scheduling there when the
    // application info carries no process name.
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setWorkerFactory(CrewWorkerFactory(component)).setDefaultProcessName(packageName).build()

    override fun onCreate() {
        super.onCreate()
        // Runs before the startup initializers, so they see an already initialized default
        // Firebase app.
        FirebaseApp.initializeApp(this)
        // initializeComponent runs each initializer and its declared dependencies once, and repeat
        // calls get the cached result.
        AppInitializer.getInstance(this).apply {
            initializeComponent(FirebaseInitializer::class.java)
            initializeComponent(ImageInitializer::class.java)
            initializeComponent(InAppCallInitializer::class.java)
        }
    }
}
