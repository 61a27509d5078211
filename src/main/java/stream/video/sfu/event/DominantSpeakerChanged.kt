/*
 * Holds a proto3 message with two string fields, a user id and a session id, and converts it to
 * and from bytes through the companion ADAPTER. An empty string is the default: it is skipped when
 * sizing and encoding, and restored when the field is absent while decoding. A message with both
 * ids empty therefore encodes to only its unknown bytes. Unrecognised tags are collected into
 * unknownFields and written back after the two strings. Instances are immutable, so copy is the
 * way to derive a changed one.
 */
package stream.video.sfu.event

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireField
import com.squareup.wire.internal.sanitize
import okio.ByteString

class DominantSpeakerChanged(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "userId",
  )
  val user_id: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "sessionId",
  )
  val session_id: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<DominantSpeakerChanged, Nothing>(ADAPTER, unknownFields) {
  fun copy(
    user_id: String = this.user_id,
    session_id: String = this.session_id,
    unknownFields: ByteString = this.unknownFields,
  ): DominantSpeakerChanged = DominantSpeakerChanged(user_id, session_id, unknownFields)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DominantSpeakerChanged) return false
    // Unknown bytes count toward equality, so a decoded message can differ from one built in code
    // with the same two ids.
    if (unknownFields != other.unknownFields) return false
    if (user_id != other.user_id) return false
    if (session_id != other.session_id) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is computed once and stored in the inherited hashCode field. Caching works because
    // every property is a val, so the result cannot change afterward.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + user_id.hashCode()
      result = result * 37 + session_id.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Both ids always appear in the text, even when they are empty.
    result += """user_id=${sanitize(user_id)}"""
    result += """session_id=${sanitize(session_id)}"""
    return result.joinToString(prefix = "DominantSpeakerChanged{", separator = ", ", postfix = "}")
  }

  @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
  override fun newBuilder() = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<DominantSpeakerChanged> = object :
        ProtoAdapter<DominantSpeakerChanged>(
      FieldEncoding.LENGTH_DELIMITED, 
      DominantSpeakerChanged::class, 
      "type.googleapis.com/stream.video.sfu.event.DominantSpeakerChanged", 
      PROTO_3, 
      null, 
      "video/sfu/event/events.proto"
    ) {
      override fun encodedSize(value: DominantSpeakerChanged): Int {
        var size = value.unknownFields.size
        // Example: user_id "u1" with an empty session_id gives 1 tag byte + 1 length byte + 2 data
        // bytes = 4, plus the size of unknownFields.
        if (value.user_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.user_id)
        if (value.session_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2,
            value.session_id)
        return size
      }

      override fun encode(writer: ProtoWriter, value: DominantSpeakerChanged) {
        if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.user_id)
        if (value.session_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.session_id)
        writer.writeBytes(value.unknownFields)
      }

      // Fields are written in the reverse order of the forward encode, because this writer builds
      // its output from the end.
      override fun encode(writer: ReverseProtoWriter, value: DominantSpeakerChanged) {
        writer.writeBytes(value.unknownFields)
        if (value.session_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.session_id)
        if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.user_id)
      }

      override fun decode(reader: ProtoReader): DominantSpeakerChanged {
        var user_id: String = ""
        var session_id: String = ""
        // Tags other than 1 and 2 are read whole and kept rather than dropped, so extra fields
        // survive a decode and re-encode.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> user_id = ProtoAdapter.STRING.decode(reader)
            2 -> session_id = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return DominantSpeakerChanged(
          user_id = user_id,
          session_id = session_id,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps both ids and removes only the unknown bytes.
      override fun redact(value: DominantSpeakerChanged): DominantSpeakerChanged = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
