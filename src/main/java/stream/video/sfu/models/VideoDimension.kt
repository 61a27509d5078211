/*
 * Holds a video width and height as a proto3 message and converts it to and from protobuf bytes
 * through the ADAPTER in its companion. Instances are immutable, and copy produces changed
 * versions. Field numbers the decoder does not recognize are kept in unknownFields, so re-encoding
 * writes them back out. Each dimension is written as an unsigned 32-bit varint only when it is
 * non-zero, and decode uses 0 for any dimension that is absent.
 */
package stream.video.sfu.models

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoReader
import com.squareup.wire.Syntax
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField

public class VideoDimension(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val width: Int = 0,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val height: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<VideoDimension, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden from Kotlin callers and always throws; use copy to get a modified instance.
     */
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    public override fun newBuilder(): Nothing =
        throw AssertionError(
            "Builders are deprecated and only available in a javaInterop build; " +
                "see https://square.github.io/wire/wire_compiler/#kotlin"
        )

    /**
     * Unknown bytes are compared too, so a decoded message that carries extra fields is not equal
     * to one built with the same width and height.
     */
    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is VideoDimension) return false
        if (unknownFields != other.unknownFields) return false
        if (width != other.width) return false
        if (height != other.height) return false
        return true
    }

    /**
     * The result is cached in the inherited hashCode field, where 0 means not yet computed, so a
     * result that happens to be 0 is recomputed on every call. For width 640, height 480 and
     * unknown-field hash h, the result is (h*37+640)*37+480.
     */
    public override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + width.hashCode()
            result = result * 37 + height.hashCode()
            hashCode = result
        }
        return result
    }

    public override fun toString(): String {
        val result = mutableListOf<String>()
        result += """width=$width"""
        result += """height=$height"""
        return result.joinToString(prefix = "VideoDimension{", separator = ", ", postfix = "}")
    }

    public fun copy(
        width: Int = this.width,
        height: Int = this.height,
        unknownFields: ByteString = this.unknownFields,
    ): VideoDimension = VideoDimension(width, height, unknownFields)

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<VideoDimension> = object :
                ProtoAdapter<VideoDimension>(
                FieldEncoding.LENGTH_DELIMITED,
                VideoDimension::class,
                "type.googleapis.com/stream.video.sfu.models.VideoDimension",
                Syntax.PROTO_3,
                null,
                "video/sfu/models/models.proto"
            ) {
            // Must match encode byte for byte. It counts the unknown bytes plus a tagged varint
            // for each non-zero dimension. For example, width 640 adds 1 tag byte and 2 varint
            // bytes, 3 in all.
            public override fun encodedSize(`value`: VideoDimension): Int {
                var size = value.unknownFields.size
                if (value.width != 0) size += UINT32.encodedSizeWithTag(1, value.width)
                if (value.height != 0) size += UINT32.encodedSizeWithTag(2, value.height)
                return size
            }

            public override fun encode(writer: ProtoWriter, `value`: VideoDimension) {
                if (value.width != 0) UINT32.encodeWithTag(writer, 1, value.width)
                if (value.height != 0) UINT32.encodeWithTag(writer, 2, value.height)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from the end. Writing the unknown bytes first,
            // then height, then width gives the same forward order as the other encode: width,
            // height, unknown bytes.
            public override fun encode(writer: ReverseProtoWriter, `value`: VideoDimension) {
                writer.writeBytes(value.unknownFields)
                if (value.height != 0) UINT32.encodeWithTag(writer, 2, value.height)
                if (value.width != 0) UINT32.encodeWithTag(writer, 1, value.width)
            }

            // Reads tags until nextTag returns -1. A repeated tag overwrites the earlier value,
            // and any other tag is stored as an unknown field, which endMessageAndGetUnknownFields
            // returns.
            public override fun decode(reader: ProtoReader): VideoDimension {
                var width = 0
                var height = 0
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    if (tag == -1) break
                    when (tag) {
                        1 -> width = UINT32.decode(reader)
                        2 -> height = UINT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return VideoDimension(
                    width = width,
                    height = height,
                    unknownFields = unknownFields
                )
            }

            // Neither dimension is marked as redacted, so redaction only drops the unknown bytes.
            public override fun redact(`value`: VideoDimension): VideoDimension =
                value.copy(unknownFields = ByteString.EMPTY)
        }

        private const val serialVersionUID: Long = 0L
    }
}
