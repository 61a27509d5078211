/*
 * Holds a call's total and anonymous participant counts as an immutable proto3 message, and
 * converts it to and from the wire format through the ADAPTER in its companion. Encoding skips any
 * field whose value is zero, and decoding starts each field at zero, so a zero count and a missing
 * one read back the same. Bytes with tags other than 1 and 2 are kept in unknownFields. They are
 * written after the known fields, counted in encodedSize and included in equality and hashing, and
 * redact drops them.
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
import okio.ByteString

/**
 * ParticipantCount is a breakdown of how many users are connected to a call.
 *
 * @param total - The total number of participants.
 * @param anonymous - The number of anonymous participants.
 */
class ParticipantCount(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val total: Int = 0,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val anonymous: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ParticipantCount, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws AssertionError and is hidden from Kotlin callers, so copy is the way to derive
     * a changed instance.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ParticipantCount) return false
        // The retained unknown bytes take part in equality, so two counts with the same numbers
        // but different unknownFields are not equal.
        if (unknownFields != other.unknownFields) return false
        if (total != other.total) return false
        if (anonymous != other.anonymous) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in the inherited field, with 0 meaning not yet computed, so a message
        // whose hash really is 0 is recomputed on every call. Example: if unknownFields hashes to
        // h, then total 3 and anonymous 1 give (h*37+3)*37+1.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + total
            result = result * 37 + anonymous
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String =
        ArrayList<String>().apply {
            add("total=$total")
            add("anonymous=$anonymous")
        }.joinToString(prefix = "ParticipantCount{", separator = ", ", postfix = "}")

    fun copy(
        total: Int = this.total,
        anonymous: Int = this.anonymous,
        unknownFields: ByteString = this.unknownFields,
    ): ParticipantCount = ParticipantCount(total, anonymous, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ParticipantCount> = object : ProtoAdapter<ParticipantCount>(
            FieldEncoding.LENGTH_DELIMITED,
            ParticipantCount::class,
            "type.googleapis.com/stream.video.sfu.models.ParticipantCount",
            Syntax.PROTO_3,
            null,
            "video/sfu/models/models.proto"
        ) {
            override fun encodedSize(value: ParticipantCount): Int {
                // This must match exactly what encode writes, so it follows the same zero-skip
                // rule and adds the raw unknown bytes.
                var size = value.unknownFields.size
                if (value.total != 0) size += UINT32.encodedSizeWithTag(1, value.total)
                if (value.anonymous != 0) size += UINT32.encodedSizeWithTag(2, value.anonymous)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ParticipantCount) {
                if (value.total != 0) UINT32.encodeWithTag(writer, 1, value.total)
                if (value.anonymous != 0) UINT32.encodeWithTag(writer, 2, value.anonymous)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from back to front, so the steps run in the
            // opposite order: unknown bytes first, then tag 2, then tag 1. The output has the same
            // byte order as the forward encoder.
            override fun encode(writer: ReverseProtoWriter, value: ParticipantCount) {
                writer.writeBytes(value.unknownFields)
                if (value.anonymous != 0) UINT32.encodeWithTag(writer, 2, value.anonymous)
                if (value.total != 0) UINT32.encodeWithTag(writer, 1, value.total)
            }

            override fun decode(reader: ProtoReader): ParticipantCount {
                var total = 0
                var anonymous = 0
                // forEachTag walks every field in the input. If a tag repeats, the last value
                // wins, and unmatched tags are collected into the returned ByteString.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> total = UINT32.decode(reader)
                        2 -> anonymous = UINT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ParticipantCount(
                    total = total,
                    anonymous = anonymous,
                    unknownFields = unknownFields
                )
            }

            // Both counts are kept; only the retained unknown bytes are cleared.
            override fun redact(value: ParticipantCount): ParticipantCount = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
