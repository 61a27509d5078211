/*
 * Holds a proto3 message that carries a list of per-participant connection quality entries, and
 * converts it to and from bytes through the companion ADAPTER. ADAPTER does all sizing, encoding,
 * decoding and redaction. It hands each list element to ConnectionQualityInfo.ADAPTER under tag 1.
 * Fields the decoder does not recognise are kept as raw bytes in unknownFields and written back
 * after the known field, so they survive a decode and re-encode. Instances are immutable, so copy
 * builds a new instance instead of changing this one.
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
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import okio.ByteString

class ConnectionQualityChanged(
  connection_quality_updates: List<ConnectionQualityInfo> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConnectionQualityChanged, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 1,
    adapter = "stream.video.sfu.event.ConnectionQualityInfo#ADAPTER",
    label = WireField.Label.REPEATED,
    jsonName = "connectionQualityUpdates",
  )
  val connection_quality_updates: List<ConnectionQualityInfo> =
      immutableCopyOf("connection_quality_updates", connection_quality_updates)

  fun copy(connection_quality_updates: List<ConnectionQualityInfo> = this.connection_quality_updates, unknownFields: ByteString =
      this.unknownFields): ConnectionQualityChanged =
      ConnectionQualityChanged(connection_quality_updates, unknownFields)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConnectionQualityChanged) return false
    // Unknown bytes take part in equality, so two messages with the same updates but different
    // unrecognised bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (connection_quality_updates != other.connection_quality_updates) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the hashCode field inherited from Message, where 0 means not yet
    // computed. A message whose real hash is 0 is therefore recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each field is folded in as result * 37 + fieldHash, and Int overflow wraps silently.
      // Reordering these lines changes the hash value.
      result = result * 37 + connection_quality_updates.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list is left out entirely, so an empty message prints as
    // ConnectionQualityChanged{}.
    if (connection_quality_updates.isNotEmpty())
        result += """connection_quality_updates=$connection_quality_updates"""
    return result.joinToString(prefix = "ConnectionQualityChanged{", separator = ", ", postfix = "}")
  }

  /**
   * newBuilder is hidden from Kotlin callers and throws if it is reached; copy is the way to
   * derive a changed message.
   */
  @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
  override fun newBuilder() = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ConnectionQualityChanged> = object :
        ProtoAdapter<ConnectionQualityChanged>(
      FieldEncoding.LENGTH_DELIMITED, 
      ConnectionQualityChanged::class, 
      "type.googleapis.com/stream.video.sfu.event.ConnectionQualityChanged", 
      PROTO_3, 
      null, 
      "video/sfu/event/events.proto"
    ) {
      override fun encodedSize(value: ConnectionQualityChanged): Int {
        var size = value.unknownFields.size
        // The repeated adapter counts one tagged, length-prefixed entry per element, so an empty
        // list adds nothing to the size.
        size += ConnectionQualityInfo.ADAPTER.asRepeated().encodedSizeWithTag(1,
            value.connection_quality_updates)
        return size
      }

      override fun encode(writer: ProtoWriter, value: ConnectionQualityChanged) {
        ConnectionQualityInfo.ADAPTER.asRepeated().encodeWithTag(writer, 1,
            value.connection_quality_updates)
        writer.writeBytes(value.unknownFields)
      }

      // This writer fills its buffer from the end, so the steps run in the reverse order of the
      // forward encode to produce the same bytes. The unknown bytes are written first here so that
      // they end up last.
      override fun encode(writer: ReverseProtoWriter, value: ConnectionQualityChanged) {
        writer.writeBytes(value.unknownFields)
        ConnectionQualityInfo.ADAPTER.asRepeated().encodeWithTag(writer, 1,
            value.connection_quality_updates)
      }

      override fun decode(reader: ProtoReader): ConnectionQualityChanged {
        val connection_quality_updates = mutableListOf<ConnectionQualityInfo>()
        // forEachTag visits every field in the input and returns the bytes of all fields passed to
        // readUnknownField.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each occurrence of tag 1 appends one element, so entries keep their wire order and
            // repeated tags accumulate instead of overwriting each other.
            1 -> connection_quality_updates.add(ConnectionQualityInfo.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return ConnectionQualityChanged(
          connection_quality_updates = connection_quality_updates,
          unknownFields = unknownFields
        )
      }

      // Redaction drops unknownFields and redacts each element through
      // ConnectionQualityInfo.ADAPTER, so the list keeps its length.
      override fun redact(value: ConnectionQualityChanged): ConnectionQualityChanged = value.copy(
        connection_quality_updates = value.connection_quality_updates.redactElements(ConnectionQualityInfo.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
