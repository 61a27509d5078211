/*
 * Pairs a PeerType with a candidate string in an immutable protobuf message, with the companion
 * ADAPTER converting it to and from the binary wire format. Each field is written only when it
 * differs from its proto3 default (PEER_TYPE_PUBLISHER_UNSPECIFIED, the empty string), so
 * encodedSize and both encode methods apply the same checks, and decode starts from those same
 * defaults. Unrecognised tags, and enum numbers with no PeerType constant, are kept in
 * unknownFields and written after the known fields. toString escapes the candidate text, and
 * redact keeps both fields while dropping the unknown bytes.
 */
package stream.video.sfu.event

import okio.ByteString
import kotlin.Deprecated
import kotlin.DeprecationLevel
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoReader
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField

import stream.video.sfu.models.PeerType

/**
 * Because defaults are omitted on the wire, an empty ice_candidate cannot be told apart from one
 * that was never sent.
 */
class ICETrickle(
    @WireField(
        tag = 1,
        adapter = "stream.video.sfu.models.PeerType#ADAPTER",
        jsonName = "peerType",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val peer_type: PeerType = PeerType.PEER_TYPE_PUBLISHER_UNSPECIFIED,
    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        jsonName = "iceCandidate",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val ice_candidate: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ICETrickle, Nothing>(ADAPTER, unknownFields) {
    fun copy(
        peer_type: PeerType = this.peer_type,
        ice_candidate: String = this.ice_candidate,
        unknownFields: ByteString = this.unknownFields,
    ): ICETrickle = ICETrickle(peer_type, ice_candidate, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ICETrickle) return false
        // All three parts must match; unknownFields is compared first.
        if (unknownFields != other.unknownFields) return false
        if (peer_type != other.peer_type) return false
        if (ice_candidate != other.ice_candidate) return false
        return true
    }

    override fun hashCode(): Int {
        // Mixes unknownFields, then peer_type, then ice_candidate, multiplying the running value
        // by 37 before each addition; the result is cached in super.hashCode unless it comes out
        // as 0.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + peer_type.hashCode()
            result = result * 37 + ice_candidate.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """peer_type=$peer_type"""
        // sanitize escapes characters in the candidate that would otherwise look like the commas
        // and braces of this output.
        result += """ice_candidate=${sanitize(ice_candidate)}"""
        return result.joinToString(prefix = "ICETrickle{", separator = ", ", postfix = "}")
    }

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    override fun newBuilder(): Nothing {
        throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ICETrickle> = object : ProtoAdapter<ICETrickle>(
            FieldEncoding.LENGTH_DELIMITED,
            ICETrickle::class,
            "type.googleapis.com/stream.video.sfu.event.ICETrickle",
            Syntax.PROTO_3,
            null,
            "video/sfu/event/events.proto"
        ) {
            // Example: peer_type at its default and ice_candidate "abc" give 1 key byte, 1 length
            // byte and 3 UTF-8 bytes, so 5, plus unknownFields.size; text over 127 UTF-8 bytes
            // needs a longer length varint.
            override fun encodedSize(value: ICETrickle): Int {
                var size = value.unknownFields.size
                if (value.peer_type != PeerType.PEER_TYPE_PUBLISHER_UNSPECIFIED) {
                    size += PeerType.ADAPTER.encodedSizeWithTag(
                        1,
                        value.peer_type
                    )
                }
                if (value.ice_candidate != "") {
                    size += ProtoAdapter.STRING.encodedSizeWithTag(
                        2,
                        value.ice_candidate
                    )
                }
                return size
            }

            // Fields go out in ascending tag order, followed by the unknown bytes.
            override fun encode(writer: ProtoWriter, value: ICETrickle) {
                if (value.peer_type != PeerType.PEER_TYPE_PUBLISHER_UNSPECIFIED) {
                    PeerType.ADAPTER.encodeWithTag(writer, 1, value.peer_type)
                }
                if (value.ice_candidate != "") {
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.ice_candidate)
                }
                writer.writeBytes(value.unknownFields)
            }

            // Written in reverse: unknown bytes, then tag 2, then tag 1, because this writer fills
            // from the end; the bytes come out in the same order as the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: ICETrickle) {
                writer.writeBytes(value.unknownFields)
                if (value.ice_candidate != "") {
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.ice_candidate)
                }
                if (value.peer_type != PeerType.PEER_TYPE_PUBLISHER_UNSPECIFIED) {
                    PeerType.ADAPTER.encodeWithTag(writer, 1, value.peer_type)
                }
            }

            override fun decode(reader: ProtoReader): ICETrickle {
                var peer_type: PeerType = PeerType.PEER_TYPE_PUBLISHER_UNSPECIFIED
                var ice_candidate: String = ""
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    if (tag == -1) break
                    when (tag) {
                        // A number with no PeerType constant makes the adapter throw; it is stored
                        // as an unknown varint under tag 1 instead, and peer_type keeps its
                        // earlier value.
                        1 -> try {
                            peer_type = PeerType.ADAPTER.decode(reader)
                        } catch (e: EnumConstantNotFoundException) {
                            reader.addUnknownField(
                                tag,
                                FieldEncoding.VARINT,
                                e.value.toLong()
                            )
                        }
                        // A repeated tag 2 replaces the earlier candidate, so the last one wins.
                        2 -> ice_candidate = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Returns the bytes of every unrecognised tag and rejected enum number; the token
                // from beginMessage must be passed back so nested reads stay balanced.
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return ICETrickle(
                    peer_type = peer_type,
                    ice_candidate = ice_candidate,
                    unknownFields = unknownFields
                )
            }

            // Only unknownFields is cleared; peer_type and ice_candidate carry over unchanged.
            override fun redact(value: ICETrickle): ICETrickle = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        /**
         * Fixed version identifier for Java serialization of this class.
         */
        private const val serialVersionUID: Long = 0L
    }
}
