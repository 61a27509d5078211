/*
 * Holds one snapshot of receive-side RTP statistics as an immutable proto3 message: jitter, packet
 * counts and loss, concealment, frame rate, freeze and decode times, minimum dimension, and an
 * optional nested RtpBase. The companion ADAPTER turns instances into protobuf bytes and back.
 * encodedSize and both encode methods skip every field still at its zero or null default, and
 * decode restores those defaults for absent tags. Tags the adapter does not know are kept in
 * unknownFields and written out again, so a decode-encode round trip keeps them. Changed instances
 * come from copy, and equals and hashCode cover unknownFields as well as every field.
 */
package stream.video.sfu.models

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoReader
import com.squareup.wire.Syntax
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField

/** Ingress RTP stats. */
class InboundRtp(
    @field:WireField(
        tag = 1,
        adapter = "stream.video.sfu.models.RtpBase#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val base: RtpBase? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
        jsonName = "jitterSeconds",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val jitter_seconds: Double = 0.0,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#UINT64",
        jsonName = "packetsReceived",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val packets_received: Long = 0L,
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#UINT64",
        jsonName = "packetsLost",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val packets_lost: Long = 0L,
    /** Packet loss percent. */
    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
        jsonName = "packetLossPercent",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val packet_loss_percent: Double = 0.0,
    @field:WireField(
        tag = 10,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        jsonName = "concealmentEvents",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val concealment_events: Int = 0,
    @field:WireField(
        tag = 11,
        adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
        jsonName = "concealmentPercent",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val concealment_percent: Double = 0.0,
    @field:WireField(
        tag = 20,
        adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val fps: Double = 0.0,
    @field:WireField(
        tag = 21,
        adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
        jsonName = "freezeDurationSeconds",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val freeze_duration_seconds: Double = 0.0,
    @field:WireField(
        tag = 22,
        adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
        jsonName = "avgDecodeTimeSeconds",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val avg_decode_time_seconds: Double = 0.0,
    @field:WireField(
        tag = 23,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        jsonName = "minDimensionPx",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val min_dimension_px: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<InboundRtp, Nothing>(ADAPTER, unknownFields) {
    // Hidden from Kotlin callers entirely, so the builder path cannot be reached from Kotlin
    // source.
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    // Always throws AssertionError; to change a field, call copy with the new value instead.
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    // Two messages are equal only when both are InboundRtp and every field matches, including the
    // raw unknownFields bytes, so two otherwise identical stats decoded from inputs with different
    // unknown tags compare unequal.
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is InboundRtp) return false
        if (unknownFields != other.unknownFields) return false
        // base is compared with RtpBase's own equals, and two null bases count as equal.
        if (base != other.base) return false
        if (jitter_seconds != other.jitter_seconds) return false
        if (packets_received != other.packets_received) return false
        if (packets_lost != other.packets_lost) return false
        if (packet_loss_percent != other.packet_loss_percent) return false
        if (concealment_events != other.concealment_events) return false
        if (concealment_percent != other.concealment_percent) return false
        if (fps != other.fps) return false
        if (freeze_duration_seconds != other.freeze_duration_seconds) return false
        if (avg_decode_time_seconds != other.avg_decode_time_seconds) return false
        if (min_dimension_px != other.min_dimension_px) return false
        return true
    }

    override fun hashCode(): Int {
        // hashCode is a cache field inherited from Message where 0 means not yet computed, so the
        // value is built once and reused, which holds because every property is a val; if the
        // combined value itself comes out as 0 it is simply recomputed on each call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step multiplies the running value by 37 before adding the next field's hash, so
            // field order affects the result; a null base contributes 0.
            result = result * 37 + (base?.hashCode() ?: 0)
            result = result * 37 + jitter_seconds.hashCode()
            result = result * 37 + packets_received.hashCode()
            result = result * 37 + packets_lost.hashCode()
            result = result * 37 + packet_loss_percent.hashCode()
            result = result * 37 + concealment_events.hashCode()
            result = result * 37 + concealment_percent.hashCode()
            result = result * 37 + fps.hashCode()
            result = result * 37 + freeze_duration_seconds.hashCode()
            result = result * 37 + avg_decode_time_seconds.hashCode()
            result = result * 37 + min_dimension_px.hashCode()
            hashCode = result
        }
        return result
    }

    // Builds name=value entries joined inside InboundRtp{...}; base appears only when set, while
    // every numeric field is printed even at zero, so InboundRtp() prints jitter_seconds=0.0,
    // packets_received=0 and so on, and unknown fields are never printed.
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (base != null) result += """base=$base"""
        result += """jitter_seconds=$jitter_seconds"""
        result += """packets_received=$packets_received"""
        result += """packets_lost=$packets_lost"""
        result += """packet_loss_percent=$packet_loss_percent"""
        result += """concealment_events=$concealment_events"""
        result += """concealment_percent=$concealment_percent"""
        result += """fps=$fps"""
        result += """freeze_duration_seconds=$freeze_duration_seconds"""
        result += """avg_decode_time_seconds=$avg_decode_time_seconds"""
        result += """min_dimension_px=$min_dimension_px"""
        return result.joinToString(prefix = "InboundRtp{", separator = ", ", postfix = "}")
    }

    // Returns a new instance that takes every argument from this one unless overridden, so
    // copy(fps = 30.0) keeps the other ten fields and unknownFields unchanged.
    fun copy(
        base: RtpBase? = this.base,
        jitter_seconds: Double = this.jitter_seconds,
        packets_received: Long = this.packets_received,
        packets_lost: Long = this.packets_lost,
        packet_loss_percent: Double = this.packet_loss_percent,
        concealment_events: Int = this.concealment_events,
        concealment_percent: Double = this.concealment_percent,
        fps: Double = this.fps,
        freeze_duration_seconds: Double = this.freeze_duration_seconds,
        avg_decode_time_seconds: Double = this.avg_decode_time_seconds,
        min_dimension_px: Int = this.min_dimension_px,
        unknownFields: ByteString = this.unknownFields,
    ): InboundRtp = InboundRtp(
        base,
        jitter_seconds,
        packets_received,
        packets_lost,
        packet_loss_percent,
        concealment_events,
        concealment_percent,
        fps,
        freeze_duration_seconds,
        avg_decode_time_seconds,
        min_dimension_px,
        unknownFields
    )

    companion object {
        // Exposes ADAPTER to Java callers as a static field as well as through the companion.
        @JvmField
        val ADAPTER: ProtoAdapter<InboundRtp> = object : ProtoAdapter<InboundRtp>(
            FieldEncoding.LENGTH_DELIMITED,
            InboundRtp::class,
            "type.googleapis.com/stream.video.sfu.models.InboundRtp",
            Syntax.PROTO_3,
            null,
            "video/sfu/models/models.proto",
        ) {
            // Must apply exactly the same skip conditions as both encode methods, because this
            // size becomes the length prefix when the message is nested and a mismatch would
            // corrupt the surrounding bytes. Example: jitter_seconds = 0.02 costs 9 bytes (a
            // 1-byte key for tag 2 plus an 8-byte double), fps = 30.0 costs 10 because tags from
            // 16 up need a 2-byte key, and packets_received = 300 costs 3 (a 1-byte key plus a
            // 2-byte varint).
            override fun encodedSize(value: InboundRtp): Int {
                // Unknown fields are counted at their raw length since they are written back byte
                // for byte.
                var size = value.unknownFields.size
                // A non-null base is counted with its tag, length prefix and body even when all of
                // its own fields are defaults.
                size += if (value.base != null) RtpBase.ADAPTER.encodedSizeWithTag(1, value.base) else 0
                size += if (!value.jitter_seconds.equals(0.0)) ProtoAdapter.DOUBLE.encodedSizeWithTag(2, value.jitter_seconds) else 0
                size += if (value.packets_received != 0L) ProtoAdapter.UINT64.encodedSizeWithTag(3, value.packets_received) else 0
                size += if (value.packets_lost != 0L) ProtoAdapter.UINT64.encodedSizeWithTag(4, value.packets_lost) else 0
                size += if (!value.packet_loss_percent.equals(0.0)) ProtoAdapter.DOUBLE.encodedSizeWithTag(5, value.packet_loss_percent) else 0
                // UINT32 and UINT64 values are written as varints, so their size grows with
                // magnitude instead of staying fixed like the doubles.
                size += if (value.concealment_events != 0) ProtoAdapter.UINT32.encodedSizeWithTag(10, value.concealment_events) else 0
                size += if (!value.concealment_percent.equals(0.0)) ProtoAdapter.DOUBLE.encodedSizeWithTag(11, value.concealment_percent) else 0
                size += if (!value.fps.equals(0.0)) ProtoAdapter.DOUBLE.encodedSizeWithTag(20, value.fps) else 0
                size += if (!value.freeze_duration_seconds.equals(0.0)) ProtoAdapter.DOUBLE.encodedSizeWithTag(21, value.freeze_duration_seconds) else 0
                size += if (!value.avg_decode_time_seconds.equals(0.0)) ProtoAdapter.DOUBLE.encodedSizeWithTag(22, value.avg_decode_time_seconds) else 0
                size += if (value.min_dimension_px != 0) ProtoAdapter.UINT32.encodedSizeWithTag(23, value.min_dimension_px) else 0
                return size
            }

            // Writes known fields in ascending tag order, then appends the unknown fields after
            // all of them.
            override fun encode(writer: ProtoWriter, value: InboundRtp) {
                // A non-null base is written even if its body is empty, so decoding the output
                // gives back a non-null base.
                if (value.base != null) RtpBase.ADAPTER.encodeWithTag(writer, 1, value.base)
                // A field at its default is not written; decode starts from the same default when
                // the tag is missing, so leaving it out loses nothing.
                if (!value.jitter_seconds.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 2, value.jitter_seconds)
                if (value.packets_received != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.packets_received)
                if (value.packets_lost != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.packets_lost)
                if (!value.packet_loss_percent.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 5, value.packet_loss_percent)
                if (value.concealment_events != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 10, value.concealment_events)
                if (!value.concealment_percent.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 11, value.concealment_percent)
                if (!value.fps.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 20, value.fps)
                if (!value.freeze_duration_seconds.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 21, value.freeze_duration_seconds)
                if (!value.avg_decode_time_seconds.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 22, value.avg_decode_time_seconds)
                if (value.min_dimension_px != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 23, value.min_dimension_px)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its buffer from the end toward the front, so the steps run
            // in exact reverse of the forward encode: unknown fields go in first to land last, and
            // tag 1 goes in last to land first, giving the same byte order as the other encode.
            override fun encode(writer: ReverseProtoWriter, value: InboundRtp) {
                writer.writeBytes(value.unknownFields)
                if (value.min_dimension_px != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 23, value.min_dimension_px)
                if (!value.avg_decode_time_seconds.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 22, value.avg_decode_time_seconds)
                if (!value.freeze_duration_seconds.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 21, value.freeze_duration_seconds)
                if (!value.fps.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 20, value.fps)
                if (!value.concealment_percent.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 11, value.concealment_percent)
                if (value.concealment_events != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 10, value.concealment_events)
                if (!value.packet_loss_percent.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 5, value.packet_loss_percent)
                if (value.packets_lost != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.packets_lost)
                if (value.packets_received != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.packets_received)
                if (!value.jitter_seconds.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 2, value.jitter_seconds)
                if (value.base != null) RtpBase.ADAPTER.encodeWithTag(writer, 1, value.base)
            }

            // Starts every field at its default and overwrites only those whose tags appear, so an
            // empty input decodes to the same value as InboundRtp().
            override fun decode(reader: ProtoReader): InboundRtp {
                var base: RtpBase? = null
                var jitter_seconds: Double = 0.0
                var packets_received: Long = 0L
                var packets_lost: Long = 0L
                var packet_loss_percent: Double = 0.0
                var concealment_events: Int = 0
                var concealment_percent: Double = 0.0
                var fps: Double = 0.0
                var freeze_duration_seconds: Double = 0.0
                var avg_decode_time_seconds: Double = 0.0
                var min_dimension_px: Int = 0
                // The token from beginMessage must be handed back to endMessageAndGetUnknownFields
                // after the loop to close this message's bounds.
                val token = reader.beginMessage()
                // nextTag() returns -1 once the message is fully read
                while (true) {
                    val tag = reader.nextTag()
                    if (tag == -1) break
                    // When a tag occurs more than once the later value replaces the earlier one;
                    // for base this means a second occurrence replaces the first rather than
                    // merging into it.
                    when (tag) {
                        1 -> base = RtpBase.ADAPTER.decode(reader)
                        2 -> jitter_seconds = ProtoAdapter.DOUBLE.decode(reader)
                        // The unsigned 64-bit wire value is stored in a signed Long, so counts
                        // above Long.MAX_VALUE read back as negative numbers; the UINT32 fields do
                        // the same with Int.
                        3 -> packets_received = ProtoAdapter.UINT64.decode(reader)
                        4 -> packets_lost = ProtoAdapter.UINT64.decode(reader)
                        5 -> packet_loss_percent = ProtoAdapter.DOUBLE.decode(reader)
                        10 -> concealment_events = ProtoAdapter.UINT32.decode(reader)
                        11 -> concealment_percent = ProtoAdapter.DOUBLE.decode(reader)
                        20 -> fps = ProtoAdapter.DOUBLE.decode(reader)
                        21 -> freeze_duration_seconds = ProtoAdapter.DOUBLE.decode(reader)
                        22 -> avg_decode_time_seconds = ProtoAdapter.DOUBLE.decode(reader)
                        23 -> min_dimension_px = ProtoAdapter.UINT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Returns the bytes of every tag that fell through to readUnknownField, which both
                // encoders later write back unchanged.
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return InboundRtp(
                    base = base,
                    jitter_seconds = jitter_seconds,
                    packets_received = packets_received,
                    packets_lost = packets_lost,
                    packet_loss_percent = packet_loss_percent,
                    concealment_events = concealment_events,
                    concealment_percent = concealment_percent,
                    fps = fps,
                    freeze_duration_seconds = freeze_duration_seconds,
                    avg_decode_time_seconds = avg_decode_time_seconds,
                    min_dimension_px = min_dimension_px,
                    unknownFields = unknownFields
                )
            }

            // Keeps all numeric stats as they are, since none is marked for redaction, but passes
            // the nested base through its own adapter's redact and drops unknownFields entirely.
            override fun redact(value: InboundRtp): InboundRtp = value.copy(
                base = value.base?.let(RtpBase.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        // Pins the Java serialization version of this class to 0.
        private const val serialVersionUID: Long = 0L
    }
}
