/*
 * Describes a browser by name and version strings as an immutable proto3 Wire message, with its
 * binary codec in the companion ADAPTER. Empty strings are the defaults and are never written, so
 * a field missing from the input reads back as an empty string. Tags other than 1 and 2 are kept
 * as raw unknown bytes. Those bytes are written after the known fields and are counted by equals
 * and hashCode.
 */
package stream.video.sfu.models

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

/**
 * Both fields default to the empty string, which proto3 treats as absent.
 */
public class Browser(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val name: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
    )
    public val version: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<Browser, Nothing>(ADAPTER, unknownFields) {
    public fun copy(
        name: String = this.name,
        version: String = this.version,
        unknownFields: ByteString = this.unknownFields,
    ): Browser = Browser(name, version, unknownFields)

    /**
     * Equality also compares the unknown bytes, so the same name and version decoded from input
     * with extra tags is not equal to a freshly built instance.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Browser) return false
        if (unknownFields != other.unknownFields) return false
        if (name != other.name) return false
        if (version != other.version) return false
        return true
    }

    /**
     * Combines the unknown bytes, name and version with multiplier 37 and caches the result; a
     * result of zero is never treated as cached, so it is recomputed.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + name.hashCode()
            result = result * 37 + version.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Name and version pass through Wire's sanitize, so characters that would clash with the
        // braces-and-commas layout are escaped.
        result += """name=${sanitize(name)}"""
        result += """version=${sanitize(version)}"""
        return result.joinToString(prefix = "Browser{", separator = ", ", postfix = "}")
    }

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws; build new values with the constructor or copy.
     */
    public override fun newBuilder(): Nothing {
        throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")
    }

    public companion object {
        private const val serialVersionUID: Long = 0L

        @JvmField
        public val ADAPTER: ProtoAdapter<Browser> = object : ProtoAdapter<Browser>(
            FieldEncoding.LENGTH_DELIMITED, 
            Browser::class, 
            "type.googleapis.com/stream.video.sfu.models.Browser", 
            Syntax.PROTO_3, 
            null, 
            "video/sfu/models/models.proto"
        ) {
            override fun encodedSize(value: Browser): Int {
                var size = value.unknownFields.size
                // Example: name "Chrome" costs 1 tag byte, 1 length byte and 6 data bytes, 8 in
                // all; an empty name adds nothing.
                if (value.name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.name)
                if (value.version != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.version)
                return size
            }

            override fun encode(writer: ProtoWriter, value: Browser) {
                if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name)
                if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.version)
                writer.writeBytes(value.unknownFields)
            }

            // Writes back to front: unknown bytes first, then version, then name, so the finished
            // buffer reads name, version, unknown bytes like the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: Browser) {
                writer.writeBytes(value.unknownFields)
                if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.version)
                if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name)
            }

            override fun decode(reader: ProtoReader): Browser {
                var name: String = ""
                var version: String = ""
                // forEachTag reads to the end of this message and returns the bytes of every tag
                // handed to readUnknownField, which become unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // A repeated tag overwrites the earlier value, so the last occurrence
                        // wins.
                        1 -> name = ProtoAdapter.STRING.decode(reader)
                        2 -> version = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return Browser(
                    name = name,
                    version = version,
                    unknownFields = unknownFields
                )
            }

            // Redaction keeps name and version and drops only the unknown bytes.
            override fun redact(value: Browser): Browser = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
