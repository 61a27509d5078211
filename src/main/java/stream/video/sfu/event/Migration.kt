/*
 * Holds an immutable proto3 message made of a from_sfu_id string and two repeated lists, TrackInfo
 * and TrackSubscriptionDetails, and converts it to and from protobuf bytes. The companion ADAPTER
 * does all of the byte work: encodedSize and both encode methods emit tags 1 to 3 and then any
 * unknown fields, decode rebuilds an instance from a ProtoReader, and redact returns a scrubbed
 * copy. Tags the decoder does not know are kept in unknownFields, so they are written back on
 * re-encoding, and equals, hashCode and copy all carry them along.
 */
package stream.video.sfu.event

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoReader
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField
import stream.video.sfu.models.TrackInfo
import stream.video.sfu.signal.TrackSubscriptionDetails

/**
 * An empty from_sfu_id counts as unset: the adapter skips tag 1 for it, so "" and an absent field
 * read back the same after a round trip.
 */
class Migration(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "fromSfuId",
    )
    val from_sfu_id: String = "",
    announced_tracks: List<TrackInfo> = emptyList(),
    subscriptions: List<TrackSubscriptionDetails> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<Migration, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 2,
        adapter = "stream.video.sfu.models.TrackInfo#ADAPTER",
        label = WireField.Label.REPEATED,
        jsonName = "announcedTracks",
    )
    /**
     * The stored property is built through immutableCopyOf under its field name, as is
     * subscriptions below, and equality and hashing use this stored list, so element order
     * matters.
     */
    val announced_tracks: List<TrackInfo> = immutableCopyOf("announced_tracks", announced_tracks)

    @field:WireField(
        tag = 3,
        adapter = "stream.video.sfu.signal.TrackSubscriptionDetails#ADAPTER",
        label = WireField.Label.REPEATED,
    )
    val subscriptions: List<TrackSubscriptionDetails> = immutableCopyOf("subscriptions", subscriptions)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * This is hidden from Kotlin callers and always throws an AssertionError; use copy to derive a
     * changed instance.
     */
    public override fun newBuilder(): Nothing {
        throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")
    }

    public fun copy(
        from_sfu_id: String = this.from_sfu_id,
        announced_tracks: List<TrackInfo> = this.announced_tracks,
        subscriptions: List<TrackSubscriptionDetails> = this.subscriptions,
        unknownFields: ByteString = this.unknownFields,
    ): Migration = Migration(from_sfu_id, announced_tracks, subscriptions, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Migration) return false
        // Unknown fields are compared too, so two messages whose known fields are equal but whose
        // unrecognized bytes differ are not equal.
        if (unknownFields != other.unknownFields) return false
        if (from_sfu_id != other.from_sfu_id) return false
        if (announced_tracks != other.announced_tracks) return false
        if (subscriptions != other.subscriptions) return false
        return true
    }

    override fun hashCode(): Int {
        // super.hashCode caches the result, with 0 meaning not yet computed, so a hash that
        // happens to come out as 0 is recomputed on every call.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each component is folded in with a multiplier of 37, giving ((u * 37 + id) * 37 +
            // tracks) * 37 + subs for the component hashes u, id, tracks and subs.
            result = result * 37 + from_sfu_id.hashCode()
            result = result * 37 + announced_tracks.hashCode()
            result = result * 37 + subscriptions.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // from_sfu_id is always listed, even when empty, and passes through sanitize; the two
        // lists appear only when they hold elements.
        result += """from_sfu_id=${sanitize(from_sfu_id)}"""
        if (announced_tracks.isNotEmpty()) result +=
            """announced_tracks=$announced_tracks"""
        if (subscriptions.isNotEmpty()) result += """subscriptions=$subscriptions"""
        return result.joinToString(prefix = "Migration{", separator = ", ", postfix = "}")
    }

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<Migration> = object :
            ProtoAdapter<Migration>(
                FieldEncoding.LENGTH_DELIMITED,
                Migration::class,
                "type.googleapis.com/stream.video.sfu.event.Migration",
                Syntax.PROTO_3,
                null,
                "video/sfu/event/events.proto"
            ) {
            override fun encodedSize(value: Migration): Int {
                var size = value.unknownFields.size
                // For example, from_sfu_id "ab" adds 4 bytes: one key byte for tag 1 with the
                // length-delimited wire type, one length byte and two bytes of UTF-8.
                if (value.from_sfu_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
                    value.from_sfu_id)
                // An empty list adds nothing; otherwise each element adds its own tagged,
                // length-prefixed size.
                size += TrackInfo.ADAPTER.asRepeated().encodedSizeWithTag(2, value.announced_tracks)
                size += TrackSubscriptionDetails.ADAPTER.asRepeated().encodedSizeWithTag(3,
                    value.subscriptions)
                return size
            }

            override fun encode(writer: ProtoWriter, value: Migration) {
                if (value.from_sfu_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
                    value.from_sfu_id)
                TrackInfo.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.announced_tracks)
                TrackSubscriptionDetails.ADAPTER.asRepeated().encodeWithTag(writer, 3,
                    value.subscriptions)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: Migration) {
                // ReverseProtoWriter fills its output back to front, so the calls run in the
                // opposite order to the forward encode. The unknown fields written first end up
                // last, and tag 1 written last ends up first, which gives the same layout as the
                // forward path.
                writer.writeBytes(value.unknownFields)
                TrackSubscriptionDetails.ADAPTER.asRepeated().encodeWithTag(writer, 3,
                    value.subscriptions)
                TrackInfo.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.announced_tracks)
                if (value.from_sfu_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
                    value.from_sfu_id)
            }

            override fun decode(reader: ProtoReader): Migration {
                var from_sfu_id: String = ""
                val announced_tracks = mutableListOf<TrackInfo>()
                val subscriptions = mutableListOf<TrackSubscriptionDetails>()
                // The token must be passed back to endMessageAndGetUnknownFields after the loop.
                // That call closes this message and returns the bytes of every tag that fell into
                // the else branch.
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    // -1 marks the end of the message
                    if (tag == -1) break
                    when (tag) {
                        // If tag 1 appears more than once, the last value wins. Tags 2 and 3
                        // instead add one element per occurrence, so entries accumulate in wire
                        // order.
                        1 -> from_sfu_id = ProtoAdapter.STRING.decode(reader)
                        2 -> announced_tracks.add(TrackInfo.ADAPTER.decode(reader))
                        3 -> subscriptions.add(TrackSubscriptionDetails.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return Migration(
                    from_sfu_id = from_sfu_id,
                    announced_tracks = announced_tracks,
                    subscriptions = subscriptions,
                    unknownFields = unknownFields
                )
            }

            // Each nested TrackInfo and TrackSubscriptionDetails is redacted through its own
            // adapter and the unknown fields are dropped, while from_sfu_id is kept unchanged.
            override fun redact(value: Migration): Migration = value.copy(
                announced_tracks = value.announced_tracks.redactElements(TrackInfo.ADAPTER),
                subscriptions = value.subscriptions.redactElements(TrackSubscriptionDetails.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
