/*
 * Holds an immutable protobuf message with one string field, sdp, under tag 1, plus any bytes the
 * decoder did not recognize. The companion ProtoAdapter measures, encodes, decodes and redacts it.
 * Following proto3 defaults, the empty string is never written: the size calculation and both
 * encoders skip it, and decode starts from "" so an absent field reads back as empty. Equality and
 * hashing cover sdp together with the retained unknown bytes.
 */
package stream.video.sfu.event

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * stream.video.sfu.event.PublisherAnswer
 */
public class PublisherAnswer(
    sdp: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PublisherAnswer, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
    )
    /**
     * Under the OMIT_IDENTITY label the value is left off the wire whenever it equals the default
     * empty string.
     */
    public val sdp: String = sdp

    public fun copy(sdp: String = this.sdp, unknownFields: ByteString = this.unknownFields):
            PublisherAnswer = PublisherAnswer(sdp, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PublisherAnswer) return false
        if (unknownFields != other.unknownFields) return false
        if (sdp != other.sdp) return false
        return true
    }

    /**
     * The hash is cached in the base Message field with 0 meaning not yet computed, combining
     * unknownFields and sdp as hash * 37 + sdp hash.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + sdp.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Unlike the repeated field in PinsChanged, sdp is always printed, even when empty, after
        // passing through sanitize.
        result += """sdp=${sanitize(sdp)}"""
        return result.joinToString(prefix = "PublisherAnswer{", separator = ", ", postfix = "}")
    }

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * This always throws; Kotlin callers derive changed messages through copy instead.
     */
    override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; " +
            "see https://square.github.io/wire/wire_compiler/#kotlin")

    public companion object {
        /**
         * Adapter for [stream.video.sfu.event.PublisherAnswer]
         */
        @JvmField
        public val ADAPTER: ProtoAdapter<PublisherAnswer> = object :
                ProtoAdapter<PublisherAnswer>(
            FieldEncoding.LENGTH_DELIMITED,
            PublisherAnswer::class,
            "type.googleapis.com/stream.video.sfu.event.PublisherAnswer",
            Syntax.PROTO_3,
            null,
            "video/sfu/event/events.proto"
        ) {
            override fun encodedSize(`value`: PublisherAnswer): Int {
                var size = value.unknownFields.size
                // For example, sdp "abc" adds 1 tag byte, 1 length byte and 3 data bytes, which is
                // 5 bytes in total; an empty sdp adds nothing.
                if (value.sdp != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.sdp)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: PublisherAnswer): Unit {
                if (value.sdp != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sdp)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills from the end, so writing the unknown bytes first leaves
            // them after sdp in the output, as in the forward encoder.
            override fun encode(writer: ReverseProtoWriter, `value`: PublisherAnswer): Unit {
                writer.writeBytes(value.unknownFields)
                if (value.sdp != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sdp)
            }

            public override fun decode(reader: ProtoReader): PublisherAnswer {
                var sdp: String = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If tag 1 appears more than once, each assignment replaces the previous
                        // one, so the last value read wins.
                        1 -> sdp = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PublisherAnswer(
                    sdp = sdp,
                    unknownFields = unknownFields
                )
            }

            // Only the unknown bytes are cleared; sdp is kept unchanged because its field is not
            // marked as redacted.
            public override fun redact(`value`: PublisherAnswer): PublisherAnswer = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
