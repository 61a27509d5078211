/*
 * Holds a call's identifying strings, an optional free-form custom map and two optional timestamps
 * as an immutable protobuf message, and serializes it through the companion ADAPTER.
 * ADAPTER.decode collects each known tag into locals and builds a Call. It keeps unrecognized tags
 * as unknownFields bytes, which the encode paths write back out. encodedSize and both encode
 * methods follow one rule: an empty string or a null map or timestamp is left off the wire, so
 * decoding that output restores the defaults. equals, hashCode and toString cover the same seven
 * fields, and copy is how a changed instance is derived.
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
import com.squareup.wire.internal.immutableCopyOfStruct
import com.squareup.wire.internal.sanitize
import okio.ByteString
import java.time.Instant

/**
 * The parameter order does not follow the tag numbers. custom (tag 5) is a plain parameter rather
 * than a property, so it can be processed before being stored in the property declared in the
 * body.
 */
public class Call(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val type: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val id: String = "",
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "createdByUserId",
    )
    public val created_by_user_id: String = "",
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "hostUserId",
    )
    public val host_user_id: String = "",
    custom: Map<String, *>? = null,
    @field:WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "createdAt",
    )
    public val created_at: Instant? = null,
    @field:WireField(
        tag = 7,
        adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "updatedAt",
    )
    public val updated_at: Instant? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<Call, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#STRUCT_MAP",
        label = WireField.Label.OMIT_IDENTITY,
    )
    /**
     * The constructor's custom argument is passed through immutableCopyOfStruct, labelled with the
     * field name, instead of being assigned directly.
     */
    public val custom: Map<String, *>? = immutableCopyOfStruct("custom", custom)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Hidden from Kotlin callers and always throws AssertionError; derive modified instances with
     * copy instead.
     */
    public override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; " +
            "see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Every argument defaults to the current value, so callers override only what changes.
     * unknownFields carry over unless replaced, as redact does with ByteString.EMPTY.
     */
    public fun copy(
        type: String = this.type,
        id: String = this.id,
        created_by_user_id: String = this.created_by_user_id,
        host_user_id: String = this.host_user_id,
        custom: Map<String, *>? = this.custom,
        created_at: Instant? = this.created_at,
        updated_at: Instant? = this.updated_at,
        unknownFields: ByteString = this.unknownFields,
    ): Call = Call(type, id, created_by_user_id, host_user_id, custom, created_at, updated_at,
        unknownFields)

    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Call) return false
        // unknownFields are compared first, so two calls with identical known fields but different
        // unrecognized bytes are not equal.
        if (unknownFields != other.unknownFields) return false
        if (type != other.type) return false
        if (id != other.id) return false
        if (created_by_user_id != other.created_by_user_id) return false
        if (host_user_id != other.host_user_id) return false
        if (custom != other.custom) return false
        if (created_at != other.created_at) return false
        if (updated_at != other.updated_at) return false
        return true
    }

    public override fun hashCode(): Int {
        // The hash is cached in the inherited hashCode slot, and 0 means not yet computed. A field
        // set whose hash really is 0 is therefore recomputed on every call.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each field is folded in with multiplier 37, and a null nullable field contributes 0.
            // An empty string also hashes to 0, so for all-default strings these steps only
            // multiply by 37.
            result = result * 37 + type.hashCode()
            result = result * 37 + id.hashCode()
            result = result * 37 + created_by_user_id.hashCode()
            result = result * 37 + host_user_id.hashCode()
            result = result * 37 + (custom?.hashCode() ?: 0)
            result = result * 37 + (created_at?.hashCode() ?: 0)
            result = result * 37 + (updated_at?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    /**
     * The four strings always appear, run through sanitize. custom and the timestamps appear only
     * when non-null, and unknownFields are never printed. For example, a call with only type and
     * id set still lists both empty user-id entries.
     */
    public override fun toString(): String {
        val result = mutableListOf<String>()
        result += """type=${sanitize(type)}"""
        result += """id=${sanitize(id)}"""
        result += """created_by_user_id=${sanitize(created_by_user_id)}"""
        result += """host_user_id=${sanitize(host_user_id)}"""
        if (custom != null) result += """custom=$custom"""
        if (created_at != null) result += """created_at=$created_at"""
        if (updated_at != null) result += """updated_at=$updated_at"""
        return result.joinToString(prefix = "Call{", separator = ", ", postfix = "}")
    }

    public companion object {
        /**
         * Declares length-delimited encoding, proto3 syntax, the message's type URL and its source
         * .proto path. The same instance is passed to the Message superclass by every constructor
         * call.
         */
        @JvmField
        public val ADAPTER: ProtoAdapter<Call> = object : ProtoAdapter<Call>(
            FieldEncoding.LENGTH_DELIMITED,
            Call::class,
            "type.googleapis.com/stream.video.sfu.models.Call",
            Syntax.PROTO_3,
            null,
            "video/sfu/models/models.proto"
        ) {
            public override fun encodedSize(`value`: Call): Int {
                // Must match encode byte for byte: same skip rules, plus the raw unknownFields
                // length. For example, type "video" alone gives 1 tag byte + 1 length byte + 5 = 7
                // bytes.
                var size = value.unknownFields.size
                if (value.type != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.type)
                if (value.id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.id)
                if (value.created_by_user_id != "") size +=
                        ProtoAdapter.STRING.encodedSizeWithTag(3, value.created_by_user_id)
                if (value.host_user_id != "") size +=
                        ProtoAdapter.STRING.encodedSizeWithTag(4, value.host_user_id)
                if (value.custom != null) size += ProtoAdapter.STRUCT_MAP.encodedSizeWithTag(5,
                        value.custom)
                if (value.created_at != null) size += ProtoAdapter.INSTANT.encodedSizeWithTag(6,
                        value.created_at)
                if (value.updated_at != null) size += ProtoAdapter.INSTANT.encodedSizeWithTag(7,
                        value.updated_at)
                return size
            }

            public override fun encode(writer: ProtoWriter, `value`: Call) {
                // Fields are written in ascending tag order, and unknownFields are appended raw
                // after all known fields.
                if (value.type != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.type)
                if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.id)
                if (value.created_by_user_id != "")
                        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.created_by_user_id)
                if (value.host_user_id != "")
                        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.host_user_id)
                if (value.custom != null) ProtoAdapter.STRUCT_MAP.encodeWithTag(writer, 5,
                        value.custom)
                if (value.created_at != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 6,
                        value.created_at)
                if (value.updated_at != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 7,
                        value.updated_at)
                writer.writeBytes(value.unknownFields)
            }

            public override fun encode(writer: ReverseProtoWriter, `value`: Call) {
                // ReverseProtoWriter fills its output from the end backwards. So unknownFields go
                // first and tags descend from 7 to 1, which yields the same byte order as the
                // forward encode.
                writer.writeBytes(value.unknownFields)
                if (value.updated_at != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 7,
                        value.updated_at)
                if (value.created_at != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 6,
                        value.created_at)
                if (value.custom != null) ProtoAdapter.STRUCT_MAP.encodeWithTag(writer, 5,
                        value.custom)
                if (value.host_user_id != "")
                        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.host_user_id)
                if (value.created_by_user_id != "")
                        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.created_by_user_id)
                if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.id)
                if (value.type != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.type)
            }

            public override fun decode(reader: ProtoReader): Call {
                // Each local starts at the proto3 default, so a tag absent from the input yields
                // "" or null. If a tag appears more than once, the last value read wins.
                var type: String = ""
                var id: String = ""
                var created_by_user_id: String = ""
                var host_user_id: String = ""
                var created_at: Instant? = null
                var updated_at: Instant? = null
                var custom: Map<String, *>? = null
                // forEachTag returns the bytes of every tag handed to readUnknownField, and these
                // become the message's unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> type = ProtoAdapter.STRING.decode(reader)
                        2 -> id = ProtoAdapter.STRING.decode(reader)
                        3 -> created_by_user_id = ProtoAdapter.STRING.decode(reader)
                        4 -> host_user_id = ProtoAdapter.STRING.decode(reader)
                        5 -> custom = ProtoAdapter.STRUCT_MAP.decode(reader)
                        6 -> created_at = ProtoAdapter.INSTANT.decode(reader)
                        7 -> updated_at = ProtoAdapter.INSTANT.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return Call(
                    type = type,
                    id = id,
                    created_by_user_id = created_by_user_id,
                    host_user_id = host_user_id,
                    created_at = created_at,
                    updated_at = updated_at,
                    custom = custom,
                    unknownFields = unknownFields
                )
            }

            // The four strings are kept unchanged. custom and the timestamps go through their own
            // adapters' redact, and unknownFields are dropped entirely.
            public override fun redact(`value`: Call): Call = value.copy(
                custom = value.custom?.let(ProtoAdapter.STRUCT_MAP::redact),
                created_at = value.created_at?.let(ProtoAdapter.INSTANT::redact),
                updated_at = value.updated_at?.let(ProtoAdapter.INSTANT::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
