/*
 * Kotlinx-serializable event model whose payload nests a data object carrying an image string.
 */
package com.fendavel.inappchat.domain.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding can fill in absent keys and each class can be built
 * with no arguments.
 */
@Serializable
data class PostMessageEvent (
    val action: String = "",
    val cid: String = "",
    val payload: Payload = Payload(),
    val timeStamp: Long = 0,
    val source: String = ""
    ) {

    @Serializable
    data class Payload (

        val data: Data = Data(),
        val success: Boolean = false,
        val error: String = ""

        ){
        @Serializable
        data class Data (
            val image: String = ""
        )

    }


}
