/*
 * Maps each relay endpoint to one blocking HTTP call. status, setLocation and searchPlace all go
 * through request, which adds the bearer token, writes an optional JSON body and turns a non-2xx
 * code into RelayHttpException. status and setLocation then parse the reply with snapshot.
 * Failures arrive as IOException subclasses or org.json's JSONException, the two types the view
 * model's send catches.
 */
package sh.bowen.spoofmy.data

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/** A place that the relay's search found. */
data class Place(val name: String, val latitude: Double, val longitude: Double)

/**
 * Keeps the status code so callers can branch on it; searchPlace tells 404 apart from other
 * failures this way.
 */
class RelayHttpException(val code: Int) : IOException("the relay answered HTTP $code")

/**
 * Talks to the relay over HTTP with JSON. Every call sends the writer token as a bearer token and
 * runs on the calling thread.
 */
class RelayClient(private val baseUrl: String, private val token: String) {

    fun status(): RelaySnapshot = snapshot(request("GET", "/status"))

    /** Coordinates go along in manual mode only. */
    fun setLocation(mode: AppMode, latitude: Double? = null, longitude: Double? = null): RelaySnapshot {
        val body = JSONObject().put("mode", mode.wireName)
        // JSONObject.put with a null value removes the key, so null coordinates in manual mode
        // would reach the relay as missing fields; the view model's onApplyManual always passes
        // both.
        if (mode == AppMode.MANUAL) body.put("latitude", latitude).put("longitude", longitude)
        return snapshot(request("POST", "/location", body))
    }

    /** The place that matches query, or null when the relay knows none. */
    fun searchPlace(query: String): Place? {
        val json = try {
            request("GET", "/places?q=" + URLEncoder.encode(query, "UTF-8"))
        } catch (e: RelayHttpException) {
            // A 404 means no place matches and gives null; every other HTTP error is rethrown to
            // the caller.
            if (e.code == HttpURLConnection.HTTP_NOT_FOUND) return null
            throw e
        }
        return Place(json.getString("name"), json.getDouble("latitude"), json.getDouble("longitude"))
    }

    private fun request(method: String, path: String, body: JSONObject? = null): JSONObject {
        // trimEnd keeps a single slash when the stored base URL ends in "/" and the path starts
        // with one.
        val connection = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            // Reading responseCode sends the request; it is checked first because inputStream
            // throws for error codes instead of returning the body.
            if (connection.responseCode !in 200..299) throw RelayHttpException(connection.responseCode)
            return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            connection.disconnect()
        }
    }

    /**
     * Fields that are JSON null or missing become null, except inSync, which optBoolean turns into
     * false; a mode string matching no wireName also gives null instead of failing.
     */
    private fun snapshot(json: JSONObject) = RelaySnapshot(
        mode = AppMode.entries.firstOrNull { it.wireName == json.opt("mode") },
        latitude = (json.valueOrNull("latitude") as Number?)?.toDouble(),
        longitude = (json.valueOrNull("longitude") as Number?)?.toDouble(),
        inSync = json.optBoolean("inSync"),
        applied = json.valueOrNull("applied") as Boolean?,
        error = json.valueOrNull("error") as String?,
        iphoneConnected = json.valueOrNull("iphoneConnected") as Boolean?,
    )

    /**
     * isNull is true both for a missing key and for JSON null, so get here never meets an absent
     * name.
     */
    private fun JSONObject.valueOrNull(name: String): Any? = if (isNull(name)) null else get(name)
}
