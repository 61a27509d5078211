/*
 * Holds an immutable proto3 message describing a client: optional nested sdk, os, browser and
 * device messages plus a webrtc version string, with any unrecognised tags kept as raw
 * unknownFields bytes. All wire work runs through the companion ADAPTER. encodedSize and both
 * encode methods skip null messages and an empty string, so default values cost no bytes; decode
 * rebuilds an instance from tagged fields; redact passes each nested message to its own adapter.
 * equals, hashCode and copy all cover the same five fields plus unknownFields.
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
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * Each property's WireField annotation gives its tag and adapter; OMIT_IDENTITY means the default
 * (null, or the empty string for webrtc_version) is left out when encoding.
 */
class ClientDetails(
    @field:WireField(
        tag = 1,
        adapter = "stream.video.sfu.models.Sdk#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY
    )
    val sdk: Sdk? = null,
    @field:WireField(
        tag = 2,
        adapter = "stream.video.sfu.models.OS#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY
    )
    val os: OS? = null,
    @field:WireField(
        tag = 3,
        adapter = "stream.video.sfu.models.Browser#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY
    )
    val browser: Browser? = null,
    @field:WireField(
        tag = 4,
        adapter = "stream.video.sfu.models.Device#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY
    )
    val device: Device? = null,
    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        jsonName = "webrtcVersion",
        label = WireField.Label.OMIT_IDENTITY
    )
    val webrtc_version: String = "",
    unknownFields: ByteString = ByteString.EMPTY
) : Message<ClientDetails, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Any call throws AssertionError, and the HIDDEN deprecation level keeps it out of Kotlin
     * code, so changed instances must be made with copy.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ClientDetails) return false
        // Unknown bytes take part in equality, so a message decoded with an extra unrecognised tag
        // is not equal to one built by hand with the same five values.
        if (unknownFields != other.unknownFields) return false
        if (sdk != other.sdk) return false
        if (os != other.os) return false
        if (browser != other.browser) return false
        if (device != other.device) return false
        if (webrtc_version != other.webrtc_version) return false
        return true
    }

    override fun hashCode(): Int {
        // The inherited hashCode field caches the result, with 0 meaning not yet computed; a hash
        // that really comes out as 0 is recomputed on each call, which is harmless because the
        // instance never changes.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step multiplies by 37 and adds the next field's hash, with null adding 0; for
            // example, with sdk null and an unknownFields hash of h, the value after this line is
            // h * 37.
            result = result * 37 + (sdk?.hashCode() ?: 0)
            result = result * 37 + (os?.hashCode() ?: 0)
            result = result * 37 + (browser?.hashCode() ?: 0)
            result = result * 37 + (device?.hashCode() ?: 0)
            result = result * 37 + webrtc_version.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        if (sdk != null) result += "sdk=$sdk"
        if (os != null) result += "os=$os"
        if (browser != null) result += "browser=$browser"
        if (device != null) result += "device=$device"
        // webrtc_version is printed even when empty, while null nested messages are left out
        // entirely; sanitize is applied to the string before printing.
        result += """webrtc_version=${sanitize(webrtc_version)}"""
        return result.joinToString(prefix = "ClientDetails{", separator = ", ", postfix = "}")
    }

    /**
     * Every argument defaults to the current value, so unknownFields carry over unless replaced;
     * redact uses this to clear them.
     */
    fun copy(
        sdk: Sdk? = this.sdk,
        os: OS? = this.os,
        browser: Browser? = this.browser,
        device: Device? = this.device,
        webrtc_version: String = this.webrtc_version,
        unknownFields: ByteString = this.unknownFields
    ): ClientDetails = ClientDetails(sdk, os, browser, device, webrtc_version, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ClientDetails> = object : ProtoAdapter<ClientDetails>(
            FieldEncoding.LENGTH_DELIMITED,
            ClientDetails::class,
            "type.googleapis.com/stream.video.sfu.models.ClientDetails",
            Syntax.PROTO_3,
            null,
            "video/sfu/models/models.proto"
        ) {
            // This count must equal the bytes encode writes, because an enclosing message writes
            // it as this message's length prefix.
            override fun encodedSize(`value`: ClientDetails): Int {
                var size = value.unknownFields.size
                if (value.sdk != null) size += Sdk.ADAPTER.encodedSizeWithTag(1, value.sdk)
                if (value.os != null) size += OS.ADAPTER.encodedSizeWithTag(2, value.os)
                if (value.browser != null) size += Browser.ADAPTER.encodedSizeWithTag(3, value.browser)
                if (value.device != null) size += Device.ADAPTER.encodedSizeWithTag(4, value.device)
                if (value.webrtc_version != "") size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.webrtc_version)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: ClientDetails) {
                if (value.sdk != null) Sdk.ADAPTER.encodeWithTag(writer, 1, value.sdk)
                if (value.os != null) OS.ADAPTER.encodeWithTag(writer, 2, value.os)
                if (value.browser != null) Browser.ADAPTER.encodeWithTag(writer, 3, value.browser)
                if (value.device != null) Device.ADAPTER.encodeWithTag(writer, 4, value.device)
                if (value.webrtc_version != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.webrtc_version)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from the end, so fields go in reverse: unknown
            // bytes first, then tag 5 down to tag 1. The resulting bytes match the forward encode,
            // which writes tags 1 to 5 and then the unknown bytes.
            override fun encode(writer: ReverseProtoWriter, `value`: ClientDetails) {
                writer.writeBytes(value.unknownFields)
                if (value.webrtc_version != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.webrtc_version)
                if (value.device != null) Device.ADAPTER.encodeWithTag(writer, 4, value.device)
                if (value.browser != null) Browser.ADAPTER.encodeWithTag(writer, 3, value.browser)
                if (value.os != null) OS.ADAPTER.encodeWithTag(writer, 2, value.os)
                if (value.sdk != null) Sdk.ADAPTER.encodeWithTag(writer, 1, value.sdk)
            }

            override fun decode(reader: ProtoReader): ClientDetails {
                var sdk: Sdk? = null
                var os: OS? = null
                var browser: Browser? = null
                var device: Device? = null
                var webrtc_version: String = ""
                // The token from beginMessage must be handed back to
                // endMessageAndGetUnknownFields; nextTag returns -1 at the end of this message,
                // which ends the loop.
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    if (tag == -1) break
                    // A tag seen twice overwrites the earlier value, so the last one wins. Any
                    // other tag is kept by readUnknownField and returned as unknownFields.
                    when (tag) {
                        1 -> sdk = Sdk.ADAPTER.decode(reader)
                        2 -> os = OS.ADAPTER.decode(reader)
                        3 -> browser = Browser.ADAPTER.decode(reader)
                        4 -> device = Device.ADAPTER.decode(reader)
                        5 -> webrtc_version = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                return ClientDetails(
                    sdk = sdk,
                    os = os,
                    browser = browser,
                    device = device,
                    webrtc_version = webrtc_version,
                    unknownFields = unknownFields
                )
            }

            // Each non-null nested message is redacted by its own adapter and unknown bytes are
            // dropped; webrtc_version is kept unchanged.
            override fun redact(`value`: ClientDetails): ClientDetails = value.copy(
                sdk = value.sdk?.let(Sdk.ADAPTER::redact),
                os = value.os?.let(OS.ADAPTER::redact),
                browser = value.browser?.let(Browser.ADAPTER::redact),
                device = value.device?.let(Device.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
