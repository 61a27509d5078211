/*
 * Holds a proto3 message of outbound stream statistics, made up of an optional nested RtpBase,
 * frame rate, average encode time, bitrate and a minimum dimension, and converts it to and from
 * protobuf bytes. The companion ADAPTER does sizing, forward and reverse encoding, decoding and
 * redaction, while equals, hashCode, toString and copy work over the same values plus the unknown
 * fields. Tags 2 to 9 are not handled in decode, so when read they fall into the unknown bytes and
 * are written back unchanged.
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

/**
 * min_dimension_px carries an unsigned 32-bit wire value in a signed Int, and base stays null when
 * tag 1 is absent.
 */
public class OutboundRtp(
    @field:WireField(
        tag = 1,
        adapter = "stream.video.sfu.models.RtpBase#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY
    )
    val base: RtpBase? = null,
    @field:WireField(
        tag = 10,
        adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
        label = WireField.Label.OMIT_IDENTITY
    )
    val fps: Double = 0.0,
    @field:WireField(
        tag = 11,
        adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "avgEncodeTimeSeconds"
    )
    val avg_encode_time_seconds: Double = 0.0,
    @field:WireField(
        tag = 12,
        adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "bitrateBps"
    )
    val bitrate_bps: Double = 0.0,
    @field:WireField(
        tag = 13,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "minDimensionPx"
    )
    val min_dimension_px: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<OutboundRtp, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    override fun newBuilder(): Nothing {
        throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is OutboundRtp) return false
        if (unknownFields != other.unknownFields) return false
        if (base != other.base) return false
        if (fps != other.fps) return false
        if (avg_encode_time_seconds != other.avg_encode_time_seconds) return false
        if (bitrate_bps != other.bitrate_bps) return false
        return min_dimension_px == other.min_dimension_px
    }

    override fun hashCode(): Int {
        // The computed hash is cached in the message
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // A null base contributes 0; otherwise the nested message's own hash is folded in with
            // factor 37 like the other fields.
            result = result * 37 + (base?.hashCode() ?: 0)
            result = result * 37 + fps.hashCode()
            result = result * 37 + avg_encode_time_seconds.hashCode()
            result = result * 37 + bitrate_bps.hashCode()
            result = result * 37 + min_dimension_px.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // base is printed only when present, while the four numbers always appear, even at 0.
        if (base != null) result += "base=$base"
        result += "fps=$fps"
        result += "avg_encode_time_seconds=$avg_encode_time_seconds"
        result += "bitrate_bps=$bitrate_bps"
        result += "min_dimension_px=$min_dimension_px"
        return result.joinToString(prefix = "OutboundRtp{", separator = ", ", postfix = "}")
    }

    /**
     * The new message holds the same base instance unless one is passed, and unknown fields carry
     * over unless replaced.
     */
    public fun copy(
        base: RtpBase? = this.base,
        fps: Double = this.fps,
        avg_encode_time_seconds: Double = this.avg_encode_time_seconds,
        bitrate_bps: Double = this.bitrate_bps,
        min_dimension_px: Int = this.min_dimension_px,
        unknownFields: ByteString = this.unknownFields
    ): OutboundRtp = OutboundRtp(base, fps, avg_encode_time_seconds, bitrate_bps, min_dimension_px, unknownFields)

    companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<OutboundRtp> = object : ProtoAdapter<OutboundRtp>(
            FieldEncoding.LENGTH_DELIMITED,
            OutboundRtp::class,
            "type.googleapis.com/stream.video.sfu.models.OutboundRtp",
            Syntax.PROTO_3,
            null,
            "video/sfu/models/models.proto"
        ) {
            // Each term mirrors a condition in encode so the size matches the bytes written.
            // Doubles are tested with equals, which tells -0.0 apart from 0.0, so -0.0 is still
            // written. For example, fps 30.0 adds 9 bytes (key byte 81 plus 8 fixed bytes), and
            // min_dimension_px 720 adds 3 (key byte 104 plus a two-byte varint).
            override fun encodedSize(value: OutboundRtp): Int =
                value.unknownFields.size +
                    (if (value.base != null) RtpBase.ADAPTER.encodedSizeWithTag(1, value.base) else 0) +
                    (if (!value.fps.equals(0.0)) ProtoAdapter.DOUBLE.encodedSizeWithTag(10, value.fps) else 0) +
                    (if (!value.avg_encode_time_seconds.equals(0.0)) ProtoAdapter.DOUBLE.encodedSizeWithTag(11, value.avg_encode_time_seconds) else 0) +
                    (if (!value.bitrate_bps.equals(0.0)) ProtoAdapter.DOUBLE.encodedSizeWithTag(12, value.bitrate_bps) else 0) + // 12
                    (if (value.min_dimension_px != 0) ProtoAdapter.UINT32.encodedSizeWithTag(13, value.min_dimension_px) else 0) // 13

            override fun encode(writer: ProtoWriter, value: OutboundRtp) {
                // Present fields go out in ascending tag order, with the nested base first under
                // its own length prefix, and the unknown bytes last.
                if (value.base != null) RtpBase.ADAPTER.encodeWithTag(writer, 1, value.base)
                if (!value.fps.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 10, value.fps)
                if (!value.avg_encode_time_seconds.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 11, value.avg_encode_time_seconds)
                if (!value.bitrate_bps.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 12, value.bitrate_bps) // 12
                if (value.min_dimension_px != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 13, value.min_dimension_px) // 13
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: OutboundRtp) {
                // This mirrors the forward encode for the back-to-front writer: unknown bytes come
                // first and base comes last, so the final layout is the same.
                writer.writeBytes(value.unknownFields)
                if (value.min_dimension_px != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 13, value.min_dimension_px) // 13
                if (!value.bitrate_bps.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 12, value.bitrate_bps) // 12
                if (!value.avg_encode_time_seconds.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 11, value.avg_encode_time_seconds)
                if (!value.fps.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 10, value.fps)
                if (value.base != null) RtpBase.ADAPTER.encodeWithTag(writer, 1, value.base)
            }

            // Starting from the values the encoders skip means a missing field decodes to its
            // default, and a repeated tag keeps the last value read.
            override fun decode(reader: ProtoReader): OutboundRtp {
                var base: RtpBase? = null
                var fps = 0.0
                var avg_encode_time_seconds = 0.0
                var bitrate_bps = 0.0
                var dimensions = 0
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    // -1 marks the end of the message
                    if (tag == -1) break
                    when (tag) {
                        // A second tag 1 replaces base with the newly decoded message rather than
                        // merging the two.
                        1 -> base = RtpBase.ADAPTER.decode(reader)
                        10 -> fps = ProtoAdapter.DOUBLE.decode(reader)
                        11 -> avg_encode_time_seconds = ProtoAdapter.DOUBLE.decode(reader)
                        12 -> bitrate_bps = ProtoAdapter.DOUBLE.decode(reader) // 12
                        // The value read into dimensions becomes min_dimension_px in the result.
                        13 -> dimensions = ProtoAdapter.UINT32.decode(reader) // 13
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Closes the message opened with the token and returns the bytes that the else
                // branch kept for any unhandled tag.
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return OutboundRtp(
                    base = base,
                    fps = fps,
                    avg_encode_time_seconds = avg_encode_time_seconds,
                    bitrate_bps = bitrate_bps, // 12
                    min_dimension_px = dimensions, // 13
                    unknownFields = unknownFields
                )
            }

            // The nested base is redacted through its own adapter, a null base stays null, unknown
            // fields are dropped, and the four numbers stay unchanged.
            override fun redact(value: OutboundRtp): OutboundRtp = value.copy(
                base = value.base?.let { RtpBase.ADAPTER.redact(it) },
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
