/*
 * Lists the websocket reconnect strategies, numbered 0 to 4, that travel in protobuf messages as
 * varints. Numbers are mapped back to constants through fromValue and an EnumAdapter that
 * delegates to it.
 */
package stream.video.sfu.models

import com.squareup.wire.EnumAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.ProtoAdapter

public enum class WebsocketReconnectStrategy(
    override val `value`: Int,
) : WireEnum {
    WEBSOCKET_RECONNECT_STRATEGY_UNSPECIFIED(0),
    WEBSOCKET_RECONNECT_STRATEGY_DISCONNECT(1),
    WEBSOCKET_RECONNECT_STRATEGY_FAST(2),
    WEBSOCKET_RECONNECT_STRATEGY_REJOIN(3),
    WEBSOCKET_RECONNECT_STRATEGY_MIGRATE(4),
    ;

    public companion object {
        /**
         * WEBSOCKET_RECONNECT_STRATEGY_UNSPECIFIED is given as the identity value, which proto3
         * fields treat as their default and do not write.
         */
        @JvmField
        public val ADAPTER: ProtoAdapter<WebsocketReconnectStrategy> = object :
                EnumAdapter<WebsocketReconnectStrategy>(
            WebsocketReconnectStrategy::class, 
            Syntax.PROTO_3, 
            WEBSOCKET_RECONNECT_STRATEGY_UNSPECIFIED
        ) {
            public override fun fromValue(`value`: Int): WebsocketReconnectStrategy? =
                WebsocketReconnectStrategy.fromValue(value)
        }

        /**
         * Any number other than 0 to 4, including a negative one, yields null, and the adapter
         * then treats that number as an unknown constant.
         */
        @JvmStatic
        public fun fromValue(`value`: Int): WebsocketReconnectStrategy? = when (value) {
            0 -> WEBSOCKET_RECONNECT_STRATEGY_UNSPECIFIED
            1 -> WEBSOCKET_RECONNECT_STRATEGY_DISCONNECT
            2 -> WEBSOCKET_RECONNECT_STRATEGY_FAST
            3 -> WEBSOCKET_RECONNECT_STRATEGY_REJOIN
            4 -> WEBSOCKET_RECONNECT_STRATEGY_MIGRATE
            else -> null
        }
    }
}
