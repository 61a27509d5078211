/*
 * Holds a proto3 message with a repeated list of device strings, a current device string and a
 * permission flag, and converts it to and from protobuf bytes. The class holds the values plus any
 * unrecognised fields read from input, while the companion ADAPTER does all sizing, encoding,
 * decoding and redaction. Fields at their default (empty list, empty string, false) are left out
 * when writing and restored as defaults when reading, so a default and an absent field look the
 * same after a round trip.
 */
package stream.video.sfu.models

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoReader
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField

public class InputDevices(
    available_devices: List<String> = emptyList(),
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "currentDevice",
    )
    val current_device: String = "",
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "isPermitted",
    )
    val is_permitted: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<InputDevices, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REPEATED,
        jsonName = "availableDevices",
    )
    /**
     * Declared in the body rather than the constructor so the stored value is the constructor
     * argument passed through immutableCopyOf; decode and copy both go through this step.
     */
    val available_devices: List<String> = immutableCopyOf("available_devices", available_devices)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    override fun newBuilder(): Nothing = throw AssertionError(
        "Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin"
    )

    /**
     * Unknown fields count toward equality, so two decoded messages with the same known fields but
     * different unrecognised bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is InputDevices) return false
        if (unknownFields != other.unknownFields) return false
        if (available_devices != other.available_devices) return false
        if (current_device != other.current_device) return false
        return is_permitted == other.is_permitted
    }

    override fun hashCode(): Int {
        // The computed hash is cached in the message
        var result = super.hashCode
        // Zero means not yet computed, so a message whose hash really is zero is recomputed on
        // every call; the fold is ((unknown*37 + list)*37 + device)*37 + flag.
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + available_devices.hashCode()
            result = result * 37 + current_device.hashCode()
            result = result * 37 + is_permitted.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // The list appears only when non-empty, while the device string and the flag always
        // appear.
        if (available_devices.isNotEmpty()) result += "available_devices=${sanitize(available_devices)}"
        result += "current_device=${sanitize(current_device)}"
        result += "is_permitted=$is_permitted"
        return result.joinToString(prefix = "InputDevices{", separator = ", ", postfix = "}")
    }

    public fun copy(
        available_devices: List<String> = this.available_devices,
        current_device: String = this.current_device,
        is_permitted: Boolean = this.is_permitted,
        unknownFields: ByteString = this.unknownFields,
    ): InputDevices = InputDevices(available_devices, current_device, is_permitted, unknownFields)

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<InputDevices> = object :
            ProtoAdapter<InputDevices>(
            FieldEncoding.LENGTH_DELIMITED, 
            InputDevices::class, 
            "type.googleapis.com/stream.video.sfu.models.InputDevices", 
            Syntax.PROTO_3, 
            null, 
            "video/sfu/models/models.proto"
        ) {
            // Must give exactly the byte count encode writes, using the same skip rules. For
            // example, current_device "ab" adds 4 bytes (key byte 18, one length byte, two
            // characters), is_permitted true adds 2 (key byte 24 and value 1), and an empty list
            // adds 0.
            override fun encodedSize(value: InputDevices): Int = 
                value.unknownFields.size +
                ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.available_devices) +
                (if (value.current_device != "") ProtoAdapter.STRING.encodedSizeWithTag(2, value.current_device) else 0) +
                (if (value.is_permitted) ProtoAdapter.BOOL.encodedSizeWithTag(3, value.is_permitted) else 0)

            override fun encode(writer: ProtoWriter, value: InputDevices) {
                // Fields go out in ascending tag order with each list entry under its own tag 1,
                // and the kept unknown bytes are appended unchanged.
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.available_devices)
                if (value.current_device != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.current_device)
                if (value.is_permitted) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.is_permitted)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its output from the end, so these steps run in the opposite
            // order to the forward encode to give the same byte layout.
            override fun encode(writer: ReverseProtoWriter, value: InputDevices) {
                writer.writeBytes(value.unknownFields)
                if (value.is_permitted) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.is_permitted)
                if (value.current_device != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.current_device)
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.available_devices)
            }

            override fun decode(reader: ProtoReader): InputDevices {
                // Starting from the defaults the encoders skip makes a missing field decode to its
                // default; each tag 1 appends, while a repeated tag 2 or 3 keeps the last value
                // read.
                var available_devices = mutableListOf<String>()
                var current_device = ""
                var is_permitted = false
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    // -1 marks the end of the message
                    if (tag == -1) break
                    when (tag) {
                        1 -> { available_devices.add(ProtoAdapter.STRING.decode(reader)) }
                        2 -> { current_device = ProtoAdapter.STRING.decode(reader) }
                        3 -> { is_permitted = ProtoAdapter.BOOL.decode(reader) }
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Pairs with beginMessage through the token and returns the bytes that
                // readUnknownField kept, so they are written back on encode.
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return InputDevices(
                    available_devices = available_devices,
                    current_device = current_device,
                    is_permitted = is_permitted,
                    unknownFields = unknownFields
                )
            }

            // Only unknown fields are cleared; all three values stay as they are.
            override fun redact(value: InputDevices): InputDevices = value.copy(
            unknownFields = ByteString.EMPTY
        )
        }
        private const val serialVersionUID: Long = 0L
    }
}
