/*
 * Holds one audio bitrate profile entry as an immutable proto3 Wire message that pairs an
 * AudioBitrateProfile with a target bitrate. Its binary codec lives in the companion ADAPTER.
 * Encoding skips any field at its default value (the unspecified profile or bitrate 0), so a
 * default entry writes only its unknown-field bytes. Decoding starts from those defaults and
 * overwrites them for each tag read. Unrecognized tags and enum numbers are kept as unknown
 * fields, so they survive a re-encode, and equals, hashCode and copy all include them.
 */
package stream.video.sfu.models

import okio.ByteString
import kotlin.Deprecated
import kotlin.DeprecationLevel
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoReader
import com.squareup.wire.Syntax
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField

/**
 * Audio bitrate profile entry.
 */
public class AudioBitrate(
    /** @see [AudioBitrateProfile] */
    @field:WireField(
        tag = 1,
        adapter = "stream.video.sfu.models.AudioBitrateProfile#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val profile: AudioBitrateProfile = AudioBitrateProfile.AUDIO_BITRATE_PROFILE_VOICE_STANDARD_UNSPECIFIED,

    /** Target audio bitrate */
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val bitrate: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<AudioBitrate, Nothing>(ADAPTER, unknownFields) {
    public fun copy(
        profile: AudioBitrateProfile = this.profile,
        bitrate: Int = this.bitrate,
        unknownFields: ByteString = this.unknownFields,
    ): AudioBitrate = AudioBitrate(profile, bitrate, unknownFields)

    /**
     * Two entries are equal only if profile, bitrate and the kept unknown bytes all match, so a
     * decoded message carrying extra fields differs from one built with the same two values.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is AudioBitrate) return false
        if (unknownFields != other.unknownFields) return false
        if (profile != other.profile) return false
        if (bitrate != other.bitrate) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed, so a
        // message whose real hash is 0 is recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + profile.hashCode()
            result = result * 37 + bitrate
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """profile=$profile"""
        result += """bitrate=$bitrate"""
        return result.joinToString(prefix = "AudioBitrate{", separator = ", ", postfix = "}")
    }

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws AssertionError; new values come from the constructor or copy instead.
     */
    public override fun newBuilder(): Nothing {
        throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")
    }

    public companion object {
        private const val serialVersionUID: Long = 0L

        @JvmField
        public val ADAPTER: ProtoAdapter<AudioBitrate> = object : ProtoAdapter<AudioBitrate>(
            FieldEncoding.LENGTH_DELIMITED, 
            AudioBitrate::class, 
            "type.googleapis.com/stream.video.sfu.models.AudioBitrate", 
            Syntax.PROTO_3, 
            null, 
            "video/sfu/models/models.proto"
        ) {
            override fun encodedSize(value: AudioBitrate): Int {
                var size = value.unknownFields.size
                // The size must match exactly the bytes encode writes, so both leave out the same
                // default-valued fields.
                if (value.profile != AudioBitrateProfile.AUDIO_BITRATE_PROFILE_VOICE_STANDARD_UNSPECIFIED) size += AudioBitrateProfile.ADAPTER.encodedSizeWithTag(1, value.profile)
                if (value.bitrate != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.bitrate)
                return size
            }

            override fun encode(writer: ProtoWriter, value: AudioBitrate) {
                if (value.profile != AudioBitrateProfile.AUDIO_BITRATE_PROFILE_VOICE_STANDARD_UNSPECIFIED) AudioBitrateProfile.ADAPTER.encodeWithTag(writer, 1, value.profile)
                if (value.bitrate != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.bitrate)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from the end, so unknown bytes go first and
            // fields follow in descending tag order; this gives the same byte layout as the
            // forward encode.
            override fun encode(writer: ReverseProtoWriter, value: AudioBitrate) {
                writer.writeBytes(value.unknownFields)
                if (value.bitrate != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.bitrate)
                if (value.profile != AudioBitrateProfile.AUDIO_BITRATE_PROFILE_VOICE_STANDARD_UNSPECIFIED) AudioBitrateProfile.ADAPTER.encodeWithTag(writer, 1, value.profile)
            }

            override fun decode(reader: ProtoReader): AudioBitrate {
                var profile: AudioBitrateProfile = AudioBitrateProfile.AUDIO_BITRATE_PROFILE_VOICE_STANDARD_UNSPECIFIED
                var bitrate: Int = 0
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // A number outside 0..2 raises EnumConstantNotFoundException. It is then
                        // stored as a varint unknown field, so profile stays at the unspecified
                        // default while the original number is written back on re-encode.
                        1 -> try {
                            profile = AudioBitrateProfile.ADAPTER.decode(reader)
                        } catch (e: EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        // If a tag appears more than once, the last value read wins, because each
                        // read overwrites the local.
                        2 -> bitrate = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return AudioBitrate(
                    profile = profile,
                    bitrate = bitrate,
                    unknownFields = unknownFields
                )
            }

            // Redaction drops only the unknown bytes; profile and bitrate are kept as they are.
            override fun redact(value: AudioBitrate): AudioBitrate = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
