/*
 * Carries the event that a participant left a call as a proto3 message holding a call id string,
 * an optional Participant and the raw bytes of any fields this class does not recognise. The
 * companion ADAPTER turns instances into bytes and back: encodedSize gives the length, either
 * encode overload writes the fields, and decode rebuilds an instance through the constructor.
 * Fields at their default value, an empty call id or a null participant, are never written, so
 * decoding returns those same defaults. Equality, hashing and copy all include the kept unknown
 * bytes, while redact drops them.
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
 * A participant left the call.
 */
 class ParticipantLeft(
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
) : Message<ParticipantLeft, Nothing>(ADAPTER, unknownFields) {

    /** the participant who left */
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
     * This always throws, and DeprecationLevel.HIDDEN keeps Kotlin callers from reaching it, so
     * instances are built with the constructor or copy instead.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Unknown bytes are compared as well, so two events with the same call id and participant but
     * different unrecognised fields are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ParticipantLeft) return false
        if (unknownFields != other.unknownFields) return false
        if (call_cid != other.call_cid) return false
        if (participant != other.participant) return false
        return true
    }

    override fun hashCode(): Int {
        // The cached value lives in the hashCode field inherited from Message, and zero means it
        // has not been computed yet; a result that happens to be zero is therefore recomputed on
        // every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Fields are folded in with multiplier 37 in a fixed order: with unknown-bytes hash h,
            // call id hash c and participant hash p, the result is (h*37 + c)*37 + p, and a null
            // participant contributes 0.
            result = result * 37 + call_cid.hashCode()
            result = result * 37 + (participant?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // The call id is always printed after passing through sanitize, while the participant
        // appears only when set, so an event without one prints as ParticipantLeft{call_cid=...}.
        result += """call_cid=${sanitize(call_cid)}"""
        if (participant != null) result += """participant=$participant"""
        return result.joinToString(prefix = "ParticipantLeft{", separator = ", ", postfix = "}")
    }

    fun copy(
        call_cid: String = this.call_cid,
        participant: Participant? = this.participant,
        unknownFields: ByteString = this.unknownFields
    ): ParticipantLeft = ParticipantLeft(call_cid, participant, unknownFields)

    companion object {
        private const val serialVersionUID: Long = 0L

        @JvmField
        val ADAPTER: ProtoAdapter<ParticipantLeft> = object : ProtoAdapter<ParticipantLeft>(
            FieldEncoding.LENGTH_DELIMITED,
            ParticipantLeft::class,
            "type.googleapis.com/stream.video.sfu.event.ParticipantLeft",
            Syntax.PROTO_3,
            null,
            "video/sfu/event/events.proto"
        ) {
            override fun encodedSize(`value`: ParticipantLeft): Int {
                var size = value.unknownFields.size
                // The size is the unknown bytes plus each non-default field with its tag and
                // length prefix; a field skipped here must also be skipped in both encode
                // overloads, or the declared length will not match the bytes written.
                if (value.call_cid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.call_cid)
                if (value.participant != null) size += Participant.ADAPTER.encodedSizeWithTag(2, value.participant)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: ParticipantLeft) {
                // The forward writer emits tag 1, then tag 2, then the unknown bytes.
                if (value.call_cid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.call_cid)
                if (value.participant != null) Participant.ADAPTER.encodeWithTag(writer, 2, value.participant)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, `value`: ParticipantLeft) {
                // The reverse writer fills its buffer from the end, so these steps run in the
                // opposite order to produce the same byte layout as the forward encode.
                writer.writeBytes(value.unknownFields)
                if (value.participant != null) Participant.ADAPTER.encodeWithTag(writer, 2, value.participant)
                if (value.call_cid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.call_cid)
            }

            override fun decode(reader: ProtoReader): ParticipantLeft {
                var call_cid: String = ""
                var participant: Participant? = null
                // forEachTag walks every tag until the message ends and returns the bytes
                // collected by readUnknownField; if a tag repeats, its last value wins, and a
                // missing tag leaves the default set above.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> call_cid = ProtoAdapter.STRING.decode(reader)
                        2 -> participant = Participant.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ParticipantLeft(
                    call_cid = call_cid,
                    participant = participant,
                    unknownFields = unknownFields
                )
            }

            // The call id is kept, the nested participant is redacted through its own adapter, and
            // the unknown bytes are discarded entirely.
            override fun redact(`value`: ParticipantLeft): ParticipantLeft = value.copy(
                participant = value.participant?.let(Participant.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
