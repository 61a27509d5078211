/*
 * Every endpoint method funnels into call, which passes the method, path and optional body to
 * execute and reads the JSON answer into the reified type with Gson. send builds the URL from the
 * base URL and path, sends the session token as Authorization, serializes any body to JSON and
 * runs the request on the IO dispatcher. A failed transport becomes NoInternetException; an
 * unsuccessful status becomes ForceLogoutException when the error code is force_logout, otherwise
 * MessageErrorException. execute raises the shared force-logout flag for a logged-in session
 * before passing that exception on.
 */
package com.fendavel

import com.fendavel.network.exception.ForceLogoutException
import com.fendavel.network.exception.MessageErrorException
import com.fendavel.network.exception.NoInternetException
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Every parameter has a default, so the class gets a no-argument constructor that Gson uses; a
 * field missing from the answer keeps its default instead of becoming null.
 */
data class LoginResponse(
    val token: String = "",
    val pinStatus: String = "",
    val streamToken: String = "",
    val streamMemberId: String = "",
)

data class ProfileResponse(
    val staff: StaffModel = StaffModel(),
    val incentiveTippingEnabled: Boolean = false,
    val isLockSequenceEnabled: Boolean = false,
)

data class MessageResponse(val message: String = "")

data class PinStatusResponse(val status: String = "")

data class Waybill(val number: String = "", val label: String = "")

data class ForceUpdateResponse(val isNeedUpdate: Boolean = false)

/**
 * The crew backend over HTTP, at [AppConfig.API_HRIS_URL]. A refused request throws the backend's
 * message; a request that never reached it throws [NoInternetException].
 */
class CrewApi(private val userSession: UserSession) {
    /**
     * One client per instance, so all its requests share one connection pool.
     */
    private val client = OkHttpClient()
    /**
     * PublishedApi lets the public inline call read this internal field.
     */
    @PublishedApi
    internal val gson = Gson()

    suspend fun login(phoneNumber: String, pin: String): LoginResponse =
        call("POST", "auth/login", mapOf("phoneNumber" to phoneNumber, "pin" to pin))

    suspend fun createPin(pin: String): MessageResponse = call("POST", "auth/pin", mapOf("pin" to pin))

    suspend fun changePin(oldPin: String, newPin: String): MessageResponse =
        call("PUT", "auth/pin", mapOf("oldPin" to oldPin, "newPin" to newPin))

    suspend fun pinStatus(): PinStatusResponse = call("GET", "auth/pin")

    /**
     * POST needs a body in OkHttp, so an empty map is sent; GET endpoints pass null.
     */
    suspend fun logout(): MessageResponse = call("POST", "auth/logout", emptyMap<String, String>())

    suspend fun profile(): ProfileResponse = call("GET", "profile")

    suspend fun changeRole(roleName: String): MessageResponse =
        call("POST", "profile/role", mapOf("roleName" to roleName))

    suspend fun verifyAssetCode(assetCode: String): MessageResponse =
        call("POST", "asset/verify", mapOf("assetCode" to assetCode))

    suspend fun sendFcmToken(token: String): MessageResponse = call("POST", "profile/fcm-token", mapOf("token" to token))

    suspend fun sendLocation(latitude: Double, longitude: Double): MessageResponse =
        call("POST", "location", mapOf("latitude" to latitude, "longitude" to longitude))

    suspend fun acceptOrders(orderIds: List<String>): MessageResponse =
        call("POST", "driver/orders/accept", mapOf("orderIds" to orderIds))

    /**
     * Gson leaves out null fields by default, so a null shieldModel drops its key from the body.
     */
    suspend fun arriveAtHub(locationId: Long, shieldModel: String?): DriverArriveModel =
        call("POST", "driver/arrive", mapOf("locationId" to locationId, "shieldModel" to shieldModel))

    suspend fun savePartialReturn(orderId: Long, products: List<ReturnedProduct>): MessageResponse =
        call("POST", "orders/$orderId/return", mapOf("products" to products))

    /**
     * The answer is read as an OrdersResponse and only its orders are returned.
     */
    suspend fun orders(role: String): List<Order> = call<OrdersResponse>("GET", "orders?role=$role").orders

    suspend fun order(orderId: String): Order = call("GET", "orders/$orderId")

    suspend fun orderHistory(): List<Order> = call<OrdersResponse>("GET", "orders/history").orders

    suspend fun orderStep(orderId: String, status: String): MessageResponse =
        call("POST", "orders/$orderId/status", mapOf("status" to status))

    suspend fun verifyWaybill(orderId: String, code: String, isPackageDropOff: Boolean): MessageResponse =
        call("POST", "orders/$orderId/waybill/verify", mapOf("code" to code, "isPackageDropOff" to isPackageDropOff))

    suspend fun waybill(orderId: String): Waybill = call("POST", "orders/$orderId/waybill", emptyMap<String, String>())

    suspend fun orderCall(orderId: String): com.fendavel.audiochat.impl.screen.CallId = call("GET", "orders/$orderId/call")

    /**
     * path is relative to the base URL, like every other endpoint.
     */
    suspend fun records(path: String): List<HubRecord> = call<RecordsResponse>("GET", path).records

    /**
     * Posts any body to any path under the base URL and reads back a message.
     */
    suspend fun act(path: String, body: Map<String, Any>): MessageResponse = call("POST", path, body)

    /** Whether the backend answers at all. */
    suspend fun ping(): MessageResponse = call("GET", "ping")

    suspend fun updateStaffStatus(
        isAvailable: Boolean,
        isOnDelivery: Boolean,
        latitude: Double,
        longitude: Double,
        attributes: Map<String, String>,
    ): StaffStatusResponse = call(
        "POST",
        "staff/status",
        mapOf(
            "isAvailable" to isAvailable,
            "isOnDelivery" to isOnDelivery,
            "latitude" to latitude,
            "longitude" to longitude,
            "attributes" to attributes,
        ),
    )

    suspend fun forceUpdate(appVersion: String): ForceUpdateResponse =
        call("GET", "app/force-update?version=$appVersion")

    /** A request to [path] under the base URL, its JSON answer read as [T]. */
    suspend inline fun <reified T> call(method: String, path: String, body: Any? = null): T =
        gson.fromJson(execute(method, path, body), T::class.java)

    suspend fun execute(method: String, path: String, body: Any?): String = try {
        send(method, path, body)
    } catch (e: ForceLogoutException) {
        // Set on the caller's thread once the call returns, so a screen still setting itself up
        // meets the end through this exception and its message, not through the flag first.
        if (userSession.isLoggedIn) SessionManager.isForceLogoutTriggered = true
        // Rethrown unchanged, so the caller still handles it.
        throw e
    }

    /**
     * The blocking OkHttp call runs on the IO dispatcher, never on the caller's thread.
     */
    private suspend fun send(method: String, path: String, body: Any?): String = withContext(Dispatchers.IO) {
        // trimEnd avoids a double slash: a base ending in "/api/" and the path "profile" join as
        // "/api/profile".
        val request = Request.Builder()
            .url(AppConfig.API_HRIS_URL.trimEnd('/') + "/" + path)
            .header("Authorization", userSession.token)
            .method(method, body?.let { gson.toJson(it).toRequestBody(JSON) })
            .build()
        val response = try {
            // Connection failures and timeouts come out as IOException and are turned into
            // NoInternetException.
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw NoInternetException(e)
        }
        // use closes the response on both the success and the throwing paths.
        response.use {
            // The body is read before the status is checked, so an error answer still yields its
            // message.
            val text = it.body.string()
            if (!it.isSuccessful) {
                // A body that is not a JSON object gives null here rather than throwing; with no
                // message, a 503 becomes "HTTP 503".
                val error = runCatching { gson.fromJson(text, JsonObject::class.java) }.getOrNull()
                val message = error?.get("message")?.asString ?: "HTTP ${it.code}"
                // The force_logout code is checked before the plain message error, so it wins.
                if (error?.get("code")?.asString == "force_logout") throw ForceLogoutException(message)
                throw MessageErrorException(message)
            }
            text
        }
    }

    private companion object {
        val JSON = "application/json".toMediaType()
    }
}
