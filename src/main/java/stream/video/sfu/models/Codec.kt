/*
 * Holds an immutable proto3 codec message with a payload type, name, clock rate, encoding
 * parameters and fmtp string, plus any unrecognised tags as raw unknownFields bytes. Tag numbers
 * do not follow declaration order (16, 10, 14, 15, 12). encodedSize and forward encode walk the
 * fields in declaration order, each skipping a zero Int or empty string. decode matches fields by
 * tag, so field order in the input does not matter. equals, hashCode and copy cover all five
 * fields plus unknownFields, and redact only drops the unknown bytes.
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
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * schemaIndex records declaration order, which differs from tag order. The two Int fields go on
 * the wire through the UINT32 adapter.
 */
class Codec(
    @field:WireField(
        tag = 16,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        jsonName = "payloadType",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0
    )
    val payload_type: Int = 0,
    @field:WireField(
        tag = 10,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1
    )
    val name: String = "",
    @field:WireField(
        tag = 14,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        jsonName = "clockRate",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 2
    )
    val clock_rate: Int = 0,
    @field:WireField(
        tag = 15,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        jsonName = "encodingParameters",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 3
    )
    val encoding_parameters: String = "",
    @field:WireField(
        tag = 12,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 4
    )
    val fmtp: String = "",
    unknownFields: ByteString = ByteString.EMPTY
) : Message<Codec, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Any call throws AssertionError, and the HIDDEN deprecation level keeps it out of Kotlin
     * code, so changed instances must be made with copy.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Codec) return false
        // Unknown bytes take part in equality, so two codecs with equal fields but different
        // unrecognised tags are not equal.
        if (unknownFields != other.unknownFields) return false
        if (payload_type != other.payload_type) return false
        if (name != other.name) return false
        if (clock_rate != other.clock_rate) return false
        if (encoding_parameters != other.encoding_parameters) return false
        if (fmtp != other.fmtp) return false
        return true
    }

    override fun hashCode(): Int {
        // The inherited hashCode field caches the result, with 0 meaning not computed; a real hash
        // of 0 is simply recomputed on each call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // The Int fields are added directly rather than through hashCode(); each step
            // multiplies by 37 first.
            result = result * 37 + payload_type
            result = result * 37 + name.hashCode()
            result = result * 37 + clock_rate
            result = result * 37 + encoding_parameters.hashCode()
            result = result * 37 + fmtp.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Every field is printed, zeros and empty strings included, and the three strings are
        // passed through sanitize.
        result += """payload_type=$payload_type"""
        result += """name=${sanitize(name)}"""
        result += """clock_rate=$clock_rate"""
        result += """encoding_parameters=${sanitize(encoding_parameters)}"""
        result += """fmtp=${sanitize(fmtp)}"""
        return result.joinToString(prefix = "Codec{", separator = ", ", postfix = "}")
    }

    /**
     * Arguments default to the current values, so unknownFields survive a copy unless replaced.
     */
    fun copy(
        payload_type: Int = this.payload_type,
        name: String = this.name,
        clock_rate: Int = this.clock_rate,
        encoding_parameters: String = this.encoding_parameters,
        fmtp: String = this.fmtp,
        unknownFields: ByteString = this.unknownFields
    ): Codec = Codec(payload_type, name, clock_rate, encoding_parameters, fmtp, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<Codec> = object : ProtoAdapter<Codec>(
            FieldEncoding.LENGTH_DELIMITED,
            Codec::class,
            "type.googleapis.com/stream.video.sfu.models.Codec",
            Syntax.PROTO_3,
            null,
            "video/sfu/models/models.proto"
        ) {
            // Must equal the bytes encode writes, since an enclosing message uses it as the length
            // prefix. For example, payload_type 111 under tag 16 costs 3 bytes: the key (16 shl 3)
            // = 128 needs two varint bytes, and 111 needs one.
            override fun encodedSize(`value`: Codec): Int {
                var size = value.unknownFields.size
                if (value.payload_type != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(16, value.payload_type)
                if (value.name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(10, value.name)
                if (value.clock_rate != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(14, value.clock_rate)
                if (value.encoding_parameters != "") size += ProtoAdapter.STRING.encodedSizeWithTag(15, value.encoding_parameters)
                if (value.fmtp != "") size += ProtoAdapter.STRING.encodedSizeWithTag(12, value.fmtp)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: Codec) {
                if (value.payload_type != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 16, value.payload_type)
                if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 10, value.name)
                if (value.clock_rate != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 14, value.clock_rate)
                if (value.encoding_parameters != "") ProtoAdapter.STRING.encodeWithTag(writer, 15, value.encoding_parameters)
                if (value.fmtp != "") ProtoAdapter.STRING.encodeWithTag(writer, 12, value.fmtp)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer builds from the end, so unknown bytes come first, then the fields
            // in reverse declaration order. The result matches forward encode byte for byte.
            override fun encode(writer: ReverseProtoWriter, `value`: Codec) {
                writer.writeBytes(value.unknownFields)
                if (value.fmtp != "") ProtoAdapter.STRING.encodeWithTag(writer, 12, value.fmtp)
                if (value.encoding_parameters != "") ProtoAdapter.STRING.encodeWithTag(writer, 15, value.encoding_parameters)
                if (value.clock_rate != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 14, value.clock_rate)
                if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 10, value.name)
                if (value.payload_type != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 16, value.payload_type)
            }

            override fun decode(reader: ProtoReader): Codec {
                var payload_type: Int = 0
                var name: String = ""
                var clock_rate: Int = 0
                var encoding_parameters: String = ""
                var fmtp: String = ""
                // The token pairs with endMessageAndGetUnknownFields below; nextTag returns -1
                // once this message's bytes are used up.
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    if (tag == -1) break
                    // A repeated tag overwrites the earlier value; tags outside these five are
                    // kept by readUnknownField and end up in unknownFields.
                    when (tag) {
                        16 -> payload_type = ProtoAdapter.UINT32.decode(reader)
                        10 -> name = ProtoAdapter.STRING.decode(reader)
                        14 -> clock_rate = ProtoAdapter.UINT32.decode(reader)
                        15 -> encoding_parameters = ProtoAdapter.STRING.decode(reader)
                        12 -> fmtp = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return Codec(
                    payload_type = payload_type,
                    name = name,
                    clock_rate = clock_rate,
                    encoding_parameters = encoding_parameters,
                    fmtp = fmtp,
                    unknownFields = unknownFields
                )
            }

            // All five fields are kept unchanged; only the unknown bytes are cleared.
            override fun redact(`value`: Codec): Codec = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
