/*
 * Models an event carrying two repeated lists, audio senders under tag 1 and video senders under
 * tag 2, plus unknown field bytes. The companion ADAPTER sizes, writes and reads these. The
 * forward and reverse encoders yield the same bytes: all audio entries, then all video entries,
 * then the unknown data. Instances are immutable, with copy for changed versions and equals,
 * hashCode and toString built from the same three values.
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
import okio.ByteString

public class ChangePublishQuality(
  audio_senders: List<AudioSender> = emptyList(),
  video_senders: List<VideoSender> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ChangePublishQuality, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 1,
    adapter = "stream.video.sfu.event.AudioSender#ADAPTER",
    label = WireField.Label.REPEATED,
    jsonName = "audioSenders",
  )
  /**
   * Stored as immutable copies, so the caller's lists can change afterwards without altering this
   * message.
   */
  public val audio_senders: List<AudioSender> = immutableCopyOf("audio_senders", audio_senders)

  @field:WireField(
    tag = 2,
    adapter = "stream.video.sfu.event.VideoSender#ADAPTER",
    label = WireField.Label.REPEATED,
    jsonName = "videoSenders",
  )
  public val video_senders: List<VideoSender> = immutableCopyOf("video_senders", video_senders)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws; make changed values with copy.
   */
  override fun newBuilder(): Nothing =
      throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public fun copy(
    audio_senders: List<AudioSender> = this.audio_senders,
    video_senders: List<VideoSender> = this.video_senders,
    unknownFields: ByteString = this.unknownFields,
  ): ChangePublishQuality = ChangePublishQuality(audio_senders, video_senders, unknownFields)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ChangePublishQuality) return false
    // Unknown bytes count, so decoded messages that differ only in unrecognized fields are not
    // equal; element order within each list also matters.
    if (unknownFields != other.unknownFields) return false
    if (audio_senders != other.audio_senders) return false
    if (video_senders != other.video_senders) return false
    return true
  }

  override fun hashCode(): Int {
    // Cached in the Message base. A computed hash of zero looks the same as not computed, so it is
    // then recomputed on each call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + audio_senders.hashCode()
      result = result * 37 + video_senders.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Empty lists are omitted, so a default instance prints ChangePublishQuality{}.
    if (audio_senders.isNotEmpty()) result += """audio_senders=$audio_senders"""
    if (video_senders.isNotEmpty()) result += """video_senders=$video_senders"""
    return result.joinToString(prefix = "ChangePublishQuality{", separator = ", ", postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ChangePublishQuality> = object :
        ProtoAdapter<ChangePublishQuality>(
      FieldEncoding.LENGTH_DELIMITED, 
      ChangePublishQuality::class, 
      "type.googleapis.com/stream.video.sfu.event.ChangePublishQuality", 
      PROTO_3, 
      null, 
      "video/sfu/event/events.proto"
    ) {
      override fun encodedSize(`value`: ChangePublishQuality): Int {
        var size = value.unknownFields.size
        // An empty list adds nothing. Each element adds its own tag, length prefix and body, since
        // repeated message fields are never packed.
        size += AudioSender.ADAPTER.asRepeated().encodedSizeWithTag(1, value.audio_senders)
        size += VideoSender.ADAPTER.asRepeated().encodedSizeWithTag(2, value.video_senders)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ChangePublishQuality) {
        AudioSender.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.audio_senders)
        VideoSender.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.video_senders)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: ChangePublishQuality) {
        // Written in the reverse of the forward order because the reverse writer prepends, so the
        // final bytes match the forward encode.
        writer.writeBytes(value.unknownFields)
        VideoSender.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.video_senders)
        AudioSender.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.audio_senders)
      }

      override fun decode(reader: ProtoReader): ChangePublishQuality {
        val audio_senders = mutableListOf<AudioSender>()
        val video_senders = mutableListOf<VideoSender>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Tags may arrive interleaved. Wire order 1, 2, 1 yields audio_senders [a1, a2] and
            // video_senders [v1], and re-encoding emits 1, 1, 2, so the overall byte order is not
            // kept, though each list's own order is.
            1 -> audio_senders.add(AudioSender.ADAPTER.decode(reader))
            2 -> video_senders.add(VideoSender.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return ChangePublishQuality(
          audio_senders = audio_senders,
          video_senders = video_senders,
          unknownFields = unknownFields
        )
      }

      // Redacts every element through its own adapter and drops unknown bytes; both lists keep
      // their lengths.
      override fun redact(`value`: ChangePublishQuality): ChangePublishQuality =
          value.copy(audio_senders = value.audio_senders.redactElements(AudioSender.ADAPTER),
          video_senders = value.video_senders.redactElements(VideoSender.ADAPTER), unknownFields =
          ByteString.EMPTY)
    }

    private const val serialVersionUID: Long = 0L
  }
}
