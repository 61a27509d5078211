/*
 * Maps the integer reason sent with a go-away signal to one of three constants (0–2) for Wire's
 * proto3 encoding. The adapter and Java callers both use fromValue, so unknown numbers give null.
 */
package stream.video.sfu.models

/**
 * Enum representing the reasons an SFU might send a GoAway signal.
 */
enum class GoAwayReason(
  override val value: Int,
) : com.squareup.wire.WireEnum {
  GO_AWAY_REASON_UNSPECIFIED(0),
  GO_AWAY_REASON_SHUTTING_DOWN(1),
  GO_AWAY_REASON_REBALANCE(2),
  ;

  companion object {
    @JvmField
    val ADAPTER: com.squareup.wire.ProtoAdapter<GoAwayReason> = object : com.squareup.wire.EnumAdapter<GoAwayReason>(
        GoAwayReason::class,
        com.squareup.wire.Syntax.PROTO_3,
        GO_AWAY_REASON_UNSPECIFIED
    ) {
      override fun fromValue(value: kotlin.Int): GoAwayReason? = GoAwayReason.fromValue(value)
    }

    @kotlin.jvm.JvmStatic
    fun fromValue(value: kotlin.Int): GoAwayReason? = when (value) {
      0 -> GO_AWAY_REASON_UNSPECIFIED
      1 -> GO_AWAY_REASON_SHUTTING_DOWN
      2 -> GO_AWAY_REASON_REBALANCE
      else -> null
    }
  }
}
