/*
 * Holds an optional participant count as an immutable protobuf message and converts it to and from
 * the binary wire format. The companion ADAPTER does all the byte work: encodedSize predicts the
 * length, the two encode methods write the field and any unrecognised bytes, and decode rebuilds
 * an instance from a ProtoReader. Bytes under tags that decode does not know are kept in
 * unknownFields, so a decode followed by an encode passes them through unchanged. Instances are
 * never modified after construction; copy and redact return new ones.
 */
package stream.video.sfu.event

import okio.ByteString
import kotlin.Deprecated
import kotlin.DeprecationLevel
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoReader
import com.squareup.wire.Syntax
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField

import stream.video.sfu.models.ParticipantCount

/**
 * participant_count stays null when tag 1 is absent, and with OMIT_IDENTITY a null value writes no
 * bytes, so an empty payload decodes to a message whose count is null.
 */
class HealthCheckResponse(
    @WireField(
        tag = 1,
        adapter = "stream.video.sfu.models.ParticipantCount#ADAPTER",
        jsonName = "participantCount",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val participant_count: ParticipantCount? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<HealthCheckResponse, Nothing>(ADAPTER, unknownFields) {
    fun copy(participant_count: ParticipantCount? = this.participant_count, unknownFields: ByteString = this.unknownFields): HealthCheckResponse = HealthCheckResponse(participant_count, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is HealthCheckResponse) return false
        // Two messages that differ only in bytes kept from unrecognised tags are not equal.
        if (unknownFields != other.unknownFields) return false
        if (participant_count != other.participant_count) return false
        return true
    }

    override fun hashCode(): Int {
        // super.hashCode caches the result, with 0 meaning not yet computed; a null
        // participant_count contributes 0 to the sum, since Kotlin's hashCode on a null reference
        // returns 0.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + participant_count.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        if (participant_count != null) result += """participant_count=$participant_count"""
        return result.joinToString(prefix = "HealthCheckResponse{", separator = ", ", postfix = "}")
    }

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Calling this always fails with AssertionError; make changed instances with copy instead.
     */
    override fun newBuilder(): Nothing {
        throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<HealthCheckResponse> = object : ProtoAdapter<HealthCheckResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            HealthCheckResponse::class,
            "type.googleapis.com/stream.video.sfu.event.HealthCheckResponse",
            Syntax.PROTO_3,
            null,
            "video/sfu/event/events.proto"
        ) {
            // Must agree byte for byte with what encode writes, because the length prefix written
            // before this message when it is nested comes from this value. Example: a count whose
            // own encoding is 4 bytes adds 1 key byte, 1 length byte and those 4 bytes, so 6, on
            // top of unknownFields.size.
            override fun encodedSize(value: HealthCheckResponse): Int {
                var size = value.unknownFields.size
                if (value.participant_count != null) {
                    size += ParticipantCount.ADAPTER.encodedSizeWithTag(
                        1,
                        value.participant_count
                    )
                }
                return size
            }

            override fun encode(writer: ProtoWriter, value: HealthCheckResponse) {
                if (value.participant_count != null) {
                    ParticipantCount.ADAPTER.encodeWithTag(writer, 1, value.participant_count)
                }
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its buffer from the end backwards, so writing the unknown
            // bytes first and the field last yields the same byte order as the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: HealthCheckResponse) {
                writer.writeBytes(value.unknownFields)
                if (value.participant_count != null) {
                    ParticipantCount.ADAPTER.encodeWithTag(writer, 1, value.participant_count)
                }
            }

            override fun decode(reader: ProtoReader): HealthCheckResponse {
                var participant_count: ParticipantCount? = null
                val token = reader.beginMessage()
                while (true) {
                    // nextTag returns -1 once the end of this message is reached, which ends the
                    // loop.
                    val tag = reader.nextTag()
                    if (tag == -1) break
                    when (tag) {
                        // If tag 1 appears more than once, each decoded value replaces the earlier
                        // one, so the last wins.
                        1 -> participant_count = ParticipantCount.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Returns the bytes of every tag passed to readUnknownField; the token from
                // beginMessage must be handed back so nested reads stay balanced.
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return HealthCheckResponse(
                    participant_count = participant_count,
                    unknownFields = unknownFields
                )
            }

            // Drops unrecognised bytes and passes the nested count through its own adapter's
            // redact; a null count stays null.
            override fun redact(value: HealthCheckResponse): HealthCheckResponse = value.copy(
                participant_count = value.participant_count?.let(ParticipantCount.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        /**
         * Fixed version identifier for Java serialization of this class.
         */
        private const val serialVersionUID: Long = 0L
    }
}
