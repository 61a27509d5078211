/*
 * Lists where a participant comes from and ties each constant to its proto3 integer value. ADAPTER
 * and fromValue share one mapping, because the adapter delegates to fromValue, and
 * PARTICIPANT_SOURCE_WEBRTC_UNSPECIFIED (0) is passed to the adapter as the default. fromValue
 * returns null for any number outside 0–5.
 */
package stream.video.sfu.models

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

/** ParticipantSource defines the source of a participant. */
enum class ParticipantSource(
    override val value: Int,
) : WireEnum {
    PARTICIPANT_SOURCE_WEBRTC_UNSPECIFIED(0),
    PARTICIPANT_SOURCE_RTMP(1),
    PARTICIPANT_SOURCE_WHIP(2),
    PARTICIPANT_SOURCE_SIP(3),
    PARTICIPANT_SOURCE_RTSP(4),
    PARTICIPANT_SOURCE_SRT(5),
    ;

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ParticipantSource> = object : EnumAdapter<ParticipantSource>(
            ParticipantSource::class,
            Syntax.PROTO_3,
            PARTICIPANT_SOURCE_WEBRTC_UNSPECIFIED
        ) {
            override fun fromValue(value: Int): ParticipantSource? = ParticipantSource.fromValue(value)
        }

        @JvmStatic
        fun fromValue(value: Int): ParticipantSource? = when (value) {
            0 -> PARTICIPANT_SOURCE_WEBRTC_UNSPECIFIED
            1 -> PARTICIPANT_SOURCE_RTMP
            2 -> PARTICIPANT_SOURCE_WHIP
            3 -> PARTICIPANT_SOURCE_SIP
            4 -> PARTICIPANT_SOURCE_RTSP
            5 -> PARTICIPANT_SOURCE_SRT
            else -> null
        }
    }
}
