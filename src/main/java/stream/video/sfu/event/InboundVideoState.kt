/*
 * Carries one video state as a proto3 message: a user id, a session id, a TrackType and a paused
 * flag. The companion ADAPTER encodes only fields that differ from their defaults (empty string,
 * TRACK_TYPE_UNSPECIFIED, false), and decoding starts from those same defaults. So an absent field
 * and a default-valued field cannot be told apart. Tags this class does not know, and enum numbers
 * TrackType cannot map, are kept in unknownFields and written back on encode. The size,
 * forward-encode and reverse-encode paths must use the same skip conditions, or length prefixes
 * will not match the bytes written.
 */
package stream.video.sfu.event

import okio.ByteString
import kotlin.Deprecated
import kotlin.DeprecationLevel
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoReader
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField
import stream.video.sfu.models.TrackType

/**
 * The constructor defaults equal the proto3 identity values, so a fresh InboundVideoState()
 * encodes to zero bytes.
 */
public class InboundVideoState(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "userId",
    )
    val user_id: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "sessionId",
    )
    val session_id: String = "",
    @field:WireField(
        tag = 3,
        adapter = "stream.video.sfu.models.TrackType#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "trackType",
    )
    val track_type: TrackType = TrackType.TRACK_TYPE_UNSPECIFIED,
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val paused: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<InboundVideoState, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws, and is hidden from Kotlin callers; use copy to change fields.
     */
    override fun newBuilder(): Nothing =
        throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * All four fields and unknownFields must match. A message decoded with an unmapped track
     * number differs from one without it, even though both hold TRACK_TYPE_UNSPECIFIED.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is InboundVideoState) return false
        if (unknownFields != other.unknownFields) return false
        if (user_id != other.user_id) return false
        if (session_id != other.session_id) return false
        if (track_type != other.track_type) return false
        if (paused != other.paused) return false
        return true
    }

    /**
     * Cached in super.hashCode, with 0 meaning not computed yet. The fields fold in order as
     * ((((u*37+user)*37+session)*37+track)*37+paused), where u is the unknownFields hash.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + user_id.hashCode()
            result = result * 37 + session_id.hashCode()
            result = result * 37 + track_type.hashCode()
            result = result * 37 + paused.hashCode()
            super.hashCode = result
        }
        return result
    }

    /**
     * All four fields are printed even at their defaults. The two ids pass through sanitize before
     * printing.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """user_id=${sanitize(user_id)}"""
        result += """session_id=${sanitize(session_id)}"""
        result += """track_type=$track_type"""
        result += """paused=$paused"""
        return result.joinToString(prefix = "InboundVideoState{", separator = ", ", postfix = "}")
    }

    public fun copy(
        user_id: String = this.user_id,
        session_id: String = this.session_id,
        track_type: TrackType = this.track_type,
        paused: Boolean = this.paused,
        unknownFields: ByteString = this.unknownFields,
    ): InboundVideoState = InboundVideoState(user_id, session_id, track_type, paused, unknownFields)

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<InboundVideoState> = object :
            ProtoAdapter<InboundVideoState>(
            FieldEncoding.LENGTH_DELIMITED,
            InboundVideoState::class,
            "type.googleapis.com/stream.video.sfu.event.InboundVideoState",
            Syntax.PROTO_3,
            null,
            "video/sfu/event/events.proto"
        ) {
            // Only non-default fields add to the size. For example, with only paused = true the
            // size is 2 bytes: one tag byte (4 shifted left by 3, varint type, which is 32) plus
            // one byte for the value. With every field at its default and no unknown bytes, the
            // size is 0.
            override fun encodedSize(value: InboundVideoState): Int {
                var size = value.unknownFields.size
                if (value.user_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.user_id)
                if (value.session_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.session_id)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED) size +=
                    TrackType.ADAPTER.encodedSizeWithTag(3, value.track_type)
                if (value.paused != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.paused)
                return size
            }

            // Fields go in ascending tag order, and the unknown bytes go last. The skip tests
            // repeat those in encodedSize exactly.
            override fun encode(writer: ProtoWriter, value: InboundVideoState) {
                if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.user_id)
                if (value.session_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.session_id)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED)
                    TrackType.ADAPTER.encodeWithTag(writer, 3, value.track_type)
                if (value.paused != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.paused)
                writer.writeBytes(value.unknownFields)
            }

            // This writer builds its output from the end, so the calls run from the unknown bytes
            // back to tag 1. The resulting byte order matches the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: InboundVideoState) {
                writer.writeBytes(value.unknownFields)
                if (value.paused != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.paused)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED)
                    TrackType.ADAPTER.encodeWithTag(writer, 3, value.track_type)
                if (value.session_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.session_id)
                if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.user_id)
            }

            // Fields missing from the input stay at their defaults. If a tag occurs more than
            // once, the last value read wins.
            override fun decode(reader: ProtoReader): InboundVideoState {
                var user_id: String = ""
                var session_id: String = ""
                var track_type: TrackType = TrackType.TRACK_TYPE_UNSPECIFIED
                var paused: Boolean = false
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> user_id = ProtoAdapter.STRING.decode(reader)
                        2 -> session_id = ProtoAdapter.STRING.decode(reader)
                        // An enum number TrackType cannot map is stored as a varint unknown field
                        // under tag 3, and track_type keeps its earlier value. That way
                        // re-encoding still emits the number.
                        3 -> try {
                            track_type = TrackType.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        4 -> paused = ProtoAdapter.BOOL.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return InboundVideoState(
                    user_id = user_id,
                    session_id = session_id,
                    track_type = track_type,
                    paused = paused,
                    unknownFields = unknownFields
                )
            }

            // Only the unrecognized bytes are cleared. The ids, track type and paused flag are
            // returned unchanged.
            override fun redact(value: InboundVideoState): InboundVideoState = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
