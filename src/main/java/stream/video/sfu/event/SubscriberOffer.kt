/*
 * Holds a protobuf message with a Boolean ice_restart flag, an sdp string and a negotiation_id
 * number, and converts it to and from the wire format through the ADAPTER in its companion. Every
 * field omits its default on the wire: false, the empty string and 0 are never written, and a
 * missing tag decodes back to the same default, so a default instance encodes to its unknown bytes
 * alone and still compares equal after a round trip. Unrecognised tags met while decoding are kept
 * in unknownFields and written back out after the known fields. Redaction keeps all three values
 * and clears only those unknown bytes.
 */
package stream.video.sfu.event

import okio.ByteString
import kotlin.Deprecated
import kotlin.DeprecationLevel
import com.squareup.wire.FieldEncoding
import com.squareup.wire.internal.sanitize
import com.squareup.wire.ProtoReader
import com.squareup.wire.Syntax
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class SubscriberOffer(
    ice_restart: Boolean = false,
    sdp: String = "",
    negotiation_id: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<SubscriberOffer, Nothing>(ADAPTER, unknownFields) {
    /**
     * OMIT_IDENTITY makes the adapter skip this field whenever it holds its type's default, which
     * is why each encode step below is guarded by a default check.
     */
    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        jsonName = "iceRestart",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val ice_restart: Boolean = ice_restart

    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val sdp: String = sdp

    /**
     * The wire type is unsigned 32-bit but the value is held in a signed Int, so a wire value of
     * 4294967295 decodes to -1, and encoding -1 writes 4294967295 back.
     */
    @WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        jsonName = "negotiationId",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val negotiation_id: Int = negotiation_id

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SubscriberOffer) return false
        // Unknown bytes take part in equality, so two offers with the same three values but
        // different unrecognised bytes from decoding are not equal.
        if (unknownFields != other.unknownFields) return false
        if (ice_restart != other.ice_restart) return false
        if (sdp != other.sdp) return false
        if (negotiation_id != other.negotiation_id) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the hash cached by Message, where 0 means not yet computed, so an offer whose
        // combined hash is really 0 is recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + ice_restart.hashCode()
            result = result * 37 + sdp.hashCode()
            result = result * 37 + negotiation_id.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // All three fields are printed even when they hold their defaults, unlike a message with
        // nullable payloads.
        result += """ice_restart=$ice_restart"""
        // sdp is free text, so it goes through sanitize before being joined with the ", "
        // separators.
        result += """sdp=${sanitize(sdp)}"""
        result += """negotiation_id=$negotiation_id"""
        return result.joinToString(prefix = "SubscriberOffer{", separator = ", ", postfix = "}")
    }

    /**
     * Unlike the constructor of a one-of message there is no check to fail here, and the unknown
     * bytes carry over unless replaced.
     */
    fun copy(
        ice_restart: Boolean = this.ice_restart,
        sdp: String = this.sdp,
        negotiation_id: Int = this.negotiation_id,
        unknownFields: ByteString = this.unknownFields,
    ): SubscriberOffer = SubscriberOffer(ice_restart, sdp, negotiation_id, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<SubscriberOffer> = object : ProtoAdapter<SubscriberOffer>(
            FieldEncoding.LENGTH_DELIMITED,
            SubscriberOffer::class,
            "type.googleapis.com/stream.video.sfu.event.SubscriberOffer",
            Syntax.PROTO_3,
            null,
            """video/sfu/event/events.proto""",
        ) {
            override fun encodedSize(`value`: SubscriberOffer): Int {
                var size = value.unknownFields.size
                // These default checks must match those in both encode methods, or the length
                // written ahead of an embedded offer would not match the bytes that follow it.
                if (value.ice_restart != false) size += BOOL.encodedSizeWithTag(1, value.ice_restart)
                if (value.sdp != "") size += STRING.encodedSizeWithTag(2, value.sdp)
                if (value.negotiation_id != 0) size += UINT32.encodedSizeWithTag(3, value.negotiation_id)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: SubscriberOffer) {
                if (value.ice_restart != false) BOOL.encodeWithTag(writer, 1, value.ice_restart)
                if (value.sdp != "") STRING.encodeWithTag(writer, 2, value.sdp)
                if (value.negotiation_id != 0) UINT32.encodeWithTag(writer, 3, value.negotiation_id)
                writer.writeBytes(value.unknownFields)
            }

            // Fields are written in reverse because the reverse writer fills from the end, giving
            // the same layout as the forward encode: tags 1, 2, 3, then unknown bytes.
            override fun encode(writer: ReverseProtoWriter, `value`: SubscriberOffer) {
                writer.writeBytes(value.unknownFields)
                if (value.negotiation_id != 0) UINT32.encodeWithTag(writer, 3, value.negotiation_id)
                if (value.sdp != "") STRING.encodeWithTag(writer, 2, value.sdp)
                if (value.ice_restart != false) BOOL.encodeWithTag(writer, 1, value.ice_restart)
            }

            override fun decode(reader: ProtoReader): SubscriberOffer {
                var ice_restart: Boolean = false
                var sdp: String = ""
                var negotiation_id: Int = 0
                // Fields absent from the input keep the defaults set above, and a repeated tag
                // overwrites the earlier value, so the last occurrence wins.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> ice_restart = BOOL.decode(reader)
                        2 -> sdp = STRING.decode(reader)
                        3 -> negotiation_id = UINT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return SubscriberOffer(
                    ice_restart = ice_restart,
                    sdp = sdp,
                    negotiation_id = negotiation_id,
                    unknownFields = unknownFields
                )
            }

            // No field is marked for redaction, so ice_restart, sdp and negotiation_id are kept as
            // they are and only the unknown bytes are cleared.
            override fun redact(`value`: SubscriberOffer): SubscriberOffer = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
