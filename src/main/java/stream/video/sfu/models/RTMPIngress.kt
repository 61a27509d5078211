/*
 * Holds the properties of an RTMP ingress stream (frame size, frame rate, software, version,
 * encoder and remote address) as an immutable proto3 message, and converts it to and from protobuf
 * wire bytes. The companion ADAPTER does all the byte work. encodedSize and encode emit only
 * fields that differ from their zero value. decode rebuilds an instance and keeps tags it does not
 * recognize as raw unknownFields, and redact strips those bytes. equals, hashCode and copy all
 * cover the same seven fields plus unknownFields.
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
 * RTMPIngress contains details about the RTMP ingress stream
 */
public class RTMPIngress(
    width: Int = 0,
    height: Int = 0,
    frame_rate: Double = 0.0,
    software: String = "",
    version: String = "",
    encoder: String = "",
    remote_addr: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<RTMPIngress, Nothing>(ADAPTER, unknownFields) {
    /**
     * Carried as proto uint32 in a signed Int, so a wire value above Int.MAX_VALUE reads back as a
     * negative number; 0 means absent and is never written.
     */
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val width: Int = width

    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val height: Int = height

    /**
     * Skipped on encode only when exactly 0.0, so any nonzero rate such as 29.97 costs 9 bytes:
     * one key byte plus an 8-byte double value.
     */
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "frameRate",
    )
    public val frame_rate: Double = frame_rate

    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val software: String = software

    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val version: String = version

    @field:WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val encoder: String = encoder

    @field:WireField(
        tag = 7,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "remoteAddr",
    )
    public val remote_addr: String = remote_addr

    /**
     * Builds a new instance in which omitted arguments keep this object's values, unknownFields
     * included, so re-encoding the copy still carries tags that decode could not interpret.
     */
    public fun copy(
        width: Int = this.width,
        height: Int = this.height,
        frame_rate: Double = this.frame_rate,
        software: String = this.software,
        version: String = this.version,
        encoder: String = this.encoder,
        remote_addr: String = this.remote_addr,
        unknownFields: ByteString = this.unknownFields,
    ): RTMPIngress = RTMPIngress(width, height, frame_rate, software, version, encoder,
            remote_addr, unknownFields)

    /**
     * Compares unknownFields before the declared fields, so two messages with equal fields but
     * different unknown bytes are unequal.
     */
    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is RTMPIngress) return false
        if (unknownFields != other.unknownFields) return false
        if (width != other.width) return false
        if (height != other.height) return false
        // Comparing statically typed Doubles with != follows IEEE rules, so two distinct instances
        // whose frame_rate is NaN are never equal.
        if (frame_rate != other.frame_rate) return false
        if (software != other.software) return false
        if (version != other.version) return false
        if (encoder != other.encoder) return false
        if (remote_addr != other.remote_addr) return false
        return true
    }

    /**
     * The hash is cached in the inherited hashCode field. A computed hash of 0 looks uncached, so it is
     * recomputed on every call.
     */
    public override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step multiplies the previous result by 37 before adding the next field; width
            // and height are added as raw Int values, the others through their own hashCode.
            result = result * 37 + width
            result = result * 37 + height
            result = result * 37 + frame_rate.hashCode()
            result = result * 37 + software.hashCode()
            result = result * 37 + version.hashCode()
            result = result * 37 + encoder.hashCode()
            result = result * 37 + remote_addr.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * Lists every field, zero values included; string fields pass through sanitize while numbers
     * are printed as they are.
     */
    public override fun toString(): String {
        val result = mutableListOf<String>()
        result += """width=$width"""
        result += """height=$height"""
        result += """frame_rate=$frame_rate"""
        result += """software=${sanitize(software)}"""
        result += """version=${sanitize(version)}"""
        result += """encoder=${sanitize(encoder)}"""
        result += """remote_addr=${sanitize(remote_addr)}"""
        return result.joinToString(prefix = "RTMPIngress{", separator = ", ", postfix = "}")
    }

    /**
     * Hidden from Kotlin callers and always throws AssertionError; instances are changed through
     * copy instead.
     */
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    public override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    public companion object {
        // The single adapter shared by all instances and handed to the Message base class; it is
        // length-delimited when nested and is registered under the proto3 type name and source
        // .proto path.
        @JvmField
        public val ADAPTER: ProtoAdapter<RTMPIngress> = object :
                ProtoAdapter<RTMPIngress>(
            FieldEncoding.LENGTH_DELIMITED, 
            RTMPIngress::class, 
            "type.googleapis.com/stream.video.sfu.models.RTMPIngress", 
            Syntax.PROTO_3, 
            null, 
            "video/sfu/models/models.proto"
        ) {
            // Must mirror encode field for field, since a nested occurrence is preceded by a
            // length prefix taken from this size. Example: width 1280 and nothing else gives 3
            // bytes (one key byte plus a two-byte varint), plus the unknownFields length.
            public override fun encodedSize(`value`: RTMPIngress): Int {
                var size = value.unknownFields.size
                if (value.width != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(1, value.width)
                if (value.height != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(2, value.height)
                if (!value.frame_rate.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(3, value.frame_rate)
                if (value.software != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.software)
                if (value.version != "") size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.version)
                if (value.encoder != "") size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.encoder)
                if (value.remote_addr != "") size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.remote_addr)
                return size
            }

            // Writes fields in ascending tag order, skipping each one equal to 0, 0.0 or the empty
            // string, then appends the stored unknown bytes unchanged.
            public override fun encode(writer: ProtoWriter, value: RTMPIngress) {
                if (value.width != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.width)
                if (value.height != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.height)
                if (!value.frame_rate.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 3, value.frame_rate)
                if (value.software != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.software)
                if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.version)
                if (value.encoder != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.encoder)
                if (value.remote_addr != "") ProtoAdapter.STRING.encodeWithTag(writer, 7, value.remote_addr)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its buffer from the end, so the steps run in the opposite
            // order (unknown bytes first, then tags 7 down to 1) to produce the same byte layout
            // as the forward encode.
            public override fun encode(writer: ReverseProtoWriter, value: RTMPIngress) {
                writer.writeBytes(value.unknownFields)
                if (value.remote_addr != "") ProtoAdapter.STRING.encodeWithTag(writer, 7, value.remote_addr)
                if (value.encoder != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.encoder)
                if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.version)
                if (value.software != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.software)
                if (!value.frame_rate.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 3, value.frame_rate)
                if (value.height != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.height)
                if (value.width != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.width)
            }

            // Starts each field at its zero value, so an absent tag and an explicit zero decode to
            // the same result.
            public override fun decode(reader: ProtoReader): RTMPIngress {
                var width: Int = 0
                var height: Int = 0
                var frame_rate: Double = 0.0
                var software: String = ""
                var version: String = ""
                var encoder: String = ""
                var remote_addr: String = ""
                // forEachTag runs the block once per tag read and returns the bytes of the tags
                // passed to readUnknownField; when a known tag repeats, the later value replaces
                // the earlier one.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> width = ProtoAdapter.UINT32.decode(reader)
                        2 -> height = ProtoAdapter.UINT32.decode(reader)
                        3 -> frame_rate = ProtoAdapter.DOUBLE.decode(reader)
                        4 -> software = ProtoAdapter.STRING.decode(reader)
                        5 -> version = ProtoAdapter.STRING.decode(reader)
                        6 -> encoder = ProtoAdapter.STRING.decode(reader)
                        7 -> remote_addr = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return RTMPIngress(
                    width = width,
                    height = height,
                    frame_rate = frame_rate,
                    software = software,
                    version = version,
                    encoder = encoder,
                    remote_addr = remote_addr,
                    unknownFields = unknownFields
                )
            }

            // Only unknownFields are cleared; all seven declared fields, remote_addr included, are
            // kept as they are.
            public override fun redact(`value`: RTMPIngress): RTMPIngress = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        // Fixes the Java serialization version id of this class at 0.
        private const val serialVersionUID: Long = 0L
    }
}
