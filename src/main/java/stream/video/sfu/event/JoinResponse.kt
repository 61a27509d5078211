/*
 * Models the join reply as an immutable protobuf message holding the call state, a reconnect flag,
 * a fast-reconnect deadline in seconds and a list of publish options, plus unrecognised bytes kept
 * in unknownFields. The companion ADAPTER is the one path to and from bytes: encodedSize and both
 * encode overloads produce the same field order, decode rebuilds an instance, and redact drops
 * unknownFields and redacts nested messages. equals, hashCode and toString read the same five
 * values, and copy returns a new instance instead of changing this one.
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
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import okio.ByteString
import stream.video.sfu.models.CallState
import stream.video.sfu.models.PublishOption

/**
 * Fields marked OMIT_IDENTITY are left out of the encoding when they hold their default (null,
 * false or 0), so a decoded default and an absent field cannot be told apart.
 */
public class JoinResponse(
    @field:WireField(
        tag = 1,
        adapter = "stream.video.sfu.models.CallState#ADAPTER",
        jsonName = "callState",
        label = WireField.Label.OMIT_IDENTITY
    )
    public val call_state: CallState? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY
    )
    public val reconnected: Boolean = false,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        jsonName = "fastReconnectDeadlineSeconds",
        label = WireField.Label.OMIT_IDENTITY
    )
    public val fast_reconnect_deadline_seconds: Int = 0,
    publish_options: List<PublishOption> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<JoinResponse, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 4,
        adapter = "stream.video.sfu.models.PublishOption#ADAPTER",
        jsonName = "publishOptions",
        label = WireField.Label.REPEATED
    )
    /**
     * Stored as an immutable copy of the constructor argument, so later changes to the caller's
     * list are not seen here.
     */
    public val publish_options: List<PublishOption> = immutableCopyOf("publish_options", publish_options)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws AssertionError and is hidden from Kotlin callers; use copy to derive a changed
     * instance.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; " +
        "see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
    if (other === this) {
      return true
    }
    if (other !is JoinResponse) {
      return false
    }
    // Unknown fields take part in equality, so two messages with equal known fields but different
    // unrecognised bytes are not equal.
    if (unknownFields != other.unknownFields) {
      return false
    }
    if (call_state != other.call_state) {
      return false
    }
    if (reconnected != other.reconnected) {
      return false
    }
    if (fast_reconnect_deadline_seconds != other.fast_reconnect_deadline_seconds) {
      return false
    }
    if (publish_options != other.publish_options) {
      return false
    }
    return true
  }

   override fun hashCode(): Int {
    // The hash is cached in the base class field, with 0 meaning not yet computed; a hash that
    // happens to be 0 is recomputed on every call, giving the same value each time since no field
    // changes.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (call_state?.hashCode() ?: 0)
      result = result * 37 + reconnected.hashCode()
      result = result * 37 + fast_reconnect_deadline_seconds.hashCode()
      result = result * 37 + publish_options.hashCode()
      super.hashCode = result
    }
    return result
  }

    override fun toString(): String {
    val result = mutableListOf<String>()
    if (call_state != null) {
      result += """call_state=$call_state"""
    }
    // reconnected and the deadline are always printed, while call_state appears only when non-null
    // and publish_options only when non-empty.
    result += """reconnected=$reconnected"""
    result += """fast_reconnect_deadline_seconds=$fast_reconnect_deadline_seconds"""
    if (publish_options.isNotEmpty()) {
      result += """publish_options=$publish_options"""
    }
    return result.joinToString(prefix = "JoinResponse{", separator = ", ", postfix = "}")
  }

    public fun copy(
    call_state: CallState? = this.call_state,
    reconnected: Boolean = this.reconnected,
    fast_reconnect_deadline_seconds: Int = this.fast_reconnect_deadline_seconds,
    publish_options: List<PublishOption> = this.publish_options,
    unknownFields: ByteString = this.unknownFields
  ): JoinResponse = JoinResponse(call_state, reconnected, fast_reconnect_deadline_seconds,
      publish_options, unknownFields)

    public companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    public val ADAPTER: ProtoAdapter<JoinResponse> = object : ProtoAdapter<JoinResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      JoinResponse::class, 
      "type.googleapis.com/stream.video.sfu.event.JoinResponse", 
      Syntax.PROTO_3, 
      null, 
      "video/sfu/event/events.proto"
    ) {
      // Must agree with encode byte for byte; for example reconnected=true adds 2 bytes (tag and
      // value), a deadline of 30 adds 2, 300 needs a two-byte varint and adds 3, and defaults add
      // nothing.
      override fun encodedSize(value: JoinResponse): Int {
        var size = value.unknownFields.size
        if (value.call_state != null) {
          size += CallState.ADAPTER.encodedSizeWithTag(1, value.call_state)
        }
        if (value.reconnected != false) {
          size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.reconnected)
        }
        if (value.fast_reconnect_deadline_seconds != 0) {
          size += ProtoAdapter.INT32.encodedSizeWithTag(3, value.fast_reconnect_deadline_seconds)
        }
        // Each option is written as its own length-delimited entry with tag 4, so an empty list
        // adds 0 bytes and needs no guard.
        size += PublishOption.ADAPTER.asRepeated().encodedSizeWithTag(4, value.publish_options)
        return size
      }

      override fun encode(writer: ProtoWriter, value: JoinResponse): Unit {
        if (value.call_state != null) {
          CallState.ADAPTER.encodeWithTag(writer, 1, value.call_state)
        }
        if (value.reconnected != false) {
          ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.reconnected)
        }
        if (value.fast_reconnect_deadline_seconds != 0) {
          ProtoAdapter.INT32.encodeWithTag(writer, 3, value.fast_reconnect_deadline_seconds)
        }
        PublishOption.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.publish_options)
        writer.writeBytes(value.unknownFields)
      }

      // This writer fills its buffer from the end, so the steps run in reverse (unknown fields,
      // then tag 4 down to tag 1) to yield the same byte order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: JoinResponse): Unit {
        writer.writeBytes(value.unknownFields)
        PublishOption.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.publish_options)
        if (value.fast_reconnect_deadline_seconds != 0) {
          ProtoAdapter.INT32.encodeWithTag(writer, 3, value.fast_reconnect_deadline_seconds)
        }
        if (value.reconnected != false) {
          ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.reconnected)
        }
        if (value.call_state != null) {
          CallState.ADAPTER.encodeWithTag(writer, 1, value.call_state)
        }
      }

      override fun decode(reader: ProtoReader): JoinResponse {
        var call_state: CallState? = null
        var reconnected: Boolean = false
        var fast_reconnect_deadline_seconds: Int = 0
        val publish_options = mutableListOf<PublishOption>()
        // forEachTag walks every field in the input and returns the bytes of the tags this when
        // skips; a repeated tag 1, 2 or 3 replaces the earlier value, while each tag 4 entry is
        // appended.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> call_state = CallState.ADAPTER.decode(reader)
            2 -> reconnected = ProtoAdapter.BOOL.decode(reader)
            3 -> fast_reconnect_deadline_seconds = ProtoAdapter.INT32.decode(reader)
            4 -> publish_options.add(PublishOption.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return JoinResponse(
          call_state = call_state,
          reconnected = reconnected,
          fast_reconnect_deadline_seconds = fast_reconnect_deadline_seconds,
          publish_options = publish_options,
          unknownFields = unknownFields
        )
      }

      // Returns a copy with call_state and each publish option passed through their own adapters'
      // redact and with unknownFields dropped; the scalar fields are kept as they are.
      override fun redact(value: JoinResponse): JoinResponse = value.copy(
      call_state = value.call_state?.let(CallState.ADAPTER::redact),
      publish_options = value.publish_options.redactElements(PublishOption.ADAPTER),
      unknownFields = ByteString.EMPTY
      )
    }
  }
}
