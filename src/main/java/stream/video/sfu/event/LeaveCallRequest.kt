/*
 * Carries a request to leave a call as an immutable protobuf message with a session id and a
 * free-text reason, both empty strings by default, plus unrecognised bytes in unknownFields. Its
 * companion ADAPTER sizes, encodes, decodes and redacts instances, and leaves either string out of
 * the bytes when it is empty.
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

public class LeaveCallRequest(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        jsonName = "sessionId",
        label = WireField.Label.OMIT_IDENTITY
    )
    public val session_id: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY
    )
    public val reason: String = "",
    unknownFields: ByteString = ByteString.EMPTY
) : Message<LeaveCallRequest, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; " +
        "see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
    if (other === this) {
      return true
    }
    if (other !is LeaveCallRequest) {
      return false
    }
    // Unrecognised bytes count toward equality, so requests with the same session_id and reason
    // but different unknown fields are not equal.
    if (unknownFields != other.unknownFields) {
      return false
    }
    if (session_id != other.session_id) {
      return false
    }
    if (reason != other.reason) {
      return false
    }
    return true
  }

   override fun hashCode(): Int {
    // Cached in the base class after the first call; 0 means not cached, so a hash of 0 is
    // recomputed each time.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + session_id.hashCode()
      result = result * 37 + reason.hashCode()
      super.hashCode = result
    }
    return result
  }

    override fun toString(): String {
    val result = mutableListOf<String>()
    // Both strings go through sanitize before printing and, unlike the optional fields of
    // JoinResponse, always appear even when empty.
    result += """session_id=${sanitize(session_id)}"""
    result += """reason=${sanitize(reason)}"""
    return result.joinToString(prefix = "LeaveCallRequest{", separator = ", ", postfix = "}")
  }

    /**
     * Builds a new request; unknownFields carry over unless replaced.
     */
    public fun copy(
    session_id: String = this.session_id,
    reason: String = this.reason,
    unknownFields: ByteString = this.unknownFields
  ): LeaveCallRequest = LeaveCallRequest(session_id, reason, unknownFields)

    public companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    public val ADAPTER: ProtoAdapter<LeaveCallRequest> = object : ProtoAdapter<LeaveCallRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      LeaveCallRequest::class, 
      "type.googleapis.com/stream.video.sfu.event.LeaveCallRequest", 
      Syntax.PROTO_3, 
      null, 
      "video/sfu/event/events.proto"
    ) {
      // Empty strings add nothing; for example session_id "abc" adds 5 bytes (1 tag, 1 length, 3
      // UTF-8 bytes) and an empty reason adds 0, giving 5 plus the unknown field bytes.
      override fun encodedSize(value: LeaveCallRequest): Int {
        var size = value.unknownFields.size
        if (value.session_id != "") {
          size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.session_id)
        }
        if (value.reason != "") {
          size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.reason)
        }
        return size
      }

      override fun encode(writer: ProtoWriter, value: LeaveCallRequest): Unit {
        if (value.session_id != "") {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.session_id)
        }
        if (value.reason != "") {
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.reason)
        }
        writer.writeBytes(value.unknownFields)
      }

      // Written back to front, so reason is written before session_id here to land after it in the
      // final bytes, matching the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: LeaveCallRequest): Unit {
        writer.writeBytes(value.unknownFields)
        if (value.reason != "") {
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.reason)
        }
        if (value.session_id != "") {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.session_id)
        }
      }

      override fun decode(reader: ProtoReader): LeaveCallRequest {
        var session_id: String = ""
        var reason: String = ""
        // A tag seen twice keeps its last value, and any tag other than 1 or 2 is skipped and
        // returned as unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> session_id = ProtoAdapter.STRING.decode(reader)
            2 -> reason = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return LeaveCallRequest(
          session_id = session_id,
          reason = reason,
          unknownFields = unknownFields
        )
      }

      // Only unknownFields is cleared; session_id and reason are kept as they are.
      override fun redact(value: LeaveCallRequest): LeaveCallRequest = value.copy(
      unknownFields = ByteString.EMPTY
      )
    }
  }
}
