/*
 * Stand-in for the crew backend, which can't be had here: a small working replacement on OkHttp's
 * MockWebServer, serving on 127.0.0.1 only the calls that the app makes. Crew members, PINs,
 * roles and orders are kept in memory, and each answer is computed from the request and that
 * state.
 */
package com.fendavel.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class StubBackend : Dispatcher() {
    data class Member(
        val id: String,
        val name: String,
        val phoneNumber: String,
        val employmentType: String,
        val location: String,
        val roles: List<String>,
        var currentRole: String,
        var pin: String? = null,
        var pinBlocked: Boolean = false,
        var isPickerAutoAssignActive: Boolean = false,
        var staffStatus: String = "not available",
        val hubLatitude: Double = -6.2,
        val hubLongitude: Double = 106.8,
        val hubRadius: Double = 1.0,
        var isCheckIn: Boolean = true,
        var isCheckOut: Boolean = false,
        var incentiveTippingEnabled: Boolean = false,
        var isLockSequenceEnabled: Boolean = false,
        var lastLocation: Pair<Double, Double>? = null,
        val locationId: Long = 7L,
        /** Whether the backend's fraud checks find a location faker on the member's phone. */
        var isFakeGps: Boolean = false,
        var isAudioCallEnabled: Boolean = false,
        /** The push token of the member's install, as its app last sent it. */
        var fcmToken: String? = null,
    )

    /** A hub record: an item to put away or count, a monitoring entry, a message, a VB entry. */
    data class Record(val id: String, val name: String, var detail: String = "", var status: String = "", @Transient val expectedQuantity: Int = 0)

    /** A place that drivers pick up at: a MEGAHUB or a HUB. */
    data class Hub(
        val id: Long,
        val name: String,
        val type: String,
        val latitude: Double = -6.2,
        val longitude: Double = 106.8,
        val isByPassedPackagesConfirmation: Boolean = false,
    )

    data class Order(
        val id: String, val memberId: String, val role: String, val code: String, val customerName: String, val address: String, var status: String,
        val phoneNumber: String = "", val chatUrl: String = "", val chatMessage: String = "",
    )

    private val gson = Gson()
    private val server = MockWebServer()
    private val tokenCount = AtomicInteger()
    val members = ConcurrentHashMap<String, Member>()
    val orders = ConcurrentHashMap<String, Order>()
    /** Orders offered to a driver and not yet accepted. */
    val offers = ConcurrentHashMap<String, Order>()
    val assetCodes: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val tokens = ConcurrentHashMap<String, String>()
    /** The hub's records by feature: putaway, monitoring, inbound, vb and chat/messages. */
    val records = ConcurrentHashMap<String, MutableList<Record>>()
    /** Paths that answer as an unavailable service would, for as long as they are listed. */
    val unavailable: MutableSet<String> = ConcurrentHashMap.newKeySet()
    @Volatile
    var minimumAppVersion = "0"
    /** Each member's open order socket, and what each driver's app sent on it. */
    private val driverSockets = ConcurrentHashMap<String, WebSocket>()
    val hubs = ConcurrentHashMap<Long, Hub>()
    /** The products that each order's customer sent back, by product id. */
    val returns = ConcurrentHashMap<String, Map<String, Int>>()
    val driverMessages = ConcurrentHashMap<String, MutableList<String>>()

    val baseUrl: String get() = "http://127.0.0.1:${server.port}/"
    val requestCount: Int get() = server.requestCount

    fun start(): StubBackend {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    fun stop() = server.close()

    fun addMember(member: Member): Member = member.also { members[it.id] = it }

    fun addOrder(order: Order): Order = order.also {
        orders[it.id] = it
        notifyPicker(it, "PICKER_NEW_ORDER")
    }

    /** Tells a picker's app, while its order socket is open, that [order] changed. */
    private fun notifyPicker(order: Order, event: String) {
        if (order.role != "picker") return
        driverSockets[order.memberId]?.send(gson.toJson(eventFrame(event)))
    }

    /** A session for [member], as a sign-in would give it. */
    fun signIn(member: Member): String = "t-${member.id}-${tokenCount.incrementAndGet()}".also { tokens[it] = member.id }

    /** Ends every session of [member], as the backend does when it logs a member out. */
    fun signOutEverywhere(member: Member) {
        tokens.values.removeIf { it == member.id }
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.url.encodedPath.trimEnd('/')
        if (path in unavailable) return answer(503, mapOf("message" to "Layanan sedang tidak tersedia"))
        val body = request.body?.utf8()?.takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
        if (request.method == "POST" && path == "/auth/login") return login(body)
        if (request.method == "GET" && path == "/ping") return answer(200, mapOf("message" to "pong"))
        if (path == "/ws/driver") return driverSocket(request)
        val member = request.headers["Authorization"]?.removePrefix("Bearer ")?.let { tokens[it] }?.let { members[it] }
            ?: return answer(401, mapOf("code" to "force_logout", "message" to "Sesi berakhir, silakan masuk lagi"))
        return when {
            request.method == "GET" && path == "/auth/pin" -> answer(200, mapOf("status" to pinStatus(member)))
            request.method == "POST" && path == "/auth/pin" -> createPin(member, body)
            request.method == "PUT" && path == "/auth/pin" -> changePin(member, body)
            request.method == "POST" && path == "/auth/logout" -> {
                signOutEverywhere(member)
                answer(200, mapOf("message" to "Berhasil keluar"))
            }
            request.method == "GET" && path == "/profile" -> answer(200, profile(member))
            request.method == "POST" && path == "/profile/role" -> changeRole(member, body)
            request.method == "GET" && path == "/app/force-update" ->
                answer(200, mapOf("isNeedUpdate" to isOlder(request.url.queryParameter("version").orEmpty(), minimumAppVersion)))
            request.method == "POST" && path == "/asset/verify" -> {
                val code = body.get("assetCode")?.asString.orEmpty()
                if (code in assetCodes) answer(200, mapOf("message" to "Kode aset tersimpan"))
                else answer(404, mapOf("message" to "Kode aset tidak dikenal"))
            }
            request.method == "POST" && path == "/profile/fcm-token" -> {
                member.fcmToken = body.get("token")?.asString
                answer(200, mapOf("message" to "ok"))
            }
            request.method == "POST" && path == "/location" -> {
                member.lastLocation = body.get("latitude").asDouble to body.get("longitude").asDouble
                answer(200, mapOf("message" to "ok"))
            }
            request.method == "POST" && path == "/staff/status" -> staffStatus(member, body)
            request.method == "POST" && path == "/driver/arrive" -> arrive(member, body)
            request.method == "POST" && path == "/driver/orders/accept" -> {
                val accepted = body.getAsJsonArray("orderIds").mapNotNull { id -> offers[id.asString]?.takeIf { it.memberId == member.id } }
                if (accepted.isEmpty()) return answer(404, mapOf("message" to "Pesanan tidak ditemukan"))
                accepted.forEach { offers.remove(it.id); addOrder(it) }
                answer(200, mapOf("message" to "${accepted.size} pesanan diterima"))
            }
            request.method == "GET" && path == "/orders" -> {
                val role = request.url.queryParameter("role")
                answer(200, mapOf("orders" to orders.values.filter { it.memberId == member.id && (role == null || it.role == role) }.sortedBy { it.id }))
            }
            request.method == "GET" && path.removePrefix("/") in FEATURES ->
                answer(200, mapOf("records" to records[path.removePrefix("/")].orEmpty().toList()))
            request.method == "POST" && path.matches(Regex("/putaway/[^/]+")) -> {
                val item = records["putaway"].orEmpty().firstOrNull { it.id == path.substringAfterLast('/') }
                    ?: return answer(404, mapOf("message" to "Barang tidak ditemukan"))
                item.status = "stored"
                answer(200, mapOf("message" to "${item.name} disimpan"))
            }
            request.method == "POST" && path.matches(Regex("/inbound/[^/]+/check")) -> {
                val item = records["inbound"].orEmpty().firstOrNull { it.id == path.split('/')[2] }
                    ?: return answer(404, mapOf("message" to "Barang tidak ditemukan"))
                if (body.get("quantity")?.asInt != item.expectedQuantity) {
                    answer(400, mapOf("message" to "Jumlah ${item.name} tidak sesuai"))
                } else {
                    item.status = "checked"
                    answer(200, mapOf("message" to "Jumlah ${item.name} sesuai"))
                }
            }
            request.method == "POST" && path == "/chat/messages" -> {
                val list = records.getOrPut("chat/messages") { java.util.concurrent.CopyOnWriteArrayList() }
                list += Record("c${list.size + 1}", member.name, body.get("text").asString)
                answer(200, mapOf("message" to "Terkirim"))
            }
            request.method == "POST" && path.matches(Regex("/orders/[^/]+/status")) -> {
                val order = orders[path.split('/')[2]]?.takeIf { it.memberId == member.id }
                    ?: return answer(404, mapOf("message" to "Pesanan tidak ditemukan"))
                order.status = body.get("status").asString
                notifyPicker(order, if (order.status == "cancelled") "PICKER_CANCELLED_ORDER" else "PICKER_PICKING")
                answer(200, mapOf("message" to "${order.code} ${order.status}"))
            }
            request.method == "POST" && path.matches(Regex("/orders/[^/]+/return")) -> {
                val order = orders[path.split('/')[2]]?.takeIf { it.memberId == member.id }
                    ?: return answer(404, mapOf("message" to "Pesanan tidak ditemukan"))
                val products = body.getAsJsonArray("products").map { it.asJsonObject }
                if (products.any { it.get("returnedQuantity").asInt !in 0..it.get("quantity").asInt }) {
                    return answer(400, mapOf("message" to "Jumlah retur tidak sesuai"))
                }
                returns[order.id] = products.associate { it.get("id").asString to it.get("returnedQuantity").asInt }
                answer(200, mapOf("message" to "Retur ${order.code} disimpan"))
            }
            request.method == "POST" && path.matches(Regex("/orders/[^/]*/waybill/verify")) -> {
                // Without an order named, as at a pickup, the waybill code finds the order.
                val order = path.split('/')[2].ifEmpty { null }.let { id ->
                    if (id != null) orders[id] else orders.values.firstOrNull { "RESI-${it.code}" == body.get("code")?.asString }
                }?.takeIf { it.memberId == member.id && it.status != "cancelled" }
                    ?: return answer(404, mapOf("message" to "Pesanan tidak ditemukan"))
                if (body.get("code")?.asString != "RESI-${order.code}") return answer(400, mapOf("message" to "Kode resi tidak sesuai"))
                val dropOff = body.get("isPackageDropOff")?.asBoolean == true
                order.status = if (dropOff) "delivered" else "picked up"
                answer(200, mapOf("message" to if (dropOff) "Paket diantar" else "Paket diambil"))
            }
            request.method == "POST" && path.matches(Regex("/orders/[^/]+/waybill")) -> {
                val order = orders[path.split('/')[2]]?.takeIf { it.memberId == member.id && it.status == "packed" }
                    ?: return answer(409, mapOf("message" to "Pesanan belum dikemas"))
                order.status = "shipped"
                val number = "RESI-${order.code}"
                answer(200, mapOf("number" to number, "label" to "$number\n${order.customerName}\n${order.address}"))
            }
            request.method == "GET" && path.matches(Regex("/orders/[^/]+/call")) -> {
                val order = orders[path.split('/')[2]]?.takeIf { it.memberId == member.id }
                    ?: return answer(404, mapOf("message" to "Pesanan tidak ditemukan"))
                answer(200, mapOf("callType" to "audio_call", "callId" to "order-${order.id}"))
            }
            request.method == "GET" && path == "/orders/history" ->
                answer(200, mapOf("orders" to orders.values.filter { it.memberId == member.id && it.status == "done" }.sortedBy { it.id }))
            request.method == "GET" && path.startsWith("/orders/") -> {
                val order = orders[path.removePrefix("/orders/")]?.takeIf { it.memberId == member.id }
                if (order == null) answer(404, mapOf("message" to "Pesanan tidak ditemukan")) else answer(200, order)
            }
            else -> answer(404, mapOf("message" to "Tidak ditemukan"))
        }
    }

    private companion object {
        val FEATURES = setOf("putaway", "monitoring", "inbound", "vb", "chat/messages")
    }

    private fun login(body: JsonObject): MockResponse {
        val phone = body.get("phoneNumber")?.asString.orEmpty()
        val pin = body.get("pin")?.asString.orEmpty()
        val member = members.values.firstOrNull { it.phoneNumber == phone }
            ?: return answer(404, mapOf("message" to "Nomor HP tidak terdaftar"))
        if (member.pinBlocked) return answer(403, mapOf("message" to "PIN diblokir, hubungi admin"))
        if (member.pin != null && member.pin != pin) return answer(401, mapOf("message" to "PIN salah"))
        return answer(200, mapOf(
            "token" to signIn(member),
            "pinStatus" to pinStatus(member),
            "streamToken" to "call-${member.id}",
            "streamMemberId" to member.id,
        ))
    }

    /** A driver's socket: open to a member in the role that it names. */
    private fun driverSocket(request: RecordedRequest): MockResponse {
        val crewId = request.url.queryParameter("crewId").orEmpty()
        val member = members[crewId]
        if (member == null || member.currentRole != request.url.queryParameter("roleId")) {
            return answer(401, mapOf("message" to "Socket ditolak"))
        }
        return MockResponse.Builder().webSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                driverSockets[crewId] = webSocket
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                driverMessages.getOrPut(crewId) { java.util.concurrent.CopyOnWriteArrayList() } += text
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                driverSockets.remove(crewId, webSocket)
                webSocket.close(code, null)
            }
        }).build()
    }

    /** Sends [event] to [member]'s app, with the summary and the instructions that go with it. */
    fun notifyDriver(member: Member, event: String, summary: Map<String, Any?>? = null, instructions: List<Map<String, Any?>>? = null) =
        sendToDriver(member, eventFrame(event, summary, instructions))

    /** A socket frame that tells of [event], with the items that it names. */
    private fun eventFrame(event: String, summary: Map<String, Any?>? = null, instructions: List<Map<String, Any?>>? = null): Map<String, Any?> {
        val data = mutableMapOf<String, Any?>("event" to event)
        if (summary != null || instructions != null) data["items"] = mapOf("summary" to summary, "instructions" to instructions)
        return mapOf("error" to mapOf("status" to false, "message" to ""), "data" to data)
    }

    /** Tells [member]'s app that its socket request failed. */
    fun refuseOnSocket(member: Member, message: String) =
        sendToDriver(member, mapOf("error" to mapOf("status" to true, "message" to message)))

    private fun sendToDriver(member: Member, frame: Any) {
        check(driverSockets[member.id]?.send(gson.toJson(frame)) == true) { "${member.id} has no open socket" }
    }

    /** Asks [member] to pick up at [hubs] the driver's orders that are ready. */
    fun requestPickup(member: Member, period: String, vararg hubs: Hub) = notifyDriver(
        member,
        "SUPER_DRIVER_ACCEPT_ORDER",
        mapOf(
            "type" to "PICKUP",
            "totalOrder" to orders.values.count { it.memberId == member.id && it.status == "ready" },
            "scheduleArrivalPeriod" to period,
            "isNeedToPickupAtHub" to true,
        ),
        hubs.map { hubInstruction(it) },
    )

    /** Offers [member] [given] to deliver, and tells the driver's app; they are the driver's once accepted. */
    fun assignDeliveries(member: Member, vararg given: Order) {
        given.forEach { offers[it.id] = it }
        notifyDriver(
            member,
            "DRIVER_ACCEPT_ORDER",
            mapOf("type" to "DELIVERY", "totalOrder" to given.size),
            given.map { mapOf("orderId" to it.id, "orderCode" to it.code, "customerName" to it.customerName, "address" to it.address) },
        )
    }

    /** Cancels [cancelled], which [member] was to pick up at [hub], and tells the driver's app. */
    fun cancelPickup(member: Member, hub: Hub, vararg cancelled: Order) {
        cancelled.forEach { it.status = "cancelled" }
        notifyDriver(
            member,
            "SUPER_DRIVER_CANCEL_ORDER",
            mapOf("type" to "PICKUP"),
            listOf(hubInstruction(hub) + ("orderIdsCancelled" to cancelled.map { it.id.toLong() })),
        )
    }

    /** A driver's arrival at a hub: whether the last location is inside the hub's radius, and whether it is fake. */
    private fun arrive(member: Member, body: JsonObject): MockResponse {
        val hub = hubs[body.get("locationId")?.asLong] ?: return answer(404, mapOf("message" to "Hub tidak dikenal"))
        val inRadius = member.lastLocation?.let { (lat, lng) -> distanceKm(hub.latitude, hub.longitude, lat, lng) <= member.hubRadius } ?: false
        return answer(200, mapOf("isFakeGpsEnabled" to member.isFakeGps, "driverIsInRadius" to inRadius))
    }

    /** A hub as an instruction names it; the backend keeps it, to judge arrivals there. */
    private fun hubInstruction(hub: Hub): Map<String, Any?> {
        hubs[hub.id] = hub
        return mapOf(
            "locationId" to hub.id,
            "locationName" to hub.name,
            "locationType" to hub.type,
            "latitude" to hub.latitude,
            "longitude" to hub.longitude,
            "isByPassedPackagesConfirmation" to hub.isByPassedPackagesConfirmation,
        )
    }

    private fun pinStatus(member: Member) = when {
        member.pinBlocked -> "BLOCKED"
        member.pin == null -> "NOT_SET"
        else -> "ACTIVE"
    }

    private fun createPin(member: Member, body: JsonObject): MockResponse {
        if (member.pin != null && !member.pinBlocked) return answer(409, mapOf("message" to "PIN sudah dibuat"))
        member.pin = body.get("pin").asString
        member.pinBlocked = false
        return answer(200, mapOf("message" to "PIN berhasil dibuat"))
    }

    private fun changePin(member: Member, body: JsonObject): MockResponse {
        if (member.pin != body.get("oldPin")?.asString) return answer(401, mapOf("message" to "PIN lama salah"))
        member.pin = body.get("newPin").asString
        return answer(200, mapOf("message" to "PIN berhasil diubah"))
    }

    private fun profile(member: Member) = mapOf(
        "staff" to mapOf(
            "id" to member.id,
            "name" to member.name,
            "phoneNumber" to member.phoneNumber,
            "employmentType" to member.employmentType,
            "location" to member.location,
            "locationId" to member.locationId,
            "currentActiveRole" to mapOf("roleName" to member.currentRole),
            "role" to member.roles.map { mapOf("roleName" to it, "isActive" to (it == member.currentRole)) },
            "isPickerAutoAssignActive" to member.isPickerAutoAssignActive,
            "staffStatus" to member.staffStatus,
            "hubLatitude" to member.hubLatitude,
            "hubLongitude" to member.hubLongitude,
            "hubRadius" to member.hubRadius,
            "isCheckIn" to member.isCheckIn,
            "isCheckOut" to member.isCheckOut,
            "isAudioCallEnabled" to member.isAudioCallEnabled,
        ),
        "incentiveTippingEnabled" to member.incentiveTippingEnabled,
        "isLockSequenceEnabled" to member.isLockSequenceEnabled,
    )

    private fun changeRole(member: Member, body: JsonObject): MockResponse {
        val role = body.get("roleName")?.asString.orEmpty()
        if (role !in member.roles) return answer(400, mapOf("message" to "Peran $role tidak dimiliki"))
        member.currentRole = role
        return answer(200, mapOf("message" to "Peran diganti ke $role"))
    }

    private fun staffStatus(member: Member, body: JsonObject): MockResponse {
        val latitude = body.get("latitude").asDouble
        val longitude = body.get("longitude").asDouble
        val inCoverage = distanceKm(member.hubLatitude, member.hubLongitude, latitude, longitude) <= member.hubRadius
        member.staffStatus = if (body.get("isAvailable").asBoolean) "available" else "not available"
        member.lastLocation = latitude to longitude
        return answer(200, mapOf("location" to mapOf(
            "isLocationCoverage" to inCoverage,
            "message" to if (inCoverage) "" else "Kamu di luar area hub ${member.location}",
        )))
    }

    private fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(a))
    }

    private fun isOlder(version: String, minimum: String): Boolean {
        val have = version.split('.').map { it.toIntOrNull() ?: 0 }
        val need = minimum.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(have.size, need.size)) {
            val a = have.getOrElse(i) { 0 }
            val b = need.getOrElse(i) { 0 }
            if (a != b) return a < b
        }
        return false
    }

    private fun answer(code: Int, body: Any): MockResponse = MockResponse.Builder()
        .code(code)
        .addHeader("Content-Type", "application/json")
        .body(gson.toJson(body))
        .build()
}
