/*
 * Describes one layer of a video stream as a proto3 message: an rid string, optional dimensions,
 * bitrate, frame rate and a quality level. It is serialized through the companion ADAPTER, which
 * hands the nested dimensions to VideoDimension.ADAPTER and the quality to VideoQuality.ADAPTER.
 * Each field is written only when it differs from its default: empty string, null, 0 or
 * VIDEO_QUALITY_LOW_UNSPECIFIED. Tag 3 has no case here, so a tag-3 field read from the wire ends
 * up in unknownFields with any other unrecognized tag and is written back after the known fields.
 */
package stream.video.sfu.models

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoReader
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField

public class VideoLayer(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val rid: String = "",
    @field:WireField(
        tag = 2,
        adapter = "stream.video.sfu.models.VideoDimension#ADAPTER",
        jsonName = "videoDimension",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val video_dimension: VideoDimension? = null,
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val bitrate: Int = 0,
    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val fps: Int = 0,
    @field:WireField(
        tag = 6,
        adapter = "stream.video.sfu.models.VideoQuality#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val quality: VideoQuality = VideoQuality.VIDEO_QUALITY_LOW_UNSPECIFIED,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<VideoLayer, Nothing>(ADAPTER, unknownFields) {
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
     * Nested dimensions are compared with VideoDimension.equals, so their unknown bytes matter,
     * and so do this message's own unknown bytes.
     */
    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is VideoLayer) return false
        if (unknownFields != other.unknownFields) return false
        if (rid != other.rid) return false
        if (video_dimension != other.video_dimension) return false
        if (bitrate != other.bitrate) return false
        if (fps != other.fps) return false
        if (quality != other.quality) return false
        return true
    }

    /**
     * Uses the same lazy caching as VideoDimension. A null video_dimension adds 0 at its step.
     */
    public override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + rid.hashCode()
            result = result * 37 + (video_dimension?.hashCode() ?: 0)
            result = result * 37 + bitrate.hashCode()
            result = result * 37 + fps.hashCode()
            result = result * 37 + quality.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * rid passes through sanitize before it is embedded, while the numbers and the quality name
     * are printed directly. video_dimension is left out when it is null.
     */
    public override fun toString(): String {
        val result = mutableListOf<String>()
        result += """rid=${sanitize(rid)}"""
        if (video_dimension != null) result += """video_dimension=$video_dimension"""
        result += """bitrate=$bitrate"""
        result += """fps=$fps"""
        result += """quality=$quality"""
        return result.joinToString(prefix = "VideoLayer{", separator = ", ", postfix = "}")
    }

    public fun copy(
        rid: String = this.rid,
        video_dimension: VideoDimension? = this.video_dimension,
        bitrate: Int = this.bitrate,
        fps: Int = this.fps,
        quality: VideoQuality = this.quality,
        unknownFields: ByteString = this.unknownFields,
    ): VideoLayer = VideoLayer(rid, video_dimension, bitrate, fps, quality, unknownFields)

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<VideoLayer> = object : ProtoAdapter<VideoLayer>(
            FieldEncoding.LENGTH_DELIMITED,
            VideoLayer::class,
            "type.googleapis.com/stream.video.sfu.models.VideoLayer",
            Syntax.PROTO_3,
            null,
            "video/sfu/models/models.proto"
        ) {
            // A nested dimension that is present is counted even when it is 0×0, because the check
            // is on null and not on its contents. With no unknown bytes it then costs 2 bytes: a
            // tag and a zero length prefix.
            public override fun encodedSize(`value`: VideoLayer): Int {
                var size = value.unknownFields.size
                if (value.rid != "") size += STRING.encodedSizeWithTag(1, value.rid)
                if (value.video_dimension != null) size +=
                        VideoDimension.ADAPTER.encodedSizeWithTag(2, value.video_dimension)
                if (value.bitrate != 0) size += UINT32.encodedSizeWithTag(4, value.bitrate)
                if (value.fps != 0) size += UINT32.encodedSizeWithTag(5, value.fps)
                if (value.quality != VideoQuality.VIDEO_QUALITY_LOW_UNSPECIFIED)
                        size += VideoQuality.ADAPTER.encodedSizeWithTag(6, value.quality)
                return size
            }

            public override fun encode(writer: ProtoWriter, `value`: VideoLayer) {
                if (value.rid != "") STRING.encodeWithTag(writer, 1, value.rid)
                if (value.video_dimension != null) VideoDimension.ADAPTER.encodeWithTag(writer, 2,
                        value.video_dimension)
                if (value.bitrate != 0) UINT32.encodeWithTag(writer, 4, value.bitrate)
                if (value.fps != 0) UINT32.encodeWithTag(writer, 5, value.fps)
                // VIDEO_QUALITY_LOW_UNSPECIFIED is never written, so a layer explicitly set to low
                // quality and a layer with no quality set encode and decode the same way.
                if (value.quality != VideoQuality.VIDEO_QUALITY_LOW_UNSPECIFIED)
                        VideoQuality.ADAPTER.encodeWithTag(writer, 6, value.quality)
                writer.writeBytes(value.unknownFields)
            }

            // After the unknown bytes, fields are written from the highest tag down. This mirrors
            // the forward encode, so both writers produce identical bytes.
            public override fun encode(writer: ReverseProtoWriter, `value`: VideoLayer) {
                writer.writeBytes(value.unknownFields)
                if (value.quality != VideoQuality.VIDEO_QUALITY_LOW_UNSPECIFIED)
                        VideoQuality.ADAPTER.encodeWithTag(writer, 6, value.quality)
                if (value.fps != 0) UINT32.encodeWithTag(writer, 5, value.fps)
                if (value.bitrate != 0) UINT32.encodeWithTag(writer, 4, value.bitrate)
                if (value.video_dimension != null) VideoDimension.ADAPTER.encodeWithTag(writer, 2,
                        value.video_dimension)
                if (value.rid != "") STRING.encodeWithTag(writer, 1, value.rid)
            }

            // The locals start at the proto3 defaults, so any field that is absent decodes to its
            // default. A repeated tag 2 replaces the earlier dimension instead of merging with it.
            public override fun decode(reader: ProtoReader): VideoLayer {
                var rid: String = ""
                var video_dimension: VideoDimension? = null
                var bitrate = 0
                var fps = 0
                var quality: VideoQuality = VideoQuality.VIDEO_QUALITY_LOW_UNSPECIFIED
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    if (tag == -1) break
                    when (tag) {
                        1 -> rid = STRING.decode(reader)
                        2 -> video_dimension = VideoDimension.ADAPTER.decode(reader)
                        4 -> bitrate = UINT32.decode(reader)
                        5 -> fps = UINT32.decode(reader)
                        // A quality number with no constant, for example 7, makes the enum adapter
                        // throw. The catch records tag 6 as varint 7 among the unknown fields, so
                        // quality keeps whatever value it already held and the 7 is written out
                        // again on re-encode.
                        6 -> try {
                            quality = VideoQuality.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            // Unknown enum values are kept as unknown varint fields
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        else -> reader.readUnknownField(tag)
                    }
                }
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return VideoLayer(
                    rid = rid,
                    video_dimension = video_dimension,
                    bitrate = bitrate,
                    fps = fps,
                    quality = quality,
                    unknownFields = unknownFields
                )
            }

            // Redaction recurses into the nested dimension, which drops that dimension's unknown
            // bytes, and also clears this message's unknown bytes. All other fields are kept.
            public override fun redact(`value`: VideoLayer): VideoLayer = value.copy(
                video_dimension = value.video_dimension?.let(VideoDimension.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
