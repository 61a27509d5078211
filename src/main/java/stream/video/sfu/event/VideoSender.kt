/*
 * Holds one video sender's settings as an immutable protobuf message: codec, layer settings, track
 * type, publish option id and degradation preference, along with the Wire adapter that sizes,
 * writes, reads and redacts it. Instances come from the constructor or copy. The companion ADAPTER
 * is handed to the Message base, so serialising a VideoSender goes through encodedSize and encode.
 * decode gathers fields tag by tag and passes them to the constructor, keeping unrecognised tags
 * and enum numbers as unknown fields so a re-encode carries them forward. Proto3 defaults (null
 * codec, empty layers, UNSPECIFIED enums, zero id) are never written and cost no bytes.
 */
package stream.video.sfu.event

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireField
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import okio.ByteString
import stream.video.sfu.models.Codec
import stream.video.sfu.models.DegradationPreference
import stream.video.sfu.models.TrackType

/**
 * Fields marked OMIT_IDENTITY are left off the wire while they hold their default value.
 * unknownFields keeps the raw bytes of any tag this class does not read.
 */
class VideoSender(
    @field:WireField(
        tag = 2,
        adapter = "stream.video.sfu.models.Codec#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val codec: Codec? = null,
    layers: List<VideoLayerSetting> = emptyList(),
    @field:WireField(
        tag = 4,
        adapter = "stream.video.sfu.models.TrackType#ADAPTER",
        jsonName = "trackType",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val track_type: TrackType = TrackType.TRACK_TYPE_UNSPECIFIED,
    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        jsonName = "publishOptionId",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val publish_option_id: Int = 0,
    @field:WireField(
        tag = 6,
        adapter = "stream.video.sfu.models.DegradationPreference#ADAPTER",
        jsonName = "degradationPreference",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val degradation_preference: DegradationPreference = DegradationPreference.DEGRADATION_PREFERENCE_UNSPECIFIED,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<VideoSender, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 3,
        adapter = "stream.video.sfu.event.VideoLayerSetting#ADAPTER",
        label = WireField.Label.REPEATED,
    )
    /**
     * The constructor argument goes through immutableCopyOf, so the message keeps its own list
     * rather than the caller's. decode relies on this, since it passes in a mutable list.
     */
    val layers: List<VideoLayerSetting> = immutableCopyOf("layers", layers)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws AssertionError, and DeprecationLevel.HIDDEN stops Kotlin code from calling it;
     * use copy to change a value.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is VideoSender) return false
        // Preserved unknown bytes count toward equality, so two messages with identical known
        // fields but different unread tags are not equal.
        if (unknownFields != other.unknownFields) return false
        return codec == other.codec &&
          layers == other.layers &&
          track_type == other.track_type &&
          publish_option_id == other.publish_option_id &&
          degradation_preference == other.degradation_preference
    }

    override fun hashCode(): Int {
        // The hash is cached in the base class's hashCode field, with 0 meaning "not computed
        // yet". A message whose real hash works out to 0 is therefore recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each field folds into the running value as result * 37 + fieldHash; a null codec
            // contributes 0.
            result = result * 37 + (codec?.hashCode() ?: 0)
            result = result * 37 + layers.hashCode()
            result = result * 37 + track_type.hashCode()
            result = result * 37 + publish_option_id
            result = result * 37 + degradation_preference.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        // A null codec and an empty layers list are left out, but the three other fields are
        // always printed and unknownFields never is. For example, VideoSender() prints as
        // VideoSender{track_type=TRACK_TYPE_UNSPECIFIED, publish_option_id=0,
        // degradation_preference=DEGRADATION_PREFERENCE_UNSPECIFIED}.
        val result = mutableListOf<String>()
        if (codec != null) result += """codec=$codec"""
        if (layers.isNotEmpty()) result += """layers=$layers"""
        result += """track_type=$track_type"""
        result += """publish_option_id=$publish_option_id"""
        result += """degradation_preference=$degradation_preference"""
        return result.joinToString(prefix = "VideoSender{", separator = ", ", postfix = "}")
    }

    fun copy(
        codec: Codec? = this.codec,
        layers: List<VideoLayerSetting> = this.layers,
        track_type: TrackType = this.track_type,
        publish_option_id: Int = this.publish_option_id,
        degradation_preference: DegradationPreference = this.degradation_preference,
        unknownFields: ByteString = this.unknownFields,
    ): VideoSender = VideoSender(codec, layers, track_type, publish_option_id, degradation_preference, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<VideoSender> = object : ProtoAdapter<VideoSender>(
            FieldEncoding.LENGTH_DELIMITED, 
            VideoSender::class, 
            "type.googleapis.com/stream.video.sfu.event.VideoSender", 
            PROTO_3, 
            null, 
            "video/sfu/event/events.proto"
        ) {
            // Must apply exactly the same skip conditions as both encode methods, or the computed
            // length will not match the bytes written. For example, publish_option_id = 1 adds 2
            // bytes: key (5 << 3) | 0 = 40 takes one byte and the value 1 takes one byte. An empty
            // layers list adds 0.
            override fun encodedSize(value: VideoSender): Int {
                var size = value.unknownFields.size
                if (value.codec != null) size += Codec.ADAPTER.encodedSizeWithTag(2, value.codec)
                size += VideoLayerSetting.ADAPTER.asRepeated().encodedSizeWithTag(3, value.layers)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED) size += TrackType.ADAPTER.encodedSizeWithTag(4, value.track_type)
                if (value.publish_option_id != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(5, value.publish_option_id)
                if (value.degradation_preference != DegradationPreference.DEGRADATION_PREFERENCE_UNSPECIFIED) size += DegradationPreference.ADAPTER.encodedSizeWithTag(6, value.degradation_preference)
                return size
            }

            // Writes known fields in ascending tag order and appends the preserved unknown bytes
            // last.
            override fun encode(writer: ProtoWriter, value: VideoSender) {
                if (value.codec != null) Codec.ADAPTER.encodeWithTag(writer, 2, value.codec)
                VideoLayerSetting.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.layers)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED) TrackType.ADAPTER.encodeWithTag(writer, 4, value.track_type)
                if (value.publish_option_id != 0) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.publish_option_id)
                if (value.degradation_preference != DegradationPreference.DEGRADATION_PREFERENCE_UNSPECIFIED) DegradationPreference.ADAPTER.encodeWithTag(writer, 6, value.degradation_preference)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from the end, so the calls run in the opposite
            // order: unknown bytes first and tag 2 last. The result is the same byte layout as the
            // forward encode.
            override fun encode(writer: ReverseProtoWriter, value: VideoSender) {
                writer.writeBytes(value.unknownFields)
                if (value.degradation_preference != DegradationPreference.DEGRADATION_PREFERENCE_UNSPECIFIED) DegradationPreference.ADAPTER.encodeWithTag(writer, 6, value.degradation_preference)
                if (value.publish_option_id != 0) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.publish_option_id)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED) TrackType.ADAPTER.encodeWithTag(writer, 4, value.track_type)
                VideoLayerSetting.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.layers)
                if (value.codec != null) Codec.ADAPTER.encodeWithTag(writer, 2, value.codec)
            }

            override fun decode(reader: ProtoReader): VideoSender {
                // Every field starts at its default, so a tag missing from the input leaves that
                // default in place.
                var codec: Codec? = null
                val layers = mutableListOf<VideoLayerSetting>()
                var track_type: TrackType = TrackType.TRACK_TYPE_UNSPECIFIED
                var publish_option_id: Int = 0
                var degradation_preference: DegradationPreference = DegradationPreference.DEGRADATION_PREFERENCE_UNSPECIFIED
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If tag 2 appears more than once, the later value replaces the earlier
                        // one. Each tag 3 occurrence appends one more layer.
                        2 -> codec = Codec.ADAPTER.decode(reader)
                        3 -> layers.add(VideoLayerSetting.ADAPTER.decode(reader))
                        // When the enum number is not a known TrackType constant, the exception is
                        // caught and the raw number is stored as a VARINT unknown field under tag
                        // 4. track_type keeps its prior value, and the number survives
                        // re-encoding.
                        4 -> try {
                            track_type = TrackType.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        5 -> publish_option_id = ProtoAdapter.INT32.decode(reader)
                        // Uses the same fallback as tag 4: an unrecognised DegradationPreference
                        // number is kept as an unknown VARINT field.
                        6 -> try {
                            degradation_preference = DegradationPreference.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        else -> reader.readUnknownField(tag)
                    }
                }
                return VideoSender(
                    codec = codec,
                    layers = layers,
                    track_type = track_type,
                    publish_option_id = publish_option_id,
                    degradation_preference = degradation_preference,
                    unknownFields = unknownFields
                )
            }

            // Hands codec and each layer to their own adapters' redact. The enums and the id are
            // kept as they are, and all unknown bytes are dropped.
            override fun redact(value: VideoSender): VideoSender = value.copy(
                codec = value.codec?.let(Codec.ADAPTER::redact),
                layers = value.layers.redactElements(VideoLayerSetting.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }

        // Fixes the Java serialization version at 0.
        private const val serialVersionUID: Long = 0L
    }
}
