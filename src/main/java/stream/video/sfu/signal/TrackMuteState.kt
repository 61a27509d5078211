/*
 * Holds one track's type and mute flag as an immutable proto3 message, and turns it into protobuf
 * bytes and back through the companion ADAPTER. The adapter sizes, writes and reads the two fields
 * under tags 1 and 2. It skips any field that still holds its default, so an unspecified, unmuted
 * state encodes to zero bytes. Fields the reader does not recognise are kept in unknownFields and
 * written back out, so they survive a decode and re-encode.
 */
package stream.video.sfu.signal

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoReader
import com.squareup.wire.Syntax
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField
import stream.video.sfu.models.TrackType

/**
 * Mute state for a track
 */
public class TrackMuteState(
    track_type: TrackType = TrackType.TRACK_TYPE_UNSPECIFIED,
    muted: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<TrackMuteState, Nothing>(ADAPTER, unknownFields) {
    /**
     * Because of OMIT_IDENTITY, TRACK_TYPE_UNSPECIFIED is never written, and a message without tag
     * 1 decodes back to it.
     */
    @field:WireField(
        tag = 1,
        adapter = "stream.video.sfu.models.TrackType#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "trackType",
    )
    public val track_type: TrackType = track_type

    /**
     * False is the omitted default, so a decoded message with no tag 2 reads as not muted.
     */
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val muted: Boolean = muted

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws and is hidden from Kotlin callers; use copy to derive a changed instance.
     */
    override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Each argument defaults to the current value, so copy(muted = true) keeps track_type and
     * unknownFields unchanged.
     */
    public fun copy(
        track_type: TrackType = this.track_type,
        muted: Boolean = this.muted,
        unknownFields: ByteString = this.unknownFields,
    ): TrackMuteState = TrackMuteState(track_type, muted, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is TrackMuteState) return false
        // unknownFields take part in equality, so two states with the same type and flag but
        // different preserved bytes are not equal.
        if (unknownFields != other.unknownFields) return false
        if (track_type != other.track_type) return false
        if (muted != other.muted) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in super.hashCode with 0 meaning "not yet computed", so a state whose
        // hash really is 0 is recomputed on every call.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + track_type.hashCode()
            result = result * 37 + muted.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = ArrayList<String>()
        result += "track_type=$track_type"
        result += "muted=$muted"
        return result.joinToString(
            separator = ", ",
            prefix = "TrackMuteState{",
            postfix = "}",
        )
    }

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<TrackMuteState> = object : ProtoAdapter<TrackMuteState>(
            FieldEncoding.LENGTH_DELIMITED,
            TrackMuteState::class,
            "type.googleapis.com/stream.video.sfu.signal.TrackMuteState",
            Syntax.PROTO_3,
            null,
            "video/sfu/signal_rpc/signal.proto"
        ) {
            // Must agree byte for byte with encode, so it applies the same default checks. For
            // example, unspecified type, muted = true and no unknown fields gives 1 tag byte plus
            // 1 varint byte, which is 2.
            override fun encodedSize(`value`: TrackMuteState): Int {
                var size = value.unknownFields.size
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED) size += TrackType.ADAPTER.encodedSizeWithTag(1, value.track_type)
                if (value.muted != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.muted)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: TrackMuteState) {
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED) TrackType.ADAPTER.encodeWithTag(writer, 1, value.track_type)
                if (value.muted != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.muted)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer back to front, so the steps run in mirror order
            // (unknown fields, then tag 2, then tag 1) to give the same layout as the forward
            // encode.
            override fun encode(writer: ReverseProtoWriter, `value`: TrackMuteState) {
                writer.writeBytes(value.unknownFields)
                if (value.muted != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.muted)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED) TrackType.ADAPTER.encodeWithTag(writer, 1, value.track_type)
            }

            override fun decode(reader: ProtoReader): TrackMuteState {
                // Locals start at the proto3 defaults so that absent tags leave them as is; a tag
                // that repeats overwrites the earlier value.
                var track_type: TrackType = TrackType.TRACK_TYPE_UNSPECIFIED
                var muted: Boolean = false
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    if (tag == -1) break
                    when (tag) {
                        1 -> try {
                            track_type = TrackType.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        2 -> muted = ProtoAdapter.BOOL.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Closes the message opened by beginMessage using the same token and returns the
                // skipped fields gathered in the loop.
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return TrackMuteState(
                    track_type = track_type,
                    muted = muted,
                    unknownFields = unknownFields
                )
            }

            // Drops only the unknown fields; track_type and muted are kept as they are.
            override fun redact(`value`: TrackMuteState): TrackMuteState = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
