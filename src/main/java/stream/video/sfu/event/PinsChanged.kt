/*
 * Holds an immutable protobuf message with a repeated list of Pin entries under field tag 1, plus
 * any bytes the decoder did not recognize. The companion ProtoAdapter measures, encodes, decodes
 * and redacts it. Decoding collects each tag-1 element into a mutable list, and the constructor
 * then takes a copy, so later changes to any passed list cannot reach the message. Equality and
 * hashing cover both the pins and the retained unknown bytes, so two messages with the same pins
 * but different unknown data are not equal.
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
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import okio.ByteString
import stream.video.sfu.models.Pin

/**
 * stream.video.sfu.event.PinsChanged
 */
public class PinsChanged(
    pins: List<Pin> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PinsChanged, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 1,
        adapter = "stream.video.sfu.models.Pin#ADAPTER",
        label = WireField.Label.REPEATED,
    )
    /**
     * immutableCopyOf copies the caller's list, so changing the list passed to the constructor
     * afterwards does not change this message.
     */
    public val pins: List<Pin> = immutableCopyOf("pins", pins)

    public fun copy(pins: List<Pin> = this.pins, unknownFields: ByteString = this.unknownFields):
            PinsChanged = PinsChanged(pins, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PinsChanged) return false
        if (unknownFields != other.unknownFields) return false
        if (pins != other.pins) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in the base Message field, and 0 means not yet computed, so a message
        // whose real hash is 0 is recomputed on every call.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // For example, if unknownFields hashes to 5 and pins to 2, the result is 5 * 37 + 2 =
            // 187.
            result = result * 37 + pins.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // An empty list is left out, so a default message prints as PinsChanged{}.
        if (pins.isNotEmpty()) result += """pins=$pins"""
        return result.joinToString(prefix = "PinsChanged{", separator = ", ", postfix = "}")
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
         * Adapter for [stream.video.sfu.event.PinsChanged]
         */
        @JvmField
        public val ADAPTER: ProtoAdapter<PinsChanged> = object :
                ProtoAdapter<PinsChanged>(
            FieldEncoding.LENGTH_DELIMITED,
            PinsChanged::class,
            "type.googleapis.com/stream.video.sfu.event.PinsChanged",
            Syntax.PROTO_3,
            null,
            "video/sfu/event/events.proto"
        ) {
            override fun encodedSize(`value`: PinsChanged): Int {
                var size = value.unknownFields.size
                // Each element becomes its own tag-1 length-delimited record, and an empty list
                // adds 0 bytes.
                size += Pin.ADAPTER.asRepeated().encodedSizeWithTag(1, value.pins)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: PinsChanged): Unit {
                Pin.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.pins)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from the end, so writing the unknown bytes first
            // still places them after the pins, matching the forward encoder's output.
            override fun encode(writer: ReverseProtoWriter, `value`: PinsChanged): Unit {
                writer.writeBytes(value.unknownFields)
                Pin.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.pins)
            }

            public override fun decode(reader: ProtoReader): PinsChanged {
                var pins = mutableListOf<Pin>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Each tag-1 record appends one Pin, which keeps the stream's order, and
                        // repeated occurrences accumulate rather than replace one another.
                        1 -> pins.add(Pin.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PinsChanged(
                    pins = pins,
                    unknownFields = unknownFields
                )
            }

            // Each Pin is redacted by its own adapter, and the unknown bytes are dropped because
            // their content cannot be inspected.
            public override fun redact(`value`: PinsChanged): PinsChanged = value.copy(
                pins = value.pins.redactElements(Pin.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
