/*
 * Keeps a driver WebSocket connection open for a view model. connectWebSocket opens the socket
 * through DriverWebSocket and sends the refresh message on open; each text frame is parsed by
 * WebSocketParser into a JsonResponseModel and passed to the subclass. WebSocketStateHandler holds
 * the connection state and the user-stop flag. onFailure reads that flag to decide whether to
 * retry after a delay, and stopWebSocketService and onCleared set it before closing.
 * MutableEventLiveData and the small models carry single events and frame data.
 */
package com.fendavel

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

object ApiConstants {
    /** The driver socket, on the backend that the app is pointed at. */
    val DRIVER_WEBSOCKET_BASE: String get() = AppConfig.API_HRIS_URL.trimEnd('/') + "/ws/driver"
}

data class ErrorModel(val status: Boolean = false, val message: String = "")

/** One socket frame: its error, and the event it carries. */
data class JsonResponseModel(val error: ErrorModel = ErrorModel(), val jsonObject: JsonObject? = null)

data class Resource<T>(val data: T)

/** A LiveData whose value each observer gets once: a value that was handled is not handed again. */
class MutableEventLiveData<T> : MutableLiveData<T>() {
    /**
     * setValue sets this flag, and the first wrapped observer to receive the value clears it, so
     * each value is delivered once across all observers of this instance. postValue also ends in
     * setValue on the main thread.
     */
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Observing again after a configuration change does not replay a value that was already
        // consumed, because the flag is then false.
        super.observe(owner) { value -> if (pending.compareAndSet(true, false)) observer.onChanged(value) }
    }

    override fun setValue(value: T) {
        pending.set(true)
        super.setValue(value)
    }
}

/** The driver socket: one connection at a time. */
class DriverWebSocket(private val client: OkHttpClient = OkHttpClient()) {
    private var socket: WebSocket? = null

    fun connect(url: String, listener: WebSocketListener) {
        socket = client.newWebSocket(Request.Builder().url(url).build(), listener)
    }

    /**
     * Returns false when nothing is connected. OkHttp's send also returns false when the socket is
     * closing or its outgoing queue is full.
     */
    fun send(text: String): Boolean = socket?.send(text) ?: false

    fun close() {
        // 1000 is the WebSocket normal-closure code. Clearing the reference makes later send calls
        // return false.
        socket?.close(1000, null)
        socket = null
    }
}

/** A frame is `{"error": {"status", "message"}, "data": {"event", "items"}}`. */
class WebSocketParser(private val gson: Gson = Gson()) {
    fun parse(text: String): JsonResponseModel {
        // Text that is not a JSON object throws here, and BaseWebSocketViewModel turns that into
        // an error response. A frame without an error object gets the default ErrorModel, whose
        // status is false.
        val frame = JsonParser.parseString(text).asJsonObject
        return JsonResponseModel(
            error = frame.getAsJsonObject("error")?.let { gson.fromJson(it, ErrorModel::class.java) } ?: ErrorModel(),
            jsonObject = frame.getAsJsonObject("data"),
        )
    }
}

/** Whether the socket is open, and whether it is to be opened again when it drops. */
class WebSocketStateHandler {
    enum class State { CONNECTING, CONNECTED, CLOSED }

    /**
     * Volatile because OkHttp callbacks and the reconnect coroutine read and write these fields
     * from threads other than the one that calls connect.
     */
    @Volatile
    var state = State.CLOSED

    @Volatile
    var isStoppedByUser = false
}

/**
 * Keeps a socket open while the view model lives: it sends the refresh message on each connection,
 * hands each frame on parsed, reports a dropped connection as an error frame and connects again.
 */
abstract class BaseWebSocketViewModel(
    private val webSocket: DriverWebSocket,
    private val parser: WebSocketParser,
    private val stateHandler: WebSocketStateHandler,
    private val dispatchers: CoroutineDispatchers,
) : ViewModel(), LifecycleObserver {
    /**
     * Null until setRefreshMessageWithFcmToken is called. After that it is sent on every open,
     * reconnects included.
     */
    private var refreshMessage: String? = null
    @Volatile
    private var isOnStop = false

    abstract fun onResponseJsonDataModel(response: JsonResponseModel)

    open fun shouldStopReceiveEventOnStop(): Boolean = true

    fun isConnected(): Boolean = stateHandler.state != WebSocketStateHandler.State.CLOSED

    fun setRefreshMessageWithFcmToken(fcmToken: String?) {
        refreshMessage = Gson().toJson(mapOf("action" to "refresh", "fcmToken" to fcmToken))
    }

    fun setOnStop(isOnStop: Boolean) {
        this.isOnStop = isOnStop
    }

    fun connectWebSocket(url: String) {
        // Clearing the user-stop flag first lets a later failure of this connection retry again.
        stateHandler.isStoppedByUser = false
        stateHandler.state = WebSocketStateHandler.State.CONNECTING
        webSocket.connect(url, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                stateHandler.state = WebSocketStateHandler.State.CONNECTED
                refreshMessage?.let { webSocket.send(it) }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // While the owner is stopped, frames are dropped rather than queued, unless the
                // subclass overrides shouldStopReceiveEventOnStop to return false.
                if (isOnStop && shouldStopReceiveEventOnStop()) return
                val response = try {
                    parser.parse(text)
                } catch (e: Exception) {
                    // An unreadable frame reaches the subclass as an error response with status
                    // true and no data.
                    JsonResponseModel(ErrorModel(true, e.message ?: "Websocket frame is not readable"))
                }
                onResponseJsonDataModel(response)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                stateHandler.state = WebSocketStateHandler.State.CLOSED
                // A failure that follows stopWebSocketService is neither reported nor retried.
                if (stateHandler.isStoppedByUser) return
                onResponseJsonDataModel(JsonResponseModel(ErrorModel(true, t.message ?: "Websocket disconnected")))
                // Retries every RECONNECT_DELAY_MILLIS for as long as failures continue. The check
                // after the delay skips the retry if the user has stopped the socket or another
                // connect has already moved the state off CLOSED.
                viewModelScope.launch(dispatchers.io) {
                    delay(RECONNECT_DELAY_MILLIS)
                    if (!stateHandler.isStoppedByUser && !isConnected()) connectWebSocket(url)
                }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                // A close from the server sets CLOSED but starts no reconnect; only onFailure
                // reconnects.
                stateHandler.state = WebSocketStateHandler.State.CLOSED
            }
        })
    }

    fun stopWebSocketService() {
        stateHandler.isStoppedByUser = true
        // The state is set before closing, so isConnected is false at once, even before OkHttp's
        // callbacks arrive.
        stateHandler.state = WebSocketStateHandler.State.CLOSED
        webSocket.close()
    }

    override fun onCleared() {
        // Ties the socket to the view model's lifetime; the user-stop flag keeps the closing
        // failure from starting a retry.
        stopWebSocketService()
    }

    private companion object {
        const val RECONNECT_DELAY_MILLIS = 5_000L
    }
}
