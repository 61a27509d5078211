/*
 * Defines the closed set of numeric error codes and converts them between their integer wire
 * values and enum constants for Wire's proto3 encoding. Constants are grouped by hundreds, and 0
 * is the unspecified default. Both the companion ADAPTER and Java callers resolve integers through
 * fromValue, so a value with no constant comes back as null rather than a guessed code.
 */
package stream.video.sfu.models

/**
 * Error code enumeration for categorizing errors.
 */
enum class ErrorCode(
  override val value: Int,
) : com.squareup.wire.WireEnum {
  /**
   * Value 0 is the proto3 default, so a field holding this constant is left off the wire under
   * OMIT_IDENTITY encoding.
   */
  ERROR_CODE_UNSPECIFIED(0),
  ERROR_CODE_PUBLISH_TRACK_NOT_FOUND(100),
  ERROR_CODE_PUBLISH_TRACKS_MISMATCH(101),
  ERROR_CODE_PUBLISH_TRACK_OUT_OF_ORDER(102),
  ERROR_CODE_PUBLISH_TRACK_VIDEO_LAYER_NOT_FOUND(103),
  ERROR_CODE_LIVE_ENDED(104),
  ERROR_CODE_PARTICIPANT_NOT_FOUND(200),
  ERROR_CODE_PARTICIPANT_MIGRATING_OUT(201),
  ERROR_CODE_PARTICIPANT_MIGRATION_FAILED(202),
  ERROR_CODE_PARTICIPANT_MIGRATING(203),
  ERROR_CODE_PARTICIPANT_RECONNECT_FAILED(204),
  ERROR_CODE_PARTICIPANT_MEDIA_TRANSPORT_FAILURE(205),
  ERROR_CODE_PARTICIPANT_SIGNAL_LOST(206),
  ERROR_CODE_CALL_NOT_FOUND(300),
  ERROR_CODE_CALL_PARTICIPANT_LIMIT_REACHED(301),
  ERROR_CODE_REQUEST_VALIDATION_FAILED(400),
  ERROR_CODE_UNAUTHENTICATED(401),
  ERROR_CODE_PERMISSION_DENIED(403),
  ERROR_CODE_TOO_MANY_REQUESTS(429),
  ERROR_CODE_INTERNAL_SERVER_ERROR(500),
  ERROR_CODE_SFU_SHUTTING_DOWN(600),
  ERROR_CODE_SFU_FULL(700),
  ;

  companion object {
    @JvmField
    val ADAPTER: com.squareup.wire.ProtoAdapter<ErrorCode> = object : com.squareup.wire.EnumAdapter<ErrorCode>(
        ErrorCode::class,
        com.squareup.wire.Syntax.PROTO_3,
        ERROR_CODE_UNSPECIFIED
    ) {
      // Delegating here keeps adapter decoding and direct lookups in agreement. Wire's EnumAdapter
      // treats a null result as an unknown constant.
      override fun fromValue(value: kotlin.Int): ErrorCode? = ErrorCode.fromValue(value)
    }

    @kotlin.jvm.JvmStatic
    fun fromValue(value: kotlin.Int): ErrorCode? = when (value) {
      0 -> ERROR_CODE_UNSPECIFIED
      100 -> ERROR_CODE_PUBLISH_TRACK_NOT_FOUND
      101 -> ERROR_CODE_PUBLISH_TRACKS_MISMATCH
      102 -> ERROR_CODE_PUBLISH_TRACK_OUT_OF_ORDER
      103 -> ERROR_CODE_PUBLISH_TRACK_VIDEO_LAYER_NOT_FOUND
      104 -> ERROR_CODE_LIVE_ENDED
      200 -> ERROR_CODE_PARTICIPANT_NOT_FOUND
      201 -> ERROR_CODE_PARTICIPANT_MIGRATING_OUT
      202 -> ERROR_CODE_PARTICIPANT_MIGRATION_FAILED
      203 -> ERROR_CODE_PARTICIPANT_MIGRATING
      204 -> ERROR_CODE_PARTICIPANT_RECONNECT_FAILED
      205 -> ERROR_CODE_PARTICIPANT_MEDIA_TRANSPORT_FAILURE
      206 -> ERROR_CODE_PARTICIPANT_SIGNAL_LOST
      300 -> ERROR_CODE_CALL_NOT_FOUND
      301 -> ERROR_CODE_CALL_PARTICIPANT_LIMIT_REACHED
      400 -> ERROR_CODE_REQUEST_VALIDATION_FAILED
      401 -> ERROR_CODE_UNAUTHENTICATED
      403 -> ERROR_CODE_PERMISSION_DENIED
      429 -> ERROR_CODE_TOO_MANY_REQUESTS
      500 -> ERROR_CODE_INTERNAL_SERVER_ERROR
      600 -> ERROR_CODE_SFU_SHUTTING_DOWN
      700 -> ERROR_CODE_SFU_FULL
      else -> null
    }
  }
}
