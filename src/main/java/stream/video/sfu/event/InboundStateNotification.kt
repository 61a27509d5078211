/*
 * Wraps a repeated list of InboundVideoState entries as a proto3 message and turns it to and from
 * bytes through the companion ADAPTER. Decoding appends one element for each tag 1 it meets and
 * keeps any other tag as raw bytes in unknownFields. Encoding writes those bytes back out, so
 * fields this class does not model still survive a round trip. Equality, hashing and copy all
 * include unknownFields next to the list. Each element is encoded, decoded and redacted by
 * InboundVideoState.ADAPTER.
 */
package stream.video.sfu.event

import okio.ByteString
import kotlin.Deprecated
import kotlin.DeprecationLevel
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoReader
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField

public class InboundStateNotification(
    inbound_video_states: List<InboundVideoState> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<InboundStateNotification, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 1,
        adapter = "stream.video.sfu.event.InboundVideoState#ADAPTER",
        label = WireField.Label.REPEATED,
        jsonName = "inboundVideoStates",
    )
    /**
     * Held through immutableCopyOf under the field's name, so the message keeps a read-only list.
     * An empty list writes no tag 1 entries at all.
     */
    val inbound_video_states: List<InboundVideoState> =
        immutableCopyOf("inbound_video_states", inbound_video_states)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws, and is hidden from Kotlin callers; use copy to derive a changed message.
     */
    override fun newBuilder(): Nothing =
        throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Two messages whose lists match but whose unrecognized bytes differ are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is InboundStateNotification) return false
        if (unknownFields != other.unknownFields) return false
        if (inbound_video_states != other.inbound_video_states) return false
        return true
    }

    /**
     * The hash is cached in super.hashCode, and 0 means not yet computed. So a message whose hash
     * really works out to 0 is recomputed on every call. With unknownFields hash u and list hash
     * l, the result is u * 37 + l.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + inbound_video_states.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // An empty list is left out, which prints as "InboundStateNotification{}".
        if (inbound_video_states.isNotEmpty()) result += """inbound_video_states=$inbound_video_states"""
        return result.joinToString(prefix = "InboundStateNotification{", separator = ", ", postfix = "}")
    }

    public fun copy(
        inbound_video_states: List<InboundVideoState> = this.inbound_video_states,
        unknownFields: ByteString = this.unknownFields,
    ): InboundStateNotification = InboundStateNotification(inbound_video_states, unknownFields)

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<InboundStateNotification> = object :
            ProtoAdapter<InboundStateNotification>(
            FieldEncoding.LENGTH_DELIMITED,
            InboundStateNotification::class,
            "type.googleapis.com/stream.video.sfu.event.InboundStateNotification",
            Syntax.PROTO_3,
            null,
            "video/sfu/event/events.proto"
        ) {
            // Each list element adds its own tag, its length prefix and its body. The
            // unknownFields bytes are counted as they are.
            override fun encodedSize(value: InboundStateNotification): Int {
                var size = value.unknownFields.size
                size += InboundVideoState.ADAPTER.asRepeated().encodedSizeWithTag(1,
                    value.inbound_video_states)
                return size
            }

            override fun encode(writer: ProtoWriter, value: InboundStateNotification) {
                // The list goes first and the unknown bytes last. The ReverseProtoWriter overload
                // below writes the same parts in the opposite order, because that writer builds
                // its output from the end.
                InboundVideoState.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.inbound_video_states)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: InboundStateNotification) {
                writer.writeBytes(value.unknownFields)
                InboundVideoState.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.inbound_video_states)
            }

            override fun decode(reader: ProtoReader): InboundStateNotification {
                val inbound_video_states = mutableListOf<InboundVideoState>()
                // forEachTag reads until the message ends and returns the bytes of each tag that
                // went to readUnknownField. Repeated tag 1 occurrences build up in order.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> inbound_video_states.add(InboundVideoState.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return InboundStateNotification(
                    inbound_video_states = inbound_video_states,
                    unknownFields = unknownFields
                )
            }

            // Each element is redacted by its own adapter, and all unrecognized bytes are dropped.
            override fun redact(value: InboundStateNotification): InboundStateNotification =
                value.copy(
                inbound_video_states =
                    value.inbound_video_states.redactElements(InboundVideoState.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
