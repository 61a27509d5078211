/*
 * Stand-in for the video-call SDK's events (io.getstream's, not served here): what a call tells
 * the app that joined it.
 */
package io.getstream.android.video.generated.models

abstract class VideoEvent {
    abstract val callCid: String
}

/** A participant left the call's session. */
class CallSessionParticipantLeftEvent(override val callCid: String, val userId: String) : VideoEvent()
