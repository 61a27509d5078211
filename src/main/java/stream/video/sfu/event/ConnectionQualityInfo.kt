/*
 * Holds one participant's connection quality report, identified by a user id and a session id, and
 * converts it to and from proto3 bytes through the companion ADAPTER. A field equal to its default
 * is left off the wire; the defaults are an empty string and CONNECTION_QUALITY_UNSPECIFIED.
 * Decoding fills any absent field with that same default, so an absent field and a default field
 * read back the same. Bytes for unknown tags, and quality numbers with no ConnectionQuality
 * constant, end up in unknownFields and are written back after the known fields.
 * ConnectionQualityChanged carries a list of these entries.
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
import stream.video.sfu.models.ConnectionQuality

class ConnectionQualityInfo(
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
  @field:WireField(
    tag = 3,
    adapter = "stream.video.sfu.models.ConnectionQuality#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "connectionQuality",
  )
  val connection_quality: ConnectionQuality = ConnectionQuality.CONNECTION_QUALITY_UNSPECIFIED,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConnectionQualityInfo, Nothing>(ADAPTER, unknownFields) {
  fun copy(
    user_id: String = this.user_id,
    session_id: String = this.session_id,
    connection_quality: ConnectionQuality = this.connection_quality,
    unknownFields: ByteString = this.unknownFields,
  ): ConnectionQualityInfo =
      ConnectionQualityInfo(user_id, session_id, connection_quality, unknownFields)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConnectionQualityInfo) return false
    // Equality covers all three fields as well as the retained unknown bytes.
    if (unknownFields != other.unknownFields) return false
    if (user_id != other.user_id) return false
    if (session_id != other.session_id) return false
    if (connection_quality != other.connection_quality) return false
    return true
  }

  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // The hash starts from the hash of unknownFields, then folds in user_id, session_id and
      // connection_quality in that order as result * 37 + fieldHash.
      result = result * 37 + user_id.hashCode()
      result = result * 37 + session_id.hashCode()
      result = result * 37 + connection_quality.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Unlike ConnectionQualityChanged, every field is printed even when it holds its default. The
    // strings go through sanitize before they are added to the text.
    result += """user_id=${sanitize(user_id)}"""
    result += """session_id=${sanitize(session_id)}"""
    result += """connection_quality=$connection_quality"""
    return result.joinToString(prefix = "ConnectionQualityInfo{", separator = ", ", postfix = "}")
  }

  @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
  override fun newBuilder() = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ConnectionQualityInfo> = object : ProtoAdapter<ConnectionQualityInfo>(
      FieldEncoding.LENGTH_DELIMITED, 
      ConnectionQualityInfo::class, 
      "type.googleapis.com/stream.video.sfu.event.ConnectionQualityInfo", 
      PROTO_3, 
      null, 
      "video/sfu/event/events.proto"
    ) {
      override fun encodedSize(value: ConnectionQualityInfo): Int {
        var size = value.unknownFields.size
        // These default checks must match the ones in both encode overloads, or the size reported
        // here will not equal the number of bytes actually written.
        if (value.user_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.user_id)
        if (value.session_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2,
            value.session_id)
        // The quality is counted only when it differs from UNSPECIFIED, so a report with no
        // quality set adds nothing for tag 3.
        if (value.connection_quality != ConnectionQuality.CONNECTION_QUALITY_UNSPECIFIED) size +=
            ConnectionQuality.ADAPTER.encodedSizeWithTag(3, value.connection_quality)
        return size
      }

      override fun encode(writer: ProtoWriter, value: ConnectionQualityInfo) {
        if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.user_id)
        if (value.session_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.session_id)
        if (value.connection_quality != ConnectionQuality.CONNECTION_QUALITY_UNSPECIFIED)
            ConnectionQuality.ADAPTER.encodeWithTag(writer, 3, value.connection_quality)
        writer.writeBytes(value.unknownFields)
      }

      // This writer builds from the end: unknown bytes go first, then tags 3, 2 and 1. The
      // finished buffer therefore reads 1, 2, 3 and then the unknown bytes, the same order as the
      // forward encode.
      override fun encode(writer: ReverseProtoWriter, value: ConnectionQualityInfo) {
        writer.writeBytes(value.unknownFields)
        if (value.connection_quality != ConnectionQuality.CONNECTION_QUALITY_UNSPECIFIED)
            ConnectionQuality.ADAPTER.encodeWithTag(writer, 3, value.connection_quality)
        if (value.session_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.session_id)
        if (value.user_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.user_id)
      }

      override fun decode(reader: ProtoReader): ConnectionQualityInfo {
        var user_id: String = ""
        var session_id: String = ""
        var connection_quality: ConnectionQuality = ConnectionQuality.CONNECTION_QUALITY_UNSPECIFIED
        // Each branch overwrites its variable, so when a tag appears more than once the last
        // decoded value wins.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> user_id = ProtoAdapter.STRING.decode(reader)
            2 -> session_id = ProtoAdapter.STRING.decode(reader)
            // When the number on the wire matches no ConnectionQuality constant,
            // connection_quality stays UNSPECIFIED. The raw number is recorded under tag 3, so
            // re-encoding emits it again through unknownFields.
            3 -> try {
              connection_quality = ConnectionQuality.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              // Unrecognized enum values are kept as unknown fields.
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            else -> reader.readUnknownField(tag)
          }
        }
        return ConnectionQualityInfo(
          user_id = user_id,
          session_id = session_id,
          connection_quality = connection_quality,
          unknownFields = unknownFields
        )
      }

      // Only unknownFields is cleared; user_id, session_id and connection_quality are kept as they
      // are.
      override fun redact(value: ConnectionQualityInfo): ConnectionQualityInfo = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
