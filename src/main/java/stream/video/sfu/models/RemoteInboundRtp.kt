/*
 * Represents a remote inbound RTP stream as an immutable proto3 message, holding a nested RtpBase
 * plus jitter_seconds and round_trip_time_s. Its companion ADAPTER turns instances into wire bytes
 * and back. It delegates the nested base to RtpBase.ADAPTER for size, encoding, decoding and
 * redaction. equals, hashCode and copy treat base, the two doubles and unknownFields together as
 * the value.
 */
package stream.video.sfu.models

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import okio.ByteString

public class RemoteInboundRtp(
    base: RtpBase? = null,
    jitter_seconds: Double = 0.0,
    round_trip_time_s: Double = 0.0,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<RemoteInboundRtp, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 1,
        adapter = "stream.video.sfu.models.RtpBase#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
    )
    /**
     * Null means absent: it is not written, hashes as 0 and is left out of toString, while a
     * present but empty RtpBase is still written as a zero-length field.
     */
    public val base: RtpBase? = base

    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "jitterSeconds",
    )
    /**
     * Written only when not exactly 0.0, as an 8-byte double after a one-byte key.
     */
    public val jitter_seconds: Double = jitter_seconds

    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "roundTripTimeS",
    )
    public val round_trip_time_s: Double = round_trip_time_s

    /**
     * Returns a new instance; the existing base reference is passed through rather than rebuilt.
     */
    public fun copy(
        base: RtpBase? = this.base,
        jitter_seconds: Double = this.jitter_seconds,
        round_trip_time_s: Double = this.round_trip_time_s,
        unknownFields: ByteString = this.unknownFields,
    ): RemoteInboundRtp = RemoteInboundRtp(base, jitter_seconds, round_trip_time_s, unknownFields)

    /**
     * Checks unknownFields first, then base through RtpBase's own equals, then the two doubles
     * with IEEE semantics, so a NaN in either double makes separate instances unequal.
     */
    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is RemoteInboundRtp) return false
        if (unknownFields != other.unknownFields) return false
        if (base != other.base) return false
        if (jitter_seconds != other.jitter_seconds) return false
        if (round_trip_time_s != other.round_trip_time_s) return false
        return true
    }

    public override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // A null base contributes 0, and the factor 37 is applied before each following field.
            result = result * 37 + (base?.hashCode() ?: 0)
            result = result * 37 + jitter_seconds.hashCode()
            result = result * 37 + round_trip_time_s.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * Omits base when it is null but always prints both doubles, even at 0.0.
     */
    public override fun toString(): String {
        val result = mutableListOf<String>()
        if (base != null) result += """base=$base"""
        result += """jitter_seconds=$jitter_seconds"""
        result += """round_trip_time_s=$round_trip_time_s"""
        return result.joinToString(prefix = "RemoteInboundRtp{", separator = ", ", postfix = "}")
    }

    /**
     * Hidden from Kotlin and always throws; modify instances through copy.
     */
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    public override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    public companion object {
        // Shared adapter handed to Message; its type name and .proto path are the ones registered
        // for this message.
        @JvmField
        public val ADAPTER: ProtoAdapter<RemoteInboundRtp> = object :
                ProtoAdapter<RemoteInboundRtp>(
            FieldEncoding.LENGTH_DELIMITED, 
            RemoteInboundRtp::class, 
            "type.googleapis.com/stream.video.sfu.models.RemoteInboundRtp", 
            Syntax.PROTO_3, 
            null, 
            "video/sfu/models/models.proto"
        ) {
            // Must agree with both encode methods, because a nested occurrence is preceded by this
            // size. Example: jitter 0.01 and round trip 0.05 with no base give 9 + 9 = 18 bytes,
            // plus the unknownFields length; a base adds its key, length prefix and body.
            public override fun encodedSize(`value`: RemoteInboundRtp): Int {
                var size = value.unknownFields.size
                if (value.base != null) size += RtpBase.ADAPTER.encodedSizeWithTag(1, value.base)
                if (!value.jitter_seconds.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(2, value.jitter_seconds)
                if (!value.round_trip_time_s.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(3, value.round_trip_time_s)
                return size
            }

            // Emits tags 1 to 3 in order, then the unknown bytes last.
            public override fun encode(writer: ProtoWriter, `value`: RemoteInboundRtp) {
                if (value.base != null) RtpBase.ADAPTER.encodeWithTag(writer, 1, value.base)
                if (!value.jitter_seconds.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 2, value.jitter_seconds)
                if (!value.round_trip_time_s.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 3, value.round_trip_time_s)
                writer.writeBytes(value.unknownFields)
            }

            // Reverses the forward order because this writer prepends, so both encoders yield
            // identical bytes.
            public override fun encode(writer: ReverseProtoWriter, `value`: RemoteInboundRtp) {
                writer.writeBytes(value.unknownFields)
                if (!value.round_trip_time_s.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 3, value.round_trip_time_s)
                if (!value.jitter_seconds.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 2, value.jitter_seconds)
                if (value.base != null) RtpBase.ADAPTER.encodeWithTag(writer, 1, value.base)
            }

            public override fun decode(reader: ProtoReader): RemoteInboundRtp {
                var base: RtpBase? = null
                var jitter_seconds: Double = 0.0
                var round_trip_time_s: Double = 0.0
                // A repeated tag keeps only its last value, and unrecognized tags are gathered
                // into the bytes that forEachTag returns.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> base = RtpBase.ADAPTER.decode(reader)
                        2 -> jitter_seconds = ProtoAdapter.DOUBLE.decode(reader)
                        3 -> round_trip_time_s = ProtoAdapter.DOUBLE.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return RemoteInboundRtp(
                    base = base,
                    jitter_seconds = jitter_seconds,
                    round_trip_time_s = round_trip_time_s,
                    unknownFields = unknownFields
                )
            }

            // Redacts the nested base through RtpBase.ADAPTER, keeping null as null, and drops the
            // unknown bytes; the two doubles stay unchanged.
            public override fun redact(`value`: RemoteInboundRtp): RemoteInboundRtp = value.copy(
                base = value.base?.let(RtpBase.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        // Java serialization version id, fixed at 0.
        private const val serialVersionUID: Long = 0L
    }
}
