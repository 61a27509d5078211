/*
 * Lists the kinds of media track as proto3 enum constants, each carrying the integer used on the
 * wire. ADAPTER converts between the two by delegating to fromValue.
 */
package stream.video.sfu.models

import com.squareup.wire.EnumAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.ProtoAdapter

/**
 * Type of track: audio, video, screen_share, screen_share_audio */
public enum class TrackType(
    override val value: Int,
) : WireEnum {
    /**
     * 0 is the proto3 default: TrackInfo leaves this value off the wire, and EnumAdapter uses it
     * as the identity.
     */
    TRACK_TYPE_UNSPECIFIED(0),
    TRACK_TYPE_AUDIO(1),
    TRACK_TYPE_VIDEO(2),
    TRACK_TYPE_SCREEN_SHARE(3),
    TRACK_TYPE_SCREEN_SHARE_AUDIO(4),
    ;

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<TrackType> = object :
                EnumAdapter<TrackType>(TrackType::class, Syntax.PROTO_3, TRACK_TYPE_UNSPECIFIED) {
            public override fun fromValue(`value`: Int): TrackType? = TrackType.fromValue(value)
        }

        @JvmStatic
        public fun fromValue(`value`: Int): TrackType? = when (value) {
            0 -> TRACK_TYPE_UNSPECIFIED
            1 -> TRACK_TYPE_AUDIO
            2 -> TRACK_TYPE_VIDEO
            3 -> TRACK_TYPE_SCREEN_SHARE
            4 -> TRACK_TYPE_SCREEN_SHARE_AUDIO
            else -> null
        }
    }
}
