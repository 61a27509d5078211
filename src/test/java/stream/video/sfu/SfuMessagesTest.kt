/*
 * Checks every Wire-generated message and enum under stream/video/sfu by reflection rather than by
 * listing them. The test scans the compiled class folder that holds TrackInfo and loads each
 * top-level class. sample() then builds a message with every field set away from its default. Each
 * message must encode, size, decode and compare equal while keeping the extra field in unknown.
 * Each enum must map its numbers both ways and reject 4242. A last test shows how TrackInfo keeps
 * an enum number it does not know as an unknown field.
 */
package stream.video.sfu

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.WireEnum
import java.io.File
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.time.Instant
import okio.Buffer
import okio.ByteString
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import stream.video.sfu.models.TrackInfo
import stream.video.sfu.models.TrackType

class SfuMessagesTest {
    /**
     * The code-source location is the compiled test output root, so walking it finds the generated
     * classes as .class files.
     */
    private val root = File(TrackInfo::class.java.protectionDomain.codeSource.location.toURI())
    /**
     * Names containing '$' are nested or companion classes and are skipped. The relative path
     * becomes a class name, for example stream/video/sfu/models/TrackInfo.class gives
     * stream.video.sfu.models.TrackInfo.
     */
    private val classes: List<Class<*>> = root.resolve("stream/video/sfu").walk().filter { it.isFile && it.name.endsWith(".class") && '$' !in it.name }
        .map { f -> Class.forName(f.relativeTo(root).path.removeSuffix(".class").replace('/', '.')) }
        .toList()

    /**
     * This is one field that no message declares: tag 999 as a varint holding 1. sample() passes
     * it as every ByteString argument, including each message's last constructor parameter, so it
     * must survive a decode.
     */
    private val unknown: ByteString = Buffer().also {
        val writer = ProtoWriter(it)
        writer.writeTag(999, FieldEncoding.VARINT)
        writer.writeVarint32(1)
    }.readByteString()

    @Test
    fun everyMessageRoundTripsThroughItsAdapterKeepingUnknownFields() {
        val messages = classes.filter { Message::class.java.isAssignableFrom(it) }
        // The lower bound stops the loop from passing with nothing checked if the scan finds no
        // classes.
        assertTrue(messages.size >= 30)
        for (type in messages) {
            val value = sample(type) as Message<*, *>
            @Suppress("UNCHECKED_CAST")
            val adapter = type.getField("ADAPTER").get(null) as ProtoAdapter<Any>
            val bytes = adapter.encode(value)
            val forward = Buffer().also { adapter.encode(ProtoWriter(it), value) }.readByteArray()
            assertArrayEquals("${type.simpleName}: both writers agree", forward, bytes)
            assertEquals(type.simpleName, adapter.encodedSize(value), bytes.size)
            val decoded = adapter.decode(bytes) as Message<*, *>
            assertEquals(type.simpleName, value, decoded)
            assertEquals(type.simpleName, value.hashCode(), decoded.hashCode())
            // The bytes come back as unknownFields only because no generated adapter knows tag
            // 999.
            assertEquals(type.simpleName, unknown, decoded.unknownFields)
        }
    }

    @Test
    fun enumsMapTheirValuesAndRejectUnknownOnes() {
        val enums = classes.filter { it.isEnum && WireEnum::class.java.isAssignableFrom(it) }
        assertTrue(enums.size >= 8)
        for (type in enums) {
            val fromValue = type.getMethod("fromValue", Int::class.javaPrimitiveType)
            @Suppress("UNCHECKED_CAST")
            val adapter = type.getField("ADAPTER").get(null) as ProtoAdapter<Any>
            for (constant in type.enumConstants) {
                assertEquals(constant, fromValue.invoke(null, (constant as WireEnum).value))
                assertEquals(constant, adapter.decode(adapter.encode(constant)))
            }
            // fromValue gives null for a number with no constant, while the adapter throws and
            // carries that number instead.
            assertNull(type.simpleName, fromValue.invoke(null, 4242))
            try {
                adapter.decode(byteArrayOf(0x92.toByte(), 0x21)) // varint 4242
                fail("${type.simpleName} decoded an unknown value")
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                assertEquals(4242, e.value)
            }
        }
    }

    @Test
    fun anUnknownEnumNumberInAMessageIsKeptAsAnUnknownField() {
        // track_type (tag 2) = 4242, then track_id (tag 1) = "a"
        val bytes = byteArrayOf(0x10, 0x92.toByte(), 0x21, 0x0a, 0x01, 'a'.code.toByte())
        val decoded = TrackInfo.ADAPTER.decode(bytes)
        assertEquals("a", decoded.track_id)
        // 4242 has no TrackType constant, so the field falls back to UNSPECIFIED.
        assertEquals(TrackType.TRACK_TYPE_UNSPECIFIED, decoded.track_type)
        assertEquals(decoded, TrackInfo.ADAPTER.decode(TrackInfo.ADAPTER.encode(decoded)))
        // The 3 bytes are the kept field: the key 0x10 plus the two varint bytes of 4242.
        assertEquals(3, decoded.unknownFields.size)
    }

    /** A value of the type with every field set away from its default. */
    private fun sample(type: Type): Any? {
        // Kotlin's List<out T> appears here as a wildcard, so its upper bound gives the element
        // type.
        if (type is WildcardType) return sample(type.upperBounds[0])
        if (type is ParameterizedType) {
            val raw = type.rawType as Class<*>
            return when {
                // Collections get one element each, and every map value is the string "v" whatever
                // the declared value type.
                List::class.java.isAssignableFrom(raw) -> listOf(sample(type.actualTypeArguments[0]))
                Map::class.java.isAssignableFrom(raw) ->
                    mapOf(sample(type.actualTypeArguments[0]) to "v")
                else -> sample(raw)
            }
        }
        val c = type as Class<*>
        return when {
            c == String::class.java -> "s"
            c == Int::class.javaPrimitiveType || c == Int::class.javaObjectType -> 7
            c == Long::class.javaPrimitiveType || c == Long::class.javaObjectType -> 9L
            c == Boolean::class.javaPrimitiveType || c == Boolean::class.javaObjectType -> true
            c == Float::class.javaPrimitiveType || c == Float::class.javaObjectType -> 1.5f
            c == Double::class.javaPrimitiveType || c == Double::class.javaObjectType -> 2.5
            c == ByteString::class.java -> unknown
            c == Instant::class.java -> Instant.ofEpochSecond(5, 6000)
            // Skipping value 0 keeps enum fields away from their default. An enum with only a 0
            // constant makes first() throw.
            c.isEnum -> c.enumConstants.first { (it as WireEnum).value != 0 }
            else -> {
                // The constructor ending in DefaultConstructorMarker is Kotlin's bridge for
                // default arguments and is left out. Of the remaining public constructors, the one
                // with the most parameters sets every field.
                val constructor = c.constructors
                    .filter { Modifier.isPublic(it.modifiers) && it.parameterTypes.lastOrNull()?.simpleName != "DefaultConstructorMarker" }
                    .maxBy { it.parameterCount }
                constructor.newInstance(*constructor.genericParameterTypes.map { sample(it) }.toTypedArray())
            }
        }
    }
}
