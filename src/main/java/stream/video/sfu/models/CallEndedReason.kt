/*
 * Enumerates the reasons a call ended, pairing each constant with its protobuf integer. fromValue
 * converts wire integers back to constants, and the companion ADAPTER delegates to it.
 */
package stream.video.sfu.models

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

/**
 * value is the number written on the wire, so changing a constant's number changes how existing
 * data decodes.
 */
public enum class CallEndedReason(
    override val value: Int,
) : WireEnum {
    CALL_ENDED_REASON_UNSPECIFIED(0),
    CALL_ENDED_REASON_ENDED(1),
    CALL_ENDED_REASON_LIVE_ENDED(2),
    CALL_ENDED_REASON_KICKED(3),
    CALL_ENDED_REASON_SESSION_ENDED(4),
    ;

    public companion object {
        /**
         * CALL_ENDED_REASON_UNSPECIFIED (0) is given to the adapter as the proto3 default value.
         */
        @JvmField
        public val ADAPTER: ProtoAdapter<CallEndedReason> = object : EnumAdapter<CallEndedReason>(
            CallEndedReason::class,
            Syntax.PROTO_3,
            CALL_ENDED_REASON_UNSPECIFIED
        ) {
            public override fun fromValue(`value`: Int): CallEndedReason? = CallEndedReason.fromValue(value)
        }

        @JvmStatic
        public fun fromValue(`value`: Int): CallEndedReason? = when (value) {
            0 -> CALL_ENDED_REASON_UNSPECIFIED
            1 -> CALL_ENDED_REASON_ENDED
            2 -> CALL_ENDED_REASON_LIVE_ENDED
            3 -> CALL_ENDED_REASON_KICKED
            4 -> CALL_ENDED_REASON_SESSION_ENDED
            else -> null
        }
    }
}
