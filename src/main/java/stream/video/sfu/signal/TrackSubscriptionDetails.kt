/*
 * Describes one track subscription as an immutable proto3 message: a user id, a session id, a
 * track type and an optional video dimension. The companion ADAPTER turns it into protobuf bytes
 * and back under tags 1 to 4. Empty strings, TRACK_TYPE_UNSPECIFIED and a null dimension are the
 * defaults and are left off the wire, so decode restores them when their tags are absent. The
 * dimension is a nested message that is sized, written, read and redacted through
 * VideoDimension.ADAPTER. Fields the reader does not recognise are collected in unknownFields and
 * written back on encode.
 */
package stream.video.sfu.signal

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoReader
import com.squareup.wire.internal.sanitize
import com.squareup.wire.Syntax
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField
import stream.video.sfu.models.TrackType
import stream.video.sfu.models.VideoDimension

/**
 * The string fields default to the empty string rather than null, and only dimension can be null.
 */
public class TrackSubscriptionDetails(
    user_id: String = "",
    session_id: String = "",
    track_type: TrackType = TrackType.TRACK_TYPE_UNSPECIFIED,
    dimension: VideoDimension? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<TrackSubscriptionDetails, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "userId",
    )
    public val user_id: String = user_id

    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "sessionId",
    )
    public val session_id: String = session_id

    @field:WireField(
        tag = 3,
        adapter = "stream.video.sfu.models.TrackType#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "trackType",
    )
    public val track_type: TrackType = track_type

    /**
     * Presence is tested with a null check, not a default check, so any non-null dimension, even
     * one whose own fields are all defaults, is written under tag 4 and decodes back as non-null.
     */
    @field:WireField(
        tag = 4,
        adapter = "stream.video.sfu.models.VideoDimension#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val dimension: VideoDimension? = dimension

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Arguments default to the current values, so copy(dimension = null) removes only the
     * dimension and keeps the ids, the type and the unknown fields.
     */
    public fun copy(
        user_id: String = this.user_id,
        session_id: String = this.session_id,
        track_type: TrackType = this.track_type,
        dimension: VideoDimension? = this.dimension,
        unknownFields: ByteString = this.unknownFields,
    ): TrackSubscriptionDetails = TrackSubscriptionDetails(user_id, session_id, track_type, dimension, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is TrackSubscriptionDetails) return false
        // Unknown fields are compared first; dimension is compared through its own equals, and two
        // null dimensions count as equal.
        if (unknownFields != other.unknownFields) return false
        if (user_id != other.user_id) return false
        if (session_id != other.session_id) return false
        if (track_type != other.track_type) return false
        if (dimension != other.dimension) return false
        return true
    }

    override fun hashCode(): Int {
        // Cached in super.hashCode with 0 as the unset marker; a null dimension adds 0 to the
        // running value, which is multiplied by 37 before each field.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + user_id.hashCode()
            result = result * 37 + session_id.hashCode()
            result = result * 37 + track_type.hashCode()
            result = result * 37 + (dimension?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = ArrayList<String>()
        // The ids pass through sanitize rather than being printed raw; track_type and
        // dimension are printed as is.
        result += "user_id=${sanitize(user_id)}"
        result += "session_id=${sanitize(session_id)}"
        result += "track_type=$track_type"
        // A null dimension leaves out the whole entry, so the output is then
        // TrackSubscriptionDetails{user_id=…, session_id=…, track_type=…}.
        dimension?.let { result += "dimension=$it" }
        return result.joinToString(
            separator = ", ",
            prefix = "TrackSubscriptionDetails{",
            postfix = "}",
        )
    }

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<TrackSubscriptionDetails> = object :
            ProtoAdapter<TrackSubscriptionDetails>(
            FieldEncoding.LENGTH_DELIMITED,
            TrackSubscriptionDetails::class,
            "type.googleapis.com/stream.video.sfu.signal.TrackSubscriptionDetails",
            Syntax.PROTO_3,
            null,
            "video/sfu/signal_rpc/signal.proto"
        ) {
            // Must match what encode writes. For example, user_id "ab" with everything else at its
            // default gives 1 tag byte, 1 length byte and 2 bytes of text, which is 4.
            override fun encodedSize(`value`: TrackSubscriptionDetails): Int {
                var size = value.unknownFields.size
                if (value.user_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.user_id)
                if (value.session_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.session_id)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED) size += TrackType.ADAPTER.encodedSizeWithTag(3, value.track_type)
                if (value.dimension != null) size += VideoDimension.ADAPTER.encodedSizeWithTag(4, value.dimension)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: TrackSubscriptionDetails) {
                if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
                        value.user_id)
                if (value.session_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
                        value.session_id)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED) TrackType.ADAPTER.encodeWithTag(writer, 3, value.track_type)
                if (value.dimension != null) VideoDimension.ADAPTER.encodeWithTag(writer, 4, value.dimension)
                writer.writeBytes(value.unknownFields)
            }

            // The buffer is filled from the end, so fields go in descending tag order (4, 3, 2, 1)
            // after the unknown fields, which yields the same bytes as the forward encode.
            override fun encode(writer: ReverseProtoWriter, `value`: TrackSubscriptionDetails) {
                writer.writeBytes(value.unknownFields)
                if (value.dimension != null) VideoDimension.ADAPTER.encodeWithTag(writer, 4, value.dimension)
                if (value.track_type != TrackType.TRACK_TYPE_UNSPECIFIED) TrackType.ADAPTER.encodeWithTag(writer, 3, value.track_type)
                if (value.session_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.session_id)
                if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.user_id)
            }

            override fun decode(reader: ProtoReader): TrackSubscriptionDetails {
                // Each local starts at its default, so a missing tag keeps that default; a
                // repeated tag replaces the earlier value.
                var user_id: String = ""
                var session_id: String = ""
                var track_type: TrackType = TrackType.TRACK_TYPE_UNSPECIFIED
                var dimension: VideoDimension? = null
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    if (tag == -1) break
                    when (tag) {
                        1 -> user_id = ProtoAdapter.STRING.decode(reader)
                        2 -> session_id = ProtoAdapter.STRING.decode(reader)
                        3 -> try {
                            track_type = TrackType.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            // A track type number that TrackType does not know is stored as an
                            // unknown varint under tag 3, so it is re-encoded rather than lost,
                            // and track_type stays at its prior value.
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        // The nested message is read in full by its own adapter; a second tag 4
                        // replaces the first dimension rather than merging into it.
                        4 -> dimension = VideoDimension.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Uses the token from beginMessage to finish the message and collect the bytes of
                // unrecognised tags for the new instance.
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return TrackSubscriptionDetails(
                    user_id = user_id,
                    session_id = session_id,
                    track_type = track_type,
                    dimension = dimension,
                    unknownFields = unknownFields
                )
            }

            // Redacts the nested dimension with its own adapter and clears the unknown fields; the
            // ids and the track type pass through unchanged.
            override fun redact(`value`: TrackSubscriptionDetails): TrackSubscriptionDetails =
                value.copy(
                dimension = value.dimension?.let(VideoDimension.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
