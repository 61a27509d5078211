/*
 * Holds one protobuf request whose payload is at most one of a join, health-check or leave-call
 * request, and converts it to and from the wire format through the ADAPTER in its companion. The
 * constructor enforces that one-of rule, so direct construction, copy, decode and redact all fail
 * with IllegalArgumentException when more than one payload is set. Encoding hands each payload to
 * that payload type's own ADAPTER under tags 1 to 3 and then appends the unknown field bytes kept
 * from decoding. Decoding reverses this and keeps unrecognised tags in unknownFields, which
 * equals, hashCode and encoding all take into account.
 */
package stream.video.sfu.event

import okio.ByteString
import kotlin.Deprecated
import kotlin.DeprecationLevel
import com.squareup.wire.FieldEncoding
import com.squareup.wire.internal.countNonNull
import com.squareup.wire.ProtoReader
import com.squareup.wire.Syntax
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class SfuRequest(
    join_request: JoinRequest? = null,
    health_check_request: HealthCheckRequest? = null,
    leave_call_request: LeaveCallRequest? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<SfuRequest, Nothing>(ADAPTER, unknownFields) {
    init {
        // countNonNull counts the non-null arguments, so passing join_request and
        // leave_call_request together gives 2 and the require throws IllegalArgumentException.
        require(countNonNull(join_request, health_check_request, leave_call_request) <= 1) {
            "At most one of join_request, health_check_request, leave_call_request may be non-null"
        }
    }

    /**
     * All three payload fields share oneofName request_payload, which marks them as alternatives
     * in the schema; the require in init is what enforces that at runtime.
     */
    @WireField(
        tag = 1,
        oneofName = "request_payload",
        adapter = "stream.video.sfu.event.JoinRequest#ADAPTER",
        jsonName = "joinRequest",
    )
    val join_request: JoinRequest? = join_request

    @WireField(
        tag = 2,
        oneofName = "request_payload",
        adapter = "stream.video.sfu.event.HealthCheckRequest#ADAPTER",
        jsonName = "healthCheckRequest",
    )
    val health_check_request: HealthCheckRequest? = health_check_request

    @WireField(
        tag = 3,
        oneofName = "request_payload",
        adapter = "stream.video.sfu.event.LeaveCallRequest#ADAPTER",
        jsonName = "leaveCallRequest",
    )
    val leave_call_request: LeaveCallRequest? = leave_call_request

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws AssertionError, and DeprecationLevel.HIDDEN keeps it out of reach of Kotlin
     * callers; use copy to derive a changed instance.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SfuRequest) return false
        // Unknown bytes take part in equality, so two requests with the same payload but different
        // unrecognised bytes from decoding are not equal.
        if (unknownFields != other.unknownFields) return false
        if (join_request != other.join_request) return false
        if (health_check_request != other.health_check_request) return false
        if (leave_call_request != other.leave_call_request) return false
        return true
    }

    override fun hashCode(): Int {
        // hashCode here is the cached field inherited from Message, with 0 meaning not yet
        // computed, so a request whose combined hash is really 0 is recomputed on every call; a
        // null payload adds 0 because hashCode on a null reference returns 0.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + join_request.hashCode()
            result = result * 37 + health_check_request.hashCode()
            result = result * 37 + leave_call_request.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Only non-null payloads are listed, so a request with no payload prints SfuRequest{}.
        if (join_request != null) result += """join_request=$join_request"""
        if (health_check_request != null) result += """health_check_request=$health_check_request"""
        if (leave_call_request != null) result += """leave_call_request=$leave_call_request"""
        return result.joinToString(prefix = "SfuRequest{", separator = ", ", postfix = "}")
    }

    /**
     * Builds through the constructor, so the one-of check runs again: calling
     * copy(health_check_request = x) on a request that has join_request set, without also passing
     * join_request = null, throws.
     */
    fun copy(
        join_request: JoinRequest? = this.join_request,
        health_check_request: HealthCheckRequest? = this.health_check_request,
        leave_call_request: LeaveCallRequest? = this.leave_call_request,
        unknownFields: ByteString = this.unknownFields,
    ): SfuRequest = SfuRequest(join_request, health_check_request, leave_call_request, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<SfuRequest> = object : ProtoAdapter<SfuRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            SfuRequest::class,
            "type.googleapis.com/stream.video.sfu.event.SfuRequest",
            Syntax.PROTO_3,
            null,
            """video/sfu/event/events.proto""",
        ) {
            override fun encodedSize(`value`: SfuRequest): Int {
                var size = value.unknownFields.size
                // encodedSizeWithTag returns 0 for a null value, so only the payload that is set
                // adds its tag, length and body to the size.
                size += JoinRequest.ADAPTER.encodedSizeWithTag(1, value.join_request)
                size += HealthCheckRequest.ADAPTER.encodedSizeWithTag(2, value.health_check_request)
                size += LeaveCallRequest.ADAPTER.encodedSizeWithTag(3, value.leave_call_request)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: SfuRequest) {
                JoinRequest.ADAPTER.encodeWithTag(writer, 1, value.join_request)
                HealthCheckRequest.ADAPTER.encodeWithTag(writer, 2, value.health_check_request)
                LeaveCallRequest.ADAPTER.encodeWithTag(writer, 3, value.leave_call_request)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from the end, so fields go in the opposite order
            // to produce the same layout as the forward encode: tag 1, then 2, then 3, then the
            // unknown bytes.
            override fun encode(writer: ReverseProtoWriter, `value`: SfuRequest) {
                writer.writeBytes(value.unknownFields)
                LeaveCallRequest.ADAPTER.encodeWithTag(writer, 3, value.leave_call_request)
                HealthCheckRequest.ADAPTER.encodeWithTag(writer, 2, value.health_check_request)
                JoinRequest.ADAPTER.encodeWithTag(writer, 1, value.join_request)
            }

            override fun decode(reader: ProtoReader): SfuRequest {
                var join_request: JoinRequest? = null
                var health_check_request: HealthCheckRequest? = null
                var leave_call_request: LeaveCallRequest? = null
                // forEachTag reads tags until the message ends and returns the bytes kept by
                // readUnknownField; a repeated tag replaces the earlier value, and if the input
                // carries two different payload tags both locals are set and the constructor below
                // rejects them.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> join_request = JoinRequest.ADAPTER.decode(reader)
                        2 -> health_check_request = HealthCheckRequest.ADAPTER.decode(reader)
                        3 -> leave_call_request = LeaveCallRequest.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return SfuRequest(
                    join_request = join_request,
                    health_check_request = health_check_request,
                    leave_call_request = leave_call_request,
                    unknownFields = unknownFields
                )
            }

            // Redaction recurses into whichever payload is set and drops the unknown bytes, so
            // only known, redacted content survives.
            override fun redact(`value`: SfuRequest): SfuRequest = value.copy(
                join_request = value.join_request?.let(JoinRequest.ADAPTER::redact),
                health_check_request = value.health_check_request?.let(HealthCheckRequest.ADAPTER::redact),
                leave_call_request = value.leave_call_request?.let(LeaveCallRequest.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
