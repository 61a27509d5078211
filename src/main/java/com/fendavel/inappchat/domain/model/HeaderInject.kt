/*
 * A serializable set of header values in which every field defaults to an empty string, so any of
 * them may be omitted.
 */
package com.fendavel.inappchat.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class HeaderInject(
    val authorization: String = "",
    val xApiVersion: String = "",
    val xAppVersion: String = "",
    val xDevice: String = "",
    val xDeviceId: String = "",
    val xSessionId: String = "",
)
