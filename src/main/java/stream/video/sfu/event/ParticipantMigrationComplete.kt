/*
 * Represents a migration-complete event that declares no fields, so its whole payload lives in
 * unknownFields. The ADAPTER copies those bytes through unchanged on encode and collects every
 * incoming tag into them on decode, so fields added by a sender survive a decode and re-encode
 * round trip. Equality and hashing depend only on those bytes, and redact reduces any instance to
 * an empty message.
 */
package stream.video.sfu.event

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

class ParticipantMigrationComplete(
    unknownFields: ByteString = ByteString.EMPTY
) : Message<ParticipantMigrationComplete, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ParticipantMigrationComplete) return false
        if (unknownFields != other.unknownFields) return false
        return true
    }

    /**
     * Unlike the messages that have fields, this value is not cached; it is simply the hash of the
     * unknown bytes.
     */
    override fun hashCode(): Int = unknownFields.hashCode()

    override fun toString(): String {
        val result = mutableListOf<String>()
        // The list is always empty, so this always returns ParticipantMigrationComplete{},
        // whatever bytes the instance holds.
        return result.joinToString(prefix = "ParticipantMigrationComplete{", separator = ", ", postfix = "}")
    }

    fun copy(unknownFields: ByteString = this.unknownFields): ParticipantMigrationComplete =
        ParticipantMigrationComplete(unknownFields)

    companion object {
        private const val serialVersionUID: Long = 0L

        @JvmField
        val ADAPTER: ProtoAdapter<ParticipantMigrationComplete> = object :
            ProtoAdapter<ParticipantMigrationComplete>(
            FieldEncoding.LENGTH_DELIMITED,
            ParticipantMigrationComplete::class,
            "type.googleapis.com/stream.video.sfu.event.ParticipantMigrationComplete",
            Syntax.PROTO_3,
            null,
            "video/sfu/event/events.proto"
        ) {
            override fun encodedSize(`value`: ParticipantMigrationComplete): Int {
                // The encoded size equals the number of kept unknown bytes, so an instance created
                // with the default empty bytes encodes to zero bytes.
                var size = value.unknownFields.size
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: ParticipantMigrationComplete) {
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, `value`: ParticipantMigrationComplete) {
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): ParticipantMigrationComplete {
                // Every tag goes to readUnknownField, so nothing is interpreted and all content is
                // kept as raw bytes in arrival order.
                val unknownFields = reader.forEachTag(reader::readUnknownField)
                return ParticipantMigrationComplete(unknownFields = unknownFields)
            }

            // With no declared fields, dropping the unknown bytes leaves nothing, so a redacted
            // instance equals a freshly constructed one and encodes to zero bytes.
            override fun redact(`value`: ParticipantMigrationComplete): ParticipantMigrationComplete =
                value.copy(unknownFields = ByteString.EMPTY)
        }
    }
}
