/*
 * Defines an empty proto3 response that has no known fields of its own. Its only state is the
 * unknownFields bytes: encoding writes those bytes, and decoding treats every tag it reads as
 * unknown and keeps it. equals and hashCode depend only on those bytes, while toString never shows
 * them.
 */
package stream.video.sfu.signal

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

class SendMetricsResponse(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SendMetricsResponse, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public fun copy(unknownFields: ByteString = this.unknownFields): SendMetricsResponse =
      SendMetricsResponse(unknownFields)

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SendMetricsResponse) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  /**
   * Not cached, unlike in the request class. With no known fields, the hash of the unknown bytes
   * is the whole result.
   */
  public override fun hashCode(): Int = unknownFields.hashCode()

  /**
   * Always prints the same text, even when unknown bytes are present.
   */
  public override fun toString(): String = "SendMetricsResponse{}"

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SendMetricsResponse> = object :
        ProtoAdapter<SendMetricsResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      SendMetricsResponse::class, 
      "type.googleapis.com/stream.video.sfu.signal.SendMetricsResponse", 
      Syntax.PROTO_3, 
      null, 
      "video/sfu/signal_rpc/signal.proto"
    ) {
      public override fun encodedSize(value: SendMetricsResponse): Int {
        var size = value.unknownFields.size
        return size
      }

      public override fun encode(writer: ProtoWriter, value: SendMetricsResponse) {
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, value: SendMetricsResponse) {
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): SendMetricsResponse {
        // With no known tags, every field read goes through readUnknownField and is kept for
        // re-encoding.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return SendMetricsResponse(unknownFields)
      }

      // Drops all carried bytes, so the result is equal to a default SendMetricsResponse().
      public override fun redact(value: SendMetricsResponse): SendMetricsResponse = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
