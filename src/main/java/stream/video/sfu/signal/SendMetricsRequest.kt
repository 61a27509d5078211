/*
 * Holds a proto3 request made of two session id strings and four repeated lists of RTP statistics,
 * plus any field bytes this class does not recognise, which are kept so they survive a decode and
 * re-encode. The companion ADAPTER does all the protobuf work. encodedSize and the two encode
 * methods skip empty strings and write every list element under its own tag. decode gathers tags
 * into locals before building one immutable instance, and redact keeps the ids but clears the
 * unknown bytes. equals, hashCode and toString all cover the same seven values.
 */
package stream.video.sfu.signal

import okio.ByteString
import kotlin.Deprecated
import kotlin.DeprecationLevel
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoReader
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField
import stream.video.sfu.models.InboundRtp
import stream.video.sfu.models.OutboundRtp
import stream.video.sfu.models.RemoteInboundRtp
import stream.video.sfu.models.RemoteOutboundRtp

/**
 * Both id strings default to "" and are labelled OMIT_IDENTITY, so an empty id is never written.
 * An empty id and an absent id therefore decode to the same value.
 */
class SendMetricsRequest(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "sessionId",
  )
  val session_id: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "unifiedSessionId",
  )
  val unified_session_id: String = "",
  inbounds: List<InboundRtp> = emptyList(),
  outbounds: List<OutboundRtp> = emptyList(),
  remote_inbounds: List<RemoteInboundRtp> = emptyList(),
  remote_outbounds: List<RemoteOutboundRtp> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SendMetricsRequest, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 3,
    adapter = "stream.video.sfu.models.InboundRtp#ADAPTER",
    label = WireField.Label.REPEATED,
  )
  /**
   * Repeated fields carry no OMIT_IDENTITY label. An empty list writes no bytes, and decode
   * appends one element for each occurrence of tag 3, keeping the order the elements had on the
   * wire.
   */
  val inbounds: List<InboundRtp> = immutableCopyOf("inbounds", inbounds)

  @field:WireField(
    tag = 4,
    adapter = "stream.video.sfu.models.OutboundRtp#ADAPTER",
    label = WireField.Label.REPEATED,
  )
  val outbounds: List<OutboundRtp> = immutableCopyOf("outbounds", outbounds)

  @field:WireField(
    tag = 5,
    adapter = "stream.video.sfu.models.RemoteInboundRtp#ADAPTER",
    label = WireField.Label.REPEATED,
    jsonName = "remoteInbounds",
  )
  val remote_inbounds: List<RemoteInboundRtp> = immutableCopyOf("remote_inbounds", remote_inbounds)

  @field:WireField(
    tag = 6,
    adapter = "stream.video.sfu.models.RemoteOutboundRtp#ADAPTER",
    label = WireField.Label.REPEATED,
    jsonName = "remoteOutbounds",
  )
  val remote_outbounds: List<RemoteOutboundRtp> = immutableCopyOf("remote_outbounds",
      remote_outbounds)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws, so Kotlin callers change values through copy instead of a builder.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * Any argument left out keeps this instance's value. The result is a new message whose lists
   * pass through the constructor again.
   */
  public fun copy(
    session_id: String = this.session_id,
    unified_session_id: String = this.unified_session_id,
    inbounds: List<InboundRtp> = this.inbounds,
    outbounds: List<OutboundRtp> = this.outbounds,
    remote_inbounds: List<RemoteInboundRtp> = this.remote_inbounds,
    remote_outbounds: List<RemoteOutboundRtp> = this.remote_outbounds,
    unknownFields: ByteString = this.unknownFields,
  ): SendMetricsRequest = SendMetricsRequest(session_id, unified_session_id, inbounds, outbounds,
      remote_inbounds, remote_outbounds, unknownFields)

  /**
   * unknownFields is compared first. Two messages with identical ids and lists but different
   * preserved unknown bytes are therefore not equal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SendMetricsRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (session_id != other.session_id) return false
    if (unified_session_id != other.unified_session_id) return false
    if (inbounds != other.inbounds) return false
    if (outbounds != other.outbounds) return false
    if (remote_inbounds != other.remote_inbounds) return false
    if (remote_outbounds != other.remote_outbounds) return false
    return true
  }

  public override fun hashCode(): Int {
    // The hash is stored in the inherited hashCode field, and 0 means it has not been computed
    // yet. A message whose real hash happens to be 0 is rehashed on every call. Each step
    // multiplies by 37 and adds the next field's hash, starting from the unknown bytes.
    var result = hashCode
    if (result != 0) return result
    result = unknownFields.hashCode()
    result = result * 37 + session_id.hashCode()
    result = result * 37 + unified_session_id.hashCode()
    result = result * 37 + inbounds.hashCode()
    result = result * 37 + outbounds.hashCode()
    result = result * 37 + remote_inbounds.hashCode()
    result = result * 37 + remote_outbounds.hashCode()
    hashCode = result
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // The two ids are always printed and passed through sanitize. Each list appears only when it
    // is non-empty, which keeps the output short for messages that carry no stats.
    result += """session_id=${sanitize(session_id)}"""
    result += """unified_session_id=${sanitize(unified_session_id)}"""
    if (inbounds.isNotEmpty()) result += """inbounds=$inbounds"""
    if (outbounds.isNotEmpty()) result += """outbounds=$outbounds"""
    if (remote_inbounds.isNotEmpty()) result += """remote_inbounds=$remote_inbounds"""
    if (remote_outbounds.isNotEmpty()) result += """remote_outbounds=$remote_outbounds"""
    return result.joinToString(prefix = "SendMetricsRequest{", separator = ", ", postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SendMetricsRequest> = object :
        ProtoAdapter<SendMetricsRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      SendMetricsRequest::class, 
      "type.googleapis.com/stream.video.sfu.signal.SendMetricsRequest", 
      Syntax.PROTO_3, 
      null, 
      "video/sfu/signal_rpc/signal.proto"
    ) {
      // Must add up to exactly what encode writes. It starts from the raw unknown bytes and adds
      // the ids only when they are non-empty, matching the skips in both encode methods.
      public override fun encodedSize(value: SendMetricsRequest): Int {
        var size = value.unknownFields.size
        if (value.session_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
            value.session_id)
        if (value.unified_session_id != "") size +=
            ProtoAdapter.STRING.encodedSizeWithTag(2, value.unified_session_id)
        size += InboundRtp.ADAPTER.asRepeated().encodedSizeWithTag(3, value.inbounds)
        size += OutboundRtp.ADAPTER.asRepeated().encodedSizeWithTag(4, value.outbounds)
        size += RemoteInboundRtp.ADAPTER.asRepeated().encodedSizeWithTag(5, value.remote_inbounds)
        size += RemoteOutboundRtp.ADAPTER.asRepeated().encodedSizeWithTag(6, value.remote_outbounds)
        return size
      }

      // Known fields are written in ascending tag order, and the preserved unknown bytes are
      // written last, unchanged.
      public override fun encode(writer: ProtoWriter, value: SendMetricsRequest) {
        if (value.session_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.session_id)
        if (value.unified_session_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.unified_session_id)
        InboundRtp.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.inbounds)
        OutboundRtp.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.outbounds)
        RemoteInboundRtp.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.remote_inbounds)
        RemoteOutboundRtp.ADAPTER.asRepeated().encodeWithTag(writer, 6, value.remote_outbounds)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter builds the output from the back, so these steps run in the opposite
      // order. The unknown bytes come first and tag 1 comes last, which gives the same byte layout
      // as the forward encode.
      public override fun encode(writer: ReverseProtoWriter, value: SendMetricsRequest) {
        writer.writeBytes(value.unknownFields)
        RemoteOutboundRtp.ADAPTER.asRepeated().encodeWithTag(writer, 6, value.remote_outbounds)
        RemoteInboundRtp.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.remote_inbounds)
        OutboundRtp.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.outbounds)
        InboundRtp.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.inbounds)
        if (value.unified_session_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.unified_session_id)
        if (value.session_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.session_id)
      }

      public override fun decode(reader: ProtoReader): SendMetricsRequest {
        var session_id: String = ""
        var unified_session_id: String = ""
        val inbounds = mutableListOf<InboundRtp>()
        val outbounds = mutableListOf<OutboundRtp>()
        val remote_inbounds = mutableListOf<RemoteInboundRtp>()
        val remote_outbounds = mutableListOf<RemoteOutboundRtp>()
        // forEachTag hands each tag to this block. Tags 1 to 6 are decoded into the locals; any
        // other tag is read by readUnknownField and collected into the returned ByteString. If tag
        // 1 or 2 appears twice, the later value overwrites the earlier one.
        val unknownFields = reader.forEachTag(request@ { tag ->
        when (tag) {
          1 -> session_id = ProtoAdapter.STRING.decode(reader)
          2 -> unified_session_id = ProtoAdapter.STRING.decode(reader)
          3 -> inbounds.add(InboundRtp.ADAPTER.decode(reader))
          4 -> outbounds.add(OutboundRtp.ADAPTER.decode(reader))
          5 -> remote_inbounds.add(RemoteInboundRtp.ADAPTER.decode(reader))
          6 -> remote_outbounds.add(RemoteOutboundRtp.ADAPTER.decode(reader))
          else -> return@request reader.readUnknownField(tag)
          }
        })
        return SendMetricsRequest(session_id, unified_session_id, inbounds, outbounds,
            remote_inbounds, remote_outbounds, unknownFields)
      }

      // The ids are kept as they are, each list element is redacted by its own adapter, and the
      // unrecognised bytes are dropped because their content cannot be inspected.
      public override fun redact(value: SendMetricsRequest): SendMetricsRequest = value.copy(
        inbounds = value.inbounds.redactElements(InboundRtp.ADAPTER),
        outbounds = value.outbounds.redactElements(OutboundRtp.ADAPTER),
        remote_inbounds = value.remote_inbounds.redactElements(RemoteInboundRtp.ADAPTER),
        remote_outbounds = value.remote_outbounds.redactElements(RemoteOutboundRtp.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * A fixed serialization version for this class.
     */
    private const val serialVersionUID: Long = 0L
  }
}
