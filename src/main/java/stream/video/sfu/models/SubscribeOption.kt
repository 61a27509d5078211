/*
 * Models how to subscribe to one kind of track: a track type enum plus an ordered list of Codec
 * messages, with any unrecognized bytes kept from decoding. The companion ADAPTER encodes and
 * decodes instances. It hands each Codec element to Codec.ADAPTER, both for wire encoding and for
 * redaction. The track type is left out of the output when it holds its default. Instances are
 * immutable, and copy builds changed ones.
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
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import okio.ByteString

public class SubscribeOption(
    track_type: TrackType = TrackType.TRACK_TYPE_UNSPECIFIED,
    codecs: List<Codec> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<SubscribeOption, Nothing>(ADAPTER, unknownFields) {
    @WireField(
        tag = 1,
        adapter = "stream.video.sfu.models.TrackType#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "trackType"
    )
    public val track_type: TrackType = track_type

    /**
     * Repeated Codec messages are written as one tag-2 record per element, in list order, so an
     * empty list writes nothing and needs no identity check.
     */
    @WireField(
        tag = 2,
        adapter = "stream.video.sfu.models.Codec#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public val codecs: List<Codec> = immutableCopyOf("codecs", codecs)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    public override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    public fun copy(
        track_type: TrackType = this.track_type,
        codecs: List<Codec> = this.codecs,
        unknownFields: ByteString = this.unknownFields
    ): SubscribeOption = SubscribeOption(track_type, codecs, unknownFields)

    /**
     * The codecs lists are compared element by element, so the same codecs in a different order
     * count as different.
     */
    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SubscribeOption) return false
        if (unknownFields != other.unknownFields) return false
        if (track_type != other.track_type) return false
        if (codecs != other.codecs) return false
        return true
    }

    /**
     * The hash is cached in super.hashCode, with 0 meaning not yet computed, and it folds in
     * unknownFields, track_type and codecs in that order, multiplying by 37 at each step.
     */
    public override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + track_type.hashCode()
            result = result * 37 + codecs.hashCode()
            super.hashCode = result
        }
        return result
    }

    public override fun toString(): String {
        val result = mutableListOf<String>()
        result += """track_type=$track_type"""
        // track_type is always printed, but codecs only shows up when the list has elements.
        if (codecs.isNotEmpty()) result += """codecs=$codecs"""
        return result.joinToString(prefix = "SubscribeOption{", separator = ", ", postfix = "}")
    }

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<SubscribeOption> = object : ProtoAdapter<SubscribeOption>(
            FieldEncoding.LENGTH_DELIMITED,
            SubscribeOption::class,
            "type.googleapis.com/stream.video.sfu.models.SubscribeOption",
            Syntax.PROTO_3,
            null,
            "video/sfu/models/models.proto"
        ) {
            // Unlike track_type, codecs needs no guard here, because an empty list adds 0 bytes.
            // Each element adds its own key, length and body.
            public override fun encodedSize(`value`: SubscribeOption): Int {
                var size = value.unknownFields.size
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED)
                    size += TrackType.ADAPTER.encodedSizeWithTag(1, value.track_type)
                size += Codec.ADAPTER.asRepeated().encodedSizeWithTag(2, value.codecs)
                return size
            }

            public override fun encode(writer: ProtoWriter, `value`: SubscribeOption): Unit {
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED)
                    TrackType.ADAPTER.encodeWithTag(writer, 1, value.track_type)
                Codec.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.codecs)
                writer.writeBytes(value.unknownFields)
            }

            // Fields are written from last to first, so the finished bytes read track_type, then
            // the codecs, then the unknown fields, the same as the forward encode.
            public override fun encode(writer: ReverseProtoWriter, `value`: SubscribeOption): Unit {
                writer.writeBytes(value.unknownFields)
                Codec.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.codecs)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED)
                    TrackType.ADAPTER.encodeWithTag(writer, 1, value.track_type)
            }

            // Each tag-2 record appends one Codec in wire order. Three records give a
            // three-element list, and a missing tag 1 leaves TRACK_TYPE_UNSPECIFIED.
            public override fun decode(reader: ProtoReader): SubscribeOption {
                var track_type: TrackType = TrackType.TRACK_TYPE_UNSPECIFIED
                val codecs = mutableListOf<Codec>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> try {
                            track_type = TrackType.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            // An unrecognized track type number is kept as an unknown varint
                            // field, and track_type stays at its default.
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        2 -> codecs.add(Codec.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return SubscribeOption(
                  track_type = track_type,
                  codecs = codecs,
                  unknownFields = unknownFields
                )
            }

            // Every element is passed through Codec.ADAPTER's redaction and the unknown bytes are
            // dropped. track_type is kept unchanged.
            public override fun redact(`value`: SubscribeOption): SubscribeOption = value.copy(
                codecs = value.codecs.redactElements(Codec.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
