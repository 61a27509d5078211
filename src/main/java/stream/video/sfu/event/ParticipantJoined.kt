/*
 * Holds an immutable proto3 message with a call_cid string, an optional Participant and an
 * is_pinned flag, and converts it to and from protobuf bytes through the companion ADAPTER. Each
 * field left at its default ("", null or false) is skipped by encodedSize and by both encode
 * methods, and decode returns that same default for it. Unrecognized tags are kept in
 * unknownFields and written back after the known ones, and equals, hashCode and copy all include
 * them.
 */
package stream.video.sfu.event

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
import stream.video.sfu.models.Participant

/**
 * An absent participant is represented by null rather than by an empty message, so hashCode,
 * toString, redact and the adapter all check for null before using it.
 */
class ParticipantJoined(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "callCid",
    )
    val call_cid: String = "",
    @field:WireField(
        tag = 2,
        adapter = "stream.video.sfu.models.Participant#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val participant: Participant? = null,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "isPinned",
    )
    val is_pinned: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ParticipantJoined, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * This always throws; Kotlin callers cannot see it and use copy to change fields.
     */
    public override fun newBuilder(): Nothing {
        throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")
    }

    public fun copy(
        call_cid: String = this.call_cid,
        participant: Participant? = this.participant,
        is_pinned: Boolean = this.is_pinned,
        unknownFields: ByteString = this.unknownFields,
    ): ParticipantJoined = ParticipantJoined(call_cid, participant, is_pinned, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ParticipantJoined) return false
        // Unknown bytes take part in equality, so messages that differ only in unrecognized fields
        // are unequal.
        if (unknownFields != other.unknownFields) return false
        if (call_cid != other.call_cid) return false
        if (participant != other.participant) return false
        if (is_pinned != other.is_pinned) return false
        return true
    }

    override fun hashCode(): Int {
        // The value cached in super.hashCode is reused unless it is 0, so a hash that computes to
        // 0 is rebuilt on each call.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + call_cid.hashCode()
            // A null participant contributes 0 to the 37-based fold.
            result = result * 37 + (participant?.hashCode() ?: 0)
            result = result * 37 + is_pinned.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """call_cid=${sanitize(call_cid)}"""
        if (participant != null) result += """participant=$participant"""
        // is_pinned is printed even when false, while participant appears only when present.
        result += """is_pinned=$is_pinned"""
        return result.joinToString(prefix = "ParticipantJoined{", separator = ", ", postfix = "}")
    }

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<ParticipantJoined> = object :
            ProtoAdapter<ParticipantJoined>(
                FieldEncoding.LENGTH_DELIMITED,
                ParticipantJoined::class,
                "type.googleapis.com/stream.video.sfu.event.ParticipantJoined",
                Syntax.PROTO_3,
                null,
                "video/sfu/event/events.proto"
            ) {
            override fun encodedSize(value: ParticipantJoined): Int {
                var size = value.unknownFields.size
                if (value.call_cid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
                    value.call_cid)
                if (value.participant != null) size +=
                    Participant.ADAPTER.encodedSizeWithTag(2, value.participant)
                // For example, is_pinned true adds 2 bytes: one key byte for tag 3 with the varint
                // wire type and one byte for the value 1.
                if (value.is_pinned != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3,
                    value.is_pinned)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ParticipantJoined) {
                if (value.call_cid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
                    value.call_cid)
                if (value.participant != null) Participant.ADAPTER.encodeWithTag(writer, 2,
                    value.participant)
                if (value.is_pinned != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3,
                    value.is_pinned)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: ParticipantJoined) {
                // The reverse writer builds the bytes back to front, so writing the unknown fields
                // first and tag 1 last gives the same order as the forward encode: tag 1, 2, 3,
                // then the unknown fields.
                writer.writeBytes(value.unknownFields)
                if (value.is_pinned != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3,
                    value.is_pinned)
                if (value.participant != null) Participant.ADAPTER.encodeWithTag(writer, 2,
                    value.participant)
                if (value.call_cid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
                    value.call_cid)
            }

            override fun decode(reader: ProtoReader): ParticipantJoined {
                var call_cid: String = ""
                var participant: Participant? = null
                var is_pinned: Boolean = false
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    // -1 marks the end of the message
                    if (tag == -1) break
                    when (tag) {
                        1 -> call_cid = ProtoAdapter.STRING.decode(reader)
                        // A repeated tag overwrites the earlier value, so the last entry for tag
                        // 1, 2 or 3 wins, and a second participant replaces the first rather than
                        // merging with it.
                        2 -> participant = Participant.ADAPTER.decode(reader)
                        3 -> is_pinned = ProtoAdapter.BOOL.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // This must follow the loop and use the token from beginMessage. It closes the
                // message and returns the bytes of every tag that fell into the else branch.
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return ParticipantJoined(
                    call_cid = call_cid,
                    participant = participant,
                    is_pinned = is_pinned,
                    unknownFields = unknownFields
                )
            }

            // Only the nested participant is redacted, through Participant.ADAPTER and only when
            // present; call_cid and is_pinned stay as they are, and the unknown fields are
            // dropped.
            override fun redact(value: ParticipantJoined): ParticipantJoined = value.copy(
                participant = value.participant?.let(Participant.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
