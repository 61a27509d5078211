/*
 * Carries the event that a participant in a call was updated, using a proto3 message with a call
 * id, an optional Participant and any unrecognised field bytes. Instances flow through the
 * companion ADAPTER: encodedSize first fixes the length, an encode overload writes only the
 * non-default fields, and decode reads tags back into constructor arguments. Values left at their
 * default, an empty call id or a null participant, never reach the wire, so a round trip yields
 * those same defaults. The unknown bytes take part in equals, hashCode and copy, and redact is the
 * one path that clears them.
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
import com.squareup.wire.`internal`.sanitize
import okio.ByteString
import stream.video.sfu.models.Participant

/**
 * A participant was updated.
 */
 class ParticipantUpdated(
    /** the call id */
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "callCid"
    )
    val call_cid: String = "",
    participant: Participant? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<ParticipantUpdated, Nothing>(ADAPTER, unknownFields) {

    /** the participant who was updated */
    @WireField(
        tag = 2,
        adapter = "stream.video.sfu.models.Participant#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY
    )
    val participant: Participant? = participant

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * This throws unconditionally and is hidden from Kotlin, so copy is the way to derive a
     * changed instance.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Comparison starts with the unknown bytes, so messages that differ only in fields this class
     * cannot read still count as different.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ParticipantUpdated) return false
        if (unknownFields != other.unknownFields) return false
        if (call_cid != other.call_cid) return false
        if (participant != other.participant) return false
        return true
    }

    override fun hashCode(): Int {
        // A zero in the inherited hashCode field marks the value as not yet computed; a real hash
        // of zero is simply recomputed on each call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step multiplies by 37 before adding the next field, so for hashes h, c and p
            // the result is (h*37 + c)*37 + p, and p is 0 when there is no participant.
            result = result * 37 + call_cid.hashCode()
            result = result * 37 + (participant?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // The call id is always listed and passed through sanitize, while the participant is added
        // only when non-null, so a bare event prints as ParticipantUpdated{call_cid=...}.
        result += """call_cid=${sanitize(call_cid)}"""
        if (participant != null) result += """participant=$participant"""
        return result.joinToString(prefix = "ParticipantUpdated{", separator = ", ", postfix = "}")
    }

    fun copy(
        call_cid: String = this.call_cid,
        participant: Participant? = this.participant,
        unknownFields: ByteString = this.unknownFields
    ): ParticipantUpdated = ParticipantUpdated(call_cid, participant, unknownFields)

    companion object {
        private const val serialVersionUID: Long = 0L

        @JvmField
        val ADAPTER: ProtoAdapter<ParticipantUpdated> = object : ProtoAdapter<ParticipantUpdated>(
            FieldEncoding.LENGTH_DELIMITED,
            ParticipantUpdated::class,
            "type.googleapis.com/stream.video.sfu.event.ParticipantUpdated",
            Syntax.PROTO_3,
            null,
            "video/sfu/event/events.proto"
        ) {
            override fun encodedSize(`value`: ParticipantUpdated): Int {
                var size = value.unknownFields.size
                // Only non-default fields add their tagged size, which mirrors the conditions in
                // both encode overloads; changing one condition without the others breaks the
                // length prefix.
                if (value.call_cid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.call_cid)
                if (value.participant != null) size += Participant.ADAPTER.encodedSizeWithTag(2, value.participant)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: ParticipantUpdated) {
                // Fields are written in tag order, followed by the preserved unknown bytes.
                if (value.call_cid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.call_cid)
                if (value.participant != null) Participant.ADAPTER.encodeWithTag(writer, 2, value.participant)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, `value`: ParticipantUpdated) {
                // Reverse writing builds the output back to front, so writing the unknown bytes
                // first and tag 1 last gives the same final order as the forward encode.
                writer.writeBytes(value.unknownFields)
                if (value.participant != null) Participant.ADAPTER.encodeWithTag(writer, 2, value.participant)
                if (value.call_cid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.call_cid)
            }

            override fun decode(reader: ProtoReader): ParticipantUpdated {
                var call_cid: String = ""
                var participant: Participant? = null
                // Each recognised tag overwrites its local value, so a repeated tag keeps its last
                // occurrence; any other tag is stored by readUnknownField and returned by
                // forEachTag as the new unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> call_cid = ProtoAdapter.STRING.decode(reader)
                        2 -> participant = Participant.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ParticipantUpdated(
                    call_cid = call_cid,
                    participant = participant,
                    unknownFields = unknownFields
                )
            }

            // The call id stays as it is, the participant is redacted by the Participant adapter
            // when present, and all unknown bytes are removed.
            override fun redact(`value`: ParticipantUpdated): ParticipantUpdated = value.copy(
                participant = value.participant?.let(Participant.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
