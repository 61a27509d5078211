/*
 * Lists the audio bitrate profiles as proto3 enum numbers 0 to 2 and maps numbers back to
 * constants so ADAPTER can decode them.
 */
package stream.video.sfu.models

import com.squareup.wire.EnumAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.ProtoAdapter

/**
 * Audio bitrate profiles.
 */
public enum class AudioBitrateProfile(
    override val `value`: Int,
) : WireEnum {
    /**
     * Number 0 is the proto3 default: AudioBitrate omits it when encoding, and the adapter uses it
     * as the identity value.
     */
    AUDIO_BITRATE_PROFILE_VOICE_STANDARD_UNSPECIFIED(0),

    AUDIO_BITRATE_PROFILE_VOICE_HIGH_QUALITY(1),

    AUDIO_BITRATE_PROFILE_MUSIC_HIGH_QUALITY(2),
    ;

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<AudioBitrateProfile> = object : EnumAdapter<AudioBitrateProfile>(
            AudioBitrateProfile::class, 
            Syntax.PROTO_3, 
            AUDIO_BITRATE_PROFILE_VOICE_STANDARD_UNSPECIFIED
        ) {
            override fun fromValue(`value`: Int): AudioBitrateProfile? = AudioBitrateProfile.fromValue(value)
        }

        @JvmStatic
        public fun fromValue(`value`: Int): AudioBitrateProfile? = when (value) {
            0 -> AUDIO_BITRATE_PROFILE_VOICE_STANDARD_UNSPECIFIED
            1 -> AUDIO_BITRATE_PROFILE_VOICE_HIGH_QUALITY
            2 -> AUDIO_BITRATE_PROFILE_MUSIC_HIGH_QUALITY
            else -> null
        }
    }
}
