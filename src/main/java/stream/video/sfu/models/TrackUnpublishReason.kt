/*
 * Lists the reasons a track can stop being published as proto3 enum constants, each with its
 * integer wire value. ADAPTER reads and writes them through fromValue, so the number-to-constant
 * table lives in one place.
 */
package stream.video.sfu.models

import com.squareup.wire.EnumAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.ProtoAdapter

/**
 * Reason for unpublishing a track
 */
public enum class TrackUnpublishReason(
    override val value: Int,
) : WireEnum {
    /**
     * 0 is the proto3 default and the adapter's identity value, so it is the value readers get
     * when the field is absent.
     */
    TRACK_UNPUBLISH_REASON_UNSPECIFIED(0),
    TRACK_UNPUBLISH_REASON_USER_MUTED(1),
    TRACK_UNPUBLISH_REASON_PERMISSION_REVOKED(2),
    TRACK_UNPUBLISH_REASON_MODERATION(3),
    ;

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<TrackUnpublishReason> = object :
                EnumAdapter<TrackUnpublishReason>(TrackUnpublishReason::class, Syntax.PROTO_3,
                TRACK_UNPUBLISH_REASON_UNSPECIFIED) {
            public override fun fromValue(`value`: Int): TrackUnpublishReason? =
                    TrackUnpublishReason.fromValue(value)
        }

        @JvmStatic
        public fun fromValue(`value`: Int): TrackUnpublishReason? = when (value) {
            0 -> TRACK_UNPUBLISH_REASON_UNSPECIFIED
            1 -> TRACK_UNPUBLISH_REASON_USER_MUTED
            2 -> TRACK_UNPUBLISH_REASON_PERMISSION_REVOKED
            3 -> TRACK_UNPUBLISH_REASON_MODERATION
            else -> null
        }
    }
}
