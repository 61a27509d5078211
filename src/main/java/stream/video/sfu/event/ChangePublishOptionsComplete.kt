/*
 * Represents an event with no declared fields, whose only state is the byte string of unrecognized
 * fields. The ADAPTER reads and writes that string unchanged. Every tag met in decode goes to
 * unknownFields, so data from a newer schema survives a decode and re-encode round trip, while
 * redact drops it.
 */
package stream.video.sfu.event

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import okio.ByteString

public class ChangePublishOptionsComplete(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ChangePublishOptionsComplete, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws; use copy to get a changed instance.
   */
  override fun newBuilder(): Nothing =
      throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public fun copy(unknownFields: ByteString = this.unknownFields):
      ChangePublishOptionsComplete = ChangePublishOptionsComplete(unknownFields)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ChangePublishOptionsComplete) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  /**
   * Not cached, unlike the messages with declared fields; the unknown byte string is hashed on
   * each call, and two default instances hash alike.
   */
  override fun hashCode(): Int = unknownFields.hashCode()

  /**
   * Fixed text that never shows the unknown bytes, so instances that are not equal can print the
   * same.
   */
  override fun toString(): String =
      "ChangePublishOptionsComplete{}"

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ChangePublishOptionsComplete> = object :
        ProtoAdapter<ChangePublishOptionsComplete>(
      FieldEncoding.LENGTH_DELIMITED, 
      ChangePublishOptionsComplete::class, 
      "type.googleapis.com/stream.video.sfu.event.ChangePublishOptionsComplete", 
      PROTO_3, 
      null, 
      "video/sfu/event/events.proto"
    ) {
      override fun encodedSize(`value`: ChangePublishOptionsComplete): Int {
        // The size is just the unknown bytes, so a default instance encodes to zero bytes.
        var size = value.unknownFields.size
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ChangePublishOptionsComplete) {
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: ChangePublishOptionsComplete) {
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): ChangePublishOptionsComplete {
        // readUnknownField keeps every tag's bytes, and forEachTag returns them collected as one
        // ByteString.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return ChangePublishOptionsComplete(
          unknownFields = unknownFields
        )
      }

      override fun redact(`value`: ChangePublishOptionsComplete): ChangePublishOptionsComplete =
          value.copy(unknownFields = ByteString.EMPTY)
    }

    private const val serialVersionUID: Long = 0L
  }
}
