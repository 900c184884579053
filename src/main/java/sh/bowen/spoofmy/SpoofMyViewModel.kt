package sh.bowen.spoofmy

import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import sh.bowen.spoofmy.data.AppMode
import sh.bowen.spoofmy.data.RelayClient
import sh.bowen.spoofmy.data.RelaySnapshot
import sh.bowen.spoofmy.data.TokenStore

/**
 * Holds the screen's one AppUiState and takes every callback of SpoofMyScreen. prefs are the app's
 * SharedPreferences: the encrypted writer token and the relay's base URL (KEY_RELAY_URL).
 */
class SpoofMyViewModel(private val prefs: SharedPreferences) : ViewModel() {

    private val tokens = TokenStore(prefs)

    var state by mutableStateOf(AppUiState(configured = tokens.read() != null))
        private set

    init {
        if (state.configured) onRefresh()
    }

    fun onSaveToken(token: String) {
        // The Connect button's rule, kept here too: the keyboard's Done sends whatever was typed.
        val trimmed = token.trim()
        if (trimmed.length < MIN_TOKEN_LENGTH) {
            state = state.copy(message = "That token is invalid: it needs at least $MIN_TOKEN_LENGTH characters.")
            return
        }
        tokens.save(trimmed)
        state = state.copy(configured = true, message = null)
        onRefresh()
    }

    fun onClearToken() {
        tokens.clear()
        state = AppUiState()
    }

    fun onModeLive() = sendMode(AppMode.LIVE)

    fun onModeOff() = sendMode(AppMode.OFF)

    /** Only shows the Manual panel; "Set iPhone location" is what sends. */
    fun onModeManual() {
        state = state.copy(selectedMode = AppMode.MANUAL)
    }

    // Typed coordinates no longer match the resolved place name, so it is cleared.
    fun onLatitudeChange(value: String) {
        state = state.copy(latitude = value, resolvedPlace = null)
    }

    fun onLongitudeChange(value: String) {
        state = state.copy(longitude = value, resolvedPlace = null)
    }

    fun onPlaceQueryChange(value: String) {
        state = state.copy(placeQuery = value)
    }

    fun onTimesSquare() {
        val defaults = AppUiState()
        state = state.copy(
            latitude = defaults.latitude,
            longitude = defaults.longitude,
            resolvedPlace = defaults.resolvedPlace,
        )
    }

    fun onRefresh() = sendForSnapshot("refresh the status") { it.status() }

    fun onApplyManual() {
        val latitude = state.latitude.trim().toDoubleOrNull()
        val longitude = state.longitude.trim().toDoubleOrNull()
        if (latitude == null || longitude == null || latitude !in -90.0..90.0 || longitude !in -180.0..180.0) {
            state = state.copy(
                message = "Those coordinates are invalid: latitude must lie within -90..90 and longitude within -180..180.",
            )
            return
        }
        sendForSnapshot("set the iPhone location") { it.setLocation(AppMode.MANUAL, latitude, longitude) }
    }

    fun onSearchPlace() {
        val query = state.placeQuery.trim()
        if (query.isEmpty()) {
            state = state.copy(message = "Type a place to search for.")
            return
        }
        send("search for a place") { relay ->
            val place = relay.searchPlace(query)
            return@send { current ->
                if (place == null) {
                    current.copy(message = "Could not find $query")
                } else {
                    current.copy(
                        latitude = place.latitude.toBigDecimal().toPlainString(),
                        longitude = place.longitude.toBigDecimal().toPlainString(),
                        resolvedPlace = place.name,
                    )
                }
            }
        }
    }

    private fun sendMode(mode: AppMode) {
        state = state.copy(selectedMode = mode)
        sendForSnapshot("switch to ${mode.wireName}") { it.setLocation(mode) }
    }

    /** A relay call whose answer is the relay's new snapshot; selectedMode follows its mode. */
    private fun sendForSnapshot(action: String, call: (RelayClient) -> RelaySnapshot) = send(action) { relay ->
        val snapshot = call(relay)
        return@send { current -> current.copy(relay = snapshot, selectedMode = snapshot.mode ?: current.selectedMode) }
    }

    /**
     * Runs call off the main thread with the stored token, busy until it is back. Its result says how
     * the state changes; a failure leaves a message that starts "Could not".
     */
    private fun send(action: String, call: (RelayClient) -> (AppUiState) -> AppUiState) {
        state = state.copy(busy = true, message = null)
        viewModelScope.launch {
            val update = try {
                withContext(Dispatchers.IO) {
                    val token = tokens.read() ?: throw IOException("no writer token is stored")
                    call(RelayClient(prefs.getString(KEY_RELAY_URL, DEFAULT_RELAY_URL)!!, token))
                }
            } catch (e: IOException) {
                failed(action, e)
            } catch (e: JSONException) {
                failed(action, e)
            }
            state = update(state).copy(busy = false)
        }
    }

    private fun failed(action: String, e: Exception): (AppUiState) -> AppUiState =
        { it.copy(message = "Could not $action: ${e.message}") }

    companion object {
        const val PREFS_NAME = "spoofmy"
        const val KEY_RELAY_URL = "relay_url"
        const val DEFAULT_RELAY_URL = "https://relay.example"
        const val MIN_TOKEN_LENGTH = 16
    }
}
