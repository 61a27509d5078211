/*
 * Holds one video layer's settings as an immutable proto3 message and converts it to and from
 * protobuf bytes. The companion's ADAPTER is handed to the Message base. Both encoders and the
 * decoder live in it, and encodedSize must skip exactly the default-valued fields the encoders
 * skip, so the computed length matches the bytes written. Tags the decoder does not recognise are
 * kept as unknownFields and written back out, so a decode and re-encode keeps them. Changed values
 * are made with copy, and hashCode caches its result in the base class.
 */
package stream.video.sfu.event

import kotlin.Deprecated
import kotlin.DeprecationLevel
import com.squareup.wire.FieldEncoding
import okio.ByteString
import com.squareup.wire.ProtoReader
import com.squareup.wire.internal.sanitize
import com.squareup.wire.Syntax
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField
import stream.video.sfu.models.Codec

/**
 * Every parameter defaults to its proto3 zero value, and codec defaults to null. No property uses
 * tag 5, so a field 5 on the wire ends up in unknownFields.
 */
public class VideoLayerSetting(
    name: String = "",
    active: Boolean = false,
    max_bitrate: Int = 0,
    scale_resolution_down_by: Float = 0.0f,
    codec: Codec? = null,
    max_framerate: Int = 0,
    scalability_mode: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<VideoLayerSetting, Nothing>(ADAPTER, unknownFields) {
    /**
     * OMIT_IDENTITY means the field is left off the wire while it holds its zero value, here the
     * empty string. The encoders below apply the same test by hand.
     */
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY)
    public val name: String = name

    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#BOOL", label = WireField.Label.OMIT_IDENTITY)
    public val active: Boolean = active

    /**
     * jsonName sets the camelCase key used for JSON, while the Kotlin property keeps the
     * snake_case name.
     */
    @WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "maxBitrate",
    )
    public val max_bitrate: Int = max_bitrate

    @WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#FLOAT",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "scaleResolutionDownBy",
    )
    public val scale_resolution_down_by: Float = scale_resolution_down_by

    /**
     * A nested message, so absence is modelled as null rather than as a zero value.
     */
    @WireField(
        tag = 6,
        adapter = "stream.video.sfu.models.Codec#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val codec: Codec? = codec

    /**
     * UINT32 on the wire is held in a signed Int. A wire value above Int.MAX_VALUE reads back as a
     * negative number, and a negative Int is written as its unsigned 32-bit form.
     */
    @WireField(
        tag = 7,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "maxFramerate",
    )
    public val max_framerate: Int = max_framerate

    @WireField(
        tag = 8,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "scalabilityMode",
    )
    public val scalability_mode: String = scalability_mode

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Hidden from Kotlin callers and always throws. Use copy to derive changed instances.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Each omitted argument keeps the current value, including unknownFields. For example,
     * copy(active = true) changes only tag 2 and still re-emits any unrecognised bytes.
     */
    public fun copy(
        name: String = this.name,
        active: Boolean = this.active,
        max_bitrate: Int = this.max_bitrate,
        scale_resolution_down_by: Float = this.scale_resolution_down_by,
        codec: Codec? = this.codec,
        max_framerate: Int = this.max_framerate,
        scalability_mode: String = this.scalability_mode,
        unknownFields: ByteString = this.unknownFields,
    ): VideoLayerSetting = VideoLayerSetting(
        name,
        active,
        max_bitrate,
        scale_resolution_down_by,
        codec,
        max_framerate,
        scalability_mode,
        unknownFields,
    )

    /**
     * unknownFields take part in equality, so two settings with identical known fields but
     * different unrecognised bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is VideoLayerSetting) return false
        if (unknownFields != other.unknownFields) return false
        if (name != other.name) return false
        if (active != other.active) return false
        if (max_bitrate != other.max_bitrate) return false
        if (scale_resolution_down_by != other.scale_resolution_down_by) return false
        if (codec != other.codec) return false
        if (max_framerate != other.max_framerate) return false
        if (scalability_mode != other.scalability_mode) return false
        return true
    }

    /**
     * super.hashCode holds the cached value, and 0 means not yet computed. A message whose
     * combined hash is really 0 is therefore recomputed on every call. The fields are folded with
     * multiplier 37 in the same order that equals checks them.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + name.hashCode()
            result = result * 37 + active.hashCode()
            result = result * 37 + max_bitrate.hashCode()
            result = result * 37 + scale_resolution_down_by.hashCode()
            // A null codec contributes 0, so it still shifts the result by one multiplication
            // step.
            result = result * 37 + (codec?.hashCode() ?: 0)
            result = result * 37 + max_framerate.hashCode()
            result = result * 37 + scalability_mode.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """name=${sanitize(name)}"""
        result += """active=$active"""
        result += """max_bitrate=$max_bitrate"""
        result += """scale_resolution_down_by=$scale_resolution_down_by"""
        // Codec is left out of the text when null. The two strings go through sanitize,
        // and the other values are printed directly.
        if (codec != null) result += """codec=$codec"""
        result += """max_framerate=$max_framerate"""
        result += """scalability_mode=${sanitize(scalability_mode)}"""
        // Entries appear in tag order, joined by ", " inside "VideoLayerSetting{...}".
        return result.joinToString(
            prefix = "VideoLayerSetting{",
            separator = ", ",
            postfix = "}",
        )
    }

    public companion object {
        /**
         * JvmField exposes ADAPTER to Java as a static field instead of through a companion
         * getter.
         */
        @JvmField
        public val ADAPTER: ProtoAdapter<VideoLayerSetting> = object :
            ProtoAdapter<VideoLayerSetting>(
                FieldEncoding.LENGTH_DELIMITED,
                VideoLayerSetting::class,
                "type.googleapis.com/stream.video.sfu.event.VideoLayerSetting",
                Syntax.PROTO_3,
                null,
                "video/sfu/event/events.proto",
            ) {
            // Starts from the raw byte count of unknownFields and adds key plus value size for
            // each non-default field. For example, max_bitrate = 300 adds 3: one key byte (3 << 3
            // = 24) and two varint bytes, because 300 is more than 127.
            override fun encodedSize(`value`: VideoLayerSetting): Int {
                var size = value.unknownFields.size
                if (value.name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.name)
                if (value.active != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.active)
                if (value.max_bitrate != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(3, value.max_bitrate)
                // equals on Float compares bit patterns, unlike ==. So -0.0f is not treated as the
                // default and is written, and NaN is written too.
                if (!value.scale_resolution_down_by.equals(0f)) size += ProtoAdapter.FLOAT.encodedSizeWithTag(4, value.scale_resolution_down_by)
                if (value.codec != null) size += Codec.ADAPTER.encodedSizeWithTag(6, value.codec)
                if (value.max_framerate != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(7, value.max_framerate)
                if (value.scalability_mode != "") size += ProtoAdapter.STRING.encodedSizeWithTag(8, value.scalability_mode)
                return size
            }

            // Writes known fields in ascending tag order, then appends the preserved unknown bytes
            // last. Every skip condition here must match encodedSize.
            override fun encode(writer: ProtoWriter, `value`: VideoLayerSetting) {
                if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name)
                if (value.active != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.active)
                if (value.max_bitrate != 0) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.max_bitrate)
                if (!value.scale_resolution_down_by.equals(0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 4, value.scale_resolution_down_by)
                if (value.codec != null) Codec.ADAPTER.encodeWithTag(writer, 6, value.codec)
                if (value.max_framerate != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 7, value.max_framerate)
                if (value.scalability_mode != "") ProtoAdapter.STRING.encodeWithTag(writer, 8, value.scalability_mode)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills the buffer from the end, so fields go in descending tag order.
            override fun encode(writer: ReverseProtoWriter, `value`: VideoLayerSetting) {
                // Written first because this writer prepends. The unknown bytes therefore end up
                // last, giving the same layout as the forward encoder.
                writer.writeBytes(value.unknownFields)
                if (value.scalability_mode != "") ProtoAdapter.STRING.encodeWithTag(writer, 8, value.scalability_mode)
                if (value.max_framerate != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 7, value.max_framerate)
                if (value.codec != null) Codec.ADAPTER.encodeWithTag(writer, 6, value.codec)
                if (!value.scale_resolution_down_by.equals(0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 4, value.scale_resolution_down_by)
                if (value.max_bitrate != 0) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.max_bitrate)
                if (value.active != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.active)
                if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name)
            }

            // Locals start at the zero values, so any field absent from the input keeps its
            // default. If a tag appears more than once, the last occurrence wins. This includes
            // codec, which is replaced rather than merged.
            override fun decode(reader: ProtoReader): VideoLayerSetting {
                var name: String = ""
                var active: Boolean = false
                var max_bitrate: Int = 0
                var scale_resolution_down_by: Float = 0f
                var codec: Codec? = null
                var max_framerate: Int = 0
                var scalability_mode: String = ""
                // forEachTag runs the block once per field and returns the bytes of every field
                // passed to readUnknownField.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> name = ProtoAdapter.STRING.decode(reader)
                        2 -> active = ProtoAdapter.BOOL.decode(reader)
                        3 -> max_bitrate = ProtoAdapter.INT32.decode(reader)
                        4 -> scale_resolution_down_by = ProtoAdapter.FLOAT.decode(reader)
                        6 -> codec = Codec.ADAPTER.decode(reader)
                        7 -> max_framerate = ProtoAdapter.UINT32.decode(reader)
                        8 -> scalability_mode = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return VideoLayerSetting(
                    name = name,
                    active = active,
                    max_bitrate = max_bitrate,
                    scale_resolution_down_by = scale_resolution_down_by,
                    codec = codec,
                    max_framerate = max_framerate,
                    scalability_mode = scalability_mode,
                    unknownFields = unknownFields,
                )
            }

            // Drops all unknown bytes and redacts the nested codec through its own adapter. The
            // scalar fields are copied unchanged.
            override fun redact(`value`: VideoLayerSetting): VideoLayerSetting = value.copy(
                codec = value.codec?.let(Codec.ADAPTER::redact),
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * Fixed serialization version for Java serialization of this message.
         */
        private const val serialVersionUID: Long = 0L
    }
}
