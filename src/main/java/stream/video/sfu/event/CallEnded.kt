/*
 * Wraps a single CallEndedReason in an immutable proto3 message, and its companion ADAPTER encodes
 * and decodes it. The unspecified reason is the default: encode omits it, and decode returns it
 * when tag 1 is absent or holds a number CallEndedReason does not recognise. Other tags and
 * unrecognised reason numbers are kept in unknownFields, which equals, hashCode and both encoders
 * carry along.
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
import okio.ByteString
import stream.video.sfu.models.CallEndedReason

/**
 * CallEnded() with the default reason encodes to an empty byte string.
 */
class CallEnded(
    reason: CallEndedReason = CallEndedReason.CALL_ENDED_REASON_UNSPECIFIED,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CallEnded, Nothing>(ADAPTER, unknownFields) {
    @WireField(
        tag = 1,
        adapter = "stream.video.sfu.models.CallEndedReason#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY
    )
    val reason: CallEndedReason = reason

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; " +
            "see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CallEnded) return false
        // Two messages with the same reason but different unrecognised bytes compare as unequal.
        if (unknownFields != other.unknownFields) return false
        if (reason != other.reason) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode
        // The hash is computed once and stored in super.hashCode. A result of 0 cannot be told
        // apart from "not computed", so it is recomputed on each call.
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + reason.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // reason is printed even when it is unspecified.
        result += """reason=$reason"""
        return result.joinToString(prefix = "CallEnded{", separator = ", ", postfix = "}")
    }

    fun copy(reason: CallEndedReason = this.reason, unknownFields: ByteString = this.unknownFields):
            CallEnded = CallEnded(reason, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CallEnded> = object : ProtoAdapter<CallEnded>(
            FieldEncoding.LENGTH_DELIMITED, 
            CallEnded::class, 
            "type.googleapis.com/stream.video.sfu.event.CallEnded", 
            Syntax.PROTO_3, 
            null, 
            "video/sfu/event/events.proto"
        ) {
            override fun encodedSize(`value`: CallEnded): Int {
                var size = value.unknownFields.size
                // A set reason costs a one-byte key for tag 1 plus its varint number. An
                // unspecified reason adds nothing, leaving the size equal to the unknown bytes
                // alone.
                if (value.reason != CallEndedReason.CALL_ENDED_REASON_UNSPECIFIED) size += CallEndedReason.ADAPTER.encodedSizeWithTag(1, value.reason)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: CallEnded) {
                if (value.reason != CallEndedReason.CALL_ENDED_REASON_UNSPECIFIED) CallEndedReason.ADAPTER.encodeWithTag(writer, 1, value.reason)
                writer.writeBytes(value.unknownFields)
            }

            // The writer fills from the back. Writing the unknown bytes first puts them after tag
            // 1 in the final output, the same layout as the forward encoder.
            override fun encode(writer: ReverseProtoWriter, `value`: CallEnded) {
                writer.writeBytes(value.unknownFields)
                if (value.reason != CallEndedReason.CALL_ENDED_REASON_UNSPECIFIED) CallEndedReason.ADAPTER.encodeWithTag(writer, 1, value.reason)
            }

            override fun decode(reader: ProtoReader): CallEnded {
                var reason: CallEndedReason = CallEndedReason.CALL_ENDED_REASON_UNSPECIFIED
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // An unrecognised reason number is stored as an unknown varint under tag
                        // 1, so re-encoding writes it back while reason stays unspecified.
                        1 -> try {
                            reason = CallEndedReason.ADAPTER.decode(reader)
                        } catch (e: EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CallEnded(
                    reason = reason,
                    unknownFields = unknownFields
                )
            }

            // Only the unknown bytes are dropped, since reason holds nothing to redact.
            override fun redact(`value`: CallEnded): CallEnded = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
