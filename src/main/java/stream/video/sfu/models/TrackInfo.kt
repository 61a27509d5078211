/*
 * Holds the description of one media track as an immutable proto3 message, and converts it to and
 * from protobuf bytes through the companion ADAPTER. Callers build instances with the constructor
 * or copy. ADAPTER.decode reads tagged fields into locals and then calls the constructor.
 * encodedSize and both encode methods skip any scalar still at its proto3 default, so defaults
 * cost no bytes. The field tags are repeated in the annotations, encodedSize, both encode methods
 * and decode, so changing a tag means changing it in every one of them. Unrecognised tags are kept
 * as unknownFields bytes and written back on encode, so a round trip keeps data this class does
 * not model.
 */
package stream.video.sfu.models

import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoReader
import com.squareup.wire.Syntax
import okio.ByteString
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField

/**
 * equals, hashCode, copy, encodedSize, encode and decode each handle the same eleven fields plus
 * unknownFields, so adding a field means updating all of them. OMIT_IDENTITY marks fields that are
 * left off the wire when they hold their default; codec has no default and is written only when
 * non-null.
 */
public class TrackInfo(
    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "trackId",
    )
    public val track_id: String = "",
    @WireField(
        tag = 2,
        adapter = "stream.video.sfu.models.TrackType#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "trackType",
    )
    public val track_type: TrackType = TrackType.TRACK_TYPE_UNSPECIFIED,
    layers: List<VideoLayer> = emptyList(),
    @WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val mid: String = "",
    @WireField(
        tag = 7,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val dtx: Boolean = false,
    @WireField(
        tag = 8,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val stereo: Boolean = false,
    @WireField(
        tag = 9,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val red: Boolean = false,
    @WireField(
        tag = 10,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val muted: Boolean = false,
    @WireField(
        tag = 11,
        adapter = "stream.video.sfu.models.Codec#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val codec: Codec? = null,
    @WireField(
        tag = 12,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "publishOptionId",
    )
    public val publish_option_id: Int = 0,
    @WireField(
        tag = 13,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "selfSubAudioVideo",
    )
    public val self_sub_audio_video: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<TrackInfo, Nothing>(ADAPTER, unknownFields) {
    // REPEATED means each list element is written as its own tag-5 record, so an empty list writes
    // nothing at all.
    @WireField(
        tag = 5,
        adapter = "stream.video.sfu.models.VideoLayer#ADAPTER",
        label = WireField.Label.REPEATED,
    )
    // The constructor argument goes through immutableCopyOf, and the result is what equals,
    // hashCode, encoding and copy read. Code in this class uses this property, not the raw
    // argument.
    public val layers: List<VideoLayer> = immutableCopyOf("layers", layers)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    // Always throws AssertionError and is hidden from Kotlin callers; to change a field, call copy
    // instead.
    public override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; " +
        "see https://square.github.io/wire/wire_compiler/#kotlin")

    // unknownFields is part of equality, so two messages with the same known fields but different
    // unrecognised bytes compare unequal.
    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is TrackInfo) return false
        if (unknownFields != other.unknownFields) return false
        if (track_id != other.track_id) return false
        if (track_type != other.track_type) return false
        if (layers != other.layers) return false
        if (mid != other.mid) return false
        if (dtx != other.dtx) return false
        if (stereo != other.stereo) return false
        if (red != other.red) return false
        if (muted != other.muted) return false
        if (codec != other.codec) return false
        if (publish_option_id != other.publish_option_id) return false
        if (self_sub_audio_video != other.self_sub_audio_video) return false
        return true
    }

    public override fun hashCode(): Int {
        // The result is cached in the inherited hashCode field, and 0 means "not computed yet".
        // This caching depends on the message being immutable. If the real hash happens to be 0,
        // it is recomputed on every call but gives the same value.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step multiplies the running value by 37 and adds the next field's hash.
            // Example: starting from 5 with a next hash of 2 gives 5*37+2 = 187. Int overflow
            // wraps, which is harmless for a hash.
            result = result * 37 + track_id.hashCode()
            result = result * 37 + track_type.hashCode()
            result = result * 37 + layers.hashCode()
            result = result * 37 + mid.hashCode()
            result = result * 37 + dtx.hashCode()
            result = result * 37 + stereo.hashCode()
            result = result * 37 + red.hashCode()
            result = result * 37 + muted.hashCode()
            // A null codec adds 0, so it still shifts the result by the multiply.
            result = result * 37 + (codec?.hashCode() ?: 0)
            result = result * 37 + publish_option_id.hashCode()
            result = result * 37 + self_sub_audio_video.hashCode()
            hashCode = result
        }
        return result
    }

    // unknownFields is never printed. layers is left out when empty and codec when null, but every
    // other field is printed even at its default.
    public override fun toString(): String {
        val result = mutableListOf<String>()
        // The string fields pass through sanitize before being joined, so their contents do not
        // sit raw between the separators.
        result += """track_id=${sanitize(track_id)}"""
        result += """track_type=$track_type"""
        if (layers.isNotEmpty()) result += """layers=$layers"""
        result += """mid=${sanitize(mid)}"""
        result += """dtx=$dtx"""
        result += """stereo=$stereo"""
        result += """red=$red"""
        result += """muted=$muted"""
        codec?.let { result += """codec=$it""" }
        result += """publish_option_id=$publish_option_id"""
        result += """self_sub_audio_video=$self_sub_audio_video"""
        return result.joinToString(prefix = "TrackInfo{", separator = ", ", postfix = "}")
    }

    // Each parameter defaults to the current value, so copy(muted = true) changes only muted. The
    // result goes through the constructor, so the layers list passes through immutableCopyOf
    // again.
    public fun copy(
        track_id: String = this.track_id,
        track_type: TrackType = this.track_type,
        layers: List<VideoLayer> = this.layers,
        mid: String = this.mid,
        dtx: Boolean = this.dtx,
        stereo: Boolean = this.stereo,
        red: Boolean = this.red,
        muted: Boolean = this.muted,
        codec: Codec? = this.codec,
        publish_option_id: Int = this.publish_option_id,
        self_sub_audio_video: Boolean = this.self_sub_audio_video,
        unknownFields: ByteString = this.unknownFields,
    ): TrackInfo = TrackInfo(track_id, track_type, layers, mid, dtx, stereo, red, muted, codec,
            publish_option_id, self_sub_audio_video, unknownFields)

    public companion object {
        // LENGTH_DELIMITED is the encoding used when this message is nested inside another; the
        // type URL, PROTO_3 and source path identify the message to Wire.
        @JvmField
        public val ADAPTER: ProtoAdapter<TrackInfo> = object : ProtoAdapter<TrackInfo>(
            FieldEncoding.LENGTH_DELIMITED,
            TrackInfo::class,
            "type.googleapis.com/stream.video.sfu.models.TrackInfo",
            Syntax.PROTO_3,
            null,
            "video/sfu/models/models.proto"
        ) {
            // The result must equal the byte count that encode writes, using the same conditions,
            // because a parent writer uses it as this message's length prefix. Example: track_id
            // "ab" alone costs 1 key byte + 1 length byte + 2 bytes = 4.
            public override fun encodedSize(`value`: TrackInfo): Int {
                var size = value.unknownFields.size
                if (value.track_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
                        value.track_id)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED) size +=
                        TrackType.ADAPTER.encodedSizeWithTag(2, value.track_type)
                // This is called even for an empty list, and then adds 0.
                size += VideoLayer.ADAPTER.asRepeated().encodedSizeWithTag(5, value.layers)
                if (value.mid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.mid)
                // Booleans count only when true; true at tag 7 costs 2 bytes, one key and one
                // varint.
                if (value.dtx) size += ProtoAdapter.BOOL.encodedSizeWithTag(7, value.dtx)
                if (value.stereo) size += ProtoAdapter.BOOL.encodedSizeWithTag(8, value.stereo)
                if (value.red) size += ProtoAdapter.BOOL.encodedSizeWithTag(9, value.red)
                if (value.muted) size += ProtoAdapter.BOOL.encodedSizeWithTag(10, value.muted)
                if (value.codec != null) size += Codec.ADAPTER.encodedSizeWithTag(11, value.codec)
                // A negative INT32 is written as a 10-byte varint, so publish_option_id = -1 at
                // tag 12 costs 11 bytes.
                if (value.publish_option_id != 0) size +=
                        ProtoAdapter.INT32.encodedSizeWithTag(12, value.publish_option_id)
                if (value.self_sub_audio_video) size +=
                        ProtoAdapter.BOOL.encodedSizeWithTag(13, value.self_sub_audio_video)
                return size
            }

            // Writes the fields in ascending tag order, each under the same condition encodedSize
            // used, then appends unknownFields.
            public override fun encode(writer: ProtoWriter, `value`: TrackInfo): Unit {
                if (value.track_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
                        value.track_id)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED)
                        TrackType.ADAPTER.encodeWithTag(writer, 2, value.track_type)
                VideoLayer.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.layers)
                if (value.mid != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.mid)
                if (value.dtx) ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.dtx)
                if (value.stereo) ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.stereo)
                if (value.red) ProtoAdapter.BOOL.encodeWithTag(writer, 9, value.red)
                if (value.muted) ProtoAdapter.BOOL.encodeWithTag(writer, 10, value.muted)
                if (value.codec != null) Codec.ADAPTER.encodeWithTag(writer, 11, value.codec)
                if (value.publish_option_id != 0) ProtoAdapter.INT32.encodeWithTag(writer, 12,
                        value.publish_option_id)
                if (value.self_sub_audio_video) ProtoAdapter.BOOL.encodeWithTag(writer, 13,
                        value.self_sub_audio_video)
                // Unrecognised bytes go after the known fields, so they are re-emitted unchanged.
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its buffer from the end, so the steps run in the opposite
            // order: unknownFields first, then tag 13 down to tag 1. The finished bytes come out
            // in the same order as the forward encode.
            public override fun encode(writer: ReverseProtoWriter, `value`: TrackInfo): Unit {
                writer.writeBytes(value.unknownFields)
                if (value.self_sub_audio_video) ProtoAdapter.BOOL.encodeWithTag(writer, 13,
                        value.self_sub_audio_video)
                if (value.publish_option_id != 0) ProtoAdapter.INT32.encodeWithTag(writer, 12,
                        value.publish_option_id)
                if (value.codec != null) Codec.ADAPTER.encodeWithTag(writer, 11, value.codec)
                if (value.muted) ProtoAdapter.BOOL.encodeWithTag(writer, 10, value.muted)
                if (value.red) ProtoAdapter.BOOL.encodeWithTag(writer, 9, value.red)
                if (value.stereo) ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.stereo)
                if (value.dtx) ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.dtx)
                if (value.mid != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.mid)
                VideoLayer.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.layers)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED)
                        TrackType.ADAPTER.encodeWithTag(writer, 2, value.track_type)
                if (value.track_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
                        value.track_id)
            }

            // Each local starts at its proto3 default, so a tag that never appears leaves that
            // default. If a scalar tag appears twice, the later value wins. Layers are added in
            // the order they arrive.
            public override fun decode(reader: ProtoReader): TrackInfo {
                var track_id: String = ""
                var track_type: TrackType = TrackType.TRACK_TYPE_UNSPECIFIED
                val layers = mutableListOf<VideoLayer>()
                var mid: String = ""
                var dtx: Boolean = false
                var stereo: Boolean = false
                var red: Boolean = false
                var muted: Boolean = false
                var codec: Codec? = null
                var publish_option_id: Int = 0
                var self_sub_audio_video: Boolean = false
                // The token must go back to endMessageAndGetUnknownFields, which closes this
                // message and returns the bytes skipped along the way.
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    // -1 marks the end of the message
                    if (tag == -1) break
                    when (tag) {
                        1 -> track_id = ProtoAdapter.STRING.decode(reader)
                        // A number that TrackType does not know is kept as an unknown varint on
                        // tag 2, and track_type stays at its previous value. Example: wire value 7
                        // leaves TRACK_TYPE_UNSPECIFIED, and 7 is written back on encode.
                        2 -> try {
                            track_type = TrackType.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        // Each tag-5 record decodes into one VideoLayer appended to the list.
                        5 -> layers.add(VideoLayer.ADAPTER.decode(reader))
                        6 -> mid = ProtoAdapter.STRING.decode(reader)
                        7 -> dtx = ProtoAdapter.BOOL.decode(reader)
                        8 -> stereo = ProtoAdapter.BOOL.decode(reader)
                        9 -> red = ProtoAdapter.BOOL.decode(reader)
                        10 -> muted = ProtoAdapter.BOOL.decode(reader)
                        // A later tag-11 record replaces the earlier codec as a whole.
                        11 -> codec = Codec.ADAPTER.decode(reader)
                        12 -> publish_option_id = ProtoAdapter.INT32.decode(reader)
                        13 -> self_sub_audio_video = ProtoAdapter.BOOL.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The result includes the unknown enum values stored by addUnknownField and the
                // unmatched tags skipped by readUnknownField.
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return TrackInfo(
                    track_id = track_id,
                    track_type = track_type,
                    layers = layers,
                    mid = mid,
                    dtx = dtx,
                    stereo = stereo,
                    red = red,
                    muted = muted,
                    codec = codec,
                    publish_option_id = publish_option_id,
                    self_sub_audio_video = self_sub_audio_video,
                    unknownFields = unknownFields
                )
            }

            // Drops unknownFields and redacts each layer and the codec through their own adapters.
            // None of this message's own fields is marked redacted, so they are kept as they are.
            public override fun redact(`value`: TrackInfo): TrackInfo = value.copy(
                layers = value.layers.redactElements(VideoLayer.ADAPTER),
                codec = value.codec?.let(Codec.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        // A fixed serialization version ID for this class.
        private const val serialVersionUID: Long = 0L
    }
}
