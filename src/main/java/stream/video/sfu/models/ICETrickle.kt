/*
 * Holds one ICE candidate string tagged with a peer type and a session id as an immutable proto3
 * message. The companion ADAPTER does all encoding, sizing and decoding. Fields equal to their
 * defaults (unspecified peer type, empty strings) are never written, and tags the decoder does not
 * recognise are kept in unknownFields so that re-encoding passes them through. The hash is
 * computed lazily and cached in the base class's mutable hashCode slot.
 */
package stream.video.sfu.models

import kotlin.Deprecated
import kotlin.DeprecationLevel

/**
 * Wire message carrying an ICE candidate for a peer.
 */
class ICETrickle(
  @com.squareup.wire.WireField(
      tag = 1,
      adapter = "stream.video.sfu.models.PeerType#ADAPTER",
      label = com.squareup.wire.WireField.Label.OMIT_IDENTITY,
      jsonName = "peerType"
  )
  val peer_type: PeerType = PeerType.PEER_TYPE_PUBLISHER_UNSPECIFIED,
  @com.squareup.wire.WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = com.squareup.wire.WireField.Label.OMIT_IDENTITY,
      jsonName = "iceCandidate"
  )
  val ice_candidate: String = "",
  @com.squareup.wire.WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = com.squareup.wire.WireField.Label.OMIT_IDENTITY,
      jsonName = "sessionId"
  )
  val session_id: String = "",
  unknownFields: okio.ByteString = okio.ByteString.EMPTY
) : com.squareup.wire.Message<ICETrickle, Nothing>(ADAPTER, unknownFields) {

  /**
   * Unknown field bytes take part in equality, so two messages with identical visible fields but
   * different preserved unknown data are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ICETrickle) return false
    if (unknownFields != other.unknownFields) return false
    if (peer_type != other.peer_type) return false
    if (ice_candidate != other.ice_candidate) return false
    if (session_id != other.session_id) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // A stored value of 0 means the hash has not been computed yet. If the computed hash itself is
    // 0, it is recomputed on each call, but the result is the same.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + peer_type.hashCode()
      result = result * 37 + ice_candidate.hashCode()
      result = result * 37 + session_id.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """peer_type=$peer_type"""
    result += """ice_candidate=${com.squareup.wire.internal.sanitize(ice_candidate)}"""
    result += """session_id=${com.squareup.wire.internal.sanitize(session_id)}"""
    return result.joinToString(prefix = "ICETrickle{", separator = ", ", postfix = "}")
  }

  /**
   * Always throws, so Kotlin code must build modified instances with copy.
   */
  @Deprecated(level = DeprecationLevel.HIDDEN, message = "Shouldn't be used in Kotlin")
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * Unnamed arguments keep the current values. For example, copy(session_id = "s") keeps
   * peer_type, ice_candidate and unknownFields.
   */
  fun copy(
    peer_type: PeerType = this.peer_type,
    ice_candidate: String = this.ice_candidate,
    session_id: String = this.session_id,
    unknownFields: okio.ByteString = this.unknownFields
  ): ICETrickle = ICETrickle(peer_type, ice_candidate, session_id, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: com.squareup.wire.ProtoAdapter<ICETrickle> = object : com.squareup.wire.ProtoAdapter<ICETrickle>(
        com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, 
        ICETrickle::class, 
        "type.googleapis.com/stream.video.sfu.models.ICETrickle", 
        com.squareup.wire.Syntax.PROTO_3, 
        null, 
        "video/sfu/models/models.proto"
    ) {
      // Must agree byte for byte with encode. A message with all defaults and no unknown fields
      // has size 0.
      override fun encodedSize(`value`: ICETrickle): kotlin.Int {
        var size = value.unknownFields.size
        if (value.peer_type != PeerType.PEER_TYPE_PUBLISHER_UNSPECIFIED) size += PeerType.ADAPTER.encodedSizeWithTag(1, value.peer_type)
        if (value.ice_candidate != "") size += com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(2, value.ice_candidate)
        if (value.session_id != "") size += com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(3, value.session_id)
        return size
      }

      // The forward writer emits tags in ascending order, then appends the preserved unknown
      // bytes.
      override fun encode(writer: com.squareup.wire.ProtoWriter, `value`: ICETrickle) {
        if (value.peer_type != PeerType.PEER_TYPE_PUBLISHER_UNSPECIFIED) PeerType.ADAPTER.encodeWithTag(writer, 1, value.peer_type)
        if (value.ice_candidate != "") com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 2, value.ice_candidate)
        if (value.session_id != "") com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 3, value.session_id)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills the buffer from the end, so writing in the opposite order gives
      // the same layout as the forward encode: tag 1, tag 2, tag 3, then unknown bytes.
      override fun encode(writer: com.squareup.wire.ReverseProtoWriter, `value`: ICETrickle) {
        writer.writeBytes(value.unknownFields)
        if (value.session_id != "") com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 3, value.session_id)
        if (value.ice_candidate != "") com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 2, value.ice_candidate)
        if (value.peer_type != PeerType.PEER_TYPE_PUBLISHER_UNSPECIFIED) PeerType.ADAPTER.encodeWithTag(writer, 1, value.peer_type)
      }

      // Locals start at the defaults because absent fields are not on the wire. If a tag repeats,
      // the later value overwrites the earlier one.
      override fun decode(reader: com.squareup.wire.ProtoReader): ICETrickle {
        var peer_type: PeerType = PeerType.PEER_TYPE_PUBLISHER_UNSPECIFIED
        var ice_candidate: String = ""
        var session_id: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> try {
              peer_type = PeerType.ADAPTER.decode(reader)
            } catch (e: com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, com.squareup.wire.FieldEncoding.VARINT, e.value.toLong())
            }
            2 -> ice_candidate = com.squareup.wire.ProtoAdapter.STRING.decode(reader)
            3 -> session_id = com.squareup.wire.ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ICETrickle(
          peer_type = peer_type,
          ice_candidate = ice_candidate,
          session_id = session_id,
          unknownFields = unknownFields
        )
      }

      // Only the unknown bytes are dropped. None of the three declared fields is cleared.
      override fun redact(`value`: ICETrickle): ICETrickle = value.copy(
        unknownFields = okio.ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
