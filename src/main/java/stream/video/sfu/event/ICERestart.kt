/*
 * Holds a single PeerType value as an immutable protobuf message, with the companion ADAPTER
 * converting it to and from the binary wire format. encodedSize and both encode methods count or
 * write the field only when it differs from PEER_TYPE_PUBLISHER_UNSPECIFIED, and decode starts
 * from that same default, so an omitted field round-trips to it. A number on the wire that
 * PeerType has no constant for does not fail decoding; it is kept in unknownFields and written
 * back on the next encode. copy and redact return new instances rather than changing this one.
 */
package stream.video.sfu.event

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
import com.squareup.wire.WireField

import stream.video.sfu.models.PeerType

/**
 * PEER_TYPE_PUBLISHER_UNSPECIFIED is the identity value that OMIT_IDENTITY skips: it is never
 * written, and a payload without tag 1 decodes back to it.
 */
class ICERestart(
    @WireField(
        tag = 1,
        adapter = "stream.video.sfu.models.PeerType#ADAPTER",
        jsonName = "peerType",
        label = WireField.Label.OMIT_IDENTITY,
    )
    val peer_type: PeerType = PeerType.PEER_TYPE_PUBLISHER_UNSPECIFIED,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ICERestart, Nothing>(ADAPTER, unknownFields) {
    fun copy(peer_type: PeerType = this.peer_type, unknownFields: ByteString = this.unknownFields): ICERestart = ICERestart(peer_type, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ICERestart) return false
        if (unknownFields != other.unknownFields) return false
        if (peer_type != other.peer_type) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in super.hashCode, with 0 meaning not yet computed, and mixes
        // unknownFields then peer_type with a multiplier of 37.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + peer_type.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Unlike a nullable field, peer_type is printed even when it holds the default value.
        result += """peer_type=$peer_type"""
        return result.joinToString(prefix = "ICERestart{", separator = ", ", postfix = "}")
    }

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Calling this always fails with AssertionError; make changed instances with copy instead.
     */
    override fun newBuilder(): Nothing {
        throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ICERestart> = object : ProtoAdapter<ICERestart>(
            FieldEncoding.LENGTH_DELIMITED,
            ICERestart::class,
            "type.googleapis.com/stream.video.sfu.event.ICERestart",
            Syntax.PROTO_3,
            null,
            "video/sfu/event/events.proto"
        ) {
            // A non-default peer_type costs one key byte for tag 1 plus the varint length of its
            // enum number; the default costs nothing, so a default message with no unknown bytes
            // encodes to zero bytes.
            override fun encodedSize(value: ICERestart): Int {
                var size = value.unknownFields.size
                if (value.peer_type != PeerType.PEER_TYPE_PUBLISHER_UNSPECIFIED) {
                    size += PeerType.ADAPTER.encodedSizeWithTag(
                        1,
                        value.peer_type
                    )
                }
                return size
            }

            override fun encode(writer: ProtoWriter, value: ICERestart) {
                if (value.peer_type != PeerType.PEER_TYPE_PUBLISHER_UNSPECIFIED) {
                    PeerType.ADAPTER.encodeWithTag(writer, 1, value.peer_type)
                }
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills from the end backwards, so the unknown bytes go in first
            // and the field last, giving the forward encode's byte order.
            override fun encode(writer: ReverseProtoWriter, value: ICERestart) {
                writer.writeBytes(value.unknownFields)
                if (value.peer_type != PeerType.PEER_TYPE_PUBLISHER_UNSPECIFIED) {
                    PeerType.ADAPTER.encodeWithTag(writer, 1, value.peer_type)
                }
            }

            override fun decode(reader: ProtoReader): ICERestart {
                var peer_type: PeerType = PeerType.PEER_TYPE_PUBLISHER_UNSPECIFIED
                val token = reader.beginMessage()
                while (true) {
                    // -1 marks the end of this message's fields.
                    val tag = reader.nextTag()
                    if (tag == -1) break
                    when (tag) {
                        // If the number read has no PeerType constant, the adapter throws; the
                        // catch stores the raw number as an unknown varint field under tag 1 so it
                        // survives re-encoding, and peer_type keeps its earlier value, the default
                        // unless a previous tag 1 set it.
                        1 -> try {
                            peer_type = PeerType.ADAPTER.decode(reader)
                        } catch (e: EnumConstantNotFoundException) {
                            reader.addUnknownField(
                                tag,
                                FieldEncoding.VARINT,
                                e.value.toLong()
                            )
                        }
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Returns the bytes of every unrecognised tag and rejected enum number gathered
                // since beginMessage; the token keeps nested reads balanced.
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return ICERestart(
                    peer_type = peer_type,
                    unknownFields = unknownFields
                )
            }

            // Only unknownFields is cleared; peer_type carries over unchanged.
            override fun redact(value: ICERestart): ICERestart = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        /**
         * Fixed version identifier for Java serialization of this class.
         */
        private const val serialVersionUID: Long = 0L
    }
}
