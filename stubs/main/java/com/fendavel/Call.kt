/*
 * Stand-in for the video-call SDK's call (io.getstream's, not served here), under the name the app
 * uses for it: calls live in this process, so two local participants that join the same call
 * reach each other, and each is told when the other leaves.
 */
package com.fendavel

import io.getstream.android.video.generated.models.CallSessionParticipantLeftEvent
import io.getstream.android.video.generated.models.VideoEvent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class Call private constructor(val type: String, val id: String, val userId: String) {
    val cid: String get() = "$type:$id"
    private val room: Room get() = rooms.getOrPut(cid) { Room() }
    private val listeners = CopyOnWriteArrayList<(VideoEvent) -> Unit>()

    /** Who is in the call now. */
    val participants: StateFlow<List<String>> get() = room.participants

    /**
     * Returns at once, unlike Stream's Call.join, a suspend function that joins over the network.
     */
    fun join(): Result<Call> {
        if (room.members.none { it === this }) room.members += this
        if (userId !in room.participants.value) room.participants.value = room.participants.value + userId
        return Result.success(this)
    }

    fun leave() {
        if (!room.members.removeIf { it === this }) return
        if (room.members.none { it.userId == userId }) room.participants.value = room.participants.value - userId
        room.members.forEach { other -> other.listeners.forEach { it(CallSessionParticipantLeftEvent(cid, userId)) } }
    }

    fun subscribe(listener: (VideoEvent) -> Unit) {
        listeners += listener
    }

    private class Room {
        val members = CopyOnWriteArrayList<Call>()
        val participants = MutableStateFlow<List<String>>(emptyList())
    }

    companion object {
        private val rooms = ConcurrentHashMap<String, Room>()

        /** The call [type]:[id], as [userId] sees it. */
        fun get(type: String, id: String, userId: String): Call = Call(type, id, userId)
    }
}
