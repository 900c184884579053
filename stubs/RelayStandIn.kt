package sh.bowen.spoofmy.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONObject

/**
 * Stand-in for the relay server, which commands the Mac Mini that drives the iPhone and is not
 * rebuilt here: a small HTTP server on 127.0.0.1 that accepts only the writer token it was started
 * with. It keeps the last mode and coordinates it was sent and reports them as the status (its iPhone
 * is connected and applies each change at once), and answers place searches from a small table.
 */
class RelayStandIn(private val token: String) : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    @Volatile var mode: String? = null
        private set
    @Volatile var latitude: Double? = null
        private set
    @Volatile var longitude: Double? = null
        private set

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $token") {
            return reply(exchange, 401, JSONObject().put("error", "unknown writer token"))
        }
        when ("${exchange.requestMethod} ${exchange.requestURI.path}") {
            "GET /status" -> reply(exchange, 200, status())
            "POST /location" -> {
                val body = JSONObject(exchange.requestBody.readBytes().decodeToString())
                val manual = body.getString("mode") == "manual"
                latitude = if (manual) body.getDouble("latitude") else null
                longitude = if (manual) body.getDouble("longitude") else null
                mode = body.getString("mode")
                reply(exchange, 200, status())
            }
            "GET /places" -> {
                val query = URLDecoder.decode(exchange.requestURI.rawQuery.orEmpty().removePrefix("q="), "UTF-8")
                val place = PLACES.firstOrNull { query.isNotBlank() && it.first.contains(query.trim(), ignoreCase = true) }
                if (place == null) {
                    reply(exchange, 404, JSONObject().put("error", "no place matches"))
                } else {
                    reply(exchange, 200, JSONObject().put("name", place.first).put("latitude", place.second).put("longitude", place.third))
                }
            }
            else -> reply(exchange, 404, JSONObject().put("error", "not found"))
        }
    }

    private fun status() = JSONObject()
        .put("mode", mode ?: JSONObject.NULL)
        .put("latitude", latitude ?: JSONObject.NULL)
        .put("longitude", longitude ?: JSONObject.NULL)
        .put("inSync", true)
        .put("applied", true)
        .put("error", JSONObject.NULL)
        .put("iphoneConnected", true)

    private fun reply(exchange: HttpExchange, code: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private companion object {
        val PLACES = listOf(
            Triple("Times Square, New York", 40.7580, -73.9855),
            Triple("Eiffel Tower, Paris", 48.8584, 2.2945),
            Triple("Sydney Opera House, Sydney", -33.8568, 151.2153),
            Triple("Big Ben, London", 51.5007, -0.1246),
        )
    }
}
