/*
 * Holds the UI state as one immutable value: mode, coordinate and place text, relay snapshot, a
 * busy flag and an optional message.
 */
package sh.bowen.spoofmy

import sh.bowen.spoofmy.data.AppMode
import sh.bowen.spoofmy.data.RelaySnapshot

/**
 * Coordinates are kept as strings; the defaults pair them with a matching resolvedPlace label.
 */
data class AppUiState(
    val configured: Boolean = false,
    val selectedMode: AppMode = AppMode.MANUAL,
    val latitude: String = "40.7580",
    val longitude: String = "-73.9855",
    val placeQuery: String = "",
    val resolvedPlace: String? = "Times Square, New York",
    val relay: RelaySnapshot? = null,
    val busy: Boolean = false,
    val message: String? = null
)
