// Stand-in for the app's REST backend (AppConfig.BASE_URL), which can't be had here. It serves the
// calls listed in shared/API.md on a loopback port, from seed.json and state kept in memory while it
// runs. The tests and the README's start run the app against it.
package stubs

import com.example.myapplication.data.api.models.ApiEarningsByListing
import com.example.myapplication.data.api.models.ApiListing
import com.example.myapplication.data.api.models.ApiListingImage
import com.example.myapplication.data.api.models.ApiListingResponse
import com.example.myapplication.data.api.models.ApiMonthlyEarnings
import com.example.myapplication.data.api.models.ApiOwnerAnalytics
import com.example.myapplication.data.api.models.ApiReservation
import com.example.myapplication.data.api.models.ApiReservationResponse
import com.example.myapplication.data.api.models.ApiResponse
import com.example.myapplication.data.api.models.ApiScanResult
import com.example.myapplication.data.api.models.ApiUser
import com.example.myapplication.data.api.models.LoginData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID

object Backend {

    private class Account(val password: String, val user: ApiUser)
    private class Seed(val accounts: List<Account>, val listings: List<ApiListing>, val reservations: List<ApiReservation>)
    private class Reply(val status: Int, val body: Any)

    private val gson = Gson()
    private var server: HttpServer? = null
    private var accounts = listOf<Account>()
    private val listings = mutableListOf<ApiListing>()
    private val reservations = mutableListOf<ApiReservation>()
    private val tokens = mutableMapOf<String, ApiUser>()

    /**
     * Starts the server once, on a free loopback port, loads the seed data afresh and points the
     * app's backend-address setting at it.
     */
    @Synchronized
    fun start(): String {
        val seed = gson.fromJson(File("stubs/seed.json").readText(), Seed::class.java)
        accounts = seed.accounts
        listings.clear()
        listings += seed.listings
        reservations.clear()
        reservations += seed.reservations
        tokens.clear()
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/") { respond(it) }
            start()
        }
        server = running
        return "http://127.0.0.1:${running.address.port}/api/".also { System.setProperty("app.base_url", it) }
    }

    @Synchronized
    private fun respond(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/").split("/")
        val fields: Map<String, Any?> = gson.fromJson(
            exchange.requestBody.reader().readText(), object : TypeToken<Map<String, Any?>>() {}.type
        ) ?: emptyMap()
        val reply = route(exchange.requestMethod, path, fields, exchange.requestHeaders.getFirst("Authorization"))
        val bytes = gson.toJson(reply.body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: List<String>, fields: Map<String, Any?>, auth: String?): Reply {
        if (method == "POST" && path == listOf("auth", "login")) return login(fields)
        val user = tokens[auth?.removePrefix("Bearer ")] ?: return fail(401, "Unauthenticated.")
        return when {
            method == "GET" && path == listOf("listings") ->
                Reply(200, ApiListingResponse(true, "Listings", listings.filter { it.status == "published" }))
            method == "GET" && path == listOf("reservations") ->
                Reply(200, ApiReservationResponse(true, "Reservations", reservations.filter { it.user_id == user.id }.map(::withRelations)))
            path[0] != "owner" -> fail(404, "Not found")
            user.role != "owner" -> fail(403, "This action is for owners only.")
            else -> owner(method, path.drop(1), fields, user)
        }
    }

    private fun login(fields: Map<String, Any?>): Reply {
        val email = fields["email"] as? String ?: ""
        val password = fields["password"] as? String ?: ""
        if (email.isBlank() || password.isEmpty()) return fail(422, "The email and password fields are required.")
        val account = accounts.find { it.user.email == email && it.password == password }
            ?: return fail(401, "Invalid email or password.")
        val token = UUID.randomUUID().toString()
        tokens[token] = account.user
        return ok(LoginData(account.user, token), "Login successful")
    }

    private fun owner(method: String, path: List<String>, fields: Map<String, Any?>, owner: ApiUser): Reply {
        val own = listings.filter { it.user_id == owner.id }
        val ownReservations = reservations.filter { r -> own.any { it.id == r.listing_id } }.sortedByDescending { it.created_at }
        val id = path.getOrNull(1)?.toIntOrNull()
        val listing = own.find { it.id == id }
        val reservation = ownReservations.find { it.id == id }
        return when (method + " " + path.joinToString("/") { if (it.toIntOrNull() != null) "{id}" else it }) {
            "GET analytics" -> ok(analytics(ownReservations))
            "GET reservations" -> Reply(200, ApiReservationResponse(true, "Reservations", ownReservations.map(::withRelations)))
            "PUT reservations/{id}/status" -> reservation?.let { setStatus(it, fields["status"]) } ?: fail(404, "Reservation not found.")
            "POST reservations/{id}/scan" -> reservation?.let { scan(it, fields["code"]) } ?: fail(404, "Reservation not found.")
            "GET listings" -> Reply(200, ApiListingResponse(true, "Listings", own))
            "POST listings" -> Reply(201, ApiResponse(true, "Listing draft started", newDraft(owner)))
            "POST listings/{id}/step1", "POST listings/{id}/step2", "POST listings/{id}/step3", "POST listings/{id}/step4" ->
                listing?.let { step(it, path[2], fields) } ?: fail(404, "Listing not found.")
            "DELETE listings/{id}" -> listing?.let {
                listings.remove(it)
                reservations.removeAll { r -> r.listing_id == it.id }
                ok(null, "Listing deleted")
            } ?: fail(404, "Listing not found.")
            else -> fail(404, "Not found")
        }
    }

    private fun analytics(own: List<ApiReservation>): ApiOwnerAnalytics {
        // A checked-in stay is a confirmed one that has begun, so it earns and counts as active.
        val earning = own.filter { it.status in listOf("confirmed", "checked_in", "completed") }
        return ApiOwnerAnalytics(
            total_earnings = earning.sumOf { it.total_price },
            total_reservations = own.size,
            active_reservations = own.count { it.status in listOf("confirmed", "checked_in") },
            pending_reservations = own.count { it.status == "pending" },
            monthly_earnings = earning.groupBy { it.start_date.take(7) }.toSortedMap()
                .map { (month, list) -> ApiMonthlyEarnings(month, list.sumOf { it.total_price }) },
            earnings_by_listing = earning.groupBy { it.listing_id }.map { (listingId, list) ->
                ApiEarningsByListing(listingId, listings.first { it.id == listingId }.name, list.sumOf { it.total_price }, list.size)
            }
        )
    }

    private fun setStatus(reservation: ApiReservation, status: Any?): Reply {
        if (status !in listOf("pending", "confirmed", "cancelled", "completed")) return fail(422, "Unknown status.")
        return ok(withRelations(replace(reservation, status as String)), "Reservation status updated")
    }

    private fun scan(reservation: ApiReservation, code: Any?): Reply {
        val (action, message) = when {
            code != reservation.reservation_code -> "invalid" to "The code does not match this reservation."
            reservation.status == "confirmed" -> "checkin" to "${reservation.guest_name} checked in."
            reservation.status == "checked_in" -> "checkout" to "${reservation.guest_name} checked out."
            else -> "invalid" to "This reservation is ${reservation.status}."
        }
        when (action) {
            "checkin" -> replace(reservation, "checked_in")
            "checkout" -> replace(reservation, "completed")
        }
        val title = listings.find { it.id == reservation.listing_id }?.name
        return ok(ApiScanResult(action, message, now(), reservation.reservation_code, reservation.guest_name, title))
    }

    private fun replace(reservation: ApiReservation, status: String): ApiReservation {
        val updated = reservation.copy(status = status, updated_at = now())
        reservations[reservations.indexOf(reservation)] = updated
        return updated
    }

    private fun newDraft(owner: ApiUser): ApiListing {
        val draft = ApiListing(
            (listings.maxOfOrNull { it.id } ?: 0) + 1, "", "", "", "", "", null, null, "", "draft",
            null, null, null, owner.id, null, 0, now(), now(), emptyMap(), emptyList()
        )
        listings += draft
        return draft
    }

    private fun step(listing: ApiListing, step: String, fields: Map<String, Any?>): Reply {
        fun text(key: String) = fields[key] as? String ?: ""
        val updated = when (step) {
            "step1" -> {
                if (fields["type"] !in listOf("staycation", "hotel", "long_term") || text("phone").isBlank()) {
                    return fail(422, "A listing type (staycation, hotel or long_term) and a phone number are required.")
                }
                listing.copy(type = text("type"), phone = text("phone"))
            }
            "step2" -> listing.copy(
                details = fields.filterValues { it != null }.mapValues { it.value!! },
                price = (fields["price_per_night"] as? Number)?.toDouble() ?: listing.price
            )
            "step3" -> listing.copy(
                name = text("name"), description = text("description"), city = text("city"),
                province = text("province"), address = text("address"),
                latitude = (fields["latitude"] as? Number)?.toDouble(), longitude = (fields["longitude"] as? Number)?.toDouble()
            )
            else -> {
                val firstId = (listings.flatMap { it.images.orEmpty() }.maxOfOrNull { it.id } ?: 0) + 1
                val photos = (fields["photos"] as? List<*>).orEmpty()
                listing.copy(
                    images = photos.mapIndexed { i, photo -> ApiListingImage(firstId + i, listing.id, photo.toString(), i) },
                    status = "published"
                )
            }
        }.copy(updated_at = now())
        listings[listings.indexOf(listing)] = updated
        return ok(updated, "Listing $step saved")
    }

    private fun withRelations(reservation: ApiReservation) = reservation.copy(
        listing = listings.find { it.id == reservation.listing_id },
        user = accounts.find { it.user.id == reservation.user_id }?.user
    )

    private fun ok(data: Any?, message: String = "OK") = Reply(200, ApiResponse(true, message, data))

    private fun fail(status: Int, message: String) = Reply(status, ApiResponse(false, message, null))

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'")
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
}
