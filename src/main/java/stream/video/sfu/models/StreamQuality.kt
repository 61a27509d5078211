/*
 * Models one quality setting for a single user's stream as a proto3 message with two fields, a
 * video quality enum and a user id string, plus any unrecognized bytes kept from decoding. The
 * companion ADAPTER turns instances into bytes and back. Its encodedSize, forward encode and
 * reverse encode skip the same default values, so the size it predicts matches what it writes.
 * Instances are immutable: change one by calling copy, which builds a new instance with the same
 * unknownFields unless you replace them.
 */
package stream.video.sfu.models

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Each default is the proto3 identity value for its field, so a StreamQuality built with no
 * arguments encodes to zero bytes.
 */
public class StreamQuality(
    video_quality: VideoQuality = VideoQuality.VIDEO_QUALITY_LOW_UNSPECIFIED,
    user_id: String = "",
    unknownFields: ByteString = ByteString.EMPTY
) : Message<StreamQuality, Nothing>(ADAPTER, unknownFields) {
    @WireField(
        tag = 1,
        adapter = "stream.video.sfu.models.VideoQuality#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "videoQuality"
    )
    /**
     * Because of OMIT_IDENTITY, VIDEO_QUALITY_LOW_UNSPECIFIED is never written, and an absent tag
     * 1 decodes back to it.
     */
    public val video_quality: VideoQuality = video_quality

    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "userId"
    )
    /**
     * An empty string is not written, and an absent tag 2 decodes back to "".
     */
    public val user_id: String = user_id

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Hidden from Kotlin callers and throws AssertionError when called, so use copy to derive
     * changed instances.
     */
    public override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    public fun copy(
        video_quality: VideoQuality = this.video_quality,
        user_id: String = this.user_id,
        unknownFields: ByteString = this.unknownFields
    ): StreamQuality = StreamQuality(video_quality, user_id, unknownFields)

    /**
     * Unknown bytes count toward equality, so two messages whose known fields match but which kept
     * different unrecognized bytes are not equal.
     */
    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is StreamQuality) return false
        if (unknownFields != other.unknownFields) return false
        if (video_quality != other.video_quality) return false
        if (user_id != other.user_id) return false
        return true
    }

    /**
     * The hash is cached in super.hashCode, and 0 means not yet computed, so a hash that happens
     * to come out as 0 is recomputed on every call. The value is ((unknownFields.hashCode() * 37)
     * + video_quality.hashCode()) * 37 + user_id.hashCode().
     */
    public override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + video_quality.hashCode()
            result = result * 37 + user_id.hashCode()
            super.hashCode = result
        }
        return result
    }

    public override fun toString(): String {
        val result = mutableListOf<String>()
        result += """video_quality=$video_quality"""
        // The user id goes through sanitize, while the enum is printed by its own toString.
        result += """user_id=${sanitize(user_id)}"""
        return result.joinToString(prefix = "StreamQuality{", separator = ", ", postfix = "}")
    }

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<StreamQuality> = object : ProtoAdapter<StreamQuality>(
            FieldEncoding.LENGTH_DELIMITED,
            StreamQuality::class,
            "type.googleapis.com/stream.video.sfu.models.StreamQuality",
            Syntax.PROTO_3,
            null,
            "video/sfu/models/models.proto"
        ) {
            // This must use the same skip rules as encode, or the predicted length will disagree
            // with the bytes written. Example: user_id "ab" adds 4 bytes, which are the key 18 ((2
            // << 3) | 2), a length byte 2, and the two characters.
            public override fun encodedSize(`value`: StreamQuality): Int {
                var size = value.unknownFields.size
                if (value.video_quality != VideoQuality.VIDEO_QUALITY_LOW_UNSPECIFIED)
                    size += VideoQuality.ADAPTER.encodedSizeWithTag(1, value.video_quality)
                if (value.user_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2,
                        value.user_id)
                return size
            }

            public override fun encode(writer: ProtoWriter, `value`: StreamQuality): Unit {
                if (value.video_quality != VideoQuality.VIDEO_QUALITY_LOW_UNSPECIFIED)
                    VideoQuality.ADAPTER.encodeWithTag(writer, 1, value.video_quality)
                if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
                        value.user_id)
                writer.writeBytes(value.unknownFields)
            }

            // A reverse writer builds output from the end, so it writes the unknown bytes first
            // and tag 1 last. The final bytes then read tag 1, tag 2, unknown fields, the same
            // order as the forward encode.
            public override fun encode(writer: ReverseProtoWriter, `value`: StreamQuality): Unit {
                writer.writeBytes(value.unknownFields)
                if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
                        value.user_id)
                if (value.video_quality != VideoQuality.VIDEO_QUALITY_LOW_UNSPECIFIED)
                    VideoQuality.ADAPTER.encodeWithTag(writer, 1, value.video_quality)
            }

            // Fields start at their defaults, so a missing tag keeps its identity value, and if
            // tag 2 appears more than once the last one wins.
            public override fun decode(reader: ProtoReader): StreamQuality {
                var video_quality: VideoQuality = VideoQuality.VIDEO_QUALITY_LOW_UNSPECIFIED
                var user_id: String = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> try {
                            video_quality = VideoQuality.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            // An enum number this build does not know is stored as an unknown
                            // varint field instead of failing. video_quality stays at its default,
                            // and re-encoding writes the number back out through unknownFields.
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        2 -> user_id = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return StreamQuality(
                    video_quality = video_quality,
                    user_id = user_id,
                    unknownFields = unknownFields
                )
            }

            // Both known fields are kept and only the unrecognized bytes are dropped.
            public override fun redact(`value`: StreamQuality): StreamQuality = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
