/*
 * Represents an immutable proto3 message made of string, nested-message, boolean, repeated and
 * enum fields, and its companion ADAPTER turns it into bytes and back. The constructor stores
 * immutable copies of the three list arguments, and equals, hashCode and toString cover every
 * field plus the preserved unknown bytes. copy builds variants through the constructor.
 * encodedSize and both encode methods skip fields that hold their default value, and they must
 * agree on which fields they write. decode accepts tags in any order and keeps unrecognized tags
 * and unknown enum numbers as unknown fields, so a decode-then-encode round trip retains them.
 */
package stream.video.sfu.event

import okio.ByteString
import com.squareup.wire.FieldEncoding
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import com.squareup.wire.ProtoReader
import com.squareup.wire.Syntax
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.WireField
import stream.video.sfu.models.ClientCapability
import stream.video.sfu.models.ClientDetails
import stream.video.sfu.models.ParticipantSource
import stream.video.sfu.models.PublishOption
import stream.video.sfu.models.SubscribeOption

/**
 * Field tags do not follow declaration order: unified_session_id sits third but uses tag 13, and
 * publisher_sdp uses tag 8, while schemaIndex gives the declaration order. Tags must stay
 * unchanged so that bytes encoded earlier remain readable. The three list parameters are plain
 * constructor parameters, not properties, so the properties declared in the body can hold
 * immutable copies of them. unknownFields holds bytes for tags this class does not model and is
 * handed to Message together with ADAPTER.
 */
class JoinRequest(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0
    )
    val token: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "sessionId",
        schemaIndex = 1
    )
    val session_id: String = "",
    @field:WireField(
        tag = 13,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "unifiedSessionId",
        schemaIndex = 2
    )
    val unified_session_id: String = "",
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "subscriberSdp",
        schemaIndex = 3
    )
    val subscriber_sdp: String = "",
    @field:WireField(
        tag = 8,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "publisherSdp",
        schemaIndex = 4
    )
    val publisher_sdp: String = "",
    @field:WireField(
        tag = 4,
        adapter = "stream.video.sfu.models.ClientDetails#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "clientDetails",
        schemaIndex = 5
    )
    val client_details: ClientDetails? = null,
    @Deprecated(
        message = "migration is deprecated"
    )
    @field:WireField(
        tag = 5,
        adapter = "stream.video.sfu.event.Migration#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 6
    )
    val migration: Migration? = null,
    @Deprecated(
        message = "fast_reconnect is deprecated"
    )
    @field:WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "fastReconnect",
        schemaIndex = 7
    )
    val fast_reconnect: Boolean = false,
    @field:WireField(
        tag = 7,
        adapter = "stream.video.sfu.event.ReconnectDetails#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "reconnectDetails",
        schemaIndex = 8
    )
    val reconnect_details: ReconnectDetails? = null,
    preferred_publish_options: List<PublishOption> = emptyList(),
    preferred_subscribe_options: List<SubscribeOption> = emptyList(),
    capabilities: List<ClientCapability> = emptyList(),
    @field:WireField(
        tag = 12,
        adapter = "stream.video.sfu.models.ParticipantSource#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 12
    )
    val source: ParticipantSource = ParticipantSource.PARTICIPANT_SOURCE_WEBRTC_UNSPECIFIED,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<JoinRequest, Nothing>(ADAPTER, unknownFields) {
    // This annotation for repeated tag 9 sits on the body property because the constructor
    // parameter of the same name is not a property.
    @field:WireField(
        tag = 9,
        adapter = "stream.video.sfu.models.PublishOption#ADAPTER",
        label = WireField.Label.REPEATED,
        jsonName = "preferredPublishOptions",
        schemaIndex = 9
    )
    // immutableCopyOf copies the caller's list, so later changes to the list that was passed in do
    // not reach this message; the first argument names the field for the helper's own messages.
    val preferred_publish_options: List<PublishOption> =
        immutableCopyOf("preferred_publish_options", preferred_publish_options)

    @field:WireField(
        tag = 10,
        adapter = "stream.video.sfu.models.SubscribeOption#ADAPTER",
        label = WireField.Label.REPEATED,
        jsonName = "preferredSubscribeOptions",
        schemaIndex = 10
    )
    // This field follows the same copying rule as preferred_publish_options and uses tag 10.
    val preferred_subscribe_options: List<SubscribeOption> =
        immutableCopyOf("preferred_subscribe_options", preferred_subscribe_options)

    @field:WireField(
        tag = 11,
        adapter = "stream.video.sfu.models.ClientCapability#ADAPTER",
        label = WireField.Label.REPEATED,
        schemaIndex = 11
    )
    // The tag 11 enum list; the adapter writes one tagged entry per element, and unknown numeric
    // values met while decoding never enter this list.
    val capabilities: List<ClientCapability> = immutableCopyOf("capabilities", capabilities)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    // Always throws: Kotlin callers use copy to build variants, and the HIDDEN level keeps this
    // method out of reach of Kotlin source.
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    // Compares unknownFields before any modeled field, so two messages with identical fields but
    // different preserved unknown bytes are unequal; lists compare element by element in order.
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is JoinRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (token != other.token) return false
        if (session_id != other.session_id) return false
        if (unified_session_id != other.unified_session_id) return false
        if (subscriber_sdp != other.subscriber_sdp) return false
        if (publisher_sdp != other.publisher_sdp) return false
        if (client_details != other.client_details) return false
        if (migration != other.migration) return false
        if (fast_reconnect != other.fast_reconnect) return false
        if (reconnect_details != other.reconnect_details) return false
        if (preferred_publish_options != other.preferred_publish_options) return false
        if (preferred_subscribe_options != other.preferred_subscribe_options) return false
        if (capabilities != other.capabilities) return false
        // The enum is compared last; reaching this line means every other field already matched.
        return source == other.source
    }

    // Mixes the fields in the same order as equals, using multiplier 37; for example, a running
    // result of 2 followed by a field hash of 5 gives 2 * 37 + 5 = 79. A nullable field that is
    // null contributes 0.
    override fun hashCode(): Int {
        // super.hashCode is the cache held by Message, and 0 means not yet computed, so a message
        // whose real hash works out to 0 is recomputed on every call.
        var result = super.hashCode
        // Computed once and cached in the message
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + token.hashCode()
            result = result * 37 + session_id.hashCode()
            result = result * 37 + unified_session_id.hashCode()
            result = result * 37 + subscriber_sdp.hashCode()
            result = result * 37 + publisher_sdp.hashCode()
            result = result * 37 + (client_details?.hashCode() ?: 0)
            result = result * 37 + (migration?.hashCode() ?: 0)
            result = result * 37 + fast_reconnect.hashCode()
            result = result * 37 + (reconnect_details?.hashCode() ?: 0)
            result = result * 37 + preferred_publish_options.hashCode()
            result = result * 37 + preferred_subscribe_options.hashCode()
            result = result * 37 + capabilities.hashCode()
            result = result * 37 + source.hashCode()
            // Caching holds because every property is a val and the lists are immutable copies, so
            // the hash cannot change after construction.
            super.hashCode = result
        }
        return result
    }

    // Strings, fast_reconnect and source always appear; nullable fields appear only when set and
    // lists only when non-empty, so a default message prints just the five string entries,
    // fast_reconnect and source.
    override fun toString(): String {
        val result = mutableListOf<String>()
        // sanitize is applied only to the string fields before they are embedded in the text;
        // nested messages and lists print through their own toString.
        result += "token=" + sanitize(token)
        result += "session_id=" + sanitize(session_id)
        result += "unified_session_id=" + sanitize(unified_session_id)
        result += "subscriber_sdp=" + sanitize(subscriber_sdp)
        result += "publisher_sdp=" + sanitize(publisher_sdp)
        if (client_details != null) result += "client_details=$client_details"
        if (migration != null) result += "migration=$migration"
        result += "fast_reconnect=$fast_reconnect"
        if (reconnect_details != null) result += "reconnect_details=$reconnect_details"
        if (preferred_publish_options.isNotEmpty()) result += "preferred_publish_options=$preferred_publish_options"
        if (preferred_subscribe_options.isNotEmpty()) result += "preferred_subscribe_options=$preferred_subscribe_options"
        if (capabilities.isNotEmpty()) result += "capabilities=$capabilities"
        result += "source=$source"
        return result.joinToString(prefix = "JoinRequest{", separator = ", ", postfix = "}")
    }

    // Each argument defaults to the current value; the result goes through the constructor, so
    // lists are copied again and unknownFields carries over unless replaced.
    fun copy(
        token: String = this.token,
        session_id: String = this.session_id,
        unified_session_id: String = this.unified_session_id,
        subscriber_sdp: String = this.subscriber_sdp,
        publisher_sdp: String = this.publisher_sdp,
        client_details: ClientDetails? = this.client_details,
        migration: Migration? = this.migration,
        fast_reconnect: Boolean = this.fast_reconnect,
        reconnect_details: ReconnectDetails? = this.reconnect_details,
        preferred_publish_options: List<PublishOption> = this.preferred_publish_options,
        preferred_subscribe_options: List<SubscribeOption> = this.preferred_subscribe_options,
        capabilities: List<ClientCapability> = this.capabilities,
        source: ParticipantSource = this.source,
        unknownFields: ByteString = this.unknownFields,
    ): JoinRequest = JoinRequest(
        token,
        session_id,
        unified_session_id,
        subscriber_sdp,
        publisher_sdp,
        client_details,
        migration,
        fast_reconnect,
        reconnect_details,
        preferred_publish_options,
        preferred_subscribe_options,
        capabilities,
        source,
        unknownFields
    )

    companion object {
        // @JvmField exposes ADAPTER to Java as a static field. LENGTH_DELIMITED is how a
        // JoinRequest is framed when embedded in another message, and the type URL identifies it
        // when packed into an Any.
        @JvmField
        val ADAPTER: ProtoAdapter<JoinRequest> = object :
            ProtoAdapter<JoinRequest>(
                FieldEncoding.LENGTH_DELIMITED, 
                JoinRequest::class, 
                "type.googleapis.com/stream.video.sfu.event.JoinRequest", 
                Syntax.PROTO_3, 
                null, 
                "video/sfu/event/events.proto"
            ) {
            // Must return exactly the byte count that encode(ProtoWriter) writes, so its skip
            // conditions mirror encode field for field; a default-valued message with no unknown
            // bytes has size 0.
            override fun encodedSize(value: JoinRequest): Int {
                var size = value.unknownFields.size
                if (value.token != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.token)
                if (value.session_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.session_id)
                if (value.unified_session_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(13, value.unified_session_id)
                if (value.subscriber_sdp != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.subscriber_sdp)
                if (value.publisher_sdp != "") size += ProtoAdapter.STRING.encodedSizeWithTag(8, value.publisher_sdp)
                if (value.client_details != null) size += ClientDetails.ADAPTER.encodedSizeWithTag(4, value.client_details)
                if (value.migration != null) size += Migration.ADAPTER.encodedSizeWithTag(5, value.migration)
                if (value.fast_reconnect != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(6, value.fast_reconnect)
                if (value.reconnect_details != null) size += ReconnectDetails.ADAPTER.encodedSizeWithTag(7, value.reconnect_details)
                // asRepeated sums one tagged entry per element and adds 0 for an empty list, which
                // is why the three list lines need no guard.
                size += PublishOption.ADAPTER.asRepeated().encodedSizeWithTag(9, value.preferred_publish_options)
                size += SubscribeOption.ADAPTER.asRepeated().encodedSizeWithTag(10, value.preferred_subscribe_options)
                size += ClientCapability.ADAPTER.asRepeated().encodedSizeWithTag(11, value.capabilities)
                // The enum default is left out, like the other proto3 defaults.
                if (value.source != ParticipantSource.PARTICIPANT_SOURCE_WEBRTC_UNSPECIFIED) size += ParticipantSource.ADAPTER.encodedSizeWithTag(12, value.source)
                return size
            }
            
            // Writes fields in schema order rather than tag order, so tag 13 comes right after tag
            // 2, and then appends the preserved unknown bytes at the end.
            override fun encode(writer: ProtoWriter, value: JoinRequest) {
                if (value.token != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.token)
                if (value.session_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.session_id)
                if (value.unified_session_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 13, value.unified_session_id)
                if (value.subscriber_sdp != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.subscriber_sdp)
                if (value.publisher_sdp != "") ProtoAdapter.STRING.encodeWithTag(writer, 8, value.publisher_sdp)
                if (value.client_details != null) ClientDetails.ADAPTER.encodeWithTag(writer, 4, value.client_details)
                if (value.migration != null) Migration.ADAPTER.encodeWithTag(writer, 5, value.migration)
                if (value.fast_reconnect != false) ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.fast_reconnect)
                if (value.reconnect_details != null) ReconnectDetails.ADAPTER.encodeWithTag(writer, 7, value.reconnect_details)
                PublishOption.ADAPTER.asRepeated().encodeWithTag(writer, 9, value.preferred_publish_options)
                SubscribeOption.ADAPTER.asRepeated().encodeWithTag(writer, 10, value.preferred_subscribe_options)
                ClientCapability.ADAPTER.asRepeated().encodeWithTag(writer, 11, value.capabilities)
                if (value.source != ParticipantSource.PARTICIPANT_SOURCE_WEBRTC_UNSPECIFIED) ParticipantSource.ADAPTER.encodeWithTag(writer, 12, value.source)
                writer.writeBytes(value.unknownFields)
            }
            
            // ReverseProtoWriter builds output from the back, so the calls run in exactly the
            // reverse order of the forward encode; unknownFields is written first so that it lands
            // last, giving the same field order as the forward writer.
            override fun encode(writer: ReverseProtoWriter, value: JoinRequest) {
                writer.writeBytes(value.unknownFields)
                if (value.source != ParticipantSource.PARTICIPANT_SOURCE_WEBRTC_UNSPECIFIED) ParticipantSource.ADAPTER.encodeWithTag(writer, 12, value.source)
                ClientCapability.ADAPTER.asRepeated().encodeWithTag(writer, 11, value.capabilities)
                SubscribeOption.ADAPTER.asRepeated().encodeWithTag(writer, 10, value.preferred_subscribe_options)
                PublishOption.ADAPTER.asRepeated().encodeWithTag(writer, 9, value.preferred_publish_options)
                if (value.reconnect_details != null) ReconnectDetails.ADAPTER.encodeWithTag(writer, 7, value.reconnect_details)
                if (value.fast_reconnect != false) ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.fast_reconnect)
                if (value.migration != null) Migration.ADAPTER.encodeWithTag(writer, 5, value.migration)
                if (value.client_details != null) ClientDetails.ADAPTER.encodeWithTag(writer, 4, value.client_details)
                if (value.publisher_sdp != "") ProtoAdapter.STRING.encodeWithTag(writer, 8, value.publisher_sdp)
                if (value.subscriber_sdp != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.subscriber_sdp)
                if (value.unified_session_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 13, value.unified_session_id)
                if (value.session_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.session_id)
                if (value.token != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.token)
            }
            
            // The suppression covers the assignments to the deprecated migration and
            // fast_reconnect fields below.
            @Suppress("DEPRECATION")
            override fun decode(reader: ProtoReader): JoinRequest {
                // The locals start at the constructor defaults, so any tag absent from the input
                // leaves that default in the result.
                var token: String = ""
                var session_id: String = ""
                var unified_session_id: String = ""
                var subscriber_sdp: String = ""
                var publisher_sdp: String = ""
                var client_details: ClientDetails? = null
                var migration: Migration? = null
                var fast_reconnect: Boolean = false
                var reconnect_details: ReconnectDetails? = null
                val preferred_publish_options = mutableListOf<PublishOption>()
                val preferred_subscribe_options = mutableListOf<SubscribeOption>()
                val capabilities = mutableListOf<ClientCapability>()
                var source: ParticipantSource = ParticipantSource.PARTICIPANT_SOURCE_WEBRTC_UNSPECIFIED
                // beginMessage returns a token that must be passed to
                // endMessageAndGetUnknownFields after the loop; that call closes this message's
                // bounds and collects the skipped bytes.
                val messageToken: Long = reader.beginMessage()
                while (true) {
                    // nextTag yields -1 at the end of this message's bytes, which ends the loop.
                    val tag = reader.nextTag()
                    when (tag) {
                        -1 -> break
                        // For singular fields, including nested messages and the enum, a later
                        // occurrence of the same tag overwrites the earlier value.
                        1 -> token = ProtoAdapter.STRING.decode(reader)
                        2 -> session_id = ProtoAdapter.STRING.decode(reader)
                        13 -> unified_session_id = ProtoAdapter.STRING.decode(reader)
                        3 -> subscriber_sdp = ProtoAdapter.STRING.decode(reader)
                        8 -> publisher_sdp = ProtoAdapter.STRING.decode(reader)
                        4 -> client_details = ClientDetails.ADAPTER.decode(reader)
                        5 -> migration = Migration.ADAPTER.decode(reader)
                        6 -> fast_reconnect = ProtoAdapter.BOOL.decode(reader)
                        7 -> reconnect_details = ReconnectDetails.ADAPTER.decode(reader)
                        // Repeated message fields append each occurrence in the order it arrives.
                        9 -> preferred_publish_options.add(PublishOption.ADAPTER.decode(reader))
                        10 -> preferred_subscribe_options.add(SubscribeOption.ADAPTER.decode(reader))
                        11 ->try {
                          // tryDecode adds decoded values to capabilities. A number with no
                          // matching enum constant raises EnumConstantNotFoundException, and the
                          // catch stores that number as an unknown varint under tag 11 so that
                          // re-encoding keeps it.
                          ClientCapability.ADAPTER.tryDecode(reader, capabilities)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                          reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        12 ->try {
                          // An unknown number leaves source at its previous value, the default if
                          // no valid tag 12 came earlier, and the raw number is kept as an unknown
                          // field under tag 12.
                          source = ParticipantSource.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                          reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The mutable lists pass through the constructor, which stores immutable copies,
                // so the builders used here cannot alter the returned message.
                return JoinRequest(
                    token = token,
                    session_id = session_id,
                    unified_session_id = unified_session_id,
                    subscriber_sdp = subscriber_sdp,
                    publisher_sdp = publisher_sdp,
                    client_details = client_details,
                    migration = migration,
                    fast_reconnect = fast_reconnect,
                    reconnect_details = reconnect_details,
                    preferred_publish_options = preferred_publish_options,
                    preferred_subscribe_options = preferred_subscribe_options,
                    capabilities = capabilities,
                    source = source,
                    unknownFields = reader.endMessageAndGetUnknownFields(messageToken)
                )
            }
            
            // Replaces nested messages and list elements with their adapters' redacted forms and
            // drops unknownFields; the strings, fast_reconnect, capabilities and source are kept
            // as they are.
            override fun redact(value: JoinRequest): JoinRequest = value.copy(
                client_details = value.client_details?.let(ClientDetails.ADAPTER::redact),
                migration = value.migration?.let(Migration.ADAPTER::redact),
                reconnect_details = value.reconnect_details?.let(ReconnectDetails.ADAPTER::redact),
                preferred_publish_options = value.preferred_publish_options.redactElements(PublishOption.ADAPTER),
                preferred_subscribe_options = value.preferred_subscribe_options.redactElements(SubscribeOption.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }
        
        // Fixed serialization version id for instances of this message class.
        private const val serialVersionUID: Long = 0L
    }
}
