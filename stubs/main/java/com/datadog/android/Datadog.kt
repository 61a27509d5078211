/*
 * Stand-in for Datadog's Android SDK (not served by the registry): the user it is told of is kept,
 * nothing is sent anywhere.
 */
package com.datadog.android

object Datadog {
    @Volatile
    var userInfo: Map<String, Any?> = emptyMap()
        private set

    @JvmStatic
    fun setUserInfo(id: String?, name: String?, email: String?, extraInfo: Map<String, Any?>) {
        userInfo = mapOf("id" to id, "name" to name, "email" to email) + extraInfo
    }
}
