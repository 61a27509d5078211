/*
 * Carries an updated CallGrants snapshot and a text message as an immutable proto3 message, and
 * the companion ADAPTER maps it to and from protobuf bytes. Null grants and an empty message are
 * the defaults: encode omits them, and decode returns them when tag 1 or 2 is missing.
 * Unrecognised tags are read into unknownFields, written after the known fields, and counted in
 * equals and hashCode. redact clears those bytes and passes the grants through
 * CallGrants.ADAPTER.redact, keeping message as it is.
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
import stream.video.sfu.models.CallGrants

/**
 * The defaults match what decode produces for empty input, so CallGrantsUpdated() equals the
 * result of decoding zero bytes.
 */
class CallGrantsUpdated(
    current_grants: CallGrants? = null,
    message: String = "",
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CallGrantsUpdated, Nothing>(ADAPTER, unknownFields) {
    @WireField(
        tag = 1,
        adapter = "stream.video.sfu.models.CallGrants#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "currentGrants"
    )
    val current_grants: CallGrants? = current_grants

    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY
    )
    /**
     * This is never null. An empty string means the field was absent or sent empty, and the wire
     * form cannot tell those apart.
     */
    val message: String = message

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; " +
            "see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CallGrantsUpdated) return false
        if (unknownFields != other.unknownFields) return false
        if (current_grants != other.current_grants) return false
        if (message != other.message) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Null grants contribute 0 to the hash, which keeps it consistent with equals treating
            // two nulls as equal.
            result = result * 37 + (current_grants?.hashCode() ?: 0)
            result = result * 37 + message.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        if (current_grants != null) result += """current_grants=$current_grants"""
        // The message text goes through sanitize before it is printed. The grants are printed only
        // when present.
        result += """message=${sanitize(message)}"""
        return result.joinToString(prefix = "CallGrantsUpdated{", separator = ", ", postfix = "}")
    }

    fun copy(
        current_grants: CallGrants? = this.current_grants,
        message: String = this.message,
        unknownFields: ByteString = this.unknownFields
    ): CallGrantsUpdated = CallGrantsUpdated(current_grants, message, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CallGrantsUpdated> = object : ProtoAdapter<CallGrantsUpdated>(
            FieldEncoding.LENGTH_DELIMITED, 
            CallGrantsUpdated::class, 
            "type.googleapis.com/stream.video.sfu.event.CallGrantsUpdated", 
            Syntax.PROTO_3, 
            null, 
            "video/sfu/event/events.proto"
        ) {
            override fun encodedSize(`value`: CallGrantsUpdated): Int {
                var size = value.unknownFields.size
                if (value.current_grants != null) size += CallGrants.ADAPTER.encodedSizeWithTag(1, value.current_grants)
                // Only non-empty text is counted: one key byte for tag 2, a length varint, then
                // the UTF-8 bytes. For example, "hi" adds 1 + 1 + 2 = 4 bytes.
                if (value.message != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.message)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: CallGrantsUpdated) {
                if (value.current_grants != null) CallGrants.ADAPTER.encodeWithTag(writer, 1, value.current_grants)
                if (value.message != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message)
                writer.writeBytes(value.unknownFields)
            }

            // Fields go in reverse tag order because the writer prepends. The output then reads
            // tag 1, tag 2, then the unknown bytes, the same as the forward encode.
            override fun encode(writer: ReverseProtoWriter, `value`: CallGrantsUpdated) {
                writer.writeBytes(value.unknownFields)
                if (value.message != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message)
                if (value.current_grants != null) CallGrants.ADAPTER.encodeWithTag(writer, 1, value.current_grants)
            }

            override fun decode(reader: ProtoReader): CallGrantsUpdated {
                var current_grants: CallGrants? = null
                var message: String = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If tag 1 appears twice, the second CallGrants replaces the first rather
                        // than being merged with it.
                        1 -> current_grants = CallGrants.ADAPTER.decode(reader)
                        2 -> message = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CallGrantsUpdated(
                    current_grants = current_grants,
                    message = message,
                    unknownFields = unknownFields
                )
            }

            // message is kept as it is; only the nested grants are redacted and the unknown bytes
            // cleared.
            override fun redact(`value`: CallGrantsUpdated): CallGrantsUpdated = value.copy(
                current_grants = value.current_grants?.let(CallGrants.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
