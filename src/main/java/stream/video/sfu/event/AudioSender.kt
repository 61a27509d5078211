/*
 * Holds an audio sender's codec, track type and publish option id as an immutable proto3 message,
 * and its companion ADAPTER converts it to and from protobuf bytes. A field at its proto3 default
 * is left out when encoding and restored as that default when decoding: a null codec, an
 * unspecified track type or a zero id. Bytes under tags other than 2 to 4 are kept in
 * unknownFields, written after the known fields and counted in equals and hashCode, so a decode
 * then encode round trip keeps them. Change a field with copy, not with a builder.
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
import stream.video.sfu.models.Codec
import stream.video.sfu.models.TrackType

/**
 * The constructor defaults are exactly the values encode skips, so AudioSender() encodes to zero
 * bytes.
 */
class AudioSender(
    codec: stream.video.sfu.models.Codec? = null,
    track_type: stream.video.sfu.models.TrackType = TrackType.TRACK_TYPE_UNSPECIFIED,
    publish_option_id: kotlin.Int = 0,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<AudioSender, Nothing>(ADAPTER, unknownFields) {
    @WireField(
        tag = 2,
        adapter = "stream.video.sfu.models.Codec#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY
    )
    val codec: stream.video.sfu.models.Codec? = codec

    @WireField(
        tag = 3,
        adapter = "stream.video.sfu.models.TrackType#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "trackType"
    )
    /**
     * This is TRACK_TYPE_UNSPECIFIED when tag 3 was absent and also when it carried a number
     * TrackType has no constant for. In the second case that number is kept in unknownFields.
     */
    val track_type: stream.video.sfu.models.TrackType = track_type

    @WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "publishOptionId"
    )
    val publish_option_id: kotlin.Int = publish_option_id

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * This always throws an AssertionError, so use copy to derive a changed message.
     */
    override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; " +
            "see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is AudioSender) return false
        // Unknown bytes take part in equality, so two messages that differ only in unrecognised
        // fields are not equal.
        if (unknownFields != other.unknownFields) return false
        if (codec != other.codec) return false
        if (track_type != other.track_type) return false
        if (publish_option_id != other.publish_option_id) return false
        return true
    }

    override fun hashCode(): Int {
        // super.hashCode caches the result on the instance, and 0 marks it as not yet computed. A
        // hash that happens to be 0 is therefore recomputed on every call.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (codec?.hashCode() ?: 0)
            result = result * 37 + track_type.hashCode()
            result = result * 37 + publish_option_id.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        if (codec != null) result += """codec=$codec"""
        result += """track_type=$track_type"""
        result += """publish_option_id=$publish_option_id"""
        return result.joinToString(prefix = "AudioSender{", separator = ", ", postfix = "}")
    }

    fun copy(
        codec: stream.video.sfu.models.Codec? = this.codec,
        track_type: stream.video.sfu.models.TrackType = this.track_type,
        publish_option_id: kotlin.Int = this.publish_option_id,
        unknownFields: ByteString = this.unknownFields
    ): AudioSender = AudioSender(codec, track_type, publish_option_id, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<AudioSender> = object : ProtoAdapter<AudioSender>(
            FieldEncoding.LENGTH_DELIMITED, 
            AudioSender::class, 
            "type.googleapis.com/stream.video.sfu.event.AudioSender", 
            Syntax.PROTO_3, 
            null, 
            "video/sfu/event/events.proto"
        ) {
            // This must match what encode writes. Each present field costs a one-byte key plus its
            // payload: publish_option_id = 1 adds 2 bytes, while a negative id adds 11 because
            // INT32 writes negatives as ten-byte varints.
            override fun encodedSize(`value`: AudioSender): Int {
                var size = value.unknownFields.size
                if (value.codec != null) size += Codec.ADAPTER.encodedSizeWithTag(2, value.codec)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED) size += TrackType.ADAPTER.encodedSizeWithTag(3, value.track_type)
                if (value.publish_option_id != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(4, value.publish_option_id)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: AudioSender) {
                if (value.codec != null) Codec.ADAPTER.encodeWithTag(writer, 2, value.codec)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED) TrackType.ADAPTER.encodeWithTag(writer, 3, value.track_type)
                if (value.publish_option_id != 0) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.publish_option_id)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter builds its output from the end backwards. Writing the fields in
            // reverse order here yields the same layout as the forward encode: tag 2, then 3, then
            // 4, then the unknown bytes.
            override fun encode(writer: ReverseProtoWriter, `value`: AudioSender) {
                writer.writeBytes(value.unknownFields)
                if (value.publish_option_id != 0) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.publish_option_id)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED) TrackType.ADAPTER.encodeWithTag(writer, 3, value.track_type)
                if (value.codec != null) Codec.ADAPTER.encodeWithTag(writer, 2, value.codec)
            }

            // Decoding starts from the proto3 defaults and overwrites them tag by tag. If a tag
            // repeats, the last value read wins.
            override fun decode(reader: ProtoReader): AudioSender {
                var codec: Codec? = null
                var track_type: TrackType = TrackType.TRACK_TYPE_UNSPECIFIED
                var publish_option_id: kotlin.Int = 0
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        2 -> codec = Codec.ADAPTER.decode(reader)
                        // A track type number with no TrackType constant does not fail the decode.
                        // It is stored as an unknown varint under tag 3, and track_type stays
                        // unspecified.
                        3 -> try {
                            track_type = TrackType.ADAPTER.decode(reader)
                        } catch (e: EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        4 -> publish_option_id = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return AudioSender(
                    codec = codec,
                    track_type = track_type,
                    publish_option_id = publish_option_id,
                    unknownFields = unknownFields
                )
            }

            // Only the nested codec is redacted and the unknown bytes cleared. track_type and
            // publish_option_id are returned unchanged.
            override fun redact(`value`: AudioSender): AudioSender = value.copy(
                codec = value.codec?.let(Codec.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
