/*
 * Lists the quality levels a video layer can carry, with their protobuf numbers, and maps numbers
 * back to constants through fromValue and an EnumAdapter that delegates to it.
 */
package stream.video.sfu.models

import com.squareup.wire.EnumAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.ProtoAdapter

public enum class VideoQuality(
    override val `value`: Int,
) : WireEnum {
    VIDEO_QUALITY_LOW_UNSPECIFIED(0),
    VIDEO_QUALITY_MID(1),
    VIDEO_QUALITY_HIGH(2),
    VIDEO_QUALITY_OFF(3),
    ;

    public companion object {
        /**
         * Number 0 is given as the identity value, which proto3 fields treat as their default.
         */
        @JvmField
        public val ADAPTER: ProtoAdapter<VideoQuality> = object : EnumAdapter<VideoQuality>(
            VideoQuality::class, 
            Syntax.PROTO_3, 
            VIDEO_QUALITY_LOW_UNSPECIFIED
        ) {
            public override fun fromValue(`value`: Int): VideoQuality? =
                VideoQuality.fromValue(value)
        }

        /**
         * Returns null for any number outside 0 to 3, and the adapter's decode then throws for
         * that number.
         */
        @JvmStatic
        public fun fromValue(`value`: Int): VideoQuality? = when (value) {
            0 -> VIDEO_QUALITY_LOW_UNSPECIFIED
            1 -> VIDEO_QUALITY_MID
            2 -> VIDEO_QUALITY_HIGH
            3 -> VIDEO_QUALITY_OFF
            else -> null
        }
    }
}
