/*
 * Holds mutable process-wide settings and fixed build constants. @JvmField exposes the settings to
 * Java callers as plain static fields.
 */
package com.fendavel

/** Where the app talks to, and in which environment it was built. */
object AppConfig {
    /** The crew backend's base URL; the developer options replace it. */
    @JvmField
    var API_HRIS_URL: String = "https://api.crew-app.example/"
    @JvmField
    var isNewUrl: Boolean = false
    /** 1 dev, 2 staging, 3 production. */
    @JvmField
    var buildEnvironment: Int = 1
}

object BuildConfigInfo {
    const val isDebug: Boolean = true
    const val environment: String = "dev"
}
