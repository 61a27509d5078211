/*
 * Names the two peer roles. The publisher role at 0 doubles as the proto3 default handed to
 * ADAPTER, which resolves numbers through fromValue.
 */
package stream.video.sfu.models

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

/** PeerType are the types of peers */
enum class PeerType(
    override val value: Int,
) : WireEnum {
    PEER_TYPE_PUBLISHER_UNSPECIFIED(0),
    PEER_TYPE_SUBSCRIBER(1),
    ;

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PeerType> = object : EnumAdapter<PeerType>(
            PeerType::class,
            Syntax.PROTO_3,
            PEER_TYPE_PUBLISHER_UNSPECIFIED
        ) {
            override fun fromValue(value: Int): PeerType? = PeerType.fromValue(value)
        }

        @JvmStatic
        fun fromValue(value: Int): PeerType? = when (value) {
            0 -> PEER_TYPE_PUBLISHER_UNSPECIFIED
            1 -> PEER_TYPE_SUBSCRIBER
            else -> null
        }
    }
}
