/*
 * Holds an event with a list of PublishOption entries, a reason string and any unrecognized field
 * bytes. The companion ADAPTER is the only path to and from the wire. Encoding writes field 1 once
 * per option, writes field 2 only when reason is non-empty, then appends the unknown bytes.
 * Decoding rebuilds the object from tags in whatever order they arrive. Instances are immutable:
 * copy makes changed versions, and equals, hashCode and toString read the same three values.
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
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import com.squareup.wire.`internal`.sanitize
import okio.ByteString
import stream.video.sfu.models.PublishOption

public class ChangePublishOptions(
  publish_options: List<PublishOption> = emptyList(),
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
  )
  public val reason: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ChangePublishOptions, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 1,
    adapter = "stream.video.sfu.models.PublishOption#ADAPTER",
    label = WireField.Label.REPEATED,
    jsonName = "publishOptions",
  )
  /**
   * Keeps an immutable copy of the constructor list, so later changes to the caller's list do not
   * show through this message.
   */
  public val publish_options: List<PublishOption> = immutableCopyOf("publish_options",
      publish_options)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws; Kotlin callers make changed messages with copy instead.
   */
  override fun newBuilder(): Nothing =
      throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public fun copy(
    publish_options: List<PublishOption> = this.publish_options,
    reason: String = this.reason,
    unknownFields: ByteString = this.unknownFields,
  ): ChangePublishOptions = ChangePublishOptions(publish_options, reason, unknownFields)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ChangePublishOptions) return false
    // Unknown bytes take part in equality, so two messages with the same options and reason but
    // different unrecognized fields are not equal.
    if (unknownFields != other.unknownFields) return false
    if (publish_options != other.publish_options) return false
    if (reason != other.reason) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the Message base after the first call. Zero means not yet computed, so
    // a value that truly hashes to zero is recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + publish_options.hashCode()
      result = result * 37 + reason.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (publish_options.isNotEmpty()) result += """publish_options=$publish_options"""
    // reason is always printed, even when empty, so a default message prints
    // ChangePublishOptions{reason=}; an empty options list is left out.
    result += """reason=${sanitize(reason)}"""
    return result.joinToString(prefix = "ChangePublishOptions{", separator = ", ", postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ChangePublishOptions> = object :
        ProtoAdapter<ChangePublishOptions>(
      FieldEncoding.LENGTH_DELIMITED, 
      ChangePublishOptions::class, 
      "type.googleapis.com/stream.video.sfu.event.ChangePublishOptions", 
      PROTO_3, 
      null, 
      "video/sfu/event/events.proto"
    ) {
      override fun encodedSize(`value`: ChangePublishOptions): Int {
        var size = value.unknownFields.size
        size += PublishOption.ADAPTER.asRepeated().encodedSizeWithTag(1, value.publish_options)
        // An empty reason is the proto3 default and is neither counted nor written, matching
        // OMIT_IDENTITY. A two-character ASCII reason adds 4 bytes: one for the tag, one for the
        // length and two for the text.
        if (value.reason != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.reason)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ChangePublishOptions) {
        PublishOption.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.publish_options)
        if (value.reason != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.reason)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: ChangePublishOptions) {
        // The reverse writer fills its buffer from the end, so fields go in backwards to give the
        // same byte order as the forward encode: options, reason, then unknown bytes.
        writer.writeBytes(value.unknownFields)
        if (value.reason != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.reason)
        PublishOption.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.publish_options)
      }

      override fun decode(reader: ProtoReader): ChangePublishOptions {
        var reason: String = ""
        val publish_options = mutableListOf<PublishOption>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag-1 record appends one option, so options keep their wire order; a repeated
            // tag 2 overwrites, leaving the last reason read.
            1 -> publish_options.add(PublishOption.ADAPTER.decode(reader))
            2 -> reason = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ChangePublishOptions(
          publish_options = publish_options,
          reason = reason,
          unknownFields = unknownFields
        )
      }

      // Clears unknown bytes and redacts each option through its own adapter; reason is kept
      // unchanged.
      override fun redact(`value`: ChangePublishOptions): ChangePublishOptions =
          value.copy(publish_options = value.publish_options.redactElements(PublishOption.ADAPTER),
          unknownFields = ByteString.EMPTY)
    }

    private const val serialVersionUID: Long = 0L
  }
}
